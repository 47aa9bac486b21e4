package evdatix.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.displayName;

/**
 * vSphere 4.0 API
 */
@compatible(value = {version0.class})
@displayName(value = {"vSphere API Release 4.0"})
@Documented
public @interface version1 {
}
