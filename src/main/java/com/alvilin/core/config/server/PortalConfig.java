/*
 * Gathers portal settings in one serializable bean: three nested beans for the default action
 * policy, user organisation and report integrations, three on/off flags, and a long run of
 * strings, most ending in Query, plus a resource bundle group name and a locale-choice value. The
 * nested beans start as empty instances, so their getters return a usable object until a setter
 * replaces it; every string starts null and every flag false. No method here validates, trims or
 * combines values: each setter stores its argument and the matching getter returns that same
 * reference.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PortalConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Preset to an empty ActionPolicyConfig so getDefaultActionPolicy returns an object even when
     * the settings never supply one; only setDefaultActionPolicy(null) can make it null.
     */
    private ActionPolicyConfig defaultActionPolicy = new ActionPolicyConfig();
    /**
     * Built empty at construction like the default action policy, so nested user-organisation
     * values can be written into the returned bean in place.
     */
    private UserOrgConfig userOrg = new UserOrgConfig();
    /**
     * Held as a raw string; nothing in this class resolves it to a type or checks that it names
     * one.
     */
    private String authorizationImplementation;
    /**
     * Independent of defaultActionPolicy: this is a string while that is a nested bean, and this
     * class keeps no link between them.
     */
    private String actionPolicy;
    /**
     * Paired in name with searchableGroupsByGroup, but the two are stored separately, so setting
     * one leaves the other null.
     */
    private String searchableGroupsByUser;
    private String searchableGroupsByGroup;
    /**
     * Like the other two boolean flags here, false by default, so the behaviour it controls stays
     * off unless the settings turn it on.
     */
    private boolean pushPredicatesOptimization;
    private boolean useConcatenationOptimization;
    /**
     * Third preset nested bean; getReportIntegrations is non-null until a caller passes null to
     * its setter.
     */
    private ReportIntegrationsConfig reportIntegrations = new ReportIntegrationsConfig();
    private boolean adhocRerouteEnabled;
    /**
     * From here on each string is stored verbatim and starts null, so a reader must cope with null
     * whenever the settings leave an entry out.
     */
    private String findBpdByIdQuery;
    private String findSharedSavedSearchQuery;
    private String findPersonalSavedSearchQuery;
    private String findSharedSearchByIdQuery;
    /**
     * Names a resource bundle group rather than ending in Query, yet is stored and returned
     * exactly like the strings around it.
     */
    private String portalResourceBundleGroupName;
    private String selectUserRolesAndChildRoles;
    private String findBpdByBpdInstanceIdQuery;
    private String findBpdInstanceByIdQuery;
    private String findBpdInstancesByUserIdQuery;
    private String findBpdInstanceByTaskIdQuery;
    private String findBpdInstanceStatusQuery;
    private String isGroupExistsQuery;
    private String findGroupByIdQuery;
    private String findGroupByNameQuery;
    private String findPriorityByIdQuery;
    private String findPrioritiesQuery;
    /**
     * The insert, delete and update saved-search strings are three separate fields; none is built
     * from another, so changing one affects only its own getter.
     */
    private String insertSavedSearchQuery;
    private String deleteSavedSearchQuery;
    private String updateSavedSearchQuery;
    /**
     * The "all" personal and shared strings are distinct from the find personal and shared strings
     * above, and each must be supplied on its own.
     */
    private String allPersonalSavedSearchQuery;
    private String allSharedSavedSearchQuery;
    private String findTaskByTaskIdQuery;
    private String findTasksByBpdInstanceIdQuery;
    /**
     * Kept apart from findTasksByBpdInstanceIdQuery, so the sorted and plain forms can differ and
     * neither falls back to the other when unset.
     */
    private String findTasksByBpdInstanceIdSortedQuery;
    private String findSpecialTasksQuery;
    private String findTaskStatusQuery;
    private String findUserByIdQuery;
    private String findUserByNameQuery;
    /**
     * Stored apart from findUserByIdQuery and findUserByNameQuery; it starts null and changes only
     * through its own setter.
     */
    private String findAllRestUsersQuery;
    private String isUserExistsQuery;
    private String findSearchableBusinessDataTypesByName;
    /**
     * Stored as a String rather than a boolean, so a value such as "true" reaches the reader
     * unparsed and any conversion happens there.
     */
    private String canUserChooseLocale;

    /**
     * Hands back the live nested bean, not a copy, so changes made through the result show up in
     * this config.
     */
    public ActionPolicyConfig getDefaultActionPolicy()
    {
        return defaultActionPolicy;
    }

    /**
     * Replaces the whole nested bean; the earlier instance is dropped here, and a null argument
     * makes later gets return null.
     */
    public void setDefaultActionPolicy(ActionPolicyConfig defaultActionPolicy)
    {
        this.defaultActionPolicy = defaultActionPolicy;
    }

    public UserOrgConfig getUserOrg()
    {
        return userOrg;
    }

    public void setUserOrg(UserOrgConfig userOrg)
    {
        this.userOrg = userOrg;
    }

    public String getAuthorizationImplementation()
    {
        return authorizationImplementation;
    }

    public void setAuthorizationImplementation(String authorizationImplementation)
    {
        this.authorizationImplementation = authorizationImplementation;
    }

    public String getActionPolicy()
    {
        return actionPolicy;
    }

    public void setActionPolicy(String actionPolicy)
    {
        this.actionPolicy = actionPolicy;
    }

    public String getSearchableGroupsByUser()
    {
        return searchableGroupsByUser;
    }

    public void setSearchableGroupsByUser(String searchableGroupsByUser)
    {
        this.searchableGroupsByUser = searchableGroupsByUser;
    }

    public String getSearchableGroupsByGroup()
    {
        return searchableGroupsByGroup;
    }

    public void setSearchableGroupsByGroup(String searchableGroupsByGroup)
    {
        this.searchableGroupsByGroup = searchableGroupsByGroup;
    }

    /**
     * Follows the JavaBeans "is" prefix for booleans, which is how a property named
     * pushPredicatesOptimization is exposed for reading.
     */
    public boolean isPushPredicatesOptimization()
    {
        return pushPredicatesOptimization;
    }

    public void setPushPredicatesOptimization(boolean pushPredicatesOptimization)
    {
        this.pushPredicatesOptimization = pushPredicatesOptimization;
    }

    public boolean isUseConcatenationOptimization()
    {
        return useConcatenationOptimization;
    }

    public void setUseConcatenationOptimization(boolean useConcatenationOptimization)
    {
        this.useConcatenationOptimization = useConcatenationOptimization;
    }

    /**
     * Returns the same ReportIntegrationsConfig that was preset or last set, so edits to it change
     * this config directly.
     */
    public ReportIntegrationsConfig getReportIntegrations()
    {
        return reportIntegrations;
    }

    public void setReportIntegrations(ReportIntegrationsConfig reportIntegrations)
    {
        this.reportIntegrations = reportIntegrations;
    }

    /**
     * Reports false until setAdhocRerouteEnabled(true) is called, since the field has no
     * initializer.
     */
    public boolean isAdhocRerouteEnabled()
    {
        return adhocRerouteEnabled;
    }

    public void setAdhocRerouteEnabled(boolean adhocRerouteEnabled)
    {
        this.adhocRerouteEnabled = adhocRerouteEnabled;
    }

    /**
     * Returns null until setFindBpdByIdQuery runs; the same holds for every string getter below.
     */
    public String getFindBpdByIdQuery()
    {
        return findBpdByIdQuery;
    }

    /**
     * No trimming or checks: an empty string is kept as empty, distinct from null.
     */
    public void setFindBpdByIdQuery(String findBpdByIdQuery)
    {
        this.findBpdByIdQuery = findBpdByIdQuery;
    }

    public String getFindSharedSavedSearchQuery()
    {
        return findSharedSavedSearchQuery;
    }

    public void setFindSharedSavedSearchQuery(String findSharedSavedSearchQuery)
    {
        this.findSharedSavedSearchQuery = findSharedSavedSearchQuery;
    }

    public String getFindPersonalSavedSearchQuery()
    {
        return findPersonalSavedSearchQuery;
    }

    public void setFindPersonalSavedSearchQuery(String findPersonalSavedSearchQuery)
    {
        this.findPersonalSavedSearchQuery = findPersonalSavedSearchQuery;
    }

    public String getFindSharedSearchByIdQuery()
    {
        return findSharedSearchByIdQuery;
    }

    public void setFindSharedSearchByIdQuery(String findSharedSearchByIdQuery)
    {
        this.findSharedSearchByIdQuery = findSharedSearchByIdQuery;
    }

    public String getPortalResourceBundleGroupName()
    {
        return portalResourceBundleGroupName;
    }

    public void setPortalResourceBundleGroupName(String portalResourceBundleGroupName)
    {
        this.portalResourceBundleGroupName = portalResourceBundleGroupName;
    }

    public String getSelectUserRolesAndChildRoles()
    {
        return selectUserRolesAndChildRoles;
    }

    public void setSelectUserRolesAndChildRoles(String selectUserRolesAndChildRoles)
    {
        this.selectUserRolesAndChildRoles = selectUserRolesAndChildRoles;
    }

    /**
     * Separate from findBpdByIdQuery; setting this one does not fill the other.
     */
    public String getFindBpdByBpdInstanceIdQuery()
    {
        return findBpdByBpdInstanceIdQuery;
    }

    public void setFindBpdByBpdInstanceIdQuery(String findBpdByBpdInstanceIdQuery)
    {
        this.findBpdByBpdInstanceIdQuery = findBpdByBpdInstanceIdQuery;
    }

    public String getFindBpdInstanceByIdQuery()
    {
        return findBpdInstanceByIdQuery;
    }

    public void setFindBpdInstanceByIdQuery(String findBpdInstanceByIdQuery)
    {
        this.findBpdInstanceByIdQuery = findBpdInstanceByIdQuery;
    }

    public String getFindBpdInstancesByUserIdQuery()
    {
        return findBpdInstancesByUserIdQuery;
    }

    public void setFindBpdInstancesByUserIdQuery(String findBpdInstancesByUserIdQuery)
    {
        this.findBpdInstancesByUserIdQuery = findBpdInstancesByUserIdQuery;
    }

    public String getFindBpdInstanceByTaskIdQuery()
    {
        return findBpdInstanceByTaskIdQuery;
    }

    public void setFindBpdInstanceByTaskIdQuery(String findBpdInstanceByTaskIdQuery)
    {
        this.findBpdInstanceByTaskIdQuery = findBpdInstanceByTaskIdQuery;
    }

    public String getFindBpdInstanceStatusQuery()
    {
        return findBpdInstanceStatusQuery;
    }

    public void setFindBpdInstanceStatusQuery(String findBpdInstanceStatusQuery)
    {
        this.findBpdInstanceStatusQuery = findBpdInstanceStatusQuery;
    }

    /**
     * Returns the stored string as is; nothing here runs it or turns it into a yes/no answer
     * despite the "is" in its name.
     */
    public String getIsGroupExistsQuery()
    {
        return isGroupExistsQuery;
    }

    public void setIsGroupExistsQuery(String isGroupExistsQuery)
    {
        this.isGroupExistsQuery = isGroupExistsQuery;
    }

    public String getFindGroupByIdQuery()
    {
        return findGroupByIdQuery;
    }

    public void setFindGroupByIdQuery(String findGroupByIdQuery)
    {
        this.findGroupByIdQuery = findGroupByIdQuery;
    }

    public String getFindGroupByNameQuery()
    {
        return findGroupByNameQuery;
    }

    public void setFindGroupByNameQuery(String findGroupByNameQuery)
    {
        this.findGroupByNameQuery = findGroupByNameQuery;
    }

    public String getFindPriorityByIdQuery()
    {
        return findPriorityByIdQuery;
    }

    public void setFindPriorityByIdQuery(String findPriorityByIdQuery)
    {
        this.findPriorityByIdQuery = findPriorityByIdQuery;
    }

    public String getFindPrioritiesQuery()
    {
        return findPrioritiesQuery;
    }

    public void setFindPrioritiesQuery(String findPrioritiesQuery)
    {
        this.findPrioritiesQuery = findPrioritiesQuery;
    }

    public String getInsertSavedSearchQuery()
    {
        return insertSavedSearchQuery;
    }

    public void setInsertSavedSearchQuery(String insertSavedSearchQuery)
    {
        this.insertSavedSearchQuery = insertSavedSearchQuery;
    }

    public String getDeleteSavedSearchQuery()
    {
        return deleteSavedSearchQuery;
    }

    public void setDeleteSavedSearchQuery(String deleteSavedSearchQuery)
    {
        this.deleteSavedSearchQuery = deleteSavedSearchQuery;
    }

    public String getUpdateSavedSearchQuery()
    {
        return updateSavedSearchQuery;
    }

    public void setUpdateSavedSearchQuery(String updateSavedSearchQuery)
    {
        this.updateSavedSearchQuery = updateSavedSearchQuery;
    }

    public String getAllPersonalSavedSearchQuery()
    {
        return allPersonalSavedSearchQuery;
    }

    public void setAllPersonalSavedSearchQuery(String allPersonalSavedSearchQuery)
    {
        this.allPersonalSavedSearchQuery = allPersonalSavedSearchQuery;
    }

    public String getAllSharedSavedSearchQuery()
    {
        return allSharedSavedSearchQuery;
    }

    public void setAllSharedSavedSearchQuery(String allSharedSavedSearchQuery)
    {
        this.allSharedSavedSearchQuery = allSharedSavedSearchQuery;
    }

    public String getFindTaskByTaskIdQuery()
    {
        return findTaskByTaskIdQuery;
    }

    public void setFindTaskByTaskIdQuery(String findTaskByTaskIdQuery)
    {
        this.findTaskByTaskIdQuery = findTaskByTaskIdQuery;
    }

    public String getFindTasksByBpdInstanceIdQuery()
    {
        return findTasksByBpdInstanceIdQuery;
    }

    public void setFindTasksByBpdInstanceIdQuery(String findTasksByBpdInstanceIdQuery)
    {
        this.findTasksByBpdInstanceIdQuery = findTasksByBpdInstanceIdQuery;
    }

    public String getFindTasksByBpdInstanceIdSortedQuery()
    {
        return findTasksByBpdInstanceIdSortedQuery;
    }

    public void setFindTasksByBpdInstanceIdSortedQuery(String findTasksByBpdInstanceIdSortedQuery)
    {
        this.findTasksByBpdInstanceIdSortedQuery = findTasksByBpdInstanceIdSortedQuery;
    }

    public String getFindSpecialTasksQuery()
    {
        return findSpecialTasksQuery;
    }

    public void setFindSpecialTasksQuery(String findSpecialTasksQuery)
    {
        this.findSpecialTasksQuery = findSpecialTasksQuery;
    }

    public String getFindTaskStatusQuery()
    {
        return findTaskStatusQuery;
    }

    public void setFindTaskStatusQuery(String findTaskStatusQuery)
    {
        this.findTaskStatusQuery = findTaskStatusQuery;
    }

    public String getFindUserByIdQuery()
    {
        return findUserByIdQuery;
    }

    public void setFindUserByIdQuery(String findUserByIdQuery)
    {
        this.findUserByIdQuery = findUserByIdQuery;
    }

    public String getFindUserByNameQuery()
    {
        return findUserByNameQuery;
    }

    public void setFindUserByNameQuery(String findUserByNameQuery)
    {
        this.findUserByNameQuery = findUserByNameQuery;
    }

    public String getFindAllRestUsersQuery()
    {
        return findAllRestUsersQuery;
    }

    public void setFindAllRestUsersQuery(String findAllRestUsersQuery)
    {
        this.findAllRestUsersQuery = findAllRestUsersQuery;
    }

    public String getIsUserExistsQuery()
    {
        return isUserExistsQuery;
    }

    public void setIsUserExistsQuery(String isUserExistsQuery)
    {
        this.isUserExistsQuery = isUserExistsQuery;
    }

    public String getFindSearchableBusinessDataTypesByName()
    {
        return findSearchableBusinessDataTypesByName;
    }

    public void setFindSearchableBusinessDataTypesByName(String findSearchableBusinessDataTypesByName)
    {
        this.findSearchableBusinessDataTypesByName = findSearchableBusinessDataTypesByName;
    }

    /**
     * Returns text, not a boolean, so a caller must test the string itself, including the null it
     * holds when unset.
     */
    public String getCanUserChooseLocale()
    {
        return canUserChooseLocale;
    }

    /**
     * Accepts any text, such as "false" or "no", without normalising it.
     */
    public void setCanUserChooseLocale(String canUserChooseLocale)
    {
        this.canUserChooseLocale = canUserChooseLocale;
    }
}
