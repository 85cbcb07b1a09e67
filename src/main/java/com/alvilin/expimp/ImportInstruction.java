/*
 * Holds the import decision for one root object: whether it clashes by name or by external id,
 * which resolution method to apply, and an optional rename value. Type, id and name are read
 * straight from the wrapped root object. The author folder is copied once at construction and can
 * later be changed independently of it.
 */
package com.alvilin.expimp;

import com.alvilin.client.persistence.common.POType;

public class ImportInstruction
{
    private RootXMLObject rootXMLObject = null;
    private boolean nameConflict = false;
    private boolean externalIdConflict = false;
    // -1 means the default resolution is used
    private int resolutionMethod = -1;
    private String renameValue = null;
    private String authorFolder;

    public ImportInstruction(RootXMLObject rxo)
    {
        rootXMLObject = rxo;
        // A null root object is accepted here and leaves the author folder null, but getType,
        // getXmlId and getName then dereference it.
        authorFolder = rxo == null ? null : rxo.getAuthorFolder();
        resolutionMethod = -1;
    }

    public boolean hasConflict()
    {
        // A clash on either name or external id counts as a conflict.
        return nameConflict || externalIdConflict;
    }

    public boolean useDefault()
    {
        // Setting the method back to -1 makes this true again.
        return resolutionMethod == -1;
    }

    public int getResolutionMethod()
    {
        return resolutionMethod;
    }

    public String getRenameValue()
    {
        return renameValue;
    }

    public POType getType()
    {
        return rootXMLObject.getType();
    }

    public String getXmlId()
    {
        return rootXMLObject.getXmlId();
    }

    public String getName()
    {
        return rootXMLObject.getName();
    }

    public void setNameConflict(boolean c)
    {
        this.nameConflict = c;
    }

    public void setExternalIdConflict(boolean c)
    {
        this.externalIdConflict = c;
    }

    public void setResolutionMethod(int rm)
    {
        this.resolutionMethod = rm;
    }

    public void setRenameValue(String value)
    {
        this.renameValue = value;
    }

    public RootXMLObject getRootXMLObject()
    {
        return rootXMLObject;
    }

    public String getAuthorFolder()
    {
        return authorFolder;
    }

    public void setAuthorFolder(String authorFolder)
    {
        this.authorFolder = authorFolder;
    }

    public boolean isNameConflict()
    {
        return this.nameConflict;
    }

    public boolean isExternalIdConflict()
    {
        return this.externalIdConflict;
    }

    @Override
    public String toString()
    {
        return "ImportInstruction(nameConflict=" + nameConflict +
                ", externalIdConflick=" + externalIdConflict +
                ", resolutionMethod=" + resolutionMethod +
                ", renameValue=" + renameValue +
                ", authorFolder=" + authorFolder +
                ")";
    }
}
