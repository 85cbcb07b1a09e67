/*
 * Persistent BPD event that also acts as a parent for parameter mappings, built on its generated
 * base. The process reference is derived on demand: getProcessRef loads the UCA definition through
 * its factory, using this object's versioning context, and prefixes the UCA's process reference
 * with the UCA reference's dependency path. overlay clears the mappings before the base overlay,
 * then merges the XML parameterMapping children into them.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BPDEventPOAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.utility.ExceptionLogger;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDEventPO extends BPDEventPOAutoGen implements ParameterMappingParent
{
    private static final Logger log = Logger.getLogger(BPDEventPO.class);
    /**
     * Event position codes: START is 0, INTERMEDIATE is 1 and END is 2.
     */
    public static final Integer START_TYPE = 0;
    public static final Integer INTERMEDIATE_TYPE = 1;
    public static final Integer END_TYPE = 2;

    /**
     * Caches the last computed process reference. It stays null if the first lookup fails, and it
     * keeps the earlier value when a later lookup fails.
     */
    private Reference<POType.TWProcess> processId = null;

    public void setParameterMappings(List<ParameterMapping> newValue)
    {
        ID oldValue = bpdEventId;
        parameterMappings = newValue;
        firePropertyChange("parameterMappings", oldValue, newValue);
    }

    public Reference<POType.TWProcess> getProcessRef()
    {
        try
        {
            // Resolved again on every call, so the result follows the UCA as currently stored in
            // this versioning context.
            UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(getVersioningContext(),
                getUcaRef());
            processId = Reference.<POType.TWProcess>prepend(getUcaRef().getDependencyPath(), uca.getProcessRef());
        }
        catch (AlraNoException e)
        {
            // When the lookup fails, the exception is logged as ignored and the cached processId
            // is returned, which may be null.
            ExceptionLogger.ignoreException(e); //no big deal 
        }
        return processId;
    }

    public void overlay(Element bpdEventElement, ExportImportContext exportImportContext) throws ExportImportException
    {
        // Cleared before the base overlay runs; getParameterMappings is then read fresh for the
        // merge of the parameterMapping children.
        parameterMappings = null;
        super.overlay(bpdEventElement, exportImportContext);
        ParameterMapping.overlayParameterMappings(bpdEventElement.getChildren("parameterMapping"), getParameterMappings(), exportImportContext);
    }

    public BigDecimal getParentType() 
    {
        // Identifies this parent kind to ParameterMapping by the BPD-event type code.
        return ParameterMapping.TYPE_BPD_EVENT;
    }

}
