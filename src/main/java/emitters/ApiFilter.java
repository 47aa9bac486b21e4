/*
 * Decides per version whether an API element is emitted. The entity overload forwards the entity's
 * version to the abstract version check, and two static accessors hand out one shared instance of
 * each concrete filter.
 */
package emitters;

import emitters.model.Entity;
import emitters.model.Version;

public abstract class ApiFilter
{
   private static ReleasedAPIsFilter _releasedAPIsFilter = null;
   private static PreviousReleaseAPIsFilter _previousReleaseAPIsFilter = null;

   public boolean shouldEmit(Entity entity)
   {
      return shouldEmit(entity.getVersion());
   } 

   public abstract boolean shouldEmit(Version version);

   /**
    * Built on the first call and returned unchanged on every later call.
    */
   public static ApiFilter getReleasedAPIsFilter() {
      if (_releasedAPIsFilter == null) {
         _releasedAPIsFilter = new ReleasedAPIsFilter();
      }

      return _releasedAPIsFilter;
   }

   public static ApiFilter getPreviousReleaseAPIsFilter() {
        if (_previousReleaseAPIsFilter == null) {
            _previousReleaseAPIsFilter = new PreviousReleaseAPIsFilter();
        }

        return _previousReleaseAPIsFilter;
   }
}
