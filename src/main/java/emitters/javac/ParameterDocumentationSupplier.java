/*
 * Supplies a parameter's documentation as a DocTreePath to the matching @param block tag in the
 * enclosing element's doc comment. get() returns null when that element has no doc comment or no
 * @param tag names the parameter.
 */
package emitters.javac;

import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.util.DocTreePath;
import com.sun.source.util.TreePath;

import java.util.Optional;
import java.util.function.Supplier;

import javax.lang.model.element.Element;
import javax.lang.model.element.Name;

/**
 * Retrieves the documentation for a parameter,
 * by finding the @param tag in the documentation of the enclosing element.
 */
class ParameterDocumentationSupplier implements Supplier<DocTreePath>
{
   private final Element _element;

   ParameterDocumentationSupplier(Element element)
   {
      _element = element;
   }

   @Override
   public DocTreePath get()
   {
      Element documented = _element.getEnclosingElement();
      TreePath treePath = Platform.getTrees().getPath(documented);
      DocCommentTree comment = Platform.getTrees().getDocCommentTree(treePath);
      if (comment == null) {
         return null;
      }
      Name paramName = _element.getSimpleName();
      // For the non-parameter enclosing element, getDoc yields a DocumentationSupplier, so its
      // deprecation check also runs here. Its result is non-null because the comment was found
      // above.
      DocTreePath documentedPath = Platform.getDoc(documented).get();
      // findAny means that if several @param tags share the name, any one of them may be returned.
      Optional<? extends DocTree> p =
         documentedPath.getDocComment().getBlockTags()
            .stream()
            .filter(t -> t.getKind() == DocTree.Kind.PARAM && paramName.equals(((ParamTree) t).getName().getName()))
            .findAny();
      if (!p.isPresent()) {
         return null;
      }
      return new DocTreePath(documentedPath, p.get());
   }
}
