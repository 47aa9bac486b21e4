/*
 * Runs the processor on the example three times, each with a single C output option (header.dir, c
 * or privheader), and checks exact text fragments of the files it writes. Paths passed to read are
 * relative to the run's output, so any change to spacing, prefixes or names in the emitters breaks
 * these assertions.
 */
package emitters.bindings.gobject;

import static org.junit.Assert.assertFalse;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * The three GObject C jobs on the example: headers, sources and the privilege header.
 */
public class GObjectEmittersTest {
   @Test
   public void headerDirDeclaresFolderItemAndItemKind() throws Exception {
      Result result = runOk("header.dir=h");
      String folder = result.read("h/apitest_folder.h");
      // Managed methods and property getters are virtual and can fail; the internal dumpState
      // is left out.
      assertHas(folder, "#define APITEST_TYPE_FOLDER (apitest_folder_get_type())");
      assertHas(folder, "   ApitestTask *(*create_item)(ApitestFolder *self, const gchar *name, "
                        + "ApitestItemKind kind, GError **error);\n");
      assertHas(folder, "\ngchar *apitest_folder_get_name(ApitestFolder *self, GError **error);\n");
      // Item is named through its typedef; the enum it uses is included.
      assertHas(folder, "#ifndef APITEST_ITEM_TYPEDEFS\n");
      assertHas(folder, "#include \"apitest_item_kind.h\"\n");
      // The first argument is the whole header, so a failure prints what was actually generated.
      assertFalse(folder, folder.contains("dump_state"));

      String item = result.read("h/apitest_item.h");
      assertHas(item, "\nvoid apitest_item_unset_description(ApitestItem *self);\n");
      assertHas(item, "\ngboolean apitest_item_is_set_labels(ApitestItem *self);\n");
      // Description gets both unset and is_set, while labels only gets is_set, so the two kinds of
      // property are checked separately.
      assertFalse(item, item.contains("unset_labels"));

      // Enum constants are the upper-cased type name joined to the upper-cased value, listed in
      // declaration order, with a trailing comma before the closing brace.
      assertHas(result.read("h/apitest_item_kind.h"),
                "typedef enum {\n   ITEMKIND_DOCUMENT,\n   ITEMKIND_IMAGE,\n   ITEMKIND_ARCHIVE,\n"
                + "} ApitestItemKind;\n");
      // The getter of ManagedObjectReference.type would clash with the GType function.
      assertHas(result.read("h/evdatix_managed_object_reference.h"),
                "evdatix_managed_object_reference_get_type_(EvdatixManagedObjectReference *self);");
   }

   @Test
   public void cDefinesTypesAndBodies() throws Exception {
      Result result = runOk("c=src");
      String folder = result.read("src/apitest_folder.c");
      assertHas(folder, "#include \"apitest_folder.h\"\n");
      // Folder is abstract and its wrappers call through the class vtable, whereas Item, a data
      // type, gets private storage.
      assertHas(folder, "G_DEFINE_ABSTRACT_TYPE(ApitestFolder, apitest_folder, ");
      assertHas(folder, "   return APITEST_FOLDER_GET_CLASS(self)->create_item(self, name, kind, error);\n");

      String item = result.read("src/apitest_item.c");
      assertHas(item, "   gchar *description;\n   GPtrArray *labels;\n");
      assertHas(item, "G_DEFINE_TYPE_WITH_PRIVATE(ApitestItem, apitest_item, ");
      // The setter copies the incoming string, and a NULL argument clears the field.
      assertHas(item, "   priv->description = val != NULL ? g_strdup(val) : NULL;\n");
      assertHas(item, "   g_clear_pointer(&priv->labels, g_ptr_array_unref);\n");

      // Each enum value is registered as its C constant, the constant's name as a string, and the
      // lower-case wire value.
      assertHas(result.read("src/apitest_item_kind.c"),
                "{ ITEMKIND_IMAGE, \"ITEMKIND_IMAGE\", \"image\" },");
   }

   @Test
   public void privheaderListsThePrivilegesFolderUses() throws Exception {
      String privs = runOk("privheader=inc/privs.h").read("inc/privs.h");
      assertHas(privs, "#ifndef PRIVS_H\n");
      // Both defines are asserted as one string, so they must be emitted on adjacent lines in this
      // order.
      assertHas(privs, "#define PRIV_FOLDER_DELETE \"Folder.Delete\"\n"
                       + "#define PRIV_SYSTEM_ANONYMOUS \"System.Anonymous\"\n");
   }
}
