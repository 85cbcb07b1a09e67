/*
 * Calls one outbound SOAP web-service operation for a workflow step, using Apache Axis. The caller
 * sets the configuration, name, connector definition and input map, then calls execute. execute
 * captures the current execution context and parses the WSDL, or reuses cached metadata. It then
 * builds an Axis Call with parameters, type mappings, SOAP headers and a handler chain for
 * logging, HTTP authentication and WS-Security, invokes it, and converts the response into the map
 * that getOutputParameters returns. The inner invocation context converts values between script
 * and XML forms, using two converter maps that are built once at class load. The header builder
 * turns values or script results into header elements; its script evaluation needs the execution
 * context, which is set only while execute runs.
 */
package alrano.connector;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.client.persistence.SOAPConnectorConfiguration;
import com.alvilin.client.persistence.SOAPConnectorHeaderParameter;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.WebserviceSecurityConfig;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.xml.XMLFieldDescriptor;
import com.alvilin.core.xml.XMLTypeDescriptor;
import com.alvilin.core.xml.XMLTypeDescriptorContext;
import com.alvilin.core.xml.util.XMLResourceResolver;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.data.wsdl.TWOperationData;
import com.alvilin.data.wsdl.TWOperationParameterData;
import com.alvilin.data.wsdl.TWTypeData;
import com.alvilin.data.wsdl.TWTypePropertyData;
import com.alvilin.data.wsdl.TWWSDLData;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.eai.core.Connector2;
import com.alvilin.server.eai.core.ConnectorConfiguration;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.core.ConnectorParameter;
import com.alvilin.server.eai.soap.OutboundWSHelper;
import com.alvilin.server.eai.soap.axis.TWSoapOutboundLogger;
import com.alvilin.server.eai.soap.ser.TWInvocationContext;
import com.alvilin.server.eai.soap.ser.TWJSDeserializerFactory;
import com.alvilin.server.eai.soap.ser.TWJSPropertyMetaData;
import com.alvilin.server.eai.soap.ser.TWJSSerializerFactory;
import com.alvilin.server.eai.soap.ser.TWXMLDeserializerFactory;
import com.alvilin.server.eai.soap.ser.TWXMLSerializerFactory;
import com.alvilin.server.eai.soap.ser.convert.Base64BinaryToStringConverter;
import com.alvilin.server.eai.soap.ser.convert.CalendarToDateConverter;
import com.alvilin.server.eai.soap.ser.convert.CalendarToTimeConverter;
import com.alvilin.server.eai.soap.ser.convert.Converter;
import com.alvilin.server.eai.soap.ser.convert.ConverterMap;
import com.alvilin.server.eai.soap.ser.convert.DateToCalendarConverter;
import com.alvilin.server.eai.soap.ser.convert.NumberToNumberConverter;
import com.alvilin.server.eai.soap.ser.convert.SimpleToStringConverter;
import com.alvilin.server.eai.soap.ser.convert.StringToBase64BinaryConverter;
import com.alvilin.server.eai.soap.ser.convert.StringToSimpleConverter;
import com.alvilin.server.eai.soap.ser.convert.TimeToCalendarConverter;
import com.alvilin.server.eai.soap.wsdl.TWWSDLDataBuilder;
import com.alvilin.server.eai.soap.wsdl.TWWSDLMetaDataContext;
import com.alvilin.utility.net.NetUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisEngine;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleChain;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.handlers.JAXRPCHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.transport.http.HttpTransportProperties;
import org.apache.axis.types.Day;
import org.apache.axis.types.Duration;
import org.apache.axis.types.HexBinary;
import org.apache.axis.types.Month;
import org.apache.axis.types.MonthDay;
import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.Time;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;
import org.apache.axis.types.Year;
import org.apache.axis.types.YearMonth;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.log4j.Logger;
import org.apache.ws.axis.security.WSDoAllReceiver;
import org.apache.ws.axis.security.WSDoAllSender;
import org.apache.ws.security.WSPasswordCallback;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.DOMOutputter;
import org.mozilla.javascript.NativeJavaObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Each execute overwrites the per-call fields (output map, cache data, execution context), so
 * outputs must be read before the instance is executed again.
 */
public class SOAPConnector
  implements Connector2
{
  private static final Logger logger = Logger.getLogger(SOAPConnector.class);
  /**
   * Separate log category that records a short line when each invocation starts and finishes,
   * apart from the debug output of the class logger.
   */
  private static Logger webServicesLog = Logger.getLogger("twwebservices.outbound");
  private ConnectorDef connectorDef;
  private SOAPConnectorConfiguration config;
  private String name;
  private HashMap<String, Object> inputParameterValues;
  private HashMap<String, Object> outputParameterValues;
  /**
   * Taken from the configuration's runtime cache on each call and written back after a fresh WSDL
   * parse, so connectors sharing one configuration reuse the parsed WSDL.
   */
  private transient SOAPConnectorCacheData cacheData;
  /**
   * Non-null only inside execute; getAuthPassword, the expression evaluation in executeInternal
   * and the header builder's script helpers all dereference it.
   */
  private ExecutionContext executionContext;
  /**
   * Built lazily on the first executeInternal unless injected through setWscResolver; once set it
   * is kept for every later call on this instance.
   */
  private WSConnectorResolver wscResolver;
  /**
   * Filled by the static initializer and handed to every invocation context; both stay null if
   * building either map throws.
   */
  private static ConverterMap sharedInputConverterMap;
  private static ConverterMap sharedOutputConverterMap;
  private static final long serialVersionUID = -1708738654491153038L;
  public static final String WS_ADDRESSING_NAMESPACE = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

  public ConnectorDef getConnectorDef()
  {
    return this.connectorDef;
  }
  public void setConnectorDef(ConnectorDef connectorDef) {
    this.connectorDef = connectorDef;
  }
  /**
   * Any configuration that is not a SOAPConnectorConfiguration fails with a ClassCastException at
   * the cast below. A failure while rendering the debug XML is logged and swallowed, so logging
   * can never stop the configuration from being stored.
   */
  public void setConfiguration(ConnectorConfiguration connectorConfig) {
    if (logger.isDebugEnabled()) {
      try {
        logger.debug("setConfiguration(), connectorConfig = " + XMLUtilities.getXMLAsString(connectorConfig
          .toXML(), true, true, false));
      }
      catch (Exception ignore) {
        logger.error("Exception during logging, e = " + ignore);
      }
    }
    this.config = ((SOAPConnectorConfiguration)connectorConfig);
  }
  public void setName(String name) {
    this.name = name;
  }
  /**
   * Copies the caller's map into a fresh HashMap, so later changes to the caller's map do not
   * reach this connector. Keys must be Strings because of the cast. A null map leaves the input
   * field null instead of empty.
   */
  public void setInputParameters(Map newInputParameterValues) {
    if (logger.isDebugEnabled()) {
      logger.debug("setInputParameters(), parameterValues = " + getInputParametersLoggableRepresentation(newInputParameterValues));
    }
    if (newInputParameterValues == null) {
      this.inputParameterValues = null;
      return;
    }
    this.inputParameterValues = new HashMap();
    Iterator iterator = newInputParameterValues.keySet().iterator();
    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      Object value = newInputParameterValues.get(key);

      // Rhino wraps Java objects passed from scripts, and unwrapping them here lets later
      // instanceof checks (Double, Document, String and so on) see the real Java value.
      if ((value instanceof NativeJavaObject)) {
        value = ((NativeJavaObject)value).unwrap();
      }
      this.inputParameterValues.put(key, value);
    }
  }
  /**
   * Returns the live map filled by the last execute. It is null before the first execute and empty
   * when the invoke step threw, because the map is replaced just before the call is made.
   */
  public Map getOutputParameters() {
    if (logger.isDebugEnabled()) {
      logger.debug("getOutputParameters(), outputParameterValues = " + this.outputParameterValues);
    }
    return this.outputParameterValues;
  }

  /**
   * Brackets the call with an instrumentation span keyed by port name. The finally block ends the
   * span and drops the execution context even when executeInternal throws.
   */
  public void execute()
    throws ConnectorException
  {
    int instId = ProcessServerInstrumentations.outboundWsCall.begin(this.config.getPortName());
    try {
      // Captured here and never kept between calls, so helpers that evaluate scripts or
      // expressions work only while this method is running.
      this.executionContext = ExecutionContextRegistry.getExecutionContext();
      executeInternal();
    } finally {
      this.executionContext = null;
      ProcessServerInstrumentations.outboundWsCall.end(instId);
    }
  }
  /**
   * Sequence: resolve the endpoint and WSDL locations, load or reuse the parsed WSDL, build and
   * configure the Axis Call, register parameters and type mappings, add headers, assemble
   * positional arguments, then invoke and map the results to named outputs. Every exception is
   * wrapped as a ConnectorException.
   */
  private void executeInternal() throws ConnectorException {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: executeInternal(), connector " + this.name + ", with parameters = " + 
        getInputParametersLoggableRepresentation(this.inputParameterValues));
    }
    if (webServicesLog.isInfoEnabled()) {
      webServicesLog.info("Invoking connector " + this.name + ", with parameters = " + 
        getInputParametersLoggableRepresentation(this.inputParameterValues));
    }
    try {
      // The resolver gets the endpoint, WSDL URI and auth username after each has been passed
      // through parseComponentValue, so configured expressions are evaluated once, on the first
      // call, for the life of this instance.
      if (this.wscResolver == null) {
        ScriptCache cacheScript = new ScriptCache(-1);
        String uri = this.config.getWsdlURI();
        String endpointAddress = this.config.getEndpointAddress();
        String username = this.config.getAuthUsername();
        this.wscResolver = new WSConnectorResolver(
          (String)this.executionContext.parseComponentValue(cacheScript, endpointAddress, 
          endpointAddress, false), 
          (String)this.executionContext.parseComponentValue(cacheScript, uri, uri, false), 
          (String)this.executionContext.parseComponentValue(cacheScript, username, username, false));
      }

      // The raw configured URI is passed in again, and the resolver maps it to the address that
      // was evaluated when it was created.
      String uri = this.wscResolver.resolveURI(this.config.getWsdlURI());
      URL wsdlURL = NetUtils.getAbsoluteURL(uri);
      // QName.valueOf accepts either "{namespace}local" or a bare local name, which gives an empty
      // namespace that is filled in further below.
      QName serviceName = QName.valueOf(this.config.getServiceName());
      QName portName = QName.valueOf(this.config.getPortName());
      QName operationName = QName.valueOf(this.config.getOperationName());
      if (logger.isDebugEnabled()) {
        logger.debug("wsdlUrl=" + wsdlURL + ", serviceName=" + serviceName + ", portName=" + portName + 
          ", operationName=" + operationName);
      }
      // The cache is rebuilt when none exists or when validate rejects it for this WSDL URL,
      // service, port and operation. Otherwise the earlier parse and metadata are reused without
      // fetching the WSDL again.
      this.cacheData = ((SOAPConnectorCacheData)this.config.getRuntimeCacheData());
      if ((this.cacheData == null) || (!this.cacheData.validate(wsdlURL, serviceName, portName, operationName))) {
        Parser parser = new Parser();
        String username;
        // A "username" entry in the input map takes precedence over the configured HTTP username
        // when the WSDL is fetched.
        if (this.inputParameterValues.containsKey("username")) {
          username = (String)this.inputParameterValues.get("username");
        } else {
          username = this.wscResolver.resolveUsername(this.config.getHttpUsername());
        }
        parser.setUsername(username);
        String password;
        if (this.inputParameterValues.containsKey("username")) {
          password = (String)this.inputParameterValues.get("password");
        }
        else
        {
          // password mode 0 means a free-text password, otherwise an expression to evaluate
          if (0 == this.config.getHttpPasswordMode()) {
            password = this.config.getFreeTextHttpPassword();
          }
          else
          {
            // Non-zero password mode treats the configured value as an expression and evaluates it
            // with the final flag set to true; its result is converted with toString.
            ScriptCache cacheScript = new ScriptCache(-1);
            password = 
              this.executionContext.parseComponentValue(cacheScript, 
              this.config.getHttpPassword(), 
              this.config.getHttpPassword(), true).toString();
          }
        }
        parser.setPassword(password);
        // Fetches and parses the WSDL over HTTP with the credentials set on the parser; the parsed
        // Definition then feeds both the metadata builder and the cache.
        parser.run(wsdlURL.toString());
        Definition definition = parser.getCurrentDefinition();
        // Resolves imported schemas and entities relative to the WSDL location, with XML catalogs
        // enabled, using the configured HTTP username and the password chosen above.
        XMLResourceResolver wsdlResourceResolver = 
          new XMLResourceResolver(new URI(uri), 
          this.config.getHttpUsername(), 
          password);
        wsdlResourceResolver.setUseXMLCatalogs(true);
        TWWSDLDataBuilder wsdlDataBuilder = 
          new TWWSDLDataBuilder(definition, null);
        wsdlDataBuilder.setEntityResolver(wsdlResourceResolver);
        // XSC references are turned on so local types carry a reference that getXMLTypeDesc later
        // uses to match local type descriptors.
        wsdlDataBuilder.setXSCRefEnabled(true);
        TWWSDLMetaDataContext wsdlMetaDataContext = wsdlDataBuilder.buildWSDLMetaDataContext();
        this.cacheData = new SOAPConnectorCacheData(wsdlURL, 
          serviceName, 
          portName, 
          operationName, 
          parser, 
          definition, 
          wsdlMetaDataContext);
        this.config.setRuntimeCacheData(this.cacheData);
      }
      Parser parser = this.cacheData.getParser();
      TWWSDLMetaDataContext wsdlMetaDataContext = this.cacheData.getWSDLMetaDataContext();
      TWWSDLData wsdlData = wsdlMetaDataContext.getWSDLMetaData();
      TWOperationData operationData = this.cacheData.getOperationData();
      // Type descriptors are looked up by the pair of current versioning context and operation, so
      // different process versions can map the same operation differently.
      XMLTypeDescriptorContext xmlTypeDescriptorContext =
        SOAPConnectorXMLTypeDescriptorLookup.getInstance().lookup(Pair.create(this.executionContext.getCurrentVersioningContext(), 
        operationData));

      // A new context per call; it carries the shared converter maps and keeps its own descriptor
      // cache, so cached lookups never outlive one invocation.
      SOAPOperationInvocationContext operationInvocationContext = 
        new SOAPOperationInvocationContext(wsdlMetaDataContext, 
        operationData, 
        xmlTypeDescriptorContext, 
        sharedInputConverterMap, 
        sharedOutputConverterMap, 
        this.executionContext.getCurrentVersioningContext());
      // The Service is built from the cached WSDL parser, and createCall binds the call to the
      // named port, which supplies its default endpoint and binding details.
      Service service = new Service(parser, serviceName);

      Call call = (Call)service.createCall(portName);

      AxisEngine engine = call.getService().getEngine();
      // Disables xsi:type attributes and multi-reference encoding, so values are written inline
      // without type annotations.
      engine.setOption("sendXsiTypes", Boolean.FALSE);
      engine.setOption("sendMultiRefs", Boolean.FALSE);
      // The configured web-service timeout is in seconds and Axis takes milliseconds: 30 becomes
      // 30000. Zero or negative settings pass 0.
      if (TWConfiguration.getInstance().getServer().getWebservices().getTimeout() > 0) {
        call.setTimeout(TWConfiguration.getInstance().getServer().getWebservices().getTimeout() * 1000);
      } else {
        call.setTimeout(0);
      }
      // Document-style calls take their encoding style from the operation's use, so literal
      // operations send unencoded XML.
      if ("document".equals(operationData.getStyle())) {
        call.setOperationStyle("document");
        call.setEncodingStyle(call.getOperationUse().getEncoding());
      }
      boolean isDocument = "document".equals(operationData.getStyle());
      // With a document wrapper element, the wrapper's QName becomes the call's operation name, so
      // the body element Axis writes matches the wrapper.
      if ((isDocument) && (operationData.getRootDocumentInputElement() != null)) {
        operationName = operationData.getRootDocumentInputElement();
      }
      // Fallback order for an unqualified name: first the operation's namespace, then the WSDL
      // target namespace. For example "getQuote" with an empty operation namespace and target
      // "urn:q" becomes {urn:q}getQuote.
      if (isNamespaceURIEmpty(operationName))
      {
        operationName = new QName(operationData.getOperationNamespace(), operationName.getLocalPart());
      }
      if (isNamespaceURIEmpty(operationName))
      {
        operationName = new QName(wsdlData.getTargetNamespace(), operationName.getLocalPart());
      }
      call.setOperationName(operationName);

      // Prefix optimization is off, and disablePrettyXML is set to true.
      call.setOption("enableNamespacePrefixOptimization", Boolean.FALSE);
      call.setOption("disablePrettyXML", Boolean.TRUE);
      // The SOAPAction header is sent only when the binding declares an action; otherwise Axis is
      // told not to use one.
      if (operationData.getSoapAction() != null) {
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(operationData.getSoapAction());
      }
      else {
        call.setUseSOAPAction(false);
      }
      // An endpoint override applies only when the resolved value is non-blank; otherwise the
      // address from the WSDL port stays in effect.
      String endpoint = this.wscResolver.resolveEndpoint(this.config.getEndpointAddress());

      if ((endpoint != null) && (endpoint.trim().length() > 0)) {
        call.setTargetEndpointAddress(endpoint);
      }
      // Configured inputs are split: header parameters are turned into SOAP header elements by
      // addInputHeaders, and the rest become body arguments.
      List<SOAPConnectorHeaderParameter> inputHeaderParameters = new ArrayList();
      List<ConnectorParameter> inputParameters = new ArrayList();
      List<ConnectorParameter> inputParamList = this.config.getInputParameters();
      if ((inputParamList != null) && (inputParamList.size() > 0)) {
        for (ConnectorParameter inputParam : inputParamList) {
          if ((inputParam instanceof SOAPConnectorHeaderParameter))
            inputHeaderParameters.add((SOAPConnectorHeaderParameter)inputParam);
          else {
            inputParameters.add(inputParam);
          }
        }
      }
      // Runs before type mappings and headers are added, because it installs a new SOAPService and
      // switches the message context to that service's type mapping registry; the mappings
      // registered below then go into that registry.
      configureHandlers(call, wsdlData, this.connectorDef, 
        this.config, 
        TWConfiguration.getInstance().getServer().getWebserviceSecurity());
      TWObject inputRootObject = null;
      TWTypeData inputRootElementTypeMetaData = null;
      // For a document call whose wrapper type is not an array, all body inputs are collected into
      // one arbitrary object that is registered as the single IN parameter. Its properties are
      // defined in the loop below and filled when the argument list is assembled.
      if ((isDocument) && (operationData.getRootDocumentInputElement() != null) && 
        (operationData.getRootDocumentInputElementType() != null)) {
        inputRootElementTypeMetaData = 
          wsdlMetaDataContext.getWSDLMetaData().getXSDType(operationData.getRootDocumentInputElementType());
        
        if (!inputRootElementTypeMetaData.isArray()) {
          inputRootObject = 
            TWObject.newArbitraryObject(this.executionContext.getCurrentProcessVersioningContext());
          call.addParameter(operationData.getRootDocumentInputElement(), 
            operationData.getRootDocumentInputElementType(), 
            TWObject.class, 
            ParameterMode.IN);
        }
      }
      List<TWOperationParameterData> inputParameterMetaDataList = operationData.getInputParameters();
      // Registers each input from the WSDL operation metadata. The simple-type test wins first:
      // simple values travel as xsd:string with a String class. Date or time types keep their XML
      // type with Calendar, and everything else keeps its XML type with the object class handled
      // by the serializer factories.
      for (int i = 0; i < inputParameterMetaDataList.size(); i++) {
        TWOperationParameterData current = inputParameterMetaDataList.get(i);
        TWTypeData typeMetaData = wsdlData.getXSDType(current.getType());
        // The WSDL's own type metadata is preferred; when the WSDL does not define the type, the
        // decision is made from the type QName alone.
        boolean isSimple = typeMetaData != null ? OutboundWSHelper.isSimpleType(typeMetaData) : OutboundWSHelper.isSimpleType(current.getType());
        boolean isDateOrTime = typeMetaData != null ? OutboundWSHelper.isDateOrTime(typeMetaData) : OutboundWSHelper.isDateOrTime(current.getType());
        QName type;
        Class javaClass;
        if (isSimple) {
          type = XMLType.XSD_STRING;
          javaClass = String.class;
        } else {
          if (isDateOrTime) {
            type = current.getType();
            javaClass = Calendar.class;
          }
          else {
            type = current.getType();
            javaClass = TWObject.class;
          }
        }
        QName parameterName = current.getName();
        if (logger.isDebugEnabled()) {
          logger.debug("Registering input parameter, parameterName = " + parameterName + ", type = " + type);
        }
        // Header inputs are registered as headers in both the request and response directions.
        if (current.isHeader()) {
          call.addParameterAsHeader(parameterName, type, ParameterMode.IN, ParameterMode.IN);
        }
        else if (isDocument)
        {
          if ((operationData.getRootDocumentInputElement() != null) && 
            (operationData.getRootDocumentInputElementType() != null)) {
            // A non-array wrapper gets a property definition for each input, taken from the
            // parameter's local name and namespace, its type's namespace and local part, and
            // whether it is an attribute.
            if (!inputRootElementTypeMetaData.isArray()) {
              inputRootObject.defineSOAPProperty(parameterName.getLocalPart(), type.getNamespaceURI(), type.getLocalPart(), current.isAttribute(), parameterName.getNamespaceURI());
            }
            else
            {
              // For an array wrapper, the wrapper element itself is added as a parameter in each
              // iteration, using that input's Java class.
              call.addParameter(operationData.getRootDocumentInputElement(), 
                operationData.getRootDocumentInputElementType(), 
                javaClass, 
                ParameterMode.IN);
            }
          }
          else
          {
            // Without a wrapper, unqualified parameter names take the namespace of the operation
            // name.
            QName paramName = parameterName;
            if (isNamespaceURIEmpty(paramName)) {
              paramName = new QName(operationData.getName().getNamespaceURI(), paramName.getLocalPart());
            }
            call.addParameter(paramName, type, javaClass, ParameterMode.IN);
          }

        }
        else
        {
          call.addParameter(parameterName, type, javaClass, ParameterMode.IN);
        }
      }

      // Output registration: headers become OUT headers. A document call with an output wrapper
      // registers only the wrapper, on the first iteration, because the other outputs are read
      // from the returned wrapper object. An operation with no outputs gets a void return type.
      List<TWOperationParameterData> outputParameterMetaDataList = operationData.getOutputParameters();
      if (outputParameterMetaDataList.size() > 0) {
        for (int i = 0; i < outputParameterMetaDataList.size(); i++) {
          TWOperationParameterData current = outputParameterMetaDataList.get(i);
          QName parameterName = current.getName();
          if (current.isHeader()) {
            call.addParameterAsHeader(parameterName, current.getType(), ParameterMode.OUT, ParameterMode.OUT);
          }
          else if (isDocument)
          {
            if ((operationData.getRootDocumentOutputElement() != null) && 
              (operationData.getRootDocumentOutputElementType() != null)) {
              if (i == 0) {
                call.setReturnQName(operationData.getRootDocumentOutputElement());
                call.setReturnType(operationData.getRootDocumentOutputElementType());
                call.addParameter(operationData.getRootDocumentOutputElement(), 
                  operationData.getRootDocumentOutputElementType(), 
                  TWObject.class, 
                  ParameterMode.OUT);
              }
            }
            else {
              // A document call without a wrapper registers each output with a null Java class,
              // leaving the Java type to Axis.
              call.addParameter(parameterName, current.getType(), null, 
                ParameterMode.OUT);
            }
          }
          else {
            // In RPC style the first output is the return value, and every output, including the
            // first, is also added as an OUT parameter.
            if (i == 0) {
              call.setReturnQName(parameterName);
              call.setReturnType(current.getType());
            }
            call.addParameter(parameterName, current.getType(), 
              ParameterMode.OUT);
          }
        }
      }
      else {
        call.setReturnType(XMLType.AXIS_VOID);
      }
      // Every complex, non-date type in the WSDL is mapped to the generic object class, with
      // script serializer factories that call back into the invocation context for property
      // metadata and value conversion.
      Collection<QName> typeNames = wsdlData.getXSDTypes().keySet();
      for (QName typeName : typeNames) {
        TWTypeData typeMetaData = wsdlData.getXSDType(typeName);
        if ((OutboundWSHelper.isSimpleType(typeMetaData)) || (OutboundWSHelper.isDateOrTime(typeMetaData))) {
          continue;
        }
        call.registerTypeMapping(TWObject.class, 
          typeName, 
          new TWJSSerializerFactory(operationInvocationContext, 
          typeName), 
          new TWJSDeserializerFactory(operationInvocationContext, 
          typeName));
      }

      // JDOM Element values get their own XML serializer and deserializer, keyed by a fixed type
      // QName that does not belong to the WSDL.
      QName jdomElementQNameType = new QName("invalid_uri", "qname");
      call.registerTypeMapping(Element.class, 
        jdomElementQNameType, 
        new TWXMLSerializerFactory(jdomElementQNameType), 
        new TWXMLDeserializerFactory(jdomElementQNameType));

      // Headers are added only after configureHandlers has replaced the service, so they go into
      // the message context that will actually be sent.
      addInputHeaders(call, operationInvocationContext, inputHeaderParameters);
      ArrayList inputList = new ArrayList();
      // Axis binds arguments by position, so the configured inputs must line up with the order in
      // which addParameter registered them from the operation metadata. For a wrapper call the
      // root object comes first.
      if (isDocument) {
        if (inputRootObject != null) {
          inputList.add(inputRootObject);
        }
        if (inputParameters != null)
          for (int i = 0; i < inputParameters.size(); i++) {
            ConnectorParameter connectorParameter = 
              inputParameters.get(i);
            // Input values are looked up by the configured parameter name string, and metadata by
            // the QName parsed from that same name.
            QName paramName = QName.valueOf(connectorParameter.getName());
            TWOperationParameterData paramData = 
              operationData.getInputParameterByName(paramName);
            QName xmlType = paramData.getType();
            Object value = 
              this.inputParameterValues.get(connectorParameter
              .getName());
            // Numbers and booleans are turned into strings here, and null becomes an empty string,
            // before the value is placed in the argument list or the wrapper.
            value = operationInvocationContext.toInputValue(value, 
              xmlType);
            // Header-flagged parameters stay positional. Body values go into the wrapper object
            // when there is one, and are positional otherwise.
            if (paramData.isHeader()) {
              inputList.add(value);
            }
            else if (inputRootObject != null)
              inputRootObject.setPropertyValue(paramName
                .getLocalPart(), value);
            else
              inputList.add(value);
          }
      }
      else if (inputParameters != null) {
        // RPC style passes every converted value positionally, in configured order.
        for (int i = 0; i < inputParameters.size(); i++) {
          ConnectorParameter connectorParameter = 
            inputParameters.get(i);
          QName paramName = QName.valueOf(connectorParameter.getName());
          TWOperationParameterData paramData = 
            operationData.getInputParameterByName(paramName);
          QName xmlType = paramData.getType();
          Object value = 
            this.inputParameterValues.get(connectorParameter
            .getName());
          value = operationInvocationContext.toInputValue(value, 
            xmlType);
          inputList.add(value);
        }

      }

      // Reset before the invoke, so a failed call leaves an empty map rather than the previous
      // call's outputs.
      this.outputParameterValues = new HashMap();
      String operationType = operationData.getType();
      List outputParameters = this.config.getOutputParameters();
      Object temp;
      // Only operation types that begin with REQUEST_RESPONSE wait for a reply; ONE_WAY operations
      // are sent without one, and any other type is rejected below.
      if (operationType.startsWith("REQUEST_RESPONSE")) {
        temp = call.invoke(inputList.toArray());
        if (logger.isDebugEnabled()) {
          logger.debug("result = " + temp);
          logger.debug("call.getOutputParams() = " + call.getOutputParams());
        }
        if ((outputParameters != null) && (outputParameters.size() > 0))
          if ((isDocument) && (operationData.getRootDocumentOutputElement() != null) && 
            (operationData.getRootDocumentOutputElementType() != null)) {
            // A null reply writes no outputs. An array reply is converted as a whole and stored
            // under the first configured output name. Otherwise each configured output is taken
            // from the reply object or, for headers, from the call's output values.
            if (temp != null) {
              TWObject result = (TWObject)temp;
              if (result.isArray()) {
                ConnectorParameter connectorParameter = this.config
                  .getOutputParameters().get(0);
                String paramName = connectorParameter.getName();
                this.outputParameterValues.put(paramName, 
                  OutboundWSHelper.convertToSTValue(temp, 
                  this.executionContext.getCurrentVersioningContext()));
              }
              else {
                // Counts only header outputs, because the call's output values list holds header
                // values in the order they were registered.
                int outputPos = 0;
                for (int i = 0; i < outputParameters.size(); i++) {
                  ConnectorParameter connectorParameter = this.config
                    .getOutputParameters().get(i);
                  String paramName = connectorParameter.getName();
                  QName paramQName = QName.valueOf(connectorParameter
                    .getName());
                  TWOperationParameterData paramData = 
                    operationData
                    .getOutputParameterByName(paramQName);
                  QName xmlType = paramData.getType();
                  if (paramData.isHeader()) {
                    Object value = 
                      call.getOutputValues()
                      .get(outputPos++);
                    value = operationInvocationContext
                      .toOutputValue(value, 
                      xmlType);
                    this.outputParameterValues.put(paramName, 
                      value);
                  }
                  else {
                    // Body outputs are read from the reply object by the local part of the
                    // configured name.
                    Object value = 
                      result.getPropertyValue(paramQName
                      .getLocalPart());
                    value = operationInvocationContext
                      .toOutputValue(value, 
                      xmlType);
                    this.outputParameterValues.put(paramName, 
                      value);
                  }
                }
              }
            }
          }
          else {
            // Without a wrapper, the first configured output receives the invoke return value, and
            // the later outputs are read from the call's named output parameters.
            Map outputValues = call.getOutputParams();

            ConnectorParameter connectorParameter = 
              this.config
              .getOutputParameters().get(0);
            String paramName = connectorParameter.getName();
            QName paramQName = QName.valueOf(paramName);
            TWOperationParameterData paramData = 
              operationData
              .getOutputParameterByName(paramQName);
            QName xmlType = paramData.getType();
            Object value = operationInvocationContext
              .toOutputValue(temp, xmlType);
            this.outputParameterValues
              .put(paramName, value);
            for (int i = 1; i < outputParameters.size(); i++) {
              connectorParameter = this.config
                .getOutputParameters().get(i);
              paramName = connectorParameter.getName();
              paramQName = QName.valueOf(paramName);
              // Later outputs are qualified with the WSDL target namespace, and lookup falls back
              // to the bare local name. For example "price" is tried as {tns}price and then as
              // {}price.
              if (isNamespaceURIEmpty(paramQName))
              {
                paramQName = 
                  new QName(wsdlData.getTargetNamespace(), paramQName.getLocalPart());
              }
              paramData = operationData
                .getOutputParameterByName(paramQName);
              xmlType = paramData.getType();
              value = outputValues.get(paramQName);
              if (value == null) {
                value = outputValues.get(new QName(paramQName.getLocalPart()));
              }
              value = operationInvocationContext.toOutputValue(value, xmlType);
              this.outputParameterValues.put(paramName, value);
            }
          }
      }
      else
      {
        // Operations that are neither request-response nor one-way, such as notification or
        // solicit-response, are refused with a WS-I Basic Profile message instead of being sent.
        if (!operationType.startsWith("ONE_WAY")) {
          throw new ConnectorException("This operation does not conform to WS-I Basic Profile v1.0. R2303 A DESCRIPTION MUST NOT use Solicit-Response and Notification type operations in a wsdl:portType definition. Solicit-Response and Notification operations are not well defined by WSDL 1.1; furthermore, WSDL 1.1 does not define bindings for them. See http://www.ws-i.org/Profiles/BasicProfile-1.0-2004-04-16.html#refinement16612720");
        }

        call.invokeOneWay(inputList.toArray());
      }
      if (logger.isDebugEnabled()) {
        logger.debug("after the call outputParameterValues = " + this.outputParameterValues);
      }
      if (webServicesLog.isInfoEnabled())
        webServicesLog.info("Connector " + this.name + " finished. Output parameters = " + 
          this.outputParameterValues);
    }
    catch (Exception e)
    {
      // Checked and unchecked failures alike reach the caller as a ConnectorException.
      throw ConnectorException.asConnectorException(e); }
  }
  /**
   * Adds one header for each configured header parameter, in configured order; a parameter that
   * produces no element is skipped.
   */
  private void addInputHeaders(Call call, SOAPOperationInvocationContext operationInvocationContext, List<SOAPConnectorHeaderParameter> inputHeaderParams)
    throws AlraNoException
  {
    for (SOAPConnectorHeaderParameter inputHeaderParam : inputHeaderParams)
      addInputHeader(call, operationInvocationContext, inputHeaderParam);
  }
  private void addInputHeader(Call call, SOAPOperationInvocationContext operationInvocationContext, SOAPConnectorHeaderParameter headerParam)
    throws AlraNoException
  {
    // The header value is read from the input map under the parameter's description, not under its
    // name.
    String name = headerParam.getDescription();
    QName.valueOf(headerParam.getName());
    QName paramType = QName.valueOf(headerParam.getType());
    SOAPHeaderElement headerElement = null;
    Object paramValue = this.inputParameterValues.get(name);
    // In script mode the header is built from the script's result and any input value is ignored.
    // Otherwise a header is built only when an input value is present.
    if (headerParam.isScriptUsed()) {
      SOAPHeaderElementBuilder builder = new SOAPHeaderElementBuilder(call.getMessageContext(), 
        operationInvocationContext, 
        headerParam, 
        paramType);
      headerElement = builder.buildByScript();
    }
    else if (paramValue != null) {
      // No XML type is passed, so only the numeric and boolean to string rewriting of toInputValue
      // applies.
      Object value = operationInvocationContext.toInputValue(paramValue, null);
      SOAPHeaderElementBuilder builder = new SOAPHeaderElementBuilder(call.getMessageContext(), 
        operationInvocationContext, 
        headerParam, 
        paramType);
      headerElement = builder.build(value);
    }
    if (headerElement != null)
      call.addHeader(headerElement);
  }

  /**
   * A single WS-Security callback handler that can be registered as passwordCallbackRef and still
   * return different passwords for each purpose. Each WSPasswordCallback is routed by its usage
   * code to the handler set for that purpose. Callbacks with no matching handler, and callbacks of
   * other types, are left unchanged.
   */
  private static class DelegatingPasswordCallbackHandler
    implements CallbackHandler
  {
    private CallbackHandler usernameTokenPasswordCallbackHandler;
    private CallbackHandler signaturePasswordCallbackHandler;
    private CallbackHandler decryptionPasswordCallbackHandler;

    public CallbackHandler getUsernameTokenPasswordCallbackHandler()
    {
      return this.usernameTokenPasswordCallbackHandler;
    }

    public void setUsernameTokenPasswordCallbackHandler(CallbackHandler usernameTokenPasswordCallbackHandler) {
      this.usernameTokenPasswordCallbackHandler = usernameTokenPasswordCallbackHandler;
    }

    public CallbackHandler getSignaturePasswordCallbackHandler() {
      return this.signaturePasswordCallbackHandler;
    }

    public void setSignaturePasswordCallbackHandler(CallbackHandler signaturePasswordCallbackHandler) {
      this.signaturePasswordCallbackHandler = signaturePasswordCallbackHandler;
    }

    public CallbackHandler getDecryptionPasswordCallbackHandler() {
      return this.decryptionPasswordCallbackHandler;
    }

    public void setDecryptionPasswordCallbackHandler(CallbackHandler decryptionPasswordCallbackHandler) {
      this.decryptionPasswordCallbackHandler = decryptionPasswordCallbackHandler;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
      int length = callbacks.length;
      for (int i = 0; i < length; i++) {
        Callback callback = callbacks[i];

        if ((callback instanceof WSPasswordCallback)) {
          WSPasswordCallback pc = (WSPasswordCallback)callback;
          // Usage 2 goes to the username-token handler, 3 to the signature handler and 1 to the
          // decryption handler; usage 4 and any other code get no password.
          if (pc.getUsage() == 2) {
            handlePasswordCallback(pc, this.usernameTokenPasswordCallbackHandler);
          } else if (pc.getUsage() == 3) {
            handlePasswordCallback(pc, this.signaturePasswordCallbackHandler);
          } else if (pc.getUsage() == 1) {
            handlePasswordCallback(pc, this.decryptionPasswordCallbackHandler);
          } else if (pc.getUsage() == 4)
          {
          }
        }
      }
    }
    /**
     * A null delegate means that purpose was not configured, and the callback is left without a
     * password.
     */
    private void handlePasswordCallback(WSPasswordCallback callback, CallbackHandler handler) throws IOException, UnsupportedCallbackException
    {
      if (handler != null)
        handler.handle(new Callback[] { callback });
    }
  }

  /**
   * Sets the same fixed password on every WSPasswordCallback, whatever its usage or identifier;
   * the delegating handler picks which instance answers which purpose.
   */
  private static class PasswordCallbackHandler
    implements CallbackHandler
  {
    private String password;

    PasswordCallbackHandler(String password)
    {
      this.password = password;
    }

    public void handle(Callback[] callbacks)
      throws IOException, UnsupportedCallbackException
    {
      int length = callbacks.length;
      for (int i = 0; i < length; i++) {
        Callback callback = callbacks[i];

        if ((callback instanceof WSPasswordCallback)) {
          WSPasswordCallback pc = (WSPasswordCallback)callback;
          pc.setPassword(this.password);
        }
      }
    }
  }

  /**
   * Always installs the outbound logging handler. For HTTP auth it sets up NTLM, Basic and Digest
   * credentials. It then wraps the optional request and response security handlers and the logger
   * into a SOAPService that replaces the call's service.
   */
  private void configureHandlers(Call call, TWWSDLData wsdlData, ConnectorDef connector, SOAPConnectorConfiguration config, WebserviceSecurityConfig securityConfig)
    throws ConnectorException
  {
    // The logger is named after the connector definition when one is set, and after the configured
    // service name otherwise.
    JAXRPCHandler loggerHandler = new JAXRPCHandler();
    Map handlerConfigMap = new HashMap(5);
    if (connector != null)
      handlerConfigMap.put("name", connector.getName());
    else {
      handlerConfigMap.put("name", config.getServiceName());
    }
    loggerHandler.addNewHandler(TWSoapOutboundLogger.class.getName(), handlerConfigMap);
    // Only the "http" auth type sets transport credentials; message-level username tokens are
    // handled in getRequestSecurityHandler.
    if ("http".equals(config.getAuthType())) {
      HttpTransportProperties.Authenticator authUserAgent = new HttpTransportProperties.Authenticator();
      String userId = this.wscResolver.resolveUsername(config.getAuthUsername());
      String password = getAuthPassword(config);
      int domainIndex = userId.indexOf("\\");
      if (domainIndex > 0) {
        String domain = userId.substring(0, domainIndex);
        String user;
        if (userId.length() > domainIndex + 1) {
          user = userId.substring(domainIndex + 1);
          authUserAgent.setDomain(domain);
          authUserAgent.setUsername(user);
        } else {
          authUserAgent.setUsername(userId);
        }

      }
      else
      {
        authUserAgent.setUsername(userId);
      }
      authUserAgent.setPassword(password);
      // The host is taken from the call's target endpoint only when a domain is set; a malformed
      // endpoint URI fails the call as a ConnectorException.
      if (authUserAgent.getDomain() != null)
        try {
          URI endpointUri = new URI(call.getTargetEndpointAddress());
          authUserAgent.setHost(endpointUri.getHost());
        } catch (URISyntaxException ex) {
          throw new ConnectorException(ex);
        }
      // With a domain, NTLM is tried before Basic; without one, Basic comes first. Digest is added
      // last in both cases.
      List authSchemes;
      if (authUserAgent.getDomain() != null) {
        authSchemes = new ArrayList(3);
        authSchemes.add("NTLM");
        authSchemes.add("Basic");
      } else {
        authSchemes = new ArrayList(3);
        authSchemes.add("Basic");
        authSchemes.add("NTLM");
      }
      authSchemes.add("Digest");

      authUserAgent.setAuthSchemes(authSchemes);
      call.setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", authUserAgent);
      // Axis 1.4's HTTP sender answers Basic authentication from the call's user and password
      call.setUsername(authUserAgent.getUsername());
      call.setPassword(authUserAgent.getPassword());
    }
    // Request order is addressing, then security, then logger. The addressing headers therefore
    // exist before signing, since the signature parts include them, and the logger records the
    // message after security has been applied.
    SimpleChain reqHandler = new SimpleChain();
    Handler requestSecurityHandler = getRequestSecurityHandler(config, securityConfig);
    if (requestSecurityHandler != null) {
      reqHandler.addHandler(new AddressingHandler());
      reqHandler.addHandler(requestSecurityHandler);
    }
    reqHandler.addHandler(loggerHandler);

    // In the response chain the logger runs before security processing, so it records the message
    // as received, before verification or decryption.
    SimpleChain respHandler = new SimpleChain();
    respHandler.addHandler(loggerHandler);
    Handler responseSecurityHandler = getResponseSecurityHandler(config, securityConfig);
    if (responseSecurityHandler != null) {
      respHandler.addHandler(responseSecurityHandler);
    }

    // The service has request and response chains but no pivot handler. It copies the call's style
    // and use, and its type mapping registry becomes the message context's registry.
    SOAPService ss = new SOAPService(reqHandler, null, respHandler);
    ss.getServiceDescription().setStyle(call.getOperationStyle());
    ss.getServiceDescription().setUse(call.getOperationUse());
    call.setSOAPService(ss);
    call.getMessageContext().setTypeMappingRegistry(ss.getTypeMappingRegistry());

    call.setProperty("transport_name", "http");
    call.getMessageContext().setProperty("transport.url", call.getSOAPActionURI());
  }

  /**
   * Password mode 0 returns the free-text password. Otherwise the configured value is evaluated as
   * an expression, which needs the execution context that exists only during execute; evaluation
   * failures are rethrown unchecked.
   */
  private String getAuthPassword(SOAPConnectorConfiguration config)
  {
    String password;
    if (0 == config.getAuthPasswordMode()) {
      password = config.getFreeTextAuthPassword();
    }
    else {
      password = config.getAuthPassword();
      try {
        ScriptCache cacheScript = new ScriptCache(-1);
        password = this.executionContext.parseComponentValue(cacheScript, password, 
          password, true).toString();
      }
      catch (Exception e) {
        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }
    }
    return password;
  }

  /**
   * Returns null when request protection is off. Otherwise it builds a WSS4J sender whose action
   * list always starts with Timestamp, followed by UsernameToken, Signature and Encrypt as each is
   * enabled. With everything enabled the list reads "Timestamp UsernameToken Signature Encrypt".
   */
  private Handler getRequestSecurityHandler(SOAPConnectorConfiguration config, WebserviceSecurityConfig securityConfig)
    throws ConnectorException
  {
    if (!config.isRequestMessageLevelProtectionEnabled())
      return null;
    WSDoAllSender securityHandler = new WSDoAllSender();
    List actions = new ArrayList(5);
    DelegatingPasswordCallbackHandler delegatingPasswordCallbackHandler = new DelegatingPasswordCallbackHandler();
    // Timestamps are written at second precision.
    securityHandler.setOption("precisionInMilliseconds", "false");

    actions.add("Timestamp");

    // The token user is the raw configured auth username. Its password comes from getAuthPassword
    // through the delegating handler's username-token slot.
    if (config.isUsernameToken()) {
      securityHandler.setOption("user", config.getAuthUsername());
      delegatingPasswordCallbackHandler.setUsernameTokenPasswordCallbackHandler(
        new PasswordCallbackHandler(getAuthPassword(config)));
      securityHandler.setOption("passwordCallbackRef", delegatingPasswordCallbackHandler);
      // Digest and text token modes both add Nonce and Created elements; they differ only in the
      // password type.
      if ("usernameTokenDigest".equals(config.getAuthType())) {
        securityHandler.setOption("passwordType", "PasswordDigest");
        securityHandler.setOption("addUTElements", "Nonce Created");
      }
      else {
        securityHandler.setOption("passwordType", "PasswordText");

        securityHandler.setOption("addUTElements", "Nonce Created");
      }

      actions.add("UsernameToken");
    }
    // Signing uses the client certificate alias with subject key identifier references, and reads
    // its keystore settings from getRequestProperties.
    if (config.isSignRequest()) {
      securityHandler.setOption("signatureKeyIdentifier", "SKIKeyIdentifier");
      securityHandler.setOption("signaturePropFile", getRequestProperties(config, securityConfig));
      securityHandler.setOption("signatureUser", config.getClientCertAlias());
      // The user option is set to the certificate alias only when no username token has already
      // claimed it.
      if (!config.isUsernameToken()) {
        securityHandler.setOption("user", config.getClientCertAlias());
      }
      // A private key password is registered only when the security config knows one for the
      // alias. The delegating handler is set again here, so one instance serves both token and
      // signature callbacks.
      String pkeyPassword = securityConfig.getPrivateKeyPasswordByAlias(config.getClientCertAlias());
      if (pkeyPassword != null) {
        delegatingPasswordCallbackHandler.setSignaturePasswordCallbackHandler(
          new PasswordCallbackHandler(pkeyPassword));
        securityHandler.setOption("passwordCallbackRef", delegatingPasswordCallbackHandler);
      }
      // Part strings use the {mode}{namespace}localName form. The body, the WS-Addressing headers
      // and the timestamp are always signed, and the username token is added when one is sent.
      List<String> sigParts = 
        new ArrayList(Arrays.asList(new String[] { "{}{http://schemas.xmlsoap.org/soap/envelope/}Body", 
        "{Element}{http://www.w3.org/2005/08/addressing}MessageID", 
        "{Element}{http://www.w3.org/2005/08/addressing}Action", 
        "{Element}{http://www.w3.org/2005/08/addressing}To", 
        "{Element}{http://www.w3.org/2005/08/addressing}ReplyTo", 
        "{Element}{http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd}Timestamp" }));

      if (config.isUsernameToken()) {
        sigParts.add("{Element}{http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd}UsernameToken");
      }

      securityHandler.setOption("signatureParts", buildMessagePartList(sigParts));

      actions.add("Signature");
    }
    // Encryption targets the server certificate alias. It always covers the body, plus the
    // signature when signing and the username token when one is sent, so those elements are not
    // left in clear text.
    if (config.isEncryptRequest()) {
      securityHandler.setOption("encryptionKeyIdentifier", "SKIKeyIdentifier");

      securityHandler.setOption("encryptionUser", config.getServerCertAlias());
      securityHandler.setOption("encryptionPropFile", getRequestProperties(config, securityConfig));

      List<String> encParts = 
        new ArrayList(Arrays.asList(new String[] { "{}{http://schemas.xmlsoap.org/soap/envelope/}Body" }));
      if (config.isSignRequest()) {
        encParts.add("{Element}{http://www.w3.org/2000/09/xmldsig#}Signature");
      }
      if (config.isUsernameToken()) {
        encParts.add("{Element}{http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd}UsernameToken");
      }
      securityHandler.setOption("encryptionParts", buildMessagePartList(encParts));

      actions.add("Encrypt");
    }
    // Actions are joined with single spaces, in the order they were added above.
    securityHandler.setOption("action", buildSecurityActionList(actions));

    return securityHandler;
  }

  /**
   * Returns null when response protection is off. Otherwise it builds a WSS4J receiver that
   * expects Signature and Encrypt as enabled, with Timestamp always last; signature confirmation
   * is turned off.
   */
  private Handler getResponseSecurityHandler(SOAPConnectorConfiguration config, WebserviceSecurityConfig securityConfig)
  {
    if (!config.isResponseMessageLevelProtectionEnabled())
      return null;
    WSDoAllReceiver securityHandler = new WSDoAllReceiver();
    DelegatingPasswordCallbackHandler delegatingPasswordCallbackHandler = 
      new DelegatingPasswordCallbackHandler();
    List actions = new ArrayList(5);
    securityHandler.setOption("enableSignatureConfirmation", "false");

    // The response is expected to have its body and timestamp signed, checked against keystore
    // settings from getResponseProperties.
    if (config.isSignResponse()) {
      securityHandler.setOption("signatureKeyIdentifier", "SKIKeyIdentifier");
      securityHandler.setOption("signaturePropFile", getResponseProperties(config, securityConfig));
      List<String> sigParts = 
        Arrays.asList(new String[] { "{}{http://schemas.xmlsoap.org/soap/envelope/}Body", 
        "{Element}{http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd}Timestamp" });

      securityHandler.setOption("signatureParts", buildMessagePartList(sigParts));

      actions.add("Signature");
    }
    // Decryption uses the client certificate alias, whose private key password, when known, is
    // supplied through the decryption slot of the delegating handler.
    if (config.isEncryptResponse()) {
      securityHandler.setOption("encryptionKeyIdentifier", "SKIKeyIdentifier");

      securityHandler.setOption("encryptionUser", config.getClientCertAlias());
      securityHandler.setOption("decryptionPropFile", getResponseProperties(config, securityConfig));
      String pkeyPassword = securityConfig.getPrivateKeyPasswordByAlias(config.getClientCertAlias());
      if (pkeyPassword != null) {
        delegatingPasswordCallbackHandler.setDecryptionPasswordCallbackHandler(
          new PasswordCallbackHandler(pkeyPassword));
        securityHandler.setOption("passwordCallbackRef", delegatingPasswordCallbackHandler);
      }
      List<String> encParts = 
        new ArrayList(Arrays.asList(new String[] { "{}{http://schemas.xmlsoap.org/soap/envelope/}Body" }));
      if (config.isSignResponse()) {
        encParts.add("{Element}{http://www.w3.org/2000/09/xmldsig#}Signature");
      }
      securityHandler.setOption("encryptionParts", buildMessagePartList(encParts));
      actions.add("Encrypt");
    }
    // Second-precision timestamps, matching the request sender.
    securityHandler.setOption("precisionInMilliseconds", "false");

    actions.add("Timestamp");

    securityHandler.setOption("action", buildSecurityActionList(actions));
    return securityHandler;
  }
  /**
   * Builds WSS4J crypto settings for a JKS keystore, using the keystore file and decrypted
   * password from the server security config. The alias entry is set only when request signing is
   * on and a client alias is configured.
   */
  private Properties getRequestProperties(SOAPConnectorConfiguration config, WebserviceSecurityConfig securityConfig) {
    Properties p = new Properties();
    p.setProperty("org.apache.ws.security.crypto.provider", 
      "org.apache.ws.security.components.crypto.Merlin");

    p.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "jks");

    p.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", 
      securityConfig.getKeystorePasswordDecrypted());
    if ((config.isSignRequest()) && (config.getClientCertAlias() != null)) {
      p.setProperty("org.apache.ws.security.crypto.merlin.keystore.alias", 
        config.getClientCertAlias());
    }
    p.setProperty("org.apache.ws.security.crypto.merlin.file", securityConfig.getKeystoreFile());
    return p;
  }
  /**
   * Same keystore settings as the request side, but the alias entry is the server certificate
   * alias, and only when response encryption is on.
   */
  private Properties getResponseProperties(SOAPConnectorConfiguration config, WebserviceSecurityConfig securityConfig) {
    Properties p = new Properties();
    p.setProperty("org.apache.ws.security.crypto.provider", 
      "org.apache.ws.security.components.crypto.Merlin");

    p.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "jks");

    p.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", 
      securityConfig.getKeystorePasswordDecrypted());
    if ((config.isEncryptResponse()) && (config.getServerCertAlias() != null)) {
      p.setProperty("org.apache.ws.security.crypto.merlin.keystore.alias", config.getServerCertAlias());
    }

    p.setProperty("org.apache.ws.security.crypto.merlin.file", securityConfig.getKeystoreFile());
    return p;
  }

  /**
   * Joins WSS4J part specifications with "; ", sized for items of about 50 characters.
   */
  private static String buildMessagePartList(Collection<String> items)
  {
    return buildDelimitedString(items, "; ", 50);
  }

  /**
   * Joins WSS4J action names with single spaces, sized for items of about 20 characters.
   */
  private static String buildSecurityActionList(Collection<String> items) {
    return buildDelimitedString(items, " ", 20);
  }

  /**
   * The delimiter goes only between items, so an empty collection gives "" and one item gives that
   * item alone.
   */
  private static String buildDelimitedString(Collection<String> items, String delimiter, int estimatedAverageItemLength) {
    int pos = 0;
    // Capacity is (average × 1.5 + delimiter length) × count: six signature parts give (75 + 2) ×
    // 6 = 462, and four actions give (30 + 1) × 4 = 124.
    StringBuilder sb = new StringBuilder(
      (int)(estimatedAverageItemLength * 1.5D + delimiter.length()) * items.size());
    Iterator itemIterator = items.iterator();
    while (itemIterator.hasNext()) {
      Object item = itemIterator.next();
      if (pos > 0) {
        sb.append(delimiter);
      }
      sb.append(item);
      pos++;
    }
    return sb.toString();
  }
  /**
   * Produces "[key=value, ...]" in the map's iteration order and returns "" for a null map. Only a
   * key spelled exactly "password" has its value replaced.
   */
  private static String getInputParametersLoggableRepresentation(Map params) {
    if (params == null) {
      return "";
    }
    StringBuffer b = new StringBuffer();
    String.valueOf(params.get("username"));
    int count = 0;
    b.append('[');
    for (Object paramName : params.keySet()) {
      Object paramValue = params.get(paramName);
      String paramText = String.valueOf(paramValue);
      if (paramName.equals("password")) {
        paramText = "<not logged>";
      }
      if (count > 0) {
        b.append(", ");
      }
      b.append(paramName).append('=').append(paramText);
      count++;
    }
    b.append(']');
    return b.toString();
  }
  /**
   * A null or empty namespace both count as unqualified.
   */
  private static boolean isNamespaceURIEmpty(QName name) { return (name.getNamespaceURI() == null) || (name.getNamespaceURI().length() == 0); }

  /**
   * Input conversions go from script values to the Java types Axis serializes for each XSD type.
   * Numeric types accept a Number or a String. date and time accept a Calendar. The g-calendar
   * types, duration, hexBinary and anyURI parse a String into the matching Axis type, and
   * base64Binary decodes a String.
   */
  private static ConverterMap createInputConverterMap()
    throws AlraNoException
  {
    ConverterMap inputConvertMap = new ConverterMap();

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "boolean"), String.class, 
      new StringToSimpleConverter(Boolean.class));

    // The array alternates source class and converter, so one XSD type can hold a separate
    // converter for each kind of value the script may supply.
    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "byte"), new Object[] { Number.class, 
      new NumberToNumberConverter(Byte.class), 
      String.class, new StringToSimpleConverter(Byte.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "short"), new Object[] { Number.class, 
      new NumberToNumberConverter(Short.class), 
      String.class, new StringToSimpleConverter(Short.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "int"), new Object[] { Number.class, 
      new NumberToNumberConverter(Integer.class), 
      String.class, new StringToSimpleConverter(Integer.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "long"), new Object[] { Number.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "decimal"), new Object[] { Number.class, 
      new NumberToNumberConverter(BigDecimal.class), 
      String.class, new StringToSimpleConverter(BigDecimal.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "integer"), new Object[] { Number.class, 
      new NumberToNumberConverter(BigInteger.class), 
      String.class, new StringToSimpleConverter(BigInteger.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "float"), new Object[] { Number.class, 
      new NumberToNumberConverter(Float.class), 
      String.class, new StringToSimpleConverter(Float.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "double"), new Object[] { Number.class, 
      new NumberToNumberConverter(Double.class), 
      String.class, new StringToSimpleConverter(Double.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "unsignedByte"), new Object[] { Number.class, 
      new NumberToNumberConverter(UnsignedByte.class), 
      String.class, new StringToSimpleConverter(UnsignedByte.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "unsignedShort"), new Object[] { Number.class, 
      new NumberToNumberConverter(UnsignedShort.class), 
      String.class, new StringToSimpleConverter(UnsignedShort.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "unsignedInt"), new Object[] { Number.class, 
      new NumberToNumberConverter(UnsignedInt.class), 
      String.class, new StringToSimpleConverter(UnsignedInt.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "unsignedLong"), new Object[] { Number.class, 
      new NumberToNumberConverter(UnsignedLong.class), 
      String.class, new StringToSimpleConverter(UnsignedLong.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "positiveInteger"), new Object[] { Number.class, 
      new NumberToNumberConverter(PositiveInteger.class), 
      String.class, new StringToSimpleConverter(PositiveInteger.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "negativeInteger"), new Object[] { Number.class, 
      new NumberToNumberConverter(NegativeInteger.class), 
      String.class, new StringToSimpleConverter(NegativeInteger.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "nonPositiveInteger"), new Object[] { Number.class, 
      new NumberToNumberConverter(NonPositiveInteger.class), 
      String.class, new StringToSimpleConverter(NonPositiveInteger.class) });

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "nonNegativeInteger"), new Object[] { Number.class, 
      new NumberToNumberConverter(NonNegativeInteger.class), 
      String.class, new StringToSimpleConverter(NonNegativeInteger.class) });

    // Calendars are cut down to the date-only or time-only forms that xsd:date and xsd:time
    // expect.
    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "date"), Calendar.class, new CalendarToDateConverter());

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "time"), Calendar.class, new CalendarToTimeConverter());

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gDay"), String.class, new StringToSimpleConverter(Day.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gMonth"), String.class, new StringToSimpleConverter(Month.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gYear"), String.class, new StringToSimpleConverter(Year.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gMonthDay"), String.class, new StringToSimpleConverter(MonthDay.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gYearMonth"), String.class, new StringToSimpleConverter(YearMonth.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "duration"), String.class, new StringToSimpleConverter(Duration.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "hexBinary"), String.class, new StringToSimpleConverter(HexBinary.class));

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "base64Binary"), String.class, new StringToBase64BinaryConverter());

    inputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "anyURI"), String.class, new StringToSimpleConverter(org.apache.axis.types.URI.class));

    return inputConvertMap;
  }

  /**
   * Output maps narrow the wire types to script types. Small integer types become Integer, and
   * long, large or bounded integers become Long.
   */
  private static ConverterMap createOutputConverterMap()
    throws AlraNoException
  {
    // Maps the Java types Axis deserializes back to script-friendly values. float is widened to
    // Double, date and time become Calendar, and the g-calendar, duration, hexBinary, anyURI and
    // base64 types become Strings. Types without an entry, such as boolean, go through the
    // convertToSTValue fallback in convertOutput.
    ConverterMap outputConvertMap = new ConverterMap();

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "byte"), new Object[] { Byte.class, 
      new NumberToNumberConverter(Integer.class), 
      String.class, new StringToSimpleConverter(Integer.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "short"), new Object[] { Short.class, 
      new NumberToNumberConverter(Integer.class), 
      String.class, new StringToSimpleConverter(Integer.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "int"), new Object[] { Integer.class, 
      new NumberToNumberConverter(Integer.class), 
      String.class, new StringToSimpleConverter(Integer.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "long"), new Object[] { Long.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "float"), new Object[] { Float.class, 
      new NumberToNumberConverter(Double.class), 
      String.class, new StringToSimpleConverter(Double.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "double"), new Object[] { Double.class, 
      new NumberToNumberConverter(Double.class), 
      String.class, new StringToSimpleConverter(Double.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "decimal"), new Object[] { BigDecimal.class, 
      new NumberToNumberConverter(BigDecimal.class), 
      String.class, new StringToSimpleConverter(BigDecimal.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "integer"), new Object[] { BigInteger.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "positiveInteger"), new Object[] { PositiveInteger.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "negativeInteger"), new Object[] { NegativeInteger.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "nonPositiveInteger"), new Object[] { NonPositiveInteger.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "nonNegativeInteger"), new Object[] { NonNegativeInteger.class, 
      new NumberToNumberConverter(Long.class), 
      String.class, new StringToSimpleConverter(Long.class) });

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "date"), Date.class, new DateToCalendarConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "time"), Time.class, new TimeToCalendarConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gDay"), Day.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gMonth"), Month.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gYear"), Year.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gMonthDay"), MonthDay.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "gYearMonth"), YearMonth.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "duration"), Duration.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "hexBinary"), HexBinary.class, new SimpleToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "base64Binary"), byte[].class, new Base64BinaryToStringConverter());

    outputConvertMap.register(new QName("http://www.w3.org/2001/XMLSchema", 
      "anyURI"), org.apache.axis.types.URI.class, new SimpleToStringConverter());

    return outputConvertMap;
  }

  /**
   * Runs once at class load. A failure is only logged, so the class still loads and the invocation
   * contexts receive whatever maps were assigned.
   */
  static
  {
    try {
      sharedInputConverterMap = createInputConverterMap();
      sharedOutputConverterMap = createOutputConverterMap();
    } catch (AlraNoException ex) {
      logger.error("Error in SOAPConnector static initialization", ex);
    }
  }

  /**
   * Per-invocation bridge given to the serializer factories and used for argument and result
   * conversion. It resolves WSDL type metadata, finds type descriptors by local reference, element
   * or type name, and caches them. It also merges WSDL and descriptor data into property metadata
   * and applies the shared converters.
   */
  private class SOAPOperationInvocationContext
    implements TWInvocationContext
  {
    private TWWSDLMetaDataContext wsdlMetaDataContext;
    private TWOperationData operationData;
    private XMLTypeDescriptorContext xmlTypeMappingContext;
    /**
     * Maps a WSDL type name to its descriptor for this invocation only; non-null entries
     * short-circuit later lookups.
     */
    private Map<QName, XMLTypeDescriptor> typeDescCache;
    private ConverterMap inputConvertMap;
    private ConverterMap outputConvertMap;
    private VersioningContext context;

    public SOAPOperationInvocationContext(TWWSDLMetaDataContext wsdlMetaDataContext, TWOperationData operationData, XMLTypeDescriptorContext xmlTypeDescriptorContext, ConverterMap inputConvertMap, ConverterMap outputConvertMap, VersioningContext context)
      throws AlraNoException
    {
      this.wsdlMetaDataContext = wsdlMetaDataContext;
      this.operationData = operationData;
      this.xmlTypeMappingContext = xmlTypeDescriptorContext;
      this.context = context;

      this.inputConvertMap = inputConvertMap;
      this.outputConvertMap = outputConvertMap;

      this.typeDescCache = new HashMap();
    }

    public VersioningContext getVersioningContext()
    {
      return this.context;
    }

    public String getStyle() {
      return this.operationData.getStyle();
    }

    public TWTypeData getXMLTypeMetaData(QName typeName) {
      return this.wsdlMetaDataContext.getWSDLMetaData().getXSDType(typeName);
    }

    /**
     * Returns the class mapped to the XML type, or null when the WSDL has no such type or no
     * descriptor matches it.
     */
    public TWClass getTWTypeMetaData(QName xmlType) throws AlraNoException
    {
      TWClass twClass = null;
      XMLTypeDescriptor typeDesc = getXMLTypeDesc(xmlType);
      if (typeDesc != null) {
        twClass = typeDesc.getTWClass();
      }
      return twClass;
    }

    /**
     * Merges two sources. WSDL property data, when present, fills every field, and the descriptor
     * then only renames the property to its class property name. Without WSDL data the metadata is
     * built from the descriptor field alone. Returns null when neither source knows the property.
     */
    public TWJSPropertyMetaData getPropertyMetaData(TWTypeData typeData, QName propertyName, boolean isAttribute)
      throws AlraNoException
    {
      TWJSPropertyMetaData propertyMetaData = null;

      // The WSDL lookup uses the local name only and does not consider the isAttribute flag.
      TWTypePropertyData xmlPropertyData = typeData.getPropertyByName(propertyName.getLocalPart());
      if (xmlPropertyData != null) {
        propertyMetaData = new TWJSPropertyMetaData();
        propertyMetaData.setTWName(propertyName.getLocalPart());
        propertyMetaData.setXMLName(xmlPropertyData.getXmlName());
        propertyMetaData.setXMLType(xmlPropertyData.getXsdType());
        propertyMetaData.setAttribute(xmlPropertyData.isAttribute());
        propertyMetaData.setNillable(xmlPropertyData.isNillable());
        propertyMetaData.setArray(xmlPropertyData.isArray());
        propertyMetaData.setSimpleType(xmlPropertyData.isSimpleType());
        propertyMetaData.setParentModelGroupCompositor(xmlPropertyData
          .getParentModelGroupCompositor());
        propertyMetaData.setJavaClass(xmlPropertyData.getJavaClass());
      }

      // The descriptor field is looked up by attribute name or element name, according to the
      // caller's flag.
      XMLTypeDescriptor typeDesc = getXMLTypeDesc(typeData);
      XMLFieldDescriptor fieldDesc;
      if (typeDesc != null) {
        fieldDesc = isAttribute ? typeDesc.getFieldDescriptorByAttributeName(propertyName.getLocalPart()) : 
          typeDesc.getFieldDescriptorByElementName(propertyName.getLocalPart());

        if (fieldDesc != null) {
          TWClassProperty twClassProperty = fieldDesc.getProperty();
          if (propertyMetaData == null) {
            propertyMetaData = new TWJSPropertyMetaData();
            propertyMetaData.setTWName(twClassProperty.getName());
            // The XML namespace comes from the descriptor's element when it has one, and from its
            // type otherwise.
            if (typeDesc.getElement() != null) {
                propertyMetaData.setXMLName(new QName(typeDesc.getElement().getNamespaceURI(), fieldDesc.getName()));
            }
            else {
                propertyMetaData.setXMLName(new QName(typeDesc.getType().getNamespaceURI(), fieldDesc.getName()));
            }
            propertyMetaData.setXMLType(fieldDesc.getType());
            propertyMetaData.setAttribute(fieldDesc.isAttribute());
            propertyMetaData.setArray(fieldDesc.isArray());
            propertyMetaData.setNillable(fieldDesc.isNillable());
            // For a named field type the simple flag comes from a type lookup; an anonymous type
            // can only take it from WSDL data, and stays unset without it.
            if (!fieldDesc.getTypeDescriptor().isAnonymous()) {
              propertyMetaData.setSimpleType(isSimpleType(propertyMetaData
                .getXMLType()));
            }
            else if (xmlPropertyData != null) {
              propertyMetaData.setSimpleType(xmlPropertyData.isSimpleType());
            }
            propertyMetaData.setParentModelGroupCompositor(fieldDesc.getParentModelGroupCompositor());
          }
          else
          {
            propertyMetaData.setTWName(twClassProperty.getName());
          }
          // The property's mapped class is filled from the field's type descriptor when nothing
          // has supplied one.
          if ((propertyMetaData.getTWType() == null) && 
            (fieldDesc.getTypeDescriptor() != null)) {
            propertyMetaData.setTWType(fieldDesc.getTypeDescriptor().getTWClass());
          }
        }
      }

      return propertyMetaData;
    }

    /**
     * Describes the wildcard (any-element or any-attribute) slot of a type. It has no XML name and
     * is never treated as simple, so the serializer handles its content generically.
     */
    public TWJSPropertyMetaData getWildcardPropertyMetaData(TWTypeData typeData, boolean isAttribute)
      throws AlraNoException
    {
      TWJSPropertyMetaData propertyMetaData = null;

      XMLTypeDescriptor typeDesc = getXMLTypeDesc(typeData);
      if (typeDesc != null) {
        XMLFieldDescriptor fieldDesc = null;
        XMLFieldDescriptor[] fieldDescList = typeDesc.getFieldDescriptors();
        // There is no break, so when several wildcard fields match the attribute flag the last one
        // wins.
        for (XMLFieldDescriptor currFieldDesc : fieldDescList) {
          if ((currFieldDesc.isWildcard()) && 
            (currFieldDesc.isAttribute() == isAttribute)) {
            fieldDesc = currFieldDesc;
          }

        }

        if (fieldDesc != null) {
          TWClassProperty twClassProperty = fieldDesc.getProperty();

          propertyMetaData = new TWJSPropertyMetaData();
          propertyMetaData.setTWName(twClassProperty.getName());
          propertyMetaData.setXMLName(null);
          propertyMetaData.setXMLType(fieldDesc.getType());

          propertyMetaData.setWildcard(fieldDesc.isWildcard());

          propertyMetaData.setAttribute(fieldDesc.isAttribute());

          propertyMetaData.setArray(fieldDesc.isArray());
          propertyMetaData.setNillable(fieldDesc.isNillable());

          propertyMetaData.setSimpleType(false);

          propertyMetaData.setParentModelGroupCompositor(fieldDesc.getParentModelGroupCompositor());
          if ((propertyMetaData.getTWType() == null) && 
            (fieldDesc.getTypeDescriptor() != null))
            propertyMetaData.setTWType(fieldDesc.getTypeDescriptor().getTWClass());
        }
      }
      return propertyMetaData;
    }

    /**
     * Prefers the WSDL's own simple flag, and decides from the type QName only when the WSDL does
     * not define the type.
     */
    private boolean isSimpleType(QName typeName) {
      TWTypeData typeMetaData = this.wsdlMetaDataContext.getWSDLMetaData().getXSDType(typeName);
      return typeMetaData != null ? typeMetaData.isSimpleType() : 
        OutboundWSHelper.isSimpleType(typeName);
    }

    /**
     * Null values stay null, and without an XML type the value is returned unchanged. A
     * descriptor's prototype type replaces the declared type before the input converter is chosen
     * by type and runtime class; when no converter matches, the value passes through unchanged.
     */
    public Object convertInput(Object value, QName xmlType, TWClass twType)
      throws AlraNoException
    {
      if (value == null)
        return null;
      Object resultValue = value;
      XMLTypeDescriptor typeDesc;
      Converter converter;
      if (xmlType != null) {
        typeDesc = getXMLTypeDesc(xmlType);
        // When the type name finds no descriptor, the mapped class's version id is tried instead.
        if ((typeDesc == null) && (twType != null))
          typeDesc = this.xmlTypeMappingContext.findTypeDescriptorByVersion(twType
            .getVersionId());

        if ((typeDesc != null) && (typeDesc.getProtoType() != null)) {
          xmlType = typeDesc.getProtoType();
        }
        converter = this.inputConvertMap.lookup(xmlType, value.getClass());
        if (converter != null)
          resultValue = converter.convert(value);
      }
      return resultValue;
    }

    /**
     * Resolves the same prototype type as the input side. It applies an output converter when one
     * matches, and otherwise falls back to convertToSTValue in the current versioning context. A
     * null XML type leaves the value unchanged.
     */
    public Object convertOutput(Object value, QName xmlType, TWClass twType) throws AlraNoException {
      if (value == null)
        return null;
      Object resultValue = value;
      QName actualXMLType = getActualXMLType(xmlType, twType);
      if (actualXMLType != null) {
        Converter converter = this.outputConvertMap.lookup(actualXMLType, value.getClass());
        if (converter != null)
          resultValue = converter.convert(value);
        else {
          resultValue = 
            OutboundWSHelper.convertToSTValue(value, 
            SOAPConnector.this.executionContext.getCurrentVersioningContext());
        }
      }
      return resultValue;
    }

    public QName getActualXMLType(QName xmlType, TWClass twType) throws AlraNoException
    {
      return getXMLProtoType(xmlType, twType);
    }

    /**
     * Returns the descriptor's prototype type when there is one, and the declared type otherwise,
     * including when the type is null.
     */
    public QName getXMLProtoType(QName xmlType, TWClass twType) throws AlraNoException
    {
      QName xmlProtoType = xmlType;
      if (xmlType != null) {
        XMLTypeDescriptor typeDesc = getXMLTypeDesc(xmlType);
        if ((typeDesc == null) && (twType != null))
          typeDesc = this.xmlTypeMappingContext.findTypeDescriptorByVersion(twType
            .getVersionId());

        if ((typeDesc != null) && (typeDesc.getProtoType() != null)) {
          xmlProtoType = typeDesc.getProtoType();
        }
      }
      return xmlProtoType;
    }

    /**
     * Returns null when the WSDL does not define the type, before any descriptor search is made.
     */
    public XMLTypeDescriptor getXMLTypeDesc(QName xmlType) throws AlraNoException
    {
      TWTypeData typeMetaData = getXMLTypeMetaData(xmlType);
      if (typeMetaData == null)
        return null;
      return getXMLTypeDesc(typeMetaData);
    }

    /**
     * Search order: the per-invocation cache, then local types matched through XSC references,
     * then descriptors by element name, then by type name.
     */
    public XMLTypeDescriptor getXMLTypeDesc(TWTypeData xmlType) throws AlraNoException
    {
      XMLTypeDescriptor typeDesc = this.typeDescCache.get(xmlType.getName());
      if (typeDesc != null) {
        return typeDesc;
      }
      // A local type has no global name to match on, so each local descriptor's reference is
      // resolved back to WSDL type data and compared with the type being looked up.
      if ((typeDesc == null) && (xmlType.isLocal()) && (xmlType.getXSCRef() != null)) {
        List<XMLTypeDescriptor> typeDescList = 
          this.xmlTypeMappingContext.getTypeDescriptors();
        for (Iterator<XMLTypeDescriptor> typeDescIterator = typeDescList.iterator(); typeDescIterator.hasNext(); ) { XMLTypeDescriptor currTypeDesc = typeDescIterator.next();
          if ((currTypeDesc.isLocal()) && (currTypeDesc.getXSCRef() != null)) {
            String xscRef = currTypeDesc.getXSCRef();
            TWTypeData currType = this.wsdlMetaDataContext.resolveTypeByXSCRef(xscRef);
            if (xmlType.equals(currType)) {
              typeDesc = currTypeDesc;
              break;
            }
          }
        }
      }
      if (typeDesc == null) {
        typeDesc = this.xmlTypeMappingContext.findTypeDescriptorByElement(xmlType.getName());
        if (typeDesc == null) {
          typeDesc = this.xmlTypeMappingContext.findTypeDescriptorByType(xmlType.getName());
        }
      }
      // The result is stored even when it is null, but a null entry does not stop a later call
      // from searching again.
      this.typeDescCache.put(xmlType.getName(), typeDesc);
      return typeDesc;
    }

    /**
     * Prepares a script value for an Axis argument. Integral doubles and floats lose their
     * fraction, boxed primitives become Strings, other objects pass through, and null becomes "".
     */
    public Object toInputValue(Object value, QName xmlType) throws AlraNoException
    {
      String className;
      if (SOAPConnector.logger.isDebugEnabled()) {
        className = value == null ? null : value.getClass().getName();
        SOAPConnector.logger.debug("BEGIN: toInputValue(), value.getClass() = " + className + ", value = " + value);
      }
      Object result;
      double doubleValue;
      if ((value instanceof Double)) {
        doubleValue = ((Double)value).doubleValue();
        // The value round-trips through int: 3.0 gives "3" and 2.5 gives "2.5". 3e10 clamps to the
        // int maximum, fails the comparison and gives "3.0E10".
        if ((int)doubleValue == doubleValue)
          result = String.valueOf((int)doubleValue);
        else
          result = String.valueOf(doubleValue);
      }
      else {
        if ((value instanceof Float)) {
          float floatValue = ((Float)value).floatValue();
          if ((int)floatValue == floatValue)
            result = String.valueOf((int)floatValue);
          else
            result = String.valueOf(floatValue);
        }
        else {
          // Integral, boolean and character wrappers are sent as text, which matches the String
          // class registered for simple parameters.
          if (((value instanceof Boolean)) || ((value instanceof Character)) || ((value instanceof Byte)) || ((value instanceof Short)) || ((value instanceof Integer)) || ((value instanceof Long)))
          {
            result = value.toString();
          } else
          {
            result = value;
          }
        }
      }

      if (SOAPConnector.logger.isDebugEnabled()) {
        className = value == null ? null : value.getClass().getName();
        SOAPConnector.logger.debug("END: toInputValue(), result.getClass() = " + className + ", result = " + result);
      }

      // Null never reaches Axis as an argument; it becomes an empty string.
      return result != null ? result : "";
    }

    /**
     * Uses the descriptor's mapped class for converter-based conversion when the XML type has a
     * descriptor, and the generic conversion otherwise.
     */
    public Object toOutputValue(Object value, QName xmlType)
      throws AlraNoException
    {
      XMLTypeDescriptor typeDesc = getXMLTypeDesc(xmlType);
      if (typeDesc != null) {
        TWClass twType = typeDesc.getTWClass();
        value = convertOutput(value, xmlType, twType);
      }
      else
      {
        value = OutboundWSHelper.convertToSTValue(value, 
          SOAPConnector.this.executionContext.getCurrentVersioningContext());
      }
      return value;
    }
  }

  /**
   * Turns one configured header value into an Axis SOAPHeaderElement. DOM and JDOM documents, XML
   * strings and elements are used as XML, and any other object is serialized under the header's
   * type name with actor and mustUnderstand attributes.
   */
  private class SOAPHeaderElementBuilder
  {
    private MessageContext messageCtx;
    private TWInvocationContext invocationCtx;
    private SOAPConnectorHeaderParameter parameter;
    private QName typeName;

    public SOAPHeaderElementBuilder(MessageContext messageCtx, TWInvocationContext invocationCtx, SOAPConnectorHeaderParameter parameter, QName typeName)
    {
      this.messageCtx = messageCtx;
      this.invocationCtx = invocationCtx;
      this.parameter = parameter;
      this.typeName = typeName;
    }

    public SOAPHeaderElement build(Object value) throws AlraNoException {
      return buildImpl(value);
    }

    private SOAPHeaderElement buildImpl(Object value) throws AlraNoException
    {
      Object actualValue = null;
      // Documents are reduced to their root elements, and strings are parsed as XML; anything else
      // is passed on as it is.
      if ((value instanceof Document))
        actualValue = ((Document)value).getDocumentElement();
      else if ((value instanceof org.jdom.Document))
        actualValue = ((org.jdom.Document)value).getRootElement();
      else if ((value instanceof String)) {
        // The string must be well-formed XML; parse and configuration failures are rethrown as
        // checked exceptions.
        String source = (String)value;
        try {
          DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

          docBuilderFactory.setNamespaceAware(true);
          // header XML comes from parameter values, so external entities are not resolved
          docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

          StringReader sr = new StringReader(source);
          InputSource input = new InputSource(sr);
          Document doc = docBuilder.parse(input);
          actualValue = doc.getDocumentElement();
        } catch (ParserConfigurationException ex) {
          throw AlraNoException.asAlraNoException(ex);
        } catch (SAXException ex) {
          throw AlraNoException.asAlraNoException(ex);
        } catch (IOException ex) {
          throw AlraNoException.asAlraNoException(ex);
        }
      }
      else {
        actualValue = value;
      }
      return buildHeaderImpl(actualValue);
    }

    private SOAPHeaderElement buildHeaderImpl(Object value) throws AlraNoException
    {
      // A null value, such as a script that returned nothing, yields no header, and addInputHeader
      // then adds nothing.
      if (value == null)
        return null;
      try
      {
        org.w3c.dom.Element headerElem = null;
        // Only this serialized path applies actor and mustUnderstand; DOM and JDOM elements are
        // used as they are.
        if ((value instanceof org.w3c.dom.Element))
          headerElem = (org.w3c.dom.Element)value;
        else if ((value instanceof Element))
        {
          Element jdomElem = (Element)value;
          DOMOutputter outputter = new DOMOutputter();
          // The JDOM element is cloned, because an element that already has a parent cannot be
          // placed into a new document.
          headerElem = outputter.output(new org.jdom.Document((Element) jdomElem.clone())).getDocumentElement();
        }
        else {
          StringWriter sw = new StringWriter();
          SerializationContext serCtx = new SerializationContext(sw, this.messageCtx);
          serCtx.writeXMLDeclaration();

          AttributesImpl attrs = new AttributesImpl();

          // The actor and mustUnderstand attributes live in the envelope namespace of the
          // message's SOAP version, bound to the "soap" prefix.
          String soapenvNamespaceURI = this.messageCtx.getSOAPConstants().getEnvelopeURI();
          serCtx.registerPrefixForURI("soap", soapenvNamespaceURI);
          // Both attributes are expressions evaluated at build time; an empty or missing
          // expression omits the attribute.
          String actor = evalExpr(this.parameter.getActor());
          String mustUnderstand = evalExpr(this.parameter.getMustUnderstand());
          if (actor != null) {
            attrs.addAttribute(soapenvNamespaceURI, "actor", "soap:actor", "CDATA", actor);
          }
          if (mustUnderstand != null) {
            attrs.addAttribute(soapenvNamespaceURI, "mustUnderstand", "soap:mustUnderstand", "CDATA", mustUnderstand);
          }

          // Serializes the value as an element named by the header's type QName, using the type
          // mappings of the call's message context.
          serCtx.serialize(this.typeName, attrs, value);

          // The serialized text is parsed back into DOM, because the header element is constructed
          // from a DOM element.
          String xml = sw.getBuffer().toString();

          DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
          docBuilderFactory.setNamespaceAware(true);
          DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

          StringReader sr = new StringReader(xml);
          InputSource input = new InputSource(sr);
          Document doc = docBuilder.parse(input);
          headerElem = doc.getDocumentElement();
        }

        return new SOAPHeaderElement(headerElem);
      } catch (ParserConfigurationException ex) {
        throw AlraNoException.asAlraNoException(ex);
      } catch (SAXException ex) {
        throw AlraNoException.asAlraNoException(ex);
      } catch (IOException ex) {
        throw AlraNoException.asAlraNoException(ex);
      } catch (JDOMException ex) {
        throw AlraNoException.asAlraNoException(ex);
      }
    }

    /**
     * Builds the header from the configured script's result; an empty script gives null and so no
     * header.
     */
    public SOAPHeaderElement buildByScript() throws AlraNoException {
      Object result = evalScript(this.parameter.getScript());
      return buildImpl(result);
    }

    /**
     * Runs the script in the current execution context and converts the scriptable result to Java.
     * It returns null for a null or empty source and fails when called outside execute.
     */
    private Object evalScript(String source)
      throws AlraNoException
    {
      if ((source == null) || (source.length() == 0))
        return null;
      if (SOAPConnector.this.executionContext == null) {
        throw new AlraNoException("Can't evaluate script, invalid execution context.");
      }
      ScriptCache cache = new ScriptCache(-1);
      Object jsObject = SOAPConnector.this.executionContext.executeJSScript(cache, source, source);

      return JSMapperHelperRegistry.fromJSScriptable(jsObject);
    }

    /**
     * Evaluates an expression to a String; a non-String result fails the cast. Like evalScript, it
     * needs the execution context.
     */
    private String evalExpr(String source)
      throws AlraNoException
    {
      if ((source == null) || (source.length() == 0))
        return null;
      if (SOAPConnector.this.executionContext == null) {
        throw new AlraNoException("Can't evaluate expression, invalid execution context.");
      }
      ScriptCache cache = new ScriptCache(-1);
      return (String)SOAPConnector.this.executionContext
        .parseComponentValue(cache, source, source, true);
    }
  }
  /**
   * A resolver injected here is used as it is; executeInternal builds one only while the field is
   * null.
   */
  public void setWscResolver(WSConnectorResolver wscResolver) {
    this.wscResolver = wscResolver;
  }
}
