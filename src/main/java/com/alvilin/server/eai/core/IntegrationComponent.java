/*
 * Wraps one integration connector so a process can run it: it reads the connector definition,
 * discovers input and output properties, fills the inputs, invokes the connector and binds its
 * outputs back through a Resolver. Two connector styles are handled side by side. Connector2
 * objects are created by class name and given maps keyed by parameter name. Older Connector beans
 * are built by XPathWizard from XML metadata, and their properties are keyed by XPath. The execute
 * path needs an IC and runs resolveInputProperties, bindConnectorInputProperties,
 * doExecuteConnector and bindOutputProperties in that order; testExecute runs the same steps with
 * caller-supplied inputs and a stub resolver that writes results into the output properties.
 */
package com.alvilin.server.eai.core;

import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.client.persistence.ConnectorDefFactory;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.Elements;
import com.alvilin.core.IndexedMap;
import com.alvilin.core.TWConstants;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.Resolver;
import com.alvilin.server.eai.engine.BeanSerializationEngine;
import com.alvilin.server.eai.engine.BeanSerializationException;
import com.alvilin.server.eai.util.XPathWizard;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

import alrano.TWObjectFactory;
import alrano.connector.InternalReflectionConnector;
import alrano.connector.SOAPConnector;

public class IntegrationComponent implements Serializable
{

    private static final Category cat = Logger.getLogger(IntegrationComponent.class.getName());

    /**
     * Legacy connector bean that bindConnectorInputProperties builds from the XPath-filled
     * metadata; it is used only when the definition is not a Connector2.
     */
    private Connector _connector;

    /**
     * Instance created by reflection in bindConnectorInputProperties when the definition is a
     * Connector2; doExecuteConnector and bindOutputProperties read it afterwards.
     */
    private Connector2 _connector2;

    // properties
    private IndexedMap _inputProperties = null;
    /**
     * Keyed by XPath for XML-described connectors and by parameter name for Connector2 ones; the
     * input map above follows the same keying.
     */
    private IndexedMap _outputProperties = null;
    private Element _connectorMetaData = null;
    private ID<POType.Connector> _connectorId = null;
    /**
     * Set only by the IC constructor; execute requires it, and its compiled script cache is passed
     * to every evaluation and every resolver bind.
     */
    private IC ic = null;
    /**
     * Set as a side effect of getConnectorMetaData, so it stays null for instances built from a
     * bare Element; the Connector2 checks in discovery test for that null.
     */
    private ConnectorDef connectorDef;
    /**
     * Static, so parsed metadata of system connectors is shared by all instances, keyed by
     * connector id.
     */
    private static Hashtable _connMetaDataCache = null; 
    /**
     * Points at the output property whose value is being handed to the resolver, which lets the
     * stub resolver in testExecute know where to write; transient, so it is not serialized.
     */
    private transient Property _boundOutputProperty = null;

    /**
     * Records the definition in connectorDef, then returns the metadata element. For system
     * connectors a cached element is looked up and cloned, so changes to the returned tree do not
     * reach the cached one. While _connectorMetaData is still null, the XML definition is parsed,
     * that parsed element is what gets returned, and it is cached for system connectors. A parse
     * failure is wrapped as ConnectorException.
     */
    private synchronized Element getConnectorMetaData(ConnectorDef connectorDef) throws ConnectorException
    {
        this.connectorDef = connectorDef;

        Element ret = null;

        if (_connMetaDataCache == null)
            _connMetaDataCache = new Hashtable();
        
        if (connectorDef.getIsSystem()) {
            // check the cache first if it's a system connector
            ret = (Element)_connMetaDataCache.get(connectorDef.getId());
            
            if (ret != null)
                ret = (Element)ret.clone();
        }
        
        if (_connectorMetaData == null)
        {
            String xmlConnectorDefintion = connectorDef.getDefinition();
            try {
                ret = Elements.toElement(xmlConnectorDefintion);
            } catch (JDOMException jde) {
                throw new ConnectorException(jde);
            }
            if (connectorDef.getIsSystem()) {
                // cache the connector metadata
                _connMetaDataCache.put(connectorDef.getId(), ret);
            }
        }
        
        return ret;
    }
    

    /**
     * Takes metadata from the definition, which also sets connectorDef, and then discovers
     * properties so Connector2 definitions get name-keyed maps; discovery must come after the
     * metadata call because it reads both fields.
     */
    public IntegrationComponent(ConnectorDef connector) throws ConnectorException
    {
        _connectorId = connector.getId();
        _connectorMetaData = getConnectorMetaData(connector);
        discoverProperties();
    }

    /**
     * Restores a configured component: the property maps come from the IC's stored delegates
     * rather than from discovery, and the definition is looked up by the IC's connector reference
     * within its versioning context.
     */
    public IntegrationComponent(IC ic) throws AlraNoException
    {
        this.ic = ic;
        _inputProperties = Property.delagates2PropertiesMap(ic.getInputProperties());
        _outputProperties = Property.delagates2PropertiesMap(ic.getOutputProperties());
        ConnectorDefFactory connectorFactory = ConnectorDefFactory.getInstance();

        ConnectorDef connectorDef = connectorFactory.findByPrimaryKey(ic.getVersioningContext(), ic.getConnectorRef());
        _connectorMetaData = getConnectorMetaData(connectorDef);
    }
    
    /**
     * Discovery here has no connectorDef, so it uses the xpath-based discovery on the element.
     */
    public IntegrationComponent(Element connectorElement) throws ConnectorException
    {
        _connectorMetaData = connectorElement;
        discoverProperties();
    }
    
    // accessors
    public Connector getConnector()
    {
        return _connector;
    }

    public ID<POType.Connector> getConnectorId()
    {
        return _connectorId;
    }

    public void setConnectorId(ID<POType.Connector> newConnectorId)
    {
        _connectorId = newConnectorId;
    }

    public Element getConnectorMetaData()
    {
        return _connectorMetaData;
    }

    public void setConnectorMetaData(Element newConnectorMetaData)
    {
        _connectorMetaData = newConnectorMetaData;
    }

    public IndexedMap getInputProperties()
    {
        return _inputProperties;
    }

    public void setInputProperties(IndexedMap newInputProperties)
    {
        _inputProperties = newInputProperties;
    }

    public void setIsTemplate(boolean newIsTemplate)
    {

    }

    public IndexedMap getOutputProperties()
    {
        return _outputProperties;
    }

    public void setOutputProperties(IndexedMap newOutputProperties)
    {
        _outputProperties = newOutputProperties;
    }
    
    private ExecutionContext executionContext = null;
    /**
     * evaluates this components parameter value...
     * 
     * @param data     ScriptCache - precompiled scripts
     * @param text String - value to evaluate
     * @param fieldname String - field name
     * @param returnResultAsString boolean - whether the result is returned as a string
     * @return Returns a Object
     */
    public Object parseComponentValue(ScriptCache data, String text, String fieldname, boolean returnResultAsString) {
        // The context is taken from the registry on the first call only and kept for the life of
        // this object, so later calls and the invoke step in execute all use that same context.
        if(executionContext == null) {
            executionContext = ExecutionContextRegistry.getExecutionContext();
        }
        return executionContext.parseComponentValue(data, text, fieldname, returnResultAsString);
    }
    
    
    /**
     * Needs connectorDef set. For Connector2, instantiates the named class through its no-argument
     * constructor, configures it and hands over a map of each input's object value, so
     * resolveInputProperties or testExecute must have filled those object values first. Otherwise
     * each input's string value is written into the metadata at its XPath key, and the wizard
     * builds the legacy Connector bean from the filled tree. Any failure, including reflection
     * errors, becomes a ConnectorException.
     */
    public void bindConnectorInputProperties() throws ConnectorException {
        try {
            if (connectorDef.isConnector2()) {
                _connector2 = (Connector2) Class.forName(connectorDef.getConnector2ClassName()).newInstance();
                // Internal reflection connectors take the raw definition element instead of the
                // parsed configuration.
                if (!connectorDef.isInternalReflectionConnector())
                    _connector2.setConfiguration(connectorDef.getConnectorConfiguration());
                else 
                    ((InternalReflectionConnector)_connector2).setConfig(connectorDef.getDefinitionAsElement());
                // SOAP connectors additionally receive the whole definition.
                if (_connector2 instanceof SOAPConnector)
                    ((SOAPConnector)_connector2).setConnectorDef(connectorDef);
                _connector2.setName(connectorDef.getName());
                Iterator iterator = getInputProperties().keys();
                HashMap parameterValues = new HashMap();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();

                    Property property = (Property) getInputProperties().get(key);
                    parameterValues.put(key, property.getObjectValue());
                }
                _connector2.setInputParameters(parameterValues);
            } else {
                XPathWizard xpw = new XPathWizard(getConnectorMetaData());
                Iterator iter = getInputProperties().keys();
                while (iter.hasNext()) {
                    String xpathKey = (String) iter.next();
                    Property p = (Property) getInputProperties().get(xpathKey);
                    if (cat.isDebugEnabled()) {
                        cat.debug("bindConnectorInputProperties(...) xpathKey " + xpathKey + " p.getValue() " + p.getValue());
                    }
                    xpw.setValueInElement(xpathKey, p.getValue());
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("XPathWizard value = " + xpw);
                }
                _connector = (Connector) xpw.getBean();
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        }

    }

    /**
     * binds placed outbound data into process data system for access by the end user only.
     *
     * @throws ConnectorException exception binding properties.
     */
    public void bindOutputProperties(boolean resolve, Resolver resolver) throws ConnectorException
    {
        try
        {
            if (cat.isDebugEnabled())
            {
                cat.debug("[IntegrationComponent] bindOutputProperties(resolver: " + resolver + " )");
            }
            String outputVariableSymbol;
            Object outputVariableValue;
            // Connector2 route: each output value is read from the connector's output map by the
            // property's name, while the property's own value supplies the target symbol.
            if (connectorDef.isConnector2()) {
                Iterator iterator = _outputProperties.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Property outputProperty = (Property)_outputProperties.get(key);
                    outputVariableSymbol = getOutputVariableSymbol(outputProperty, key, resolve);
                    outputVariableValue = _connector2.getOutputParameters().get(outputProperty.getName());
                    // Set before bind so the resolver can tell which property this value belongs
                    // to.
                    _boundOutputProperty = outputProperty;
                    int period = ProcessServerInstrumentations.icResolve.begin();
                    try {
                        resolver.bind(outputVariableSymbol, outputVariableValue, ic.compiled);
                    } finally {
                        ProcessServerInstrumentations.icResolve.end(period);
                    }
                }
            } else {
                Element newOutputValueElement = null;
    
                int period = ProcessServerInstrumentations.icBindOutputBuildXML.begin();
                XPathWizard xpw;
                try {
                    // The wizard reads the executed legacy bean so that each output XPath can be
                    // looked up in its result.
                    xpw = new XPathWizard(_connector);
                } finally {
                    ProcessServerInstrumentations.icBindOutputBuildXML.end(period);
                }
                
                Iterator iter = _outputProperties.iterator();
                while (iter.hasNext())
                {
                    IndexedMap.Entry entry = (IndexedMap.Entry) iter.next();
                    String xpath = entry.getKey().toString();
                    Property outputProperty = (Property) entry.getValue();
    
                    if (cat.isDebugEnabled())
                    {
                        cat.debug("[IntegrationComponent] bindOutputProperties( getting Element From XPath: " + xpath + " )");
                    }
    
                    // Entries without a property are skipped, as are XPaths missing from the
                    // result further down.
                    if (outputProperty == null)
                    {
                        continue;
                    }
    
                    period = ProcessServerInstrumentations.icBindOutputXPath.begin();
                    try {
                        newOutputValueElement = xpw.getElementFromXPath(xpath);
                    } finally {
                        ProcessServerInstrumentations.icBindOutputXPath.end(period);
                    }
    
                    if (newOutputValueElement == null)
                    {
                        if (cat.isDebugEnabled()) {
                            cat.debug("xpath: " + xpath + " was not found in returned OutputRecord: " + xpw.toString());
                        }
                        continue;
                    }
                    
                    // For an element with children, such as <order><id>7</id></order>, the whole
                    // element is bound, or only its first child when the element carries an
                    // isElementValue attribute; a leaf such as <id>7</id> yields its text "7".
                    if (!newOutputValueElement.getChildren().isEmpty()) {
                        // if the 'isElementValue' attribute exists, the first child is bound rather than the whole element
                        if (newOutputValueElement.getAttributeValue("isElementValue") != null)
                            outputVariableValue = newOutputValueElement.getChildren().get(0);
                        else
                            // return whole element as a value
                            outputVariableValue = newOutputValueElement;
                    } else {
                        outputVariableValue = newOutputValueElement.getText();
                    }
                    
                    outputVariableSymbol = getOutputVariableSymbol(outputProperty, xpath, resolve);
                    _boundOutputProperty = outputProperty;
                    
                    if (cat.isDebugEnabled())
                    {
                        cat.debug("[IntegrationComponent] setting value into Resolver(outputVariableSymbol: " + outputVariableSymbol + ", outputVariableValue: "
                                + outputVariableValue + ")");
                    }
                    
                    period = ProcessServerInstrumentations.icResolve.begin();
                    try {
                        resolver.bind(outputVariableSymbol, outputVariableValue, ic.compiled);
                    } finally {
                        ProcessServerInstrumentations.icResolve.end(period);
                    }
                }
            }
            if (cat.isDebugEnabled())
            {
                cat.debug("[IntegrationComponent] bindOutputProperties(returning resolver: " + resolver + " )");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ConnectorException(e);
        }
    }

    /**
     * Derives the symbol to bind to from the property's value. A null or empty value gives null.
     * With resolve true the text is evaluated as an expression and its string result is used; with
     * resolve false, as in testExecute, the text is returned unchanged.
     */
    private String getOutputVariableSymbol(Property property, String xpath, boolean resolve) 
    {
        if (property.getValue() != null && !property.getValue().equals(""))
        {
            if (resolve)
                return (String)parseComponentValue(ic.compiled, property.getValue(), property.getValue(), true);
            else
                return property.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * To leaf or not to leaf?
     */
    private static boolean isTypeLeafWorthy(String type)
    {
        // Example: null, "  " (empty after trim), "void" and "java.lang.Void" are rejected, while
        // "java.lang.String" passes.
        if ((type == null) || (type.trim().length() == 0) || (void.class.getName().equals(type)) || (Void.class.getName().equals(type)))
        {
            return false;
        }
        return true;
    }
    
    private static boolean isElementLeafWorthy(Element potentialLeaf)
    {
        // An element qualifies only when it is present and its type attribute passes
        // isTypeLeafWorthy, so leaves without a type attribute are dropped.
        if (potentialLeaf == null || !isTypeLeafWorthy(potentialLeaf.getAttributeValue("type")))
            return false;
        return true;
    }

    /**
     * Converts a discovered ConnectorParameter with a sequence number into
     * the Property representaion of the parameters.
     */
    private Property createProperty(ConnectorParameter connectorParameter, BigDecimal sequence) {
        // The sequence records the parameter's position; the discover methods pass 0, 1, 2 and so
        // on in configuration order.
        Property result = new Property();
        result.setName(connectorParameter.getName());
        result.setValue(connectorParameter.getDefaultValue());
        result.setDescription(connectorParameter.getDescription());
        result.setType(connectorParameter.getType());
        result.setSequence(sequence);
        return result;
    }
    
    public void discoverConnectorInputProperties() throws BeanSerializationException, ClassNotFoundException, AlraNoException
    {
        // The parameter-list route applies only to Connector2 definitions that are not reflection
        // connectors, judged both by flag and by class name. All others, including instances with
        // no connectorDef, scan the inputRecord element instead.
        if (connectorDef != null && connectorDef.isConnector2() && !connectorDef.isInternalReflectionConnector() && !TWConstants.REFLECTION_CONNECTOR2_CLASSNAME.equals(connectorDef.getConnector2ClassName())) {
            _inputProperties = new IndexedMap();
            int i = 0;
            if(connectorDef.getConnectorConfiguration().getInputParameters() != null) {
                Iterator iterator = connectorDef.getConnectorConfiguration().getInputParameters().iterator();
                while (iterator.hasNext()) {
                    ConnectorParameter current = (ConnectorParameter) iterator.next();
                    // Keyed by parameter name; the post-increment gives the first parameter
                    // sequence 0 and the next one 1.
                    _inputProperties.put(current.getName(), createProperty(current, BigDecimal.valueOf(i ++)));
                }
            }
        } else {    
            if (cat.isDebugEnabled()) {
                cat.debug("discoverConnectorInputProperties(...)");
            }
            // The metadata must contain an inputRecord child; when it has no children an empty map
            // is stored and leaf scanning is skipped.
            Element inputRecordElement = _connectorMetaData.getChild("inputRecord");
            if (inputRecordElement.getChildren().isEmpty()) {
                _inputProperties = new IndexedMap(0);
                return;
            }
            List inputRecordLeaves = BeanSerializationEngine.findLeaves(inputRecordElement);
            _inputProperties = new IndexedMap(inputRecordLeaves.size());
            for (Iterator iter = inputRecordLeaves.iterator(); iter.hasNext();) {
                Element leaf = (Element)iter.next();
                if (isElementLeafWorthy(leaf))
                {
                    // Each typed leaf becomes a Property built from the element and keyed by its
                    // XPath, which is the key that bindConnectorInputProperties later writes to.
                    String xpath = XPathWizard.determineXPath(leaf);
                    Property p = new Property(leaf);
                    _inputProperties.put(xpath, p);
                }
            }
        }
    }
    
    public void discoverConnectorOutputProperties() throws BeanSerializationException, ClassNotFoundException, AlraNoException
    {
        // Mirrors input discovery for the output side; the XML route reads outputRecord and has no
        // early return for an empty record.
        if (connectorDef != null && connectorDef.isConnector2() && !connectorDef.isInternalReflectionConnector() && !TWConstants.REFLECTION_CONNECTOR2_CLASSNAME.equals(connectorDef.getConnector2ClassName())) {
            _outputProperties = new IndexedMap();
            int i = 0;
            if(connectorDef.getConnectorConfiguration().getOutputParameters() != null) {
                Iterator iterator = connectorDef.getConnectorConfiguration().getOutputParameters().iterator();
                while (iterator.hasNext()) {
                    ConnectorParameter current = (ConnectorParameter) iterator.next();
                    _outputProperties.put(current.getName(), createProperty(current, BigDecimal.valueOf(i ++)));
                }
            }
        } else {
            Element outputRecordElement = _connectorMetaData.getChild("outputRecord");
            List outputRecordLeaves = BeanSerializationEngine.findLeaves(outputRecordElement);
            _outputProperties = new IndexedMap(outputRecordLeaves.size());
            for (Iterator iter = outputRecordLeaves.iterator(); iter.hasNext();) {
                Element leaf = (Element)iter.next();
                if (isElementLeafWorthy(leaf))
                {
                    // Keyed by XPath so that bindOutputProperties can look the same path up in the
                    // executed bean.
                    String xpath = XPathWizard.determineXPath(leaf);
                    Property p = new Property(leaf);
                    _outputProperties.put(xpath, p);
                }
            }
        }
    }


    
    /**
     * Inputs are discovered before outputs, so a failure in the first leaves the output map as it
     * was; every exception is wrapped as ConnectorException.
     */
    public void discoverProperties() throws ConnectorException
    {
        try
        {
            discoverConnectorInputProperties();
            discoverConnectorOutputProperties();
        }
        catch (Exception e)
        {
            throw new ConnectorException(e);
        }
    }

    public void execute(Resolver resolver) throws ConnectorException
    {
        int totalInstId = ProcessServerInstrumentations.icTotalCall.begin();
        try {
        if (cat.isDebugEnabled())
            cat.debug("execute(" + resolver + ")");
        // Only instances built from an IC can run here; the IC supplies the compiled scripts for
        // resolving inputs and binding outputs.
        if (ic == null)
            throw new AlraNoRuntimeException("server.eai.core.IntegrationComponent.no_ic", new String[0]);

        // Resolves the input parameters
        int resolveInputInstId = ProcessServerInstrumentations.icResolveInputs.begin();
        try {
            resolveInputProperties();
        } finally {
            ProcessServerInstrumentations.icResolveInputs.end(resolveInputInstId);
        }

        if (cat.isDebugEnabled())
            cat.debug("execute(...) resolved input properties");

        // Binds the input properties onto the connector
        int bindInputInstId = ProcessServerInstrumentations.icBindInputs.begin();
        try {
            bindConnectorInputProperties();
        } finally {
            ProcessServerInstrumentations.icBindInputs.end(bindInputInstId);
        }
        if (cat.isDebugEnabled())
            cat.debug("execute(...) bound input properties");

        // executes the connector
        int invokeInstId = ProcessServerInstrumentations.icInvoke.begin();
        try {
            // executionContext is set only once parseComponentValue has run, so with no input
            // properties the thread gets no versioning context from it.
            if (executionContext != null) {
                TWObjectFactory.setThreadVersioningContext(executionContext.getCurrentVersioningContext());
            }
            try {
                doExecuteConnector();
            } finally {
                // cleanup after execution of the connector is done to set the thread back to null
                TWObjectFactory.setThreadVersioningContext(null);
            }
        } finally {
            ProcessServerInstrumentations.icInvoke.end(invokeInstId);
        }

        if (cat.isDebugEnabled())
            cat.debug("execute(...) executed connector");

        int bindOutputInstId = ProcessServerInstrumentations.icBindOutputs.begin();
        try {
            // resolve is true here, so the output symbols are themselves evaluated as expressions
            // before binding.
            bindOutputProperties(true, resolver);
        } finally {
            ProcessServerInstrumentations.icBindOutputs.end(bindOutputInstId);
        }

        if (cat.isDebugEnabled())
            cat.debug("execute(...) bound output properties");
        } finally {
            ProcessServerInstrumentations.icTotalCall.end(totalInstId);
        }
    }

    /**
     * Runs whichever connector bindConnectorInputProperties built, so that call must come first or
     * the connector is still null. Reading the Connector2 flag can throw, so that failure is
     * wrapped as ConnectorException.
     */
    public void doExecuteConnector() throws ConnectorException
    {
        boolean isConnector2;
        try {
            isConnector2 = connectorDef.isConnector2();
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
        if (isConnector2) 
            _connector2.execute();
        else
            _connector.execute();
    }

    public Object getConnectorOutputRecord()
    {
        // Only the legacy connector has an output record; this reads it from the bean built by the
        // last input binding.
        return _connector.getOutputRecord();
    }

    /**
     * Copies string values by key from the given map into the existing input properties; each key
     * is expected to be present in _inputProperties already.
     */
    public void setInputPropertyValues(IndexedMap inputProperties)
    {
        Iterator iter = inputProperties.iterator();
        while (iter.hasNext())
        {
            IndexedMap.Entry entry = (IndexedMap.Entry) iter.next();
            String key = entry.getKey().toString();
            String inputPropertyValue = ((Property) entry.getValue()).getValue();

            ((Property) _inputProperties.get(key)).setValue(inputPropertyValue);
        }
    }

    /**
     * Treats the value as an embedded script, evaluates it with the cached execution context and
     * converts any JavaScript object into its Java form; the runner is disposed in finally even
     * when evaluation fails.
     */
    private Object evaluateJSValueDuringTestExecute(VersioningContext context, String propName, String value)
    {
        // if there's an expression here... lets try to parse it
        EmbededJScript script = new EmbededJScript(value, "");
        JavaScriptRunner javaScriptRunner = new JavaScriptRunner();
        try {
            if (cat.isDebugEnabled())
                cat.debug("evaluateJSValueDuringTestExecute(), script = " + script);
            Object result = javaScriptRunner.evalExpression(script, propName, false, executionContext);
            result = JSMapperHelperRegistry.fromJSScriptable(result);
            if (cat.isDebugEnabled())
                cat.debug("evaluateJSValueDuringTestExecute(), result = " + result);
            if (cat.isDebugEnabled()) {
                if (result != null) {
                    cat.debug("evaluateJSValueDuringTestExecute(), result.getClass().getName() = " + result.getClass().getName());
                }
            }
            return result;
        } finally {
            javaScriptRunner.dispose();
        }
        
    }

    /**
     * Runs the connector once with caller-supplied inputs instead of process data. Each input is
     * evaluated as a script. Its object value is stored, and when it is not null its toString is
     * stored as the string value, so both connector styles see it. Binding, invocation and output
     * binding follow in the same order as execute, but outputs go through a stub resolver, and the
     * filled _outputProperties map itself is returned.
     */
    public IndexedMap testExecute(VersioningContext context, IndexedMap inputProperties, final boolean returnComplexTypesAsString) throws ConnectorException
    {
        Iterator iter = inputProperties.iterator();
        while (iter.hasNext())
        {
            IndexedMap.Entry entry = (IndexedMap.Entry) iter.next();
            String key = (String)entry.getKey();
            String inputPropertyValue = ((Property) entry.getValue()).getValue();
            Object value = evaluateJSValueDuringTestExecute(context,key,inputPropertyValue);
            ((Property) _inputProperties.get(key)).setObjectValue(value);
            if (value != null)
                ((Property) _inputProperties.get(key)).setValue(value.toString());
        }
        bindConnectorInputProperties();
        if (cat.isDebugEnabled())
            cat.debug("testExecute(...) bound input properties");
        doExecuteConnector();
        if (cat.isDebugEnabled())
            cat.debug("testExecute(...) executed connector");
        
        // output values are written back into the output properties in binding order
        bindOutputProperties(false, new Resolver() {
            
            int cnt = 0;

            public Object lookup(String expression)
            {
                return expression; 
            }

            public void bind(String location, Object value, ScriptCache compiled)
            {
                // Keeps the raw value before it is replaced by its debug text; the value must be
                // Serializable for that cast.
                Object objectValue = value;
                value = SymbolTableObjectHelperRegistry.getDebugInfo((Serializable) value);

                // The stub resolver ignores the location symbol and writes the bound value into
                // the output property that bindOutputProperties is currently binding.
                cnt++;
                Property p = _boundOutputProperty;
                p.setValue((String)value);
                // With returnComplexTypesAsString false, callers also get the original object,
                // such as a whole Element.
                if (!returnComplexTypesAsString)
                   p.setObjectValue(objectValue);
            }
            
        });
        if (cat.isDebugEnabled())
            cat.debug("textExecute(...) bound output properties, _outputProperties = " + _outputProperties);
        
        return _outputProperties; 
    }

    public boolean isTemplate()
    {
        return false;
    }

    /**
     * Evaluates each input's text with the IC's compiled scripts. Connector2 inputs keep their
     * text and receive the result as their object value, with JavaScript undefined stored as null.
     * Other inputs get the result back as text: null or undefined clears the value, Element and
     * Document results become XML strings, and anything else goes through Rhino's JavaScript
     * string conversion, so a Double 3.0 becomes "3".
     */
    public void resolveInputProperties() throws ConnectorException
    {
        try
        {
            ScriptCache preCompiled = this.ic.compiled;
            Iterator iter = getInputProperties().keys();
            while (iter.hasNext())
            {
                String xpathKey = (String) iter.next();
                Property p = (Property) getInputProperties().get(xpathKey);
                if (cat.isDebugEnabled()) {
                    cat.debug("resolveInputProperties(...) xpathKey " + xpathKey + " p.getValue() " + p.getValue());
                }
                
                
                if (connectorDef.isConnector2()) {
                    Object resolvedValue = parseComponentValue(preCompiled, p.getValue(), p.getValue(), false);
                    if (cat.isDebugEnabled()) {
                        cat.debug("resolveInputProperties(...) connector2 resolvedValue " + resolvedValue);
                    }
                    if (resolvedValue instanceof Undefined) {
                        p.setObjectValue(null);
                    } else {
                        p.setObjectValue(resolvedValue);
                    }
                } else {
                    Object resolvedValue = parseComponentValue(preCompiled, p.getValue(), p.getValue(), false);
                    if (cat.isDebugEnabled()) {
                        cat.debug("resolveInputProperties(...) not connector2 resolvedValue " + resolvedValue);
                    }
                    if(resolvedValue == null || (resolvedValue instanceof Undefined)) {
                        p.setValue(null);
                    } else {
                        String s;
                        if(resolvedValue instanceof Element)
                        {
                            s = XMLUtilities.getXMLAsString(resolvedValue);
                        } else 
                        if(resolvedValue instanceof Document)
                        {
                            s = XMLUtilities.getXMLAsString(resolvedValue);
                        } else
                        {
                            s = Context.toString(resolvedValue);
                        }
                        p.setValue(s);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new ConnectorException(e);
        }
    }

    private static String formatElement(Element element) throws IOException {
        XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getRawFormat().setIndent("  "));
        StringWriter writer = new StringWriter(); 
        outputter.output(element, writer);
        return writer.toString();
    }

}
