/*
 * Turns designator text into a list of step objects. ReInit loads the whole text into a string,
 * scan cuts it into tokens on demand, and peek and next keep one token of lookahead. RelativePath,
 * Step and NameTest then descend through the grammar, calling the subclass's process* hook for
 * each step. The scanner position, the lookahead and the last token are shared state, so one parse
 * should run from ReInit to the end of RelativePath before another starts. Names are resolved to
 * QNames against the namespace context, and every syntax error becomes a ParseException whose
 * message carries the column and the whole text.
 */
package com.alvilin.core.xml.schema.xs.scd;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

/**
 * Reads the text of a schema component designator, as SCDBuilder writes it, and hands every step
 * to a process* hook, which makes the step object T. The grammar:
 *
 * <pre>
 * RelativePath ::= ( "/" | "//" )? Step ( ( "/" | "//" ) Step )*  |  "/"  |  (empty)
 * Step         ::= ( AxisName "::" | "@" | "~" )? NameTest ( "[" Number "]" )?
 * NameTest     ::= QName | "*" | "0" | NCName (facet names, compositors)
 * </pre>
 *
 * A step without an axis is on the element axis; "@" is the attribute axis and "~" the type axis.
 * "//" adds a DESCENDANTS step; a lone "/" is the ROOT step. On the type axis "0" is an anonymous
 * type; on the model axis the names are sequence, choice, all and "*"; on the any and anyAttribute
 * axes "0" and "*" are the wildcard. Prefixes are resolved with the namespace context, an
 * unprefixed name takes the default namespace.
 */
public abstract class SCDParser<T>
{
   /**
    * May be null; then toQName gives unprefixed names no namespace and rejects any prefixed name
    * as unbound.
    */
   private final NamespaceContext nsCtx;
   private String source = "";
   /**
    * Index of the next character scan has not read; peekAxisSeparator relies on it standing just
    * past the lookahead token.
    */
   private int pos;
   /**
    * A token scanned but not yet consumed, or null when the next peek must scan.
    */
   private Token lookahead;

   /**
    * The token read last.
    */
   protected Token token;

   protected SCDParser(NamespaceContext nsCtx)
   {
      this.nsCtx = nsCtx;
   }

   /**
    * Loads the text through ReInit, so RelativePath can be called at once.
    */
   protected SCDParser(String source, NamespaceContext nsCtx)
   {
      this(nsCtx);
      ReInit(new StringReader(source));
   }

   /**
    * Starts over on the text of the reader.
    */
   public void ReInit(Reader reader)
   {
      // The reader is read to its end before parsing, so the whole text is at hand for looking
      // past a token and for error messages.
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[256];
      try {
         int n;
         while ((n = reader.read(buffer)) > 0) {
            sb.append(buffer, 0, n);
         }
      } catch (IOException e) {
         // A read failure is rethrown unchecked because ReInit declares no checked exception.
         throw new IllegalStateException("Cannot read the designator text", e);
      }
      source = sb.toString();
      // Resetting position, lookahead and token drops anything left by an earlier or failed parse.
      pos = 0;
      lookahead = null;
      token = null;
   }

   protected abstract T processRoot(Axis axis);

   protected abstract T processName(Axis axis, QName name);

   protected abstract T processAny(Axis axis);

   protected abstract T processAnonymousType(Axis axis);

   protected abstract T processWildcard(Axis axis);

   protected abstract T processModelGroup(Axis axis);

   protected abstract T processFacetWildcard(Axis axis);

   protected abstract T processFacetName(Axis axis, String name);

   protected abstract T processComponentWildcard(Axis axis);

   protected abstract T processAnnotation(Axis axis);

   /**
    * @param token the number between the brackets
    */
   protected abstract int processPredicate(T step, Token token);

   protected static String trim(String s)
   {
      return s == null ? null : s.trim();
   }

   public final List<T> RelativePath() throws ParseException
   {
      List<T> steps = new ArrayList<T>();
      Token t = peek();
      if (t.kind == Token.EOF) {
         next();
         return steps;
      }
      if (t.kind == Token.SLASH) {
         next();
         // Only a slash followed by the end is the root; otherwise the slash just starts an
         // absolute path.
         if (peek().kind == Token.EOF) {
            next();
            steps.add(processRoot(Axis.ROOT));
            return steps;
         }
      } else if (t.kind == Token.DOUBLE_SLASH) {
         next();
         steps.add(processAny(Axis.DESCENDANTS));
      }
      steps.add(Step());
      while (true) {
         t = peek();
         if (t.kind == Token.EOF) {
            next();
            return steps;
         } else if (t.kind == Token.SLASH) {
            next();
         } else if (t.kind == Token.DOUBLE_SLASH) {
            next();
            steps.add(processAny(Axis.DESCENDANTS));
         } else {
            // Anything but a separator or the end between steps is an error; for example, "a b"
            // fails at the "b".
            throw error("\"/\" expected", t);
         }
         // A trailing separator, as in "a/", reaches Step at the end of text and fails with "name
         // expected".
         steps.add(Step());
      }
   }

   /**
    * Reads the axis from "@", "~" or a name followed by "::", defaulting to the element axis, then
    * the name test and an optional "[n]" predicate.
    */
   private T Step() throws ParseException
   {
      Axis axis = Axis.ELEMENT;
      boolean axisGiven = false;
      Token t = peek();
      if (t.kind == Token.AT) {
         next();
         axis = Axis.ATTRIBUTE;
         axisGiven = true;
      } else if (t.kind == Token.TILDE) {
         next();
         axis = Axis.TYPE_DEFINITION;
         axisGiven = true;
      } else if (t.kind == Token.NAME && peekAxisSeparator()) {
         next();
         axis = toAxis(t);
         next(); // "::"
         axisGiven = true;
      }
      T step = NameTest(axis, axisGiven);
      if (peek().kind == Token.LBRACKET) {
         next();
         Token number = next();
         if (number.kind != Token.NUMBER) {
            throw error("number expected", number);
         }
         Token close = next();
         if (close.kind != Token.RBRACKET) {
            throw error("\"]\" expected", close);
         }
         // The step is already built by NameTest, so the hook applies the number to that step
         // object.
         processPredicate(step, number);
      }
      return step;
   }

   /**
    * Axes with their own vocabulary (model, any, anyAttribute, facet, annotation) return or fail
    * inside the switch. The type axis and the remaining axes accept "0" as an anonymous type and
    * otherwise fall through to the shared "*" and QName handling.
    */
   private T NameTest(Axis axis, boolean axisGiven) throws ParseException
   {
      Token t = next();
      switch (axis) {
         case TYPE_DEFINITION:
            if (isZero(t)) {
               return processAnonymousType(axis);
            }
            break;
         case MODEL_GROUP_ANY:
            if (t.kind == Token.STAR) {
               // An explicit "*" keeps MODEL_GROUP_ANY; named compositors get their own axis, so
               // "model::choice" calls processModelGroup(MODEL_GROUP_CHOICE).
               return processModelGroup(Axis.MODEL_GROUP_ANY);
            }
            if (t.kind == Token.NAME) {
               if ("sequence".equals(t.image)) {
                  return processModelGroup(Axis.MODEL_GROUP_SEQUENCE);
               } else if ("choice".equals(t.image)) {
                  return processModelGroup(Axis.MODEL_GROUP_CHOICE);
               } else if ("all".equals(t.image)) {
                  return processModelGroup(Axis.MODEL_GROUP_ALL);
               }
            }
            throw error("sequence, choice, all or \"*\" expected", t);
         case WILDCARD:
         case ATTRIBUTE_WILDCARD:
            if (isZero(t) || t.kind == Token.STAR) {
               return processWildcard(axis);
            }
            throw error("\"0\" or \"*\" expected", t);
         case FACET:
            if (t.kind == Token.STAR) {
               return processFacetWildcard(axis);
            }
            if (t.kind == Token.NAME) {
               return processFacetName(axis, t.image);
            }
            throw error("facet name or \"*\" expected", t);
         case ANNOTATION:
            // Any number is accepted here, not just "0".
            if (t.kind == Token.STAR || t.kind == Token.NUMBER) {
               return processAnnotation(axis);
            }
            throw error("\"*\" expected", t);
         default:
            if (isZero(t)) {
               return processAnonymousType(axis);
            }
            break;
      }
      if (t.kind == Token.STAR) {
         // "@*" or "type::*" name an axis and go to processAny; a bare "*" stays on the default
         // element axis and goes to processComponentWildcard.
         return axisGiven ? processAny(axis) : processComponentWildcard(axis);
      }
      if (t.kind == Token.NAME) {
         return processName(axis, toQName(t));
      }
      throw error("name expected", t);
   }

   private static boolean isZero(Token t)
   {
      return t.kind == Token.NUMBER && "0".equals(t.image);
   }

   /**
    * Axis names match case-sensitively; an unknown name is reported at that name's column.
    */
   private Axis toAxis(Token t) throws ParseException
   {
      String name = t.image;
      if ("type".equals(name)) return Axis.TYPE_DEFINITION;
      if ("attribute".equals(name)) return Axis.ATTRIBUTE;
      if ("element".equals(name)) return Axis.ELEMENT;
      if ("attributeGroup".equals(name)) return Axis.ATTRIBUTE_GROUP;
      if ("substitutionGroup".equals(name)) return Axis.SUBSTITUTION_GROUP;
      if ("baseType".equals(name)) return Axis.BASE_TYPE;
      if ("primitiveType".equals(name)) return Axis.PRIMITIVE_TYPE;
      if ("itemType".equals(name)) return Axis.ITEM_TYPE;
      if ("memberType".equals(name)) return Axis.MEMBER_TYPE;
      if ("scope".equals(name)) return Axis.SCOPE;
      if ("group".equals(name)) return Axis.MODEL_GROUP_DECL;
      if ("identityConstraint".equals(name)) return Axis.IDENTITY_CONSTRAINT;
      if ("key".equals(name)) return Axis.REFERENCED_KEY;
      if ("notation".equals(name)) return Axis.NOTATION;
      if ("annotation".equals(name)) return Axis.ANNOTATION;
      if ("model".equals(name)) return Axis.MODEL_GROUP_ANY;
      if ("any".equals(name)) return Axis.WILDCARD;
      if ("anyAttribute".equals(name)) return Axis.ATTRIBUTE_WILDCARD;
      if ("facet".equals(name)) return Axis.FACET;
      throw error("unknown axis " + name, t);
   }

   /**
    * Splits at the first colon and resolves the prefix. An unprefixed name takes whatever the
    * context returns for the default prefix, or no namespace. A prefix bound to nothing or to the
    * empty URI is an error. For example, "xs:string" with xs bound gives QName(that URI, "string",
    * "xs").
    */
   private QName toQName(Token t) throws ParseException
   {
      String image = t.image;
      int colon = image.indexOf(':');
      String prefix = colon < 0 ? XMLConstants.DEFAULT_NS_PREFIX : image.substring(0, colon);
      String local = colon < 0 ? image : image.substring(colon + 1);
      String uri = nsCtx == null ? null : nsCtx.getNamespaceURI(prefix);
      if (uri == null || (uri.length() == 0 && prefix.length() > 0)) {
         if (prefix.length() > 0) {
            throw error("unbound prefix " + prefix, t);
         }
         uri = XMLConstants.NULL_NS_URI;
      }
      return new QName(uri, local, prefix);
   }

   private ParseException error(String message, Token t)
   {
      // Columns are 1-based: in "  a b" the failing "b" is reported at column 5.
      String found = t.kind == Token.EOF ? "end of text" : "\"" + t.image + "\"";
      return new ParseException(message + " at column " + t.beginColumn + ", found " + found + " in \"" + source + "\"", t);
   }

   /**
    * Repeated peeks return the same token without moving pos.
    */
   private Token peek() throws ParseException
   {
      if (lookahead == null) {
         lookahead = scan();
      }
      return lookahead;
   }

   /**
    * Consumes the lookahead, scanning it first if needed, and records it in the token field.
    */
   private Token next() throws ParseException
   {
      token = peek();
      lookahead = null;
      return token;
   }

   /**
    * True when the name just peeked at is followed by "::".
    */
   private boolean peekAxisSeparator()
   {
      // Whitespace is skipped, so "type ::" is taken as an axis just as scan would read it.
      int i = pos;
      while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
         i++;
      }
      return source.startsWith("::", i);
   }

   private Token scan() throws ParseException
   {
      // The column is taken after the skipped whitespace, one more than the index.
      while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
         pos++;
      }
      int begin = pos + 1;
      if (pos >= source.length()) {
         // Once the text is used up, every further call returns another EOF token.
         return new Token(Token.EOF, "", begin);
      }
      char c = source.charAt(pos);
      if (c == '/') {
         // "//" is tried first, so "///" reads as "//" then "/".
         if (source.startsWith("//", pos)) {
            pos += 2;
            return new Token(Token.DOUBLE_SLASH, "//", begin);
         }
         pos++;
         return new Token(Token.SLASH, "/", begin);
      }
      if (source.startsWith("::", pos)) {
         pos += 2;
         return new Token(Token.AXIS_SEPARATOR, "::", begin);
      }
      switch (c) {
         case '@': pos++; return new Token(Token.AT, "@", begin);
         case '~': pos++; return new Token(Token.TILDE, "~", begin);
         case '*': pos++; return new Token(Token.STAR, "*", begin);
         case '[': pos++; return new Token(Token.LBRACKET, "[", begin);
         case ']': pos++; return new Token(Token.RBRACKET, "]", begin);
         default:
      }
      // Digits alone form a NUMBER; names cannot start with a digit, so "0" and "12" are never
      // names.
      if (Character.isDigit(c)) {
         int start = pos;
         while (pos < source.length() && Character.isDigit(source.charAt(pos))) {
            pos++;
         }
         return new Token(Token.NUMBER, source.substring(start, pos), begin);
      }
      if (isNameStart(c)) {
         int start = pos;
         pos++;
         boolean colonSeen = false;
         // At most one single colon may join two name parts, and only when a name start follows
         // it. "::" ends the name so the axis separator is left for the next token: "xs:string" is
         // one NAME, while "type::x" stops after "type".
         while (pos < source.length()) {
            char d = source.charAt(pos);
            if (isNameChar(d)) {
               pos++;
            } else if (d == ':' && !colonSeen && !source.startsWith("::", pos) && pos + 1 < source.length()
                  && isNameStart(source.charAt(pos + 1))) {
               colonSeen = true;
               pos++;
            } else {
               break;
            }
         }
         return new Token(Token.NAME, source.substring(start, pos), begin);
      }
      // Moves past the character, then reports it at its column; the token only carries the
      // character for the message.
      pos++;
      throw error("unexpected character", new Token(Token.COLON, String.valueOf(c), begin));
   }

   /**
    * Letters count in the Unicode sense; a name may also start with "_", while digits, "-" and "."
    * may only follow (isNameChar).
    */
   private static boolean isNameStart(char c)
   {
      return Character.isLetter(c) || c == '_';
   }

   private static boolean isNameChar(char c)
   {
      return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
   }
}
