package emitters.generators.xml;

import emitters.ObjectRegistry;
import emitters.EvdatixEmitter;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.EvdatixObject;

import java.util.List;
import java.util.Map;

/**
 * Writes the XML event extension: the event types that derive from the base event type named by
 * -Aevents.base.event, and the events that each method declares with @event.
 */
public class EventExtensionEmitter extends EvdatixEmitter {
   /**
    * The option that requests this emitter names the base event type, so the file is named by
    * another one, -Aevents.file.
    */
   public EventExtensionEmitter(Map<String, String> options, String baseEvent) {
      _baseEventName = baseEvent;
      _fileName = options.get(FILE);
      if (_fileName == null) {
         throw new RuntimeException("-Aevents.base.event needs -Aevents." + FILE);
      }
   }

   @Override
   public void emitObjects(List<EvdatixObject> objects) {
      // Looked up as Statistics looks up its event type, but a base that is not there is an error
      // here, since every listed type is chosen by it.
      _baseEvent = ObjectRegistry.getObject(_baseEventName);
      if (_baseEvent == null) {
         throw new RuntimeException("Unknown base event type " + _baseEventName);
      }
      beginFile(_fileName);
      emitLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      emitLine("<eventExtension baseEvent=\"", _baseEventName, "\">", INDENT);
      for (EvdatixObject object : objects) {
         emitEventTypes(object);
      }
      for (EvdatixObject object : objects) {
         emitMethodEvents(object);
      }
      emitLine(UNINDENT, "</eventExtension>");
      endFile();
   }

   /**
    * The base itself is not listed, only the types that derive from it. A skipped object hides
    * its nested objects too.
    */
   private void emitEventTypes(EvdatixObject object) {
      if (!shouldGenerate(object)) {
         return;
      }
      if (object.derivesFrom(_baseEvent)) {
         emitLine("<eventType name=\"", object.getEvdatixName(), "\" wsdlName=\"",
               object.getWsdlName(), "\"/>");
      }
      for (EvdatixObject nested : object.getNestedList()) {
         emitEventTypes(nested);
      }
   }

   /**
    * Every declared event is listed, whether or not it derives from the base: @event names the
    * events a method raises, and the base only chooses the types listed above.
    */
   private void emitMethodEvents(EvdatixObject object) {
      if (!shouldGenerate(object)) {
         return;
      }
      if (object.getKind() == EvdatixObject.Kind.ManagedObject) {
         for (Method method : ((ManagedObject) object).getMethodList()) {
            // getEvents is null for a method without @event.
            if (method.getEvents() == null || !shouldGenerate(method)) {
               continue;
            }
            emitLine("<method name=\"", method.getEvdatixName(), "\">", INDENT);
            for (String event : method.getEvents()) {
               emitLine("<event type=\"", event, "\"/>");
            }
            emitLine(UNINDENT, "</method>");
         }
      }
      for (EvdatixObject nested : object.getNestedList()) {
         emitMethodEvents(nested);
      }
   }

   private final String _baseEventName;
   private final String _fileName;
   private EvdatixObject _baseEvent;

   private static final String FILE = "file";
}
