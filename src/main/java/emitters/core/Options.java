/*
 * Turns -A options into emitter requests, per-emitter option maps and global settings.
 * processOption first offers each name/value pair, in array order, to _optionProcessors:
 * exact-name emitter requests, then prefix groups that copy options into maps, then comma-list
 * sets. Names that no processor takes fall through to a chain of fixed names, and an unknown name
 * ends in an exception. An accepted emitter request keeps its value and registers itself as a
 * factory, filed by the annotations on its newInstance method into the buckets that
 * getEmitterFactoriesGroups returns. The emit and noemit sets drive shouldEmit, and
 * finalizeParsing must run after all options to reject conflicting combinations.
 */
package emitters.core;

import emitters.EmitterFactory;
import emitters.Utils;
import emitters.Versions;
import emitters.EvdatixEmitter;
import emitters.bindings.JavaServerEmitter;
import emitters.bindings.cpp.CppImplementationEmitter;
import emitters.bindings.cpp.CppInterfaceEmitter;
import emitters.bindings.cpp.CppPrivilegeEmitter;
import emitters.bindings.csharp.CsEmitter;
import emitters.bindings.csharp.CsPrivilegeEmitter;
import emitters.bindings.go.GoEmitter;
import emitters.bindings.gobject.GObjectImplementationEmitter;
import emitters.bindings.gobject.GObjectInterfaceEmitter;
import emitters.bindings.gobject.GObjectPrivilegeEmitter;
import emitters.bindings.python.PyInterfacesEmitter;
import emitters.bindings.python.PyTypeInfoEmitter;
import emitters.generators.LifecycleEmitter;
import emitters.generators.RecursiveDefsInfo;
import emitters.generators.VersionsEmitter;
import emitters.generators.info.ListMethods;
import emitters.generators.info.ListPrivileges;
import emitters.generators.info.Statistics;
import emitters.generators.vijson.OpenAPI3;
import emitters.generators.vijson.EVDATIX2;
import emitters.generators.evdatix.SourcesEmitter;
import emitters.generators.xml.BeanTypesEmitter;
import emitters.generators.xml.EventExtensionEmitter;
import emitters.generators.xml.ListInternalApiEmitter;
import emitters.model.SyntheticVersion;
import emitters.wsdl.XMLTypeInfoEmitter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class Options {
   /**
    * Marker read by reflection from an EmitterRequest's newInstance, which is why it needs RUNTIME
    * retention; it adds 2 to the bucket index.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public static @interface FlattenDynamicProps {}

   /**
    * Marker read by reflection from newInstance; it adds 1 to the bucket index.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public static @interface RemoveDynamicData {}

   /**
    * Marker read by registerFactory; a factory whose newInstance lacks it turns on
    * checkForWsdlNameConflicts.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public static @interface SkipWsdlNameCheck {}

   /**
    * Marker read by reflection from newInstance; it adds 4 to the bucket index.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public static @interface LegacyEmitter {}

   /**
    * One bucket of factories that share a combination of the three flags; the flags are fixed at
    * construction and the list grows only through EmitterFactoriesGroups.add.
    */
   public static final class EmitterFactoriesGroup {
      public final boolean legacyEmitter;
      public final boolean flattenDynamicProps;
      public final boolean removeDynamicData;
      public final List<EmitterFactory> factories;

      EmitterFactoriesGroup(boolean legacyEmitter_, boolean flattenDynamicProps_,
                            boolean removeDynamicData_)
      {
         legacyEmitter        = legacyEmitter_;
         flattenDynamicProps  = flattenDynamicProps_;
         removeDynamicData    = removeDynamicData_;
         factories = new ArrayList<EmitterFactory>();
      }
   }

   /**
    * Eight buckets, one for each combination of the three flags, indexed by bit: 4 for
    * LegacyEmitter, 2 for FlattenDynamicProps and 1 for RemoveDynamicData. For example, openapi3
    * lands in 3 and evdatix2 in 7.
    */
   private static final class EmitterFactoriesGroups {
      /**
       * Decodes each index with the same weights that add uses to encode, so groups[idx] carries
       * exactly the flags that send a factory there; idx 5, for example, is legacy with
       * removeDynamicData but without flattenDynamicProps. The groups array declared below is
       * already allocated here, because field initializers run before the constructor body.
       */
      EmitterFactoriesGroups() {
         for (int idx = 0; idx < groups.length; idx++) {
            boolean legacyEmitter       = (idx & (1 << 2)) != 0;
            boolean flattenDynamicProps = (idx & (1 << 1)) != 0;
            boolean removeDynamicData   = (idx & (1 << 0)) != 0;
            groups[idx] = new EmitterFactoriesGroup(legacyEmitter, flattenDynamicProps,
                                                    removeDynamicData);
         }
      }

      /**
       * Looks up the public no-argument newInstance on the factory's runtime class, which for each
       * anonymous EmitterRequest is the overriding method that carries the annotations, and
       * appends the factory to the bucket those annotations select.
       */
      public void add(EmitterFactory factory) {
         Method newInstanceMethod = null;
         try {
            newInstanceMethod = factory.getClass().getMethod("newInstance");
         } catch (Exception e) {}

         boolean legacyEmitter
            = null != newInstanceMethod.getAnnotation(Options.LegacyEmitter.class);
         boolean flattenDynamicProps
            = null != newInstanceMethod.getAnnotation(Options.FlattenDynamicProps.class);
         boolean removeDynamicData
            = null != newInstanceMethod.getAnnotation(Options.RemoveDynamicData.class);

         // Weights 4, 2 and 1: hpp.dir has only @FlattenDynamicProps and gives 0 + 2 + 0 = 2,
         // while cs has only @LegacyEmitter and gives 4.
         int idx = (legacyEmitter ? (1 << 2) : 0)
                 + (flattenDynamicProps ? (1 << 1) : 0)
                 + (removeDynamicData ? (1 << 0) : 0);
         groups[idx].factories.add(factory);
      }

      /**
       * Returns a new list of the non-empty buckets in index order 0 to 7, so the list is empty
       * when no emitter was requested.
       */
      public Iterable<EmitterFactoriesGroup> getGroups() {
         return Arrays.stream(groups).filter(gr -> !gr.factories.isEmpty())
                                     .collect(Collectors.toList());
      }

      /**
       * One bucket per flag combination; the length 8 is 2 to the power of the three flags.
       */
      private final EmitterFactoriesGroup[] groups = new EmitterFactoriesGroup[8];
   } // EmitterFactoriesGroups

   /**
    * Null or empty sources are never emitted. When any emit entry exists, only listed sources are
    * emitted; otherwise everything not in the noemit set is. Matching is an exact string lookup,
    * so the argument must have the same form as the stored entries, whose '/' characters
    * handleEmit has replaced by the platform separator.
    */
   public boolean shouldEmit(String source) {
      if ( source == null || source.isEmpty()) {
         return false;
      }

      // A non-empty emit set works as an allow-list and makes the noemit set irrelevant;
      // finalizeParsing rejects having both non-empty.
      if (!_emitSourceSet.isEmpty()) {
         return _emitSourceSet.contains(source);
      }

      return !_noEmitSourceSet.contains(source);
   }


   abstract protected void Parse(Map<String,String> args);

   public final Collection<EmitterFactory> nonBindingsList = new ArrayList<>();
   public final Collection<EmitterFactory> nonBindingsNonDynamicList = new ArrayList<>();
   public final Collection<EmitterFactory> bindingsList = new ArrayList<>();
   public final Collection<EmitterFactory> bindingsNonDynamicList = new ArrayList<>();
   public String verTarget;
   public Versions.Maturity maturity;
   /**
    * Static, so the last task.return.type seen by any Options instance applies to all of them.
    */
   public static String taskTypeName;
   /**
    * Starts true; any evdatix.want.core.objects option clears it, whatever its value, even
    * "false".
    */
   public boolean skipCoreObjects = true;
   public boolean checkForWsdlNameConflicts = false;
   /**
    * processOption only ever sets these three to true: wsdlMultiNsRequested for wsdl.multins,
    * wsdl2Requested for wsdl.sharing, and wsdlRequested for any accepted wsdl-prefixed option or
    * any xsd-prefixed one.
    */
   public boolean wsdlMultiNsRequested;
   public boolean wsdl2Requested;
   public boolean wsdlRequested;

   /**
    * Reflects only the emitter options processed so far, since factories are registered as their
    * options arrive.
    */
   public Iterable<EmitterFactoriesGroup> getEmitterFactoriesGroups() {
      return _emitterFactoriesGroups.getGroups();
   }

   /**
    * Base of the processors that parseWithProcessors tries in array order; the first one to return
    * true consumes the option.
    */
   abstract private class OptionProcessor {
      /**
       * @param optionArg name of the argument
       * @param optionVal value of the argument
       * @return true if this processor has processed argument name, false otherwise. It might
       *              return false, in which case the option should be processed by next processor
       */
      abstract boolean processOption(final String optionArg, final String optionVal);
   }

   /**
    * Matches one exact option name. On a match it stores the value, which its newInstance later
    * passes to the emitter constructor, and registers itself as the factory.
    */
   public abstract class EmitterRequest extends OptionProcessor implements EmitterFactory {
      EmitterRequest(String name) {
         _optionName = name;
      }

      @Override
      boolean processOption(final String optionName, final String optionValue) {
         if (!_optionName.equals(optionName)) {
            return false;
         }
         // newInstance reads _optionValue whenever it is called. Repeating the option therefore
         // overwrites the value of the already registered object and adds that same object to its
         // bucket a second time, since the bucket is a plain list.
         _optionValue = optionValue;
         registerFactory(this);
         return true;
      }

      protected String _optionName;
      protected String _optionValue;
   }

   /**
    * Copies every option whose name starts with the prefix into a shared map, keyed by the rest of
    * the name; with prefix "cpp.", for example, cpp.ns=x stores ns -> x in _cppOptions.
    */
   private class OptionGroup extends OptionProcessor {
      OptionGroup(String prefix, Map<String,String> optList) {
         _prefix = prefix;
         _optionsList = optList;
      }

      @Override
      boolean processOption(String name, String value) {
         if (!name.startsWith(_prefix))
            return false;

         String suffix = name.substring(_prefix.length());
         // A later option with the same suffix overwrites the earlier value, and an option named
         // exactly as the prefix stores the empty key.
         _optionsList.put(suffix, value);
         return true;
      }

      private final String _prefix;
      private final Map<String,String> _optionsList;
   }

   /**
    * Adds each comma-separated item of the value to the target set; repeated options accumulate,
    * and duplicates are kept once by the set.
    */
   private class OptionSet extends OptionProcessor {
      OptionSet(String optionName, Set<String> set) {
         _optionName = optionName;
         _set = set;
      }

      @Override
      boolean processOption(String name, String value) {
         if (!name.equals(_optionName))
            return false;

         // "a,,b" adds an empty string as well, while trailing empty items are dropped by split.
         for (String entry : value.split( "," )) {
            _set.add(entry);
         }
         return true;
      }

      private final String _optionName;
      private final Set<String> _set;
   }

   private void registerFactory(EmitterFactory factory) {
      _emitterFactoriesGroups.add(factory);
      Method newInstanceMethod = null;
      try {
         newInstanceMethod = factory.getClass().getMethod("newInstance");
      } catch (Exception e) {}

      if (null == newInstanceMethod.getAnnotation(Options.SkipWsdlNameCheck.class)) {
         checkForWsdlNameConflicts = true;
      }
   }

   /**
    * Stops at the first processor that accepts, so an exact emitter name such as cpp.dir or
    * source.folder wins over the cpp. or source. group that would also match it.
    */
   private boolean parseWithProcessors(String optionName, String optionValue) {
      for (OptionProcessor optionProcessor : _optionProcessors) {
         if (optionProcessor.processOption(optionName, optionValue)) {
            return true;
         }
      }
      return false;
   }

   /**
    * The order of this table matters: all EmitterRequests come before the prefix groups, so names
    * such as cs.priv.consts, events.base.event and lifecycle.folder request emitters instead of
    * landing in the cs., events. and lifecycle. maps. The option maps are field initializers,
    * which have run by the time this body executes, and each newInstance reads them only when it
    * is called, so prefix options given after an emitter request still reach that emitter.
    */
   protected Options() {

      _optionProcessors = new OptionProcessor[] {
         new EmitterRequest("header.dir") {
            // The annotations on each newInstance are what EmitterFactoriesGroups.add and
            // registerFactory inspect, so a flag has effect only when it sits on this method;
            // header.dir has none and lands in bucket 0.
            public EvdatixEmitter newInstance() {
               return new GObjectInterfaceEmitter(_cOptions, _optionValue);
            }
         },
         new EmitterRequest("c") {
            public EvdatixEmitter newInstance() {
               return new GObjectImplementationEmitter(_cOptions, _optionValue);
            }
         },
         new EmitterRequest("privheader") {
            public EvdatixEmitter newInstance() {
               return new GObjectPrivilegeEmitter(_cPrivOptions, _optionValue);
            }
         },
         new EmitterRequest("hpp.dir") {
            // Bucket 2, and it sets checkForWsdlNameConflicts because it lacks @SkipWsdlNameCheck.
            @FlattenDynamicProps
            public EvdatixEmitter newInstance() {
               return new CppInterfaceEmitter(_cppOptions, _optionValue);
            }
         },
         new EmitterRequest("cpp.dir") {
            @FlattenDynamicProps
            public EvdatixEmitter newInstance() {
               return new CppImplementationEmitter(_cppOptions, _optionValue);
            }
         },
         new EmitterRequest("privhpp") {
            public EvdatixEmitter newInstance() {
               return new CppPrivilegeEmitter(_cppPrivOptions, _optionValue);
            }
         },
         new EmitterRequest("cs") {
            // Bucket 4.
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new CsEmitter(_csOptions, _optionValue);
            }
         },
         new EmitterRequest("cs.priv.consts") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new CsPrivilegeEmitter(_csOptions, _optionValue);
            }
         },
         new EmitterRequest("go.path") {
            @FlattenDynamicProps
            public EvdatixEmitter newInstance() {
               return new GoEmitter(_goOptions, _optionValue);
            }
         },
         new EmitterRequest("java.vmomi") {
            public EvdatixEmitter newInstance() {
               return new JavaServerEmitter(_javaOptions, _optionValue);
            }
         },
         new EmitterRequest("py") {
            public EvdatixEmitter newInstance() {
               return new PyTypeInfoEmitter(_optionValue, true);
            }
         },
         new EmitterRequest("pyi") {
            public EvdatixEmitter newInstance() {
               return new PyInterfacesEmitter(_optionValue, true);
            }
         },
         new EmitterRequest("oss.py") {
            // Same emitter class as py, built with false instead of true as its second argument.
            public EvdatixEmitter newInstance() {
               return new PyTypeInfoEmitter(_optionValue, false);
            }
         },
         new EmitterRequest("oss.pyi") {
            // Bucket 0, and, unlike oss.py, it leaves checkForWsdlNameConflicts untouched.
            @SkipWsdlNameCheck
            public EvdatixEmitter newInstance() {
               return new PyInterfacesEmitter(_optionValue, false);
            }
         },
         new EmitterRequest("openapi3") {
            // Bucket 2 + 1 = 3; it does not affect checkForWsdlNameConflicts.
            @FlattenDynamicProps
            @RemoveDynamicData
            @SkipWsdlNameCheck
            public EvdatixEmitter newInstance() {
               return new OpenAPI3(_openapi3Options, _optionValue);
            }
         },
         new EmitterRequest("evdatix2") {
            // Bucket 4 + 2 + 1 = 7; without @SkipWsdlNameCheck it turns on
            // checkForWsdlNameConflicts.
            @LegacyEmitter
            @FlattenDynamicProps
            @RemoveDynamicData
            public EvdatixEmitter newInstance() {
               return new EVDATIX2(_evdatix2Options, _optionValue);
            }
         },
         new EmitterRequest("source.folder") {
            public EvdatixEmitter newInstance() {
               return new SourcesEmitter(_sourcesOptions, _optionValue);
            }
         },
         new EmitterRequest("versions") {
            // Uses the public versionsOptions map, which the versions. group fills.
            public EvdatixEmitter newInstance() {
               return new VersionsEmitter(versionsOptions, _optionValue);
            }
         },
         new EmitterRequest("bean.types") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new BeanTypesEmitter(_optionValue);
            }
         },
         new EmitterRequest("events.base.event") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new EventExtensionEmitter(_eventOptions, _optionValue);
            }
         },
         new EmitterRequest("info.methods") {
            public EvdatixEmitter newInstance() {
               return new ListMethods(_optionValue);
            }
         },
         new EmitterRequest("info.priv") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new ListPrivileges(_infoPrivOptions, _optionValue);
            }
         },
         new EmitterRequest("info.stats") {
            public EvdatixEmitter newInstance() {
               return new Statistics(_optionValue);
            }
         },
         new EmitterRequest("lifecycle.folder") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new LifecycleEmitter(_lifecycleOptions, _optionValue);
            }
         },
         new EmitterRequest("list.api") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new ListInternalApiEmitter(_optionValue);
            }
         },
         new EmitterRequest("rdef.output") {
            public EvdatixEmitter newInstance() {
               return new RecursiveDefsInfo(_optionValue);
            }
         },
         new EmitterRequest("xti") {
            @LegacyEmitter
            public EvdatixEmitter newInstance() {
               return new XMLTypeInfoEmitter(_optionValue);
            }
         },
         new OptionGroup("ver.prefix.", Versions._onUnspecifiedVersion),
         new OptionGroup("package.", EvdatixEmitter._packageMap),
         new OptionGroup("cpp.", _cppOptions),
         new OptionGroup("privhpp.", _cppPrivOptions),
         new OptionGroup("cs.", _csOptions),
         new OptionGroup("dot.", _dotOptions),
         new OptionGroup("c.", _cOptions),
         new OptionGroup("privheader.", _cPrivOptions),
         new OptionGroup("java.", _javaOptions),
         new OptionGroup("xml.", xmlOptions),
         new OptionGroup("wsdl.", wsdlOptions),
         new OptionGroup("versions.", versionsOptions),
         new OptionGroup("events.", _eventOptions),
         new OptionGroup("go.", _goOptions),
         new OptionGroup("source.", _sourcesOptions),
         new OptionGroup("openapi3.", _openapi3Options),
         new OptionGroup("evdatix2.", _evdatix2Options),
         new OptionGroup("lifecycle.", _lifecycleOptions),
         new OptionGroup("info.priv.", _infoPrivOptions),
         new OptionSet("ver.is.legacy", Versions._legacyVersionNames),
         new OptionSet("ver.is.default", Versions._legacyVersionNames),
      };
   }

   /**
    * Processors run first, and only when none accepts is the fixed-name chain below tried, in
    * order; a name that matches nothing throws.
    */
   protected void processOption(String name, final String value) {
      if (parseWithProcessors(name, value)) {
         // Reached only for options a processor accepted; wsdl.sharing, for instance, is stored in
         // wsdlOptions under sharing and also sets wsdlRequested and wsdl2Requested.
         if (name.startsWith("wsdl")) {
            this.wsdlRequested = true;
         }

         if (name.equals("wsdl.sharing")) {
            this.wsdl2Requested = true;
         }

         if (name.equals("wsdl.multins")) {
            this.wsdlMultiNsRequested = true;
         }
      } else if (handleEmit(name, value)) {
         _haveEmitArg = true;
      } else if (name.equals("emit.defs.file")) {
         Path path = Paths.get(value);
         _haveEmitFile = true;
         List<String> lines;
         try {
            // Decodes with the platform default charset.
            lines = Files.readAllLines(path, Charset.defaultCharset());
         } catch ( Exception e) {
            throw new RuntimeException("Can't read args file '" + path + "': " + e.toString());
         }
         // Each line must split on '=' into exactly two parts, so blank lines or values that
         // contain '=' are rejected. The first two characters of the name are dropped, so the line
         // -Aemit=a/b becomes option emit with value a/b. These lines fill the same sets as direct
         // options but do not set _haveEmitArg.
         for (String line : lines) {
            String[] pair = line.split("=");
            if (pair.length != 2) {
               throw new RuntimeException("Illegal string format in emit arg file: " + line);
            }
            String opt = pair[0].substring(2);
            String val = pair[1];
            if (!handleEmit(opt, val)) {
               throw new RuntimeException("Illegal option in emit args file: " + opt);
            }
         }
      } else if (name.equals("emit.dir")) {
         // Assigns a new set in place of any emit entries gathered so far.
         _emitSourceSet = Utils.discoverEmitFiles(value);
      } else if (name.equals("dir")) {
         // Resolve the emit/noemit entries against the given root directory
         _emitSourceSet = Utils.resolve(_emitSourceSet, value);
         // Only entries collected before this dir option are resolved; emit or noemit options that
         // come after it are stored as given.
         _noEmitSourceSet = Utils.resolve(_noEmitSourceSet, value);
      }
      else if (name.equals("task.return.type")) {
         taskTypeName = value;
      } else if (name.equals("maturity")) {
         // Accepts only the exact lowercase words unstable and lts.
         this.maturity = parseMaturity(value);
      } else if (name.equals("ver.target")) {
         this.verTarget = value;
      } else if (name.equals("two.operations.for.task.methods")) {
         // Boolean.parseBoolean gives true only for "true", ignoring case; any other value gives
         // false.
         Versions.setTwoOperationsForTaskMethod(Boolean.parseBoolean(value));
      } else if (name.startsWith("xsd")) {
         // Every xsd-prefixed option writes the single key xsd, so the last one wins.
         wsdlOptions.put("xsd", value);
         this.wsdlRequested = true;
      }
      else if (name.equals("evdatix.want.core.objects")) {
         this.skipCoreObjects = false;
      }
      else if (name.equals("xml")) {
         // The bare xml option is stored under the empty key, next to the suffix keys the xml.
         // group adds.
         xmlOptions.put("", value);
      }
      else if (name.equals("debug.digest")) {
         SyntheticVersion.sDebugDigest = Boolean.parseBoolean(value);
      }
      else if (name.equals("allow.visibility.violations")) {
          // The value is ignored; only the option name matters, as for the disallow form below.
          Versions.allowVisibilityViolations();
      }
      else if (name.equals("disallow.visibility.violations")) {
         Versions.disallowVisibilityViolations();
      }
      else {
         throw new RuntimeException("Unsupported option -A" + name);
      }
   }

   /**
    * Returns true only for emit and noemit, which lets the defs-file reader reject every other
    * name.
    */
   private boolean handleEmit(final String name, final String value) {
      if (name.equals("emit")) {
         handleEmit(_emitSourceSet, value);
      } else if (name.equals("noemit")) {
         handleEmit(_noEmitSourceSet, value);
      } else {
         return false;
      }

      return true;
   }

   /**
    * Replaces '/' with the platform separator before splitting on commas, so on Windows
    * emit=a/b.java,c.java adds a\b.java and c.java; an empty value adds the empty string.
    */
   private void handleEmit(Set<String> emitSourceSet, final String value)
   {
      String fixedValue = value.replace('/', File.separatorChar);
      for (String entry : fixedValue.split( "," )) {
         emitSourceSet.add(entry);
      }
   }

   private Versions.Maturity parseMaturity(String maturity) {
      if (maturity.equals("unstable")) return Versions.Maturity.UNSTABLE;
      if (maturity.equals("lts")) return Versions.Maturity.LTS;
      throw new RuntimeException("Invalid maturity: " + maturity);
   }

   /**
    * Must run after the last option, since both checks compare state gathered across options. The
    * second check also catches emit and noemit lines within one defs file, and an emit.dir that
    * discovered files combined with noemit.
    */
   protected void finalizeParsing() {
      if (_haveEmitArg && _haveEmitFile)
      {
         throw new RuntimeException("Usage of both -A(no)emit and -Aemit.defs.file is forbidden");
      }

      if (!_emitSourceSet.isEmpty() && !_noEmitSourceSet.isEmpty()) {
         throw new RuntimeException("Cannot specify both -Aemit and -Anoemit");
      }
   }

   // This is set by -Anoemit or -Aemit
   private Set<String> _emitSourceSet = new HashSet<>();
   /**
    * Deny-list that shouldEmit consults only while the emit set is empty; dir can replace it with
    * resolved entries.
    */
   private Set<String> _noEmitSourceSet = new HashSet<>();

   public Map<String,String> xmlOptions = new HashMap<>();
   /**
    * Besides the wsdl. group's suffix keys, this also receives the key xsd from xsd-prefixed
    * options.
    */
   public Map<String,String> wsdlOptions = new HashMap<>();
   public Map<String,String> versionsOptions = new HashMap<>();

   /**
    * Each private map is shared by reference between its OptionGroup in the constructor and the
    * newInstance of the emitters that read it.
    */
   private Map<String,String> _cppOptions = new HashMap<>();
   private Map<String,String> _cppPrivOptions = new HashMap<>();
   private Map<String,String> _csOptions = new HashMap<>();
   private Map<String,String> _dotOptions = new HashMap<>();
   private Map<String,String> _eventOptions = new HashMap<>();
   private Map<String,String> _goOptions = new HashMap<>();
   private Map<String,String> _cOptions = new HashMap<>();
   private Map<String,String> _cPrivOptions = new HashMap<>();
   private Map<String,String> _javaOptions = new HashMap<>();
   private Map<String,String> _sourcesOptions = new HashMap<>();
   private Map<String,String> _openapi3Options = new HashMap<>();
   private Map<String,String> _evdatix2Options = new HashMap<>();
   private Map<String,String> _lifecycleOptions = new HashMap<>();
   private Map<String,String> _infoPrivOptions = new HashMap<>();

   private OptionProcessor[] _optionProcessors;
   private final EmitterFactoriesGroups _emitterFactoriesGroups = new EmitterFactoriesGroups();

   /**
    * Emit lines read from a defs file set _haveEmitFile, not _haveEmitArg; only direct emit or
    * noemit options set the latter, which is what lets finalizeParsing tell the two sources apart.
    */
   private boolean _haveEmitFile = false;
   private boolean _haveEmitArg = false;
}
