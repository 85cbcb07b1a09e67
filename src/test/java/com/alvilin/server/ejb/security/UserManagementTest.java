/*
 * Tests that create users and internal groups through the delegates, then check membership,
 * nested-group descendants, role search permission, admin status, password rules and login. Each
 * test makes its users and groups under unique names, so one test's data never collides with
 * another's. Checks that depend on the caller run inside TestUsers.runAs. The password checks work
 * on a ProviderUser first unsaved, then saved and reloaded through the security provider delegate.
 * The form-login test posts to the server's j_security_check and reads only the redirect target.
 */
package com.alvilin.server.ejb.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.SecurityProviderDelegate;
import com.alvilin.client.delegate.SecurityProviderDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;

/**
 * Users, groups and permissions through the program's own user management: the delegates the admin
 * pages use, the security, internal groups and authorization Cores behind them, and the login.
 */
public class UserManagementTest {

    private static final String PASSWORD = "Secret-pw-1";

    /**
     * The job: a user with a password, a group, membership, a permission that follows from it, and
     * the login with the password (and not with another).
     */
    @Test
    public void userJoinsGroupGetsItsPermissionsAndLogsIn() throws Exception {
        String userName = TestUsers.uniqueName("sec");
        ID<POType.User> userId = TestUsers.create(userName, PASSWORD);

        UserGroup group = new UserGroup();
        group.setGroupName(TestUsers.uniqueName("grp"));
        group.setDescription("security test group");
        InternalGroupsDelegate groups = InternalGroupsDelegateFactory.getInstance().newInstance();
        // The id is read from the group the call returns.
        final UserGroup created = groups.createInternalGroup(group);
        assertNotNull(created.getGroupId());
        // A second group the user never joins, used as the negative case for membership and for
        // role search.
        final UserGroup other = groups.createInternalGroup(newGroup(TestUsers.uniqueName("oth")));

        groups.addUserToInternalGroup(userId, created.getGroupId());

        SecurityDelegate security = SecurityDelegateFactory.getInstance().newInstance();
        assertTrue(security.isMemberOf(userId, created.getGroupId()));
        assertFalse(security.isMemberOf(userId, other.getGroupId()));
        List<String> names = new ArrayList<String>();
        // Memberships are read again through the user-group facade, which returns its own
        // UserGroup type from the psapi data package; the groups are compared by name.
        for (com.alvilin.psapi.data.UserGroup g : UserGroupAPIFacadeDelegateFactory.getInstance().newInstance()
                .getUserMemberships(ID.getBigDecimal(userId))) {
            names.add(g.getName());
        }
        assertTrue(names.toString(), names.contains(created.getGroupName()));

        // the caller may search on its own group, not on a group it is not in
        final AuthorizationAPIFacadeDelegate authorization = AuthorizationAPIFacadeDelegateFactory.getInstance().newInstance();
        // canSearchOnRole answers for the calling user, so it runs as the new user: true for the
        // joined group, false for the other one.
        assertTrue(TestUsers.runAs(userName, new PrivilegedExceptionAction<Boolean>() {
            public Boolean run() throws Exception {
                return authorization.canSearchOnRole(ID.getBigDecimal(created.getGroupId()));
            }
        }));
        assertFalse(TestUsers.runAs(userName, new PrivilegedExceptionAction<Boolean>() {
            public Boolean run() throws Exception {
                return authorization.canSearchOnRole(ID.getBigDecimal(other.getGroupId()));
            }
        }));

        ProviderUser stored = SecurityProviderDelegateFactory.getInstance().newInstance().getProviderUserByName(userName);
        // authenticate is called on the user record loaded by name. The same password with one
        // extra character must fail.
        assertTrue(stored.authenticate(PASSWORD));
        assertFalse(stored.authenticate(PASSWORD + "x"));
    }

    /** A group put into a group that is itself in a group: the outermost group lists the inner group's members among its descendants. */
    @Test
    public void descendantsReachThroughNestedGroups() throws Exception {
        InternalGroupsDelegate groups = InternalGroupsDelegateFactory.getInstance().newInstance();
        UserGroup outer = groups.createInternalGroup(newGroup(TestUsers.uniqueName("out")));
        UserGroup middle = groups.createInternalGroup(newGroup(TestUsers.uniqueName("mid")));
        UserGroup upper = groups.createInternalGroup(newGroup(TestUsers.uniqueName("upp")));
        UserGroup inner = groups.createInternalGroup(newGroup(TestUsers.uniqueName("inn")));
        // The three links build the chain outer > middle > upper > inner. The last link joins two
        // pairs made separately, so inner sits three levels below outer, reachable only through
        // both middle and upper.
        groups.addGroupToInternalGroup(middle.getGroupId(), outer.getGroupId());
        groups.addGroupToInternalGroup(inner.getGroupId(), upper.getGroupId());
        groups.addGroupToInternalGroup(upper.getGroupId(), middle.getGroupId());

        List<String> names = new ArrayList<String>();
        for (UserGroup g : SecurityDelegateFactory.getInstance().newInstance().listGroupDescendantsByGroup(outer.getGroupId())) {
            names.add(g.getGroupName());
        }
        assertTrue(names.toString(), names.contains(inner.getGroupName()));
    }

    /** The web login (j_security_check) accepts the user's password and refuses another. */
    @Test
    public void formLoginChecksThePassword() throws Exception {
        String userName = TestUsers.uniqueName("web");
        TestUsers.create(userName, PASSWORD);
        URL base = TestServer.start();

        // login returns the Location of the 302. A good password must lead to the index page with
        // no error=true.
        String ok = login(base, userName, PASSWORD);
        assertFalse(ok, ok.contains("error=true"));
        assertTrue(ok, ok.contains("/alrano/index.jsp"));
        // A wrong password for a real user and a correct-looking password for an unknown user must
        // both redirect with error=true.
        assertTrue(login(base, userName, "Wrong-pw-1").contains("error=true"));
        assertTrue(login(base, TestUsers.uniqueName("nobody"), PASSWORD).contains("error=true"));
    }

    /**
     * Membership of tw_admins makes an administrator, and it survives the re-reading of the
     * memberships at login (the user registry reports the program's own security groups).
     */
    @Test
    public void adminMembershipSurvivesLoginSync() throws Exception {
        String adminName = TestUsers.uniqueName("adm");
        ID<POType.User> adminId = TestUsers.createAdmin(adminName, PASSWORD);
        ID<POType.User> plainId = TestUsers.create(TestUsers.uniqueName("usr"), PASSWORD);

        SecurityDelegate security = SecurityDelegateFactory.getInstance().newInstance();
        // Re-reads the admin's memberships as a login does; admin status must hold afterwards,
        // while a plain user stays non-admin.
        security.updateGroupMembership(adminName);
        assertTrue(security.isAdminUser(adminId));
        assertFalse(security.isAdminUser(plainId));
    }

    /** The password rules of the internal users: length, not the name, not a password used before. */
    @Test
    public void passwordRules() throws Exception {
        String userName = TestUsers.uniqueName("pwd");
        ProviderUser user = new ProviderUser();
        user.setUserName(userName);
        expectRefused(user, "short");
        expectRefused(user, userName.toUpperCase());
        // Both refusals above must leave the password unset.
        assertNull(user.getPasswd());

        user.setFullName(userName);
        user.changePassword(PASSWORD);
        String first = user.getPasswd();
        // The stored value must differ from the plain text.
        assertFalse("stored encrypted", PASSWORD.equals(first));
        // Setting the password currently in use is refused, and the stored value stays the same.
        expectRefused(user, PASSWORD);
        assertEquals(first, user.getPasswd());

        SecurityProviderDelegate provider = SecurityProviderDelegateFactory.getInstance().newInstance();
        provider.saveProviderUser(user);
        ProviderUser stored = provider.getProviderUserByName(userName);
        // The change is made on the reloaded record, then saved again. The reload after that must
        // accept only the new password.
        stored.changePassword("Second-pw-2");
        provider.saveProviderUser(stored);
        stored = provider.getProviderUserByName(userName);
        assertTrue(stored.authenticate("Second-pw-2"));
        assertFalse(stored.authenticate(PASSWORD));
        // An unknown name gives null rather than an exception.
        assertNull(provider.getProviderUserByName(TestUsers.uniqueName("none")));
    }

    /**
     * Fails the test if changePassword accepts the password. Only AlraNoException counts as a
     * refusal; any other exception propagates and fails the test.
     */
    private static void expectRefused(ProviderUser user, String password) {
        try {
            user.changePassword(password);
            fail("password accepted: " + password);
        } catch (AlraNoException expected) {
            // refused
        }
    }

    private static UserGroup newGroup(String name) {
        UserGroup group = new UserGroup();
        group.setGroupName(name);
        return group;
    }

    /** Posts the login form; returns where the server sends the browser. */
    private static String login(URL base, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base, "j_security_check").openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable; following
        // one would hide where the server sent the browser.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Both values are form-encoded, so characters such as '&', '=' or spaces in them reach the
        // server intact.
        String body = "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Successful and failed logins are both expected as a 302; they differ only in the
        // Location.
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }
}
