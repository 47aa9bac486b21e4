/*
 * Runs the processor once with a full Python output and its oss counterpart side by side, then
 * compares them. The first test covers the runtime type registrations, and the second covers the
 * per-package .pyi stubs. Both check that the internal dumpState is present in the full output and
 * absent from the oss one.
 */
package emitters.bindings.python;

import static org.junit.Assert.assertFalse;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * -Apy/-Aoss.py and -Apyi/-Aoss.pyi on the example; the oss variants leave internal declarations
 * out.
 */
public class PythonEmittersTest {
   @Test
   public void pyAndOssPyWriteVersionsAndTypes() throws Exception {
      // One run writes both files, so each variant is built from the same model.
      Result result = runOk("py=types.py", "oss.py=oss_types.py");
      String py = result.read("types.py");
      assertHas(py,
         "AddVersion(\"apitest.version.v2_0\", \"apitest\", \"2.0\", 0, \"apitest\")\n",
         "AddVersionParent(\"apitest.version.v2_0\", \"apitest.version.v1_0\")\n",
         "CreateEnumType(\"apitest.ItemKind\", \"ItemKind\", \"apitest.version.v1_0\", "
            + "[\"document\", \"image\", \"archive\"])",
         "CreateManagedType(\"apitest.Folder\", \"Folder\", \"evdatix.ManagedObject\", "
            + "\"apitest.version.v1_0\", [(\"name\", \"string\", \"apitest.version.v1_0\", 0, "
            + "\"System.Anonymous\"), ",
         "(\"createItem\", \"createItem_Task\", \"apitest.version.v1_0\", ((\"name\", \"string\", "
            + "\"apitest.version.v1_0\", 0, None),(\"kind\", \"apitest.ItemKind\", "
            + "\"apitest.version.v1_0\", 0, None),), (0, \"apitest.Task\", \"apitest.Item\"), None, None)",
         "(\"parts\", \"apitest.Item[]\", \"apitest.version.v2_0\", F_OPTIONAL)",
         "(\"dumpState\", \"dumpState\"",
         // The roots have no base.
         "CreateDataType(\"evdatix.DataObject\", \"DataObject\", None, \"evdatix.version.version0\", None)");
      String oss = result.read("oss_types.py");
      // The oss file also carries a license notice that the full file is not checked for.
      assertHas(oss, "CreateManagedType(\"apitest.Folder\"", "# The term \"Examplesoft\" refers");
      assertFalse(oss.contains("dumpState"));
   }

   @Test
   public void pyiAndOssPyiWriteStubsPerPackage() throws Exception {
      // Stubs go into one directory per package, and each package gets an __init__.pyi.
      Result result = runOk("pyi=pyi", "oss.pyi=oss_pyi");
      String pyi = result.read("pyi/apitest/__init__.pyi");
      // Stub method names start with a capital letter, unlike the wire names in types.py, and
      // optional fields default to None.
      assertHas(pyi, " import ManagedObject\n", ".evdatix import RuntimeFault\n",
         "class Folder(ManagedObject):\n   @property\n   def name(self) -> str: ...\n",
         "   def CreateItem(self, name: str, kind: ItemKind) -> Task: ...\n",
         "   def MoveItems(self, source: Folder, names: list[str]) -> None: ...\n",
         "   def DumpState(self) -> str: ...\n",
         "class Item(DynamicData):\n   name: str\n   kind: ItemKind\n"
            + "   description: Optional[str] = None\n",
         // A top-level enum keeps its values.
         "class ItemKind(Enum):\n   document: ClassVar['ItemKind'] = 'document'\n");
      // The fault root derives from Exception, so generated faults can be raised.
      assertHas(result.read("pyi/evdatix/__init__.pyi"), "class MethodFault(Exception):\n");
      String oss = result.read("oss_pyi/apitest/__init__.pyi");
      assertHas(oss, "   def MoveItems(");
      // Only the internal method is dropped; the official MoveItems stays.
      assertFalse(oss.contains("DumpState"));
   }
}
