package emitters.doc;

import static com.sun.source.doctree.DocTree.Kind.DEPRECATED;
import static com.sun.source.doctree.DocTree.Kind.SEE;
import static com.sun.source.doctree.DocTree.Kind.THROWS;
import static emitters.doc.JavadocLinkResolver.LinkContext.DATA_OBJECT;
import static emitters.doc.JavadocLinkResolver.LinkContext.ENUM;
import static emitters.doc.JavadocLinkResolver.LinkContext.MANAGED_METHOD_BASE;
import static emitters.doc.JavadocLinkResolver.LinkContext.MANAGED_METHOD_SATELLITE;
import static emitters.doc.JavadocLinkResolver.LinkContext.MANAGED_OBJECT;
import static emitters.doc.JavadocLinkResolver.LinkContext.NAMESPACE;
import static emitters.doc.JavadocLinkResolver.LinkContext.getPropertyContext;

import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ReferenceTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.util.DocTreePath;

import emitters.Versions;
import emitters.doc.JavadocLinkResolver.LinkContext;
import emitters.javac.Platform;
import emitters.model.DataProperty;
import emitters.model.Documented;
import emitters.model.Entity;
import emitters.model.ManagedObject;
import emitters.model.ManagedProperty;
import emitters.model.Method;
import emitters.model.Namespace;
import emitters.model.Version;
import emitters.model.EvdatixApi;
import emitters.model.EvdatixDecl;
import emitters.model.EvdatixObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.lang.model.element.Element;
import javax.tools.Diagnostic;

/**
 * Helper class controlling JavadocToMarkdown rendering.
 */
public class MarkdownRenderer 
{
   /**
    * Creates instance using the given links resolver.
    *
    * @param linkResolver resolver to generate EVDATIX and Javadoc links targeting API references
    * @param jdLinkResolver resolver converting element references like {@code Vec2} or {@code Vec2#x} into EVDATIX names
    * @param renderMoRef indicates if managed object references are rendered with description
    * @param defaultNamespace default namespace to render {@code link} doctags with
    * @param warnOnWrongThrowsJavadoc indicates if we need warning if fault documentation is inconsistent
    */
   public MarkdownRenderer(LinkResolver linkResolver, JavadocLinkResolver jdLinkResolver, 
                           boolean renderMoRef, String defaultNamespace, 
                           boolean warnOnWrongThrowsJavadoc) {
      _linkResolver = linkResolver;
      _jdLinkResolver = jdLinkResolver;
      _renderMoRef = renderMoRef;
      _defaultNamespace = defaultNamespace;
      _warnOnWrongThrowsJavadoc = warnOnWrongThrowsJavadoc;
   }

   /**
    * Renders onliner summary like
    * <pre>
    * {@code
    * /&#42;&#42;
    *    &#42;&#42; I am a method. I DO STUFF. Blah blah blah.
    *    &#42; &#42;/public void doSomething();
    * }
    * </pre>
    * @param entity API element with summary
    * @return markdown text or null
    */
   public String renderSummary(Entity entity) {
      DocTreePath doc = entity.getDoc();
      if (doc == null || doc.getDocComment() == null) {
         return null;
      }
      reset();
      SummaryRenderer renderer = new SummaryRenderer(_buffer);
      printIssues(renderer.scan(doc, LinkContext.DISABLED), doc);
      return renderer.toString();
   }

   /**
    * Renders description of the given entity like
    * <pre>
    * {@code
    * The HardwareConsolidationInfo data object contains information about
    * the consolidation of log disk of a legacy virtual machine with a
    * software version prior to vSphere 5.0. This MO is an aggregation of
    * disks and the physical link from the disk to the unix-style device
    * path.
    *
    * Next paragraph
    * }
    * </pre>
    * @see #renderDescription(DocTreePath, EvdatixDecl, LinkContext)
    * @param entity entity to render description for
    * @return markdown text
    */
   public String renderDescription(Documented entity) {
      return renderDescription(entity, null);
   }

   /**
    * Renders description of the given entity like
    * <pre>
    * {@code
    * The HardwareConsolidationInfo data object contains information about
    * the consolidation of log disk of a legacy virtual machine with a
    * software version prior to vSphere 5.0. This MO is an aggregation of
    * disks and the physical link from the disk to the unix-style device
    * path.
    *
    * Next paragraph
    * }
    * </pre>
    * @param entity entity to render description for
    * @param epilogue optional text to append at the end
    * @return markdown text
    */
   public String renderDescription(Documented entity, String epilogue) {
      return renderDescription(entity, null, null, epilogue);
   }

   /**
    * Renders description of the given enum
    * <pre>
    * {@code
    * Possible values:
    * * `OPERATION_FAILED`: The operation failed.
    *    ***Since:*** 5.5
    * * `NOT_CONFIGURED`: Kerberos is not configured.
    * * `CLOCK_SKEW`: Clock skew is too great.
    * }
    * </pre>
    * @see #renderDescription(DocTreePath, EvdatixDecl, LinkContext)
    * @param enm enum to render description for
    * @return markdown text
    */
   public String renderDescription(emitters.model.Enum enm) {
      DocTreePath doc = enm.getDoc();
      reset();
      Version version = enm.getVersion();
      String displayVersion = version != null && version.isNonInitialViJsonRelease()
                              ? version.getDisplayName()
                              : null;

      // Enum descriptions carry no privilege or declaration, so no privileges or managed object
      // reference section can appear.
      DescriptionRenderer renderer = new DescriptionRenderer(_buffer, displayVersion, null, null, ENUM);

      if (doc != null && doc.getDocComment() != null) {
         printIssues(renderer.scan(doc, ENUM), doc);
      }

      // The list of values is rendered even when the enum has no doc comment. Values filtered out
      // by shouldEmitEnumValue are skipped without leaving an empty bullet.
      renderer.paragraph().code("Possible values:");
      renderer.startUnorderedList();
      for (int i = 0; i < enm.getValueList().size(); i++) {
         if (shouldEmitEnumValue(enm, i)) {
            renderEnumValue(renderer, enm, i);
         }
      }
      renderer.endUnorderedList();

      return renderer.toString();
   }

   private void renderEnumValue(DescriptionRenderer renderer, emitters.model.Enum enm, int valueIndex) {
      String value = enm.getValueList().get(valueIndex);
      renderer.startUnorderedListItem().code("`").code(value).code("`");

      Supplier<DocTreePath> valueDocSupp = enm.getValueDocList().get(valueIndex);
      DocTreePath valueDoc = null;
      // Either the supplier or the path it yields may be null. The value is then listed bare,
      // unless it has a version.
      if (valueDocSupp != null) {
         valueDoc = valueDocSupp.get();
         if (valueDoc != null) {
            renderer.code(": ");
            printIssues(renderer.scan(valueDoc, ENUM), valueDoc);
         }
      }

      Version valueVersion = enm.getValueVersionList().get(valueIndex);
      if (valueVersion != null && valueVersion.isNonInitialViJsonRelease()) {
         String valueVersionName = valueVersion.getDisplayName();
         if (valueVersionName != null && valueVersionName.length() > 0) {
            // The Since text goes on its own paragraph under a value description. With no
            // description it follows the value inline after the colon, so the colon appears only
            // when something follows.
            if (valueDoc != null) {
               renderer.paragraph();
            } else {
               renderer.code(": ");
            }
            renderer.renderVersion(valueVersionName);
         }
      }
   }

   public static boolean shouldEmitEnumValue(emitters.model.Enum enm, int i) {
      Version version = enm.getValueVersionList().get(i);
      // Values with no version are always emitted. Versioned values appear only when the target
      // version is an ancestor of the value's version.
      return version == null
          || Versions.getTargetVersion().isAncestor(
                version);
   }

   /**
    * Renders description of given type taken from comment.
    * <pre>
    * {@code
    * Hello world description
    *
    * See also HelloWorld.HelloWorldMethod0.
    *
    * ***Required privileges:*** System.Anonymous
    * }
    * </pre>
    * @see #renderDescription(DocTreePath, EvdatixDecl, LinkContext)
    * @param entity entity to render description for
    * @param privilege optional required permission to append
    * @param decl declaration of the thing being described; needed to render managed object reference scenario
    * @return markdown text
    */
   public String renderDescription(Documented entity, String privilege, EvdatixDecl decl) {
      return renderDescription(entity, privilege, decl, null, null);
   }

   private String renderDescription(Documented entity, String privilege, EvdatixDecl decl, String epilogue) {
      return renderDescription(entity, privilege, decl, null, epilogue);
   }

   /**
    *
    * @param entity entity to render description for
    * @param privilege optional required permission to append
    * @param decl declaration of the thing being described; needed to render managed object reference scenario
    * @param context context to resolve links presented in descriptions
    * @return markdown text
    */
   public String renderDescription(Documented entity, String privilege, EvdatixDecl decl, LinkContext context) {
      return renderDescription(entity, privilege, decl, context, null);
   }

   private String renderDescription(Documented entity, String privilege, EvdatixDecl decl, LinkContext context, String epilogue) {
      DocTreePath doc = entity.getDoc();
      DocCommentTree docComment = doc == null ? null : doc.getDocComment();
      String displayVersion = getDisplayVersion(entity);
      // An explicitly given context takes precedence over the one derived from the entity's type.
      if (context == null) {
         context = getLinkContext(entity);
      }
      // With no doc comment, the entity's plain comment is rendered as the epilogue. If an
      // epilogue was also given, it follows the comment after a blank line.
      if (docComment == null) {
         String comment = entity.getComment();
         if (comment != null) {
            epilogue = epilogue == null
                     ? comment
                     : comment + "\n\n" + epilogue;
         }
      }
      return renderDescription(doc, displayVersion, privilege, decl, context, epilogue);
   }

   private static String getDisplayVersion(Documented entity) {
      // Only entities carry a version. Other documented elements never get a Since line.
      if (!(entity instanceof Entity)) {
         return null;
      }
      if (entity instanceof DataProperty) {
         DataProperty prop = (DataProperty) entity;
         // This is an identity comparison of Version objects. A data property sharing its
         // container's version gets no Since line, because the container already shows it.
         if (prop.getVersion() == prop.getContainer().getVersion()) {
            return null;
         }
      }
      Version version = ((Entity)entity).getVersion();
      // Only non-initial releases get a Since line. A null version, or the initial release, yields
      // null and nothing is rendered.
      return version != null && version.isNonInitialViJsonRelease()
              ? version.getDisplayName()
              : null;
   }

   private LinkContext getLinkContext(Documented entity) {
      if (entity instanceof ManagedObject) {
         return MANAGED_OBJECT;
      }
      if (entity instanceof Method) {
         // Methods and managed properties take their context from their own version and the
         // default namespace. Anything not matched above falls back to DATA_OBJECT.
         return LinkContext.getMethodContext(((Entity)entity).getVersion(), _defaultNamespace);
      }
      if (entity instanceof ManagedProperty) {
         return getPropertyContext(((Entity)entity).getVersion(), _defaultNamespace);
      }
      if(entity instanceof emitters.model.Enum) {
         return ENUM;
      }
      if(entity instanceof Namespace) {
         return NAMESPACE;
      }
      return DATA_OBJECT;
   }

   /**
    * Generates description for the given javadoc comment
    * @param doc doc comment to render
    * @param decl declaration of the thing being described; needed to render managed object reference scenario
    * @param context context to resolve links presented in descriptions
    * @return markdown text
    */
   public String renderDescription(DocTreePath doc, EvdatixDecl decl, LinkContext context) {
      return renderDescription(doc, null, null, decl, context, null);
   }

   private String renderDescription(DocTreePath doc, String version, String privilege, EvdatixDecl decl, LinkContext context, String epilogue) {
      reset();
      DescriptionRenderer renderer = new DescriptionRenderer(_buffer, version, privilege, decl, context);
      if (doc != null && doc.getDocComment() != null) {
         printIssues(renderer.scan(doc, context), doc);
      }
      // The epilogue always forms its own final paragraph of the body, before the trailing
      // sections added in toString.
      if (epilogue != null) {
         renderer.paragraph().code(epilogue);
      }
      return renderer.toString();
   }

   /**
    * Renders fault declarations of the given method like
    * <pre>
    * {@code
    * **MyOtherDataObject**: Counldn't find a data object with MoRef reference
    *
    * **MyOtherManagedObject**: Issues connecting to ManagedObject with MoRef reference
    * }
    * </pre>
    * @param method method whose faults are rendered
    * @return markdown text or null
    */
   public String renderFaults(Method method) {
      DocTreePath doc = method.getDoc();
      // Returns null rather than empty text when there is no doc comment. renderDescription
      // instead returns a string even then.
      if (doc == null || doc.getDocComment() == null) {
         return null;
      }
      reset();

      FaultsRenderer renderer = new FaultsRenderer(_buffer, method);
      // The method version must be non-null here. Methods in the base namespace of the default
      // namespace resolve links differently from satellite ones.
      LinkContext context = method.getVersion().isBaseNamespace(_defaultNamespace)
                            ? MANAGED_METHOD_BASE
                            : MANAGED_METHOD_SATELLITE;
      printIssues(renderer.scan(doc, context), doc);

      return renderer.toString();
   }

   /* Reset rendering for next round */
   private void reset() {
      _buffer.setLength(0);
   }

   private void printIssues(Issue last, DocTreePath doc) {
      if (last == Issue.NONE) {
         return;
      }

      List<Issue> issues = new ArrayList<>();
      // Issues form a chain linked newest to oldest through previous. The list is reversed so the
      // earliest link is printed first. Issue.NONE alone means there is nothing to report.
      for( ; last != null; last = last.previous) {
         issues.add(last);
      }

      Collections.reverse(issues);
      issues.forEach(i -> Platform.printDocMessage(i.kind, i.message, doc, i.element));
   }

   /**
    * Controls javadoc rendering of onliner summary
    */
   class SummaryRenderer extends JavadocToMarkdown {
      public SummaryRenderer(StringBuilder buffer) {
         super(_jdLinkResolver, buffer);
      }

      @Override
      public Issue visitDocComment(DocCommentTree node, LinkContext context) {
         // Only the first sentence is rendered. The caller scans with LinkContext.DISABLED, so
         // links are not produced in summaries.
         return scan(node.getFirstSentence(), context);
      }
   }

   /**
    * Controls javadoc rendering of descriptions
    */
   class DescriptionRenderer extends JavadocToMarkdown {
      private final String _version;
      private final String _privilege;
      private final EvdatixDecl _decl;
      private final LinkContext _context;

      public DescriptionRenderer(StringBuilder buffer, String version, String privilege, EvdatixDecl decl, LinkContext context) {
         super(_jdLinkResolver, buffer);
         _version = version;
         _privilege = privilege;
         _decl = decl;
         _context = context;
      }

      @Override
      public Issue visitDocComment(DocCommentTree node, LinkContext context) {
         // First deal with deprecation
         Issue issue = renderDeprecation(node);

         // First sentence
         issue = reduce(scan(node.getFirstSentence(), context), issue);

         // Ensure next description is rendered at new paragraph
         paragraph();

         // body
         issue  = reduce(scan(node.getBody(), context), issue);

         // @see block tags
         issue = reduce(renderSees(node), issue);

         return issue;
      }

      private Issue renderDeprecation(DocCommentTree node) {
         Optional<? extends DocTree> tag = node.getBlockTags().stream()
               .filter(t -> t.getKind() == DEPRECATED)
               .findAny();

         if (tag.isPresent()) {
            Issue deprecationBeginning = Issue.NONE;
            // An empty first sentence means the comment opens with @deprecated. This is reported
            // as an issue, but the deprecation text is still rendered.
            if (node.getFirstSentence().size() == 0) {
               deprecationBeginning = new Issue("Description starts with @deprecated", tag.get());
            }
            // This uses the renderer's own context, so deprecation links resolve the same way as
            // @see links, whatever context the scan was given.
            return reduce(scan(tag.get(), _context), deprecationBeginning);
         }

         return Issue.NONE;
      }

      private Issue renderSees(DocCommentTree node) {
         Issue issue = Issue.NONE;

         Iterator<? extends DocTree> sees = node.getBlockTags().stream()
               .filter(t -> t.getKind() == SEE)
               .iterator();

         // The "See also" lead-in is written only when at least one @see tag exists. Entries are
         // joined by commas and end with a period.
         if (sees.hasNext()) {
            paragraph().code("See also ");
            while(sees.hasNext()) {
               issue = reduce(scan(sees.next(), _context), issue);
               if (sees.hasNext()) {
                  code(", ");
               }
            }
            code(".");
         }

         return issue;
      }

      /**
       * Renders collected description to string
       *
       * @return description
       */
      public String toString() {
         // The Since, privileges and managed object reference sections are appended here, when the
         // string is requested, so they always follow the body, @see line and epilogue.
         if (_version != null) {
            paragraph();
            renderVersion(_version);
         }

         if (_privilege != null) {
            paragraph().code("***Required privileges:*** ").code(_privilege);
         }

         // The managed object reference is added only when the flag was enabled at construction
         // and the declaration is managed.
         if (_renderMoRef && _decl != null && _decl.isManaged()) {
            renderMoRef(_decl.getObject(), _decl.isArray());
         }

         return super.toString();
      }

      void renderVersion(String version) {
         code("***Since:*** ").code(version);
      }

      private void renderMoRef(EvdatixObject obj, boolean plural) {
         // Nothing is rendered for a null object. An array declaration gives the plural "Refers
         // instances of".
         if (obj == null) {
            return;
         }

         paragraph();
         code("Refers instance");
         if (plural) {
            code("s");
         }
         code(" of ");
         code(_linkResolver.getLink(obj, _context)).code(".");
      }
   }

   /**
    * Controls javadoc rendering of fault descriptions
    */
   class FaultsRenderer extends JavadocToMarkdown {
      private final Method method;
      private boolean renderingFaultReference;

      public FaultsRenderer(StringBuilder buffer, Method method) {
         super(_jdLinkResolver, buffer);
         this.method = method;
      }

      @Override
      public Issue visitDocComment(DocCommentTree node, LinkContext context) {
         // Only @throws block tags are scanned. The first sentence, body and other tags produce no
         // output.
         return scan(node
                .getBlockTags().stream()
                .filter(t -> t.getKind() == THROWS)
                .collect(Collectors.toList()),
                context);
      }

      @Override
      public Issue visitThrows(ThrowsTree node, LinkContext context) {
         paragraph();
         // The exception name is wrapped in bold markers, then followed by a colon and the
         // description, giving one paragraph per fault.
         _buffer.append("**");

         // The flag is raised only while the exception name is scanned, so references inside the
         // fault description are not checked against the method's fault list.
         renderingFaultReference = true;
         Issue referenceIssue = scan(node.getExceptionName(), context);
         renderingFaultReference = false;

         _buffer.append("**: ");

         Issue descriptionIssue = scan(node.getDescription(), context);
         // Issues from the reference come before issues from the description in the chain.
         return reduce(descriptionIssue, referenceIssue);
      }

      public Issue visitReference(ReferenceTree node, LinkContext context) {
         Issue referenceIssue = super.visitReference(node, context);

         // The fault list check runs only when the reference resolved without an issue, so an
         // unresolved name is reported once and is not also reported as not thrown.
         if (_warnOnWrongThrowsJavadoc && renderingFaultReference && referenceIssue == Issue.NONE) {
            Element e = JavadocElements.getElement(getCurrentPath());
            EvdatixApi faultType = JavadocElements.getEvdatixElement(e);
            if (!method.getFaultList().contains(faultType)) {
               // The option that asks for this check warns; it does not fail the run.
               referenceIssue = new Issue(Diagnostic.Kind.WARNING, "exception not thrown: " + faultType.getEvdatixName(), node);
            }
         }

         return referenceIssue;
      }
   }

   /**
    * Every renderer writes into this one buffer, which each public render call clears first. An
    * instance therefore handles one rendering at a time, and a result must be taken as a string
    * before the next render call starts.
    */
   private final StringBuilder _buffer = new StringBuilder();
   private final JavadocLinkResolver _jdLinkResolver;
   private final LinkResolver _linkResolver;
   private final boolean _renderMoRef;
   private final String _defaultNamespace;
   private final boolean _warnOnWrongThrowsJavadoc;
}
