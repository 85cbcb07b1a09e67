package com.alvilin.core.xml.schema.imp;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.xml.XMLTypeDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Result of the schema import operation.
 * It includes XML schema type name to TW client type resolution
 * and a list of related warnings.
 */
public class XSImportResult implements Serializable
{
    /**
     * Schema namespace to prefix binding.
     */
    private Map<String, String> namespaceContext;
    
    /**
     * XSC ref to TW class map of imported types.
     */
    private Map<String, TWClass> xscRefTypeMap;
    
    /**
     * Results of schema type resolution. 
     */
    private Collection<XSTypeImportResult> typeImportResults;
    
    /**
     * Warnings encountered while resolving schema types. 
     */
    private Collection<XSImportWarning> warnings;
    
    public Map<String, String> getNamespaceContext()
    {
        return namespaceContext;
    }

    public void setNamespaceContext(Map<String, String> namespaceBindings)
    {
        namespaceContext = namespaceBindings;
    }

    public Collection<XSTypeImportResult> getTypeImportResults()
    {
        return typeImportResults;
    }
    
    public boolean hasTypeImportResults()
    {
        return typeImportResults != null && !typeImportResults.isEmpty();
    }
    
    public void setTypeImportResults(Collection<XSTypeImportResult> typeImportResults)
    {
        this.typeImportResults = typeImportResults;
    }

    public Collection<XSImportWarning> getWarnings()
    {
        return warnings;
    }
    
    public Map<String, TWClass> getXSCRefTypeMap()
    {
		return xscRefTypeMap;
	}

	public void setXSCRefTypeMap(Map<String, TWClass> xscRefTypeMap)
	{
		this.xscRefTypeMap = xscRefTypeMap;
	}

	public void setWarnings(Collection<XSImportWarning> warnings)
    {
        this.warnings = warnings;
    }

    //-------------------------------------------------------------------------
    // ---------------------------Convenience methods-------------------------
    //-------------------------------------------------------------------------
    
    /**
     * Returns TW class for the specified class name.
     *
     * @param name The class name to find the class for.
     *
     * @return TWClass if found; null otherwise.
     */
    public TWClass findTWTypeByClassName(String name)
    {
        // Every lookup below scans in collection order and returns the first match, so duplicate
        // names resolve to the earliest result. Each one also assumes getTWClass() is non-null for
        // every result.
        if (hasTypeImportResults())
        {
            for (XSTypeImportResult result : typeImportResults)
            {
                if (result.getTWClass().getName().equals(name))
                {
                    return result.getTWClass();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns TW class for the specified element name.
     * 
     * @param elementName The element name to find the class for.
     * 
     * @return TWClass if found; null otherwise.
     * 
     * @throws AlraNoException A generic AlraNo exception for any exception condition. 
     */
    public TWClass findTWTypeByElement(QName elementName)
        throws AlraNoException
    {
        if (hasTypeImportResults())
        {
            for (XSTypeImportResult result : typeImportResults)
            {
                // A descriptor is built for each result on every call, so a lookup costs time
                // proportional to the number of results.
                XMLTypeDescriptor typeDesc = new XMLTypeDescriptor(result.getTWClass());
                if (typeDesc.getElement().equals(elementName))
                {
                    return result.getTWClass();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns TW class for the specified element name.
     * NOTE: In this variant element name is matched without using namespace.
     * 
     * @param elementName The element name to find the class for.
     *                    The name matching is performed only on local name 
     *                    without use of the namespace.
     * 
     * @return TWClass if found; null otherwise.
     * 
     * @throws AlraNoException A generic AlraNo exception for any exception condition. 
     */
    public TWClass findTWTypeByElement(String elementName)
        throws AlraNoException
    {
        if (hasTypeImportResults())
        {
            for (XSTypeImportResult result : typeImportResults)
            {
                XMLTypeDescriptor typeDesc = new XMLTypeDescriptor(result.getTWClass());
                // Matching on local part only means that same-named elements in different
                // namespaces collide, and the first one wins.
                if (typeDesc.getElement().getLocalPart().equals(elementName))
                {
                    return result.getTWClass();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns TW class for the specified type name.
     * 
     * @param typeName The type name to find the class for.
     * 
     * @return TWClass if found; null otherwise.
     * 
     * @throws AlraNoException A generic AlraNo exception for any exception condition. 
     */
    public TWClass findTWTypeByType(QName typeName)
        throws AlraNoException
    {
        if (hasTypeImportResults())
        {
            for (XSTypeImportResult result : typeImportResults)
            {
                XMLTypeDescriptor typeDesc = new XMLTypeDescriptor(result.getTWClass());
                if (typeDesc.getType().equals(typeName))
                {
                    return result.getTWClass();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the TW class for the specified XSC ref, if identified.
     * 
     * @param xscRef The XSC ref that should match the ref with which TW class was imported.
     * 
     * @return TWClass with matching XSC ref, if found; null otherwise.
     * 
     * @throws AlraNoException A generic AlraNo exception for any exception condition. 
     */
    public TWClass findTWTypeByXSCRef(String xscRef)
        throws AlraNoException
    {
        // A null xscRef gives null when the map is used, but throws NullPointerException in the
        // scan.
        if (hasTypeImportResults())
        {
            // When the map is set, it is the only source, even when it lacks the key. The linear
            // scan below then never runs.
            if (xscRefTypeMap != null)
            {
                return xscRefTypeMap.get(xscRef);
            }
            // Do an inverse (slow) lookup.
            for (XSTypeImportResult result : typeImportResults)
            {
                // Results whose XSC ref is null are skipped here instead of throwing.
                if (xscRef.equals(result.getXSCRef()))
                {
                    return result.getTWClass();
                }
            }
        }
        return null;
    }

    /**
     * @return Array of classes resolved by this import job.
     * System data classes (TWChart etc) are not included.
     */
    public TWClass[] getTWTypes()
    {
        // Always returns an array, which is empty when there are no results, never null.
        List<TWClass> twClasses = new ArrayList<TWClass>();
        if (hasTypeImportResults())
        {
            // Skip system classes.
            for (XSTypeImportResult result : getTypeImportResults())
            {
                if (!result.getTWClass().isSystemClass())
                {
                    twClasses.add(result.getTWClass());
                }
            }
        }
        return twClasses.toArray(new TWClass[twClasses.size()]);
    }

    /**
     * @return Map of imported classes keyed by schema type name.
     * System data classes are not included.
     */
    public Map<QName, TWClass> getTWTypeMap()
    {
        Map<QName, TWClass> twClassMap = new HashMap<QName, TWClass>();
        if (hasTypeImportResults())
        {
            // Skip system classes.
            for (XSTypeImportResult result : getTypeImportResults())
            {
                if (!result.getTWClass().isSystemClass())
                {
                    // Keyed by schema type name, so two non-system results with the same QName
                    // keep only the later one.
                    twClassMap.put(result.getXSTypeName(), result.getTWClass());
                }
            }
        }
        return twClassMap;
    }
}
