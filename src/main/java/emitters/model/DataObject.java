package emitters.model;

import emitters.model.raw.RawObject;
import emitters.model.raw.RawVersion;

import java.util.HashSet;
import java.util.Set;

/**
 * Data object model.
 */

public class DataObject extends EvdatixObject {

   public DataObject(RawObject rawObject, RawVersion rawVersion) {
      super(rawObject, rawVersion);
   }

   /**
    * Marks the object as declared @dynamic.
    */
   public void setDynamic() {
      _isDynamic = true;
   }

   public boolean hasDynamicProperties() {
      return _isDynamic;
   }

   /**
    * Reserves the place of DynamicData's "dynamicProperty" at the current end of the property
    * list; updateDynamicProperty fills it once DynamicData's properties are known. Nothing is put
    * in the list yet, so the list never holds a placeholder.
    */
   public void setupDynamicProperty() {
      _dynamicPropertySlot = _propertyList.size();
   }

   /**
    * Puts the shared property in the reserved place. With null (DynamicData has no such property)
    * the place is dropped.
    */
   public void updateDynamicProperty(Property dynamicProperty) {
      if (dynamicProperty != null) {
         _propertyList.add(_dynamicPropertySlot, dynamicProperty);
      }
      _dynamicProperty = dynamicProperty;
   }

   /**
    * Takes the shared property out again, so the object is as declared for the next run.
    */
   public void removeDynamicProperty() {
      if (_dynamicProperty != null) {
         _propertyList.remove(_dynamicProperty);
         _dynamicProperty = null;
      }
   }

   /**
    * Each call gives the next index for this object's properties, from 0.
    */
   public int getNextPropIndex() {
      return _nextPropIndex++;
   }

   /**
    * True if the object, with its bases, has a single String property named "key".
    */
   public boolean hasKey() {
      for (Property property : getFullPropertyList()) {
         EvdatixDecl decl = property.getDecl();
         if (property.getName().equals("key") && decl.isString() && !decl.isArray()) {
            return true;
         }
      }
      return false;
   }

   @Override
   public Kind getKind() {
      return Kind.DataObject;
   }

   /**
    * The declarations of this object's own properties; data objects have no faults.
    */
   @Override
   public Set<EvdatixDecl> getReferencedDecls(boolean wantFaults) {
      Set<EvdatixDecl> declSet = new HashSet<>();
      for (Property p : _propertyList) {
         declSet.add(p.getDecl());
      }
      return declSet;
   }

   private boolean _isDynamic;
   private int _dynamicPropertySlot;
   private Property _dynamicProperty;
   private int _nextPropIndex;
}
