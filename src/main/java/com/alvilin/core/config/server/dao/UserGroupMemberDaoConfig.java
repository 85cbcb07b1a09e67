/*
 * Holds thirteen named text values as bean properties, one private String per name whose getter
 * returns exactly what its setter stored. None of them is required, validated or derived from
 * another here. The by-user, by-group and combined delete values are separate properties, and
 * unset ones read as null.
 */
package com.alvilin.core.config.server.dao;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class UserGroupMemberDaoConfig implements java.io.Serializable
{
    /**
     * Fixed at 1, so Java serialization still reads instances written before a field was added,
     * giving that field null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These fields are non-final and non-volatile. A value written by a setter on one thread is
     * only sure to be visible to another thread after a happens-before link, such as a lock or
     * safe publication.
     */
    private String selectUserForUpdate;
    private String insert;
    private String deleteByUser;
    private String deleteByGroup;
    private String delete;
    private String selectUsers;
    private String selectGroups;
    /**
     * The name is used as it stands. Its getter and setter repeat it, so JavaBeans introspection
     * reports a property named selectExplodedAlranoUserMembershipByGroup.
     */
    private String selectExplodedAlranoUserMembershipByGroup;
    private String selectExplodedGroupMembershipByUser;
    private String selectExplodedSecurityGroupMembershipByUser;
    private String selectRow;
    /**
     * This and deleteByGroupAndUserInChunks differ only in word order but are distinct properties.
     * Setting one leaves the other as it was.
     */
    private String deleteByUserAndGroupInChunks;
    private String deleteByGroupAndUserInChunks;

    public String getSelectUserForUpdate()
    {
        return selectUserForUpdate;
    }

    public void setSelectUserForUpdate(String selectUserForUpdate)
    {
        this.selectUserForUpdate = selectUserForUpdate;
    }

    public String getInsert()
    {
        return insert;
    }

    public void setInsert(String insert)
    {
        this.insert = insert;
    }

    public String getDeleteByUser()
    {
        return deleteByUser;
    }

    public void setDeleteByUser(String deleteByUser)
    {
        this.deleteByUser = deleteByUser;
    }

    public String getDeleteByGroup()
    {
        return deleteByGroup;
    }

    public void setDeleteByGroup(String deleteByGroup)
    {
        this.deleteByGroup = deleteByGroup;
    }

    /**
     * delete is only a property name: the getter returns the stored string and removes nothing.
     */
    public String getDelete()
    {
        return delete;
    }

    public void setDelete(String delete)
    {
        this.delete = delete;
    }

    public String getSelectUsers()
    {
        return selectUsers;
    }

    public void setSelectUsers(String selectUsers)
    {
        this.selectUsers = selectUsers;
    }

    public String getSelectGroups()
    {
        return selectGroups;
    }

    public void setSelectGroups(String selectGroups)
    {
        this.selectGroups = selectGroups;
    }

    public String getSelectExplodedAlranoUserMembershipByGroup()
    {
        return selectExplodedAlranoUserMembershipByGroup;
    }

    public void setSelectExplodedAlranoUserMembershipByGroup(String selectExplodedAlranoUserMembershipByGroup)
    {
        this.selectExplodedAlranoUserMembershipByGroup = selectExplodedAlranoUserMembershipByGroup;
    }

    public String getSelectExplodedGroupMembershipByUser()
    {
        return selectExplodedGroupMembershipByUser;
    }

    public void setSelectExplodedGroupMembershipByUser(String selectExplodedGroupMembershipByUser)
    {
        this.selectExplodedGroupMembershipByUser = selectExplodedGroupMembershipByUser;
    }

    public String getSelectExplodedSecurityGroupMembershipByUser()
    {
        return selectExplodedSecurityGroupMembershipByUser;
    }

    public void setSelectExplodedSecurityGroupMembershipByUser(String selectExplodedSecurityGroupMembershipByUser)
    {
        this.selectExplodedSecurityGroupMembershipByUser = selectExplodedSecurityGroupMembershipByUser;
    }

    /**
     * This is separate from selectUserForUpdate and from GroupGroupMemberDaoConfig's selectRow;
     * each instance and each property holds its own value.
     */
    public String getSelectRow()
    {
        return selectRow;
    }

    public void setSelectRow(String selectRow)
    {
        this.selectRow = selectRow;
    }

    public String getDeleteByUserAndGroupInChunks()
    {
        return deleteByUserAndGroupInChunks;
    }

    public void setDeleteByUserAndGroupInChunks(String deleteByUserAndGroupInChunks)
    {
        this.deleteByUserAndGroupInChunks = deleteByUserAndGroupInChunks;
    }

    public String getDeleteByGroupAndUserInChunks()
    {
        return deleteByGroupAndUserInChunks;
    }

    public void setDeleteByGroupAndUserInChunks(String deleteByGroupAndUserInChunks)
    {
        this.deleteByGroupAndUserInChunks = deleteByGroupAndUserInChunks;
    }
}
