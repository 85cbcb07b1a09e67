/*
 * Fronts the configured user registry module for the rest of the server. Every public method
 * except getInstance brackets its work with an instrumentation begin and end pair, then forwards
 * to the module from AppServerUserRegistryFactory. Membership and role lookups also merge in
 * AlraNo group data from GroupCore. The role, membership and attribute readers log failures and
 * return what they have, or empty, false or null, while setUserAttribute and assumeUser raise
 * AlraNoException. Attributes and assume records are keyed by the registry-resolved id from
 * getRealIdFromPrincipalName. The assumed name itself lives in the caller's UserPreference, which
 * assumeUser sets, unassumeUser clears and getIdFromPrincipalName reads.
 */
package com.alvilin.userorg;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.collections.Triple;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.UserAssume;
import com.alvilin.client.persistence.UserAssumeFactory;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.Principal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBContext;
import javax.security.auth.Subject;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/*
 * This class represents the interface to the different external security
 * providers and implements behavior which occurs external to them.
 * 
 * The following methods manipulate user registries: getIdFromPrincipalName()
 * getPrincipalDescription() getUserMemberOf() userExists() getAllUsers()
 * getUsersWithFilter()
 * 
 * The following methods should be used to manipulate user attributes:
 * getUserAttribute() setUserAttribute() getUserAttributes()
 */
public class UserOrgModule {

    private static final Category logCat = Logger.getLogger(UserOrgModule.class.getName());

    /**
     * Eagerly built shared instance; the class has no instance fields, so every caller works
     * against the same stateless object.
     */
    private static UserOrgModule userOrgModule = new UserOrgModule();

    public static UserOrgModule getInstance() {
        return userOrgModule;
    }

    // ////////////////////////////////////////////////////////////////////////
    // //// Application Server methods below
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Get the current username for registered user through EJB context. On WebSphere, if the caller principal is missing or
     * unauthenticated, the name of the first principal of the current WebSphere subject is used instead.
     * 
     */
    public String getCurrentUsername(EJBContext context) {
        // The handle from begin is handed to end in the finally block, so each begin is matched
        // even when the body throws; the other methods follow the same pattern.
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getCurrentUsername");
        try {
            // Requires a non-null context whose caller principal is non-null.
            String username = context.getCallerPrincipal().getName();
            // Only try the WebSphere subject if callerPrincipal is not correct;
            // any other environment returns the caller principal name as is.
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                // Only a null name or the literal UNAUTHENTICATED triggers the subject fallback;
                // any other name is returned as the caller principal gave it.
                if (username == null || "UNAUTHENTICATED".equals(username)) {
                    try {
                        Subject currentSubject = WebsphereDelegateHelper.getCurrentSubject();
                        Set<Principal> principals = currentSubject.getPrincipals();
                        // With a null or empty principal set, username keeps the caller
                        // principal's value, null or UNAUTHENTICATED.
                        if (principals != null && !principals.isEmpty()) {
                            for (Principal pr : principals) {
                                // Important !!! : on first acceptable name we must break!
                                // as WSSS subject may have multiple principals
                                username = pr.getName();
                                // Only the part after the last slash is kept, so "realm/sub/alice"
                                // becomes "alice"; a name with no slash is used whole.
                                int slash = username.lastIndexOf('/');
                                if (slash >= 0) {
                                    username = username.substring(slash + 1);
                                }
                                logCat.warn("Couldn't get current username from CallerPrincipal; using WS current subject, username = " + username);
                                break;
                            }
                        }
                    } catch (BusinessDelegateException e) {
                        logCat.error("Exception getting current subject", e);
                    }
                }
            }
            return username;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * Get a user ID from the principal name and the user preference, if available. If the user preference has a non-null assumed-user, then the id returned is
     * for the assumed-user. If the user preference is null or the assumed-user is null, then return the id for the given principal-name.
     */
    public ID<POType.User> getIdFromPrincipalName(String principalName, UserPreference userPreference) throws AlraNoException {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getIdFromPrincipalName");
        try {
            if (logCat.isDebugEnabled()) {
                logCat.debug("getIdFromPrincipalName() principalName=" + principalName);
            }
            // A non-null assumed name in the preference replaces principalName. The id comes from
            // UserCore's user info for whichever name is used, and is null when that lookup
            // returns null.
            String theName = principalName;
            ID<POType.User> id = null;
            if (userPreference != null && userPreference.getAssumeName() != null) {
                theName = userPreference.getAssumeName();
                UserInfo uiAssume = UserCore.getOrCreateUserInfoObject(theName);
                if (uiAssume == null) {
                    id = null;
                } else {
                    id = uiAssume.getUserId();
                }
            } else {
                UserInfo ui = UserCore.getOrCreateUserInfoObject(theName);
                if (ui != null) {
                    id = ui.getUserId();
                }
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("getIdFromPrincipalName() user=" + theName + ", id=" + id);
            }
            return id;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public ID<POType.User> getRealIdFromPrincipalName(final String principalName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getRealIdFromPrincipalName");
        try {
            // Ignores any assumed user and asks the registry module directly. The numeric id it
            // returns is wrapped as a User-typed ID, so the attribute and assume methods below
            // always act on the real principal.
            return ID.get(POType.User, AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getIdFromPrincipalName(principalName));
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public boolean userExists(final String principalName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("userExists");
        try {
            return AppServerUserRegistryFactory.getInstance().getUserRegistryModule().userExists(principalName);
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * Check user existence for the Collection of names
     * 
     * @param usernames
     * @return existing users
     */
    public Set<String> usersExist(Collection<String> usernames) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("usersExist");
        try {
            // usernames must be non-null. Each name costs one userExists call, a duplicate name in
            // the input yields a single entry, and the set is presized from the input count.
            Set<String> existingUsernames = CollectionsFactory.newHashSet(CollectionsFactory.hashMapRequiredCapacity(usernames.size()));
            for (String username : usernames) {
                if (userExists(username)) {
                    existingUsernames.add(username);
                }
            }
            return existingUsernames;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public String getPrincipalDescription(final String principalName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getPrincipalDescription");
        try {
            return AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getPrincipalDescription(principalName);
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public List<String> getAllUsers() {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getAllUsers");
        try {
            List<String> users = CollectionsFactory.newArrayList();
            if (logCat.isDebugEnabled()) {
                logCat.debug("getAllUsers()");
            }

            String[] names = AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getAllUsers();
            // The registry's array is copied into the new list, so the caller can change the
            // result without touching that array.
            users.addAll(Arrays.asList(names));
            if (logCat.isDebugEnabled()) {
                logCat.debug("getAllUsers() users=" + users);
            }
            return users;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public List<String> getUsersWithFilter(final String filter) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getUsersWithFilter");
        try {
            List<String> users = CollectionsFactory.newArrayList();
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUsersWithFilter()");
            }

            // A null or empty filter returns an empty list without asking the registry module.
            if (filter == null || filter.length() == 0) {
                return users;
            }

            // The filter goes to the registry together with the configured limit for the external
            // security provider's user list.
            String[] names = AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getUsersWithFilter(filter,
                                                                                                                  TWConfiguration.getInstance().getCommon().getUserListLimitFromExternalSecurityProvider());
            users.addAll(Arrays.asList(names));
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUsersWithFilter() users=" + users);
            }
            return users;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * Return the group (Role) membership for the specified user, from both the external registry and the AlraNo groups.
     */
    public List<Pair<String, Boolean>> getUserMemberOf(String principalName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getUserMemberOf");
        try {
            // A set collects the pairs, so an identical (group, flag) reported twice appears once.
            // Every registry group is flagged true, while GroupCore supplies its own flags. The
            // returned list follows the set's iteration order.
            Set<Pair<String, Boolean>> memberOf = CollectionsFactory.newHashSet();
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUserMemberOf() principalName=" + principalName);
            }
            try {
                // Add auth provider groups of which the user is a member
                memberOf.addAll(transformToStringBooleanPair(Arrays.asList(AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getUserMemberOf(principalName))));
                // Add AlraNo groups of which the user is a member
                memberOf.addAll(GroupCore.getUserAlranoGroupMemberships(principalName));
            } catch (Exception e) {
                logCat.error("Cannot retrieve member groups: " + e);
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUserMemberOf() memberOf=" + memberOf);
            }

            return CollectionsFactory.buildList(memberOf.iterator());
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * Return the role membership for the specified role, including the registry members of the AlraNo groups in it.
     */
    public List<Triple<String, Boolean, Boolean>> getRoleMembers(String roleName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getRoleMembers");
        try {
            // Triples are (name, flag, third). Direct registry members are (name, true, true),
            // AlraNo users are (name, flag, true) and AlraNo groups are (name, flag, false).
            // Registry members reached through an AlraNo group are (name, false, true). A name can
            // appear under several of these shapes.
            Set<Triple<String, Boolean, Boolean>> members = CollectionsFactory.newHashSet();
            if (logCat.isDebugEnabled()) {
                logCat.debug("getRoleMembers() roleName=" + roleName);
            }
            try {
                // Add all members from auth provider
                members.addAll(transformToStringBooleanBooleanTriple(Arrays.asList(AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getRoleMembers(roleName))));
                // Add all AlraNo users and groups
                members.addAll(transformPairListToTripleList(GroupCore.getAllAlranoUsernameInGroup(roleName), true)); // Add TW users
                // The AlraNo group list is kept because it both adds the groups themselves and
                // seeds the expansion below.
                List<Pair<String, Boolean>> groups = GroupCore.getAllGroupsInGroup(roleName);
                members.addAll(transformPairListToTripleList(groups, false)); // Add TW groups

                // Add the registry members of each AlraNo group, visiting every group once
                Set<String> processedGroups = CollectionsFactory.newHashSet();
                // Each AlraNo group directly in the role is expanded into its registry members.
                LinkedList<String> groupsToProcess = CollectionsFactory.newLinkedList();
                for (Pair<String, Boolean> group : groups) {
                    groupsToProcess.add(group.getFirst());
                }
                // The queue is only filled before the loop and nothing is queued from inside it,
                // so expansion reaches just the registry members of groups directly in the role.
                // processedGroups.add returns false for a repeated name, so a group listed twice,
                // e.g. [ops, ops], is queried once.
                while (!groupsToProcess.isEmpty()) {
                    String group = groupsToProcess.remove();
                    if (processedGroups.add(group)) {
                        for (String groupMember : AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getRoleMembers(group)) {
                            // Registry members of AlraNo groups are recorded as (name, false,
                            // true), distinct from direct registry members.
                            members.add(Triple.create(groupMember, false, true));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure at any step keeps whatever triples were gathered before it.
                logCat.error("Cannot retrieve group members: " + e);
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("getRoleMembers() members=" + members);
            }

            return new ArrayList<Triple<String, Boolean, Boolean>>(members);
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * A helper method to transform a list of name to a list of associated pair(name, true)
     */
    private List<Pair<String, Boolean>> transformToStringBooleanPair(List<String> nameList) throws Exception {
        // Each registry group name becomes (name, true). The function type allows Exception to be
        // thrown, which is why this helper declares throws Exception.
        return CollectionsFactory.transformCollection(nameList, new UnaryFunction<String, Pair<String, Boolean>, Exception>() {
            @Override
            public Pair<String, Boolean> execute(String name) throws Exception {
                return Pair.create(name, true);
            }
        });
    }

    /**
     * A helper method to transform a list of name to a list of associated triple(name, true, true)
     */
    private List<Triple<String, Boolean, Boolean>> transformToStringBooleanBooleanTriple(List<String> nameList) throws Exception {
        // Each name becomes (name, true, true), the shape getRoleMembers uses for direct registry
        // members.
        return CollectionsFactory.transformCollection(nameList, new UnaryFunction<String, Triple<String, Boolean, Boolean>, Exception>() {
            @Override
            public Triple<String, Boolean, Boolean> execute(String name) throws Exception {
                return Triple.create(name, true, true);
            }
        });
    }

    /**
     * Transform a list of Pair<String,Boolean> to a list of Triple<String,Boolean,Boolean> where the third element of the triple is the given thirdValue
     */
    private List<Triple<String, Boolean, Boolean>> transformPairListToTripleList(List<Pair<String, Boolean>> pairs,
                                                                                 boolean thirdValue) throws Exception {
        List<Triple<String, Boolean, Boolean>> triples = new LinkedList<Triple<String, Boolean, Boolean>>();
        for (Pair<String, Boolean> pair : pairs) {
            // Name and flag are copied, and thirdValue is appended, so (admins, false) with
            // thirdValue true becomes (admins, false, true); input order is preserved.
            triples.add(Triple.create(pair.getFirst(), pair.getSecond(), thirdValue));
        }
        return triples;
    }

    /**
     * Return all groups defined in the process server, including groups defined by external UserRegistry Module provider.
     */
    public List<String> getAllRoles() {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getAllRoles");
        try {
            // The set merges names that both the registry and GroupCore report; the list then
            // follows the set's iteration order.
            Set<String> groups = CollectionsFactory.newHashSet();
            try {
                // Add all groups defined in the external security provider
                groups.addAll(Arrays.asList(AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getAllRoles()));
                // Add all of the groups that are not associated with an external User Registry.
                groups.addAll(GroupCore.getOtherGroupNames());
            } catch (Exception e) {
                // If the registry call fails, GroupCore is not asked and an empty list is
                // returned.
                logCat.error("Cannot retrieve all groups: " + e);
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("getAllRoles() roles=" + groups);
            }
            return CollectionsFactory.buildList(groups.iterator());
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public boolean roleExists(String roleName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("roleExists");
        try {
            boolean exists = false;
            if (logCat.isDebugEnabled()) {
                logCat.debug("roleExists() roleName=" + roleName);
            }
            try {
                // The AlraNo group check runs first and short-circuits, so the registry is asked
                // only when GroupCore reports no such group. An exception from either leaves
                // exists false.
                exists = GroupCore.userGroupExists(roleName) || AppServerUserRegistryFactory.getInstance().getUserRegistryModule().roleExists(roleName);
            } catch (Exception e) {
                logCat.error("Cannot check if group exists: " + e);
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("roleExists() exists=" + exists);
            }
            return exists;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * Return the description of the specified group.
     */
    public String getRoleDescription(String roleName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getRoleDescription");
        try {
            // Returned unchanged, an empty string, when the registry call throws.
            String description = "";
            if (logCat.isDebugEnabled()) {
                logCat.debug("getRoleDescription() roleName=" + roleName);
            }
            try {
                // Get description from external UserRegistry Module.
                if (logCat.isDebugEnabled()) {
                    logCat.debug("getRoleDescription() roleName is type User Registry");
                }
                // Only the external registry is asked; groups defined only in AlraNo get
                // whatever the registry returns.
                description = AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getRoleDescription(roleName);
            } catch (Exception e) {
                logCat.error("Cannot retrieve group description: " + e);
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("getRoleDescription() description=" + description);
            }
            return description;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // //// User Attribute methods below
    // ////////////////////////////////////////////////////////////////////////

    public void setUserAttribute(String principalName, String key, String value) throws AlraNoException {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("setUserAttribute");
        try {
            if (logCat.isDebugEnabled()) {
                logCat.debug("setUserAttribute() user=" + principalName + " key=" + key + " value=" + value);
            }
            UserAttribute userAttribute;
            try {
                ID<POType.User> userId = getRealIdFromPrincipalName(principalName);
                // An existing record for this user and key is updated in place; otherwise a new
                // record is built for the key.
                userAttribute = UserAttributeFactory.getInstance().findByUserKey(userId, key);
                if (userAttribute == null) {
                    if (logCat.isDebugEnabled()) {
                        logCat.debug("setUserAttribute() Key does not exist, creating");
                    }
                    userAttribute = UserAttributeFactory.getInstance().createUserAttribute();
                    // The key must name a known attribute definition; the new record refers to the
                    // definition's id rather than to the key string.
                    UserAttributeDefinition definition = SecurityDelegateFactory.getInstance().newInstance().getUserAttributeDefinitionByName(key);
                    userAttribute.setUserAttrDefId(definition.getId());
                }
                // On both paths, the user id and value are set before save persists the new or
                // updated record.
                userAttribute.setUserId(userId);
                userAttribute.setAttrValue(value);
                UserAttributeFactory.getInstance().save(userAttribute);
            } catch (Exception e) {
                logCat.error(e);
                // Any exception, including a failed id lookup or definition lookup, is logged and
                // raised as AlraNoException.
                throw AlraNoException.asAlraNoException(e);
            }
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public String getUserAttribute(String principalName, String key) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getUserAttribute");
        try {
            // The empty string is returned both when no attribute is stored for the key and when
            // the lookup throws.
            String value = "";
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUserAttribute() user=" + principalName + " key=" + key);
            }
            UserAttribute userAttribute;
            try {
                ID<POType.User> userId = getRealIdFromPrincipalName(principalName);
                userAttribute = UserAttributeFactory.getInstance().findByUserKey(userId, key);
                if (userAttribute != null) {
                    value = userAttribute.getAttrValue();
                }
            } catch (Exception e) {
                logCat.error(e);
            }
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUserAttribute() value=" + value);
            }
            return value;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public Collection<UserAttribute> getUserAttributes(String principalName) {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("getUserAttributes");
        try {
            // Stays null if the id or attribute lookup throws; otherwise it is whatever findByUser
            // returns.
            Collection<UserAttribute> attrs = null;
            if (logCat.isDebugEnabled()) {
                logCat.debug("getUserAttributes() user=" + principalName);
            }
            try {
                ID<POType.User> userId = getRealIdFromPrincipalName(principalName);
                attrs = UserAttributeFactory.getInstance().findByUser(userId);
            } catch (Exception e) {
                logCat.error(e);
            }

            if (logCat.isDebugEnabled()) {
                logCat.debug("getUserAttributes() attrs=" + attrs);
            }
            return attrs;
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // //// User Assume methods below
    // ////////////////////////////////////////////////////////////////////////

    public void assumeUser(String principalName, String assumePrincipalName, UserPreference userPreference) throws AlraNoException {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("assumeUser");
        try {
            if (logCat.isDebugEnabled()) {
                logCat.debug("assumeUser() principalName=" + principalName + " assumePrincipalName=" + assumePrincipalName);
            }

            try {
                // The caller's real id is used, not any currently assumed one, so permission to
                // assume is always checked against the original principal.
                ID<POType.User> userId = getRealIdFromPrincipalName(principalName);
                // Existence is checked before resolving the target id, so a missing target fails
                // with its own message rather than as a lookup error.
                if (!userExists(assumePrincipalName)) {
                    throw new AlraNoException("Cannot assume user \"" + assumePrincipalName + "\" as they do not exist");
                }
                ID<POType.User> assumeId = getRealIdFromPrincipalName(assumePrincipalName);
                // A UserAssume record links the caller to the target. With no record,
                // checkAssumeTime returns false, which surfaces as the expired-time error.
                UserAssume userAssume = UserAssumeFactory.getInstance().findByUserAndAssumedUser(userId, assumeId);
                if (!checkAssumeTime(userAssume)) {
                    throw new AlraNoException("Cannot assume user \"" + assumePrincipalName + "\" as time has expired");
                }
                // Reached only after both checks pass; userPreference must be non-null, and
                // getIdFromPrincipalName reads the name stored here.
                userPreference.setAssumeName(assumePrincipalName);
            } catch (Exception e) {
                // AlraNoExceptions, including the two thrown above, pass through unchanged; any
                // other exception is converted.
                if (e instanceof AlraNoException) {
                    throw (AlraNoException) e;
                } else {
                    throw AlraNoException.asAlraNoException(e);
                }
            }
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    public void unassumeUser(String principalName, UserPreference userPreference) throws AlraNoException {
        int inst = ProcessServerInstrumentations.userOrgMethodCall.begin("unassumeUser");
        try {
            if (logCat.isDebugEnabled()) {
                logCat.debug("unassumeUser() principalName=" + principalName);
            }
            // Clearing the assumed name is enough for getIdFromPrincipalName to fall back to the
            // principal's own id; principalName is only logged.
            userPreference.setAssumeName(null);
        } finally {
            ProcessServerInstrumentations.userOrgMethodCall.end(inst);
        }
    }

    /**
     * This method checks to see if the current time is in between any start and end times that exist for an assumed user.
     */
    private boolean checkAssumeTime(final UserAssume userAssume) {
        // Bounds are inclusive, so a current time equal to the start or end still passes. A null
        // start or end leaves that side open; for example, a start with no end allows assuming
        // from the start onward. A missing record always fails.
        Timestamp nowTS = UtilityAllCore.getCurrentTimestamp();
        if (userAssume != null) {
            if (userAssume.getStartDatetime() != null) {
                long from = userAssume.getStartDatetime().getTime();
                if (nowTS.getTime() < from) {
                    return false;
                }
            }
            if (userAssume.getEndDatetime() != null) {
                long to = userAssume.getEndDatetime().getTime();
                if (nowTS.getTime() > to) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
