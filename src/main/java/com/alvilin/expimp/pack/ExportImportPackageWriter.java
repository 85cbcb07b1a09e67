package com.alvilin.expimp.pack;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;

import java.io.File;
import java.util.Map;
import java.util.jar.Manifest;

import org.jdom.Element;

/**
 * ExportImportPackageWriter is used to
 * write information to an Export Import Package without having to know the
 * underlying representation of the data in the archive.
 */
public interface ExportImportPackageWriter {

    /**
     * Set the contents of the package descriptor file.
     * @param descriptor
     */
    public void setDescriptor(PackageDescriptor descriptor) throws AlraNoException;

    /**
     * Set the contents of the manifest file
     * @param manifest
     */
    public void setManifest(Manifest manifest) throws AlraNoException;

    /**
     * Set the xml element for a particular Team Works object
     * @param objectId
     * @param element
     */
    public void setObjectXml(ID<?> objectId, Element element) throws AlraNoException;

    /**
     * Set the metadata used to store information about objects which will be exported to the file.
     *
     * The keys to the outer map are the IDs of the tags.
     *
     * @param metadata
     * @throws AlraNoException
     */
    public void setMetadata(Map<ID, Map<String, String>> metadata) throws AlraNoException;

    /**
     * Add a file from the filesystem to the package.
     * @param file
     * @param objectId
     * @param path
     */
    public void addExternalFile(File file, ID<?> objectId, String path) throws AlraNoException;

    /**
     * Returns a writer for the specified toolkit ID/version.
     * @param vc - VersioningContext containing the required toolkit ID/version set. 
     * @throws AlraNoException
     */
    public ExportImportPackageWriter getToolkitWriter(VersioningContext vc) throws AlraNoException;

    /**
     * free resources
     */
    public void close();

}
