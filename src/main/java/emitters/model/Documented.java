package emitters.model;

import com.sun.source.util.DocTreePath;

/**
 * Parts of EVDATIX definitions we care about
 * for extracting documentation.
 */
public interface Documented {
   /**
    * Raw comment text; getDoc returns the parsed javadoc tree, which may be null.
    */
   String getComment();
   DocTreePath getDoc();
}
