/*
 * Drives one emitter run. evdatixMain records the processor and options and initialises versions.
 * It then runs each group of emitter factories under the dev or LTS version chosen for it, and
 * finally the XML and WSDL generators, resetting the processor after each batch. The public
 * helpers support that run: computeVersions fills in missing type versions by repeated passes over
 * the registry, the validate methods reject bad linkable and subclass-privilege declarations, and
 * filterNestedObjects prunes nested types outside the target version.
 */
package emitters;

import emitters.core.Options;
import emitters.core.SyntaxException;
import emitters.core.EvdatixProcessor;
import emitters.model.DataObject;
import emitters.model.ManagedObject;
import emitters.model.Method;
import emitters.model.Property;
import emitters.model.Version;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;
import emitters.wsdl.WSDLGenerator;
import emitters.wsdl.WSDLGenerator2;
import emitters.wsdl.WSDLGeneratorMultiNS;
import emitters.wsdl.XMLGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evdatix.service;

public class Processor {

   /**
    * Both are set by evdatixMainImpl, and the private emitter helpers read them, so those helpers
    * cannot run before it.
    */
   private static Options _options;
   private static EvdatixProcessor _processor;

   /**
    * Repeats full passes until a pass neither assigns a version nor leaves one unknown. A type
    * whose base has no version yet is retried in a later pass, so a subclass only gets its version
    * after its base has one, whatever the map order.
    */
   public static void computeVersions() {
      // Fill in all the versions for the Rollup classes and Enum (and ManagedObjects).
      boolean versionSetForAll = false;
      while (!versionSetForAll) {
         versionSetForAll = true;
         // Go through each of the EvdatixObjects(ManagedObjects, DataObjects, Enums) and assign versions.
         for (EvdatixObject obj : ObjectRegistry.getAllObjects()) {
            String name = obj.getQualifiedEvdatixType();
            Version objVersion = obj.getVersion();
            EvdatixObject baseObj = obj.getBaseObject();

            switch (obj.getKind()) {
               case DataObject:
               case Enum:
               case ManagedObject:
                  // The five framework root classes may only carry the root version. A missing tag
                  // is filled with it, and any other tag throws.
                  if (name.equals(Utils.ManagedObjectClassName) || name.equals(Utils.DataObjectClassName) ||
                      name.equals(Utils.DynamicDataClassName) || name.equals(Utils.DynamicPropertyClassName) ||
                      name.equals(Utils.DynamicArrayClassName)) {
                     // Root classes must be in the root version.
                     if (objVersion == null) {
                        objVersion = Version._root;
                     } else if (objVersion != Version._root) {
                        throw new RuntimeException("Version of class " + name + " (" +
                                                   obj.getVersion().getEvdatixName() + ") should be version0");
                     }
                  } else if (baseObj == null) {
                     // A type without a base takes the default from
                     // Versions.onUnspecifiedReleaseTag when it is untagged.
                     if (objVersion == null) {
                        objVersion = Versions.onUnspecifiedReleaseTag(name);
                     }
                  } else {
                     Version baseObjVersion = baseObj.getVersion();
                     // Some version information may not yet have been determined, allow the loop to
                     // repeat.
                     if (baseObjVersion != null) {
                        // An untagged subclass of a root class falls back to the default tag. Any
                        // other untagged subclass inherits its base's version, but only if its
                        // name lies in that version's package.
                        if (objVersion == null) {
                           if (baseObjVersion == Version._root) {
                               objVersion = Versions.onUnspecifiedReleaseTag(name);
                           } else {
                              // Keeps the package up to and including its last dot: vim.version.v1
                              // gives the prefix "vim.version.". A package with no dot gives an
                              // empty prefix, which every name matches.
                              String sourcePackage = baseObjVersion.getPackage();
                              int lastDotPos = sourcePackage.lastIndexOf(".");
                              sourcePackage = sourcePackage.substring(0, lastDotPos + 1);

                              // Names under hostd. are compared as if they were under vim., so
                              // hostd.Host matches the prefix "vim.". Other names are compared
                              // unchanged.
                              String sanitizedName = name.startsWith("hostd.") ? "vim." + name.substring(6) : name;
                              if (!sanitizedName.startsWith(sourcePackage)) {
                                 throw new RuntimeException("Cannot assign version of parent object '"
                                                            + baseObjVersion.getEvdatixName() + "' to object "
                                                            + name + ". Please add an explicit version tag.");
                              }
                              objVersion = baseObjVersion;
                           }
                        } else {
                           // A tagged subclass is accepted only when
                           // objVersion.isAncestor(baseObjVersion) holds; otherwise the whole
                           // computation stops with an exception.
                           if (!objVersion.isAncestor(baseObjVersion)) {
                              throw new RuntimeException("Version of type " + name + " (" +
                                                         obj.getVersion().getEvdatixName() + ") is not a child of the "
                                                         + "parent class " + baseObj.getQualifiedEvdatixType() +
                                                         " version (" + baseObjVersion.getEvdatixName() + ")");
                           }
                        }
                     }
                  }

                  // Once all the version information is determined, assign it to the object.
                  if (objVersion != null) {
                     // Check that old and new exactly the same.
                     if (obj.getVersion() != null && !obj.getVersion().equals(objVersion)) {
                        throw new RuntimeException("Type " + name + " already has a version" +
                               obj.getVersion() + " attempted to set" + objVersion);
                     } else if (obj.getVersion() == null){
                        // Only a newly assigned version forces another pass. A type whose version
                        // was already set and matches leaves the flag alone, which lets the loop
                        // end.
                        obj.setVersion(objVersion);
                        // Had to assign a version value, so try again to compute more.
                        versionSetForAll = false;
                     }
                  } else {
                     // Version not yet known, so try again.
                     versionSetForAll = false;
                  }
                  break;

               default:
                  // Any registered object of another kind aborts the whole computation.
                  throw new RuntimeException("Type " + name + " is not a MO/Data Object or Enum");
            }
         }
      }

      // When digest of service information and namespace is computed for loaded versions,
      // the wsdlName must be available.
      Iterator<Version> versions = Versions.getVersions().iterator();
      // Second phase: a version with a non-empty wire namespace is skipped, and every other
      // version must resolve to a service.
      while (versions.hasNext()) {
         Version version = versions.next();
         String wireNs = version.getWireNs();
         if (wireNs != null && !wireNs.isEmpty())
            continue;

         // Looking up the service may throw or return null.
         service svc = null;
         // A lookup that throws is treated like one that returns null, so both surface as the same
         // SyntaxException naming the version.
         try {
            svc = Services.getService(version);
         } catch (Exception e) {
         }
         if (svc == null) {
            throw new SyntaxException("Either @wsdlName or service information is"
                                      + " required for version %s",
                                      version.getEvdatixName());
         }
      }
   }

   /**
    * Each linkable property must be declared as data of a DataObject type for which hasKey is
    * true. The first offending property throws, pointing at the referenced object.
    */
   public static void validateLinkableFields(Map<String, DataObject> dataObjects) {

      for( DataObject dobj : dataObjects.values()){
         for( Property prop : dobj.getPropertyList()){
            if ( prop.getDecl().isLinkable()) {
               EvdatixDecl ldecl = prop.getDecl();
               if (!ldecl.isData() || ldecl.getObject().getKind() != EvdatixObject.Kind.DataObject) {
                  throw SyntaxException.at(ldecl.getObject(), "@linkable property %s of data object %s "
                        + "must refer to a data object", prop.getName(), dobj.getClassName());
               }
               DataObject lobj = (DataObject)(ldecl.getObject());
               if (!lobj.hasKey()) {
                  throw SyntaxException.at(lobj, "@linkable property %s of data object %s "
                        + "must refer to a data object that contains a String key property",
                        prop.getName(), dobj.getClassName());
               }
            }
         }
      }
   }

   /**
    * Each subclass named in a method's subclass-privilege map must be a known managed object whose
    * base chain reaches this object.
    */
   public static void validateSubclassPrivileges(Map<String, ManagedObject> managedObjects) {

      for( ManagedObject mobj : managedObjects.values()){
         List<Method> methods = mobj.getMethodList();
         for (int i = 0; i < methods.size(); i++) {
            Map<String, String> subclassPrivs = methods.get(i).getSubclassPrivileges();
            if (subclassPrivs != null) {
               for (String subclass : subclassPrivs.keySet()) {
                  if (!managedObjects.containsKey(subclass)) {
                     throw SyntaxException.at(mobj, "%s: unknown subclass %s", mobj.getQualifiedEvdatixType(),
                                                subclass);
                  }
                  EvdatixObject obj = managedObjects.get(subclass);
                  // Walks up the base objects from the named subclass. Stopping on this object
                  // means it is an ancestor; reaching null means it is not. Naming the object
                  // itself also passes, since the walk starts there.
                  while (obj != null && obj != mobj) {
                     obj = obj.getBaseObject();
                  }
                  if (obj != mobj) {
                     throw SyntaxException.at(mobj, "%s: %s is not a subclass of this object", mobj.getQualifiedEvdatixType(),
                                                subclass);
                  }
               }
            }
         }
      }
   }

   /**
    * Rebuilds each nested list depth first, keeping only nested types included in the target
    * version. The nested types of a dropped type are never visited.
    */
   public static void filterNestedObjects(EvdatixObject obj) {
      List<EvdatixObject> nestedList = new ArrayList<>();
      for (EvdatixObject nestedObject : obj.getNestedList()) {
         if (Versions.includedInTargetVersion(nestedObject)) {
            filterNestedObjects(nestedObject);
            nestedList.add(nestedObject);
         }
      }

      obj.setNestedList(nestedList);
   }

   private static void setupEmitterLists(Options options) {
      _options = options;
   }

   private static void evdatixMainImpl(EvdatixProcessor processor, Options options) {
      setupEmitterLists(options);
      _processor = processor;

      Versions.Maturity maturity;

      // The processor is initialised before Versions.init, which returns the maturity that picks
      // the version for every non-legacy group.
      _processor.init();
      maturity = Versions.init(_options.versionsOptions, _options.verTarget, _options.maturity);

      // Go through the basic emitters.
      for (Options.EmitterFactoriesGroup group : options.getEmitterFactoriesGroups()) {
         // Legacy groups always run against the LTS version. For NONE nothing is moved, so the
         // group sees whichever version the previous group left current.
         if (group.legacyEmitter) {
            Versions.moveToLtsVersion();
         } else {
            switch (maturity) {
            case UNSTABLE:
               Versions.moveToDevVersion();
               break;
            case LTS:
               Versions.moveToLtsVersion();
               break;
            case NONE:
            default:
               // Keep the current version.
               break;
            }
         }

         processList(group.factories, group.flattenDynamicProps, group.removeDynamicData);
      }

      // Process WSDL/XML Emitter
      processXmlEmitters(maturity);
   }

   public static void evdatixMain(EvdatixProcessor processor, Options options) {
      try {
         evdatixMainImpl(processor, options);
      } catch (Exception e) {
         // Prints the launch command, read from the sun.java.command system property, to stderr
         // and rethrows the exception unchanged. The rethrow needs no throws clause because the
         // try body can only throw unchecked exceptions.
         String cmdLine = System.getProperty("sun.java.command");
         System.err.println("Caught top level emitter exception.");
         System.err.println("EVDATIX Emitter invocation context: " + cmdLine);
         throw e;
      }
   }

   /*=================
    * private methods
    =================*/
   private static void processXmlEmitters(Versions.Maturity maturity) {
      // Nothing is done unless XML output or one of the two plain WSDL flags is requested.
      if (_options.xmlOptions.isEmpty() && !_options.wsdl2Requested && !_options.wsdlRequested) {
         return;
      }

      // Without a maturity level, also emit the dev version schemas.
      if (maturity == Versions.Maturity.NONE) {
         // With maturity NONE the dev schemas are written first with ltsOnly false. Every maturity
         // then gets an LTS pass with ltsOnly true, which leaves the LTS version current.
         Versions.moveToDevVersion();
         processXmlEmitters(false);
      }

      // Always emit the LTS version schemas.
      Versions.moveToLtsVersion();
      processXmlEmitters(true);
   }

   private static void processXmlEmitters(final boolean ltsOnly) {
      // Collect the requested XML/WSDL emitter factories
      List<EmitterFactory> factoryList = new ArrayList<>();
      // XML is always emitted in the LTS pass, and in the dev pass only when its options ask for
      // dev output.
      if (!_options.xmlOptions.isEmpty() && (ltsOnly || XMLGenerator.isDevRequested(_options.xmlOptions))) {
         // Each factory captures ltsOnly and passes it to the generator it builds.
         factoryList.add(new EmitterFactory() {
            public EvdatixEmitter newInstance() {
               return new XMLGenerator(_options.xmlOptions, ltsOnly);
            }
         });
      }

      // Only one WSDL generator is chosen: multi-namespace first, then the second generator, then
      // the first. The multi-namespace generator runs in both passes without any dev check.
      if (_options.wsdlMultiNsRequested) {
         factoryList.add(new EmitterFactory() {
            public EvdatixEmitter newInstance() {
               return new WSDLGeneratorMultiNS(_options.wsdlOptions, ltsOnly);
            }
         });
      } else if (_options.wsdl2Requested) {
         // Version of wsdl generator
         if (ltsOnly || WSDLGenerator2.isDevRequested(_options.wsdlOptions)) {
            factoryList.add(new EmitterFactory() {
               public EvdatixEmitter newInstance() {
                  return new WSDLGenerator2(_options.wsdlOptions, ltsOnly);
               }
            });
         }
      } else if (_options.wsdlRequested) {
         if (ltsOnly || WSDLGenerator.isDevRequested(_options.wsdlOptions)) {
            factoryList.add(new EmitterFactory() {
               public EvdatixEmitter newInstance() {
                  return new WSDLGenerator(_options.wsdlOptions, ltsOnly);
               }
            });
         }
      }

      // Unlike processList, this calls the processor even when no factory was collected, and
      // always with skipDynamic true and nukeDynamic false.
      _processor.processEmitters(factoryList,
                                 true,     // skipDynamic
                                 false);   // nukeDynamic
      _processor.reset();
   }

   /**
    * Skips the processor, including its reset, when there are no factories.
    */
   private static void processList(Iterable<EmitterFactory> factories, boolean skipDynamic, boolean nukeDynamic) {
      if (!factories.iterator().hasNext()) {
         return;
      }

      _processor.processEmitters(factories, skipDynamic, nukeDynamic);
      _processor.reset();
   }
}
