package com.alvilin.server.eai.soap.axis;

import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.WebServicesOverrideDefaultsConfig;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.eai.soap.WebServiceClassGenerator;
import com.alvilin.server.eai.soap.WebServiceClassGeneratorResult;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.holders.Holder;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleChain;
import org.apache.axis.constants.Style;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TWURLMapper extends BasicHandler
{

    private static Category logger = Logger.getLogger(TWURLMapper.class);

    /**
     * These values are read from configuration once, when the class loads.
     */
    private static final String WSDL_BASE_URL = TWConfiguration.getInstance()
            .getCommon().getWebservices().getBaseUrl();

    private static final String WSDL_BASE_NAMESPACE = TWConfiguration.getInstance()
            .getCommon().getWebservices().getBaseNamespace();

    private static final String WEB_SERVICES_EXTENTION = TWConfiguration.getInstance()
            .getCommon().getWebservices().getExtention();

    /**
     * The cache is keyed by web service and snapshot context, so each snapshot of a service gets
     * its own SOAPService.
     */
    private Map<ResolvedID<POType.WebService>,SOAPService> soapServices = new ConcurrentHashMap<ResolvedID<POType.WebService>,SOAPService>(101);

    public void invoke(MessageContext msgContext)
        throws AxisFault
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("BEGIN: invoke(), msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETPATHINFO) = " + msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETPATHINFO));
        }
        setupService(msgContext);
        if(logger.isDebugEnabled())
        {
            logger.debug("END: invoke()");
        }
    }

    /**
     * Creates the AxisClassInfo for this web service and caches it, unless
     * it is already cached.
     * @param vContext versioning context
     * @param webService web service
     * @throws AlraNoException if there are any errors
     */
    private void createAxisClassInfo(VersioningContext vContext, WebService webService) throws AlraNoException
    {
        // Synchronize on the web service, ensuring there is only one creating
        // of this at any one time.
        // This does not synchronize over the entire SOAP server
        synchronized (webService)
        {
            // Has the AxisClassInfo been cached?
            if (webService.getCachedAxisClassInfo() == null)
            {
                // The check is repeated inside the lock because another thread may have created
                // and cached the info while this one waited.
                webService.setCachedAxisClassInfo(WebServiceClassGenerator.createAxisClass(vContext, webService));
            }
        }
    }

    private WebServiceClassGeneratorResult getAxisClassInfo(VersioningContext vContext, WebService webService) throws AlraNoException
    {
        // The unlocked check avoids taking the lock once the info is cached. createAxisClassInfo
        // checks again while holding it.
        if (webService.getCachedAxisClassInfo() == null)
        {
            createAxisClassInfo(vContext, webService);
        }

        return (WebServiceClassGeneratorResult) webService.getCachedAxisClassInfo();
    }

    private void setupService(MessageContext msgContext)
            throws AxisFault
    {
        try
        {
            // A service already chosen for this message means there is nothing left to map.
            if (msgContext.getService() != null)
                return;
            
            String path = (String) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETPATHINFO);

            String originalPath = path;
            // A null path, or just "/", cannot carry a process app name, so the request is left
            // for other handlers.
            if (path == null || path.length() <= 1)
                return;

            // if path doesn't end with the web services extension, we can't handle it
            if(!path.endsWith(WEB_SERVICES_EXTENTION))
            {
                logger.warn("Skipping web service invoke using path: " + path + " because it does not include the Alrano web service extension: " + WEB_SERVICES_EXTENTION);
                return;
            }
            
            // first search string is the process application short name
            path = path.substring(1);
            int slashIndex = path.indexOf('/');
            if(slashIndex == -1)
                throw new AlraNoException("Malformed web services URL. Make sure you are specifying the short name of your process application before the name of your webservice. URL: " + originalPath);
            String processAppName = path.substring(0, slashIndex);
            
            path = path.substring(slashIndex + 1);
            slashIndex = path.indexOf('/');

            String snapshotName = null;
            String encodedSnapshotName = null;
            // Exactly one more slash before the service name means a snapshot segment is present.
            // Without one, the default snapshot of the process app is used.
            if (slashIndex != -1)
            {
                // second search string is the snapshot name
                encodedSnapshotName = path.substring(0, slashIndex);
                path = path.substring(slashIndex + 1);

                // snapshot name may be encoded for the URL, so decode it
                snapshotName = URLDecoder.decode(encodedSnapshotName, "UTF-8");
            }

            //find the correct snapshot version
            Snapshot snapshot = null;
            if (snapshotName != null)
            {
                // a snapshot name has been given in the url, so use that
                snapshot = SnapshotFactory.getInstance().findByNameInProject(processAppName, snapshotName);
            } else
            {
                // a snapshot wasn't specified, so use the default snapshot
                snapshot = SnapshotFactory.getInstance().findDefaultInProject(processAppName);
            }

            if (snapshot == null)
            {
                // the snapshot was either not found by name or there isn't a default snapshot
                if (snapshotName != null)
                {
                    throw new AlraNoException("Couldn't find snapshot '" + snapshotName + "' in process app with short name '" + processAppName + "'");
                } else
                {
                    throw new AlraNoException("Couldn't find default snapshot in process app with short name '" + processAppName + "'");
                }

            }
            VersioningContext vContext = VersioningContext.forSnapshot(snapshot.getId());

            // The service name is whatever remains after the last taken segment, minus the
            // extension. Example: "Order.tws" with extension ".tws" gives "Order".
            String webServiceName = path.substring(0, path.length() - WEB_SERVICES_EXTENTION.length());
            if(logger.isDebugEnabled()){
                logger.debug("webServiceName = " + webServiceName);
            }

            WebService webService;
            try {
                webService = WebServiceFactory.getInstance().findByName(vContext,webServiceName);
            } catch (AlraNoException e) {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }

            if (webService == null)
                throw new AlraNoException("Couldn't find web service from URL: " + originalPath);

            ResolvedID<POType.WebService> webserviceResolvedId = new ResolvedID<POType.WebService>(vContext, webService.getId());
            // check if webservice is favorite enabled
            if(!RuntimeServicesDelegateFactory.getInstance().newInstance().isWebServiceFavoriteEnabled(webService.getId(), snapshot.getId()))
            {
                logger.warn("Web Service: " + webService.getName() + " is disabled for snapshot: " + (snapshotName != null ? snapshotName : "default") + " in process app: " + processAppName );
                // Disabled services return without setting a service and without raising a fault.
                return;
            }
                
            
            
            // The target URL is rebuilt from the configured base URL and the same segments. The
            // snapshot is kept in its encoded form so the URL stays valid.
            StringBuffer targetNSURLBuff = new StringBuffer(WSDL_BASE_URL);
            targetNSURLBuff.append('/');

            targetNSURLBuff.append(processAppName);

            targetNSURLBuff.append('/');

            if (encodedSnapshotName != null)
            {
                targetNSURLBuff.append(encodedSnapshotName);
                targetNSURLBuff.append('/');
            }

            targetNSURLBuff.append(path);

            String targetNSURL = targetNSURLBuff.toString();
            // With a base namespace configured, only the path part of the built URL is added to
            // it. Otherwise the full URL itself is the namespace.
            String targetNS = WSDL_BASE_NAMESPACE != null ?
                    WSDL_BASE_NAMESPACE + (new URI(targetNSURL)).getPath() :
                    targetNSURL;
            // A per-service override in configuration replaces the computed namespace. That value
            // is then used for operations, parameters and types.
            String wsdlNamespace = findSchemaNamespaceForWebService(webService.getName(), targetNS);

            //This tells Axis how to map elements and wsdl definitions with
            //their xs:schema definitions since they have the same value
            //otherwise generated WSDL without it is wrong
            msgContext.setProperty("axis.wsdlgen.serv.loc.url", targetNSURL);
            msgContext.setProperty("axis.wsdlgen.intfnamespace", wsdlNamespace);

            //This adds all of the ???[] mappings.  Thus, can get proper wsdl for
            //primitive arrays as well as complex types
            msgContext.setProperty("emitAllTypesInWSDL", Boolean.TRUE);

            String className = "wsgen." + webService.getName();
            // Locking on the web service object keeps the cache check, class loader setup and
            // SOAPService build for one service from running twice at once. Requests for other
            // services are not blocked.
            synchronized(webService)
            {
                // When the web service has been marked for regeneration, the cached SOAPService
                // and the class loader mapped to its class name are dropped. That way the next
                // steps rebuild both from the new class file instead of reusing stale ones.
                if(!webService.isAxisJavaClassCreated())
                {
                    // The web service is marked non-axisJavaClassCreated when its class
                    // has to be regenerated, so we clean up the axis class utils for that
                    // web service class.

                    // remove the cached TWRPCProvider and service description - remove soapService
                    // from map so we can also clean up axis class utils
                    soapServices.remove(webserviceResolvedId);
                    
                    TWSoapClassLoader previousClassLoader = 
                            (TWSoapClassLoader) ClassUtils.getClassLoader(className);
                    
                    if(previousClassLoader != null)
                        previousClassLoader.cleanupAxisClassUtils();
                    
                }
                
                SOAPService soapService = soapServices.get(webserviceResolvedId);
                ProcessServerInstrumentations.wsdlRequested.record((AbstractLibraryPO) webService);
                if(soapService == null)
                {
                    int instId = ProcessServerInstrumentations.wsdlBuilt.begin((AbstractLibraryPO) webService);
                    try
                    {
                        WebServiceClassGeneratorResult webServiceClassGeneratorResult = getAxisClassInfo(vContext, webService);
                        String classFile = webServiceClassGeneratorResult.getWebServiceClassFile();
                        if(logger.isDebugEnabled())
                        {
                            logger.debug ("classFile = "+classFile);
                            logger.debug ("className = "+className);
                        }
                        // A loader already mapped to this class name is reused. A new
                        // TWSoapClassLoader is created only when none is registered, and it is
                        // mapped so that later lookups by class name find it.
                        ClassLoader cl = ClassUtils.getClassLoader(className);
                        if(logger.isDebugEnabled()){
                            logger.debug ("classLoader in ClassUtils.getClassLoader = "+cl);
                        }
                        if(cl == null) {
                            if(logger.isDebugEnabled()){
                                logger.debug ("Creating new classLoader ...");
                            }
                            cl = new TWSoapClassLoader(className, 
                                    msgContext.getClassLoader(),
                                    classFile, 
                                    webServiceClassGeneratorResult.getInnerClasses());
    
                            ClassUtils.setClassLoader(className, cl);
    
                            if(logger.isDebugEnabled()){
                                logger.debug ("ClassLoader created. cl = "+cl);
                            }
                        }
                        
                        // The message context must use the service's loader, or Axis cannot
                        // resolve the generated class when it builds the service description.
                        msgContext.setClassLoader(cl);
                        
                        TWSOAPLogger requestLogger = new TWSOAPLogger("SOAP Request", webServiceName);
                        SimpleChain requestChain = new SimpleChain();
                        requestChain.addHandler(requestLogger);
                        requestChain.addHandler(new TWSOAPFaultHandler());
    
                        TWRPCProvider rpcProvider = new TWRPCProvider();
    
                        TWSOAPLogger responseLogger = new TWSOAPLogger("SOAP Response", webServiceName);
                        SimpleChain responseChain = new SimpleChain();
                        // The fault handler comes first in the response chain and after the logger
                        // in the request chain, which reverses the order of the request chain.
                        responseChain.addHandler(new TWSOAPFaultHandler());
                        responseChain.addHandler(responseLogger);
    
                        // The same handler instance sits in both chains. On the request pass there
                        // is no response message yet, so it begins a measurement; on the response
                        // pass it ends it.
                        InstrumentationLogger instLogger = new InstrumentationLogger(webService);
                        requestChain.addHandler(instLogger);
                        responseChain.addHandler(instLogger);
    
                        soapService = new org.apache.axis.handlers.soap.SOAPService(
                                requestChain, rpcProvider, responseChain);
    
                        soapService.setStyle(org.apache.axis.constants.Style.WRAPPED);
    
                        // what matters the most is mapping elements and name in wsdl so they connect with xsd:schema
                        //2 things on the service description tell this:
                        // 1. element qname
                        // 2. ordering of parameters and declared types have to match (not mutable in service description)
                        soapService.setOption("com.alvilin.server.eai.soap.axis.TWRPCProvider.WEB_SERVICE_OBJECT", webService);
                        soapService.setName(webService.getName());
                        soapService.setOption("className", className);
    
                        // what soap operations are we exposing in the wsdl that can be invoked
                        soapService.setOption("allowedMethods", "*");
    
                        // what is the alias for the web service -
                        soapService.setOption("alias", webService.getName());
                        soapService.setOption("wsdlPortType", webService.getName() + "PortType");
                        soapService.setOption("wsdlServicePort", webService.getName() + "Soap");
    
                        //this initializes the service desc this that we can tune down below
                        soapService.getInitializedServiceDesc(msgContext);
    
                        //this contains information about qnames, parameters, classes, return types, etc.
                        ServiceDesc description = soapService.getServiceDescription();
    
                        // A fresh type mapping registry is given to each description, so types
                        // registered for one service do not mix with another's.
                        description.setTypeMappingRegistry(new TypeMappingRegistryImpl(true));
    
                        // The generated class is loaded only after its loader has been registered
                        // in ClassUtils under the same name.
                        updateServiceDescriptionAndRegisterXSDTypes(vContext, soapService, webService, description, ClassUtils.forName(className), wsdlNamespace);
    
                        // The service is cached only after its description has been fully updated.
                        // If any earlier step throws, nothing is cached and the next request tries
                        // again.
                        soapServices.put(webserviceResolvedId, soapService);
    
                        if(logger.isDebugEnabled()){
                            logger.debug ("Web Service setup completed, webServiceName = "+webServiceName);
                        }
                    }finally
                    {
                        ProcessServerInstrumentations.wsdlBuilt.end(instId);
                    }
                }
                
                msgContext.setService(soapService);
            } // for synchronized on WebService
        } catch (AlraNoException e)
        {
            logger.error(this, e);
            // AlraNo errors reach the client as a fault that carries only their message. Other
            // exceptions use their full string form.
            throw new AxisFault(e.getMessage());
        } catch (AxisFault e)
        {
            logger.error(this, e);
            throw (e);
        } catch (Exception e)
        {
            logger.error(this, e);
            throw new AxisFault(e.toString());
        }
    }


    private String findSchemaNamespaceForWebService(String webservice, String defaultNamespace)
    {
        WebServicesOverrideDefaultsConfig overrideDefaultsConfig =
                TWConfiguration.getInstance().getCommon()
                        .getWebservices().findOverrideDefaultSettingsForWebService(webservice);
        if(overrideDefaultsConfig != null)
            return overrideDefaultsConfig.getSchemaNamespace();
        else
            return defaultNamespace;
    }

    private void updateServiceDescriptionAndRegisterXSDTypes(
            VersioningContext vContext,
            SOAPService soapService,
            WebService webService,
            ServiceDesc serviceDescription,
            Class serviceClass,
            String targetNS) throws Exception
    {
        //this builds a map of how you serialize, deserialize, and what classes are involved
        TypeMappingRegistry tmr = soapService.getTypeMappingRegistry();
        // An empty encoding-style URI is registered with a new mapping, so all types below go into
        // one mapping used for this service.
        tmr.register("", tmr.createTypeMapping()); // a new DefaultTypeMapping()

        //this can take a URI such as "http://schemas.xmlsoap.org/soap/encoding/" that is bound to different 
        //typemappings for the web service when serializing, etc.
        TypeMapping typeMapping = tmr.getTypeMapping("");

        //this is a set of loadable classes names processed already
        Set<String> processedClasses = new TreeSet<String>();

        // walk thru operations of WebService and parameters of TWProcess and
        // update the ServiceDesc elements and update the TypeMapping and register
        // our XSD types
        for(Iterator iterator = webService.getOperations().iterator(); iterator.hasNext();)
        {
            WebServiceOperation operation = (WebServiceOperation) iterator.next();

            // find the correct methods
            OperationDesc operationDescription = serviceDescription.getOperationByName(operation.getName());

            // set qname of the operation - otherwise it defaults to "return"
            operationDescription.setElementQName(new QName(targetNS, operation.getName()));

            // set soap action
            operationDescription.setSoapAction(targetNS + "/" + operation.getName());

            // get design time process
            TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(vContext, operation.getProcessRef());

            // this list is a union of all parameters from the process (in,out,inout)
            List<TWProcessParameter> allParams = process.getProcessParameters();

            // make a copy of inputs and first of all reorder inputs in order of Process Parameters
            // output parameters are ordered next in order of the Process
            // the same out param for the in param list is an inout

            //we make a set of all input parameter names and a collection of it's inputs
            // then we use the setmode of the ParameterDesc to specify direction

            Set<String> inputParameterNames = new HashSet<String>(allParams.size() * 2 + 1);
            // Names are collected first so the later loops can tell an output that is also an
            // input (INOUT) from a pure output, whatever order the process lists them in.
            for(Iterator<TWProcessParameter> inputParams = allParams.iterator(); inputParams.hasNext();)
            {
                TWProcessParameter parameter = inputParams.next();
                if(parameter.isInputParameter())
                    inputParameterNames.add(parameter.getName());
            }

            // order process parameters according to the ordering of the process
            int order = 0;
            for(Iterator<TWProcessParameter> parametersIterator = allParams.iterator(); parametersIterator.hasNext();)
            {
                TWProcessParameter param = parametersIterator.next();

                if(param.isInputParameter())
                {
                    // Every input parameter is given the next order number, in the order the
                    // process declares its parameters, so the generated WSDL lists inputs first.
                    // The order must match the declared types of the generated class.
                    ParameterDesc paramDescription = getParameterByName(operationDescription, param.getName());
                    paramDescription.setOrder(order);
                    order++;
                }
            }

            // Outputs that are also inputs already got their order as inputs. Only pure outputs
            // are numbered here, continuing after the last input. Example: inputs a, b and outputs
            // b, c give a=0, b=1, c=2.
            for(Iterator<TWProcessParameter> parametersIterator = allParams.iterator(); parametersIterator.hasNext();)
            {
                TWProcessParameter param = parametersIterator.next();

                if(param.isOutputParameter() && !inputParameterNames.contains(param.getName()))
                {
                    ParameterDesc paramDescription = getParameterByName(operationDescription, param.getName());
                    paramDescription.setOrder(order);
                    order++;
                }
            }

            // loop and process params
            for(Iterator<TWProcessParameter> parametersIterator = allParams.iterator(); parametersIterator.hasNext();)
            {
                TWProcessParameter param = parametersIterator.next();

                // look up the parameter description by the process parameter name
                ParameterDesc paramDescription = getParameterByName(operationDescription, param.getName());

                if(paramDescription != null)
                {
                    // types that are both input and output parameters have mode inout
                    if(param.isOutputParameter())
                    {
                        // A parameter present in both the input-name set and the output side
                        // becomes INOUT. Pure outputs become OUT. Pure inputs keep the mode set
                        // when the description was built.
                        if(inputParameterNames.contains(param.getName()))
                            paramDescription.setMode(ParameterDesc.INOUT);
                        else
                            paramDescription.setMode(ParameterDesc.OUT);
                    }
                }

                // set the parameter QName to the namespace
                paramDescription.setQName(new QName(targetNS, paramDescription.getQName().getLocalPart()));

                // get the java type of the to make a loadable class name
                Class parameterJavaClass = paramDescription.getJavaType();
                // Holder types used for OUT and INOUT parameters are unwrapped so the value type
                // is what gets logged.
                if(Holder.class.isAssignableFrom(parameterJavaClass))
                    parameterJavaClass = JavaUtils.getHolderValueType(parameterJavaClass);
                //Get the AlraNo class info, so we can get the XSD type
                TWClass parameterTWClass = TWClassFactory.getInstance().findByPrimaryKey(param.getVersioningContext(), param.getClassId());

                paramDescription.setTypeQName(getXSDType(parameterTWClass, param.getIsArrayOf(), targetNS));
                // Array parameters name their elements "item" in the target namespace.
                // registerType uses the same name in the ArraySerializerFactory.
                if(param.getIsArrayOf())
                {
                    paramDescription.setItemQName(new QName(targetNS, "item"));
                }
                // register the types
                registerType(typeMapping, parameterTWClass, param.getIsArrayOf(), processedClasses, serviceClass, targetNS);

                if(logger.isDebugEnabled())
                {
                    logger.debug("Parameter description updated, operation = " + operation.getName() +
                            ", paramName = " + param.getName() +
                            ", parameterJavaClass = " + parameterJavaClass.getName());
                }
            }//for

            // set the parameter QName to the namespace
            if(webService.getIsProtected())
            {
                ParameterDesc param = getParameterByName(operationDescription, "username");
                if(param != null)
                    param.setQName(new QName(targetNS, param.getQName().getLocalPart()));

                param = getParameterByName(operationDescription, "password");
                if(param != null)
                    param.setQName(new QName(targetNS, param.getQName().getLocalPart()));
            }

            // The parameter list is set again so the changed order and modes are applied to the
            // operation description.
            operationDescription.setParameters(operationDescription.getParameters());
        }//for
    }

    private QName getXSDType(TWClass twClass, boolean isArrayOf, String targetNS)
    {
        if(isArrayOf)
        {
            // we need to use the name of the array here
            return new QName(targetNS, "ArrayOf_" + twClass.getXSDType().getLocalPart());
        }
        else
        {
            QName result = twClass.getXSDType();
            // A type with no namespace, or one that is only blanks, is placed in the target
            // namespace. Types that already have a namespace keep it.
            if(result.getNamespaceURI() == null || result.getNamespaceURI().trim().length() == 0)
            {
                // create a new QName in the specified target namespace
                result = new QName(targetNS, result.getLocalPart());
            }
            return result;
        }
    }

    private void registerType(TypeMapping typeMapping,
            TWClass twClass,
            boolean isArrayOf,
            Set<String> processedClasses,
            Class serviceClass,
            String targetNS)
            throws Exception
    {
        String javaClassName;

        // Complex types are generated as inner classes of the service class, so their loadable
        // name is the service class name plus "$" and the type name. Simple types use their Java
        // type name directly.
        if(twClass.isComplexType())
            javaClassName = getLoadableClassName(serviceClass.getName() + "$" + twClass.getWebServiceJavaType(), isArrayOf);
        else
            javaClassName = getLoadableClassName(twClass.getWebServiceJavaType(), isArrayOf);

        // The set guards against registering a class twice and against endless recursion when
        // complex types refer to each other or to themselves. The name is added before recursing
        // for that reason.
        if(!processedClasses.contains(javaClassName))
        {
            // add it to the processed classes
            processedClasses.add(javaClassName);

            // The class is loaded through the service class's loader because the generated inner
            // classes are only visible to the TWSoapClassLoader built for this web service.
            Class javaClass = ClassUtils.forName(javaClassName, true, serviceClass.getClassLoader());

            QName paramXSDType = getXSDType(twClass, false, targetNS);
            if(isArrayOf)
            {
                QName arrayQName = getXSDType(twClass, true, targetNS);
                if(logger.isDebugEnabled())
                {
                    logger.debug("Registering typeMapping, javaClass = " + javaClass + ", XSDType = " + arrayQName);
                }

                typeMapping.register(
                        javaClass,
                        arrayQName,
                        new ArraySerializerFactory(paramXSDType, new QName(targetNS, "item")),
                        new ArrayDeserializerFactory(paramXSDType));

                // add the item for the array
                registerType(typeMapping, twClass, false, processedClasses, serviceClass, targetNS);
            }
            else
            {
                if(twClass.isComplexType())
                {
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Registering typeMapping, javaClass = " + javaClass +
                                ", paramXSDType = " + paramXSDType);
                    }

                    typeMapping.register(
                            javaClass,
                            paramXSDType,
                            new BeanSerializerFactory(javaClass, paramXSDType),
                            new BeanDeserializerFactory(javaClass, paramXSDType));

                    // add the properties
                    TWClassProperty current;
                    // Each property type of a complex type is registered in turn so that nested
                    // beans and arrays can be serialized. The same processed-class set carries
                    // through the whole walk.
                    for(Iterator iterator = twClass.getDefinition().getProperties().iterator(); iterator.hasNext();)
                    {
                        current = (TWClassProperty) iterator.next();

                        TWClass parameterTWClass = TWClassFactory.getInstance().findByPrimaryKey(twClass.getVersioningContext(), current.getClassRef());
                        registerType(typeMapping, parameterTWClass, current.isArrayProperty(), processedClasses, serviceClass, targetNS);
                    }
                }
            }
        }
    }

    private String getLoadableClassName(String className, boolean isArrayOf)
    {
        if(isArrayOf)
        {
            // "[]" is added to the text form before converting, so the loadable name is the one
            // for an array of that class.
            return JavaUtils.getLoadableClassName(JavaUtils.getTextClassName(className) + "[]");
        }
        else
        {
            return JavaUtils.getLoadableClassName(JavaUtils.getTextClassName(className));
        }
    }

    public void generateWSDL(MessageContext msgContext)
            throws AxisFault
    {
        // call it in the case that you get a wsdl request
        invoke(msgContext);
    }

    private ParameterDesc getParameterByName(OperationDesc operationDescription, String paramName)
    {
        List params = operationDescription.getParameters();
        ParameterDesc param;
        for(int i = 0; i < params.size(); i++)
        {
            param = (ParameterDesc) params.get(i);
            // Only the first parameter with the name is returned. The result is null when there is
            // no match.
            if(param.getName().equals(paramName))
                return param;
        }
        return null;
    }

    private static class InstrumentationLogger extends BasicHandler
    {
        private int instId = -1;
        private WebService webService;
        
        public InstrumentationLogger(WebService webService)
        {
            this.webService = webService;
        }
        
        public void invoke(MessageContext msgContext) throws AxisFault
        {
            // A missing response message marks the request pass. instId is saved between the two
            // passes on this shared handler instance.
            if(msgContext.getResponseMessage() == null)
            {
                instId = ProcessServerInstrumentations.inboundWsCall.begin((AbstractLibraryPO) webService);
            }
            else
            {
                ProcessServerInstrumentations.inboundWsCall.end(instId);
            }
        }
        
        
        public void onFault(MessageContext msgContext)
        {
            // The measurement is only ended when a response already exists.
            if(msgContext.getResponseMessage() != null)
            {
                ProcessServerInstrumentations.inboundWsCall.end(instId);
            }
        }
        
        
    }
}
