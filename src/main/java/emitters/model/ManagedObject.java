/*
 * Models a managed object with an ordered list of uniquely named methods and a session-specific
 * flag taken from the raw definition. setupEnabledLists filters out methods whose version is
 * disabled; the full method list walks up the base chain so inherited methods come first, swapping
 * in per-subclass privilege copies. It also collects the declarations its properties, methods,
 * parameters and faults use, feeds each method into the digest after the base digest, and can map
 * its name to a namespace from a fixed table.
 */
package emitters.model;

import emitters.Versions;
import emitters.model.raw.RawObject;
import emitters.model.raw.RawVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Managed object model.
 */

public class ManagedObject extends EvdatixObject {

   public ManagedObject(RawObject rawObject, RawVersion rawVersion) {
      super(rawObject, rawVersion);
      _isSessionSpecific = rawObject.isSessionSpecific();
   }

   public void addMethod(Method method) {
      // Make sure we don't have overloaded methods
      for (Method meth : _methodList) {
         // Linear scan by name, so adding n methods costs O(n²) comparisons; a duplicate name
         // throws before the list changes.
         if (meth.getName().equals(method.getName())) {
            throw new RuntimeException(
               String.format("Overloaded methods not allowed in '%s'",
                             method.getName()));
         }
      }
      _methodList.add(method);
   }

   @Override
   public void setupEnabledLists() {
      super.setupEnabledLists();

      // Built only on the first call; later calls keep the cached list even if methods were added
      // since, and getEnabledMethodList returns null until this has run.
      if (_enabledMethodList == null) {
         _enabledMethodList = new ArrayList<>();
         for (Method method : _methodList) {
            if (method.getVersion().getKind() != Version.Kind.DISABLED) {
               _enabledMethodList.add(method);
            }
         }
      }
   }

   public List<Method> getMethodList() {
      return _methodList;
   }

   public List<Method> getEnabledMethodList() {
      return _enabledMethodList;
   }

   public List<Method> getFullMethodList() {
      return getFullMethodList(getQualifiedEvdatixType());
   }

   private List<Method> getFullMethodList(String forClass) {
      List<Method> methods = new ArrayList<>();

      if (_base != null) {
         // The base must be a managed object too; any other kind throws ClassCastException here.
         ManagedObject baseMobj = (ManagedObject) _base;
         // forClass stays the most derived qualified type, so privileges keyed by a subclass reach
         // inherited methods: if base A's method maps B's qualified type to a privilege id, B's
         // full list gets a copy built with that id while A's own list keeps the original.
         methods.addAll(baseMobj.getFullMethodList(forClass));
      }

      for (Method method : _methodList) {
         Map<String, String> subclassPrivs = method.getSubclassPrivileges();
         String privId;
         if (subclassPrivs != null &&
             (privId = subclassPrivs.get(forClass)) != null) {
            methods.add(new Method(method, privId));
         } else {
            methods.add(method);
         }
      }

      return methods;
   }

   public boolean isSessionSpecific() {
      return _isSessionSpecific;
   }

   @Override
   public Kind getKind() {
      return Kind.ManagedObject;
   }

   @Override
   public Set<EvdatixDecl> getReferencedDecls(boolean wantFaults) {
      return getReferencedDecls(wantFaults, true);
   }

   public Set<EvdatixDecl> getReferencedDecls(boolean wantFaults,
                                            boolean wantRetTypes) {
      Set<EvdatixDecl> declSet = new HashSet<>();
      for (Property p : _propertyList) {
         declSet.add(p.getDecl());
      }
      for (Method m : _methodList) {
         // With wantRetTypes false only property, parameter and fault types are gathered; task
         // methods also add the shared task return declaration.
         if (wantRetTypes) {
            declSet.add(m.getReturnDecl());
            if (m.isTask()) {
               declSet.add(Method.taskReturnDecl());
            }
         }
         for (Parameter f : m.getParameterList()) {
            declSet.add(f.getDecl());
         }
         if (wantFaults) {
            for (DataObject f : m.getFaultList()) {
               // Faults are data objects wrapped in a fresh DATA declaration; duplicates collapse
               // only as far as EvdatixDecl equality allows.
               declSet.add(new EvdatixDecl(EvdatixDecl.TypeId.DATA, f));
            }
         }
      }

      return declSet;
   }

   @Override
   public void enqueueDigest() {
      super.enqueueDigest();
      for (Method method : _methodList) {
         method.enqueueDigest();
      }
   }

   public Namespace getNamespaceOverride() {
      // Keyed by EVDATIX name; gives null when the object has no override.
      String namespaceOverride = _namespaceOverrides.get(getEvdatixName());
      return namespaceOverride != null ?
             Versions.getNamespace(namespaceOverride) : null;
   }

   @Override
   public void print() {
      super.print();
      System.out.println("Methods:");
      for (Method method : _methodList) {
         method.print();
      }
      System.out.println("Enabled methods:");
      if (_enabledMethodList != null) {
         for (Method method : _enabledMethodList) {
            method.print();
         }
      }
      System.out.println("Is session-specific: " + _isSessionSpecific);
   }

   private List<Method> _methodList = new ArrayList<>();
   private List<Method> _enabledMethodList;
   private boolean _isSessionSpecific;

   private static final Map<String, String> _namespaceOverrides = new HashMap<>();
   static {
      _namespaceOverrides.put("vim.host.VsanSystem", "vsan");
      _namespaceOverrides.put("vim.VsanUpgradeSystem", "vsan");
   }
}
