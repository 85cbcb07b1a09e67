package com.alvilin.core.script.js;

import com.alvilin.core.AlraNoException;

/**
 * Turns a binding path with [] markers into JavaScript that walks each list with nested loops and
 * gathers the leaf values into one result array.
 */
public class VariableBindingScriptifier {

    public VariableBindingScriptifier() {
    }

    private String resultVar = "__result__";    //$NON-NLS-1$
    private String indentStr = "  ";            //$NON-NLS-1$

    /**
     * Compiles a variable binding expression with [] into JavaScript.
     * This class will help us compile variable binding expression
     * from 'Process.Task.Variable.Variable[].Variable' kind
     * of expression to a JavaSciprt string.
     *
     * @param bindingExpr the variable binding expression to compile
     * @return JavaScript string output
     */
    public String scriptify(String bindingExpr) throws AlraNoException {

        // The input must not be null. Only surrounding whitespace is removed, so a trailing "[] "
        // still counts as trailing.
        bindingExpr = bindingExpr.trim();

        // a trailing [] is simply dropped

        if (bindingExpr.endsWith("[]")) {    //$NON-NLS-1$
            // Only a trailing [] is dropped. The rest is returned as is when no earlier []
            // markers remain, else it is scriptified, so "a[].b[]" is handled as "a[].b".
            bindingExpr = bindingExpr.substring(0, bindingExpr.length() - 2);
            if (bindingExpr.indexOf("[]") == -1) {    //$NON-NLS-1$
                return bindingExpr;
            }
        }

        StringBuffer script = new StringBuffer(1024);
        StringBuffer buff = new StringBuffer(128);

        int loopCount = 0;
        int fromIndex = 0;
        int lastArrayEndIndex = -1;
        int indent = 0;
        boolean exit = false;

        while (!exit) {
            // Each pass finds the next [] after the last one handled. When none is left, the leaf
            // is emitted and the loop ends.
            int index = bindingExpr.indexOf("[]", fromIndex);    //$NON-NLS-1$
            if (index != -1) {

                int endIndex = index + 2;

                // The result array is declared once, before the first loop, so nested loops all
                // append to the same array.
                if (loopCount == 0) {
                    script.append(
                            "var " + resultVar +    //$NON-NLS-1$
                            " = new Array();");    //$NON-NLS-1$
                    script.append("\n");    //$NON-NLS-1$
                }

                loopCount++;

                // This is the text between the previous [] and this one, e.g. "Process.Task" for
                // the first [] of "Process.Task[].Var[].X".
                String exprPart = bindingExpr.substring(
                        lastArrayEndIndex != -1 ?
                        lastArrayEndIndex : 0,
                        index);

                // Names are numbered by depth (i1, cnt1, i2, cnt2) so nested loops never shadow
                // each other.
                String iterVar = "i" + loopCount;
                String iterCountVar = "cnt" + loopCount;

                // build var iterators

                String expr = buff + exprPart;

                buff.append(exprPart + "[" + iterVar + "]");    //$NON-NLS-1$ //$NON-NLS-2$

                // Each level opens two blocks, a null guard and a for loop, so indent rises by two
                // per []. The closing loop at the end depends on that.
                printIndent(script, indent);
                script.append("if(" + expr + " != null){");    //$NON-NLS-1$ //$NON-NLS-2$
                script.append("\n");    //$NON-NLS-1$
                indent++;

                printIndent(script, indent);
                script.append("for(");    //$NON-NLS-1$
                script.append(
                        "var " + iterVar + " = 0, "    //$NON-NLS-1$ //$NON-NLS-2$
                        );
                script.append(
                        iterCountVar +
                        " = " +    //$NON-NLS-1$
                        expr +
                        ".listLength; "    //$NON-NLS-1$
                        );
                script.append(
                        iterVar +
                        " < " +    //$NON-NLS-1$
                        iterCountVar +
                        "; "    //$NON-NLS-1$
                        );
                script.append(
                        iterVar +
                        "++"    //$NON-NLS-1$
                        );

                script.append("){");    //$NON-NLS-1$
                script.append("\n");    //$NON-NLS-1$
                indent++;

                lastArrayEndIndex = endIndex;
                fromIndex = endIndex;

            } else {
                String exprPart = bindingExpr.substring(fromIndex);
                String expr = buff + exprPart;

                if (loopCount != 0) {

                    printIndent(script, indent);
                    // Skips elements whose indexed path is null before the leaf is read. For
                    // "a[].b" the guard is "a[i1] != null" and the push is "a[i1].b".
                    script.append("if(" + buff + " != null){");    //$NON-NLS-1$ //$NON-NLS-2$
                    script.append("\n");    //$NON-NLS-1$
                    indent++;

                    printIndent(script, indent);
                    script.append(
                            resultVar + "[" + resultVar +    //$NON-NLS-1$
                            ".length] = " + expr + ";");    //$NON-NLS-1$ //$NON-NLS-2$
                    script.append("\n");    //$NON-NLS-1$
                    indent--;
                    printIndent(script, indent);
                    script.append("}\n");    //$NON-NLS-1$
                } else {
                    // With no [] at all the expression is returned unchanged and no script is
                    // built.
                    script.append(expr);
                }

                exit = true;
            }
        }

        if (loopCount != 0) {

            // Each iteration closes one for loop and its null guard, in reverse of the order they
            // were opened.
            for (int i = loopCount; i > 0; i--) {
                indent--;
                printIndent(script, indent);
                script.append("}");    //$NON-NLS-1$
                script.append("\n");    //$NON-NLS-1$

                indent--;
                printIndent(script, indent);
                script.append("}");    //$NON-NLS-1$
                script.append("\n");    //$NON-NLS-1$
            }

            // The bare result name last makes the script evaluate to the gathered array.
            script.append(resultVar);

        }

        return script.toString();

    }

    private void printIndent(StringBuffer buff, int indent) {
        for (int i = 0; i < indent; i++) {
            buff.append(indentStr);
        }
    }

}
