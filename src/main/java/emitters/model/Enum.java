/*
 * Models an enumeration as an ordered list of value names, each with its own version and doc
 * supplier, added one at a time through addValue. Values, versions and doc suppliers live in
 * parallel lists that share indexes, while comments are looked up by value name. The digest step
 * walks the values in order and feeds each to its version, and the enum references no other
 * declarations.
 */
package emitters.model;

import com.sun.source.util.DocTreePath;

import emitters.model.raw.RawObject;
import emitters.model.raw.RawVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Enum object.
 */

public class Enum extends EvdatixObject {

   public Enum(RawObject rawObject,
               RawVersion rawVersion, boolean isCppEnumClass, boolean isConstants) {
      super(rawObject, rawVersion);
      _isCppEnumClass = isCppEnumClass;
      _isConstants = isConstants;
   }

   public void addValue(String value, String comment,
                        Version version, Supplier<DocTreePath> docSupplier) {
      // The three lists grow together, so index i refers to the same value in each; a repeated
      // value name adds new list entries but replaces the earlier comment in the map.
      _values.add(value);
      _comments.put(value, comment);
      _valueVersions.add(version);
      _valueDocs.add(docSupplier);
   }

   public boolean IsCppEnumClass() {
      return _isCppEnumClass;
   }

   public boolean isConstants() {
      return _isConstants;
   }

   public List<String> getValueList() {
      return _values;
   }

   public List<Version> getValueVersionList() {
      return _valueVersions;
   }

   public List<Supplier<DocTreePath>> getValueDocList() {
      return _valueDocs;
   }

   public String getComment(String value) {
      return _comments.get(value);
   }

   /**
    * Enum "Color" with value "red" gives "COLOR_RED", whatever the default locale.
    */
   public String getValueString(String value) {
      String valueString = getName() + "_" + value;
      return valueString.toUpperCase(Locale.ROOT);
   }

   @Override
   public Kind getKind() {
      return Kind.Enum;
   }

   @Override
   public Set<EvdatixDecl> getReferencedDecls(boolean wantFaults) {
      return Collections.emptySet();
   }

   @Override
   public void enqueueDigest() {
      super.enqueueDigest();
      for (int i = 0; i < _values.size(); i++) {
         Version version = _valueVersions.get(i);
         // addValue accepts a null version, meaning the value is as old as the enum itself.
         if (version == null) {
            // No version for this value implies the object version.
            version = _version;
         }
         String value = _values.get(i);
         // Reference comparison: a value introduced in a different version first registers this
         // enum as part of that version before the value itself is enqueued.
         if (version != _version) {
            version.enqueueDigestPartOf(this);
         }
         version.enqueueDigestEnum(value);
      }
   }

   @Override
   public void print() {
      super.print();
      System.out.print("Values:");
      for (String value : _values) {
         System.out.print(" " + value);
      }
      System.out.println();
      System.out.print("Versions:");
      for (Version version : _valueVersions) {
         if (version != null) {
            System.out.print(" " + version.getEvdatixName());
         } else {
            System.out.print(" None");
         }
      }
      System.out.println(" ");
   }

   private final List<String> _values = new ArrayList<String>();
   private final Map<String, String> _comments = new HashMap<String, String>();
   private final List<Version> _valueVersions = new ArrayList<Version>();
   private final List<Supplier<DocTreePath>> _valueDocs = new ArrayList<>();
   private final boolean _isCppEnumClass;
   private final boolean _isConstants;
}
