package com.alvilin.core.script.js;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.ejb.repositoryservices.ManagedAssetsClientAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * TWManagedFileScriptable class
 *
 */
public class TWManagedFileScriptable extends ScriptableObject 
{
    private static final Logger logger = Logger.getLogger(TWManagedFileScriptable.class);

    private static final String CLASS_NAME = "TWManagedFile";

    private ManagedAsset asset = null;
    private ResolvedID<POType.ManagedAsset> resolvedAssetId = null;


    /**
     * Constructs an un-initialized TWManagedFileScriptable instance.  <code>setAsset</code> and
     * <code>setResolvedAssetId</code> must be called before any public methods are used.
     */
    public TWManagedFileScriptable()
    {
    }

    /**
     * Constructs a TWManagedFileScriptable instance.
     *
     * @param asset the managed asset
     * @param resolvedAssetId the resolved asset id
     */
    public TWManagedFileScriptable(ManagedAsset asset, ResolvedID<POType.ManagedAsset> resolvedAssetId)
    {
        this.asset = asset;
        this.resolvedAssetId = resolvedAssetId;
    }

    /**
     * javascript constructor
     * @param cx
     * @param args
     * @param ctorObj
     * @param inNewExpr
     * @return
     */
    public static Scriptable jsConstructor(Context cx, Object[] args,
            Function ctorObj, boolean inNewExpr) 
    {
        // Scripts cannot construct this type with new. Instances are created from Java and
        // populated there.
        throw Context.reportRuntimeError(
                MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
    }

    // finishInit is used to attach static Types variable to the constructor
    public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype)
    {
        TWManagedFileTypesScriptable docTypes = new TWManagedFileTypesScriptable();
        JSHelper.initJSObject(docTypes, scope);

        // Exposes TWManagedFile.Types as a read-only property on the script constructor.
        constructor.defineProperty("Types", docTypes, ScriptableObject.READONLY);
    }

    /**
     * A required override, this returns the class name for the object in the scripting engine
     * @return CLASS_NAME
     */
    public String getClassName()
    {
        return CLASS_NAME;
    }

    /**
     *
     * @return the id for this managed file as an external string
     */
    public String jsGet_id() {
        validateInitialization();
        return ID.toExternalString(this.asset.getId());
    }

    /**
     *
     * @return the name of this managed file
     */
    public String jsGet_name() {
        validateInitialization();
        return this.asset.getName();
    }

    /**
     *
     * @return the path of this managed file (same as its name)
     */
    public String jsGet_path() {
        // The path is identical to the name, not a file-system location.
        validateInitialization();
        return this.asset.getName();
    }

    /**
     *
     * @return the external url for this managed file
     * @throws AlraNoException
     */
    public String jsGet_url() throws AlraNoException {
        validateInitialization();
        // The true flag is passed through to getAssetUrl for the external form of the URL.
        return ManagedAssetsClientAPI.getAssetUrl(true, this.resolvedAssetId);
    }

    /**
     * Reads the managed file's data and returns it as a string, decoded with the managed
     * file's current or default encoding.
     *
     * @return the file's contents as a string
     * @throws AlraNoException
     */
    public String jsFunction_readText() throws AlraNoException {
        validateInitialization();
        // Passing null for the file name means the data comes back as a file chosen by the API,
        // which is then read in full into memory.
        File file = ManagedAssetsClientAPI.getAssetData(this.resolvedAssetId,null);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try (FileInputStream input = new FileInputStream(file)) {
            IOUtils.copy(input, output);
        } catch (IOException e) {
            logger.error("Caught exception trying to read data for managed file '" + this.asset.getName() + "'", e);
            throw new AlraNoException("Caught exception trying to read data for managed file '" + this.asset.getName() + "'", e);
        }

        try {
            // Decoding uses the asset's current or default encoding. An unknown encoding name is
            // reported as a AlraNoException, not as a script error.
            return output.toString(this.asset.getCurrentOrDefaultEncoding());
        } catch (UnsupportedEncodingException e) {
            logger.warn("Caught exception trying to decode string for managed file '" + this.asset.getName() + "'", e);
            throw new AlraNoException("Caught exception trying to decode string for managed file '" + this.asset.getName() + "'", e);
        }
    }

    /**
     * Writes the managed file's contents to the specified filename.
     *
     * @param filename the filename to write to
     * @throws AlraNoException
     */
    public void jsFunction_writeDataToFile(String filename) throws AlraNoException {
        validateInitialization();
        // Here the API writes the asset's data to the given file name, and the returned File is
        // ignored.
        ManagedAssetsClientAPI.getAssetData(this.resolvedAssetId,filename);
    }

    /**
     * Returns the name of this object's type
     * @return the name of the template object/JSType (TWManagedFile) on which this object is
     * based
     */
    public String jsFunction_getTypeName() 
    {
        return this.getClassName();
    }

    /**
     *
     * @return the ManagedAsset instance for this file
     */
    public ManagedAsset getAsset() {
        return this.asset;
    }

    /**
     * Sets the ManagedAsset instance for this file
     * @param asset -- the ManagedAsset instance for this file
     */
    public void setAsset(ManagedAsset asset) {
        this.asset = asset;
    }

    /**
     * Returns the resolved asset id for this file
     *
     * @return the resolved asset id for this file
     */
    public ResolvedID<POType.ManagedAsset> getResolvedAssetId() {
        return this.resolvedAssetId;
    }

    /**
     * Sets the resolved asset id for this file
     *
     * @param resolvedAssetId value to set
     */
    public void setResolvedAssetId(ResolvedID<POType.ManagedAsset> resolvedAssetId) {
        this.resolvedAssetId = resolvedAssetId;
    }

    private void validateInitialization()
    {
        // The asset and its resolved ID are both needed, so a missing value in either one is
        // reported as uninitialized.
        if (this.asset == null || this.resolvedAssetId == null)
        {
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWManagedFile.uninitialized"));
        }
    }

}
