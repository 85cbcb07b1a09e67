/*
 * Analyses JavaScript text for editor support using the Rhino token stream rather than a full
 * parse. resolveExpressionPath turns a plain dotted path such as a.b[0].c into PathElement
 * entries. resolveAutoCompletePath finds the path still being typed at the end of some code.
 * getLastEmbededJS extracts the script after the last unclosed <# marker in template text. Each
 * tokenizing call gets its own Parser from createParser, whose error reporter only logs.
 */
package com.alvilin.core;

import com.alvilin.core.script.JavaScriptContext;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.access.TokenStream;

public class JSSyntaxSupport {

    private static final Category logger = Logger.getLogger(JSSyntaxSupport.class);

    private JSSyntaxSupport() {
    }

    /**
     * Accepts only names, dots and bracketed indexes; any other token, or blank input, yields
     * null. Trace for "a.b[0].c": a and b become identifiers, then "[" adds ARRAY and
     * skipTokensTillRB consumes "0]" and returns RB, so the next dot is allowed after RB, giving
     * [IDENTIFIER a, IDENTIFIER b, ARRAY, IDENTIFIER c].
     */
    public static List<PathElement> resolveExpressionPath(String jsExpression) throws Exception {
        if(logger.isDebugEnabled())
            logger.debug("expression = "+jsExpression);
        if(jsExpression.trim().length() == 0)
            return null;
        List<PathElement> result = new ArrayList<PathElement>();
        StringReader reader = new StringReader(jsExpression);
        TokenStream stream = new TokenStream(createParser(), reader, null, INITIAL_LINE_NUMBER);
        int lastToken = -1;
        int token;
        while ((token = stream.getToken()) != Token.EOF) {
            switch (token) {
                // Token.NAME is an identifier, Token.LB and Token.RB the brackets, and Token.DOT
                // the dot.
                case Token.NAME: // identifier
                    String string = stream.getString();
                    // Except for the first element, a name must follow a dot or a closing bracket,
                    // so "a b" returns null.
                    if (result.size() != 0 && lastToken != Token.DOT && lastToken != Token.RB) {
                        if (logger.isDebugEnabled())
                            logger.debug("Cannot resolve the path, location 1");
                        return null;
                    }
                    if ("listSelected".equals(string)) { // NOI18N
                        result.add(new PathElement(PATH_ELEMENT_ARRAY));
                    } else {
                        result.add(new PathElement(PATH_ELEMENT_IDENTIFIER, string));
                    }
                    break;
                case Token.LB: // [
                    result.add(new PathElement(PATH_ELEMENT_ARRAY));
                    // skip all nested tokens
                    token = skipTokensTillRB(stream);
                    break;
                case Token.DOT: // .
                    if (lastToken != Token.NAME && lastToken != Token.RB) {
                        if (logger.isDebugEnabled())
                            logger.debug("Cannot resolve the path, location 2");
                        return null;
                    }
                    break;
                default:
                    if (logger.isDebugEnabled())
                        logger.debug("Cannot resolve the path, location 3");
                    return null;
            }
            lastToken = token;
        }
        return result;
    }

    private static Parser createParser() {
        // runtimeError returns null rather than an EvaluatorException, and error and warning only
        // log at debug level, so this reporter raises none of the problems it is given.
        return new Parser(new CompilerEnvirons(), new ErrorReporter() {

            public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
                if(logger.isDebugEnabled())
                    logger.debug("Source="+sourceName+", line="+line+", pos="+lineOffset+", message="+message);
                return null;
            }

            public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
                if(logger.isDebugEnabled())
                    logger.debug("Source="+sourceName+", line="+line+", pos="+lineOffset+", message="+message);
            }

            public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
                if(logger.isDebugEnabled())
                    logger.debug("Source="+sourceName+", line="+line+", pos="+lineOffset+", message="+message);
            }
        });
    }

    /**
     * Unlike resolveExpressionPath, this accepts any code and keeps only the path still open at
     * the end. Trace for "foo.bar(x).ba": foo and bar build [foo, bar]; "(" marks bar as METHOD,
     * pushes that list and starts an empty one; x fills it; ")" pops back to [foo, bar]; the dot
     * is allowed after ")"; ba is appended, giving [foo, bar METHOD, ba].
     */
    public static List<PathElement> resolveAutoCompletePath(String jsCode) throws Exception {
        // Enter is paired with exit in the finally block, so the context is also released on the
        // early null returns and on exceptions.
        JavaScriptContext.enter();
        try {
            if(jsCode.trim().length() == 0)
                return null;
            List<PathElement> result = new ArrayList<PathElement>();

            StringReader reader = new StringReader(jsCode);
            TokenStream stream = new TokenStream(createParser(), reader, null, INITIAL_LINE_NUMBER);
            int lastToken = -1;
            Stack<List<PathElement>> expressionStack = new Stack<List<PathElement>>();
            int lastOffset = -1;

            int token;
            while ((token = stream.getToken()) != Token.EOF) {
                switch (token) {
                    case Token.NAME: // identifier
                        // this is a usual case
                        String string = stream.getString();
                        // A name that does not continue a path starts a new list, dropping the
                        // previous one unless it was saved on the stack.
                        if (result.size() != 0 && lastToken != Token.DOT && lastToken != Token.RB) {
                            result = new ArrayList<PathElement>();
                        }
                        result.add(new PathElement(PATH_ELEMENT_IDENTIFIER, string));
                        break;

                    case Token.LB: // [
                        result.add(new PathElement(PATH_ELEMENT_ARRAY));
                        // The list with its ARRAY marker is saved so the index expression is
                        // tracked on its own, and the outer path resumes at "]".
                        expressionStack.push(result);
                        result = new ArrayList<PathElement>();
                        break;
                    case Token.RB: // ]
                        if (expressionStack.isEmpty()) {
                            if (logger.isDebugEnabled())
                                logger.debug("Cannot resolve the path, location stackEmpty");
                            return null;
                        } else {
                            result = (ArrayList<PathElement>) expressionStack.pop();
                        }
                        break;

                    // There is no break: after marking the callee as METHOD it falls into the "{"
                    // case to push the current list, so for an unclosed "f(a" the result is the
                    // argument path [a].
                    case Token.LP: // (
                        if (result.size() > 0) {
                            PathElement last = result.get(result.size() - 1);
                            last.setType(PATH_ELEMENT_METHOD);
                        }
                    case Token.LC: // {
                        expressionStack.push(result);
                        result = new ArrayList<PathElement>();
                        break;
                    case Token.RC: // }
                    case Token.RP: // )
                        // A closer with nothing open means the brackets do not balance, and the
                        // whole result is null.
                        if (expressionStack.isEmpty()) {
                            if (logger.isDebugEnabled())
                                logger.debug("Cannot resolve the path, location stackEmpty");
                            return null;
                        } else {
                            result = expressionStack.pop();
                        }
                        break;
                    case Token.DOT: // .
                        if (lastToken != Token.NAME && lastToken != Token.RB && lastToken != Token.RP && lastToken != 41) {
                            if (logger.isDebugEnabled())
                                logger.debug("Cannot resolve the path, location 2");
                            return null;
                        }
                        break;
                    default:
                        // Any other token, such as an operator or literal, empties the current
                        // path; for "x + y" the plus clears [x] and y then starts a fresh path
                        // [y].
                        result.clear();
                }
                lastToken = token;
                lastOffset = stream.getOffset();
            }
            return result;
        } finally {
            JavaScriptContext.exit();
        }
    }

    // length of the text after the last line break
    private static int getLastLineLength(String str) {
        // The loop stops at index 0 without testing it, and the check below covers that index.
        // Examples: "ab\ncd" stops at the newline, 5 - 2 - 1 = 2; "abc" has no break, 3 - 0 - 0 =
        // 3; "\nab" gives 3 - 0 - 1 = 2.
        int idx;
        for (idx = str.length() - 1; idx > 0; idx--) {
            int ch = str.charAt(idx);
            if (eolChar(ch)) {
                break;
            }
        }
        boolean isEol = (idx >= 0) && eolChar(str.charAt(idx));
        return str.length() - idx - (isEol ? 1 : 0);
    }

    private static boolean eolChar(int ch) {
        // Carriage return, line feed, and the Unicode line and paragraph separators U+2028 and
        // U+2029.
        return (ch == '\r' || ch == '\n' || ch == 0x2028 || ch == 0x2029);
    }

    public static class PathElement {

        private int type;
        private String name;

        public PathElement(int type) {
            this(type, null);
        }

        public PathElement(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        void setType(int t) {
            type = t;
        }

        public boolean isIdentifier() {
            return PATH_ELEMENT_IDENTIFIER == type;
        }

        public String getName() {
            return name;
        }

        /**
         * Hashing by type alone stays consistent with equals, since equal elements always share a
         * type.
         */
        public int hashCode() {
            return type;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof PathElement))
                return false;
            PathElement other = (PathElement) obj;
            if (type != other.type)
                return false;
            if (name == null) {
                return other.name == null;
            } else {
                return name.equals(other.name);
            }
        }

        public String toString() {
            // Indexes PATH_ELEMENT_NAMES by type, so type must be one of the three PATH_ELEMENT_
            // constants.
            return "PathElement(" + PATH_ELEMENT_NAMES[type] + ", " + name + ")";
        }
    }

    public static final int PATH_ELEMENT_IDENTIFIER = 0;
    public static final int PATH_ELEMENT_ARRAY = 1;
    public static final int PATH_ELEMENT_METHOD = 2;

    private static final String[] PATH_ELEMENT_NAMES = {"IDENTIFIER", "ARRAY", "METHOD"};
    private static final int INITIAL_LINE_NUMBER = 0;

    private static final int STATE_TEXT = 0;
    private static final int STATE_IN_SCRIPT = 1;

    /**
     * Tracks whether the scan is inside a <# ... #> block and returns the text of a block still
     * open at the end, else null. Example: "a <# x #> b <# foo.ba" returns " foo.ba", including
     * the space after the marker; a "<#" inside an open block is kept as script text.
     */
    public static String getLastEmbededJS(String text) {
        int state = STATE_TEXT;

        StringBuffer currentScript = null;
        for (int position = 0; position < text.length(); position++) {
            char ch = text.charAt(position);
            switch (state) {
                case STATE_TEXT:
                    if (ch == '<' && isStart(text, position)) {
                        currentScript = new StringBuffer();
                        state = STATE_IN_SCRIPT;
                        // Together with the loop increment this steps past both "<" and "#", so
                        // neither is copied into the script.
                        position++; // skip '#'
                    }
                    break;
                case STATE_IN_SCRIPT:
                    // On "#>" the buffer is discarded, and the ">" is then read in text state as
                    // ordinary text.
                    if (ch == '#' && isEnd(text, position)) {
                        state = STATE_TEXT;
                        currentScript = null;
                        continue;
                    }
                    currentScript.append(ch);
                    break;
                default:
                    throw new RuntimeException("Unknown state = " + state);
            }
        }
        if (state == STATE_IN_SCRIPT && currentScript != null)
            return currentScript.toString();
        return null;
    }

    private static boolean isEnd(String emb, int position) {
        // The bounds check means a marker character at the very end of the text never counts as a
        // start or an end.
        if (position < emb.length() - 1)
            return emb.charAt(position + 1) == '>';
        return false;
    }

    private static boolean isStart(String emb, int position) {
        if (position < emb.length() - 1)
            return emb.charAt(position + 1) == '#';
        return false;
    }

    /**
     * Consumes tokens up to the matching "]", recursing for nested "[". It returns Token.RB on a match,
     * or EOF when the text is unbalanced.
     */
    private static int skipTokensTillRB(TokenStream stream) throws IOException {
        int token;
        while ((token = stream.getToken()) != Token.EOF) {
            switch (token) {
                case Token.LB: // [
                    token = skipTokensTillRB(stream); // skip from the nested call
                    break;
                case Token.RB: // ]
                    return token;
            }
        }
        return token;
    }

    private static String getTokenName(int token) {
        try {
            // Token.name can throw IllegalStateException, in which case the numeric code is shown
            // in a placeholder instead.
            return Token.name(token);
        } catch (IllegalStateException e) {
            return "<unknown=" + token + ">";
        }
    }
}
