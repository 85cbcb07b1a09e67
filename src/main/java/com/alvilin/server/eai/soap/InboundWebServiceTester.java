/*
 * Runs a test call against one of the server's own web services. It first evaluates each parameter
 * value as an embedded script expression. It then builds a SOAP connector configuration from the
 * configured base URL, namespace and extension, and reads the service's WSDL to type the
 * operation's input and output parameters. Finally it executes the connector and returns its
 * outputs with the namespaces removed from the keys. The caller's parameter map is rewritten in
 * place: values are replaced by script results and keys are namespace-qualified, so the order of
 * these steps matters.
 */
package com.alvilin.server.eai.soap;

import com.alvilin.client.persistence.SOAPConnectorConfiguration;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.WebServicesOverrideDefaultsConfig;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.data.wsdl.TWOperationData;
import com.alvilin.data.wsdl.TWOperationParameterData;
import com.alvilin.data.wsdl.TWPortData;
import com.alvilin.data.wsdl.TWServiceData;
import com.alvilin.data.wsdl.TWWSDLData;
import com.alvilin.server.eai.core.ConnectorParameter;
import com.alvilin.server.eai.soap.wsdl.TWWSDLDataBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

import alrano.connector.SOAPConnector;

public class InboundWebServiceTester {

    private static Category logger = Logger.getLogger(InboundWebServiceTester.class);

    /**
     * These settings are read once, when the class is initialized, so later configuration changes
     * are not seen by this class.
     */
    private static final String WSDL_BASE_URL = TWConfiguration.getInstance().getCommon().getWebservices().getBaseUrl();
    private static final String WSDL_BASE_NAMESPACE = TWConfiguration.getInstance().getCommon().getWebservices().getBaseNamespace();
    private static final String WEB_SERVICES_EXTENTION = TWConfiguration.getInstance().getCommon().getWebservices().getExtention();
    /**
     * Appended to the service name to form the port name, so a service "Orders" is looked up on
     * port "OrdersSoap".
     */
    private static final String PORT_EXTENSION = "Soap";

    private InboundWebServiceTester() {
    }

    /**
     * Keys and values of params must be Strings, because the helper methods cast them. Every key
     * still unqualified after script evaluation is rewritten to "{namespace}key" before the call,
     * and the returned map uses unqualified local names.
     */
    public static Map callWebService(VersioningContext rootContext, DependencyPath dependencyPath, VersioningContext currentContext, String webServiceName, String operationName, Map<Object,Object> params) throws AlraNoException {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("BEGIN: callWebService(), webServiceName = " + webServiceName + ", operationName = " + operationName + ", params = " + params);
            }

            // This must run while keys are still unqualified; the qualifying step below removes
            // and re-adds entries.
            processJSCode(rootContext, dependencyPath, currentContext, params);

            SOAPConnector connector = new SOAPConnector();
            SOAPConnectorConfiguration config = new SOAPConnectorConfiguration();
            // With base URL B, service "Orders" and extension E, the WSDL is fetched from
            // B/OrdersE?WSDL.
            config.setWsdlURI(WSDL_BASE_URL + "/" + webServiceName + WEB_SERVICES_EXTENTION + "?WSDL");
            config.setSendNamespacePrefixOnParameters(true);

            //build qualified service name
            String wsNamespace = getSchemaNamespace(webServiceName);
            // The "{ns}local" form is what QName.valueOf parses, so the service lookup below
            // matches on both namespace and local name.
            config.setServiceName("{" + wsNamespace + "}" + webServiceName);
            //get standard port name
            config.setPortName(webServiceName + PORT_EXTENSION);
            //set operation name
            config.setOperationName(operationName);

            //qualify parameter names with the schema namespace
            addSchemaNamespace(params, wsNamespace);

            //get wsdl parsing data
            TWWSDLData wsdlData = TWWSDLDataBuilder.getWSDLData(config.getWsdlURI(), null, null, null);
            // An unknown service name becomes an explicit error here rather than a later failure.
            TWServiceData serviceData = wsdlData.getServiceByName(QName.valueOf(config.getServiceName()));
            if (serviceData == null) {
                throw new AlraNoException("Cannot find service '" + config.getServiceName() + "'.");
            }
            TWPortData portData = serviceData.getPortByName(QName.valueOf(config.getPortName()));
            TWOperationData operationData = portData.getOperationByName(QName.valueOf(config.getOperationName()));

            //calc input params
            ArrayList<ConnectorParameter> connectorInputParameters = new ArrayList<ConnectorParameter>();
            // Each input part declared in the WSDL becomes a connector parameter. Simple XSD types
            // are declared as "String" and everything else as the script object class; the output
            // loop below applies the same rule.
            for (Iterator iterator = operationData.getInputParameters().iterator(); iterator.hasNext();) {
                TWOperationParameterData current = (TWOperationParameterData)iterator.next();
                String type = OutboundWSHelper.isSimpleType(current.getType()) ? "String" : "com.alvilin.core.script.js.TWObject";
                connectorInputParameters.add(new ConnectorParameter(current.getName().toString(), type, null, null));
            }
            config.setInputParameters(connectorInputParameters);

            //calc output params
            ArrayList<ConnectorParameter> connectorOutputParameters = new ArrayList<ConnectorParameter>();
            for (Iterator iterator = operationData.getOutputParameters().iterator(); iterator.hasNext();) {
                TWOperationParameterData current = (TWOperationParameterData)iterator.next();
                String type = OutboundWSHelper.isSimpleType(current.getType()) ? "String" : "com.alvilin.core.script.js.TWObject";
                connectorOutputParameters.add(new ConnectorParameter(current.getName().toString(), type, null, null));
            }
            config.setOutputParameters(connectorOutputParameters);

            // At this point params holds evaluated values under keys of the form
            // "{namespace}name".
            connector.setInputParameters(params);
            connector.setConfiguration(config);
            connector.setName("Connector for testing AlraNo WebService " + webServiceName);

            connector.execute();
            Map<Object,Object> result = connector.getOutputParameters();

            // Output keys such as "{ns}total" come back as "total", matching the unqualified names
            // the caller passed in.
            removeSchemaNamespace(result);

            if (logger.isDebugEnabled()) {
                logger.debug("END: callWebService(), result = " + result);
            }
            return result;
        }
        catch (Exception ex) {
            // Every failure, including URI syntax errors, reaches the caller as a
            // AlraNoException.
            throw AlraNoException.asAlraNoException(ex);
        }
    }

    /**
     * Determines the schema namespace of a web service, either from its override
     * settings or derived from the base URL and base namespace.
     *
     * @param webServiceName name of the web service
     * @return the schema namespace
     * @throws URISyntaxException if the derived web service URL is malformed
     */
    private static String getSchemaNamespace(String webServiceName) throws URISyntaxException {
        //get schema namespace from settings if exists
        WebServicesOverrideDefaultsConfig wsConfig = TWConfiguration.getInstance().getCommon().getWebservices().findOverrideDefaultSettingsForWebService(webServiceName);
        // An override configured for this service takes precedence over the derived namespace.
        if (wsConfig != null) {
            return wsConfig.getSchemaNamespace();
        }

        String wsNamespaceURL = WSDL_BASE_URL + "/" + webServiceName + WEB_SERVICES_EXTENTION;
        // With base namespace N and a base URL whose path is "/ws", service "Orders" gives N +
        // "/ws/OrdersE". If no base namespace is set, the whole URL is used and no URI is parsed,
        // so a URISyntaxException can only arise in the first branch.
        return WSDL_BASE_NAMESPACE != null ? (WSDL_BASE_NAMESPACE + new URI(wsNamespaceURL).getPath()) : wsNamespaceURL;
    }

    /**
     * Iterates over a copy because entries are removed and re-added during the loop; doing that on
     * the live key set would fail for standard maps. Keys already carrying a namespace are left as
     * they are. If both "amount" and "{N}amount" exist, the value from "amount" overwrites the
     * qualified one.
     */
    private static void addSchemaNamespace(Map<Object,Object> parameters, String namespace) {
        Map<Object,Object> copy = new HashMap<Object,Object>(parameters);
        for (Iterator iterator = copy.keySet().iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();
            QName qname = QName.valueOf(key);
            if (qname.getNamespaceURI().length() == 0) {
                Object value = parameters.get(key);
                parameters.remove(key);
                parameters.put("{" + namespace + "}" + key, value);
            }
        }
    }

    /**
     * Any key with a namespace is reduced to its local part. Two keys with the same local part in
     * different namespaces collapse into one entry, and which value survives depends on the copy's
     * iteration order.
     */
    private static void removeSchemaNamespace(Map<Object,Object> parameters) {
        Map<Object,Object> copy = new HashMap<Object,Object>(parameters);
        for (Iterator iterator = copy.keySet().iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();
            QName qname = QName.valueOf(key);
            if (qname.getNamespaceURI().length() > 0) {
                Object value = parameters.get(key);
                parameters.remove(key);
                parameters.put(qname.getLocalPart(), value);
            }
        }
    }

    /**
     * Only values are replaced, never keys, so iterating the live key set while calling put is
     * valid. A single execution context is shared by all parameters, and a non-String value fails
     * the cast.
     */
    private static void processJSCode(VersioningContext rootContext, DependencyPath dependencyPath, VersioningContext currentContext, Map<Object,Object> parameters) {
        Iterator<Object> iterator = parameters.keySet().iterator();
        SimpleExecutionContext jsExecCtx = new SimpleExecutionContext(rootContext, dependencyPath, currentContext);
        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            String parameterValue = (String)parameters.get(key);

            Object value = evaluateJSValueDuringTestExecute(jsExecCtx, key, parameterValue);

            parameters.put(key, value);
        }
    }

    /**
     * The runner is disposed in the finally block, so it is released even when evaluation throws.
     * The property name is passed to evalExpression along with the script.
     */
    private static Object evaluateJSValueDuringTestExecute(JSExecutionContext jsExecCtx, String propName, String value) {
        String script = EmbededJScript.parseToScript(value, "");
        JavaScriptRunner javaScriptRunner = new JavaScriptRunner();
        try {
            Object result = javaScriptRunner.evalExpression(script, propName, false, jsExecCtx);
            return result;
        }
        finally {
            javaScriptRunner.dispose();
        }
    }
}
