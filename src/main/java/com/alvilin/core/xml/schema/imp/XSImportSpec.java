package com.alvilin.core.xml.schema.imp;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * XML schema import specification.
 * Holds parameters for the schema import operation.
 */
public class XSImportSpec
    implements Serializable
{
    
    /**
     * Set by the caller; the meaning of preview mode is decided by the import code that reads this
     * spec.
     */
    private boolean previewMode;
    private boolean xscRefEnabled;
    
    /**
     * Schema namespace to prefix binding.
     */
    private Map<String, String> namespaceContext;
    
    /**
     * Specification for resolving schema types to TW types.
     */
    private Collection<XSTypeImportSpec> typeImportSpecs;

    /**
     * Namespaces that are to be excluded from processing.
     */
    private Set<String> excludedNamespaces;
    
    /**
     * Element names that are excluded from import, with their exclusion rule.
     */
    private Map<QName, XSTypeExclusionRule> excludedElements = new HashMap<QName, XSTypeExclusionRule>();
    
    /**
     * Type names that are excluded from import, with their exclusion rule.
     */
    private Map<QName, XSTypeExclusionRule> excludedTypes = new HashMap<QName, XSTypeExclusionRule>();

    private boolean mixedContentIgnored;

    /**
     * Holds the versioning context in which imported classes are created or updated.
     */
    private VersioningContext importContext;
    
    public VersioningContext getImportContext()
    {
        return importContext;
    }

    public void setImportContext(VersioningContext importContext)
    {
        this.importContext = importContext;
    }
    
    public boolean isPreviewMode()
    {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode)
    {
        this.previewMode = previewMode;
    }

    public Set<String> getExcludedNamespaces()
    {
        return excludedNamespaces;
    }
    
    public void setExcludedNamespaces(Set<String> excludedNamespaces)
    {
        this.excludedNamespaces = excludedNamespaces;
    }
    
    /**
     * Checks whether namespace is excluded from processing.
     * @param namespaceURI The namespace to check exclude status of.
     * @return true if excluded; false otherwise.
     */
    public boolean isExcludedNamespace(String namespaceURI)
    {
        // A null set means no namespace is excluded.
        if (excludedNamespaces != null)
        {
            return excludedNamespaces.contains(namespaceURI);
        }
        return false;
    }

    public Map<String, String> getNamespaceContext()
    {
        return namespaceContext;
    }

    public void setNamespaceContext(Map<String, String> namespaceBindings)
    {
        namespaceContext = namespaceBindings;
    }

    public boolean isXSCRefEnabled()
    {
        return xscRefEnabled;
    }

    public void setXSCRefEnabled(boolean xscRefEnabled)
    {
        this.xscRefEnabled = xscRefEnabled;
    }

    public Collection<XSTypeImportSpec> getTypeImportSpecs()
    {
        return typeImportSpecs;
    }

    public void setTypeImportSpecs(Collection<XSTypeImportSpec> typeImportSpecs)
    {
        this.typeImportSpecs = typeImportSpecs;
    }

    /**
     * @return the excludedTypes
     */
    public Map<QName, XSTypeExclusionRule> getExcludableTypes()
    {
        return excludedTypes;
    }

    /**
     * @return the excludedElements
     */
    public Map<QName, XSTypeExclusionRule> getExcludableElements()
    {
        return excludedElements;
    }

    /**
     * @param name
     * @return whether element is excluded
     */
    public boolean isExcludableElement(QName name)
    {
        // Only presence of the key counts here; the mapped rule value is not consulted.
        return excludedElements.containsKey(name);
    }

    /**
     * @param name
     * @return whether type is excluded
     */
    public boolean isExcludableType(QName name)
    {
        return excludedTypes.containsKey(name);
    }

    public boolean isMixedContentIgnored() {
        return mixedContentIgnored;
    }

    public void setMixedContentIgnored(boolean mixedContentIgnored) {
        this.mixedContentIgnored = mixedContentIgnored;
    }
    
}
