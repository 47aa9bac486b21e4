/*
 * Describes one API method on an object: its return declaration, parameters, faults, events,
 * privilege data, and flags set through setters while the declaration is read. The copy
 * constructor produces a variant with a different privilege id. enqueueDigest feeds the method and
 * the types it depends on into its version's digest, validateVisibility reports official methods
 * that expose internal types, and print writes a readable dump to standard output. One static task
 * return declaration is shared by all methods and may be set only once until reset.
 */
package emitters.model;

import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.UnknownBlockTagTree;
import com.sun.source.util.DocTreePath;

import emitters.Versions;
import emitters.backend.FeatureState;
import emitters.core.SyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import evdatix.ssoToken;

/**
 * An API method declared on a EVDATIX object (its container).
 */
public class Method extends EntityBase implements EvdatixApi
{
   /**
    * privId and docSupplier may be null, as the short constructor passes both as null.
    */
   public Method(
         EvdatixObject container,
         String name, EvdatixDecl returnDecl,
         String privId,
         Version version,
         String comment,
         Supplier<DocTreePath> docSupplier) {
      super(name, version, comment, docSupplier);
      _container = container;
      _returnDecl = returnDecl;
      _privId = privId;
   }
   Method(EvdatixObject container, String name, EvdatixDecl returnDecl, Version version, String comment) {
      this(container, name, returnDecl, null, version, comment, null);
   }

   /**
    * Copies the source's name, version, comment, doc supplier, WSDL name, return declaration and
    * flags, and takes a new privilege id. The parameter and fault lists are new lists holding the
    * same element objects, so adding to one method's list leaves the other's unchanged. Events,
    * the dynamic-privilege flag, subclass privileges, the SSO token and the internal-before
    * version are not copied and start unset.
    */
   Method(Method m, String privId) {
      super(m.getName(), m.getVersion(), m.getComment(), m.getDocSupplier());
      _container = m._container;
      _wsdlName = m._wsdlName;
      _returnDecl = m._returnDecl;
      _parameterList.addAll(m._parameterList);
      _faultList.addAll(m._faultList);
      _privId = privId;
      _isTask = m._isTask;
      _isMultibody = m._isMultibody;
      _isDeprecated = m._isDeprecated;
      _isUndocumented = m._isUndocumented;
      _isContinuous = m._isContinuous;
      _continuousFSS = m._continuousFSS;
      _isInternal = m._isInternal;
      _isExplicitlyInternal = m._isExplicitlyInternal;
   }

   public void setWsdlName(String wsdlName) {
      // The WSDL name can be set only once; a second call throws even when it passes the same
      // value.
      if (_wsdlName != null) {
         throw new RuntimeException("WSDL name redefinition");
      }
      _wsdlName = wsdlName;
   }
   public void addParameter(Parameter parameter) {
      _parameterList.add(parameter);
   }
   public void addFault(DataObject fault) {
      _faultList.add(fault);
   }
   public void addEvent(String event) {
      // The event list is created on first use, so getEvents returns null for a method with no
      // events.
      if (_events == null) {
         _events = new ArrayList<>();
      }
      _events.add(event);
   }
   public void setIsDynamicPrivs(boolean isDynamic) {
      _isDynamicPrivs = isDynamic;
   }
   public void setSubclassPrivileges(Map<String, String> subclassPrivs) {
      // Stores the caller's map itself, so later changes the caller makes show through.
      _subclassPrivs = subclassPrivs;
   }
   public void setSSOToken(ssoToken ssoToken) {
      _ssoToken = ssoToken;
   }
   public void setTask() {
      _isTask = true;
   }
   public void setMultibody() {
      _isMultibody = true;
   }
   public void setUndocumented() {
      _isUndocumented = true;
   }
   public void setDeprecated() {
      _isDeprecated = true;
   }
   public void setInternal() {
      _isInternal = true;
   }
   public void setExplicitlyInternal(boolean internal) {
      _isExplicitlyInternal = internal;
   }

   public void setInternalBefore(Version internalBefore) {
      _internalBefore = internalBefore;
   }

   public void setContinuous(String featureName) {
      _isContinuous = true;
      // An empty feature name marks the method continuous with no feature and leaves
      // _continuousFSS null, which print shows as plain @continuous.
      if (!featureName.isEmpty()) {
         // The namespace comes from the method's own version, not the container's. If it or the
         // feature fails to resolve, a SyntaxException pointing at the container is thrown,
         // leaving _isContinuous already true and _continuousFSS unset.
         String nsId = getVersion().getNamespace();
         Namespace ns = Versions.getNamespace(nsId);
         if (ns == null) {
            throw SyntaxException.at(_container, "Unknown namespace '%s' for the @continous annotation of '%s' method", nsId, getName());
         }
         FeatureState fs = ns.getProduct().getFssConfig().checkState(featureName);
         if (fs == null) {
            throw SyntaxException.at(_container, "Unknown feature '%s' in the @continous annotation of '%s' method", featureName, getName());
         }
         _continuousFSS = featureName;
      }
   }

   public EvdatixObject getContainer() {
      return _container;
   }
   @Override
   public String getEvdatixName() {
      return getQualifiedName();
   }
   @Override
   public String getWsdlName() {
      return _wsdlName;
   }
   public String getQualifiedName() {
      // Joins the container's qualified type and the method name with a dot: container type "a.B"
      // and method "run" give "a.B.run". getEvdatixName returns this same string.
      return _container.getQualifiedEvdatixType() + "." + getName();
   }
   public EvdatixDecl getReturnDecl() { return _returnDecl; }
   public List<Parameter> getParameterList() { return _parameterList; }
   public List<DataObject> getFaultList() { return _faultList; }
   public Iterable<String> getEvents() { return _events; }
   public String getPrivilegeId() {
      return _privId;
   }
   public boolean isDynamicPrivs() { return _isDynamicPrivs; }
   public Map<String, String> getSubclassPrivileges() { return _subclassPrivs; }
   public ssoToken getSSOToken() { return _ssoToken; }
   public boolean isTask() { return _isTask; }
   public boolean isMultibody() { return _isMultibody; }
   @Override
   public boolean isUndocumented() { return _isUndocumented; }
   public boolean isDeprecated() { return _isDeprecated; }
   public boolean isContinuous() { return _isContinuous; }
   public String getContinuousFSS() { return _continuousFSS; }
   @Override
   public boolean isInternal() {
      return _isInternal;
   }
   public boolean isExplicitlyInternal() {
      return _isExplicitlyInternal;
   }
   @Override
   public Version getInternalBefore() {
      return _internalBefore;
   }

   public DocTreePath getTaskDoc() {
      // Looks up the first block tag named task in the method's doc comment through getBlockTag.
      return getBlockTag(t -> t.getKind() == DocTree.Kind.UNKNOWN_BLOCK_TAG &&
            ((UnknownBlockTagTree)t).getTagName().equals("task"));
   }

   void enqueueDigest() {
      Version version = getVersion();
      // When the method's version differs from its container's (compared by identity), that
      // version also records the container as a digest part.
      if (version != _container.getVersion()) {
         version.enqueueDigestPartOf(_container);
      }
      version.enqueueDigestMethod(this);
      _returnDecl.enqueDigestDefiniton(version); // Dependencies: Result data type
      for (Parameter parameter: _parameterList) {
         parameter.enqueueDigest(this);
      }
      for (DataObject fault: _faultList) {
         version.enqueueDigestFault(fault); // Dependencies: Fault data type
      }
   }

   void print() {
      // Prints a header line of name, WSDL name, flags and version, followed by indented Returns,
      // Parameters and Faults sections. Empty sections are skipped, and each parameter gets its
      // own line.
      System.out.print(EvdatixObject.indent);
      System.out.print("Name: " + getName());
      System.out.print(", WSDL name: " + (_wsdlName != null ? _wsdlName : "None"));
      if (_isTask) {
         System.out.print(", @task");
      }
      if (_isInternal) {
         System.out.print(", @internal");
      }
      if (_isContinuous) {
         if (_continuousFSS != null) {
            System.out.print(", @continuous(" + _continuousFSS + ")");
         } else {
            System.out.print(", @continuous");
         }
      }
      System.out.print(", Version: " + getVersion().getEvdatixName());
      if (_internalBefore != null) {
         System.out.print(" internal before: " + _internalBefore.getEvdatixName());
      }
      System.out.println();
      if (_returnDecl != null) {
         System.out.print(EvdatixObject.doubleIndent);
         System.out.print("Returns: ");
         _returnDecl.print();
         System.out.println();
      }
      if (!_parameterList.isEmpty()) {
         System.out.print(EvdatixObject.doubleIndent);
         System.out.println("Parameters:");
      }
      for (Parameter parameter: _parameterList) {
         System.out.print(EvdatixObject.doubleIndent);
         parameter.print(EvdatixObject.indent);
         System.out.println();
      }
      if (!_faultList.isEmpty()) {
         System.out.print(EvdatixObject.doubleIndent);
         System.out.print("Faults:");
         for (DataObject fault: _faultList) {
            System.out.print(" " + fault.getQualifiedEvdatixType());
         }
         System.out.println();
      }
   }

   public void validateVisibility() {
      // Explicitly internal methods and methods on internal containers are exempt; a method marked
      // only through setInternal is still checked.
      if (isExplicitlyInternal() || getContainer().isInternal())
         return;
      // Each fault, each parameter type and the return type are checked in turn, and every
      // internal one is reported. A parameter or return with no declaration or object is skipped.
      for (DataObject fault: getFaultList()) {
         if (fault.isInternal()) {
            Versions.reportVisibilityViolation(
                  "The official method " + getEvdatixName() + " is not allowed to throw fault of internal type " + fault.getEvdatixName());
         }
      }
      for (Parameter parameter : getParameterList()) {
         EvdatixDecl decl = parameter.getDecl();
         EvdatixObject obj = decl != null ? decl.getObject() : null;
         if (obj != null && obj.isInternal()) {
            Versions.reportVisibilityViolation(
                  "The official method " + getEvdatixName() + " can't have parameters of internal type " + obj.getEvdatixName());
         }
      }
      EvdatixDecl retDecl = getReturnDecl();
      EvdatixObject retObj = retDecl != null ? retDecl.getObject(): null;
      if (retObj != null && retObj.isInternal()) {
         Versions.reportVisibilityViolation(
               "The official method " + getEvdatixName() + " has an internal return type "+ retObj.getEvdatixName());
      }
   }

   private final EvdatixObject _container;
   private String _wsdlName;
   private final EvdatixDecl _returnDecl;
   private final List<Parameter> _parameterList = new ArrayList<>();
   private final List<DataObject> _faultList = new ArrayList<>();
   private List<String> _events;
   private final String _privId;
   private boolean _isDynamicPrivs;
   private Map<String, String> _subclassPrivs;
   private ssoToken _ssoToken;
   private boolean _isTask;
   private boolean _isMultibody;
   private boolean _isUndocumented;
   private boolean _isDeprecated;
   /**
    * _isInternal can only be turned on, while _isExplicitlyInternal can be set either way and is
    * the flag validateVisibility consults.
    */
   private boolean _isInternal;
   private boolean _isExplicitlyInternal;
   private Version _internalBefore;
   private boolean _isContinuous;
   private String _continuousFSS;

   /**
    * This value is static, so it is shared by every method rather than held per instance.
    */
   private static EvdatixDecl _taskReturnDecl;
   public static void resetTaskReturnDecl() {
      _taskReturnDecl = null;
   }
   public static void setTaskReturnType(EvdatixDecl decl) {
      // It can be set once; resetTaskReturnDecl must run before it can be set again, and otherwise
      // the call throws.
      if (_taskReturnDecl != null) {
         throw new RuntimeException("Task return type should only be set once");
      }
      _taskReturnDecl = decl;
   }
   public static EvdatixDecl taskReturnDecl() {
      return _taskReturnDecl;
   }
}
