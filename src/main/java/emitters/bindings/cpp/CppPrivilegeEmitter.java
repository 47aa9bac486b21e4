package emitters.bindings.cpp;

import emitters.EvdatixEmitter;
import emitters.Versions;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.model.Field;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Parameter;
import emitters.model.Property;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes the -Aprivhpp header: one string constant per privilege id that the API's managed
 * objects use, found where ListPrivileges looks (methods, managed properties, parameters and the
 * data objects they pass).
 */
public class CppPrivilegeEmitter extends EvdatixEmitter {
   public CppPrivilegeEmitter(Map<String,String> options, String file) {
      _file = file;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      collect(objects);

      final String ns = Versions.getEvdatixNamespace();
      final String cppNs = (ns != null ? ns.replace(".", "::") + "::" : "") + "privileges";
      beginFile(_file);
      emitLine("// Generated; the privilege ids the API uses.");
      emitLine("#pragma once");
      emitGap();
      emitLine("namespace ", cppNs, " {");
      emitGap();
      for (String privilegeId : _privilegeIds) {
         emitLine("constexpr char ", privilegeId.replaceAll("\\W", "_"), "[] = ", qq(privilegeId), ";");
      }
      emitGap();
      emitLine("} // namespace ", cppNs);
      endFile();
   }

   private void collect(Collection<EvdatixObject> objects) {
      for (EvdatixObject object : objects) {
         if (object.getKind() == EvdatixObject.Kind.ManagedObject) {
            collect((ManagedObject) object);
         }
         collect(object.getNestedList());
      }
   }

   /**
    * The full method list carries the privileges that @subprivileges gives this class.
    */
   private void collect(ManagedObject managedObject) {
      for (Method method : managedObject.getFullMethodList()) {
         add(method.getPrivilegeId());
         // One seen set per method, as in ListPrivileges.hasPrivilegeInParams.
         final Set<String> seen = new HashSet<>();
         for (Parameter param : method.getParameterList()) {
            collect(param, seen);
         }
      }
      for (Property property : managedObject.getPropertyListWithOverrides()) {
         add(property.getPrivilegeId());
      }
   }

   /**
    * A data object is walked once per method, which also ends the walk on cyclic types.
    */
   private void collect(Field field, Set<String> seen) {
      add(field.getPrivilegeId());
      final EvdatixDecl decl = field.getDecl();
      if (decl.getTypeId() == EvdatixDecl.TypeId.DATA &&
          seen.add(decl.getObject().getFullClassName())) {
         for (Property prop : decl.getObject().getFullPropertyList()) {
            collect(prop, seen);
         }
      }
   }

   private void add(String privilegeId) {
      if (privilegeId != null) {
         _privilegeIds.add(privilegeId);
      }
   }

   private final String _file;
   private final Set<String> _privilegeIds = new TreeSet<>();
}
