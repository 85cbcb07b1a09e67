package com.alvilin.expimp.pack;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import org.jdom.Element;

/**
 * ExportImportPackageReader is used to
 * read information from an Export Import Package without having to know the
 * underlying representation of the data in the archive.
 */
public interface ExportImportPackageReader {

    /**
     * Returns the package descriptor; after replaceDescriptor it returns the in-memory
     * replacement.
     */
    public PackageDescriptor getDescriptor() throws AlraNoException;

    public Manifest getManifest() throws AlraNoException;

    /**
     * Metadata keyed by tag ID; each value maps property names to values.
     */
    public Map<ID, Map<String, String>> getMetadata() throws AlraNoException;

    /**
     * Returns the XML element stored for the object with the given ID.
     */
    public Element getObjectXml(ID<?> id) throws AlraNoException;

    /**
     * Substitutes the XML held for an object; declares no checked exception, unlike the getters.
     */
    public void replaceObjectXml(ID<?> id, Element xml);

    /**
     * Returns a reader scoped to the toolkit snapshot with the given ID.
     */
    public ExportImportPackageReader getToolkitReader(ID<POType.Snapshot> toolkitId)
        throws AlraNoException;

    /**
     * Opens a stream on a file attached to an object under the given path; the caller closes it.
     */
    public InputStream getObjectFileInputStream(ID<?> id, String path)
        throws AlraNoException;

    public long getObjectFileSize(ID<?> id, String path) throws AlraNoException;

    /**
     * Releases the package resources; per replaceDescriptor, pending descriptor changes are
     * written here.
     */
    public void close();

    /**
     * Returns a list of all toolkit readers in this export/import package
     * including transient toolkits.
     *
     * @throws com.alvilin.core.AlraNoException
     */
    public List<ExportImportPackageReader> getAllToolkitReaders() throws AlraNoException;

    /**
     * Instead of persisting the changes immediately, this method changes the
     * descriptor in memory but does not write the new descriptor out to file.
     * A subsequent call to {@link #getDescriptor()} will return the changed
     * descriptor (from memory).
     *
     * The descriptor changes will be flushed to disk when {@link #close()} is called.
     *
     * Note: this method is very similar to {@link ExportImportPackageWriter#setDescriptor(com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor)},
     * however the main difference is that for readers, the descriptor changes are not persisted until the reader is closed.
     *
     * @param packageDescriptor
     */
    public void replaceDescriptor(PackageDescriptor packageDescriptor) throws AlraNoException;

    /**
     * Specifies whether or not the Coaches in this package require transformation.
     */
    public boolean isCoachTransformRequired();

    /**
     * Generate a new tag for the runtime import data.
     *
     * @param tagId
     * @param type
     * @param name
     */
    public void generateNewTag(ID<?> tagId, String type, String name);
}
