package com.alvilin.core.xml.schema.xs;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Element;

/**
 * One annotation of a schema component, parsed: the xs:annotation element (with the namespace
 * declarations in scope where the annotation stood), those declarations as a namespace context,
 * and the texts of its xs:documentation children.
 */
public class XSAnnotationData
{
    private final Element annotationElement;
    private final NamespaceContext rootNamespaceContext;
    private final List<String> documentations;

    public XSAnnotationData(Element annotationElement, NamespaceContext rootNamespaceContext, List<String> documentations)
    {
        this.annotationElement = annotationElement;
        this.rootNamespaceContext = rootNamespaceContext;
        // A null list becomes an empty list. Otherwise the caller's list is wrapped read-only, not
        // copied, so later changes the caller makes to it still show through here.
        this.documentations = documentations == null ? Collections.<String>emptyList() : Collections.unmodifiableList(documentations);
    }

    public Element getAnnotationElement()
    {
        return annotationElement;
    }

    /**
     * The namespace bindings in scope at the annotation; prefixes in attribute values of the
     * annotation (such as wsdl:arrayType) are resolved against it.
     */
    public NamespaceContext getRootNamespaceContext()
    {
        return rootNamespaceContext;
    }

    /**
     * Never null, and the list cannot be modified through this getter.
     */
    public List<String> getDocumentations()
    {
        return documentations;
    }
}
