/*
 * Holds seven SQL statement strings for inserting, finding, deleting and versioning documents by
 * ID. Each is set through its setter and read back unchanged. The fields are independent: none
 * refers to another, and all stay null until set.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BpdDocumentApiConfig implements java.io.Serializable
{
    /**
     * Kept fixed at 1 so serialized instances still read back after fields are added; missing
     * fields come back null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Query text is kept as an opaque string; nothing in this class checks its syntax or the
     * parameters it expects.
     */
    private String insertDocumentQuery;
    private String findDocumentNameByIdQuery;
    private String findDocumentByIdQuery;
    private String deleteDocumentByIdQuery;
    private String findDocumentsByBpdIdQuery;
    private String findDocumentVersionsByBpdIdQuery;
    /**
     * Read through getNextVersionQuery; it stays null if the settings file omits it.
     */
    private String nextVersionQuery;

    public String getInsertDocumentQuery()
    {
        return insertDocumentQuery;
    }

    public void setInsertDocumentQuery(String insertDocumentQuery)
    {
        this.insertDocumentQuery = insertDocumentQuery;
    }

    public String getFindDocumentNameByIdQuery()
    {
        return findDocumentNameByIdQuery;
    }

    public void setFindDocumentNameByIdQuery(String findDocumentNameByIdQuery)
    {
        this.findDocumentNameByIdQuery = findDocumentNameByIdQuery;
    }

    public String getFindDocumentByIdQuery()
    {
        return findDocumentByIdQuery;
    }

    public void setFindDocumentByIdQuery(String findDocumentByIdQuery)
    {
        this.findDocumentByIdQuery = findDocumentByIdQuery;
    }

    public String getDeleteDocumentByIdQuery()
    {
        return deleteDocumentByIdQuery;
    }

    public void setDeleteDocumentByIdQuery(String deleteDocumentByIdQuery)
    {
        this.deleteDocumentByIdQuery = deleteDocumentByIdQuery;
    }

    public String getFindDocumentsByBpdIdQuery()
    {
        return findDocumentsByBpdIdQuery;
    }

    public void setFindDocumentsByBpdIdQuery(String findDocumentsByBpdIdQuery)
    {
        this.findDocumentsByBpdIdQuery = findDocumentsByBpdIdQuery;
    }

    public String getFindDocumentVersionsByBpdIdQuery()
    {
        return findDocumentVersionsByBpdIdQuery;
    }

    public void setFindDocumentVersionsByBpdIdQuery(String findDocumentVersionsByBpdIdQuery)
    {
        this.findDocumentVersionsByBpdIdQuery = findDocumentVersionsByBpdIdQuery;
    }

    public String getNextVersionQuery()
    {
        return nextVersionQuery;
    }

    /**
     * Accepts any string, null included, replacing the previous value.
     */
    public void setNextVersionQuery(String nextVersionQuery)
    {
        this.nextVersionQuery = nextVersionQuery;
    }
}
