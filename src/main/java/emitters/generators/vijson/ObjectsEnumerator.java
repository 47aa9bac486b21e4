/*
 * Walks a tree of evdatix objects once, inside the constructor, and sorts the ones the filter
 * accepts into three sorted sets by kind: managed objects, data objects and enums. Recursion
 * descends through each accepted object's nested list. Data objects and enums keep their natural
 * ordering. Managed objects use a comparator that puts the default namespace first, then other
 * namespaces by name.
 */
package emitters.generators.vijson;

import emitters.model.DataObject;
import emitters.model.Enum;
import emitters.model.ManagedObject;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.Collection;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.TreeSet;

public class ObjectsEnumerator {

  public interface Filter {
    boolean shouldEmit(final EvdatixObject obj);
  }

  private final Collection<EvdatixObject> _objects;
  private final Filter _filter;

  private final NavigableSet<ManagedObject> _managedObjectSet;
  private final NavigableSet<DataObject> _dataObjectSet;
  private final NavigableSet<Enum> _enumSet;
  private final String _defaultNamespace;

  public ObjectsEnumerator(final Collection<EvdatixObject> objects, final Filter filter, final String defaultNamespace) {
    _objects = objects;
    _filter = filter;
    // Must be set before enumerate runs, because MO_COMPARATOR reads it on every add.
    _defaultNamespace = defaultNamespace;

    _dataObjectSet = new TreeSet<>();
    // MO_COMPARATOR is an instance field initializer, so it is already assigned when the
    // constructor body runs even though it is declared further down.
    _managedObjectSet = new TreeSet<>(MO_COMPARATOR);
    _enumSet = new TreeSet<>();

    enumerate(_objects);
  }

  private void enumerate(final Iterable<EvdatixObject> objects) {
    for (final EvdatixObject object : objects) {
      if (!_filter.shouldEmit(object)) {
        // Skipping here also skips the rejected object's nested list, since the recursive call
        // comes after this check.
        continue;
      }
      // Kinds other than these three are not collected, but their nested lists are still walked.
      switch (object.getKind()) {
      case ManagedObject:
        _managedObjectSet.add((ManagedObject) object);
        break;
      case DataObject:
        _dataObjectSet.add((DataObject) object);
        break;
      case Enum:
        _enumSet.add((Enum) object);
        break;
      }
      enumerate(object.getNestedList());
    }
  }

  public NavigableSet<ManagedObject> getManagedObjects() { return _managedObjectSet; }
  public NavigableSet<DataObject> getDataObjects() { return _dataObjectSet; }
  public NavigableSet<Enum> getEnums() { return _enumSet; }

  /**
   * A TreeSet treats a result of 0 as a duplicate. Two managed objects in the same namespace group
   * with the same JSON name keep only the first one added.
   */
  private final Comparator<ManagedObject> MO_COMPARATOR = new Comparator<>() {
    @Override
    public int compare(final ManagedObject lhs, final ManagedObject rhs) {
      final Version lhsVersion = lhs.getVersion();
      final Version rhsVersion = rhs.getVersion();
      final boolean rhsNamespaceIsDefault = rhsVersion.isBaseNamespace(_defaultNamespace);
      if (lhsVersion.isBaseNamespace(_defaultNamespace)) {
        if (rhsNamespaceIsDefault) {
          // both in the default namespace: sort by name
          return compareWireNames(lhs, rhs);
        } else {
          // default namespace first
          return -1;
        }
      } else {
        if (rhsNamespaceIsDefault) {
          return 1; // default namespace first
        } else {
          // neither in the default namespace
          // sort by namespace and then by name
          final int namespaceComp = lhsVersion.getNamespace().compareTo(rhsVersion.getNamespace());
          if (namespaceComp != 0) { return namespaceComp; }
          return compareWireNames(lhs, rhs);
        }
      }
    }

    private int compareWireNames(final ManagedObject lhs, final ManagedObject rhs) {
      return lhs.getJsonName().compareTo(rhs.getJsonName());
    }
  };

}
