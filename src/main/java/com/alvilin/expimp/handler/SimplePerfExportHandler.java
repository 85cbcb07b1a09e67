/*
 * Extends SimpleExportHandler with a second lookup, by external id, alongside the name lookup. A
 * subclass's buildMaps fills both maps together. The getters call it whenever their field is still
 * null. The base class's own single-map build is never reached, because getNamesToIds is replaced
 * here.
 */
package com.alvilin.expimp.handler;

import com.google.common.collect.Sets;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.FactoryAdapter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.ExportablePO;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Export handler that looks POs up by name and by external id through maps built by subclasses.
 */
public abstract class SimplePerfExportHandler<T extends POType.WithUUID<T>, P extends AbstractRootPO<T> & ExportablePO>
        extends SimpleExportHandler<T, P> {

    protected Map<String, ID<T>> euidsToIds;

    public SimplePerfExportHandler(FactoryAdapter<T, P> factory, T type) throws ExportImportException {
        super(factory, type);
    }

    @Override
    protected Map<String, ID<T>> getNamesToIds() throws ExportImportException {
        synchronized (this) {
            if (namesToIds != null) {
                return namesToIds;
            }
        }
        // buildMaps must assign namesToIds, or this returns null. It runs outside the lock, so
        // concurrent first calls may each build the maps.
        buildMaps();
        return namesToIds;
    }

    protected Map<String, ID<T>> getEuidsToIds() throws ExportImportException {
        synchronized (this) {
            if (euidsToIds != null) {
                return euidsToIds;
            }
        }
        buildMaps();
        return euidsToIds;
    }

    /**
     * Subclasses must override this method to populate namesToIds and euidsToIds.
     *
     * @throws ExportImportException
     */
    protected abstract void buildMaps() throws ExportImportException;

    protected abstract void populateNamesToIds(Map<String, ID<T>> namesToIds, Map<String, ID<T>> euidsToIds) throws ExportImportException;


    @Override
    public Set<String> getAllExternalIds() throws ExportImportException {
        // Gives a sorted copy of the external ids, built on first call in the same way as the
        // names.
        return Sets.<String>newTreeSet(getEuidsToIds().keySet());
    }

    /*
     * Looks up the ID by the external id held in the given child element.
     */
    protected ID<T> getDbIdFromEuid(Element elt, String euidTagName) throws ExportImportException {
        // Reads the text of the child named euidTagName and looks it up. An unknown external id
        // gives null.
        String externalId = ExportImportUtil.getString(ExportImportUtil.getChildElement(elt, euidTagName));
        return getEuidsToIds().get(externalId);
    }

}
