package emitters.bindings.go;

import static org.junit.Assert.assertFalse;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * -Ago.path on the example, with go.namespace, go.internal and go.extrabasetypes.
 */
public class GoEmitterTest {
   @Test
   public void goPathWritesTypesEnumsManagedObjectsAndMethods() throws Exception {
      Result result = runOk("go.path=go", "go.namespace=apitest");
      String types = result.read("go/types/types.go");
      // The enum is local; the task operation answers with the task.
      assertHas(types,
         "type Item struct {\n   DynamicData\n\n   Name string `xml:\"name\"`\n"
            + "   Kind ItemKind `xml:\"kind\"`\n",
         "   Parts []Item `xml:\"parts,omitempty\"`\n",
         "type createItem_TaskResponse struct {\n   Returnval Task `xml:\"returnval\"`\n}",
         "   Names []string `xml:\"names,omitempty\"`\n",
         "types.Add(\"apitest:InvalidName\", reflect.TypeOf((*InvalidName)(nil)).Elem())",
         // The core sources are on the line: the roots and MethodFault have no base to embed.
         "type DataObject struct {\n}\n",
         "type MethodFault struct {\n   FaultCause *LocalizedMethodFault");
      assertFalse(types.contains("dumpState"));
      assertHas(result.read("go/types/enum.go"), "type ItemKind string\n",
         "   ItemKinddocument = ItemKind(\"document\")\n");
      assertHas(result.read("go/mo/mo.go"),
         "type Folder struct {\n   Self types.ManagedObjectReference \n}");
      assertHas(result.read("go/methods/methods.go"),
         "/apitest/types\"\n",
         "   Req *types.rename `xml:\"urn:apitest rename,omitempty\"`\n");
   }

   @Test
   public void internalMethodsAndExtraBaseTypes() throws Exception {
      // Only the example's files are emitted, so the core types come from the library package.
      Result result = runOk("go.path=go", "go.namespace=apitest", "emit.dir=examples",
         "go.internal", "go.extrabasetypes=evdatix.DynamicData");
      String types = result.read("go/types/types.go");
      assertHas(types, "type dumpState dumpStateRequestType\n",
         "type InvalidName struct {\n   types.RuntimeFault\n",
         "type Item struct {\n   DynamicData\n");
      assertHas(result.read("go/types/if.go"), "type DynamicData types.DynamicData\n",
         "type BaseDynamicData interface {\n   GetDynamicData() *DynamicData\n}");
   }
}
