package emitters;

import emitters.model.Version;

/**
 * Keeps what is released: DEV and DISABLED versions are not.
 */
public class ReleasedAPIsFilter extends ApiFilter
{
   @Override
   public boolean shouldEmit(Version version)
   {
      return version.getKind() != Version.Kind.DEV && version.getKind() != Version.Kind.DISABLED;
   }
}
