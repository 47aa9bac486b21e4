/*
 * Runs list.api with 1.0 as the target on the example plus a Draft type that stays internal before
 * 2.0 and has one internal field. Each expected line of api.txt holds the name, its kind, internal
 * or internalBefore, the bound version where there is one and the target version, tab-separated
 * with a trailing tab.
 */
package emitters.generators.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class ListInternalApiEmitterTest {
   @Test
   public void listsInternalAndNotYetPublicApisAtTheTarget() throws Exception {
      // A type public from 2.0 on, with an internal field; the target is 1.0.
      List<File> sources = RunProcessor.withExtra("Draft.java", "package apitest;\n"
         + "@evdatix.internalBefore(apitest.version.v2_0.class)\n"
         + "public class Draft { String text; @evdatix.internal String note; }\n");
      Result result = RunProcessor.run(sources, "ver.target=apitest.version.v1_0",
         "task.return.type=apitest.Task", "list.api=api.txt");
      assertTrue(result.messages, result.success);
      String api = result.read("api.txt");
      assertTrue(api, api.contains(
         "apitest.Draft\tDataObject\tinternalBefore\tapitest.version.v2_0\tapitest.version.v1_0\t\n"));
      // The leading newline ties each match to the start of a line, so a longer name ending the
      // same way cannot satisfy it.
      assertTrue(api, api.contains("\napitest.Draft.note\tProperty\tinternal\t\tapitest.version.v1_0\t\n"));
      assertTrue(api, api.contains("\napitest.Folder.dumpState\tMethod\tinternal\t\tapitest.version.v1_0\t\n"));
      // Draft's other field and the official Folder methods are not internal.
      assertFalse(api, api.contains("Draft.text") || api.contains("Folder.rename"));
   }
}
