package emitters.javac;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static emitters.RunProcessor.runOk;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

/**
 * The start, run as the README runs it on the example: one test per job it must carry out, and
 * the ways it refuses a run.
 */
public class EvdatixApTest {
   @Test
   public void infoStatsCountsTheExample() throws Exception {
      String stats = runOk("info.stats=stats.txt").read("stats.txt");
      // Folder and Task with the root ManagedObject; Folder's five methods; InvalidName with the
      // four faults of evdatix.fault; the one enum.
      assertTrue(stats, stats.contains("MO types: 3\n Methods: 5\n"));
      assertTrue(stats, stats.contains("  Faults: 5\n   Enums: 1\n"));
   }

   @Test
   public void infoMethodsListsFolderMethodsWithTaskInternalAndVersion() throws Exception {
      String methods = runOk("info.methods=methods.txt").read("methods.txt");
      assertTrue(methods, methods.contains(
         "apitest.Folder.createItem\tcreateItem_Task\ttask\tofficial\tLTS\tapitest.version.v1_0\t\n"));
      assertTrue(methods, methods.contains(
         "apitest.Folder.dumpState\tdumpState\tnon-task\tinternal\tLTS\tapitest.version.v1_0\t\n"));
      assertTrue(methods, methods.contains(
         "apitest.Folder.moveItems\tmoveItems\tnon-task\tofficial\tLTS\tapitest.version.v2_0\t\n"));
   }

   @Test
   public void infoPrivSortsFolderApisByAccess() throws Exception {
      String folder = runOk("info.priv=priv").read("priv/apitest/Folder.txt");
      assertTrue(folder, folder.contains("Managed properties with ANONYMOUS access:\n   - name\n"));
      assertTrue(folder, folder.contains("Methods with DEFAULT access:\n   - rename\n"));
      // destroy needs Folder.Delete, so no access kind lists it.
      assertFalse(folder, folder.contains("destroy"));
   }

   @Test
   public void rdefOutputFindsTheLoopThroughItemParts() throws Exception {
      String rdef = runOk("rdef.output=rdef.txt").read("rdef.txt");
      assertTrue(rdef, rdef.contains("Encountered loop for apitest.Item\n   apitest.Item parts\n"));
   }

   @Test
   public void refusesLinkableManagedObjectAndUnknownOption() throws Exception {
      Result linkable = RunProcessor.run(RunProcessor.withExtra("Holder.java", "package apitest;\n"
         + "public class Holder { @evdatix.linkable Folder folder; }\n"), "versions.evdatix=apitest",
         "task.return.type=apitest.Task", "info.stats=stats.txt");
      assertFalse(linkable.success);
      assertTrue(linkable.messages, linkable.messages.contains(
         "@linkable property folder of data object Holder must refer to a data object"));

      Result unknown = RunProcessor.run("no.such.option=x");
      assertFalse(unknown.success);
      assertTrue(unknown.messages, unknown.messages.contains("Unsupported option -Ano.such.option"));
   }
}
