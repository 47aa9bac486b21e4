/*
 * Converts a javadoc comment tree into Markdown text, appending to one StringBuilder while the
 * scanner walks the tree, and returns the problems it finds as Issue objects chained through
 * previous. The visit methods for text, entities, literals, links and HTML start and end tags
 * write Markdown directly. Private helpers handle line breaks, paragraph gaps, indentation and
 * backslash escaping. Shared state records whether the writer is inside <pre> (_escape), the stack
 * of open lists, the current indentation and at most one blockquote level. It also records buffer
 * positions taken at block, line, list-item, list-end and deprecation starts. Each position is
 * compared with the buffer length, so any append ends the "just started" state; toString trims
 * trailing whitespace from the buffer itself.
 */
package emitters.doc;

import com.sun.source.doctree.DeprecatedTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.EndElementTree;
import com.sun.source.doctree.EntityTree;
import com.sun.source.doctree.ErroneousTree;
import com.sun.source.doctree.LinkTree;
import com.sun.source.doctree.LiteralTree;
import com.sun.source.doctree.ReferenceTree;
import com.sun.source.doctree.StartElementTree;
import com.sun.source.doctree.TextTree;
import com.sun.source.util.DocTreePathScanner;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.element.Name;
import javax.tools.Diagnostic;

/**
 * The scan result is an Issue, and the LinkContext argument is passed through unchanged to the
 * link resolver for each reference.
 */
class JavadocToMarkdown extends DocTreePathScanner<Issue, JavadocLinkResolver.LinkContext>
{
   public JavadocToMarkdown(JavadocLinkResolver linkResolver)
   {
      this(linkResolver, new StringBuilder());
   }

   /**
    * Output is appended after whatever the buffer already holds. _lastBlockStart and _lastNewLine
    * start at 0, so with a non-empty buffer the writer does not begin in the start-of-block state.
    */
   public JavadocToMarkdown(JavadocLinkResolver linkResolver, StringBuilder buffer)
   {
      _linkResolver = linkResolver;
      _buffer = buffer;
   }

   @Override
   public Issue reduce(Issue first, Issue second)
   {
      // NONE and null both mean no issue. When both are real, the end of first's chain is mutated
      // to chain second, so the first argument must not be shared.
      if (first == null || first == Issue.NONE)
      {
         return second == null ? Issue.NONE : second;
      }
      else if (second == null || second == Issue.NONE)
      {
         return first;
      }
      else
      {
         Issue last = first;
         // Follows previous from first to the end of its chain, so second and its own chain come
         // after every issue already linked from first.
         while (last.previous != null)
         {
            last = last.previous;
         }
         last.previous = second;
         return first;
      }
   }

   @Override
   public Issue visitDocComment(DocCommentTree node, JavadocLinkResolver.LinkContext context)
   {
      Issue issue;
      // Each reduce puts the newer scan's issue at the head, so the returned chain lists block-tag
      // issues, then body issues, then first-sentence issues.
      issue = scan(node.getFirstSentence(), context);
      paragraph();
      issue = reduce(scan(node.getBody(), context), issue);
      paragraph();
      return reduce(scan(node.getBlockTags(), context), issue);
   }

   @Override
   public Issue visitEntity(EntityTree node, JavadocLinkResolver.LinkContext context)
   {
      // Just append the entity if we are escaping
      if (_escape)
      {
         _buffer.append(node);
         return Issue.NONE;
      }

      // Inside <pre> the text becomes an indented code block, where entities are not decoded. The
      // five named entities and decimal numeric ones are therefore written as the characters they
      // stand for, and any other name is reported with nothing written.
      Name entity = node.getName();
      if (entity.contentEquals("lt"))
      {
         _buffer.append('<');
      }
      else if (entity.contentEquals("gt"))
      {
         _buffer.append('>');
      }
      else if (entity.contentEquals("amp"))
      {
         _buffer.append('&');
      }
      else if (entity.contentEquals("quot"))
      {
         _buffer.append('"');
      }
      else if (entity.contentEquals("apos"))
      {
         _buffer.append('\'');
      }
      else if (entity.length() > 1 && entity.charAt(0) == '#' && Character.isDigit(entity.charAt(1)))
      {
         try
         {
            int numbered = Integer.parseInt(entity.subSequence(1, entity.length()).toString());
            _buffer.append(Character.toChars(numbered));
         }
         catch (NumberFormatException e)
         {
            return new Issue(Diagnostic.Kind.ERROR, "invalid HTML entity (" + entity + ")", node);
         }
      }
      else
      {
         return new Issue(Diagnostic.Kind.ERROR, "unknown HTML entity (" + entity + ") inside code block", node);
      }
      return super.visitEntity(node, context);
   }

   @Override
   public Issue visitLiteral(LiteralTree node, JavadocLinkResolver.LinkContext context)
   {
      String literal = node.getBody().getBody();
      // A multiline body is copied line by line through code(), which gives each line the current
      // indentation. Outside <pre> it is rejected instead.
      if (literal.indexOf('\n') > -1)
      {
         if (_escape)
         {
            return new Issue("Multiline {@code} and {@literal} blocks are allowed inside <pre> only", node);
         }
         code(literal);
         return Issue.NONE;
      }

      String marker = "`";

      // A lone backtick in the body would close a single-tick span, so a double fence is used: a`b
      // becomes ``a`b``. A body whose backticks come only in runs, such as a``b, keeps the single
      // fence.
      if (SINGLE_TICK.test(literal))
      {
         marker = "``";
      }
      _buffer.append(marker);
      // Padding stops a backtick at either edge from merging with the fence. A body of `` is
      // written as ` `` `.
      if (literal.startsWith("`"))
         _buffer.append(' ');
      _buffer.append(literal);
      if (literal.endsWith("`"))
         _buffer.append(' ');
      _buffer.append(marker);
      return Issue.NONE;
   }

   @Override
   public Issue visitText(TextTree node, JavadocLinkResolver.LinkContext context)
   {
      String text = node.getBody();
      if (_escape)
      {
         markdown(text);
      }
      else
      {
         // At the start of a code block, whole leading blank lines are dropped but the first code
         // line's own indentation is kept. For "\n   int x;" findCodeStart returns 1, so "   int
         // x;" is written.
         code(text, isStartingNewBlock() ? findCodeStart(text) : 0);
      }
      return super.visitText(node, context);
   }

   @Override
   public Issue visitLink(LinkTree node, JavadocLinkResolver.LinkContext context)
   {
      // The label is kept in a field because the reference is rendered by visitReference, which
      // the scan reaches next. It is cleared afterwards so that later references fall back to the
      // resolver's label.
      _label = node.getLabel();
      Issue result = scan(node.getReference(), context);
      _label = null;
      return result;
   }

   @Override
   public Issue visitReference(ReferenceTree node, JavadocLinkResolver.LinkContext context)
   {
      Issue result = Issue.NONE;

      String destination = _linkResolver.getDestination(getCurrentPath(), context);
      // An unresolved reference is reported but still rendered, with an empty destination when
      // links are enabled.
      if (destination == null)
      {
         result = new Issue(Diagnostic.Kind.ERROR, "reference not found", node);
      }

      boolean renderLink = _linkResolver.enabled(context);

      // When the resolver disables links, the label is written in italics instead of as
      // [label](destination).
      _buffer.append(renderLink ? '[' : '*');

   if (_label != null && !_label.isEmpty())
      {
         // Label nodes go through the normal visitors, so their text is escaped like any other
         // text. The issues from this scan are not added to the result.
         scan(_label, context);
      } else {
         String label = _linkResolver.getLabel(getCurrentPath(), context);
         if (label == null) {
            // The fallback label and the signature are appended as they are, without Markdown
            // escaping.
            label = node.getSignature();
         }
         _buffer.append(label);
      }

      if (renderLink)
      {
         _buffer.append("](");
         if (destination != null)
         {
            _buffer.append(destination);
         }
         _buffer.append(')');
      }
      else
      {
         _buffer.append('*');
      }
      return result;
   }

   @Override
   public Issue visitDeprecated(DeprecatedTree node, JavadocLinkResolver.LinkContext context)
   {
      paragraph();
      markdown("Deprecated ");
      // Marking the position just after "Deprecated " makes markdown() lower-case the first letter
      // of the body. "@deprecated Use bar" becomes "Deprecated use bar." with the full stop added
      // below when it is missing.
      startDeprecated();
      Issue issue = super.visitDeprecated(node, context);
      trimToContent();
      if (_buffer.charAt(_buffer.length() - 1) != '.')
      {
         _buffer.append('.');
      }
      paragraph();
      return issue;
   }

   @Override
   public Issue visitStartElement(StartElementTree node, JavadocLinkResolver.LinkContext context)
   {
      Name tag = node.getName();

      // Inside <pre> only <code> is tolerated, and it is dropped. Any other tag is reported rather
      // than written into the code block.
      if (!_escape)
      {
         if (tag.contentEquals("code"))
         {
            return Issue.NONE;
         }
         return new Issue("Tags inside <pre> are not supported", node);
      }

      if (tag.contentEquals("p"))
      {
         paragraph();
      }
      else if (tag.contentEquals("li"))
      {
         // The top of the stack belongs to the innermost open list. It holds either the
         // UNORDERED_START sentinel or the next number to print.
         Integer number = _listStack.peek();
         if (number == null)
         {
            return new Issue("No list defined for this list item", node);
         }
         // Identity comparison works because startUnorderedList pushes this exact boxed constant.
         // A freshly boxed Integer.MIN_VALUE would not match.
         if (number == UNORDERED_START)
         {
            startUnorderedListItem();
         }
         else
         {
            trimToContent();
            _listStack.pop();
            _listStack.push(number + 1);
            // The marker goes at the list's outer indentation, which is _indent minus the width of
            // the previous marker. For item 10 with _indent 3 it goes at 3 - (2 + 1) = 0. "10. "
            // is one column wider than "9. ", so the content indentation then grows to 4.
            endOfLine(_indent - (2 + String.valueOf(number - 1).length()));
            _buffer.append(number).append(". ");
            if (String.valueOf(number).length() > String.valueOf(number - 1).length())
            {
               _indent++;
            }
            startNewListItem();
         }
      }
      else if (tag.contentEquals("ul"))
      {
         startUnorderedList();
      }
      else if (tag.contentEquals("ol"))
      {
         // Numbering always starts at 1. The indentation grows by 2 + the width of "0", which is
         // 3, matching a one-digit marker such as "1. ".
         int start = 1;
         _listStack.push(start);
         if (!separateFromLastList() && start > 1)
         {
            paragraph();
         }
         _indent += 2 + String.valueOf(start - 1).length();
      }
      else if (tag.contentEquals("pre"))
      {
         // Switching to non-escape mode makes text copy through code(). The 4 extra columns turn
         // the block into a Markdown indented code block. After a list, a single new line
         // following the separator comment is enough; otherwise a blank line is written.
         _escape = false;
         boolean followsList = separateFromLastList();
         _indent += 4;
         if (followsList)
         {
            unconditionalLine();
            startNewBlock();
         }
         else
         {
            paragraph();
         }
      }
      else if (tag.contentEquals("blockquote"))
      {
         // The indentation in force is saved as the blockquote's own offset, and _indent restarts
         // at 0 inside it. unconditionalLine then writes those saved spaces and "> " before each
         // new line.
         if (_blockquoteIndent > -1)
         {
            return new Issue("Nesting blockquotes is not supported", node);
         }
         _blockquoteIndent = _indent;
         _indent = 0;
         trimToContent();

         // At the very start of output no newline is wanted, so the marker is written directly.
         if (_buffer.length() == 0)
         {
            _buffer.append("> ");
         }
         else
         {
            unconditionalLine();
         }

         startNewBlock();

      }
      else if (tag.contentEquals("br"))
      {
         breakLine();
      }
      else if (tag.contentEquals("em") || tag.contentEquals("i"))
      {
         _buffer.append('_');
      }
      else if (tag.contentEquals("strong") || tag.contentEquals("b"))
      {
         _buffer.append("**");
      }
      else
      {
         if (renderAsHtml(tag))
         {
            _buffer.append(node);
         }
         else
         {
            return new Issue("Unsupported HTML tag (" + tag + ")", node);
         }
      }
      return Issue.NONE;
   }

   @Override
   public Issue visitEndElement(EndElementTree node, JavadocLinkResolver.LinkContext context)
   {
      Name tag = node.getName();
      // Inside <pre> every end tag except </pre> is either dropped (</code>) or reported.
      if (!_escape && !tag.contentEquals("pre"))
      {
         if (tag.contentEquals("code"))
         {
            return Issue.NONE;
         }
         return new Issue("Tags inside <pre> are not supported", node);
      }

      if (tag.contentEquals("em") || tag.contentEquals("i"))
      {
         _buffer.append('_');
      }
      else if (tag.contentEquals("strong") || tag.contentEquals("b"))
      {
         _buffer.append("**");
      }
      else if (tag.contentEquals("ul") || tag.contentEquals("ol"))
      {
         if (_listStack.isEmpty())
         {
            return new Issue("No list found opened", node);
         }
         if (tag.contentEquals("ul"))
         {
            endUnorderedList();
         }
         else
         {
            // The stack holds the next number, so the width is that of the last one printed.
            Integer number = _listStack.pop();
            // For ten items the stack holds 11, so 2 + 2 = 4 columns are removed, matching "10. ".
            _indent -= 2 + String.valueOf(number - 1).length();
            paragraph();
            endList();
         }
      }
      else if (tag.contentEquals("pre"))
      {
         // Leaves the code block: escaping resumes, the 4 columns are removed, and trailing
         // whitespace is trimmed before the next line is started at the outer indentation.
         _escape = true;
         _indent -= 4;
         trimToContent();
         unconditionalLine();
      }
      else if (tag.contentEquals("blockquote"))
      {
         // Restores the indentation saved at <blockquote>. paragraph() then runs with
         // _blockquoteIndent at -1, so its new lines carry no "> ".
         _indent = _blockquoteIndent;
         _blockquoteIndent = -1;
         paragraph();
      }
      else
      {
         // End tags that have no HTML rendering, such as </p> or </li>, are dropped without an
         // issue, unlike their start tags.
         if (renderAsHtml(tag))
         {
            _buffer.append(node);
         }
      }
      return super.visitEndElement(node, context);
   }

   @Override
   public Issue visitErroneous(ErroneousTree node, JavadocLinkResolver.LinkContext context)
   {
      // A null locale asks the diagnostic for its message in the default locale.
      return new Issue(Diagnostic.Kind.ERROR, node.getDiagnostic().getMessage(null), node);
   }

   @Override
   public String toString()
   {
      // Trims the shared buffer itself, not a copy, so calling this during a scan changes later
      // output.
      trimToContent();
      return _buffer.toString();
   }

   private void trimToContent()
   {
      _buffer.setLength(findContentEnd(_buffer));
   }

   private int findContentEnd(CharSequence text)
   {
      // Returns the length up to the last non-whitespace character. "ab \n " gives 2, and an
      // all-whitespace buffer gives 0.
      int index = text.length() - 1;
      while (index >= 0)
      {
         char c = text.charAt(index);
         if (!Character.isWhitespace(c))
         {
            break;
         }
         index--;
      }
      index++;
      return index;
   }

   private boolean separateFromLastList()
   {
      // The condition holds only if nothing has been written since the last list ended, so the new
      // block would otherwise join that list.
      if (isEndingList())
      {
         trimToContent();
         unconditionalLine();
         // an empty HTML comment keeps the previous list from merging with what follows
         _buffer.append("<!-- -->");
         return true;
      }
      return false;
   }

   private boolean renderAsHtml(Name tag)
   {
      return tag.contentEquals("code") ||
             tag.contentEquals("u") ||
             tag.contentEquals("a") ||
             tag.contentEquals("table") ||
             tag.contentEquals("thead") ||
             tag.contentEquals("th") ||
             tag.contentEquals("tbody") ||
             tag.contentEquals("tr") ||
             tag.contentEquals("td") ||
             tag.contentEquals("tfoot") ||
             tag.contentEquals("colgroup") ||
             tag.contentEquals("col") ||
             tag.contentEquals("caption") ||
             tag.contentEquals("dd") ||
             tag.contentEquals("dt") ||
             tag.contentEquals("dl") ||
             tag.contentEquals("sup");
   }

   private void markdown(String text)
   {
      int length = text.length();

      if (length == 0)
      {
         return;
      }

      int lastIndex = 0;
      Matcher matcher = WS_RESERVED_SYMBOLS.matcher(text);

      while (matcher.find())
      {
         markdown(text, lastIndex, matcher.start());
         // A whitespace run at the start of a block is dropped. A run containing a newline keeps
         // the javadoc line break at the current indentation, and any other run collapses to one
         // space.
         if (Character.isWhitespace(text.charAt(matcher.start())))
         {
            if (!isStartingNewBlock())
            {
               if (matcher.group().indexOf('\n') == -1)
               {
                  space();
               }
               else
               {
                  endOfLine();
               }
            }
         }
         else
         {
            // Each reserved character is a separate match, so each one gets its own backslash.
            _buffer.append('\\').append(matcher.group());
         }
         lastIndex = matcher.end();
      }

      markdown(text, lastIndex, length);
   }

   private void markdown(CharSequence text, int start, int end)
   {
      if (start == end)
      {
         return;
      }
      assert(start < end);
      // Only the first segment after "Deprecated " matches this position, because any append moves
      // the buffer length past it. Leading whitespace in the body appends nothing, so the check
      // still applies to the first word.
      if (isStartingDeprecated())
      {
         // lower-case the first letter following "Deprecated "
         char c = text.charAt(start);
         if (Character.isUpperCase(c))
         {
            _buffer.append(Character.toLowerCase(c));
            start++;
         }
      }
      else if (isStartingNewBlock() || isStartingNewLine())
      {
         char c = text.charAt(start);
         // Digits are copied first so the check can see what follows them. A segment made only of
         // digits, such as "42", returns without escaping.
         if (Character.isDigit(c))
         {
            // Treat leading digit escaping
            do
            {
               _buffer.append(c);
               if (++start == end)
               {
                  return;
               }
               c = text.charAt(start);
            }
            while (Character.isDigit(c));
            // The segment stops at the whitespace match, so start + 1 peeks at that whitespace in
            // the full text. "1. foo" at a line start is written "1\. foo" and cannot be read as
            // an ordered list item.
            if ((c == '.' || c == ')') && text.length() > start + 1 && text.charAt(start + 1) == ' ')
            {
               _buffer.append('\\');
            }
         }
         else if (c == '#' || c == '-' || c == '=')
         {
            _buffer.append('\\');
         }
      }
      _buffer.append(text, start, end);
   }

   private void code(String text, int startIndex)
   {
      int length = text.length();
      int lastIndex = startIndex;
      int indexOfEol;
      // Each newline becomes unconditionalLine(), so every code line gets the blockquote prefix
      // and the current indentation, including the 4 columns added by <pre>.
      while (lastIndex < length && (indexOfEol = text.indexOf('\n', lastIndex)) > -1)
      {
         _buffer.append(text, lastIndex, indexOfEol);
         unconditionalLine();
         lastIndex = indexOfEol + 1;
      }
      if (lastIndex < length)
      {
         _buffer.append(text, lastIndex, length);
      }
   }

   protected JavadocToMarkdown code(String text)
   {
      code(text, 0);
      return this;
   }

   private int findCodeStart(String text)
   {
      int length = text.length();
      int whitespaceIndex = 0;
      int lastEol = 0;

      while (whitespaceIndex < length)
      {
         char c = text.charAt(whitespaceIndex);
         if (!Character.isWhitespace(c))
         {
            break;
         }
         whitespaceIndex++;
         if (c == '\n')
         {
            lastEol = whitespaceIndex;
         }
      }

      // This is the index just past the last newline in the leading whitespace, or 0 when there is
      // none. All-whitespace text still returns past its last newline, so trailing spaces stay.
      return lastEol;
   }

   private void breakLine()
   {
      int length = _buffer.length();
      // A Markdown hard break needs two trailing spaces. This adds two, adds one when only one is
      // present, or adds nothing when two are already there.
      if (length == 0 || _buffer.charAt(length - 1) != ' ')
      {
         _buffer.append("  ");
      }
      else if (length == 1 || _buffer.charAt(_buffer.length() - 2) != ' ')
      {
         _buffer.append(' ');
      }
      unconditionalLine();
   }

   private void endOfLine()
   {
      endOfLine(_indent);
   }

   private void endOfLine(int indentation)
   {
      // If the last line holds text, a new line is started. If it is blank, it is re-indented in
      // place, so repeated calls never stack empty lines.
      int eol = endsWithEndOfLine();

      if (eol == TEXT_FOUND)
      {
         unconditionalLine(indentation);
         return;
      }

      adjustIndentation(indentation, eol);
   }

   protected JavadocToMarkdown paragraph()
   {
      int eol = endsWithEndOfLine();
      if (eol != TEXT_FOUND)
      {
         // In a blockquote eol lies just past the line's "> " marker, so the line before starts
         // ahead of that marker.
         if (endsWithEndOfLine(_blockquoteIndent > -1 ? eol - 2 : eol - 1) != TEXT_FOUND)
         {
            adjustIndentation(_indent, eol);
            startNewBlock();
            return this;
         }
         unconditionalLine();
         startNewBlock();
         return this;
      }
      unconditionalLine();
      unconditionalLine();
      startNewBlock();
      return this;
   }

   private int endsWithEndOfLine()
   {
      return endsWithEndOfLine(_buffer.length() - 1);
   }

   /**
    * Returns TEXT_FOUND when the last line has visible text. Otherwise it returns the index of
    * that line's newline, or -1 when whitespace reaches the start of the buffer.
    */
   private int endsWithEndOfLine(int end)
   {
      if (_blockquoteIndent > -1)
      {
         return endsWithBlockquoteFollowingEndOfLine(end);
      }
      else
      {
         while (end >= 0)
         {
            char c = _buffer.charAt(end);
            if (c == '\n')
            {
               return end;
            }
            if (!Character.isWhitespace(c))
            {
               return TEXT_FOUND;
            }
            end--;
         }
         return end;
      }
   }

   /**
    * In a blockquote a line counts as blank only when it holds whitespace, then '>', then
    * whitespace. The index after '>' is returned so the "> " prefix is not counted as indentation.
    */
   private int endsWithBlockquoteFollowingEndOfLine(int end)
   {
      while (end >= 0)
      {
         char c = _buffer.charAt(end);
         if (c == '>')
         {
            int blockquoteStart = end + 1;
            end--;
            while (end >= 0)
            {
               c = _buffer.charAt(end);
               if (!Character.isWhitespace(c))
               {
                  return TEXT_FOUND;
               }
               if (c == '\n')
               {
                  break;
               }
               end--;
            }
            return blockquoteStart;
         }
         if (!Character.isWhitespace(c))
         {
            return TEXT_FOUND;
         }
         end--;
      }
      return end;
   }

   private void adjustIndentation(int indentation, int eol)
   {
      // The columns after eol are the line's current indentation. With eol 9 and length 14 that is
      // 4, and a target of 2 cuts the buffer to 12.
      int lastLineIndent = _buffer.length() - (eol + 1);
      if (lastLineIndent == indentation)
      {
         return;
      }
      else if (lastLineIndent > indentation)
      {
         _buffer.setLength(_buffer.length() - (lastLineIndent - indentation));
         return;
      }
      while (indentation > lastLineIndent)
      {
         _buffer.append(' ');
         lastLineIndent++;
      }
   }

   private void unconditionalLine()
   {
      unconditionalLine(_indent);
   }

   private void unconditionalLine(int indentation)
   {
      // If nothing has been written since the list marker, the invisible soft-hyphen entity is
      // added so that the marker line is not left empty when the item's content starts on a later
      // line.
      if (isStartingNewListItem())
      {
         _buffer.append("&shy;");
      }
      _buffer.append('\n');

      if (_blockquoteIndent > -1)
      {
         for (int index = 0; index < _blockquoteIndent; index++)
         {
            _buffer.append(' ');
         }
         _buffer.append("> ");
      }

      for (int index = 0; index < indentation; index++)
      {
         _buffer.append(' ');
      }
      _lastNewLine = _buffer.length();
   }

   private void space()
   {
      int length = _buffer.length();
      if (length == 0)
      {
         return;
      }
      // No space is written at the start of the buffer or after whitespace, so indentation and
      // newlines are never followed by an extra space.
      if (!Character.isWhitespace(_buffer.charAt(length - 1)))
      {
         _buffer.append(' ');
      }
   }

   /**
    * Each is* check is true only while the buffer length equals the recorded position, that is,
    * until the next append.
    */
   private boolean isStartingNewBlock()
   {
      return _lastBlockStart == _buffer.length();
   }

   private void startNewBlock()
   {
      _lastBlockStart = _buffer.length();
   }

   private boolean isStartingNewListItem()
   {
      return _lastListItemStart == _buffer.length();
   }

   private void startNewListItem()
   {
      // A list item also counts as a new block, so leading whitespace in its text is dropped.
      startNewBlock();
      _lastListItemStart = _buffer.length();
   }

   private boolean isEndingList()
   {
      return _lastListEnding == _buffer.length();
   }

   private void endList()
   {
      _lastListEnding = _buffer.length();
   }

   private boolean isStartingNewLine()
   {
      return _lastNewLine == _buffer.length();
   }

   private boolean isStartingDeprecated()
   {
      return _lastDeprecatedStart == _buffer.length();
   }

   private void startDeprecated()
   {
      _lastDeprecatedStart = _buffer.length();
   }

   protected JavadocToMarkdown startUnorderedList()
   {
      _listStack.push(UNORDERED_START);
      separateFromLastList();
      _indent += 2;
      return this;
   }

   protected JavadocToMarkdown startUnorderedListItem()
   {
      trimToContent();
      // Trimming first guarantees a new line. The "- " marker sits 2 columns left of the item
      // content, at the list's outer indentation.
      endOfLine(_indent - 2);
      _buffer.append("- ");
      startNewListItem();
      return this;
   }

   protected JavadocToMarkdown endUnorderedList()
   {
      _listStack.pop();
      _indent -= 2;
      // The paragraph gap is written at the outer indentation, and the list end is recorded so
      // that a following list or <pre> is separated by separateFromLastList.
      paragraph();
      endList();
      return this;
   }

   private static final Pattern WS_RESERVED_SYMBOLS = Pattern.compile("\\s+|[\\\\`*_\\[\\]]");
   /**
    * Matches a backtick with no backtick directly before or after it.
    */
   private static final Predicate<String> SINGLE_TICK = Pattern.compile("(^|[^`])`([^`]|$)").asPredicate();
   /**
    * Integer.MIN_VALUE can never be a buffer index, so it marks "text found" apart from any
    * newline position or -1.
    */
   private static final int TEXT_FOUND = Integer.MIN_VALUE;
   private static final Integer UNORDERED_START = Integer.MIN_VALUE;

   private final JavadocLinkResolver _linkResolver;
   private final StringBuilder _buffer;
   /**
    * One entry per open list: the sentinel for <ul>, or the next number to print for <ol>.
    */
   private final Deque<Integer> _listStack = new ArrayDeque<>(0);

   /**
    * Columns written after each newline, counted after the "> " marker inside a blockquote.
    */
   private int _indent;
   /**
    * -1 outside a blockquote. Inside one it holds the indentation saved at <blockquote>, which
    * unconditionalLine writes before "> ".
    */
   private int _blockquoteIndent = -1;
   /**
    * True outside <pre>, where text is Markdown-escaped and whitespace collapsed. False inside,
    * where text is copied line by line.
    */
   private boolean _escape = true;
   private List<? extends DocTree> _label;
   /**
    * The list-end, list-item and deprecation markers start at -1 so that they never match until
    * they are set. The block and line markers start at 0 so that an empty buffer counts as the
    * start of both.
    */
   private int _lastListEnding = -1;
   private int _lastBlockStart = 0;
   private int _lastNewLine = 0;
   private int _lastListItemStart = -1;
   private int _lastDeprecatedStart = -1;
}
