/*
 * Adds ItemMoved, derived from ItemCreated, and runs the events options with ItemCreated as the
 * base event. The written events.xml must list ItemMoved as an event type of that base and
 * Folder.createItem as a method raising ItemCreated. The base itself must not be listed as an
 * event type.
 */
package emitters.generators.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

public class EventExtensionEmitterTest {
   @Test
   public void listsEventsDerivedFromTheBaseAndThoseMethodsDeclare() throws Exception {
      // The example has no event deriving from another, so ItemCreated serves as the base here.
      Result result = RunProcessor.run(RunProcessor.withExtra("ItemMoved.java", "package apitest;\n"
         + "public class ItemMoved extends ItemCreated { Folder source; }\n"), "versions.evdatix=apitest",
         "task.return.type=apitest.Task", "events.base.event=apitest.ItemCreated",
         "events.file=events.xml");
      assertTrue(result.messages, result.success);
      String events = result.read("events.xml");
      assertTrue(events, events.contains("<eventExtension baseEvent=\"apitest.ItemCreated\">\n"
         + "   <eventType name=\"apitest.ItemMoved\" wsdlName=\"ItemMoved\"/>\n"
         + "   <method name=\"apitest.Folder.createItem\">\n"
         + "      <event type=\"apitest.ItemCreated\"/>\n   </method>\n"));
      assertFalse(events, events.contains("<eventType name=\"apitest.ItemCreated\""));
   }
}
