/*
 * Keeps the state of one export or import and forwards everything else to an ExportImportManager.
 * Methods that read the versioning context or the legacy and coach flags, and includeForExport,
 * dereference the manager, so setManager must be called first or they throw NullPointerException.
 * Imported process parameters, BPD parameters and GUID mappings are kept in concurrent maps keyed
 * by the exported id or GUID: a register call stores a replacement, and a get call throws
 * ExportImportException when nothing was stored. UI data is written to and read from XML elements
 * as Base64 text of Java serialization, and reading is limited by a class filter.
 */
package com.alvilin.expimp;

import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The process server's export/import context: it answers from the ExportImportManager that runs
 * the export or import, and remembers, for the length of one import, which new objects and GUIDs
 * replace the exported ones. The server's export/import configuration names this class as its
 * context class.
 */
public class PSExportImportContextImpl implements PSExportImportContext
{
    private static final Logger logger = Logger.getLogger(PSExportImportContextImpl.class);

    /**
     * The classes ui data is read back as: the JDK's values and collections; no other is read.
     */
    private static final ObjectInputFilter UI_DATA_FILTER =
        ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;!*");

    /**
     * Set after construction by setManager; every delegating method dereferences it, so it must be
     * set before any of them runs.
     */
    private ExportImportManager manager;

    /**
     * Maps an exported process parameter id to the parameter made for it on import; registering
     * the same id again replaces the earlier entry.
     */
    private final Map<ID<POType.ProcessParameter>, TWProcessParameter> importedProcessParameters =
        new ConcurrentHashMap<ID<POType.ProcessParameter>, TWProcessParameter>();
    private final Map<ID<POType.BpdParameter>, BpdParameterPO> importedBpdParameters =
        new ConcurrentHashMap<ID<POType.BpdParameter>, BpdParameterPO>();
    /**
     * Filled only when registerImportedBpdParameter gets a non-null asset GUID, because a
     * ConcurrentHashMap rejects null values.
     */
    private final Map<ID<POType.BpdParameter>, String> bpdParameterAssetGuids =
        new ConcurrentHashMap<ID<POType.BpdParameter>, String>();
    /**
     * Maps an old GUID to its new GUID; a ConcurrentHashMap takes no null keys or values, so
     * getNewGUIDFor checks for null before reading.
     */
    private final Map<String, String> guidMappings = new ConcurrentHashMap<String, String>();

    public PSExportImportContextImpl()
    {
    }

    public void setManager(ExportImportManager manager)
    {
        this.manager = manager;
    }

    public VersioningContext getVersioningContext()
    {
        return manager.getVersioningContext();
    }

    /**
     * Only references within the exported snapshot can be included; the manager adds the target
     * and walks its own dependencies.
     */
    public void includeForExport(Reference<?> reference) throws ExportImportException
    {
        manager.includeForExport(reference.getId());
    }

    public boolean isImportLegacy()
    {
        return manager.getIsImportLegacy();
    }

    public boolean isCoachTransformRequired()
    {
        return manager.isCoachTransformRequired();
    }

    public void registerImportedProcessParameter(ID<POType.ProcessParameter> oldID, TWProcessParameter np)
    {
        // A null id or parameter throws NullPointerException here, because ConcurrentHashMap
        // allows neither null keys nor null values.
        importedProcessParameters.put(oldID, np);
    }

    public TWProcessParameter getImportedProcessParameter(ID<POType.ProcessParameter> oldID) throws ExportImportException
    {
        TWProcessParameter result = importedProcessParameters.get(oldID);
        // A missing entry is an error rather than a null result, so callers never have to check
        // what comes back.
        if (result == null)
        {
            throw new ExportImportException("No imported process parameter for exported id " + oldID);
        }
        return result;
    }

    public void registerImportedBpdParameter(ID<POType.BpdParameter> oldID, String oldAssetGuid, BpdParameterPO np)
    {
        importedBpdParameters.put(oldID, np);
        if (oldAssetGuid != null)
        {
            bpdParameterAssetGuids.put(oldID, oldAssetGuid);
        }
    }

    public BpdParameterPO getImportedBpdParameter(ID<POType.BpdParameter> oldID) throws ExportImportException
    {
        BpdParameterPO result = importedBpdParameters.get(oldID);
        if (result == null)
        {
            throw new ExportImportException("No imported BPD parameter for exported id " + oldID);
        }
        return result;
    }

    /**
     * Writes the ui data, which must be Serializable, as Base64 text of its serialized form.
     */
    public Element exportUIDataToElement(String elementName, Object uiData) throws ExportImportException
    {
        Element element = new Element(elementName);
        // Null UI data gives an empty element, which importUIDataFromElement reads back as null.
        if (uiData == null)
        {
            return element;
        }
        // Checking here gives a message that names the class; a non-serializable object nested
        // inside still fails in writeObject, and the catch below wraps that failure.
        if (!(uiData instanceof Serializable))
        {
            throw new ExportImportException("UI data of " + uiData.getClass().getName() + " cannot be exported");
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(uiData);
            // The stream is closed before toByteArray so its buffered block data is flushed into
            // bytes first.
            out.close();
            element.setText(Base64.getEncoder().encodeToString(bytes.toByteArray()));
            return element;
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back what exportUIDataToElement wrote, of the classes UI_DATA_FILTER admits; an empty
     * element gives null.
     */
    public Object importUIDataFromElement(Element elem) throws ExportImportException
    {
        // A null element and an element holding only whitespace both mean there is no data.
        String text = (elem == null) ? null : elem.getTextTrim();
        if (text == null || text.length() == 0)
        {
            return null;
        }
        try
        {
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch wraps
            // like any other failure.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            // The filter is set before readObject so it covers every class in the stream; a class
            // outside java.lang, java.util or java.math is rejected, and readObject throws
            // InvalidClassException.
            in.setObjectInputFilter(UI_DATA_FILTER);
            try
            {
                return in.readObject();
            }
            finally
            {
                // The stream is closed whether readObject returns or throws.
                in.close();
            }
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * The error data is only logged as a warning; it is neither stored nor passed back to the
     * manager.
     */
    public void registerBpdParameterErrorData(ID<POType.BpdParameter> oldID, String variableName, String errorData)
    {
        logger.warn("BPD parameter " + oldID + " (" + variableName + ") could not be imported: " + errorData);
    }

    public void registerProcessParameterErrorData(ID<POType.ProcessParameter> oldID, String variableName, String errorData)
    {
        logger.warn("Process parameter " + oldID + " (" + variableName + ") could not be imported: " + errorData);
    }

    public String getNewGUIDFor(String oldGuid)
    {
        // The null check is needed because ConcurrentHashMap.get throws on a null key; an old GUID
        // that has no mapping gives null.
        return (oldGuid == null) ? null : guidMappings.get(oldGuid);
    }

    public void registerGUIDMapping(String oldGuid, String newGuid)
    {
        // A null old or new GUID throws NullPointerException from the map; a later mapping for the
        // same old GUID replaces the earlier one.
        guidMappings.put(oldGuid, newGuid);
    }
}
