package com.alvilin.data;

import com.alvilin.core.UserInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The description of a stored document version without its content: ids, name, file or URL,
 * author, version number and its named properties. Document adds the content bytes.
 * <p>
 * Versions of one document share the parent id, which is the id of the first version. getFileType
 * returns one of DocumentHelper.FILE_TYPE_FILE or FILE_TYPE_URL.
 */
public class DocumentShell implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Unset ids read as 0, the default for a long.
     */
    private long docID;
    private long parentID;
    private long bpdInstanceID;
    private String docName;
    private long fileType;
    private String fileName;
    private String contentType;
    private int version;
    private UserInfo author;
    private Date authoredDTG;
    private boolean hideInPortal;
    /**
     * Starts as an empty map, and setProperties turns null into a new empty map, so callers can
     * add to it without a null check.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    public long getDocID()
    {
        return docID;
    }

    public void setDocID(long docID)
    {
        this.docID = docID;
    }

    public long getParentID()
    {
        return parentID;
    }

    public void setParentID(long parentID)
    {
        this.parentID = parentID;
    }

    public long getBpdInstanceID()
    {
        return bpdInstanceID;
    }

    public void setBpdInstanceID(long bpdInstanceID)
    {
        this.bpdInstanceID = bpdInstanceID;
    }

    public String getDocName()
    {
        return docName;
    }

    public void setDocName(String docName)
    {
        this.docName = docName;
    }

    public long getFileType()
    {
        return fileType;
    }

    public void setFileType(long fileType)
    {
        this.fileType = fileType;
    }

    /**
     * @return the file path or name for a file document, the URL for a URL document
     */
    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * @return the version number within the chain of versions; 0 when not yet numbered
     */
    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public UserInfo getAuthor()
    {
        return author;
    }

    public void setAuthor(UserInfo author)
    {
        this.author = author;
    }

    public Date getAuthoredDTG()
    {
        return authoredDTG;
    }

    public void setAuthoredDTG(Date authoredDTG)
    {
        this.authoredDTG = authoredDTG;
    }

    public boolean getHideInPortal()
    {
        return hideInPortal;
    }

    public void setHideInPortal(boolean hideInPortal)
    {
        this.hideInPortal = hideInPortal;
    }

    /**
     * @return the named properties of the document, never null
     */
    public Map<String, String> getProperties()
    {
        // The map itself is returned, so changes made by the caller change this document.
        return properties;
    }

    public void setProperties(Map<String, String> properties)
    {
        // A non-null map is kept as given, not copied, so the caller and this object share it.
        this.properties = (properties == null) ? new HashMap<String, String>() : properties;
    }

    public String toString()
    {
        // File name, type, author and properties are left out of the text.
        return getClass().getSimpleName() + "[id=" + docID + ", parent=" + parentID + ", version=" + version
            + ", name=" + docName + ", instance=" + bpdInstanceID + "]";
    }
}
