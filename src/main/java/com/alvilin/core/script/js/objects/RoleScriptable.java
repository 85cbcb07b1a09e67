package com.alvilin.core.script.js.objects;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.script.js.AbstractTypeAwareScriptableObject;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.OrgScriptable;
import com.alvilin.core.script.js.RoleMembershipHelper;
import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.server.core.GroupCore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * This class represents a role in JS.
 * 
 * Many values are exposed both as a property (jsGet_ prefix) and as a
 * function (jsFunction_ prefix), so they can be used either way from JavaScript.
 */
public class RoleScriptable extends AbstractTypeAwareScriptableObject {
    private static final Category logCat = Logger.getLogger(RoleScriptable.class);
    private ID<POType.UserGroup> id = null;
    private String name = null;
    private String displayName = null;

    /*
     * Every role Scriptable should be initialized before the user is able to use them. In
     * most cases, the ID will be set and we need to perform checks before trying operations 
     */
    private void validateInitialization() {
        // Only the ID is checked; name and display name may still be null after initialization,
        // since the getters below do not depend on them.
        if (id == null) {
            throw Context.reportRuntimeError("Object not initialized");
        }
    }

    /**
     * returns the class name for use in JavaScript, fetch this using typeof(roleInst)
     * 
     * @return an class name for use in JavaScript, fetch this using typeof(roleInst)
     */
    @Override
    public String getClassName() {
        return "TWRole";
    }

    /**
     * Constructor for a JavaScript object created using "new TWRole(params)"
     * 
     * @param cx
     * @param args
     * @param ctorObj
     * @param inNewExpr
     * @return nothing, this throws an exception.
     */
    public static Scriptable jsConstructor(Context cx, java.lang.Object[] args, Function ctorObj, boolean inNewExpr) {
        // Scripts can never create a TWRole directly; instances come only from Java code that sets
        // the ID afterwards.
        throw Context.reportRuntimeError("Cannot instantiate Object");

    }

    /**
     * Gets a string value for this object for use in JavaScript expressions (recurse this object for
     *  a non-array type)
     * 
     * @return string value for use in JavaScript
     */
    public String getStringValue() {
        // Returns the cached name given to setName, not a fresh lookup, so it can differ from
        // jsGet_name, which reads the stored group.
        return name;
    }

    /**
     * Gets the internal ID value of this role.
     * 
     * @return the internal ID value of this role.
     */
    public int jsFunction_getId() {
        // Narrows the stored numeric ID to int; a value beyond the int range would wrap silently.
        // A null ID fails here, since validateInitialization is not called.
        return ID.getBigDecimal(id).intValue();
    }

    /**
     * Gets the ID of this role.
     * 
     * @return the ID of the role.
     */
    public int jsGet_id() {
        return ID.getBigDecimal(id).intValue();
    }

    /**
     * Gets the name of this role.
     * 
     * @return the name of the role
     */
    public String jsFunction_getName() throws AlraNoException {
        return jsGet_name();
    }

    /**
     * Gets the name of this role.
     * 
     * @return the name of the role
     */
    public String jsGet_name() throws AlraNoException {
        // Looks the group up on every access, so the result follows renames made after this object
        // was built, unlike the cached name field.
        UserGroup group = UserGroupFactory.getInstance().findByPrimaryKey(
            id);
        return group.getName();
    }
    
    /**
     * 
     * @return true if this is a tip group 
     * @throws AlraNoException
     */
    public boolean jsGet_isTipGroup() throws AlraNoException {
        UserGroup group = UserGroupFactory.getInstance()
                .findByPrimaryKey(id);
        // Whether the group belongs to the tip is decided purely from its name.
        return UserGroup.isTipContextFromGroupName(group.getName());
    }
    
    /**
     * 
     * @return the name of snapshot for this group, null if this group is a tip group
     * @throws AlraNoException
     */
    public String jsGet_snapshotName() throws AlraNoException {
        UserGroup group = UserGroupFactory.getInstance()
                .findByPrimaryKey(id);
        
        // A null root context means the group name encodes no snapshot, which is the tip case; all
        // three versioning getters return null then.
        VersioningContext verioningContext = UserGroup.getRootContextFromGroupName(group.getName());
        
        if(verioningContext != null) {
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(verioningContext.getSnapshotId());
            return snapshot.getName();
        }
        
        return null;
    }

    /**
     * 
     * @return  the name of the project for this group, null if this group is a tip group
     * @throws AlraNoException
     */
    public String jsGet_projectName() throws AlraNoException {
        UserGroup group = UserGroupFactory.getInstance()
                .findByPrimaryKey(id);
        
        VersioningContext verioningContext = UserGroup.getRootContextFromGroupName(group.getName());
        
        if(verioningContext != null) {
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(verioningContext.getSnapshotId());
            // Two lookups in sequence: the snapshot from the group's context, then the project
            // that owns that snapshot.
            Project project = ProjectFactory.getInstance().findByPrimaryKey( snapshot.getProjectId());
            return project.getName();
        }
        
        return null;
    }
    
    /**
     * 
     * @return the name of the workspace for this group, null if this group is a tip group
     * @throws AlraNoException
     */
    public String jsGet_workspaceName() throws AlraNoException {
        UserGroup group = UserGroupFactory.getInstance()
                .findByPrimaryKey(id);
        
        VersioningContext verioningContext = UserGroup.getRootContextFromGroupName(group.getName());
        
        if(verioningContext != null) {
            // The workspace comes from the branch ID of the context, not from the snapshot, so
            // this works for any versioned group name.
            Branch branch = BranchFactory.getInstance().findByPrimaryKey(verioningContext.getBranchId());
            return branch.getName();
        }
        
        return null;
    }
    
    
    /**
     * 
     * @return the display name of the role as it appears on the form
     * @throws AlraNoException
     */
    public String jsGet_realDisplayName() throws AlraNoException {
        UserGroup group = UserGroupFactory.getInstance()
                .findByPrimaryKey(id);
        return group.getDisplayName();
    }

    /**
     * Gets the display name of this role as it appears on the form. This name can be deferent from the actual
     * role name.
     * 
     * @return the display name of the role as it appears on the form
     * @throws AlraNoException
     */
    public String jsGet_displayName() throws AlraNoException {
        // An explicitly set display name wins; otherwise the stored group's display name is read
        // on every call.
        if (displayName == null) {
            UserGroup group = UserGroupFactory.getInstance()
                    .findByPrimaryKey(id);
            return group.getDisplayName();
        }
        return displayName;
    }

    /**
     * Sets the display name of this role
     * 
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets all the descendant users, no matter the depth. 
     * 
     * @return an Array of <code>User</code> objects
     */
    public NativeArray jsFunction_getUsers() {
        ArrayList users = new ArrayList();
        try {
            // Descendants at any depth, unlike jsGet_users, which lists only direct children. Any
            // failure is turned into a script error that carries only the message.
            List<UserInfo> userInfos = SecurityDelegateFactory.getInstance().newInstance().listUserDescendantsByGroup(this.getId());
            for (UserInfo userInfo : userInfos) {
                users.add(OrgScriptable.getUserScriptable(userInfo, this));
            }            
        } catch (Exception e) {
            throw Context.reportRuntimeError("getUsers() Error: " + e.getMessage());
        }

        return JSHelper.collectionToJSArray(users, this);
    }

    /**
     * Gets the direct members of the role. 
     * 
     * @return an Array of <code>User</code> objects
     */
    public Scriptable jsGet_users() {
        TWObjectScriptable users = JSHelper.newClass(TWObjectScriptable.class, this);
        // The wrapper array is built in the versioning context current for the running script.
        TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());

        try {
            Collection<UserInfo> userInfos = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(this.getId());
            for (UserInfo uInfo : userInfos) {
                data.addArrayData(OrgScriptable.getUserScriptable(uInfo, this));
            }
        } catch (Exception e) {
            throw Context.reportRuntimeError(".users Error: " + e.getMessage());
        }

        users.setTWObject(data);

        return users;
    }
    
    
    public Scriptable jsGet_roles() {
        TWObjectScriptable roles = JSHelper.newClass(TWObjectScriptable.class, this);
        TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());

        try {

            // Direct child groups only; nested groups are not expanded here.
            Collection<UserGroup> groups = SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(id);
            for (UserGroup g : groups) {
                data.addArrayData(OrgScriptable.getRoleScriptable(g, this));
            }
        } catch (Exception e) {
            throw Context.reportRuntimeError(".roles Error: " + e.getMessage());
        }

        roles.setTWObject(data);

        return roles;
    }      
    
    /**
     * Gets the parent of this role.  If the role is a root role, this method returns null.
     * 
     * @deprecated
     * @return the parent of this role, null if there is no parent.
     *
     */
    @Deprecated
    public Scriptable jsFunction_getParent() {
        Scriptable scriptable = null;
        try {
            UserGroup g = GroupCore.getGroup(this.getId());
            // A null parent ID marks a root role, and null is then returned to the script.
            BigDecimal parentId = ID.getBigDecimal(g.getParentGroupId());
            if (parentId != null) {
                g = GroupCore.getGroup(parentId);
                scriptable = OrgScriptable.getRoleScriptable(g, this);
            }
        } catch (Exception e) {
            throw Context.reportRuntimeError("getParent(...) Error: " + e.getMessage());
        }

        return scriptable;
    }
    
    /**
     * 
     * @deprecated use jsFunction_getParent()
     * @return the parent of this role, "null" if there is no parent.
     */
    @Deprecated
    public Scriptable jsGet_parent() {
        return jsFunction_getParent();
    }

    /**
     * Gets the managed team roles of this role as a single dimensional array
     * that is not ordered in any particular way.
     * 
     * @deprecated use jsFunction_getManagedTeamRoles()
     * @return all child roles.
     */
    @Deprecated
    public NativeArray jsFunction_getChildren() {
        ArrayList roles = new ArrayList();
        try {
            // Despite the method name, this returns the managed team roles, not the child groups
            // listed by jsGet_roles.
            Collection<UserGroup> groups = GroupCore.getManagedTeamRoles(this.getId());
            for (UserGroup g : groups) {
                roles.add(OrgScriptable.getRoleScriptable(g, this));
            }
        } catch (Exception e) {
            throw Context.reportRuntimeError("getChildren() Error: " + e.getMessage());
        }
        return JSHelper.collectionToJSArray(roles, this);
    }

    /**
     * Gets the managed team roles of this role as a single dimensional array
     * that is not ordered in any particular way.
     * 
     * @deprecated use jsGet_managedTeamRoles()
     * @return an array containing all child roles.
     */
    @Deprecated
    public Scriptable jsGet_children() {
        TWObjectScriptable roles = JSHelper.newClass(TWObjectScriptable.class, this);
        TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());

        try {
            Collection<UserGroup> groups = GroupCore.getManagedTeamRoles(this.getId());
            for (UserGroup g : groups) {
                data.addArrayData(OrgScriptable.getRoleScriptable(g, this));
            }
                             
        } catch (Exception e) {
            throw Context.reportRuntimeError("getRoles() Error: " + e.getMessage());
        }
        roles.setTWObject(data);
        return roles;
    }

    /**
     * Gets the team manager role of this role, that is the role's parent group.
     * 
     * @return the team manager role of this role, null if there is none.
     */
    public Scriptable jsFunction_getTeamManagerRole() {
        Scriptable scriptable = null;

        try {
            // Same lookup as jsFunction_getParent; the team manager is the parent group.
            UserGroup g = GroupCore.getGroup(this.getId());
            BigDecimal parentId = ID.getBigDecimal(g.getParentGroupId());
            if (parentId != null) {
                g = GroupCore.getGroup(parentId);
                scriptable = OrgScriptable.getRoleScriptable(g, this);
            }
        } catch (Exception e) {
            throw Context.reportRuntimeError("getRoles() Error: " + e.getMessage());
        }
  
        return scriptable;
    }
    
    /**
     * 
     * gets the team manager role of this role.
     * 
     * @see #jsFunction_getTeamManagerRole()
     * @return the team manager role of this role, null if there is none.
     */
    public Scriptable jsGet_teamManagerRole() {
        return jsFunction_getTeamManagerRole();
    }

    /**
     * Gets the managed team roles of this role as a list that is not
     * ordered in any particular way.
     * 
     * @return a list 
     */
    private List<RoleScriptable> getManagedTeamRoles() {
        List<RoleScriptable> roles = CollectionsFactory.newArrayList();
        try {
            List<UserGroup> managedTeamRoles = GroupCore.getManagedTeamRoles(this.getId());
            for (UserGroup g : managedTeamRoles) {
                roles.add(OrgScriptable.getRoleScriptable(g, this));
            }         
                                     
        } 
        catch (Exception e) {
            throw Context.reportRuntimeError("getRoles() Error: " + e.getMessage());
        }
        
        return roles;
    }
    
    /**
     * Gets the managed team roles of this role.
     * 
     * @return an array containing the managed team roles of this role.
     */
    public NativeArray jsFunction_getManagedTeamRoles() {
        return JSHelper.collectionToJSArray(getManagedTeamRoles(), this);
    }

    /**
     * Gets the managed team roles of this role.
     * 
     * @return a Scriptable containing the managed team roles of this role.
     */
    public Scriptable jsGet_managedTeamRoles() {
        TWObjectScriptable roles = JSHelper.newClass(TWObjectScriptable.class, this);
        TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
        
        try {
            // getManagedTeamRoles already wraps its own errors as script errors, so this catch
            // mostly re-wraps them.
            List<RoleScriptable> managedTeamRoles = getManagedTeamRoles();
            for(RoleScriptable roleScriptable: managedTeamRoles) {
                data.addArrayData(roleScriptable);
            }
        } 
        catch (Exception e) {
            throw Context.reportRuntimeError("getRoles() Error: " + e.getMessage());
        }
        roles.setTWObject(data);
        return roles;
    }

    /**
     * Gets all users that are in this role, or in any of it's descendant roles
     * 
     * @return a Scriptable array of users
     * @throws AlraNoException 
     */
    public Scriptable jsGet_allUsers() throws AlraNoException{
        TWObjectScriptable result = JSHelper.newClass(TWObjectScriptable.class, this);
        TWObject array = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
        
        // Has no try/catch, so AlraNoException reaches the caller unchanged instead of becoming
        // a script error.
        List<UserInfo> users = SecurityDelegateFactory.getInstance().newInstance().listUserDescendantsByGroup(this.id);
        
        for(UserInfo user: users) {
            array.addArrayData(OrgScriptable.getUserScriptable(user, this));
        }
        
        result.setTWObject(array);
        
        return result;
    }

    
    public Scriptable jsGet_containerRoles() {
        TWObjectScriptable roles = JSHelper.newClass(TWObjectScriptable.class, this);
        TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
        
        try {
            List<RoleScriptable> containerRoles = getContainerRoles();
            for(RoleScriptable roleScriptable: containerRoles) {
                data.addArrayData(roleScriptable);
            }
        } 
        catch (Exception e) {
            throw Context.reportRuntimeError("getRoles() Error: " + e.getMessage());
        }
        roles.setTWObject(data);
        return roles;
    }
    
    /**
     * Gets the roles containing the current role (Parent / Grandparent Groups)
     * @return an array of the containing roles
     */
    public NativeArray jsFunction_getContainerRoles() {
        return JSHelper.collectionToJSArray(getContainerRoles(), this);
    }

    /**
     * Ancestors at every level, not only the direct parent. On AlraNoException it logs and
     * returns an empty list, so scripts cannot tell a failure from no containers.
     */
    public List<RoleScriptable> getContainerRoles() {
        List<UserGroup> roles;
        try {
            // get the list of groups of which this group is a member(ancestor)
            roles = SecurityDelegateFactory.getInstance().newInstance()
                    .listGroupAncestorsByGroup(id);
            
            // convert resulting list to scriptable.
            return CollectionsFactory.transformCollection(roles,
                    new UnaryFunction<UserGroup, RoleScriptable, RuntimeException>() {
                        @Override
                        public RoleScriptable execute(UserGroup group) {
                            return OrgScriptable.getRoleScriptable(group,
                                    RoleScriptable.this);
                        }});

        }
        catch (AlraNoException e) {
            logCat.error("Can't get list of enclosed roles.", e);
            return CollectionsFactory.newArrayList();
        }
    }

    /**
     * Returns the string representation of this role ( the role's name )
     * Also the default function for this object when needing a string representation
     * @return the string representation of this role ( the role's name ) 
     */
    public String jsFunction_toString() {
        // The cached name set through setName; it is null if that was never called.
        return name;
    }

    /**
     * adds all provided roles as descendants to this role.
     * 
     * @param roles accepts a single RoleScriptable Object, a String with the name of the role,
     * a bigdecimal with the ID of the role or a combination of one or more of these options as an array of them
     * @throws AlraNoException if the role is not valid or not found
     */
    public void jsFunction_addRoles(Object roles) throws AlraNoException {
        // Membership changes require an ID. The final flag picks adding (true) or removing
        // (false).
        validateInitialization();
        RoleMembershipHelper.modifyRoleGroupMembership(roles, getId(), true);
    }
    
    /**
     * Removes a role from this role, the role we are removing maintains it's permissions except the ones
     * given for this role.
     * 
     * @param roles accepts a single RoleScriptable Object, a String with the name of the role,
     *  a bigdecimal with the ID of the role or a combination of one or more of these options as an array of them
     * @throws AlraNoException if the role is not valid or not found
     */
    public void jsFunction_removeRoles(Object roles) throws AlraNoException {
        validateInitialization();
        RoleMembershipHelper.modifyRoleGroupMembership(roles, getId(), false);
    }

    /**
     * adds a users to this role as direct members of the role.
     * 
     * @param users accepts a single UserScriptable Object, a String with the name of the user, a bigdecimal
     *  with the ID of the user or a combination of one or more of these options as an array of them
     * @throws AlraNoException if the user is not valid or not found
     */
    public void jsFunction_addUsers(Object users) throws AlraNoException {
        validateInitialization();
        RoleMembershipHelper.modifyUserGroupMembership(users, getId(), true);
    }
    
    /**
     * remove a direct member from this role.
     * 
     * @param users accepts a single UserScriptable Object, a String with the name of the user, a bigdecimal
     *  with the ID of the user or a combination of one or more of these options as an array of them
     * @throws AlraNoException if the user is not valid or not found
     */
    public void jsFunction_removeUsers(Object users) throws AlraNoException {
        validateInitialization();
        RoleMembershipHelper.modifyUserGroupMembership(users, getId(), false);
    }

    /**
     * Gets the default value of this object
     * 
     * @return the default value of this object
     */
    @Override
    public java.lang.Object getDefaultValue(java.lang.Class cl) {
        // Always returns the role name whatever hint class is asked for, so JavaScript conversions
        // see a primitive value.
        if (logCat.isDebugEnabled()) {
            logCat.debug("BEGIN: getDefaultValue(), class = " + cl);
        }
        return getStringValue();
    }

    /**
     * Gets the ID of the role.
     * 
     * @return the ID of the role.
     */
    public ID<POType.UserGroup> getId() {
        return id;
    }

    /**
     * Sets the id of the role to <code>id</code>.
     * 
     * @param id the ID to set for this Role object.
     */
    public void setId(ID<POType.UserGroup> id) {
        this.id = id;
    }

    /**
     * Gets the name of the role.
     * 
     * @return the name of the role.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the role
     * 
     * @param string
     */
    public void setName(String string) {
        name = string;
    }

}
