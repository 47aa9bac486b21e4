/*
 * Supplies one element's javadoc on demand. get() finds the element's source path and doc comment
 * through the shared DocTrees and runs the deprecation consistency check. It then wraps the
 * comment in a DocTreePath, or returns null when there is none.
 */
package emitters.javac;

import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.util.DocTreePath;
import com.sun.source.util.TreePath;

import java.util.function.Supplier;

import javax.lang.model.element.Element;
import javax.tools.Diagnostic;

/**
 * Retrieves the documentation associated with an element.
 */
class DocumentationSupplier implements Supplier<DocTreePath>
{
   private final Element _element;

   DocumentationSupplier(Element element)
   {
      _element = element;
   }

   @Override
   public DocTreePath get()
   {
      TreePath treePath = Platform.getTrees().getPath(_element);
      DocCommentTree comment = Platform.getTrees().getDocCommentTree(treePath);
      // The check runs before the null test, so an element annotated @Deprecated with no doc
      // comment at all still gets an error.
      checkForDeprecationDiscrepancy(_element, treePath, comment);
      if (comment == null) {
         return null;
      }
      return new DocTreePath(treePath, comment);
   }

   /**
    * A null comment counts as not documented as deprecated. A mismatch only prints an ERROR
    * diagnostic at the element's tree; nothing is thrown and processing continues.
    */
   static void checkForDeprecationDiscrepancy(Element el, TreePath treePath, DocCommentTree comment)
   {
      // Ensure that both @java.lang.Deprecated and @deprecated are present, or neither is present
      boolean markedDeprecated = Tools.hasTag(el, Deprecated.class);
      boolean documentedDeprecated = false;
      if (comment != null) {
         documentedDeprecated = comment.getBlockTags().stream().anyMatch(t -> t.getKind() == DocTree.Kind.DEPRECATED);
      }
      if (markedDeprecated != documentedDeprecated) {
         Platform.getTrees().printMessage(Diagnostic.Kind.ERROR,
            "Incomplete deprecation - use both @Deprecated on the element and @deprecated in its documentation",
            treePath.getLeaf(), treePath.getCompilationUnit());
      }
   }
}
