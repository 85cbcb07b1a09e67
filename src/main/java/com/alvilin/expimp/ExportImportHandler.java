package com.alvilin.expimp;

import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.ExportablePO;

import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Exports and imports the objects of one type. The ExportImportManager creates one handler per
 * configured type and hands itself to each through setManager.
 */
public interface ExportImportHandler<T extends POType<T>, P extends AbstractRootPO<T> & ExportablePO>
{
    /**
     * Called once, right after the manager builds the handler from configuration and before any
     * other call. In the legacy import the manager calls seedSubPOIds and prepareOverlay in its
     * first pass, for create and overlay records, before any create or overlay runs in the second
     * pass. It ignores the warnings that prepareOverlay returns. The package import calls create
     * with generateNewGUIDs false.
     */
    void setManager(ExportImportManager manager);

    /** @return the XML of the stored object with the given id */
    Element export(ID<T> dbId) throws ExportImportException;

    /** @return the XML of the given object */
    Element export(P po) throws ExportImportException;

    /** @return the name of the object an exported element describes */
    String getName(Element element);

    /** @return the id of the stored object matching the exported element, or null */
    ID<T> getDBId(Element element) throws ExportImportException;

    /** @return the id of the stored object of the given name, or null */
    ID<T> getDBId(String name) throws ExportImportException;

    /** @return whether an object matching the exported element is stored */
    boolean exists(Element element) throws ExportImportException;

    /** @return whether an object of the given name is stored */
    boolean exists(String name) throws ExportImportException;

    /** @return the names of all stored objects of the type */
    Set<String> getAllNames() throws ExportImportException;

    /** @return the external ids of all stored objects of the type */
    Set<String> getAllExternalIds() throws ExportImportException;

    /**
     * Creates a new object from the exported element under the given name.
     *
     * @param generateNewGUIDs whether the new object and its parts get new GUIDs
     */
    ID<T> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException;

    /**
     * Prepares replacing the stored object with the exported element.
     *
     * @return warnings for the user, possibly empty
     */
    List<String> prepareOverlay(ID<T> dbId, Element element) throws ExportImportException;

    /** Replaces the stored object with the exported element. */
    void overlay(ID<T> dbId, Element element) throws ExportImportException;

    /** Registers the ids of the element's sub-objects before any object is created. */
    void seedSubPOIds(Element element) throws ExportImportException;

    /** Handles an exported element that the import leaves out. */
    void exclude(Element element) throws ExportImportException;

    /** Stores the element's metadata on the imported object. */
    void saveMetadata(ID<T> id, Element element) throws ExportImportException;
}
