/*
 * Runs bean.types on the example and checks beans.xml by substring: Item and ItemCreated must be
 * declared as beans, while the InvalidName fault and anything qualified with evdatix. must be
 * absent.
 */
package emitters.generators.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emitters.RunProcessor;
import emitters.RunProcessor.Result;

import org.junit.Test;

public class BeanTypesEmitterTest {
   @Test
   public void declaresTheExampleDataObjectsButNotFaultsOrBuiltIns() throws Exception {
      Result result = RunProcessor.run("bean.types=beans.xml");
      assertTrue(result.messages, result.success);
      String beans = result.read("beans.xml");
      assertTrue(beans, beans.contains(
         "\n   <bean name=\"Item\" class=\"apitest.Item\" scope=\"prototype\"/>\n"));
      assertTrue(beans, beans.contains("<bean name=\"ItemCreated\" class=\"apitest.ItemCreated\""));
      assertFalse(beans, beans.contains("InvalidName"));
      assertFalse(beans, beans.contains("evdatix."));
   }
}
