package evdatix.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

/**
 * vSphere 5.0 API
 */
@compatible(value = {version1.class})
@displayName(value = {"vSphere API Release 5.0"})
@Documented
public @interface version2 {
}
