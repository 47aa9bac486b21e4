package emitters.bindings.csharp;

import emitters.EvdatixEmitter;
import emitters.Versions;
import emitters.model.EvdatixObject;
import emitters.generators.info.ListPrivileges;

import java.util.List;
import java.util.Map;

/**
 * Writes the -Acs.priv.consts file: a static class with one string constant per privilege id that
 * the managed objects use, found where ListPrivileges looks (methods, managed properties,
 * parameters and the data objects they pass), in the target version's namespace.
 */
public class CsPrivilegeEmitter extends EvdatixEmitter {
   /**
    * No cs. option changes this output; the map is the one CsEmitter gets as well.
    */
   public CsPrivilegeEmitter(Map<String,String> options, String file) {
      _file = file;
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      beginFile(_file);
      emitLine("// DO NOT modify, this file is auto-generated");
      emitGap();
      emitLine("namespace ", CsEmitter.csName(getNamespace(Versions.getTargetVersion().getNamespace())));
      emitLine("{", INDENT);
      emitLine("public static class Privileges");
      emitLine("{", INDENT);
      for (String privilegeId : ListPrivileges.collectPrivilegeIds(objects)) {
         emitLine("public const string ", privilegeId.replaceAll("\\W", "_"), " = ", qq(privilegeId), ";");
      }
      emitLine(UNINDENT, "}");
      emitLine(UNINDENT, "}");
      endFile();
   }

   private final String _file;
}
