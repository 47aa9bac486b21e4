package emitters.bindings.csharp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.assertHas;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * -Acs and -Acs.priv.consts on the example, and the C# rules the example does not reach.
 */
public class CsEmittersTest {
   @Test
   public void csWritesTheExampleApiInTheMappedNamespace() throws Exception {
      Result result = RunProcessor.run("cs=Api.cs", "package.apitest=Example.Api");
      assertTrue(result.messages, result.success);
      String cs = result.read("Api.cs");
      assertHas(cs,
         "namespace Example.Api\n{\n   public enum ItemKind\n   {\n      document,\n      image,\n",
         "public interface Folder : evdatix.ManagedObject\n   {\n      string name { get; }\n"
            + "      Item[] items { get; }\n",
         "/// <exception cref=\"InvalidName\"/>\n      void rename(string newName);",
         "Task createItem(string name, ItemKind kind);",
         "void moveItems(Folder source, string[] names);",
         "public class InvalidName : evdatix.RuntimeFault\n   {\n      public string name { get; set; }",
         "public class Item : evdatix.DynamicData\n",
         "public string description { get; set; }\n      public string[] labels { get; set; }\n"
            + "      public Item[] parts { get; set; }\n",
         "public interface Task : evdatix.ManagedObject\n   {\n      int progress { get; }");
      // dumpState is internal; the core types are the runtime's.
      assertFalse(cs, cs.contains("dumpState"));
      assertFalse(cs, cs.contains("class DynamicData"));
   }

   @Test
   public void csNullsOptionalValuesAndEscapesKeywords() throws Exception {
      Result result = RunProcessor.run(RunProcessor.withExtra("Range.java", "package apitest;\n"
         + "public class Range { @evdatix.optional int low; Way way; public enum Way { in, out } }\n"),
         "versions.evdatix=apitest",
         "task.return.type=apitest.Task", "cs=Api.cs");
      assertTrue(result.messages, result.success);
      assertHas(result.read("Api.cs"), "public enum Way\n      {\n         @in,\n         @out,\n",
         "public int? low { get; set; }\n      public Range.Way way { get; set; }\n");
   }

   @Test
   public void csPrivConstsHoldsThePrivilegesFolderUses() throws Exception {
      Result result = RunProcessor.run("cs.priv.consts=Privileges.cs");
      assertTrue(result.messages, result.success);
      assertHas(result.read("Privileges.cs"),
         "namespace apitest\n{\n   public static class Privileges\n   {\n"
            + "      public const string Folder_Delete = \"Folder.Delete\";\n"
            + "      public const string System_Anonymous = \"System.Anonymous\";\n   }\n}\n");
   }
}
