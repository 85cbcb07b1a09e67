package com.alvilin.server.eai.soap.wsdl;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.xml.schema.mapping.SchemaField;
import com.alvilin.core.xml.schema.mapping.SchemaProperty;
import com.alvilin.core.xml.schema.mapping.SchemaType;
import com.alvilin.core.xml.schema.mapping.SchemaTypeSystem;
import com.alvilin.core.xml.schema.mapping.SchemaTypeSystemBuilder;
import com.alvilin.core.xml.schema.mapping.SchemaUtils;
import com.alvilin.core.xml.schema.mapping.SchemaWildcardProperty;
import com.alvilin.core.xml.schema.xs.XSAnnotationData;
import com.alvilin.core.xml.schema.xs.XSAnnotationParser;
import com.alvilin.core.xml.schema.xs.scd.SCDBuilder;
import com.alvilin.core.xml.util.NamespaceContextImpl;
import com.alvilin.data.wsdl.TWOperationData;
import com.alvilin.data.wsdl.TWOperationParameterData;
import com.alvilin.data.wsdl.TWPortData;
import com.alvilin.data.wsdl.TWServiceData;
import com.alvilin.data.wsdl.TWTypeData;
import com.alvilin.data.wsdl.TWTypePropertyData;
import com.alvilin.data.wsdl.TWWSDLData;
import com.alvilin.data.wsdl.TWWSDLDataOptions;
import com.alvilin.utility.net.NetUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builder class for constructing the TWWSDLData object corresponding to the
 * specified WSDL Definition.
 * 
 */
public class TWWSDLDataBuilder {

	/** Logger */
	private static final Logger logger = Logger.getLogger(TWWSDLDataBuilder.class);

	/**
	 * WSDL SOAP 1.2 extension namespace URI.
	 */
	private static final String NS_URI_SOAP_12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

	/**
	 * soap-enc:Array qualified name.
	 */
	private static final QName SOAP_ENC_ARRAY = new QName(
	    "http://schemas.xmlsoap.org/soap/encoding/", "Array");
	
	/**
	 * soap-enc:arrayType qualified name.
	 */
	private static final QName SOAP_ENC_ARRAY_TYPE = new QName(
	    "http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
	
	/**
	 * wsdl:arrayType qualified name.
	 */
	private static final QName WSDL_ARRAY_TYPE = new QName(
	    "http://schemas.xmlsoap.org/wsdl/", "arrayType");

    private TWWSDLDataOptions options;
	
	/** Definition */
	private Definition definition;
	
	/** TWWSDLData */
	private TWWSDLData wsdlData;
	
	/** WSDLHelper */
	private WSDLHelper wsdlHelper;

	/** Entity resolver */
	private XMLEntityResolver entityResolver;
	
	/** XSModel */
	private XSModel xsModel;
		
	/** XSAnnotationParser */
	private XSAnnotationParser annotationParser;
	
	/** SchemaTypeSystem */
	private SchemaTypeSystem schemaTypeSystem;

	/** Should XSC references be generated? */
	private boolean xscRefEnabled;

	/** Namespace context */
	private Map<String, String> namespaceContext;

	/** Root NS context */
	private NamespaceContextImpl nsCtx;

	/** SCD builder */
	private SCDBuilder xscdBuilder;
	
    /**
     * Return the WSDL data object for the WSDL document at the given URI.
     * 
     * @param uriString
     *            URI string
     * @param user
     *            User
     * @param password
     *            Password
     * @param options
     *            WSDL model generation options (optional)
     * @return TWWSDLData
     * @throws Exception
     */
    public static TWWSDLData getWSDLData(String uriString, String user,
        String password, TWWSDLDataOptions options) throws Exception {

        return getWSDLData(NetUtils.getAbsoluteURL(uriString), user, password, options);
    }
    
    /**
     * Return the WSDL data object for the WSDL document at the given URL.
     * 
     * @param url
     *            URL
     * @param user
     *            User
     * @param password
     *            Password
     * @param options
     *            WSDL model generation options (optional)
     * @return TWWSDLData
     * @throws Exception
     */
    public static TWWSDLData getWSDLData(URL url, String user,String password,
        TWWSDLDataOptions options) throws Exception {

        return getWSDLData(new TWWSDLLocator(url, user, password).readWSDL(), options);
    }

    /**
     * Return the WSDL data object for the specified WSDL object model.
     * 
     * @param definition
     *            WSDL object model
     * @param options
     *            WSDL model generation options (optional)
     * @return TWWSDLData
     * @throws Exception
     */
    public static TWWSDLData getWSDLData(Definition definition,
        TWWSDLDataOptions options) throws Exception {

        TWWSDLDataBuilder builder = new TWWSDLDataBuilder(definition, options);
        return builder.buildWSDLData();
    }

	/**
	 * Create a TWWSDLDataBuilder using the specified WSDL object model, and
	 * WSDL model generation options.
	 * 
	 * @param definition
	 *            WSDL object model
	 * @param options
	 *            WSDL model generation options (optional)
	 */
	public TWWSDLDataBuilder(Definition definition, TWWSDLDataOptions options) {
		this.definition = definition;
        // A null options argument is replaced by defaults, so the null check that follows always
        // passes.
        this.options = (options != null ? options : new TWWSDLDataOptions());

        if (this.options != null) {
	        setXSCRefEnabled(this.options.isXSCRefEnabled());
		    setNamespaceContext(this.options.getNamespaceContext());
        }
	}
	
	/**
	 * Set the entity resolver.
	 */
	public void setEntityResolver(XMLEntityResolver entityResolver) {
	    this.entityResolver = entityResolver;
	}
	
	/**
	 * Return the entity resolver.
	 */
	public XMLEntityResolver getEntityResolver() {
	    return entityResolver;
	}

	/**
	 * Should XSC references be generated?
	 */
	public boolean isXSCRefEnabled() {
		return xscRefEnabled;
	}

	/**
	 * Set whether XSC references should be generated.
	 */
	public void setXSCRefEnabled(boolean xscRefEnabled) {
		this.xscRefEnabled = xscRefEnabled;
	}

	/**
	 * Return the namespace context.
	 */
	public Map<String, String> getNamespaceContext() {
		return namespaceContext;
	}
	
	/**
	 * Set the namespace context.
	 */
	public void setNamespaceContext(Map<String, String> namespaceBindings) {
		this.namespaceContext = namespaceBindings;
	}
	
	/**
	 * Build the WSDL data.
	 * 
	 * @return TWWSDLData
	 */
	public TWWSDLData buildWSDLData() throws AlraNoException {
	    buildWSDLDataImpl();
	    return wsdlData;
	}
	
	/**
	 * Build the WSDL meta data context.
	 * 
	 * @return TWWSDLMetaDataContext
	 */
	public TWWSDLMetaDataContext buildWSDLMetaDataContext() throws AlraNoException {
	    // Each build call rebuilds everything from the definition, replacing the model and data
	    // from any earlier call.
	    buildWSDLDataImpl();
	    return new TWWSDLMetaDataContext(xsModel, wsdlData);
	}
	
	/**
	 * Build wsdl data implementation.
	 */
	private void buildWSDLDataImpl() throws AlraNoException {
		
		try {
			wsdlHelper = new WSDLHelper(definition);
		
			// Set the entity resolver, if any
		    if (entityResolver != null) {
		        wsdlHelper.setEntityResolver(entityResolver);
		    }
		
	        // Load schema definitions
		    xsModel = wsdlHelper.loadSchema();	    
	        annotationParser = new XSAnnotationParser();

			// Create synthetic root namespace context
			nsCtx = new NamespaceContextImpl(null);

			// Add default bindings. Always bind default namespace.
			nsCtx.bind("", "");
			
			// Add user specified namespace bindings
			Map<String, String> namespaceBindings = getNamespaceContext();
			if (namespaceBindings != null) {
				for (String prefix : namespaceBindings.keySet()) {
					nsCtx.bind(prefix, namespaceBindings.get(prefix));			
				}
			}

			// Add namespace bindings for namespaces in XS model
			XSNamespaceItemList xsNamespaceItems = xsModel.getNamespaceItems();
			for (int i = 0; i < xsNamespaceItems.getLength(); i++) {
				XSNamespaceItem xsNamespaceItem = xsNamespaceItems.item(i);
				String namespaceURI = xsNamespaceItem.getSchemaNamespace();
				// Schema namespaces get a generated prefix only when none is bound yet, so user
				// prefixes take precedence.
				if (namespaceURI != null && nsCtx.getPrefix(namespaceURI) == null) {
					String prefix = nsCtx.generatePrefix();
					nsCtx.bind(prefix, namespaceURI);					
				}
			}
	        
			// Build XSC map for entire model
			xscdBuilder = new SCDBuilder(nsCtx, new SCDFilter());
			xscdBuilder.buildSCDMap(xsModel);
			
	        // Build Schema Type System
	        SchemaTypeSystemBuilder builder = new SchemaTypeSystemBuilder(xsModel);
	        schemaTypeSystem = builder.buildTypeSystem();

			wsdlData = new TWWSDLData();
	
	        // Set the target namespace
	        wsdlData.setTargetNamespace(definition.getTargetNamespace());
	
	        // Populate services
	        populateServices();
	
	        // Populate the XSD types in the wsdl data
	        populateXSDTypes();

			// Make namespace bindings available to consumer
			if (isXSCRefEnabled()) {
				Map<String, String> resultNamespaceBindings = new HashMap<String, String>();
				for (String nsPrefix : nsCtx.getBoundPrefixes()) {
					String nsURI = nsCtx.getNamespaceURI(nsPrefix);
					resultNamespaceBindings.put(nsPrefix, nsURI);
				}
				wsdlData.setNamespaceContext(resultNamespaceBindings);
			}
			
		} catch (AlraNoException ex) {
			// AlraNoException is rethrown unchanged; any other exception is converted so
			// callers see one exception type.
			throw ex;
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}

	/**
	 * Is the specified type a root-level SOAP mapped array?
	 */
	private static boolean isRootLevelArray(SchemaType type) {
		// Two forms count as arrays: a type derived from soap-enc:Array, and a complex type whose
		// only element field may occur more than once.
		XSTypeDefinition xsType = type.getTypeDecl();
		XSTypeDefinition xsBaseType = xsType.getBaseType();

		QName baseTypeName = new QName(xsBaseType.getNamespace(), xsBaseType.getName());
	    if (SOAP_ENC_ARRAY.equals(baseTypeName)) {
	    	return true;
	    }
	    
	    if (type.isComplexType() && type.getElementFieldCount() == 1) {
	    	SchemaField field = type.getElementFields().get(0);
	    	// -1 denotes unbounded maxOccurs
	    	if (field.getMaxOccurs() == -1 || field.getMaxOccurs() > 1) {
	    		return true;
	    	}
	    }
	    
	    return false;
	}
	
	/**
	 * Get the SOAP array type.
	 */
	private QName getSOAPArrayType(SchemaType type) throws AlraNoException {
		XSTypeDefinition xsType = type.getTypeDecl();
		XSTypeDefinition xsBaseType = xsType.getBaseType();
		
		QName baseTypeName = new QName(xsBaseType.getNamespace(), xsBaseType.getName());
	    if (SOAP_ENC_ARRAY.equals(baseTypeName)) {
	    	XSComplexTypeDefinition xsComplexType = (XSComplexTypeDefinition)xsType;
	    	XSAttributeUse arrayTypeAttr = getAttributeUse(xsComplexType, SOAP_ENC_ARRAY_TYPE.getNamespaceURI(), SOAP_ENC_ARRAY_TYPE.getLocalPart());
	    	if (arrayTypeAttr != null) {
	    		// The first annotation on the arrayType attribute use that carries wsdl:arrayType
	    		// decides the result; later ones are ignored.
	    		List<XSAnnotationData> annotations = annotationParser.parseAnnotations(arrayTypeAttr.getAnnotations());
	    		for (XSAnnotationData annotation: annotations) {
	    			Attr wsdlArrayTypeAttr = annotation.getAnnotationElement().getAttributeNodeNS(WSDL_ARRAY_TYPE.getNamespaceURI(), WSDL_ARRAY_TYPE.getLocalPart());
	    			if (wsdlArrayTypeAttr != null) {
	    				String wsdlArrayType = wsdlArrayTypeAttr.getValue();
	    				// The prefix in wsdl:arrayType is resolved against the annotation's own
	    				// namespace context, not the builder's root context.
	    				return resolveArrayTypeName(wsdlArrayType, annotation.getRootNamespaceContext());
	    			}
	    		}
	    	}
	    }
	    return null;
	}
	
	/**
	 * Process schema type properties.
	 */
	private void processTypeProperties(SchemaType type, TWTypeData typeData) throws AlraNoException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("processTypeProperties(), type = " + type.getName());
		}
		
		// Elements
		if (type.getElementFieldCount() != 0) {
			List<SchemaField> fields = type.getElementFields();
			for (SchemaField field : fields) {
				if (field instanceof SchemaProperty) {	
					SchemaProperty prop = (SchemaProperty)field;
					SchemaType propType = prop.getType();
					
					// The property's type is processed first so that its type data exists and can
					// take an XSC reference; this may recurse through processType.
					TWTypeData propTypeData = processType(propType);

					// Generate XSC reference
					if (isXSCRefEnabled()) {
						// A component absent from the SCD map leaves the XSC reference null; the
						// filter only maps attribute and element declarations, type definitions
						// and wildcards.
						String xscd = xscdBuilder.getSCDMap().get(propType.getComponent());
						propTypeData.setXSCRef(xscd);
					}
					
					TWTypePropertyData propertyData = new TWTypePropertyData();
					propertyData.setName(prop.getName().getLocalPart());
					propertyData.setXmlName(prop.getName());
					propertyData.setXsdType(propType.getName());
					propertyData.setSimpleType(prop.isSimpleType());
					propertyData.setNillable(prop.isNillable());
					// Same rule as for root-level arrays: unbounded (-1) or more than one
					// occurrence marks the property as an array.
					propertyData.setArray(prop.getMaxOccurs() == -1 || prop.getMaxOccurs() > 1);
					propertyData.setParentModelGroupCompositor(prop.getParentModelGroupCompositor());
					typeData.addProperty(propertyData);
				}
			}
		}
		
		// Attributes
		if (type.getAttributeFieldCount() != 0) {
			List<SchemaField> fields = type.getAttributeFields();
			for (SchemaField field : fields) {
				if (field instanceof SchemaProperty) {	
					SchemaProperty prop = (SchemaProperty)field;
					SchemaType propType = prop.getType();

					TWTypeData propTypeData = processType(propType);

					// Generate XSC reference
					if (isXSCRefEnabled()) {
						String xscd = xscdBuilder.getSCDMap().get(propType.getComponent());
						propTypeData.setXSCRef(xscd);
					}
					
					TWTypePropertyData propertyData = new TWTypePropertyData();
					propertyData.setName(prop.getName().getLocalPart());
					propertyData.setXmlName(prop.getName());
					propertyData.setXsdType(propType.getName());
					propertyData.setSimpleType(prop.isSimpleType());

					// Mark attribute fields
					propertyData.setAttribute(true);

					typeData.addProperty(propertyData);
				}
			}
		}
	}		
		
	/**
	 * Resolve QName to a SchemaType, and processes the SchemaType.
	 */
	private QName resolveType(QName name) throws AlraNoException {
		SchemaType type = schemaTypeSystem.getType(name);
		if (type == null) {
		    throw new AlraNoException("Schema type not found: " + name);
		}
		
		// Process the type and return its name
		processType(type);
		return type.getName();
	}

	/**
	 * Process a schema type definition.
	 */
	private TWTypeData processType(SchemaType type) throws AlraNoException {

		// Types in the SOAP encoding namespace are never recorded and give null; callers that then
		// use the result must not reach here with such a type.
		if ("http://schemas.xmlsoap.org/soap/encoding/".equals(type.getName().getNamespaceURI())) {
			return null;
		}
		
		// Get TWTypeData
		TWTypeData typeData = wsdlData.getXSDType(type.getName());

		// Has the type been processed yet?
		if (typeData != null) {
			return typeData;
		}

		// Create type data
		typeData = new TWTypeData();
		typeData.setName(type.getName());
		typeData.setLocal(type.isLocal());
		typeData.setSimpleType(type.isSimpleType());
				
		XSTypeDefinition xsType = type.getTypeDecl();
		XSTypeDefinition xsBaseType = xsType.getBaseType();
        if (xsBaseType != null && xsBaseType.getName() != null && !SchemaUtils.isAnyType(xsBaseType)) {
			typeData.setBaseType(new QName(xsBaseType.getNamespace(), xsBaseType.getName()));
		}
        XSTypeDefinition xsRootBaseType = SchemaUtils.getRootBaseType(xsType);
        if (xsRootBaseType != null && xsRootBaseType.getName() != null && !SchemaUtils.isAnyType(xsRootBaseType)) {
			typeData.setRootBaseType(new QName(xsRootBaseType.getNamespace(), xsRootBaseType.getName()));
        }
		
		// Generate XSC reference
		if (isXSCRefEnabled()) {
			String xscd = xscdBuilder.getSCDMap().get(type.getComponent());
			typeData.setXSCRef(xscd);
		}
		
		// The type is registered before its properties are walked, so a recursive reference back
		// to this type finds the entry instead of recursing again.
		wsdlData.addXSDType(type.getName(), typeData);

		if (!type.isSimpleType()) {
			
			// A root-level array keeps no properties; only its item type and item name are
			// recorded.
			boolean isRootLevelArray = isRootLevelArray(type);
			// Is the type an array?
			if (isRootLevelArray) {
				typeData.setArray(isRootLevelArray);
				
				// Get the soap array type
				QName soapArrayType = getSOAPArrayType(type);
				// An arrayType from the SOAP-encoded annotation wins over the single element
				// field.
				if (soapArrayType != null) {
					typeData.setArrayType(soapArrayType);
				} else {
			    	// Safe only because a non-SOAP-encoded root-level array was detected by having
			    	// exactly one element field; a type derived from soap-enc:Array with no
			    	// arrayType annotation reaches here too.
			    	SchemaField field = type.getElementFields().get(0);

			    	// Is the type explicitly specified?
			    	if (field instanceof SchemaProperty) {
			    		SchemaProperty prop = (SchemaProperty)field;
			    		typeData.setArrayType(prop.getType().getName());
			    		typeData.setArrayItemQName(prop.getName());
			    	} else if (field instanceof SchemaWildcardProperty) {

			    		// If array item is a wildcard, then set array item type to 
			    		// 'anyType'.
			    		XSTypeDefinition xsAnyType = xsModel.getTypeDefinition(
			    		    "anyType", "http://www.w3.org/2001/XMLSchema");
			    		typeData.setArrayType(new QName(xsAnyType.getNamespace(), xsAnyType.getName()));
			    		typeData.setArrayItemQName(null);
			    		typeData.setArrayItemWildcard(true);
			    	}
				}
			} else {
				processTypeProperties(type, typeData);
			}
		}
		
		return typeData;
	}
	
	/**
	 * Populate (schema) type data with TWTypeData objects.
	 */
	private void populateXSDTypes() throws Exception {
		for (SchemaType type : schemaTypeSystem.getTypes().values()) {
	        processType(type);
		}
	}

	/**
	 * Return the concatenated text content of the given node.
	 * 
	 * @param node
	 * @return text value
	 */
	private String getTextValue(Node node) {
		if (node instanceof Element) {
			StringBuffer buf = new StringBuffer();

			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				buf.append(getTextValue(children.item(i)));
			}

			return buf.toString();
		}
		// For text, CDATA and similar nodes the node value is returned; elements concatenate their
		// descendants' text depth first.
		return node.getNodeValue();
	}

	/**
	 * Populate objects related to a service.
	 * 
	 * @throws Exception
	 */
	private void populateServices() throws Exception {
		
		// Services from every definition the helper loaded are included, not only those of the
		// root definition.
		for (Definition definition : wsdlHelper.getDefinitions()) {
			Collection<Service> services = definition.getServices().values();
			for (Service service: services) {
				TWServiceData serviceData = new TWServiceData(service.getQName());
				if (service.getDocumentationElement() != null) {
					serviceData.setDocumentation(getTextValue(service
							.getDocumentationElement()));
				}
				wsdlData.addService(serviceData);
				populatePorts(definition, service, serviceData);
			}
		}
	}

	/**
	 * Populate objects related to a port.
	 * 
	 * @param definition
	 * @param service
	 * @param serviceData
	 * @throws Exception
	 */
	private void populatePorts(Definition definition, Service service,
			TWServiceData serviceData) throws Exception {
		Collection<Port> ports = service.getPorts().values();
		for (Port port : ports) {
		    // Process only SOAP bindings
		    if (isSOAPBinding(port)) {
			    TWPortData portData = new TWPortData(new QName(
						port.getName()), serviceData);
			    SOAPAddress address = getSOAPAddress(port);
			    if (address != null) {
			        portData.setAddress(address.getLocationURI());
			    }
			    if (port.getDocumentationElement() != null) {
			        portData.setDocumentation(getTextValue(port.getDocumentationElement()));
			    }
			    serviceData.addPort(portData);
			    populateOperations(definition, port, portData);
		    }
		}
	}

	/**
	 * Get the SOAP address from a port using getExtensiblityElements().
	 * 
	 * @param port
	 * @return SOAPAddress
	 */
	private SOAPAddress getSOAPAddress(Port port) {
		List extensibilityElements = port.getExtensibilityElements();
		for (int i = 0; i < extensibilityElements.size(); i++) {
			if (extensibilityElements.get(i) instanceof SOAPAddress) {
				return (SOAPAddress) extensibilityElements.get(i);
			}
		}
		return null;
	}

	/**
	 * Get the SOAP body from a binding input using getExtensiblityElements().
	 * 
	 * @param bindingInput
	 * @return SOAPBody
	 */
	private SOAPBody getSoapBody(BindingInput bindingInput) {
		if (bindingInput == null) {
			return null;
		}
		List extensibilityElements = bindingInput.getExtensibilityElements();
		for (int i = 0; i < extensibilityElements.size(); i++) {
			if (extensibilityElements.get(i) instanceof SOAPBody) {
				return (SOAPBody) extensibilityElements.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Get the SOAP operation from a binding operation using
	 * getExtensiblityElements().
	 * 
	 * @param bindingOperation
	 * @return SOAPOperation
	 */
	private SOAPOperation getSOAPOperation(BindingOperation bindingOperation) {
		List extensibilityElements = bindingOperation.getExtensibilityElements();
		for (int i = 0; i < extensibilityElements.size(); i++) {
			if (extensibilityElements.get(i) instanceof SOAPOperation) {
				return (SOAPOperation) extensibilityElements.get(i);
			}
		}
		return null;
	}

	/**
	 * Get the SOAP binding from the port using port.getExtensbilityElements().
	 * 
	 * @param port
	 * @return SOAPBinding
	 */
	private SOAPBinding getSOAPBinding(Port port) {
		// The first soap:binding found gives the style; null when the binding has none.
		if (port.getBinding().getExtensibilityElements() != null) {
			Iterator iterator = port.getBinding().getExtensibilityElements().iterator();
			while (iterator.hasNext()) {
				Object current = iterator.next();
				if (current instanceof SOAPBinding) {
					return (SOAPBinding)current;
				}
			}
		}
		return null;
	}

	/**
	 * Is the port a SOAP binding?
	 * @param port Port
	 * @return true if SOAP binding, false otherwise
	 */
    private boolean isSOAPBinding(final Port port) {

        // Bindings are checked in document order and the first SOAP, HTTP or SOAP 1.2 element
        // decides. A binding with none of these, or with no extensibility elements, is treated as
        // SOAP.
        if (port.getBinding().getExtensibilityElements() != null) {
            Iterator iterator = port.getBinding().getExtensibilityElements()
                    .iterator();
            while (iterator.hasNext()) {
                Object current = iterator.next();
                if (current instanceof SOAPBinding) {
                    return true;
                } else if (current instanceof HTTPBinding) {
                    return false;
                } else if (current instanceof UnknownExtensibilityElement) {
                    UnknownExtensibilityElement ext = (UnknownExtensibilityElement) current;
                    // SOAP 1.2 bindings arrive as unknown extensibility elements and are matched
                    // by namespace and the local name "binding".
                    if (ext.getElementType().getNamespaceURI().equals(
                            NS_URI_SOAP_12)
                            && ext.getElementType().getLocalPart().equals(
                                    "binding")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Get the WSDL SOAP binding style.
     * 
     * @param port
     * @return binding style
     */
    private String getWSDLSoapBindingStyle(Port port) {
    	SOAPBinding soapBinding = getSOAPBinding(port);
    	return (soapBinding == null ? null : soapBinding.getStyle());
    }
    
    /**
	 * Populate the TWPortData objects.
	 * 
	 * @param port
	 * @param portData
	 * @throws AlraNoException
	 */
	private void populateOperations(Definition definition, Port port, TWPortData portData)
			throws AlraNoException {
		Collection<BindingOperation> bindingOperations = port.getBinding().getBindingOperations();
		for (BindingOperation bindingOperation : bindingOperations) {
			TWOperationData operationData = processOperation(definition, port, bindingOperation, portData);
			portData.addOperation(operationData);
		}
	}

	/**
	 * Process an operation.
	 * 
	 * @param definition Definition
	 * @param port Port
	 * @param bindingOperation BindingOperation
	 * @param portData TWPortData
	 * @return TWOperationData
	 * @throws AlraNoException
	 */
	private TWOperationData processOperation(Definition definition, Port port, BindingOperation bindingOperation,
			TWPortData portData) throws AlraNoException {
		Operation operation = bindingOperation.getOperation();
		TWOperationData operationData = new TWOperationData(new QName(operation.getName()), portData);
		// getStyle() here is the WSDL operation type, kept as its string form.
		operationData.setType(operation.getStyle().toString());

		SOAPOperation soapOperation = getSOAPOperation(bindingOperation);
		if (soapOperation != null) {
		    operationData.setSoapAction(soapOperation.getSoapActionURI());

		    // Set the style of the operation. If the operation has no style,
		    // it is inherited from the port (binding).
		    if (soapOperation.getStyle() == null) {
		        String wsdlSoapBindingStyle = getWSDLSoapBindingStyle(port);
			    operationData.setStyle(wsdlSoapBindingStyle);
		    } else {
			    operationData.setStyle(soapOperation.getStyle());
		    }
		}
		
		if (operation.getDocumentationElement() != null) {
		    operationData.setDocumentation(getTextValue(operation.getDocumentationElement()));
		}

		// See if there is a namespace defined for the operation. This is
		// only used when soap:body has use="encoded".
		SOAPBody soapBody = getSoapBody(bindingOperation.getBindingInput());
		// The operation namespace is recorded only for use="encoded" and only from the input
		// soap:body; output bodies are not examined.
		if (soapBody != null && "encoded".equals(soapBody.getUse()) && soapBody.getNamespaceURI() != null) {
		    operationData.setOperationNamespace(soapBody.getNamespaceURI());
		}

        List<PartEntry> inputBodyParts = null;
        List<PartEntry> inputHeaderParts = null;
        List<PartEntry> outputBodyParts = null;
        List<PartEntry> outputHeaderParts = null;
        
        // Get the defined body parts for the input and output messages
        if (operation.getInput() != null) {
            inputBodyParts = getSOAPBodyParts(operation.getInput().getMessage());
        }
        if (operation.getOutput() != null) {
			outputBodyParts = getSOAPBodyParts(operation.getOutput().getMessage());
        }

		// Get the defined header parts for the input and output messages
        if (bindingOperation.getBindingInput() != null) {
			inputHeaderParts = getSOAPHeaderParts(definition, bindingOperation.getBindingInput()
					.getExtensibilityElements());
        }
        if (bindingOperation.getBindingOutput() != null) {
			outputHeaderParts = getSOAPHeaderParts(definition, bindingOperation.getBindingOutput()
					.getExtensibilityElements());
        }

        if (inputBodyParts != null) {
        	
        	List<PartEntry> parts = inputBodyParts;

            // Filter out header parts from body parts, if headers exist
            if (inputHeaderParts != null && !inputHeaderParts.isEmpty()) {
                // Copy before removeAll() so the list built by getSOAPBodyParts is not changed;
                // only the filtered copy is used for parameters.
                parts = new ArrayList<PartEntry>(inputBodyParts);
                parts.removeAll(inputHeaderParts);
            }

            // Get the element name if this is a document/literal operation that
            // is wrapped
			if ("document".equals(operationData.getStyle())) {
				// A document-style message counts as wrapped only when exactly one body part
				// remains after header parts are removed; for any other count the wrapper element
				// is null and the parts are mapped one by one.
				operationData.setRootDocumentInputElement(getDocumentWrapperElement(parts));
				// Get the element type if this is a document/literal[,encoded]
				// operation
				if (operationData.getRootDocumentInputElement() != null) {
					operationData.setRootDocumentInputElementType(
						getElementType(operationData.getRootDocumentInputElement()));
				}
			}

			// Populate input parameter objects
			populateSOAPParameters(operationData, parts,
				operationData.getRootDocumentInputElement() != null, true);
		}

		if (outputBodyParts != null) {
			List<PartEntry> parts = outputBodyParts;

			// Filter out header parts from body parts, if headers exist
			if (outputHeaderParts != null && !outputHeaderParts.isEmpty()) {
				// Copy before removeAll() so the output body list is not changed; header parts are
				// dropped only from the copy.
				parts = new ArrayList<PartEntry>(outputBodyParts);
				parts.removeAll(outputHeaderParts);
			}

			// Get the element name if this is a document/literal operation that
			// is wrapped
			if ("document".equals(operationData.getStyle())) {
				operationData.setRootDocumentOutputElement(getDocumentWrapperElement(parts));
				// Get the element type if this is a document/literal[,encoded]
				// operation
				if (operationData.getRootDocumentOutputElement() != null) {
					operationData.setRootDocumentOutputElementType(
						getElementType(operationData.getRootDocumentOutputElement()));
				}
			}

			// Populate output parameter objects
			populateSOAPParameters(operationData, parts,
				operationData.getRootDocumentOutputElement() != null, false);
		}

        // Populate input header parameter objects
		if (inputHeaderParts != null && !inputHeaderParts.isEmpty()) {
			populateSOAPHeaders(operationData, inputHeaderParts, true);
		}
		
		// Populate output header parameter objects
		if (outputHeaderParts != null && !outputHeaderParts.isEmpty()) {
			populateSOAPHeaders(operationData, outputHeaderParts, false);
		}
		
		return operationData;
	}

    /**
     * Return the QName of the parent wrapper element definition.
     * 
     * @param partEntryList List<PartEntry>
     * @return QName if found, null otherwise
     */
    private QName getDocumentWrapperElement(List<PartEntry> partEntryList) {
        // Null, empty or multi-part lists give null, so only a single-part message can be
        // unwrapped; a single type part also gives null because its element name is null.
        if (partEntryList == null || partEntryList.size() != 1) {
            return null;
        }
        
        PartEntry entry = partEntryList.get(0);
        return entry.getPart().getElementName();
    }

	/**
	 * Return the type of the specified element definition.
	 * 
	 * @param elementName
	 * @return element type
	 */
	private QName getElementType(QName elementName) throws AlraNoException {
		SchemaType type = schemaTypeSystem.getType(elementName);
		if (type == null) {
			throw new AlraNoException(
					"Unable to find definition of element: " + elementName);
		}

		if (type.getRefType() != null) {
			type = type.getRefType();
		}

		return type.getName();
	}

	/**
	 * Populate input or output SOAP parameters for an operation.
	 * 
	 * @param operationData TWOperationData
	 * @param partEntryList List<PartEntry>
	 * @param unwrap parent wrapper?
	 * @param isInput input parameters?
	 * @throws AlraNoException
	 */
	private void populateSOAPParameters(TWOperationData operationData,
			List<PartEntry> partEntryList, boolean unwrap, boolean isInput)
			throws AlraNoException {

		if (partEntryList.isEmpty()) {
			return;
		}

		// If unwrapping operation parameter, then we already know that it must
		// be a part with an element name specified
		if (unwrap) {
			// When unwrapping, only the first part is used; the caller passes true only for a
			// one-part list. If that part has no element name, control falls through to the
			// per-part loop.
			PartEntry partEntry = partEntryList.get(0);
			Part part = partEntry.getPart();
			if (part.getElementName() != null) {

				// Get the SchemaType associated with the name
				SchemaType type = getSchemaType(part);
				SchemaType actualType = type;
				if (type.getRefType() != null) {
					actualType = type.getRefType();
				}
				
				TWTypeData typeMetaData = processType(actualType);
				
				// Fill out the parameter name and type for each child element
				if (type.isComplexType() && actualType.getElementFieldCount() != 0) {
					List<SchemaField> fields = actualType.getElementFields();
					for (SchemaField field : fields) {
						if (field instanceof SchemaProperty) {
							SchemaProperty prop = (SchemaProperty)field;
							QName parameterName = prop.getName();
							QName parameterType = resolveType(prop.getType().getName());
							TWOperationParameterData parameterData = new TWOperationParameterData(
									parameterName, parameterType);
							TWTypePropertyData propMetaData = typeMetaData.getPropertyByName(prop.getName().getLocalPart());
							parameterData.setTypePropertyMetaData(propMetaData);
							
							// Determine if parameter type is array or if parameter type is
							// already an array.
							if (typeMetaData.isArray()) {
								parameterData.setArray(true);
							} else {
								TWTypeData propTypeMetaData = wsdlData.getXSDType(parameterType);
								if (propTypeMetaData.isArray()) {
									parameterData.setArray(true);
								} else {
									// propMetaData comes from the wrapper type's properties by
									// local name; processTypeProperties added it when the wrapper
									// was processed, unless the wrapper was a root-level array,
									// which takes the branch above.
									parameterData.setArray(propMetaData.isArray());
								}
							}

							// Is a operation parameter an attribute?
							parameterData.setAttribute(prop.isAttributeDecl());
							
							// Generate XSC reference
							if (isXSCRefEnabled()) {
								String xscd = xscdBuilder.getSCDMap().get(prop.getComponent());
								parameterData.setXSCRef(xscd);
							}
							
							// Add parameter
							if (isInput) {
								operationData.addInputParameter(parameterData);
							} else {
								operationData.addOutputParameter(parameterData);
							}
						}
					}
				}

				return;
			}
		}
		
		// One parameter per part, in the order the parts were defined in the WSDL.
		for (PartEntry partEntry : partEntryList) {

			Part part = partEntry.getPart();

			// Get the SchemaType associated with the name
			SchemaType type = getSchemaType(part);
			
			if (type == null) {
			    throw new AlraNoException("Unable to find schema type");
			}
			
			SchemaType actualType = type;
			if (type.getRefType() != null) {
				actualType = type.getRefType();
			}
			
			TWTypeData typeMetaData = processType(actualType);
			
			// Element part
			if (part.getElementName() != null) {
			    QName typeQName = resolveType(actualType.getName());
				// Element parts are named after the schema type found for the element name, and
				// carry the resolved type name as their type.
				TWOperationParameterData parameterData = new TWOperationParameterData(type.getName(), typeQName);

				// Determine if parameter type is array or if parameter type is
				// already an array.
				if (typeMetaData.isArray()) {
					parameterData.setArray(true);
				} else {
					TWTypeData propTypeMetaData = wsdlData.getXSDType(typeQName);
					if (propTypeMetaData.isArray()) {
						parameterData.setArray(true);
					}
				}

				// Generate XSC reference
				if (isXSCRefEnabled()) {
					String xscd = xscdBuilder.getSCDMap().get(type.getComponent());
					parameterData.setXSCRef(xscd);
				}
				
				if (isInput) {
					operationData.addInputParameter(parameterData);
				} else {
					operationData.addOutputParameter(parameterData);
				}
			} else if (part.getTypeName() != null) {
			    // Type part: parameter is named after the part
				QName parameterName = new QName(part.getName());
				// A fresh QName with namespace and local part only, so the prefix of the part's
				// type name is not kept.
				QName typeQName = new QName(part.getTypeName().getNamespaceURI(), part.getTypeName().getLocalPart());
				
				TWOperationParameterData parameterData = new TWOperationParameterData(parameterName, typeQName);
				
				if (typeMetaData.isArray()) {
					parameterData.setArray(true);
				}

				// Generate XSC reference
				if (isXSCRefEnabled()) {
					String xscd = xscdBuilder.getSCDMap().get(type.getComponent());
					parameterData.setXSCRef(xscd);
				}

				if (isInput) {
					operationData.addInputParameter(parameterData);
				} else {
					operationData.addOutputParameter(parameterData);
				}
			} else {
				throw new AlraNoException("No type or element definition found: " + part.getName());
			}
		}
	}
	
	/**
	 * Populate SOAP headers for an operation.
	 * 
	 * @param operationData TWOperationData
	 * @param partEntryList List<PartEntry>
	 * @param isInput input parameters?
	 * @throws AlraNoException
	 */
	private void populateSOAPHeaders(TWOperationData operationData, List<PartEntry> partEntryList, boolean isInput) throws AlraNoException {
		
		for (PartEntry partEntry : partEntryList) {

			Part part = partEntry.getPart();

			// Element part
			if (part.getElementName() != null) {

				// No null check here, unlike the body path; an element name missing from the type
				// system fails on the next line.
				SchemaType type = schemaTypeSystem.getType(part.getElementName());
				SchemaType actualType = type;
				if (type.getRefType() != null) {
					actualType = type.getRefType();
				}
				
				QName typeQName = resolveType(actualType.getName());
				TWOperationParameterData parameterData = new TWOperationParameterData(part.getElementName(), typeQName);

				// Mark as header
				parameterData.setHeader(true);

				// Generate XSC reference
				if (isXSCRefEnabled()) {
					String xscd = xscdBuilder.getSCDMap().get(actualType.getComponent());
					parameterData.setXSCRef(xscd);
				}
				
				if (isInput) {
					operationData.addInputParameter(parameterData);
				} else {
					operationData.addOutputParameter(parameterData);
				}
			} else if (part.getTypeName() != null) {
				// Header type parts take the namespace of their message's QName, unlike body type
				// parts, which get no namespace.
				QName parameterName = new QName(partEntry.getMessage().getQName().getNamespaceURI(), part.getName());
				QName typeQName = new QName(part.getTypeName().getNamespaceURI(), part.getTypeName().getLocalPart());
				
				TWOperationParameterData parameterData = new TWOperationParameterData(parameterName, typeQName);
				
				// Mark as header
				parameterData.setHeader(true);

				if (isInput) {
					operationData.addInputParameter(parameterData);
				} else {
					operationData.addOutputParameter(parameterData);
				}
			} else {
				throw new AlraNoException("No type or element definition found: " + part.getName());
			}
		}
	}

	/**
	 * Get the SOAP body parts of the given message.
	 * 
	 * @param message Message
	 * @return list of parts
	 */
	private List<PartEntry> getSOAPBodyParts(Message message) throws AlraNoException {
		
		// Preserve order of parts as defined in WSDL
		Collection<Part> parts = message.getOrderedParts(null);
		List<PartEntry> entryList = new ArrayList<PartEntry>(parts.size());
		for (Part part : parts) {
		    PartEntry entry = new PartEntry();
		    entry.setMessage(message);
		    entry.setPart(part);
		    entryList.add(entry);
		}
		return entryList;
	}

	/**
	 * Get the SOAP header parts referenced by the given extensibility elements.
	 * 
	 * @param definition Definition
	 * @param extensibilityElements List<SOAPHeader>
	 * @return list of parts
	 */
	private List<PartEntry> getSOAPHeaderParts(Definition definition, List extensibilityElements)
			throws AlraNoException {
		
		// Only soap:header elements count; other extensibility elements in the list are ignored,
		// so the result may be shorter than the list.
		List<PartEntry> entryList = new ArrayList<PartEntry>(extensibilityElements.size());
		for (int e = 0; e < extensibilityElements.size(); e++) {
			if (extensibilityElements.get(e) instanceof SOAPHeader) {
				SOAPHeader header = (SOAPHeader) extensibilityElements.get(e);
				Message message = getMessage(definition, header.getMessage());
				// A header that names an unknown message or part stops the whole build, rather
				// than being skipped.
				if (message == null) {
					throw new AlraNoException(
							"Unable to find definition for message: " + header
									.getMessage());
				}
				Part part = message.getPart(header.getPart());
				if (part == null) {
					throw new AlraNoException(
							"Unable to find part: " + header.getPart() + " in message: " + message.getQName());
				}
				PartEntry entry = new PartEntry();
				entry.setMessage(message);
				entry.setPart(part);
				entryList.add(entry);
			}
		}
		
		return entryList;
	}

	/**
	 * Get message.
	 * 
	 * @param definition :
	 * @param name :
	 * @return Message
	 */
	private Message getMessage(Definition definition, QName name) {
		return definition.getMessage(name);
	}

	/**
	 * Return the SchemaType associated with the part.
	 * 
	 * @param part
	 * @return SchemaType
	 * @throws AlraNoException
	 */
	private SchemaType getSchemaType(Part part) throws AlraNoException {
	    
		SchemaType type = null;
		if (part.getElementName() != null) {
			type = schemaTypeSystem.getType(part.getElementName());
		} else if (part.getTypeName() != null) {
			type = schemaTypeSystem.getType(part.getTypeName());
		} else {
			throw new AlraNoException("No type or element definition found");
		}
		
		return type;
	}
	
	/**
	 * Get the specified attribute in the given type.
	 */
	private XSAttributeUse getAttributeUse(XSComplexTypeDefinition type,
	                                       String namespaceURI,
	                                       String localPart) {
		XSAttributeUse attrUse = null;
		XSObjectList attrs = type.getAttributeUses();		
		for (int i = 0; i < attrs.getLength(); i++) {
			XSAttributeUse currAttrUse = (XSAttributeUse)attrs.item(i);
			XSAttributeDeclaration attr = currAttrUse.getAttrDeclaration();
			// If more than one attribute use matches, the last one is kept, since the loop does
			// not stop early.
			if (namespaceURI.equals(attr.getNamespace()) &&
			    localPart.equals(attr.getName())) {
				attrUse = currAttrUse;
			}
		}
		return attrUse;
	}

	/**
	 * Resolve array qname.
	 */
	@SuppressWarnings("unused")
	private QName resolveQName(String source, NamespaceContext ctx) 
		throws AlraNoException {
		QName uname = parseQName(source);
		String localPart = uname.getLocalPart();
		String namespaceURI =
			ctx.getNamespaceURI(uname.getPrefix() != null ? uname.getPrefix() : "");
		if (namespaceURI == null) {
			throw new AlraNoException("Unresolved array type name: " + source);		    
		}
		return new QName(namespaceURI, localPart);
	}
	
	/**
	 * Resolve arrayType qname.
	 */
	private QName resolveArrayTypeName(String source, NamespaceContext ctx) 
		throws AlraNoException {
		QName uname = parseQName(source);
		String localPart = uname.getLocalPart();

		// If localPart contains "[..]", then this is an array QName.
		int index  = localPart.indexOf('[');
		if (index != -1) {
			localPart = localPart.substring(0, index);
			String namespaceURI =
				ctx.getNamespaceURI(uname.getPrefix() != null ? uname.getPrefix() : "");
			if (namespaceURI == null) {
				throw new AlraNoException("Unresolved array type name: " + source);		    
			}
			return new QName(namespaceURI, localPart);
		}
		
		return null;
	}
	
	/**
	 * Parse qname string.
	 */
	private static QName parseQName(String source) {
		String prefix = null;
		String localPart = null;
		// Only the first colon splits prefix from local part; the namespace is left empty for the
		// caller to resolve.
		int index = source.indexOf(':');
		if (index != -1) {
			prefix = source.substring(0, index);
			localPart = source.substring(index + 1);
		} else {
			localPart = source;
		}
		// With no colon the prefix stays null and the QName is built with the default prefix "".
		return (prefix != null ? new QName("", localPart, prefix) : new QName("", localPart));
	}

    /**
     * Part entry.
     */
    private static class PartEntry {

        /** Message */
        private Message message;
        
        /** Part */
        private Part part;

        /**
         * Get the message.
         * @return Message
         */
        public Message getMessage() {
            return message;
        }

        /**
         * Set the message.
         * @param message Message
         */
        public void setMessage(Message message) {
            this.message = message;
        }
        
        /**
         * Get the part.
         * @return Part
         */
        public Part getPart() {
            return part;
        }
        
        /**
         * Set the part.
         * @param part Part
         */
        public void setPart(Part part) {
            this.part = part;
        }
        
        /**
         * Calculate and return the hash code for the object.
         * 
         * @return int
         */
        @Override
        public int hashCode() {
            // Must agree with equals(): both use only the message QName and the part name, so
            // removeAll() in processOperation drops a body part whenever a header names the same
            // part of the same message, even though the entries are separate objects.
            return message.getQName().hashCode() + part.getName().hashCode() * 2;
        }

        /**
         * Is this object equal to the given object.
         * 
         * @param obj Object
         * @return boolean
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            
            PartEntry e = (PartEntry)obj;
            
            // Two entries are equal when they name the same message QName and part name; the Part
            // objects themselves are not compared.
            return e.message.getQName().equals(message.getQName())
                    && e.part.getName().equals(part.getName());
        }
        
        /**
         * Return a string representation of the object.
         * 
         * @return String
         */
        @Override
        public String toString() {
            return "PartEntry["+message.getQName()+", "+part.getName()+"]";
        }
    }

	/**
	 * SCD object filter.
	 */
	private static class SCDFilter implements SCDBuilder.PathFilter {
		/**
		 * Only attribute and element declarations, type definitions and wildcards get SCD paths;
		 * other components are not mapped.
		 */
		public boolean accept(SCDBuilder.PathContext pathCtx, XSObject comp) {
			switch (comp.getType()) {
				case XSConstants.ATTRIBUTE_DECLARATION:
				case XSConstants.ELEMENT_DECLARATION:
				case XSConstants.TYPE_DEFINITION:
				case XSConstants.WILDCARD:
					return true;
				default:
					return false;
			}
		}
	}
	
}
