package emitters;

import emitters.model.Version;

/**
 * Keeps what the previous release had: the versions included in the nearest LTS version older
 * than the target. The target is read on each call, since it moves between the dev and LTS
 * passes.
 */
public class PreviousReleaseAPIsFilter extends ApiFilter
{
   @Override
   public boolean shouldEmit(Version version)
   {
      Version previousRelease = Versions.getTargetVersion().getNsLtsParent();
      return previousRelease != null && previousRelease.isAncestor(version);
   }
}
