/*
 * Checks that a connector definition in XML drives a reflective call on the nested Pricing class.
 * run parses the definition into a JavaConnectorConfiguration, gives it and the input map to a
 * JavaReflectionConnector bound to the system toolkit's default snapshot, executes it and returns
 * the output map. definition and param build that XML. The tests cover argument mapping, a null
 * for a missing input, an instance method, a result dropped when there is no output mapping, and
 * failures that come back as ConnectorException.
 */
package alrano.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alvilin.client.SystemToolkit;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.core.JavaConnectorConfiguration;

/**
 * The Java connector calls a method by reflection in the managed asset class loader of a snapshot. Its
 * configuration is loaded from the stored definition as JavaConnectorWorker loads it, inputs are the values of the
 * mapped arguments, and the return value comes back under the output mapping's argument.
 */
public class JavaReflectionConnectorTest {

    /** The class a connector of the test calls. */
    public static class Pricing {
        /**
         * label's result includes this instance field, so "tea in EUR" can only come from a call
         * on a Pricing object.
         */
        private final String currency = "EUR";

        public static double total(int quantity, Double price) {
            // A null price counts as 1.0, so quantity 3 with no price gives 3.0.
            return quantity * (price == null ? 1.0 : price.doubleValue());
        }

        public String label(String item) {
            return item + " in " + currency;
        }

        /**
         * This method always throws, so the test can look for its message at the bottom of the
         * connector's cause chain.
         */
        public static String reject(String reason) throws Exception {
            throw new IllegalStateException("rejected: " + reason);
        }
    }

    /**
     * The order matters: the configuration is loaded before setConfig, and the inputs are set
     * before execute. The output map is read only after execute.
     */
    private static Map<String, Object> run(String definition, Map<String, Object> inputs) throws Exception {
        JavaConnectorConfiguration config = new JavaConnectorConfiguration();
        config.loadFromElement(XMLUtilities.stringToElement(definition));
        JavaReflectionConnector connector = new JavaReflectionConnector(
                VersioningContext.forSnapshot(SystemToolkit.findDefaultSnapshotForSystemToolkit()));
        connector.setConfig(config);
        connector.setInputParameter(inputs);
        connector.execute();
        return connector.getOutputParameter();
    }

    private static String definition(String method, String inputs, String output) {
        // getName gives the binary name of the nested class, with a '$' before Pricing, and that
        // name is what goes into javaClassName.
        return "<connector><javaClassName>" + Pricing.class.getName() + "</javaClassName><isCompatible>false</isCompatible>"
                + "<methodName>" + method + "</methodName><inputRecord>" + inputs + "</inputRecord><outputRecord>" + output
                + "</outputRecord></connector>";
    }

    private static String param(String argument, String type, String nativeType) {
        // Every element uses the parameter name 'p'. The argument is the key in the input or
        // output map. In these tests nativeType matches the method's declared parameter type, such
        // as int for quantity and java.lang.Double for price.
        return "<element parameter='p' argument='" + argument + "' type='" + type + "' nativeType='" + nativeType + "'/>";
    }

    @Test
    public void staticMethodIsCalledWithTheMappedArguments() throws Exception {
        Map<String, Object> inputs = new HashMap<String, Object>();
        inputs.put("tw.local.quantity", 3);
        inputs.put("tw.local.price", 2.5);
        Map<String, Object> out = run(definition("total",
                param("tw.local.quantity", "java.lang.Integer", "int") + param("tw.local.price", "java.lang.Double", "java.lang.Double"),
                param("tw.local.total", "java.lang.Double", "double")), inputs);
        // 3 × 2.5 = 7.5. A delta of 0.0 demands the exact value.
        assertEquals(7.5, (Double) out.get("tw.local.total"), 0.0);

        // an argument missing from the inputs is passed as null
        inputs.remove("tw.local.price");
        out = run(definition("total",
                param("tw.local.quantity", "java.lang.Integer", "int") + param("tw.local.price", "java.lang.Double", "java.lang.Double"),
                param("tw.local.total", "java.lang.Double", "double")), inputs);
        // With the price removed, the connector passes null, so the total is 3 × 1.0 = 3.0.
        assertEquals(3.0, (Double) out.get("tw.local.total"), 0.0);
    }

    @Test
    public void instanceMethodRunsOnANewInstance() throws Exception {
        Map<String, Object> inputs = new HashMap<String, Object>();
        inputs.put("tw.local.item", "tea");
        Map<String, Object> out = run(definition("label", param("tw.local.item", "java.lang.String", "java.lang.String"),
                param("tw.local.label", "java.lang.String", "java.lang.String")), inputs);
        // "tea" + " in " + "EUR".
        assertEquals("tea in EUR", out.get("tw.local.label"));
        // no output mapping: the result is not kept
        out = run(definition("label", param("tw.local.item", "java.lang.String", "java.lang.String"), ""), inputs);
        assertNull(out.get("tw.local.label"));
    }

    @Test
    public void failuresComeBackAsConnectorExceptions() throws Exception {
        Map<String, Object> inputs = new HashMap<String, Object>();
        inputs.put("tw.local.reason", "no stock");
        try {
            run(definition("reject", param("tw.local.reason", "java.lang.String", "java.lang.String"), ""), inputs);
            fail("an exception of the called method must fail the connector");
        } catch (ConnectorException e) {
            // String.valueOf(e) is the assertion message, so a failure prints the whole exception.
            assertTrue(String.valueOf(e), rootCause(e).getMessage().contains("rejected: no stock"));
        }
        try {
            // label declares a String parameter, so a mapping with nativeType int names no
            // existing signature.
            run(definition("label", param("tw.local.item", "java.lang.Integer", "int"), ""), inputs);
            fail("a method with other parameter types must not be found");
        } catch (ConnectorException e) {
            assertTrue(String.valueOf(e), rootCause(e) instanceof NoSuchMethodException);
        }
    }

    private static Throwable rootCause(Throwable t) {
        // The loop stops when there is no cause or when the cause is the throwable itself, which
        // guards against a self-referencing chain.
        while (t.getCause() != null && t.getCause() != t)
            t = t.getCause();
        return t;
    }
}
