package emitters.generators.xml;

import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.model.EvdatixApi;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixObject;

import java.util.List;

/**
 * Lists, as ListMethods lists methods, the types, methods and properties that are internal at
 * the target version.
 */
public class ListInternalApiEmitter extends EvdatixEmitter {
   public ListInternalApiEmitter(String fileName) {
      _fileName = fileName;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      beginFile(_fileName);
      for (EvdatixObject object : objects) {
         emitObject(object);
      }
      endFile();
   }

   /**
    * The members of an internal type are listed only when they are internal themselves.
    */
   private void emitObject(EvdatixObject object) {
      emitApi(object, object.getKind().name(), object.isInternal());
      if (object.getKind() == EvdatixObject.Kind.ManagedObject) {
         for (Method method : ((ManagedObject) object).getMethodList()) {
            emitApi(method, "Method", method.isInternal());
         }
      }
      for (Property property : object.getPropertyList()) {
         // A data property keeps @internal on its declaration only (DataProperty.isInternal); a
         // managed property reads it from there too.
         emitApi(property, "Property", property.getDecl().isInternal());
      }
      for (EvdatixObject nested : object.getNestedList()) {
         emitObject(nested);
      }
   }

   /**
    * One line per API that is tagged @internal or internal at the target, with five fields, each
    * followed by a tab, including the last. A tagged API is "internal" even when the target has
    * not reached its @internalBefore version either.
    */
   private void emitApi(EvdatixApi api, String kind, boolean tagged) {
      if (!(tagged || Versions.isInternalAtTarget(api)) || !Versions.includedInTargetVersion(api)) {
         return;
      }
      Version internalBefore = api.getInternalBefore();
      //Format: <evdatix name>\t<kind>\t<internal|internalBefore>\t<internal before version>\t<evdatix version>\t
      emitLine(
         api.getEvdatixName(),         TAB,
         kind,                         TAB,
         tagged ? "internal" : "internalBefore", TAB,
         internalBefore != null ? internalBefore.getEvdatixName() : "", TAB,
         api.getVersion().getEvdatixName(), TAB);
   }

   private final String _fileName;
   private static final String TAB = "\t";
}
