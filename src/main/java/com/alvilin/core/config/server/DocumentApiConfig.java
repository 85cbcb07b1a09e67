/*
 * Holds eleven query strings for storing, finding, versioning and deleting documents and their
 * properties. Each is a plain field with a getter and setter, and nothing here runs, checks or
 * combines the queries, so their text and parameter order depend entirely on whatever fills and
 * reads this object. Every field starts null, so an unset query reaches its reader as null.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DocumentApiConfig implements java.io.Serializable
{
    /**
     * Fixed stamp for Java serialization; changing it makes copies serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter stores any string, including empty, without checking it.
     */
    private String insertDocumentQuery;
    private String findDocumentNameByIdQuery;
    private String findDocumentsByPropertiesQuery;
    private String findDocumentVersionsQuery;
    /**
     * Stored separately from the versions query; nothing here keeps the two consistent with each
     * other.
     */
    private String nextVersionQuery;
    private String insertPropertyQuery;
    private String retrieveDocumentPropertiesQuery;
    private String findDocumentsByInstanceQuery;
    /**
     * Document delete and property delete are two separate strings; this class does not tie them
     * together, so a reader needing both must fetch both.
     */
    private String deleteDocumentQuery;
    private String deleteDocumentPropertiesQuery;
    /**
     * Kept apart from findDocumentNameByIdQuery, so the two id lookups can hold different text.
     */
    private String findDocumentByIdQuery;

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

    public String getFindDocumentsByPropertiesQuery()
    {
        return findDocumentsByPropertiesQuery;
    }

    public void setFindDocumentsByPropertiesQuery(String findDocumentsByPropertiesQuery)
    {
        this.findDocumentsByPropertiesQuery = findDocumentsByPropertiesQuery;
    }

    public String getFindDocumentVersionsQuery()
    {
        return findDocumentVersionsQuery;
    }

    public void setFindDocumentVersionsQuery(String findDocumentVersionsQuery)
    {
        this.findDocumentVersionsQuery = findDocumentVersionsQuery;
    }

    public String getNextVersionQuery()
    {
        return nextVersionQuery;
    }

    public void setNextVersionQuery(String nextVersionQuery)
    {
        this.nextVersionQuery = nextVersionQuery;
    }

    public String getInsertPropertyQuery()
    {
        return insertPropertyQuery;
    }

    public void setInsertPropertyQuery(String insertPropertyQuery)
    {
        this.insertPropertyQuery = insertPropertyQuery;
    }

    public String getRetrieveDocumentPropertiesQuery()
    {
        return retrieveDocumentPropertiesQuery;
    }

    public void setRetrieveDocumentPropertiesQuery(String retrieveDocumentPropertiesQuery)
    {
        this.retrieveDocumentPropertiesQuery = retrieveDocumentPropertiesQuery;
    }

    public String getFindDocumentsByInstanceQuery()
    {
        return findDocumentsByInstanceQuery;
    }

    public void setFindDocumentsByInstanceQuery(String findDocumentsByInstanceQuery)
    {
        this.findDocumentsByInstanceQuery = findDocumentsByInstanceQuery;
    }

    public String getDeleteDocumentQuery()
    {
        return deleteDocumentQuery;
    }

    public void setDeleteDocumentQuery(String deleteDocumentQuery)
    {
        this.deleteDocumentQuery = deleteDocumentQuery;
    }

    public String getDeleteDocumentPropertiesQuery()
    {
        return deleteDocumentPropertiesQuery;
    }

    public void setDeleteDocumentPropertiesQuery(String deleteDocumentPropertiesQuery)
    {
        this.deleteDocumentPropertiesQuery = deleteDocumentPropertiesQuery;
    }

    public String getFindDocumentByIdQuery()
    {
        return findDocumentByIdQuery;
    }

    public void setFindDocumentByIdQuery(String findDocumentByIdQuery)
    {
        this.findDocumentByIdQuery = findDocumentByIdQuery;
    }
}
