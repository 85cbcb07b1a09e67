/*
 * Checks that JSSyntaxSupport turns script text into a list of PathElements: identifier steps,
 * array markers and method steps. resolveExpressionPath takes a whole expression and gives null
 * when the text is not a plain path. resolveAutoCompletePath takes the path being typed at the end
 * of a longer script. The comparisons rely on PathElement equality.
 */
package com.alvilin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alvilin.core.JSSyntaxSupport.PathElement;

/** Expression paths of variables (Utilities.resolveClass, auto-complete) come from Rhino's own tokens. */
public class JSSyntaxSupportTest {

    private static PathElement id(String name) {
        return new PathElement(JSSyntaxSupport.PATH_ELEMENT_IDENTIFIER, name);
    }

    /**
     * One shared array marker; equality, not identity, makes it match the elements the resolver
     * produces.
     */
    private static final PathElement ARRAY = new PathElement(JSSyntaxSupport.PATH_ELEMENT_ARRAY);

    @Test
    public void expressionPathNamesEachStepAndSkipsSubscripts() throws Exception {
        List<PathElement> path = JSSyntaxSupport.resolveExpressionPath("tw.local.order.items[tw.local.i + 1].price");
        // The subscript's contents, tw.local.i + 1, add no elements; only one ARRAY marker stands
        // for the brackets.
        assertEquals(Arrays.asList(id("tw"), id("local"), id("order"), id("items"), ARRAY, id("price")), path);
        // A final listSelected step resolves to an array marker, not to an identifier.
        assertEquals(Arrays.asList(id("customers"), ARRAY), JSSyntaxSupport.resolveExpressionPath("customers.listSelected"));
    }

    @Test
    public void expressionsThatAreNotPathsGiveNoPath() throws Exception {
        assertNull(JSSyntaxSupport.resolveExpressionPath("a + b"));
        assertNull(JSSyntaxSupport.resolveExpressionPath("a b"));
        assertNull(JSSyntaxSupport.resolveExpressionPath(".a"));
        assertNull(JSSyntaxSupport.resolveExpressionPath("   "));
    }

    @Test
    public void autoCompletePathIsTheExpressionBeingTypedAtTheEnd() throws Exception {
        List<PathElement> path = JSSyntaxSupport.resolveAutoCompletePath("var x = 1;\nif (tw.local.a[0].b(x).c");
        // The call b(x) becomes a METHOD element named b. The earlier statement and the open "if
        // (" are not part of the path.
        assertEquals(Arrays.asList(id("tw"), id("local"), id("a"), ARRAY, new PathElement(JSSyntaxSupport.PATH_ELEMENT_METHOD, "b"), id("c")),
                path);
    }
}
