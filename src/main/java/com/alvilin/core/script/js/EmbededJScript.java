package com.alvilin.core.script.js;

import com.alvilin.core.script.JavaScriptContext;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.RhinoException;

/**
 * A text template with embedded script, compiled to a script whose result is the text it
 * produces. Literal text is copied, "<#= expression #>" inserts the value of the expression and
 * "<# code #>" runs the code. The generated script builds the variable "out"; each generated line
 * ends with "// line N", N being the template line the part started on:
 * <pre>
 * var out = "";
 * out += "Dear "; // line 1
 * out += tw.local.name; // line 1
 * </pre>
 * A template that is a single "<#= expression #>" becomes "var out = expression; // line 1", so
 * the expression's own value (not its string form) is the result.
 */
public class EmbededJScript extends JSScript
{
    protected static final String START_CODE = "<#";
    protected static final String START_EXPRESSION = "<#=";
    protected static final String END = "#>";

    private final String parsedScript;

    public EmbededJScript(String text)
    {
        this(text, JavaScriptContext.getDefaultOptimizationLevel());
    }

    /**
     * The name is the name of the template; it is not part of the generated script.
     */
    public EmbededJScript(String text, String name)
    {
        this(text, JavaScriptContext.getDefaultOptimizationLevel());
    }

    public EmbededJScript(String text, int optimizationLevel)
    {
        // Plain templates use the unbuffered parser, which may take the single-expression
        // shortcut.
        this(text, new Parser(false).parse(text), optimizationLevel);
    }

    protected EmbededJScript(String text, String parsedScript, int optimizationLevel)
    {
        // The compiled form ends with "out" so that running it gives the produced value.
        super(text, parsedScript + "\nout;\n", optimizationLevel);
        this.parsedScript = parsedScript;
    }

    /**
     * The generated script, which leaves its result in the variable "out".
     */
    public String getParsedScript()
    {
        return parsedScript;
    }

    /**
     * Turns a template into script. With a variable name, a line assigning "out" to that
     * variable is added.
     */
    public static String parseToScript(String text, String variableName)
    {
        String script = new Parser(false).parse(text);
        if (variableName != null && variableName.length() > 0) {
            // The name is written as given, so it must be an assignable script location such as
            // "tw.local.x".
            script = script + "\n" + variableName + " =  out;\n";
        }
        return script;
    }

    /**
     * Maps the line of the generated script at which the error was raised back to the template
     * line, using the "// line N" comment on that line.
     */
    @Override
    public int getExceptionLine(Throwable error)
    {
        if (!(error instanceof RhinoException)) {
            return -1;
        }
        int scriptLine = ((RhinoException) error).lineNumber();
        // The limit -1 keeps trailing empty lines, so the array indices match the generated
        // script's line numbers.
        String[] lines = parsedScript.split("\n", -1);
        // The search goes upward from the error line to the nearest marker. A line past the end,
        // such as the appended "out;", is clamped to the last generated line. A line number of 0
        // or less returns -1.
        for (int i = Math.min(scriptLine, lines.length) - 1; i >= 0; i--) {
            int mark = lines[i].lastIndexOf("// line ");
            if (mark >= 0) {
                try {
                    return Integer.parseInt(lines[i].substring(mark + "// line ".length()).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Splits a template into its parts and writes the script. With a buffer, the parts are
     * collected in an array that is joined at the end, which is faster for long templates.
     */
    static class Parser
    {
        private final boolean buffered;

        Parser(boolean buffered)
        {
            this.buffered = buffered;
        }

        String parse(String text)
        {
            if (text == null) {
                text = "";
            }
            String trimmed = text.trim();
            // The shortcut applies only when the whole trimmed template is one expression tag.
            // "<#= a #> and <#= b #>" also ends with "#>", but its first "#>" comes earlier, so it
            // takes the general path. Buffered parsing never takes the shortcut.
            if (!buffered && trimmed.startsWith(START_EXPRESSION) && trimmed.endsWith(END)
                    && trimmed.indexOf(END) == trimmed.length() - END.length()) {
                String expression = trimmed.substring(START_EXPRESSION.length(), trimmed.length() - END.length());
                return "var out = " + expression + "; // line 1";
            }
            List<String> lines = new ArrayList<String>();
            lines.add(buffered ? "var out = [];" : "var out = \"\";");
            int pos = 0;
            int line = 1;
            while (pos < text.length()) {
                // "<#" also matches "<#=". The two are told apart below.
                int start = text.indexOf(START_CODE, pos);
                if (start < 0) {
                    start = text.length();
                }
                if (start > pos) {
                    String literal = text.substring(pos, start);
                    lines.add(append(quote(literal)) + "; // line " + line);
                    // Counting the literal's newlines makes the next part's marker name the
                    // template line it starts on.
                    line += count(literal);
                }
                if (start >= text.length()) {
                    break;
                }
                int end = text.indexOf(END, start);
                if (end < 0) {
                    // The reported line is the template line where the unclosed tag opens.
                    throw new AlraNoJavaScriptException(null, "template", "Missing " + END + " for " + START_CODE + " opened", line, -1);
                }
                String part;
                if (text.startsWith(START_EXPRESSION, start)) {
                    part = text.substring(start + START_EXPRESSION.length(), end);
                    // Expression text is inserted as written, not quoted, so it must be a complete
                    // script expression.
                    lines.add(append(part) + "; // line " + line);
                } else {
                    part = text.substring(start + START_CODE.length(), end);
                    // Code text is copied unchanged. The marker is a line comment, so it must stay
                    // last on the generated line.
                    lines.add(part + "// line " + line);
                }
                // Newlines inside the tag count too, so "<# a\nb #>" advances the line by one.
                line += count(text.substring(start, end));
                pos = end + END.length();
            }
            if (buffered) {
                lines.add("out = out.join(\"\");");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(lines.get(i));
            }
            return sb.toString();
        }

        private String append(String expression)
        {
            return buffered ? "out.push(" + expression + ")" : "out += " + expression;
        }

        private static int count(String s)
        {
            int n = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\n') {
                    n++;
                }
            }
            return n;
        }

        /**
         * Besides quotes, backslashes and control characters, U+2028 and U+2029 are escaped. These
         * are line terminators in script and would break a string literal.
         */
        private static String quote(String s)
        {
            StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '"': sb.append("\\\""); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\u2028': sb.append("\\u2028"); break;
                    case '\u2029': sb.append("\\u2029"); break;
                    default: sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
    }
}
