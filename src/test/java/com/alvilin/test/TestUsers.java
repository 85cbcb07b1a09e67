package com.alvilin.test;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.UUID;

import javax.security.auth.Subject;

import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.SecurityProviderDelegateFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Test users, made through the program's own user management, as its admin pages make them:
 * the internal user page (InternalUserChangeRM "add": a provider user with a password, saved by the
 * security provider delegate, then its group memberships initialized by the security delegate) and
 * the group membership page (InternalGroupsDelegate.addUserToInternalGroup). No credential is
 * shipped: each test makes its own user with its own password.
 */
public final class TestUsers {

    /** The group whose members are administrators (SecurityDelegate.isAdminUser). */
    public static final String ADMINS = "tw_admins";

    /**
     * Not instantiable: only static helpers.
     */
    private TestUsers() {
    }

    /** A user or group name not used before: prefix, '_' and a random part. */
    public static String uniqueName(String prefix) {
        // The first 12 hex digits of a random UUID with its dashes removed. For example, "App"
        // gives "App_" followed by 12 hex digits.
        return prefix + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /**
     * Creates the internal user with the password (at least 6 characters, not the user name) and
     * returns its user id.
     */
    public static ID<POType.User> create(String userName, String password) throws Exception {
        ProviderUser user = new ProviderUser();
        user.setUserName(userName);
        user.setFullName(userName);
        user.setIsDisabled(false);
        // The password is set on the user object before it is saved.
        user.changePassword(password);
        SecurityProviderDelegateFactory.getInstance().newInstance().saveProviderUser(user);
        SecurityDelegate security = SecurityDelegateFactory.getInstance().newInstance();
        // Runs after the save, because the user must exist before its group memberships are
        // initialized.
        security.updateGroupMembership(userName);
        // The user is read back to get the id that the save assigned.
        return security.getUserByName(userName).getUserId();
    }

    /** Creates the internal user and makes it a member of tw_admins. */
    public static ID<POType.User> createAdmin(String userName, String password) throws Exception {
        ID<POType.User> userId = create(userName, password);
        // Membership in tw_admins is what makes the user an administrator.
        addToGroup(userId, ADMINS);
        return userId;
    }

    /** Adds the user to the named group (created when missing), as the group admin page does. */
    public static void addToGroup(ID<POType.User> userId, String groupName) throws Exception {
        // The group is looked up by name, and its id is what the internal groups delegate takes.
        UserGroup group = SecurityDelegateFactory.getInstance().newInstance().getGroupByName(groupName);
        InternalGroupsDelegateFactory.getInstance().newInstance().addUserToInternalGroup(userId, group.getGroupId());
    }

    /** Runs the action as the user (the caller the EJB container and the security code see). */
    @SuppressWarnings("removal")
    public static <T> T runAs(final String userName, PrivilegedExceptionAction<T> action) throws Exception {
        // The principal's name is all the called code sees of the caller. The subject carries no
        // credentials.
        Principal principal = new Principal() {
            public String getName() {
                return userName;
            }

            public String toString() {
                return userName;
            }
        };
        // true makes the subject read-only, so its principals cannot change during the action.
        Subject subject = new Subject(true, Collections.singleton(principal), Collections.emptySet(),
                Collections.emptySet());
        try {
            // Subject.doAs is marked for removal, hence the SuppressWarnings on this method.
            return Subject.doAs(subject, action);
        } catch (java.security.PrivilegedActionException e) {
            // Unwraps the action's own exception, so callers see it rather than the
            // PrivilegedActionException wrapper.
            throw e.getException();
        }
    }
}
