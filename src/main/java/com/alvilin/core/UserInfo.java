package com.alvilin.core;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.routing.Address;
import com.alvilin.core.routing.Addressable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the server knows about a user: id, login name and the user's attributes (among them the
 * full name under "Full Name").
 */
public class UserInfo implements Serializable, Addressable {

    private static final long serialVersionUID = 1L;

    /** the attribute holding the user's full name */
    public static final String ATTRIBUTE_FULL_NAME = "Full Name";

    private ID<POType.User> userId;
    private String username;
    private Map userData = new HashMap();

    public UserInfo() {
    }

    public ID<POType.User> getUserId() {
        return userId;
    }

    public void setUserId(ID<POType.User> userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map getUserData() {
        return userData;
    }

    public void setUserData(Map userData) {
        // Null becomes an empty map, so getFullname can read it without a check. A non-null map is
        // kept as given, not copied.
        this.userData = userData == null ? new HashMap() : userData;
    }

    /**
     * The address that sends a task to this user.
     */
    public Address getSendToAddress() {
        // The username is used as it stands and may still be null.
        return Address.toUser(username);
    }

    /**
     * Returns the full name, or the login name when none is known.
     */
    public String getFullname() {
        Object fullName = userData.get(ATTRIBUTE_FULL_NAME);
        // A blank full name counts as missing. The result is then the login name, which is null
        // until setUsername is called.
        if (fullName == null || fullName.toString().trim().length() == 0) {
            return username;
        }
        return fullName.toString();
    }

    /**
     * Returns "Full Name (login)" when a full name differing from the login name is known, else
     * the login name.
     */
    public String getQualifiedName() {
        String fullName = getFullname();
        // getFullname falls back to the login name, so equality here means no full name is known.
        // Otherwise the result is, for example, "Ann Lee (alee)".
        if (fullName == null || fullName.equals(username)) {
            return username;
        }
        return fullName + " (" + username + ")";
    }

    public String toString() {
        return "UserInfo[" + userId + ", " + username + "]";
    }
}
