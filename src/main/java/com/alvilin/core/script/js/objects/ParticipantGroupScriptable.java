/*
 * Wraps a stored participant group as the script object TWParticipantGroup, so Rhino scripts can
 * read its names, its versioning location (process app, snapshot, workspace), its backing role and
 * its members, and can change membership. The two-argument constructor loads the participant,
 * resolves its routing address and, unless the group is a system group, looks up the role whose
 * name matches that address; every later call goes through roleId or pgAddress. Nearly every
 * script-visible member first checks initialization through validateInitialization, and membership
 * changes also require the group to be neither system (type 4) nor expression based (type 2).
 * System groups get their single member from the address name rather than from a role.
 */
package com.alvilin.core.script.js.objects;

import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.DynamicGroupsDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.routing.Address;
import com.alvilin.core.script.js.AbstractTypeAwareScriptableObject;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.OrgScriptable;
import com.alvilin.core.script.js.RoleMembershipHelper;
import com.alvilin.core.script.js.TWProcessAppScriptable;
import com.alvilin.core.script.js.TWProcessAppSnapshotScriptable;
import com.alvilin.core.script.js.Utilities;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.DynamicGroupHelper;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.core.cache.ServerCacheManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * Class that represents TWParticipantGroup
 */
public class ParticipantGroupScriptable extends AbstractTypeAwareScriptableObject {

    /**
     * Fetched once when the class loads and shared by every instance; only jsFunction_refresh uses
     * it, to clear the group-membership cache.
     */
    private static ServerCacheManager cacheManager = Registry.getInstance().getObject(PsRegistryConstants.SERVER_CACHE_MANAGER);

    /**
     * Filled only by the two-argument constructor; the no-argument constructor leaves this and
     * every other field null.
     */
    private Participant participant = null;
    private VersioningContext sourceVersioningContext = null;
    private Reference<POType.Participant> pgRef = null;
    /**
     * Stays null for system groups, and also when address resolution or role lookup fails in the
     * constructor; the role-based getters check for null before using it.
     */
    private ID<POType.UserGroup> roleId = null;
    private Address pgAddress = null;

    private String name = null;
    private String displayName = null;
    /**
     * Starts equal to displayName but has no setter, so it keeps the stored name after
     * setDisplayName changes displayName.
     */
    private String realDisplayName = null;

    public ParticipantGroupScriptable() {
    }

    /**
     * Resolution failures are caught and reported through Context.reportRuntimeError, whose result
     * is not thrown here, so the object can still be returned with pgAddress and roleId unset.
     */
    public ParticipantGroupScriptable(VersioningContext context, Reference<POType.Participant> pgRef) throws AlraNoException {
        this.participant = ParticipantFactory.getInstance().findByPrimaryKey(context, pgRef);
        this.pgRef = pgRef;
        this.sourceVersioningContext = context;
        // All three names start as the participant's display name; only displayName can diverge
        // later.
        this.name = participant.getDisplayName();
        this.displayName = participant.getDisplayName();
        this.realDisplayName = participant.getDisplayName();
        try {
            this.pgAddress = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(context, pgRef);

            // definition type 4 is a system group, which has no backing role
            if (participant.getDefinitionType().intValue() != 4) {
                // The role is found by the address's name, so a role must exist with exactly that
                // name for roleId to be set.
                UserGroup group = SecurityDelegateFactory.getInstance().newInstance().getGroupByName(pgAddress.getName());
                this.roleId = group.getId();
            }
        } catch (AlraNoException e) {
            Context.reportRuntimeError("Error while creating Participant Group object: " + e.getMessage());
        }
    }

    /**
     * Follows the reference's dependency path from the source context, so the snapshot, project
     * and branch getters describe where the group is defined, which can differ from the context it
     * was looked up in.
     */
    private VersioningContext getTargetVersioningContext() {
        return Reference.resolve(sourceVersioningContext, pgRef.getDependencyPath());
    }

    /**
     * Throws a script error instead of returning when the participant has no id; the getters rely
     * on it to stop before any further lookup.
     */
    private void validateInitialization() {
        if (participant.getId() == null) {
            throw Context.reportRuntimeError("Object not initialized");
        }
    }

    @Override
    public String getClassName() {
        return "TWParticipantGroup";
    }

    /**
     * Always throws, so scripts cannot create this object with new; instances come only from Java
     * code.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError("Cannot instantiate Object");
    }

    public String jsGet_id() {
        validateInitialization();
        return ID.toExternalString(this.participant.getId());
    }

    public String jsGet_name() {
        validateInitialization();
        return this.name;
    }

    public String jsGet_displayName() {
        validateInitialization();
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String jsGet_realDisplayName() {
        validateInitialization();
        return this.realDisplayName;
    }

    public boolean jsGet_isSystem() {
        validateInitialization();
        return participant.getDefinitionType().intValue() == 4;
    }

    /**
     * Goes from the target context's snapshot to its project; unlike jsGet_snapshot it uses the
     * non-quiet lookups, so a missing snapshot is not turned into null here.
     */
    public TWProcessAppScriptable jsGet_processApp() throws AlraNoException {
        validateInitialization();
        VersioningContext context = VersioningContext.toSnapshot(getTargetVersioningContext());
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
        ID<POType.Project> projectId = snapshot.getProjectId();
        TWProcessAppScriptable result = new TWProcessAppScriptable(ProjectFactory.getInstance().findByPrimaryKey(projectId));
        JSHelper.initJSObject(result, this);
        return result;
    }

    public TWProcessAppSnapshotScriptable jsGet_snapshot() throws AlraNoException {
        validateInitialization();
        VersioningContext context = VersioningContext.toSnapshot(getTargetVersioningContext());
        // The quiet lookup lets a missing snapshot give a null property instead of an error.
        Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(context.getSnapshotId());
        if (snapshot == null) {
            return null;
        }
        TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(snapshot);
        JSHelper.initJSObject(result, this);
        return result;
    }

    public String jsGet_workspaceName() throws AlraNoException {
        validateInitialization();
        VersioningContext context = VersioningContext.toSnapshot(this.getTargetVersioningContext());
        final Branch branch = BranchFactory.getInstance().findByPrimaryKey(context.getBranchId());
        return branch != null ? branch.getName() : null;
    }

    public String jsGet_projectName() throws AlraNoException {
        validateInitialization();
        VersioningContext context = VersioningContext.toSnapshot(getTargetVersioningContext());
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
        ID<POType.Project> projectId = snapshot.getProjectId();
        final Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
        return project != null ? project.getName() : null;
    }

    public String jsGet_snapshotName() throws AlraNoException {
        validateInitialization();
        VersioningContext context = VersioningContext.toSnapshot(getTargetVersioningContext());
        Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(context.getSnapshotId());
        return snapshot != null ? snapshot.getName() : null;
    }

    /**
     * Returns null when no role was resolved, which always holds for system groups.
     */
    public RoleScriptable jsGet_associatedRole() throws AlraNoException {
        validateInitialization();
        if (roleId == null) {
            return null;
        }
        UserGroup group = UserGroupFactory.getInstance().findByPrimaryKey(roleId);
        return OrgScriptable.getRoleScriptable(group, this);
    }

    /**
     * Direct members only; for a system group it is the one user named by the address, and
     * otherwise the users directly inside the backing role.
     */
    public NativeArray jsGet_users() throws AlraNoException {
        validateInitialization();
        if (jsGet_isSystem()) {
            return getSystemUser();
        } else {
            List<UserInfo> users = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(roleId);
            return JSHelper.collectionToJSArray(users, this, new UnaryFunction<UserInfo, UserScriptable, Throwable>() {
                @Override
                public UserScriptable execute(UserInfo userInfo) throws Throwable {
                    return OrgScriptable.getUserScriptable(userInfo, ParticipantGroupScriptable.this);
                }
            });
        }
    }

    /**
     * Gives an empty script array rather than null when there is no backing role, so scripts can
     * iterate without a check.
     */
    public NativeArray jsGet_roles() throws AlraNoException {
        validateInitialization();
        if (roleId == null) {
            return JSHelper.collectionToJSArray(Collections.emptyList(), this);
        }
        Collection<UserGroup> groups = SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(roleId);
        return JSHelper.collectionToJSArray(groups, this, new UnaryFunction<UserGroup, RoleScriptable, Throwable>() {
            @Override
            public RoleScriptable execute(UserGroup userGroup) throws Throwable {
                return OrgScriptable.getRoleScriptable(userGroup, ParticipantGroupScriptable.this);
            }
        });
    }

    /**
     * Same as jsGet_users except that non-system groups list descendants, so users reached through
     * nested roles are included too.
     */
    public NativeArray jsGet_allUsers() throws AlraNoException {
        validateInitialization();
        if (jsGet_isSystem()) {
            return getSystemUser();
        } else {
            List<UserInfo> users = SecurityDelegateFactory.getInstance().newInstance().listUserDescendantsByGroup(roleId);
            return JSHelper.collectionToJSArray(users, this, new UnaryFunction<UserInfo, UserScriptable, Throwable>() {
                @Override
                public UserScriptable execute(UserInfo userInfo) throws Throwable {
                    return OrgScriptable.getUserScriptable(userInfo, ParticipantGroupScriptable.this);
                }
            });
        }
    }

    /**
     * Accepts either a user name or a TWUser object; with no backing role it answers false without
     * resolving the user.
     */
    public boolean jsFunction_hasUser(Object user) throws AlraNoException {
        validateInitialization();
        if (roleId == null) {
            return false;
        }
        ID<POType.User> userId = null;
        if (user instanceof String) {
            final com.alvilin.client.persistence.User byName = UserFactory.getInstance().findByName((String) user);
            userId = byName.getId();
        } else if (user instanceof UserScriptable) {
            userId = ((UserScriptable) user).getId();
        } else {
            throw Context.reportRuntimeError("Invalid type: " + user.getClass().getSimpleName() + ".  This method accepts a username or TWUser object");
        }
        return SecurityDelegateFactory.getInstance().newInstance().isMemberOf(userId, roleId);
    }

    public void jsFunction_addUsers(Object users) throws AlraNoException {
        validateInitialization();
        // Checked after initialization, so system and expression-based groups reject membership
        // changes before the helper runs.
        validateIsModifiable();
        // The boolean selects adding (true) or removing (false); jsFunction_removeUsers passes
        // false to the same helper.
        RoleMembershipHelper.modifyUserGroupMembership(users, roleId, true);
    }

    public void jsFunction_removeUsers(Object users) throws AlraNoException {
        validateInitialization();
        validateIsModifiable();
        RoleMembershipHelper.modifyUserGroupMembership(users, roleId, false);
    }

    public void jsFunction_addRoles(Object roles) throws AlraNoException {
        validateInitialization();
        validateIsModifiable();
        // Same pattern as the user methods, but changes which roles are nested in the backing
        // role.
        RoleMembershipHelper.modifyRoleGroupMembership(roles, roleId, true);
    }
    public void jsFunction_removeRoles(Object roles) throws AlraNoException {
        validateInitialization();
        validateIsModifiable();
        RoleMembershipHelper.modifyRoleGroupMembership(roles, roleId, false);
    }
    /**
     * Type 4 is system and type 2 is expression based; both have membership that scripts may not
     * edit, so each mutator calls this before changing anything.
     */
    private void validateIsModifiable() {
        if (this.participant.getDefinitionType().intValue() == 4) {
            throw Context.reportRuntimeError("Unmodifiable participant group, type is System");
        }
        if (this.participant.getDefinitionType().intValue() == 2) {
            throw Context.reportRuntimeError("Unmodifiable participant group, type is Expression Based");
        }
    }

    private NativeArray getSystemUser() throws AlraNoException {
        // Uses only the first name that the helper parses out of the address name, and gets or
        // creates that user's info, so the result always has exactly one element.
        String userName = RoleMembershipHelper.getNamesFromCSVColonDelimitedString(pgAddress.getName()).get(0);
        final UserInfo userInfo = UserCore.getOrCreateUserInfoObject(userName);
        return JSHelper.collectionToJSArray(Collections.singletonList(OrgScriptable.getUserScriptable(userInfo, this)), this);
    }

    /**
     * Resolves the dynamic group against the source context, not the target one, then refreshes
     * its membership.
     */
    public void jsFunction_refresh() throws AlraNoException {
        validateInitialization();
        final DynamicGroup g = DynamicGroupHelper.resolveDynamicGroup(sourceVersioningContext, pgRef, participant);
        DynamicGroupsDelegateFactory.getInstance().newInstance().refreshGroupMembership(g);
        // Cleared after the refresh so that later membership lookups do not return cached members
        // from before it.
        cacheManager.doReset("GroupMembers");
    }

    /**
     * Static, so scripts call it on the constructor rather than on an instance; it converts the
     * script array to a Java collection and hands it to the shared utility.
     */
    public static void jsStaticFunction_updateDisplayNames(NativeArray array) throws AlraNoException {
        Utilities.updateParticipantGroups(JSHelper.jsArrayToCollection(array));
    }
}
