package emitters.bindings.cpp;

import emitters.EvdatixEmitter;
import emitters.Versions;
import emitters.model.EvdatixObject;
import emitters.generators.info.ListPrivileges;

import java.util.List;
import java.util.Map;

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
      final String ns = Versions.getEvdatixNamespace();
      final String cppNs = (ns != null ? ns.replace(".", "::") + "::" : "") + "privileges";
      beginFile(_file);
      emitLine("// Generated; the privilege ids the API uses.");
      emitLine("#pragma once");
      emitGap();
      emitLine("namespace ", cppNs, " {");
      emitGap();
      for (String privilegeId : ListPrivileges.collectPrivilegeIds(objects)) {
         emitLine("constexpr char ", privilegeId.replaceAll("\\W", "_"), "[] = ", qq(privilegeId), ";");
      }
      emitGap();
      emitLine("} // namespace ", cppNs);
      endFile();
   }

   private final String _file;
}
