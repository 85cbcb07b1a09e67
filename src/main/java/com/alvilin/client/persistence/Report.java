/*
 * Report business object that keeps a resolved default ReportPage in step with the default start
 * page id stored by its generated superclass. It tells its charts when a datasource is renamed or
 * deleted. It holds a non-persisted cache of compiled scripts and fires property change events
 * whenever its EPV link list or tracking-group link list changes. It also answers name-uniqueness
 * checks for its pages, charts and datasources. Cloning and XML overlay both re-resolve the
 * default page by name, so the default points at a page in the report's own page list.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.ReportAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.XMLUtilities;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Report business object.
 */
public class Report extends ReportAutoGen implements UniqueNameContext
{
    private static final long serialVersionUID = -1671826613388231136L;

    private static final Category logCat = Logger.getLogger(Report.class);


    /**
     * Property name fired when the list of linked tracking groups has changed.
     */
    public static final String PROPERTY_LINKED_TRACKING_GROUPS = "reportTGLinks";

    /**
     * Event name for changes to the EPV link list, also exposed through getPropertyNames and
     * getPropertyValue.
     */
    public static final String PROPERTY_LINKED_EPVS = "reportEpvLinks";

    /**
     * Object form of the default start page id. Both setters below keep it and the id together. It
     * is null when the id is null or matches no page in getReportPages.
     */
    private
    ReportPage defaultReportPage;

    /**
     * Gets the default report page for this report.
     *
     * @return the default report page
     */
    public ReportPage getDefaultReportPage()
    {
        return defaultReportPage;
    }

    /**
     * Sets the property that specifies the default ReportPage.  The user who opens the report is shown this report
     * page.
     *
     * @param page The default reportpage
     */
    public void setDefaultReportPage(ReportPage page)
    {
        // The field is assigned first, and then super is called directly rather than this class's
        // setDefaultStartPageId. The override would search getReportPages again and could
        // overwrite the field with null if the page is not yet in that list.
        this.defaultReportPage = page;
        super.setDefaultStartPageId(page == null ? null : page.getId());
    }

    /**
     * The default start page id.
     *
     * @param newValue The start page id.
     */
    public void setDefaultStartPageId(ID<POType.ReportPage> newValue)
    {
        super.setDefaultStartPageId(newValue);
        // If no current page has this id, for example because the pages are not loaded yet, the
        // field becomes null while the stored id stays set.
        defaultReportPage = findReportPage(newValue);
    }

    private ReportPage findReportPage(ID<POType.ReportPage> pageId)
    {
        // A linear search by id; a null id or no match gives null.
        if( pageId != null)
        {
            for (ReportPage page : getReportPages())
            {
                if (pageId.equals(page.getId()))
                {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Called when a ReportDatasource's name is changed.  This method notifies all ReportCharts in the report of
     * the name change so they can update their reference to the ReportDatasource.
     *
     * @param datasource the new datasource definition
     * @param oldName the previous name of this datasource
     */
    public void fireDatasourceNameChange(ReportDatasource datasource, String oldName)
    {
        // Only the datasource's current name is read, so it must already carry the new name when
        // this is called; oldName supplies the previous one.
        for (ReportChart reportChart : reportCharts)
        {
            reportChart.setNewDatasourceName(oldName, datasource.getName());
        }
    }

    /**
     * Called when a ReportDatasource is deleted.  This method notifies all ReportCharts in the report of
     * the deletion so they can remove their reference to the datasource since it no longer exists.
     *
     * @param datasource the datasource to delete
     */
    public void fireDatasourceDeleted(ReportDatasource datasource)
    {
        for (ReportChart reportChart : reportCharts)
        {
            // Uses the same chart call as a rename, with the deleted datasource's name as the old
            // name and null as the new name.
            reportChart.setNewDatasourceName(datasource.getName(), null);
        }
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        // The clone's default page is re-pointed to the page in the clone's own list with the same
        // name as this report's default. If there is no default or no name matches, the clone is
        // returned as super.clonePO built it.
        Report rep = (Report) super.clonePO();
        ReportPage def = getDefaultReportPage();
        if (def != null)
        {
            for (int i = 0; i< rep.reportPages.size(); i++ ) 
            {
                // The first page whose name matches wins; later pages with the same name are
                // ignored.
                if (rep.reportPages.get(i).getName().equals(def.getName()))
                {
                    rep.setDefaultReportPage(rep.reportPages.get(i));
                    return rep;
                }
            }
        }
        return rep;
    }

    /**
     * Overlays the report from XML, then resolves the default start page id
     * to the matching imported ReportPage by name and sets it as the default
     * report page.
     *
     * @param xmlElement The XML is read and bound to this Business Object.
     * @param exportImportContext
     *
     * @throws com.alvilin.expimp.ExportImportException
     */
    public void overlay(Element xmlElement, ExportImportContext exportImportContext) throws ExportImportException
    {
        // After the superclass overlay, the default start page id holds the id read from XML. That
        // id is mapped to the name of the matching ReportPage element, and the name to an imported
        // page.
        super.overlay(xmlElement, exportImportContext);
        logCat.debug("overlay done. Finding and setting the default start page (" + getDefaultStartPageId() + ")");

        if (getDefaultStartPageId() != null)
        {
            for (Object o : xmlElement.getChildren("ReportPage"))
            {
                Element currentElement = (Element) o;
                ID<POType.ReportPage> cid = ExportImportUtil.getID(POType.ReportPage,
                                                                   ExportImportUtil.getChildElement(currentElement, "reportPageId"));
                logCat.debug("Current page is " + XMLUtilities.getXMLAsString(currentElement) + " cid == " + cid);

                // For example, if the XML default id is 7 and the element with reportPageId 7 is
                // named "Summary", the imported page named "Summary" becomes the default and the
                // stored id becomes that page's own id.
                if (cid.equals(getDefaultStartPageId()))
                {
                    String name = ExportImportUtil.getString(currentElement, "name");
                    logCat.debug("found name to be " + name);

                    // The loop does not stop at a match, so if several pages share the name the
                    // last one becomes the default.
                    for (ReportPage reportPage : reportPages)
                    {
                        if (reportPage.getName().equals(name))
                        {
                            // Clears both the field and the id before setDefaultReportPage writes
                            // them from the matched page.
                            setDefaultStartPageId(null);
                            setDefaultReportPage(reportPage);
                            logCat.debug("Setting default report page to be " + reportPage);
                        }
                    }
                }
            }
        }
    }


    /****************************************************************************************************************
     *
     * Script cache.
     * 
     */

    // cache of compiled scripts; not persisted.
    private transient Map<String, Object> compiledScripts = CollectionsFactory.newHashMap();

    /**
     * Returns null for any name never cached. The cache is not serialized, and readObject rebuilds
     * it empty.
     */
    public Object getScript(String name)
    {
        return compiledScripts.get(name);
    }

    /**
     * Replaces any script cached earlier under the same name.
     */
    public void setScript(String name, Object layoutScript)
    {
        this.compiledScripts.put(name, layoutScript);
    }


    /****************************************************************************************************************
     *
     * Property change stuff. 
     *
     */

    public Collection<String> getPropertyNames()
    {
        // The two link properties are appended to the superclass's names so generic property
        // handling lists them; getPropertyValue answers for the same two names.
        Collection<String> names = super.getPropertyNames();
        names.add(PROPERTY_LINKED_EPVS);
        names.add(PROPERTY_LINKED_TRACKING_GROUPS);
        return names;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_LINKED_EPVS.equals(propertyName))
        {
            return getReportEpvLinks();
        }
        else if (PROPERTY_LINKED_TRACKING_GROUPS.equals(propertyName))
        {
            return getReportTGLinks();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    @Override
    public ReportEpvLink addReportEpvLink()
    {
        // The copy is taken before the change, so the event carries the list as it was even if
        // getReportEpvLinks returns the list that super then modifies.
        List<ReportEpvLink> oldValue = CollectionsFactory.newArrayList(getReportEpvLinks());
        ReportEpvLink link = super.addReportEpvLink();
        firePropertyChange(PROPERTY_LINKED_EPVS, oldValue, getReportEpvLinks());
        return link;
    }

    @Override
    public ReportEpvLink addReportEpvLink(ReportEpvLink link)
    {
        List<ReportEpvLink> oldValue = CollectionsFactory.newArrayList(getReportEpvLinks());
        ReportEpvLink result = super.addReportEpvLink(link);
        firePropertyChange(PROPERTY_LINKED_EPVS, oldValue, getReportEpvLinks());
        return result;
    }

    @Override
    public void removeReportEpvLink(ReportEpvLink link)
    {
        List<ReportEpvLink> oldValue = CollectionsFactory.newArrayList(getReportEpvLinks());
        super.removeReportEpvLink(link);
        firePropertyChange(PROPERTY_LINKED_EPVS, oldValue, getReportEpvLinks());
    }

    public void setReportEpvLinks(List<ReportEpvLink> links)
    {
        // Old links are removed by iterating the copy, not the live list, and through super rather
        // than this class's overrides, so the whole replacement fires one event. An empty list
        // clears all links; links must not be null.
        List<ReportEpvLink> oldValue = CollectionsFactory.newArrayList(getReportEpvLinks());
        for (ReportEpvLink link : oldValue)
        {
            super.removeReportEpvLink(link);
        }
        for (ReportEpvLink link : links)
        {
            super.addReportEpvLink(link);
        }
        // The event is fired only after the removals and additions have all been done.
        firePropertyChange(PROPERTY_LINKED_EPVS, oldValue, getReportEpvLinks());
    }

    @Override
    public ReportTGLink addReportTGLink()
    {
        // Mirrors the EPV link handling for tracking-group links, firing the tracking-group
        // property.
        List<ReportTGLink> oldValue = CollectionsFactory.newArrayList(getReportTGLinks());
        ReportTGLink link = super.addReportTGLink();
        firePropertyChange(PROPERTY_LINKED_TRACKING_GROUPS, oldValue, getReportTGLinks());
        return link;
    }

    @Override
    public ReportTGLink addReportTGLink(ReportTGLink link)
    {
        List<ReportTGLink> oldValue = CollectionsFactory.newArrayList(getReportTGLinks());
        ReportTGLink result = super.addReportTGLink(link);
        firePropertyChange(PROPERTY_LINKED_TRACKING_GROUPS, oldValue, getReportTGLinks());
        return result;
    }

    @Override
    public void removeReportTGLink(ReportTGLink link)
    {
        List<ReportTGLink> oldValue = CollectionsFactory.newArrayList(getReportTGLinks());
        super.removeReportTGLink(link);
        firePropertyChange(PROPERTY_LINKED_TRACKING_GROUPS, oldValue, getReportTGLinks());
    }

    public void setReportTGLinks(List<ReportTGLink> links)
    {
        // Same single-event replacement as setReportEpvLinks, applied to tracking-group links.
        List<ReportTGLink> oldValue = CollectionsFactory.newArrayList(getReportTGLinks());
        for (ReportTGLink link : oldValue)
        {
            super.removeReportTGLink(link);
        }
        for (ReportTGLink link : links)
        {
            super.addReportTGLink(link);
        }
        firePropertyChange(PROPERTY_LINKED_TRACKING_GROUPS, oldValue, getReportTGLinks());
    }

    /****************************************************************************************************************
     *
     * UniqueNameContext
     *
     */

    public boolean isUnique(String name, Object source, String propertyName)
    {
        // The source may be an existing object, which is being renamed, or its class, for a name
        // not yet in use. The identity check skips the object itself, and names that are null are
        // ignored. For example, with pages "A" and "B", renaming page B to "A" gives false, while
        // checking "B" for page B gives true. Sources of any other type are always unique.
        if( source instanceof ReportPage || source == ReportPage.class)
        {
            for(ReportPage page : getReportPages())
            {
                if(page != source && page.getName() != null && page.getName().equals(name))
                    return false;
            }
        } else if (source instanceof ReportChart || source == ReportChart.class) {
            for(ReportChart chart : getReportCharts())
            {
                if (chart != source && chart.getName() != null && chart.getName().equals(name))
                    return false;
            }
        } else if (source instanceof ReportDatasource || source == ReportDatasource.class)
        {
            for (ReportDatasource ds : getReportDatasources())
            {
                if (ds != source && ds.getName() != null && ds.getName().equals(name))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void removeReportPage(ReportPage page)
    {
        // If the removed page answers isDefaultPage, the default is cleared, which clears both the
        // field and the stored id.
        super.removeReportPage(page);
        if(page.isDefaultPage())
            setDefaultReportPage(null);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // Default deserialization leaves the transient cache null, so it is recreated empty;
        // without this, getScript and setScript would throw.
        compiledScripts = CollectionsFactory.newHashMap();
    }
}
