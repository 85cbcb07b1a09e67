/*
 * Builds one Xerces schema model from a WSDL definition and everything it imports. getDefinitions
 * walks the import graph depth-first from the root, keeping each definition once in first-reached
 * order. loadSchema takes every XML Schema element from each definition's types section and
 * serializes it as a standalone document that carries its inherited namespace declarations. It
 * then loads all of them in one call. During loading, an import of an inline schema's namespace
 * with no location is answered from the inline schemas; any other lookup goes to the resolver
 * given to setEntityResolver, or else to one built on the root document's base URI.
 */
package com.alvilin.server.eai.soap.wsdl;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.xml.schema.xs.XSLoader;
import com.alvilin.core.xml.util.XMLResourceResolver;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.XSModel;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helps with a WSDL definition: its imported definitions and the schema model of the XML schemas
 * inlined in the types sections of all of them.
 */
public class WSDLHelper {

    /**
     * Receives the loader's schema warnings, which are logged rather than thrown.
     */
    private static final Logger logger = Logger.getLogger(WSDLHelper.class);

    /**
     * An inline element counts as a schema only in this namespace and with the local name schema.
     */
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    /**
     * Namespace of xmlns attributes; serialize uses it to find the prefix declarations to copy
     * onto a schema.
     */
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    private final Definition definition;
    /**
     * Null until setEntityResolver is called. It is read only inside loadSchema, so it has to be
     * set before that call to take effect.
     */
    private XMLEntityResolver entityResolver;

    public WSDLHelper(Definition definition) {
        this.definition = definition;
    }

    /** The resolver for schemas referenced from the inline schemas (default: by URL). */
    public void setEntityResolver(XMLEntityResolver entityResolver) {
        this.entityResolver = entityResolver;
    }

    /** The definition and all definitions it imports (directly or not), each once. */
    public Collection<Definition> getDefinitions() {
        // The map serves as an ordered set: the root comes first, then each import in the order
        // collect reaches it.
        Map<Definition, Definition> seen = new LinkedHashMap<Definition, Definition>();
        collect(definition, seen);
        return new ArrayList<Definition>(seen.keySet());
    }

    private static void collect(Definition def, Map<Definition, Definition> seen) {
        // The seen check stops cycles: if A imports B and B imports A, the walk visits A, then B,
        // then returns at A. An import whose definition is null is skipped.
        if (def == null || seen.containsKey(def)) {
            return;
        }
        // The definition is marked before its imports are followed, so a cycle back to it ends at
        // once.
        seen.put(def, def);
        // WSDL4J maps each import namespace to a list of Import objects, hence the two nested
        // loops.
        Map imports = def.getImports();
        if (imports == null) {
            return;
        }
        for (Iterator it = imports.values().iterator(); it.hasNext();) {
            for (Iterator it2 = ((List) it.next()).iterator(); it2.hasNext();) {
                collect(((Import) it2.next()).getDefinition(), seen);
            }
        }
    }

    /**
     * Loads the inline schemas of all definitions into one schema model. A schema importing the
     * namespace of another inline schema (without a location) gets that inline schema.
     */
    public XSModel loadSchema() throws AlraNoException {
        // Every inline schema is loaded, even several with the same namespace; byNamespace keeps
        // only one per namespace for the resolver.
        List<XMLInputSource> sources = new ArrayList<XMLInputSource>();
        final Map<String, InlineSchema> byNamespace = new LinkedHashMap<String, InlineSchema>();
        for (Definition def : getDefinitions()) {
            Types types = def.getTypes();
            if (types == null) {
                continue;
            }
            // A schema may arrive as a Schema extension or as an unknown extensibility element, so
            // both are unwrapped to their DOM element.
            for (Object ext : types.getExtensibilityElements()) {
                Element element = null;
                if (ext instanceof Schema) {
                    element = ((Schema) ext).getElement();
                } else if (ext instanceof UnknownExtensibilityElement) {
                    element = ((UnknownExtensibilityElement) ext).getElement();
                }
                if (element == null || !XSD_NS.equals(element.getNamespaceURI()) || !"schema".equals(element.getLocalName())) {
                    continue;
                }
                // The base URI of the definition holding the schema, not the root's, lets its
                // relative locations resolve against its own document. DOM getAttribute gives an
                // empty string when targetNamespace is absent.
                InlineSchema schema = new InlineSchema(def.getDocumentBaseURI(), element.getAttribute("targetNamespace"), serialize(element));
                sources.add(schema.toInputSource());
                // The first schema wins: with two schemas for urn:a, a location-less import of
                // urn:a gets the one from the definition that getDefinitions reached first.
                if (!byNamespace.containsKey(schema.namespace)) {
                    byNamespace.put(schema.namespace, schema);
                }
            }
        }
        if (sources.isEmpty()) {
            // A WSDL with no types still gets a (nearly empty) model.
            sources.add(new InlineSchema(definition.getDocumentBaseURI(), "",
                "<xsd:schema xmlns:xsd=\"" + XSD_NS + "\"/>").toInputSource());
        }

        // toURI yields null for a missing or malformed base URI, and the default resolver then
        // gets no base.
        final XMLEntityResolver fallback = entityResolver != null ? entityResolver
            : new XMLResourceResolver(toURI(definition.getDocumentBaseURI()), null, null);
        XSLoader loader = new XSLoader();
        loader.setEntityResolver(new XMLEntityResolver() {
            public XMLInputSource resolveEntity(XMLResourceIdentifier xri) throws XNIException, IOException {
                // Only location-less imports are redirected. For example, <xsd:import
                // namespace="urn:a"/> gets the inline urn:a schema. An import that has a
                // schemaLocation, or that names a namespace with no inline schema, goes to the
                // fallback.
                if (xri.getLiteralSystemId() == null && xri.getNamespace() != null) {
                    InlineSchema schema = byNamespace.get(xri.getNamespace());
                    if (schema != null) {
                        // A fresh input source and reader are made for each request, since a
                        // reader can be read only once.
                        return schema.toInputSource();
                    }
                }
                return fallback.resolveEntity(xri);
            }
        });
        XSModel model = loader.load(sources);
        for (Object warning : loader.getWarnings()) {
            logger.warn("Schema warning: " + warning);
        }
        return model;
    }

    /**
     * Returns null instead of throwing, so loadSchema continues without a base URI.
     */
    private static URI toURI(String uri) {
        try {
            return uri == null ? null : new URI(uri);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The schema element as a document of its own, with the namespace declarations it inherits
     * from the WSDL document declared on it.
     */
    private static String serialize(Element element) throws AlraNoException {
        // A deep copy is modified, so the WSDL's own DOM stays unchanged.
        Element copy = (Element) element.cloneNode(true);
        // The walk climbs through ancestor elements and stops at the Document node, which is not
        // an Element.
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                // The nearest declaration wins, because ancestors are visited from inner to outer
                // and a prefix already on the copy is never overwritten. For example, xmlns:tns on
                // the definitions element is copied unless the schema or a closer ancestor
                // declares tns.
                if (XMLNS_NS.equals(attr.getNamespaceURI()) && !copy.hasAttributeNS(XMLNS_NS, attr.getLocalName())) {
                    copy.setAttributeNS(XMLNS_NS, attr.getName(), attr.getValue());
                }
            }
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // No XML declaration is written, so the text starts with the schema element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(copy), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            // A transform failure is rethrown as AlraNoException and aborts the whole loadSchema.
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /** One inline schema: its text, namespace and the base URI of its WSDL document. */
    private static class InlineSchema {
        final String baseURI;
        final String namespace;
        final String text;

        InlineSchema(String baseURI, String namespace, String text) {
            this.baseURI = baseURI;
            // A schema without a target namespace is keyed under the empty string.
            this.namespace = namespace == null ? "" : namespace;
            this.text = text;
        }

        XMLInputSource toInputSource() {
            // The public id is null, and the base URI is used as both system id and base system
            // id.
            XMLInputSource source = new XMLInputSource(null, baseURI, baseURI);
            source.setCharacterStream(new StringReader(text));
            return source;
        }
    }
}
