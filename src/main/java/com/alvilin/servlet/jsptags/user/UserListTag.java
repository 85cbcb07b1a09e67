/*
 * Repeats a JSP body once per user. doStartTag fetches every user from a new security delegate, or
 * only the users under the group given by zGroupId, sorts them by user name ignoring case, and
 * moves to the first one. Nested tags read the current user through getUser, the UserContext
 * method. doAfterBody writes the body just evaluated and advances with locateNextUser until the
 * list runs out. The index, users and user fields hold the iteration state shared by these calls.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.UserContext;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This tag lists all users or, if a group is specified, all the users
 * that are in that group including all subgroups, sorted by user name.
 */
public class UserListTag extends ContextBodyTagSupport implements UserContext {
    public static final String fileVersion = "#%#Id#%#";
    /**
     * The comparator holds no state, so one static instance serves every tag.
     */
    private static PredefinedComparator predefinedComparator = new PredefinedComparator();

    private static final Category logCat = Logger.getLogger(UserListTag.class.getName());
    public static final String TAG_NAME = "UserList";
    /**
     * Starts at -1 because locateNextUser increments before reading, so its first call lands on
     * position 0.
     */
    private int index = -1;
    private List users = null;
    private List allUsers = null;
    private UserInfo user = null;

    public static final String ATTR_GROUP_ID = "zGroupId";
    public static final String ATTR_MODULE = "zModule";
    public static final String ATTR_MODE = "zMode";



    public static final String[] ATTRIBUTE_NAMES = {
            ATTR_GROUP_ID, ATTR_MODULE, ATTR_MODE
    };

    private BigDecimal groupId = null;
    public void setZGroupId(String grpId) {
        // A null argument leaves any earlier group id in place; otherwise the text is parsed as a
        // BigDecimal, so "42" gives 42.
        if (grpId != null)
            groupId = new BigDecimal(grpId);
    }

    public String getZGroupId() {
        return groupId.toString();
    }

    private String moduleName = null;
    public void setZModule(String module) {
        moduleName = module;
    }

    public String getZModule() {
        return moduleName;
    }

    private String modeName = null;

    public void setZMode(String mode) {
        modeName = mode;
    }

    public String getZMode() {
        return modeName;
    }



    /** {@inheritDoc} **/
    public int doStartTag() throws JspException {
        try {
            // The full list is loaded even when the group filter below replaces users.
            allUsers = SecurityDelegateFactory.getInstance().newInstance().listAllUsers();
            if (groupId == null) {
                users = allUsers;
            } else {
                // ID.get builds a UserGroup identifier from the parsed group id, and the delegate
                // returns the users beneath that group.
                users = SecurityDelegateFactory.getInstance().newInstance().listUserDescendantsByGroup(ID.get(POType.UserGroup, groupId));
            }
            //noinspection unchecked
            Collections.sort(users, predefinedComparator);
        } catch (Exception ce) {
            // A failure while fetching or sorting is reported through throwException under the
            // user message bundle.
            throwException(logCat, "servlet.jsptags.user", "6");
        } finally {
            // Cleared in finally, on success or failure, so a reused tag instance does not carry
            // this group filter or module into its next use.
            groupId = null;
            moduleName = null;
        }
        // Reset so each start of the tag iterates from the first user.
        index = -1;
        return locateNextUser();
    }



    /** {@inheritDoc} **/
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }



    /** {@inheritDoc} **/
    public void release() {
        users = null;
        user = null;
        groupId = null;
        moduleName = null;
    }



    /** {@inheritDoc} **/
    public int doAfterBody() throws JspException {
        // The body evaluated for the current user is written out before the tag moves on to the
        // next one.
        writeLastBodyContent(logCat);
        return locateNextUser();
    }



    /** 
     * Move to the next user on the list.
     * The user is avaliable through <code>UserContext.getUser()</code> method.
     *
     * @return <code>EVAL_BODY_AGAIN</code> if a user is available, otherwise <code>SKIP_BODY</code>
     * @throws LswTagException if an exception occurs 
     */
    private int locateNextUser() throws LswTagException {
        index++;
        if (users == null)
            throwException(logCat, "servlet.jsptags.user", "4");
        // With three users, index values 0, 1 and 2 return EVAL_BODY_AGAIN and index 3 returns
        // SKIP_BODY; an empty list skips the body at once.
        if (index < users.size()) {
            user = (UserInfo) users.get(index);
            return EVAL_BODY_AGAIN;
        }
        return SKIP_BODY;
    }



    /** 
     * Returns the current user 
     *
     * @return User info
     * @throws LswTagException will never be thrown
     */
    public UserInfo getUser() throws LswTagException {
        return user;
    }



    /** {@inheritDoc} **/
    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    private static class PredefinedComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // Casts both objects to UserInfo and compares user names ignoring case, so "bob" sorts
            // before "Carol".
            return ((UserInfo) o1).getUsername().compareToIgnoreCase(((UserInfo) o2).getUsername());
        }
    }



}
