package emitters.bindings.gobject;

import emitters.EvdatixEmitter;
import emitters.model.EvdatixObject;
import emitters.generators.info.ListPrivileges;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
      final String guard = macroName(new File(_file).getName());
      beginFile(_file);
      emitLine("/* Privilege ids used by the API. Generated; do not edit. */");
      emitGap();
      emitLine("#ifndef ", guard);
      emitLine("#define ", guard);
      emitGap();
      for (String privilegeId : ListPrivileges.collectPrivilegeIds(objects)) {
         emitLine("#define PRIV_", macroName(privilegeId), " ", qq(privilegeId));
      }
      emitGap();
      emitLine("#endif /* ", guard, " */");
      endFile();
   }

   private static String macroName(String name) {
      return name.replaceAll("[^A-Za-z0-9]", "_").toUpperCase(Locale.ROOT);
   }

   private final String _file;
}
