package emitters.model;

import com.sun.source.doctree.DocTree;
import com.sun.source.util.DocTreePath;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

public abstract class DocumentedBase implements Documented {
   /**
    * The supplier may be null when there is no documentation.
    */
   public DocumentedBase(String comment, Supplier<DocTreePath> docSupplier) {
      _comment = comment;
      _docSupplier = docSupplier;
   }

   public String getComment() { return _comment; }

   /*
    * Returns the javadoc comment tree structure, <code>null</code>
    * if there is no documentation.
    */
   public DocTreePath getDoc() {
      // Calls the supplier on every request; the tree is not cached here.
      return _docSupplier == null ? null : _docSupplier.get();
   }

   public Supplier<DocTreePath> getDocSupplier() {
      return _docSupplier;
   }

   /*
    * Returns the javadoc for the return value.
    */
   public DocTreePath getReturnDoc() {
      return getBlockTag(t -> t.getKind() == DocTree.Kind.RETURN);
   }

   /**
    * Looks for the javadoc block tag that satisifies the given predicate.
    *
    * @param filter
    *              The predicate you used to test the tag
    * @return
    *          tag that satisfies the filter. <code>null</code> if there's no such tag.
    */
   protected DocTreePath getBlockTag(Predicate<? super DocTree> filter) {
      DocTreePath doc = getDoc();
      if (doc == null) {
         return null;
      }
      // If several tags match, findAny does not guarantee which one is returned.
      Optional<? extends DocTree> p =
         doc.getDocComment().getBlockTags().stream().filter(filter).findAny();
      if (!p.isPresent()) {
         return null;
      }
      // The returned path is a child of the comment path, so callers can walk back to the whole
      // comment.
      return new DocTreePath(doc, p.get());
   }

   private final String _comment;
   private final Supplier<DocTreePath> _docSupplier;
}
