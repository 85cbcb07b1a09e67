/*
 * Creates, updates and exports ManagedAsset records and moves their binary data alongside the XML.
 * On export, data for an asset with a UUID is copied into a temporary file and handed to the
 * manager under the asset's ID and UUID string. On import, the same ID and UUID pair is used to
 * read the file back from the manager's current package reader. When there is no reader, create
 * saves the asset with a null UUID, while overlay leaves the UUID as it is.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.server.core.ManagedAssetHelper;
import com.alvilin.utility.io.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class ManagedAssetHandler extends SimpleExportHandler<POType.ManagedAsset, ManagedAsset> {
	public ManagedAssetHandler() {
		super(ManagedAssetFactory.getInstance().getAdapter(), POType.ManagedAsset);
	}

	/**
	 * Only AlraNoException is caught and wrapped here, so other runtime exceptions, such as one
	 * from a missing name attribute, pass through unwrapped.
	 */
	@Override
    public ID<POType.ManagedAsset> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			ManagedAsset asset = ManagedAssetFactory.getInstance().create();
			element.getAttribute("name").setValue(newName);

			asset.overlay(element, getExportImportContext());
			if(generateNewGUIDs) {
                asset.setGuid(GUID.generateGUID());
            }
            // setId must run before importExternalFile, because the package file is looked up by
            // asset.getId().
            asset.setId(ExportImportUtil.getID(POType.ManagedAsset, element, "managedAssetId"));

            // The reader is fetched from the manager twice: once for the null test and once for
            // the call.
            if (getManager().getCurrentImportReader() != null) {
            	importExternalFile(asset, getManager().getCurrentImportReader());
            }
            else {
            	asset.setAssetUuid(null);
            }

			ManagedAssetFactory.getInstance().save(getVersioningContext(), asset);
			return asset.getId();
		} catch (AlraNoException e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
    public void overlay(ID<POType.ManagedAsset> dbId, Element element) throws ExportImportException {
		try {
			// This lookup takes no boolean argument, unlike the lookups in the other handlers.
			ManagedAsset asset = ManagedAssetFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId);
			asset.overlay(element, getExportImportContext());

            // Unlike create, having no reader here leaves the asset's UUID unchanged.
            if (getManager().getCurrentImportReader() != null) {
            	importExternalFile(asset, getManager().getCurrentImportReader());
            }

			ManagedAssetFactory.getInstance().save(getVersioningContext(), asset);
		} catch (AlraNoException e) {
			throw ExportImportException.asExportImportException(e);
	    }
	}

    /**
     * Asset data is copied to disk before po.export runs. An asset with no UUID gets no temporary
     * file and no exportOtherFile entry.
     */
    @Override
    protected Element export(ManagedAsset po, String attrIdName) throws ExportImportException {
        try {
            Element result = new Element(POType.ManagedAsset.getExportName());
            result.setAttribute(attrIdName, ID.toExternalString(po.getId()));

        	File target = po.getAssetUuid() != null ? downloadAssetData(po) : null;
            po.export(result, getExportImportContext());
            // Guarded by getName and by the asset having a UUID, since the file is keyed by it.
            if (po.getName() != null && target != null) {
	            getManager().exportOtherFile(po.getId(), po.getAssetUuid().toString(), target.getAbsolutePath());
            }

            return result;
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Writes the asset's data to a file in java.io.tmpdir named by TWUUID.getDBValue of its UUID,
     * replacing any file already there by that name. The file is not deleted here. getAssetData
     * runs outside the try, so its failure propagates as is, while I/O failures are wrapped with
     * the target path.
     */
    private File downloadAssetData(ManagedAsset po) throws AlraNoException {
        String tempDir = System.getProperty("java.io.tmpdir");
    	File target =  new File(tempDir, TWUUID.getDBValue(po.getAssetUuid()));
        ManagedAsset.AssetData assetData = ManagedAssetHelper.getAssetData(po);
        FileOutputStream output = null;
        try {
        	output = new FileOutputStream(target);
        	IoUtils.copy(assetData.getStream(), output);
        }
        catch (FileNotFoundException e) {
            throw new AlraNoException("File not found: " + target.getAbsolutePath(), e);
        }
        catch (IOException e) {
            throw new AlraNoException("Error copying asset data for asset " + po.getName() + " to file " + target.getAbsolutePath(), e);
        }
        finally {
            // Both streams are closed on every path, including after a failed copy.
            IoUtils.safeClose(assetData.getStream());
            IoUtils.safeClose(output);
        }
		return target;
    }

    /**
     * Reads the asset's file and its size from the package under the ID and UUID string that
     * export used. It then attaches the data through ManagedAssetHelper.addStream.
     */
    private void importExternalFile(ManagedAsset asset, ExportImportPackageReader reader) throws ExportImportException {
    	// An asset exported without a UUID has no file in the package.
    	if (asset.getAssetUuid() == null) return;
    	try {
    		InputStream input = reader.getObjectFileInputStream(asset.getId(), asset.getAssetUuid().toString());
            ManagedAssetHelper.addStream(asset, null, input, reader.getObjectFileSize(asset.getId(), asset.getAssetUuid().toString()));
    	} catch (AlraNoException e) {
        	throw ExportImportException.asExportImportException(e);
        }
    }

}
