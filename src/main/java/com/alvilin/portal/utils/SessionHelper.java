/*
 * Reads and writes the current user's data in an HTTP session under fixed attribute keys, and
 * offers a static cookie lookup on a request. The login user, the user in effect and an assumed
 * user are kept under separate keys, and setting an assumed user also replaces the user in effect.
 */
package com.alvilin.portal.utils;

import com.alvilin.psapi.data.User;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionHelper
{
	HttpSession session;

	public SessionHelper(HttpSession session)
	{
		this.session = session;
	}

	public long getUserId()
	{
		// The id is stored as a string; -1 marks a missing id, and a non-numeric value makes
		// parseLong throw NumberFormatException.
		String id = (String) session.getAttribute("userId");
		if (id != null)
			return Long.parseLong(id);
		return -1;
	}

	public void setUserId(long userId)
	{
		session.setAttribute("userId", Long.toString(userId));
	}

	public User getLoggedInUser()
	{
		return (User) session.getAttribute("loginUser");
	}

	public void setLoggedInUser(User user)
	{
		session.setAttribute("loginUser", user);
	}

	public User getUser()
	{
		return (User) session.getAttribute("user");
	}

	public void setUser(User user)
	{
		session.setAttribute("user", user);
	}

	public void setAssumedUser(User user)
	{
		// Writing both keys makes getUser return the assumed user from then on, while
		// getLoggedInUser still returns the login user.
		session.setAttribute("assumeUser", user);
		session.setAttribute("user", user);
	}

	public User getAssumedUser()
	{
		return (User) session.getAttribute("assumeUser");
	}
	
	public boolean isUserAssumed(User user)
	{
		User assumed = getAssumedUser();
		// False when nothing is assumed; otherwise true only when the assumed user's id differs
		// from the given user's, so assuming oneself does not count.
		return assumed != null && assumed.getUserID() != user.getUserID();
	}

    /**
     * Utility method to get the value of a particular cookie from a Servlet
     * request. Returns null if there is no such cookie.
     */
    public static String getCookieValue(HttpServletRequest req, String cookieName) {
    	Cookie[] cks = req.getCookies();
        if (cks != null) {
            for (int i = 0; i < cks.length; i++) {
                // The first cookie with a matching name wins; a request with no cookies gives
                // null.
                if (cks[i].getName().equals(cookieName))
                    return cks[i].getValue();
            }
        }
    	return null;
    }


}
