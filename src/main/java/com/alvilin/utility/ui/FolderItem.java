package com.alvilin.utility.ui;

/**
 * A leaf of a navigation tree: a named link, with the kind of page it opens (type, codeType) and,
 * for pages of the admin console, the GWT class that shows it.
 */
public class FolderItem implements FolderNode
{
    private String name;
    private String link;
    private String type;
    private String codeType;
    private String gwtClass;

    /**
     * Leaves every field null until the setters fill it.
     */
    public FolderItem()
    {
    }

    /**
     * Type, codeType and gwtClass stay null here; NavigationUtil sets them from the item's
     * attributes, which are null when absent.
     */
    public FolderItem(String name, String link)
    {
        this.name = name;
        this.link = link;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getCodeType()
    {
        return codeType;
    }

    public void setCodeType(String codeType)
    {
        this.codeType = codeType;
    }

    public String getGwtClass()
    {
        return gwtClass;
    }

    public void setGwtClass(String gwtClass)
    {
        this.gwtClass = gwtClass;
    }
}
