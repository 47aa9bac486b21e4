package emitters.generators;

import emitters.EvdatixEmitter;
import emitters.model.DataObject;
import emitters.model.DataProperty;
import emitters.model.Property;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * A tool to verify correctness of the metadata file. Search for reference
 * cycles in complex types.
 */
public class RecursiveDefsInfo extends EvdatixEmitter {
   String _fileName;
   public RecursiveDefsInfo(String fileName) {
      _fileName = fileName;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      beginFile(_fileName);
      for(EvdatixObject obj : objects) {
         verifyObject(obj);
      }
      endFile();
   }

   /**
    * Only DataObjects start a search, but nested objects of every kind are visited so that
    * DataObjects inside them are checked too.
    */
   void verifyObject(EvdatixObject obj) {
      if(obj.getKind() == EvdatixObject.Kind.DataObject) {
         // First assemble a dummy property to wrap this object
         Property dummyProperty =
           new DataProperty(null, obj.getQualifiedEvdatixType(),
                            obj.getWsdlName(),
                            new EvdatixDecl(EvdatixDecl.TypeId.DATA, obj),
                            false, null, null, null, -1, null);
         // The dummy property's decl points at obj, so a loop back to obj can be located when the
         // chain is reported.
         verifyProperties(dummyProperty, (DataObject)obj);
      }

      for(EvdatixObject nestedObject : obj.getNestedList()) {
         verifyObject(nestedObject);
      }
   }

   /**
    * Iterate through all properties in the DataObject with searching for
    * reference cycles.
    * @param parentProperty - A property leading to dataObject. A dummy
    * property wrapping dataObject if dataObject is the root object, else
    * it is the EVDATIX declaration from which you navigate to dataObject.
    * This is used to report cycles, if any.
    * @param dataObject - Top level object to iterate over.
    */
   void
   verifyProperties(Property parentProperty, DataObject dataObject) {
      // Depth-first search. _propertyList and _dataObjects hold the current path, and _processedDO
      // holds types whose subtrees are finished. A DATA property whose type is on the path closes
      // a loop.
      if(_processedDO.contains(dataObject)) {
         return; // already checked
      }
      _propertyList.add(parentProperty);
      _dataObjects.add(dataObject);

      for(Property property : dataObject.getFullPropertyList()) {
         EvdatixDecl evdatixDecl = property.getDecl();
         if(evdatixDecl.getTypeId() != EvdatixDecl.TypeId.DATA) {
            continue;
         }
         DataObject propertyType = (DataObject)evdatixDecl.getObject();
         if(_processedDO.contains(propertyType)) {
            continue;
         }
         if(_dataObjects.contains(propertyType)) {
            reportTypeLoop(property, propertyType);
            continue;
         }
         verifyProperties(property, propertyType);
      }
      // These pops must mirror the pushes above so the path stays in step with the recursion.
      _propertyList.remove(_propertyList.size() - 1);
      _dataObjects.remove(dataObject);
      _processedDO.add(dataObject);
   }

   /**
    * Report the chain of properties which forms a loop back to propertyType
    * @param property the property closing the loop
    * @param propertyType the type the loop leads back to
    */
   void reportTypeLoop(Property property, DataObject propertyType) {
      // Skips past the property that enters propertyType, which is on the path whenever this is
      // called, so the loop ends. The remaining path plus the closing property form the cycle.
      ListIterator<Property> lit = _propertyList.listIterator();
      while(lit.next().getDecl().getObject() != propertyType) {}
      emitLine("Encountered loop for ", propertyType.getQualifiedEvdatixType());
      indent();
      while(lit.hasNext()) {
         printDecl(lit.next());
      }
      printDecl(property);
      unindent();
   }

   void printDecl(Property property) {
      emitLine(property.getDecl().getObject().getQualifiedEvdatixType(),
               " ", property.getName());
   }

   List<Property> _propertyList = new ArrayList<Property>();
   Set<DataObject> _dataObjects = new HashSet<DataObject>();
   Set<DataObject> _processedDO = new HashSet<DataObject>();
}
