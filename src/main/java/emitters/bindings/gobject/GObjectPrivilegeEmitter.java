package emitters.bindings.gobject;

import emitters.EvdatixEmitter;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.Field;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes the -Aprivheader C header: a macro for each privilege id that the API requires, found
 * where ListPrivileges looks for them.
 */
public class GObjectPrivilegeEmitter extends EvdatixEmitter {
   /**
    * No privheader. option is read.
    */
   public GObjectPrivilegeEmitter(Map<String,String> privOptions, String file) {
      _file = file;
   }

   /**
    * "Robot.Move" gives #define PRIV_ROBOT_MOVE "Robot.Move"; the ids come sorted.
    */
   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      collectObjects(objects);

      final String guard = macroName(new File(_file).getName());
      beginFile(_file);
      emitLine("/* Privilege ids used by the API. Generated; do not edit. */");
      emitGap();
      emitLine("#ifndef ", guard);
      emitLine("#define ", guard);
      emitGap();
      for (String privilegeId : _privilegeIds) {
         emitLine("#define PRIV_", macroName(privilegeId), " ", qq(privilegeId));
      }
      emitGap();
      emitLine("#endif /* ", guard, " */");
      endFile();
   }

   /**
    * Managed objects at any depth of nesting, as ListPrivileges.processObjectList walks them.
    */
   private void collectObjects(Collection<EvdatixObject> objects) {
      for (EvdatixObject object : objects) {
         if (!shouldGenerate(object)) {
            continue;
         }
         if (object instanceof ManagedObject) {
            collectManagedObject((ManagedObject) object);
         }
         collectObjects(object.getNestedList());
      }
   }

   /**
    * The full method list carries the privilege a subclass sets for an inherited method.
    */
   private void collectManagedObject(ManagedObject managedObject) {
      for (Method method : managedObject.getFullMethodList()) {
         if (!shouldGenerate(method)) {
            continue;
         }
         add(method.getPrivilegeId());
         for (Parameter parameter : method.getParameterList()) {
            if (shouldGenerate(parameter)) {
               collectField(parameter);
            }
         }
      }
      for (Property property : managedObject.getPropertyListWithOverrides()) {
         if (shouldGenerate(property)) {
            add(property.getPrivilegeId());
         }
      }
   }

   /**
    * A parameter of a data type also requires the privileges of that type's properties, at any
    * depth, as in ListPrivileges.hasPrivilege. Each data type is walked once, which also stops
    * cycles.
    */
   private void collectField(Field field) {
      add(field.getPrivilegeId());
      EvdatixDecl decl = field.getDecl();
      if (decl.getTypeId() == EvdatixDecl.TypeId.DATA
          && _seenTypes.add(decl.getObject())) {
         for (Property property : decl.getObject().getFullPropertyList()) {
            collectField(property);
         }
      }
   }

   private void add(String privilegeId) {
      if (privilegeId != null) {
         _privilegeIds.add(privilegeId);
      }
   }

   private static String macroName(String name) {
      return name.replaceAll("[^A-Za-z0-9]", "_").toUpperCase(Locale.ROOT);
   }

   private final String _file;
   private final Set<String> _privilegeIds = new TreeSet<String>();
   private final Set<EvdatixObject> _seenTypes = new HashSet<EvdatixObject>();
}
