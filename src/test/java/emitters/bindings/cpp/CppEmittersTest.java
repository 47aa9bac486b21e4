package emitters.bindings.cpp;

import static org.junit.Assert.assertFalse;
import static emitters.RunProcessor.assertHas;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor.Result;
import emitters.Versions;

import org.junit.Test;

/**
 * -Ahpp.dir, -Acpp.dir and -Aprivhpp on the example, and the header options that change what is
 * written.
 */
public class CppEmittersTest {
   @Test
   public void hppDirDeclaresFolderAndItem() throws Exception {
      Result result = runOk("hpp.dir=hpp");
      assertHas(result.read("hpp/apitest/Folder.hpp"),
         "#include \"apitest/ItemKind.hpp\"\n#include \"evdatix/ManagedObject.hpp\"\n",
         "namespace apitest { class Item; }\n",
         "class Folder : public ::evdatix::ManagedObject {",
         "virtual std::string GetName() = 0;",
         "// Throws ::apitest::InvalidName\n   virtual void Rename(const std::string& newName) = 0;",
         "virtual std::shared_ptr<::apitest::Task> CreateItem_Task(const std::string& name, "
            + "::apitest::ItemKind kind) = 0;",
         "// Version: apitest.version.v2_0\n   virtual void MoveItems(");
      // dumpState is internal.
      assertFalse(result.read("hpp/apitest/Folder.hpp").contains("DumpState"));
      assertHas(result.read("hpp/apitest/Item.hpp"),
         "const std::optional<std::string>& GetDescription() const;\n"
            + "   void SetDescription(const std::optional<std::string>& val);\n"
            + "   void UnsetDescription();\n",
         "std::vector<std::shared_ptr<::apitest::Item>> _parts;");
      assertHas(result.read("hpp/apitest/ItemKind.hpp"), "enum ItemKind {\n   ITEMKIND_DOCUMENT,");
   }

   @Test
   public void cppDirDefinesAccessorsAndRegistersTypes() throws Exception {
      Result result = runOk("cpp.dir=cpp", "cpp.hpp.dir=include");
      assertHas(result.read("cpp/apitest/Item.cpp"),
         "#include \"include/apitest/Item.hpp\"",
         "void Item::UnsetDescription() { _description.reset(); }",
         "::evdatix::DataType(\"apitest.Item\", \"Item\", \"evdatix.DynamicData\", \"apitest.version.v1_0\", {",
         "{\"parts\", \"apitest.Item[]\", \"apitest.version.v2_0\", ::evdatix::F_OPTIONAL},");
      assertHas(result.read("cpp/apitest/Folder.cpp"),
         "{\"name\", \"string\", \"apitest.version.v1_0\", 0, \"System.Anonymous\"},",
         "{\"createItem\", \"createItem_Task\", \"apitest.version.v1_0\", {{\"name\", \"string\", "
            + "\"apitest.version.v1_0\", 0, nullptr}, {\"kind\", \"apitest.ItemKind\", "
            + "\"apitest.version.v1_0\", 0, nullptr}}, {0, \"apitest.Task\", \"apitest.Item\"}, nullptr, {}},",
         "{\"apitest.InvalidName\"}}");
   }

   @Test
   public void privhppListsThePrivilegesOfFolder() throws Exception {
      assertHas(runOk("privhpp=priv.hpp").read("priv.hpp"),
         "namespace apitest::privileges {\n\n"
            + "constexpr char Folder_Delete[] = \"Folder.Delete\";\n"
            + "constexpr char System_Anonymous[] = \"System.Anonymous\";\n\n}");
   }

   @Test
   public void headerOptionsAddTaskOperationInlineBodiesAsyncAndAggregate() throws Exception {
      Result result;
      try {
         result = runOk("hpp.dir=hpp", "cpp.dir=cpp", "two.operations.for.task.methods=true",
            "cpp.emit.inline.api", "cpp.emit.async.stub.methods=true", "cpp.aggregate.hpp=all.hpp");
      } finally {
         // The switch is static; a processor loaded by the test's class loader would keep it.
         Versions.setTwoOperationsForTaskMethod(false);
      }
      assertHas(result.read("hpp/apitest/Folder.hpp"),
         "virtual std::shared_ptr<::apitest::Item> CreateItem(const std::string& name, "
            + "::apitest::ItemKind kind) = 0;",
         "virtual std::shared_ptr<::apitest::Task> CreateItem_Task(",
         "virtual void DestroyAsync(std::function<void(std::exception_ptr)> done) = 0;");
      assertHas(result.read("hpp/apitest/Item.hpp"), "void UnsetDescription() { _description.reset(); }");
      assertFalse(result.read("cpp/apitest/Item.cpp").contains("Item::GetName"));
      assertHas(result.read("hpp/all.hpp"), "#include \"apitest/Folder.hpp\"\n", "#include \"apitest/Item.hpp\"\n");
   }
}
