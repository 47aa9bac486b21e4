package emitters;

import emitters.model.Version;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Type to capture version aliases for versions in a namespace in a convenient form as a read-only collection
 * {@link #iterator}.
 * The returned version represent the gold versions (not meta versions), subject to {@link Versions Versions context}.
 */
public class NsVersionAliases implements Iterable<NsVersionAliases.Entry> {
   /// Version aliases for LTS milestone version, NEWEST version, and OLDEST version.
   public static class Entry {
      public final String label;
      public final Version version;
      public final int index;
      public Entry(String label, Version version, int index) {
         this.label = label;
         this.version = version;
         this.index = index;
      }
   }
   public final Version newestVersion;
   public final Version ltsVersion;
   public final Version oldestVersion;
   public final int newestVersionIndex;
   public final int ltsVersionIndex;
   public final int oldestVersionIndex;
   /**
    * The version list must be non-empty, with the newest version first. An LTS version must appear
    * at or after the start, or it.next() throws NoSuchElementException.
    */
   NsVersionAliases() {
      // Set the newest version;
      List<Version> versionsList = Versions.enumerateVersions();
      ListIterator<Version> it = versionsList.listIterator();
      Version version = it.next();
      int index = 0;
      newestVersion = version;
      newestVersionIndex = index;
      // Skip reserved versions when the vsan namespace has no meta version.
      if (version.getWireNs().equals("vsan") && Versions.getMetaVersion("vsan") == null) {
         for (; version.getWireId().equals("reserved"); version = it.next()) {
            ++index;
         }
      }
      // Move until we hit an LTS version.
      for (; version.getKind() != Version.Kind.LTS; version = it.next()) {
         ++index;
      }
      ltsVersion = version;
      ltsVersionIndex = index;
      // oldest = last;
      it = versionsList.listIterator(versionsList.size());
      oldestVersion = it.previous();
      oldestVersionIndex = versionsList.size() - 1;
      _list.add(new Entry("NEWEST", newestVersion, newestVersionIndex));
      _list.add(new Entry("LTS", ltsVersion, ltsVersionIndex));
      _list.add(new Entry("OLDEST", oldestVersion, oldestVersionIndex));
   }
   @Override public Iterator<Entry> iterator() {
      return _list.iterator();
   }
   /**
    * Field initializers run before the constructor body, so this list exists when the constructor
    * adds entries. Iteration order is NEWEST, LTS, OLDEST.
    */
   private final List<Entry> _list = new ArrayList<>(5);
}
