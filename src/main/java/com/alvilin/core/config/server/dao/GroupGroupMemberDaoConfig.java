/*
 * Holds fourteen named text values as bean properties, one private String per name, with a getter
 * and setter that pass it through unchanged. The properties are independent: setting delete does
 * not touch deleteExplodedByPath, deleteExplodedByParent or deleteExplodedByChild. Nothing here
 * keeps the plain and exploded values in step or checks that any of them is set.
 */
package com.alvilin.core.config.server.dao;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class GroupGroupMemberDaoConfig implements java.io.Serializable
{
    /**
     * Fixed at 1, so a serialized instance still reads back after properties are added; a property
     * missing from the stream comes back null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts null. A getter returns null until its setter runs, and a setter given
     * null or an empty string stores it as is.
     */
    private String insert;
    private String selectExplodedRelatives;
    private String delete;
    private String deleteExplodedByPath;
    private String deleteByChild;
    private String deleteByParent;
    private String selectRow;
    private String insertExploded;
    private String selectChildren;
    private String selectExplodedDescendants;
    /**
     * This is a separate property from selectExplodedDescendants. Reading one never falls back to
     * the other when it is unset.
     */
    private String selectExplodedDescendantsWithPath;
    private String selectExplodedAncestors;
    private String deleteExplodedByParent;
    private String deleteExplodedByChild;

    /**
     * Each getter and setter pair follows JavaBeans naming, so introspection sees a read-write
     * property named after the field, such as insert from getInsert and setInsert. Renaming one
     * method of a pair leaves a read-only or write-only property.
     */
    public String getInsert()
    {
        return insert;
    }

    public void setInsert(String insert)
    {
        this.insert = insert;
    }

    public String getSelectExplodedRelatives()
    {
        return selectExplodedRelatives;
    }

    public void setSelectExplodedRelatives(String selectExplodedRelatives)
    {
        this.selectExplodedRelatives = selectExplodedRelatives;
    }

    public String getDelete()
    {
        return delete;
    }

    public void setDelete(String delete)
    {
        this.delete = delete;
    }

    public String getDeleteExplodedByPath()
    {
        return deleteExplodedByPath;
    }

    public void setDeleteExplodedByPath(String deleteExplodedByPath)
    {
        this.deleteExplodedByPath = deleteExplodedByPath;
    }

    public String getDeleteByChild()
    {
        return deleteByChild;
    }

    public void setDeleteByChild(String deleteByChild)
    {
        this.deleteByChild = deleteByChild;
    }

    public String getDeleteByParent()
    {
        return deleteByParent;
    }

    public void setDeleteByParent(String deleteByParent)
    {
        this.deleteByParent = deleteByParent;
    }

    public String getSelectRow()
    {
        return selectRow;
    }

    public void setSelectRow(String selectRow)
    {
        this.selectRow = selectRow;
    }

    public String getInsertExploded()
    {
        return insertExploded;
    }

    public void setInsertExploded(String insertExploded)
    {
        this.insertExploded = insertExploded;
    }

    public String getSelectChildren()
    {
        return selectChildren;
    }

    public void setSelectChildren(String selectChildren)
    {
        this.selectChildren = selectChildren;
    }

    public String getSelectExplodedDescendants()
    {
        return selectExplodedDescendants;
    }

    public void setSelectExplodedDescendants(String selectExplodedDescendants)
    {
        this.selectExplodedDescendants = selectExplodedDescendants;
    }

    public String getSelectExplodedDescendantsWithPath()
    {
        return selectExplodedDescendantsWithPath;
    }

    public void setSelectExplodedDescendantsWithPath(String selectExplodedDescendantsWithPath)
    {
        this.selectExplodedDescendantsWithPath = selectExplodedDescendantsWithPath;
    }

    public String getSelectExplodedAncestors()
    {
        return selectExplodedAncestors;
    }

    public void setSelectExplodedAncestors(String selectExplodedAncestors)
    {
        this.selectExplodedAncestors = selectExplodedAncestors;
    }

    /**
     * Like deleteExplodedByChild below, this is set and read on its own; the shared prefix links
     * the two in name only.
     */
    public String getDeleteExplodedByParent()
    {
        return deleteExplodedByParent;
    }

    public void setDeleteExplodedByParent(String deleteExplodedByParent)
    {
        this.deleteExplodedByParent = deleteExplodedByParent;
    }

    public String getDeleteExplodedByChild()
    {
        return deleteExplodedByChild;
    }

    public void setDeleteExplodedByChild(String deleteExplodedByChild)
    {
        this.deleteExplodedByChild = deleteExplodedByChild;
    }
}
