/*
 * Process filter for a historical scenario, naming one process diagram by its id and linking back
 * to the owning scenario. Only the diagram id passes through XML: fromXmlElement reads it, and
 * toXmlElement wraps the base class output in a historicalProcessFilter element. It reports no
 * dependencies and returns false from updateExternalDependencies.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.client.persistence.HistoricalScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportUtil;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HistoricalProcessFilter extends OptimizerProcessFilter
    implements Cloneable, XmlSerializable
{
    @SuppressWarnings({"UnusedDeclaration"})
    private static final long serialVersionUID = 4669924315918313103L;

    private HistoricalScenario parent;

    public HistoricalProcessFilter(ID<POType.BPD> bpdId)
    {
        setBpdId(bpdId);
    }

    public HistoricalProcessFilter()
    {
    }

    public HistoricalScenario getParent()
    {
        return parent;
    }

    public void setParent(HistoricalScenario parent)
    {
        this.parent = parent;
    }

    public static HistoricalProcessFilter fromXML(Element element)
    {
        HistoricalProcessFilter rc = new HistoricalProcessFilter();
        // The parent scenario is not stored in XML, so a filter read here keeps a null parent
        // until setParent is called.
        rc.fromXmlElement(element);
        return rc;
    }

    /**
     * Adds nothing to the list, so this filter contributes no dependencies.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {}

    public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

    @Override public HistoricalProcessFilter clone() throws CloneNotSupportedException
    {
        return (HistoricalProcessFilter) super.clone();
    }

    public void fromXmlElement(final Element element)
    {
        setBpdId(ExportImportUtil.getID(POType.BPD, element, TAG_BPD_ID));
    }

    public Element toXmlElement()
    {
        final Element rc = new Element("historicalProcessFilter");
        toXML(rc);
        return rc;
    }
}
