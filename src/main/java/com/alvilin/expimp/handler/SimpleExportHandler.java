/*
 * Base for export handlers of one root PO type, where a PO's identity in the XML is its name
 * attribute. Exports wrap a PO in an element named after the type, carrying its external ID
 * string, and let the PO fill the rest. Lookups by element or by name go through a name-to-ID map,
 * built on first use from the thread's snapshot version summaries for the type and then cached.
 * The prepare, seed and exclude hooks do nothing here. saveMetadata records the element's tags and
 * name attribute as metadata.
 */
package com.alvilin.expimp.handler;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.DependencyHelper;
import com.alvilin.client.persistence.common.FactoryAdapter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.ExportablePO;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Export handler for root POs of a single type, which are looked up by name.
 */
public abstract class SimpleExportHandler<T extends POType.WithUUID<T>, P extends AbstractRootPO<T> & ExportablePO> extends AbstractExportHandler<T, P> {

    protected FactoryAdapter<T, P> factory;
    /**
     * Filled on the first lookup and not reset by this class, so POs saved later through this
     * handler do not appear in it.
     */
    protected Map<String, ID<T>> namesToIds;
    private T type;

    protected SimpleExportHandler(FactoryAdapter<T, P> factory, T type) {
        this.factory = factory;
        this.type = type;
    }

    @Override
    public Element export(ID<T> dbId) throws ExportImportException {
        try {
            P po = factory.findByPrimaryKey(getVersioningContext(), dbId);
            return export(po);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public Element export(P po) throws ExportImportException {
        return export(po, "id");
    }

    protected Element export(P po, String attrIdName) throws ExportImportException {
        Element result = new Element(type.getExportName());
        // The ID goes in as an attribute named attrIdName, which is id by default, before the PO
        // adds its own content to the element.
        result.setAttribute(attrIdName, ID.toExternalString(po.getId()));
        po.export(result, getExportImportContext());
        return result;
    }

    @Override
    public String getName(Element element) {
        return element.getAttributeValue("name");
    }

    @Override
    public ID<T> getDBId(Element element) throws ExportImportException {
        return getDBId(getName(element));
    }

    @Override
    public boolean exists(Element element) throws ExportImportException {
        return getDBId(element) != null;
    }

    @Override
    public boolean exists(String name) throws ExportImportException {
        // Checks only for the key, while exists(Element) checks for a non-null ID. Both build the
        // map on their first call.
        return getNamesToIds().containsKey(name);
    }

    @Override
    public Set<String> getAllNames() throws ExportImportException {
        // Returns a sorted copy, so callers may change it without touching the cached map.
        return Sets.<String>newTreeSet(getNamesToIds().keySet());
    }

    @Override
    public Set<String> getAllExternalIds() throws ExportImportException {
        // There are no external IDs by default; SimplePerfExportHandler supplies them from its own
        // map.
        return Collections.<String>emptySet();
    }

    @Override
    public ID<T> getDBId(String name) throws ExportImportException {
        return getNamesToIds().get(name);
    }

    protected Map<String, ID<T>> getNamesToIds() throws ExportImportException {
        // The map is built outside the lock, so two threads that both find it null will each build
        // one. Whichever publishes last is the map that later calls see.
        synchronized (this) {
            if (namesToIds != null) {
                return namesToIds;
            }
        }
        Map<String, ID<T>> result = Maps.<String, ID<T>>newHashMap();
        populateNamesToIds(result);
        synchronized (this) {
            namesToIds = Collections.synchronizedMap(result);
        }
        // The first caller gets the plain HashMap, and later callers get the synchronized wrapper
        // around it.
        return result;
    }

    private void populateNamesToIds(Map<String, ID<T>> namesToIds) throws ExportImportException {
        try {
            Collection<POVersionSummary> poVersionSummaries = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummaries(type);
            for (POVersionSummary item : poVersionSummaries) {
                // If two summaries share a name, the later one in iteration order wins.
                namesToIds.put(item.getName(), item.getId());
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Returns null by default; subclasses may override.
     */
    public List<String> prepareCreate(Element element, String newName, boolean generateNewGUIDs, TWImportInfo importInfo) throws ExportImportException {
        return null;
    }

    /**
     * Returns null by default; subclasses may override.
     */
    @Override
    public List<String> prepareOverlay(ID<T> dbId, Element element) throws ExportImportException {
        return null;
    }

    @Override
    public void seedSubPOIds(Element element) throws ExportImportException {
    }

    @Override
    public void exclude(Element element) throws ExportImportException {
    }

    protected void declareExportDependenciesWithHelper(ID<T> id) throws ExportImportException {
        try {
            DependencyHelper.exportDependencies(getExportImportContext(), id);
        } catch (AlraNoException e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void saveMetadata(ID id, Element element) throws ExportImportException {
        try {
            // Tags and the pre-70 name are saved in two separate calls. If the second fails, the
            // tag save has already been issued.
            String tags = MetadataUtils.encodeTags(element.getChild("tags"));
            PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(getVersioningContext(), "tags", Collections.singletonMap(id, tags));
        } catch (AlraNoException e) {
            throw new ExportImportException("Can't encode tags from id=" + id + " element=" + element);
        }
        try {
            // pre70Name is the element's name attribute as it stands, which is null if the
            // attribute is absent.
            String pre70Name = element.getAttributeValue("name");
            PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(getVersioningContext(), "pre70Name", Collections.singletonMap(id, pre70Name));
        } catch (AlraNoException e) {
            throw new ExportImportException("Can't save pre70Name for id=" + id + " element=" + element);
        }
    }

}
