package com.alvilin.core.xml;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Generate XSD from the Data Class design classes.
 */
public class XSDExporter {
	/**
	 * Export specified Data Class to XSD.
	 * @param clazz the Data Class to export
	 * @return XSD Document
	 * @throws AlraNoException export is unsuccessful
	 */
	public static Document exportXSD(TWClass clazz) throws AlraNoException {
		// The root descriptor is built only to learn the target namespace; the class list passed
		// on holds just this one class.
		XMLTypeDescriptor root = new XMLTypeDescriptor(clazz);
		XSDExporter exporter = new XSDExporter(clazz.getVersioningContext(), Collections.singletonList(clazz), root.getType().getNamespaceURI());
		return exporter.doExport();
	}

	// map of namespaces (key: uri, value: Namespace)
	private Map namespaces = new HashMap();
	// list of external namespaces
	private List<Namespace> externalNamespaces = new ArrayList<>();
	// counter for namespace prefix
	private int namespaceCounter = 0;

	// root element of XSD document
	private Element schema;
	// namespace of XSD document
	private Namespace targetNS;
	// stores XML type's QName to avoid multiple generation of global XML types
	private Set generatedTypes = new HashSet();
	// stores XML element's QName to avoid multiple generation of global XML elements
	private Set generatedElements = new HashSet();
	// Data Class to XML type mapping
	private XMLTypeDescriptorContext typeMap;
	// list of classes to generate
	private LinkedList<TWClass> classesToGenerate = CollectionsFactory.newLinkedList();
	// list of named arrays to be generated
	private LinkedList<XMLArrayDescriptor> arraysToGenerate = CollectionsFactory.newLinkedList();

	// system classes
	private TWClass xmlDocumentClass = null;
	private TWClass xmlElementClass = null;
	private TWClass xmlNodeListClass = null;
	private TWClass recordClass = null;
	private TWClass mapClass = null;

	private List twClasses;
	
	/**
	 * Constructor.
	 * @param twClasses - list of Data Classes to be exported.
	 * @throws AlraNoException 
	 */
	protected XSDExporter(VersioningContext context, List<TWClass> twClasses, String targetNamespaceURI) throws AlraNoException {
		this.twClasses = twClasses;
		// The "tns" prefix is fixed, and generateMapType writes "tns:" literally, so the Map entry
		// reference depends on this prefix.
		this.targetNS = Namespace.getNamespace("tns", targetNamespaceURI);
		classesToGenerate.addAll(twClasses);
		// add default namespaces
		namespaces.put(XMLConstants.XML_SCHEMA_NAMESPACE.getURI(), XMLConstants.XML_SCHEMA_NAMESPACE);
		// Seeding the target URI means getQualifiedName never treats target-namespace types as
		// external imports.
		namespaces.put(targetNS.getURI(), targetNS);

		// generate XML type map
		typeMap = new XMLTypeDescriptorContext(context, twClasses);
	}
	
	/**
	 * Order matters: class types must run first because they record referenced system classes,
	 * external namespaces and queued arrays that the later steps consume. Imports run after all
	 * other steps, so every namespace met during generation gets both a declaration and an import.
	 */
	protected Document doExport() throws AlraNoException {
		// create empty XML document
		final Document doc = new Document();
		// create "schema" element and set as the root element of the document
		schema = createSchema(doc);
		// generate class types
		generateClassTypes();
		// generate XMLElement, XMLDocument, Map, Record and XMLNodeList
		generateMapType();
		generateRecordType();
		generateXMLDocumentType();
		generateXMLElementType();
		generateXMLNodeListType();
		// generate named array types
		generateArrayTypes();
		// generate top-level element declarations
		generateElements();
		// generate imports for external namespaces
		generateImportsForExternalNamespaces();
		return doc;
	}

	/**
	 * Creates "schema" element to hold the exported XML schema and add it as the root element to provided document.
	 * @param doc XSD document
	 * @return "schema" element
	 */
	private Element createSchema(Document doc) {
		// The default attribute settings make local elements namespace-qualified and local
		// attributes unqualified, which any instance document must follow.
		Element eSchema = new Element("schema", XMLConstants.XML_SCHEMA_NAMESPACE);
		eSchema.setAttribute("targetNamespace", targetNS.getURI());
		eSchema.setAttribute("elementFormDefault", "qualified");
		eSchema.setAttribute("attributeFormDefault", "unqualified");
		eSchema.addNamespaceDeclaration(targetNS);
		doc.setRootElement(eSchema);
		return eSchema;
	}

	/**
	 * Generates Data Class types 
	 * @throws AlraNoException 
	 */
	private void generateClassTypes() throws AlraNoException {
		List types = typeMap.getTypeDescriptors();
		for (int i = 0; i < types.size(); i++) {
			XMLTypeDescriptor type = (XMLTypeDescriptor) types.get(i);

			// skip previously generated, excluded or foreign-namespace types
			if (generatedTypes.contains(type.getType()) || type.isExclude() || !type.getType().getNamespaceURI().equals(targetNS.getURI()))
				continue;
			
			generatedTypes.add(type.getType());

			Element parent = schema;
			// create "element" element
			if (type.isAnonymous() && !type.isLocal()) {
				Element eElement = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
				eElement.setAttribute("name", type.getElement().getLocalPart());
				schema.addContent(eElement);
				parent = eElement;
				generatedElements.add(type.getElement());
			}

			if (type.isComplexType()) {
				generateComplexType(type, parent);
			} else if (type.isSimpleType() && !type.getTWClass().getIsSystem()) {
				generateSimpleType(type, parent);
			}
		}
	}

	/**
	 * Generates elements which can be added under schema
	 * @throws AlraNoException
	 */
	private void generateImportsForExternalNamespaces() throws AlraNoException {
		for (Namespace ns : externalNamespaces) {
			// set namespace declaration
			schema.setAttribute(ns.getPrefix(), ns.getURI(), Namespace.XML_NAMESPACE);
			// import namespace
			Element eImport = new Element("import", XMLConstants.XML_SCHEMA_NAMESPACE);
			eImport.setAttribute("namespace", ns.getURI());
			eImport.addContent(new Comment(ADD_URI_LOCATION_OF_SCHEMA_COMMENT));
			// insert the statement in the beginning
			schema.getChildren().add(0, eImport);
		}
	}
	
	public static final String ADD_URI_LOCATION_OF_SCHEMA_COMMENT = "Add URI of the schema document for the imported namespace using 'schemaLocation' attribute.";

	/**
	 * Generates XML complex type based on specified descriptor.
	 * @param type complex type descriptor
	 * @param parent "element" or "schema" element 
	 */
	private void generateComplexType(XMLTypeDescriptor type, Element parent) {
		// create "complexType" element
		Element eComplexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);

		// set type name
		if (!type.isAnonymous()) {
			eComplexType.setAttribute("name", type.getType().getLocalPart());
		}

		if (type.isMixed()) {
			eComplexType.setAttribute("mixed", "true");
		}

		// add "complexType"
		parent.addContent(eComplexType);

		Element eSequence = null;
		// The sequence is created only when there is child content, so eSequence is null for
		// attribute-only types; an element field on such a type would fail.
		if (type.isHasElements() || type.isAny()) {
			// create "sequence" element
			eSequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
			eComplexType.addContent(eSequence);
		}

		if (type.isAny()) {
			// generate "any" element
			Element eAny = new Element("any", XMLConstants.XML_SCHEMA_NAMESPACE);
			eAny.setAttribute("minOccurs", "0");
			eAny.setAttribute("maxOccurs", "unbounded");
			eAny.setAttribute("namespace", "##any");
			eAny.setAttribute("processContents", "lax");
			// add "any"
			eSequence.addContent(eAny);
			// An "any" type ignores its field descriptors entirely.
			return;
		}

		// generate elements and attributes
		XMLFieldDescriptor[] fields = type.getFieldDescriptors();
		for (int i = 0; i < fields.length; i++) {
			XMLFieldDescriptor field = fields[i];

			XMLTypeDescriptor fieldType = field.getTypeDescriptor();

			Element elem;
			if (field.isElement()) {
				// create "element" element
				elem = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
				elem.setAttribute("name", field.getName());
				// write field type except anonymous types
				if (!fieldType.isLocal() && !field.isArrayTypeAnonymous()) {
					if (field.isArray() && field.isWrapArray()) {
						// set array type name
						elem.setAttribute("type", getQualifiedName(field.getArrayType()));
					} else {
						elem.setAttribute("type", getQualifiedName(field.getType()));
					}
				}
				elem.setAttribute("minOccurs", String.valueOf(field.getMinOccurs()));
				// Integer.MAX_VALUE stands for no upper bound; for example maxOccurs 5 is written
				// as "5", MAX_VALUE as "unbounded".
				elem.setAttribute("maxOccurs", field.getMaxOccurs() == Integer.MAX_VALUE ? "unbounded" : String.valueOf(field.getMaxOccurs()));
				elem.setAttribute("nillable", String.valueOf(field.isNillable()));

				eSequence.addContent(elem);
			} else {
				// create "attribute" element
				elem = new Element("attribute", XMLConstants.XML_SCHEMA_NAMESPACE);
				elem.setAttribute("name", field.getName());
				// write field type except anonymous types
				if (!fieldType.isLocal()) {
					elem.setAttribute("type", getQualifiedName(field.getType()));
				}
				eComplexType.addContent(elem);
			}

			// generate array types
			if (field.isArray() && field.isWrapArray()) {
				// process anonymous types
				if (field.isArrayTypeAnonymous()) {
					generateArrayType(field.getArrayDescriptor(), elem);
				} else {
					// Named array types are queued and written as global types by
					// generateArrayTypes after all class types.
					arraysToGenerate.add(field.getArrayDescriptor());
				}
			}

			// process anonymous types
			if (fieldType.isLocal() && !generatedTypes.contains(fieldType.getType())) {
				generatedTypes.add(fieldType.getType());
				if (fieldType.isComplexType()) {
					generateComplexType(fieldType, elem);
				} else if (fieldType.isSimpleType() && !fieldType.getTWClass().getIsSystem()) {
					generateSimpleType(fieldType, elem);
				}
			}

			// remember referenced system classes; their types are generated separately
			TWClass clazz = fieldType.getTWClass();
			// The last class seen with each name wins; each type is later emitted only if it was
			// referenced.
			if (clazz.isSystemClass()) {
				String className = clazz.getName();
				if (className.equals("XMLDocument")) {
					xmlDocumentClass = clazz;
				} else if (className.equals("XMLElement")) {
					xmlElementClass = clazz;
				} else if (className.equals("XMLNodeList")) {
					xmlNodeListClass = clazz;
				} else if (className.equals("Record")) {
					recordClass = clazz;
				} else if (className.equals("Map")) {
					mapClass = clazz;
				}
			}
		}
	}

	/**
	 * Generates XML type for system "Map" class.
	 */
	private void generateMapType() {
		if (mapClass == null)
			return;

		// The Map's type name is taken from its descriptor, and the entry type is that name plus
		// "Entry", for example "Map" and "MapEntry".
		XMLTypeDescriptor type = typeMap.findTypeDescriptorByVersion(mapClass.getVersionId());
		String typeName = type.getType().getLocalPart();
		String entryType = typeName + "Entry";

		// create "complexType" element
		Element complexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.setAttribute("name", typeName);
		schema.addContent(complexType);

		// create "sequence" element
		Element sequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.addContent(sequence);

		// create "element" element
		Element element = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
		element.setAttribute("name", "entry");
		// This hard-coded prefix matches the "tns" prefix given to targetNS in the constructor.
		element.setAttribute("type", "tns:" + entryType);
		element.setAttribute("minOccurs", "0");
		element.setAttribute("maxOccurs", "unbounded");
		sequence.addContent(element);

		// create "complexType" element
		complexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.setAttribute("name", entryType);
		schema.addContent(complexType);

		// create "sequence" element
		sequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.addContent(sequence);

		// create "element" element
		element = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
		element.setAttribute("name", "key");
		// The "xs" prefix is written literally, so it must match the prefix of
		// XML_SCHEMA_NAMESPACE.
		element.setAttribute("type", "xs:anyType");
		element.setAttribute("minOccurs", "0");
		element.setAttribute("maxOccurs", "1");
		element.setAttribute("nillable", "true");
		sequence.addContent(element);

		// create "element" element
		element = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
		element.setAttribute("name", "value");
		element.setAttribute("type", "xs:anyType");
		element.setAttribute("minOccurs", "0");
		element.setAttribute("maxOccurs", "1");
		element.setAttribute("nillable", "true");
		sequence.addContent(element);
	}

	/**
	 * Generates XML type for system "Record" class.
	 */
	private void generateRecordType() {
		if (recordClass == null)
			return;

		XMLTypeDescriptor type = typeMap.findTypeDescriptorByVersion(recordClass.getVersionId());
		String typeName = type.getType().getLocalPart();

		// create "complexType" element
		Element complexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.setAttribute("name", typeName);
		schema.addContent(complexType);

		// create "sequence" element
		Element sequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.addContent(sequence);

		// create "any" element
		Element any = new Element("any", XMLConstants.XML_SCHEMA_NAMESPACE);
		any.setAttribute("minOccurs", "0");
		any.setAttribute("maxOccurs", "unbounded");
		any.setAttribute("namespace", "##any");
		any.setAttribute("processContents", "lax");
		sequence.addContent(any);
	}

	/**
	 * Generates XML type for system "XMLDocument" class.
	 */
	private void generateXMLDocumentType() {
		if (xmlDocumentClass == null)
			return;

		XMLTypeDescriptor type = typeMap.findTypeDescriptorByVersion(xmlDocumentClass.getVersionId());
		String typeName = type.getType().getLocalPart();

		// create "complexType" element
		Element complexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.setAttribute("name", typeName);
		schema.addContent(complexType);

		// create "sequence" element
		Element sequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.addContent(sequence);

		// create "any" element
		Element any = new Element("any", XMLConstants.XML_SCHEMA_NAMESPACE);
		any.setAttribute("minOccurs", "0");
		// An XMLDocument holds at most one root, so maxOccurs is 1, unlike Record and XMLNodeList.
		any.setAttribute("maxOccurs", "1");
		any.setAttribute("namespace", "##any");
		any.setAttribute("processContents", "lax");
		sequence.addContent(any);
	}

	/**
	 * Generates XML type for system "XMLElement" class.
	 */
	private void generateXMLElementType() {
		if (xmlElementClass == null)
			return;

		XMLTypeDescriptor type = typeMap.findTypeDescriptorByVersion(xmlElementClass.getVersionId());
		String typeName = type.getType().getLocalPart();

		// create "complexType" element
		Element complexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.setAttribute("name", typeName);
		schema.addContent(complexType);

		// create "sequence" element
		Element sequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.addContent(sequence);

		// create "any" element
		Element any = new Element("any", XMLConstants.XML_SCHEMA_NAMESPACE);
		any.setAttribute("minOccurs", "0");
		any.setAttribute("maxOccurs", "1");
		any.setAttribute("namespace", "##any");
		any.setAttribute("processContents", "lax");
		sequence.addContent(any);
	}

	/**
	 * Generates XML type for system "XMLNodeList" class.
	 */
	private void generateXMLNodeListType() {
		if (xmlNodeListClass == null)
			return;

		XMLTypeDescriptor type = typeMap.findTypeDescriptorByVersion(xmlNodeListClass.getVersionId());
		String typeName = type.getType().getLocalPart();

		// create "complexType" element
		Element complexTypeElement = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexTypeElement.setAttribute("name", typeName);
		schema.addContent(complexTypeElement);

		// create "sequence" element
		Element sequenceElement = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexTypeElement.addContent(sequenceElement);

		// create "any" element
		Element anyElement = new Element("any", XMLConstants.XML_SCHEMA_NAMESPACE);
		anyElement.setAttribute("minOccurs", "0");
		anyElement.setAttribute("maxOccurs", "unbounded");
		anyElement.setAttribute("namespace", "##any");
		anyElement.setAttribute("processContents", "lax");
		sequenceElement.addContent(anyElement);
	}

	/**
	 * Generates all queued named array types.
	 */
	private void generateArrayTypes() {
		// Queue loop: generateArrayType can reach generateComplexType for local item types, which
		// may queue more arrays, so the loop runs until the queue is empty.
		while (!arraysToGenerate.isEmpty()) {
			XMLArrayDescriptor array = arraysToGenerate.removeFirst();
			if (generatedTypes.contains(array.getType()))
				continue; // skip previously generated types

			generatedTypes.add(array.getType());
			generateArrayType(array, schema);
		}
	}

	/**
	 * Generates the specified array type.
	 * @param array array descriptor for the array type
	 * @param parentElement "element" or "schema" element
	 */
	private void generateArrayType(XMLArrayDescriptor array, Element parentElement) {
		// create "complexType" element
		Element complexType = new Element("complexType", XMLConstants.XML_SCHEMA_NAMESPACE);
		if (!array.isAnonymous()) {
			complexType.setAttribute("name", array.getType().getLocalPart());
		}
		parentElement.addContent(complexType);

		// create "sequence" element
		Element sequence = new Element("sequence", XMLConstants.XML_SCHEMA_NAMESPACE);
		complexType.addContent(sequence);

		// create "element" element
		Element item = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
		item.setAttribute("name", array.getItemName());

		// process anonymous types
		if (array.getItemTypeDescriptor().isLocal() && !generatedTypes.contains(array.getItemType())) {
			generatedTypes.add(array.getItemType());
			if (array.getItemTypeDescriptor().isComplexType()) {
				generateComplexType(array.getItemTypeDescriptor(), item);
			} else if (array.getItemTypeDescriptor().isSimpleType() && !array.getItemTypeDescriptor().getTWClass().getIsSystem()) {
				generateSimpleType(array.getItemTypeDescriptor(), item);
			}
		} else {
			item.setAttribute("type", getQualifiedName(array.getItemType()));
		}

		item.setAttribute("minOccurs", "0");
		item.setAttribute("maxOccurs", "unbounded");
		item.setAttribute("nillable", Boolean.toString(array.isItemNillable()));
		sequence.addContent(item);

		// xs:anyType items get an extra string attribute named "type" on the array type.
		if ("anyType".equals(array.getItemType().getLocalPart())) {
			// add the "type" attribute in case array item type is xs:anyType
			Element attribute = new Element("attribute", XMLConstants.XML_SCHEMA_NAMESPACE);
			attribute.setAttribute("name", "type");
			attribute.setAttribute("type", "xs:string");
			complexType.addContent(attribute);
		}
	}

	/**
	 * Generates the specified simple type.
	 * @param type simple type descriptor
	 * @param parent "element" or "schema" element 
	 */
	private void generateSimpleType(XMLTypeDescriptor type, Element parent) {
		// create "simpleType" element
		Element simpleType = new Element("simpleType", XMLConstants.XML_SCHEMA_NAMESPACE);
		// only a global simpleType has a name; one nested in an element declaration is anonymous
		if (parent == schema) {
			simpleType.setAttribute("name", type.getType().getLocalPart());
		}
		parent.addContent(simpleType);

		// get base type name
		String baseQName = type.getBaseType().getLocalPart();

		// create "restriction" element
		Element restriction = new Element("restriction", XMLConstants.XML_SCHEMA_NAMESPACE);
		// Only the local part of the base type is used and it is always given the schema prefix,
		// so the base is assumed to be a built-in schema type.
		restriction.setAttribute("base", XMLConstants.XML_SCHEMA_NAMESPACE.getPrefix() + ":" + baseQName);
		simpleType.addContent(restriction);

		// write facets to "restriction" element
		List facets = type.getTWClass().getValidator().getFacetElements();
		for (Iterator i = facets.iterator(); i.hasNext();) {
			Element facet = (Element) i.next();
			String name = facet.getName();
			// Facet names are mapped to their schema names; "format" has no schema equivalent and
			// is dropped.
			if ("precision".equals(name)) {
				// "precision" -> "totalDigits"
				facet.setName("totalDigits");
			} else if ("scale".equals(name)) {
				// "scale" -> "fractionDigits"
				facet.setName("fractionDigits");
			} else if ("format".equals(name)) {
				// do not write "format" facet to XSD
				continue;
			}

			facet.setNamespace(XMLConstants.XML_SCHEMA_NAMESPACE);
			restriction.addContent(facet);
		}
	}

	/**
	 * Generates global XML elements for top-level types
	 */
	private void generateElements() {
		for (int i = 0; i < twClasses.size(); i++) {
			TWClass twClass = (TWClass) twClasses.get(i);

			XMLTypeDescriptor type = typeMap.findTypeDescriptorByVersion(twClass.getVersionId());
			// Excluded types and elements already written for global anonymous types are skipped,
			// so each element is declared at most once.
			if (generatedElements.contains(type.getElement()) || type.isExclude())
				continue; // skip previously generated elements

			// create "element" element
			Element elem = new Element("element", XMLConstants.XML_SCHEMA_NAMESPACE);
			elem.setAttribute("name", type.getElement().getLocalPart());
			elem.setAttribute("type", getQualifiedName(type.getType()));
			schema.addContent(elem);
			
			generatedElements.add(type.getElement());
		}
	}

	/**
	 * Returns properly formatted qualified name.
	 * @param qname qualified name
	 * @return formatted qualified name (qprefix + ":" + localname)
	 */
	private String getQualifiedName(QName qname) {
		Namespace ns = (Namespace) namespaces.get(qname.getNamespaceURI());
		// An empty namespace URI is written with the target prefix, so unqualified names resolve
		// into the target namespace.
		if (ns == null && "".equals(qname.getNamespaceURI())) {
			ns = targetNS;
		} else if (ns == null) {
			// write new namespace declaration
			ns = Namespace.getNamespace("ns" + (namespaceCounter++), qname.getNamespaceURI());
			externalNamespaces.add(ns);
			namespaces.put(ns.getURI(), ns);
			schema.addNamespaceDeclaration(ns);
		}
		return ns.getPrefix() + ":" + qname.getLocalPart();
	}
}
