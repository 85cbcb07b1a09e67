package com.alvilin.core.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alvilin.client.SystemToolkit;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.server.core.SymbolTable;

/**
 * Server-side JavaScript. A script runs the way ExecutionContext runs it (a JavaScriptRunner with the
 * symbol table set, evaluated under an execution context of a snapshot), reading and writing tw.local.
 */
public class JavaScriptRunnerTest {

    private SymbolTable symbols;
    private JavaScriptRunner runner;
    private JSExecutionContext context;

    @Before
    public void setUp() throws Exception {
        VersioningContext snapshot = VersioningContext.forSnapshot(SystemToolkit.findDefaultSnapshotForSystemToolkit());
        context = new SimpleExecutionContext(snapshot, DependencyPath.EMPTY_PATH, snapshot);
        symbols = new SymbolTable();
        runner = new JavaScriptRunner();
        runner.setSymbolTable(symbols);
    }

    @After
    public void tearDown() {
        runner.dispose();
    }

    private Object run(String script) {
        return runner.evalExpression(new JSScript(script), "test", false, context);
    }

    @Test
    public void scriptReadsAndWritesLocalVariables() {
        symbols.set("local.count", Integer.valueOf(2));
        Object result = run("tw.local.total = tw.local.count * 3; tw.local.total + 1");
        assertEquals(7, ((Number) result).intValue());
        assertEquals(6, ((Number) symbols.get("local.total")).intValue());
        run("tw.local.name = 'order ' + tw.local.total;");
        assertEquals("order 6", symbols.get("local.name"));
    }

    @Test
    public void xmlVariableIsReadThroughTheElementScriptable() throws Exception {
        Element order = XMLUtilities.stringToElement("<order><item price='2'/><item price='5'/></order>");
        symbols.set("local.order", order);
        Object result = run("var sum = 0; var items = tw.local.order.xpath('item');"
                + " for (var i = 0; i < items.length; i++) sum += Number(items[i].getAttribute('price')); sum");
        assertEquals(7, ((Number) result).intValue());
    }

    @Test
    public void scriptErrorsComeBackAsScriptExceptions() {
        try {
            run("\nthrow 'no customer';");
            fail("a thrown string must fail the script");
        } catch (AlraNoJavaScriptException e) {
            assertEquals("no customer", e.getScriptMessage());
            assertEquals("test", e.getSourceName());
            assertEquals(2, e.getLine());
        }
        try {
            run("tw.local.missing.name");
            fail("reading a property of an unset variable must fail the script");
        } catch (AlraNoJavaScriptException e) {
            // Rhino's own errors keep their error name
            assertEquals("TypeError", e.getSourceName());
        }
    }

    /** tw.system's members that its abstract base declares (functions and properties) reach the script. */
    @Test
    public void systemMembersOfTheAbstractBaseReachTheScript() {
        assertEquals("&lt;b&gt; string", run("tw.system.escapeHtml('<b>') + ' ' + typeof tw.system.version"));
    }

    /** A TWDate made from date-and-time text keeps the hour of the day: 12:30 is after noon, not after midnight. */
    @Test
    public void dateFromTextKeepsTheHourOfTheDay() {
        assertEquals(12, ((Number) run("new TWDate('2024-01-31 12:30:00.0').getHours()")).intValue());
    }

    /** A TWDate's UTC day of the week set to the value its getter returns leaves the date where it was. */
    @Test
    public void utcDayOfWeekSetToItsOwnValueKeepsTheDate() {
        assertEquals(0, ((Number) run("var d = new TWDate('2024-01-31 12:30:00.0'); var t = d.getTime();"
                + " d.setUTCDay(d.getUTCDay()); d.getTime() - t")).intValue());
    }

    /** One user name without a comma is a list of users for a role's membership. */
    @Test
    public void singleUserNameIsAListOfUsers() {
        Utilities.validateString("tw_admin", true, RoleMembershipHelper.REGEX_USERS_CSV);
    }

    /** The shell (main) keeps one scope for its run: a function defined in one input is called in the next. */
    @Test
    public void shellInputsShareTheScopeOfTheRun() {
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream results = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("function twice(x) { return 2 * x; }\ntwice(21)\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        System.setErr(new PrintStream(results));
        try {
            runner.interactiveEvaluation();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        String[] lines = results.toString().trim().split("\\R");
        assertEquals(results.toString(), "42", lines[lines.length - 1]);
    }

    @Test
    public void runnersAreDisposedInReverseOrderOfCreation() {
        JavaScriptRunner inner = new JavaScriptRunner();
        assertTrue(JavaScriptRunner.getThreadsCurrentRunner() == inner);
        try {
            runner.dispose();
            fail("disposing a runner below the top of the stack must fail");
        } catch (RuntimeException expected) {
            // the top frame (inner) was popped by the failed call; runner is on top again
        }
        assertTrue(JavaScriptRunner.getThreadsCurrentRunner() == runner);
    }

    /** A shallow copy of an XML variable has no children and leaves the original's children where they were. */
    @Test
    public void shallowCloneLeavesTheChildrenOfTheOriginal() throws Exception {
        symbols.set("local.order", XMLUtilities.stringToElement("<order><item price='2'/><item price='5'/></order>"));
        assertEquals("0,2", String.valueOf(run("var copy = tw.local.order.cloneNode(false);"
                + " copy.xpath('item').length + ',' + tw.local.order.xpath('item').length")));
    }
}
