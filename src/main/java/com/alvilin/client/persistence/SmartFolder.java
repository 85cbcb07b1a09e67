/*
 * A named persisted folder whose content is an ordered list of SmartFolderFilter objects; the
 * constructor marks it live. loadXML and saveXML use a filters element with one filter child per
 * entry, and the add, remove and clear methods fire object events. Property change listeners are
 * passed on to each filter present when the listener is registered or removed. Equality and hash
 * code depend only on the versioning context and ID.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.SmartFolderAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.core.AlraNoException;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jdom.Element;

public class SmartFolder extends SmartFolderAutoGen
        implements NamedPO
{
    private List<SmartFolderFilter> filters = CollectionsFactory.newArrayList();

    public SmartFolder()
    {
        live = true;
    }

    /**
     * Appends to the current list without clearing it and fires no added events; a missing filters
     * element leaves the list unchanged.
     */
    public void loadXML(Element rootElement)
    {
        Element filtersElem = rootElement.getChild("filters");
        if (filtersElem != null)
        {
            Iterator iter = filtersElem.getChildren("filter").iterator();
            while (iter.hasNext())
            {
                Element filterElem = (Element) iter.next();
                filters.add(SmartFolderFilter.loadXML(filterElem));
            }
        }
    }

    /**
     * Always writes a filters element, empty when there are no filters, which loadXML reads back
     * as no filters.
     */
    public void saveXML(Element rootElement)
    {
        Element filtersElem = new Element("filters");
        for (SmartFolderFilter filter : filters)
        {
            Element filterElem = new Element("filter");
            filter.saveXML(filterElem);
            filtersElem.addContent(filterElem);
        }
        rootElement.addContent(filtersElem);
    }

    public List<SmartFolderFilter> getFilters()
    {
        return Collections.unmodifiableList(filters);
    }

    public void addFilter(SmartFolderFilter filter)
    {
        filters.add(filter);
        fireObjectAdded(filter);
    }

    public void addFilter(int index, SmartFolderFilter filter)
    {
        filters.add(index, filter);
        fireObjectAdded(filter);
    }

    public void removeFilter(SmartFolderFilter filter)
    {
        if (filters.remove(filter))
        {
            fireObjectRemoved(filter);
        }
    }

    /**
     * Removes through the iterator so the list can shrink inside the loop; each removed event
     * fires after that filter has left the list.
     */
    public void clearFilters()
    {
        Iterator<SmartFolderFilter> iter = filters.iterator();
        while (iter.hasNext())
        {
            SmartFolderFilter filter = iter.next();
            iter.remove();
            fireObjectRemoved(filter);
        }
    }

    /**
     * Only filters present at this moment get the listener; filters added later through addFilter
     * do not receive it.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        super.addPropertyChangeListener(listener);
        for (SmartFolderFilter filter : filters)
            filter.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        super.removePropertyChangeListener(listener);
        for (SmartFolderFilter filter : filters)
            filter.removePropertyChangeListener(listener);
    }

    /**
     * Copies are added through addFilter, so the clone fires an added event for each one; any
     * failure is wrapped as a AlraNoException.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        try
        {
            SmartFolder cloning = (SmartFolder) super.clonePO();
            for (SmartFolderFilter filter : getFilters())
                cloning.addFilter((SmartFolderFilter) filter.clone());
            return cloning;
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Filters and name play no part: folders with equal versioning context and ID are equal, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof SmartFolder))
            return false;
        SmartFolder that = (SmartFolder) other;
        return new EqualsBuilder().append(getVersioningContext(), that.getVersioningContext()).append(getId(), that.getId()).isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(getVersioningContext()).append(getId()).toHashCode();
    }
}
