/*
 * Processes the internal-user admin forms and the change-password form, dispatching on zAction to
 * delete, add, changePW or update. Each helper validates request fields and works through the
 * security provider delegate. It returns a ReturnResult whose returnMsg carries a localized error,
 * an exception message, or, for changePW, the marker "nextPage"; add, update and delete return
 * null on success. execute turns a non-null ReturnResult into a Result carrying that message and
 * echoes form fields back for add and update. Otherwise it falls through to a Result that only
 * preserves zRetDone and zFilter.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.SecurityProviderDelegate;
import com.alvilin.client.delegate.SecurityProviderDelegateFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.ProviderUserFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.ReturnResult;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.UserInfo;
import com.alvilin.core.security.PasswordChecker;
import com.alvilin.core.security.SimplePasswordChecker;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * RequestManager. This class handles the processing
 * of adding, deleting, updating, or changing password of Internal Users
 */

public class InternalUserChangeRM extends RequestManager
{
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(InternalUserChangeRM.class.getName());

    public static String getCacheKey() {
        return "InternalUser.Change";
    }

  //------------------------------------------------------------

    /** Constructor
    *@param servContext ServletContext for the application.
    */
    public InternalUserChangeRM(ServletContext servContext)
    {
    }

  //------------------------------------------------------------

    @Override
    public Result execute(ServletContext servContext, LswRequestWrapper request, HttpServletResponse response)
    throws LswServletException
    {

        String action = request.getParameter("zAction");
        if (logCat.isDebugEnabled())
            logCat.debug("EXECUTING InternalUserRM--" + action);

        ReturnResult res;
        // zAction is compared case-sensitively, so "Delete" matches no branch and goes straight to
        // the default Result at the end.
        if (action.equals("delete"))
        {
            // A non-null ReturnResult means deletion was refused or failed; null means it
            // succeeded, and control drops to the default Result below.
            if ((res = executeDelete(servContext, request)) != null)
            {    Result r = new Result(null, res.returnMsg);
                 return r;
            }
        }
        else if (action.equals("add"))
        {
            if ((res = executeAdd(servContext, request)) != null)
            {
                Result r = new Result( null, res.returnMsg);

                //parameters for the retry JSP
                r.addparam.put("zUserId", request.getParameter("zUserId"));
                // Name fields pass through convertQuotes with "&#39;" before being sent back,
                // while the other echoed values go back as submitted; zAction is echoed as "Add"
                // with a capital, unlike the lowercase value dispatched on.
                r.addparam.put("zFullName",StringUtilities.convertQuotes(request.getParameter("zFullName"),"&#39;") );
                r.addparam.put("zUserName", StringUtilities.convertQuotes(request.getParameter("zUserName"),"&#39;"));
                r.addparam.put("zPassword", request.getParameter("zPassword"));
                r.addparam.put("zConfirmPassword", request.getParameter("zConfirmPassword"));
                r.addparam.put("zDisableUser", request.getParameter("zDisableUser"));
                r.addparam.put("zPasswordExp", request.getParameter("zPasswordExp"));
                r.addparam.put("zLastLogin", request.getParameter("zLastLogin"));
                r.addparam.put("zAction", "Add");
                r.addparam.put("zRetDone",request.getParameter("zRetDone"));
                r.addparam.put("zFilter", request.getParameter("zFilter"));

                return r;
            }
        }
        else if (action.equals("changePW"))
        {
            //should not go to noredir page
           request.getRequest().setAttribute("noredir", null);

           // executeChangePW never returns null, so this branch always returns and changePW never
           // reaches the default Result.
           if ((res = executeChangePW(servContext, request)) != null)
           {
                if (res.returnMsg.equals("nextPage"))
                {
                		//go to the page that the user was trying to access
                        String nextPage = request.getRequest().getParameter("zAfterLoginPage");
                        if(nextPage == null || nextPage.equals("") || !isLocalPage(nextPage))
                        	nextPage = "tm_taskmanager.lsw";
						Result r = new Result(nextPage, null);
                        return r;
                }

		        // On failure, a zUpdate parameter selects the page named by the
		        // com.alvilin.PASSWORD_EXPIRE_PAGE context init parameter; without it the message
		        // is returned with a null page.
		        if (request.getParameter("zUpdate") != null)
		        {
		            Result r = new Result(servContext.getInitParameter("com.alvilin.PASSWORD_EXPIRE_PAGE"), res.returnMsg);
		            return r;
		        }

				Result r = new Result( null, res.returnMsg);
   	            return r;
		   }
        }
        else if (action.equals("update"))
        {
            // Same pattern as add: on a non-null result the form values are echoed back, here with
            // zAction set to "Update".
            if ((res = executeUpdate(servContext, request)) != null)
            {
                Result r = new Result( null, res.returnMsg);

                //parameters for the retry JSP
                r.addparam.put("zUserId", request.getParameter("zUserId"));
                r.addparam.put("zFullName", StringUtilities.convertQuotes(request.getParameter("zFullName"),"&#39;") );
                r.addparam.put("zUserName", StringUtilities.convertQuotes(request.getParameter("zUserName"),"&#39;"));
                r.addparam.put("zPassword", request.getParameter("zPassword"));
                r.addparam.put("zConfirmPassword", request.getParameter("zConfirmPassword"));
                r.addparam.put("zDisableUser", request.getParameter("zDisableUser"));
                r.addparam.put("zPasswordExp", request.getParameter("zPasswordExp"));
                r.addparam.put("zLastLogin", request.getParameter("zLastLogin"));
                r.addparam.put("zAction", "Update");
                r.addparam.put("zRetDone",request.getParameter("zRetDone"));
                r.addparam.put("zFilter", request.getParameter("zFilter"));

                return r;

            }
        }


        //pass back the previous condition, if any, before update/add/delete
        Result r = new Result(null, null);
        // Reached after a successful add, update or delete, or for an unrecognised action.
        r.addparam.put("zRetDone",request.getParameter("zRetDone"));
        r.addparam.put("zFilter",request.getParameter("zFilter"));
        return r;

    }

  //------------------------------------------------------------
    /**
     * Returns true if the page refers to a location within this application
     * (no scheme and no host).
     */
    private static boolean isLocalPage(String page)
    {
        // Backslashes are normalised first, so a value starting with two backslashes is treated
        // like one starting with "//", a network-path reference, and is rejected before parsing.
        if (page.replace('\\', '/').startsWith("//"))
            return false;
        try
        {
            URI uri = new URI(page);
            // Relative paths such as "tm_taskmanager.lsw" pass; anything with a scheme such as
            // "http:" or "javascript:", or with an authority, is refused, and unparsable strings
            // also return false.
            return uri.getScheme() == null && uri.getAuthority() == null;
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

  //------------------------------------------------------------
    /**
     * Check passwords for null, compare them, verify the old password
     * and finally call saveProviderUser() on security provider instance.
     */
    public ReturnResult executeChangePW(ServletContext servContext, LswRequestWrapper request)
    throws LswServletException
    {
        String currPW = request.getParameter("current_pw");
        String newPW = request.getParameter("new_pw");
        String newPWRetype = request.getParameter("confirm_new_pw");
        // The target user is taken from getSessionUid rather than from any request parameter.
        ID<POType.User> uid = getSessionUid(request);

        //Validate fields
        if (currPW == null || currPW.equalsIgnoreCase(""))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Old_Password");
            return ret;
        }
        if (newPW == null || newPW.equalsIgnoreCase(""))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_New_Password");
            return ret;
        }
        // Only the new password and its retype are trimmed, so " abc " and "abc" match each other,
        // while the current password is checked exactly as typed.
        newPW = newPW.trim();
        if (newPWRetype == null || newPWRetype.equalsIgnoreCase(""))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Confirm_New_Password");
            return ret;
        }
        newPWRetype = newPWRetype.trim();
        if (!newPW.equals(newPWRetype))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Password_Mismatch");
            return ret;
        }
        try
        {
           // The session uid is resolved to a username, then the provider user with that name is
           // loaded, and the current password is authenticated against that provider user.
           UserInfo user = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(uid, null);

           SecurityProviderDelegate secDel = SecurityProviderDelegateFactory.getInstance().newInstance();
           String name = user.getUsername();

           ProviderUser provuser = secDel.getProviderUserByName(name);
           if (!provuser.authenticate(currPW))
           {
                ReturnResult ret = new ReturnResult();
                ret.returnMsg = MessageCache.getInstance().
                    getMessage("servlet.util.manager.Internal_User.Wrong_Old_Password");
                return ret;
           }
           else if(newPW.equals(currPW))
           {
               ReturnResult ret = new ReturnResult();
               ret.returnMsg = MessageCache.getInstance().
                   getMessage("servlet.util.manager.Internal_User.New_Old_Password_Same");
               return ret;
           }

           provuser.changePassword(newPW);
           secDel.saveProviderUser(provuser);
        }
        catch(Exception e)
        {
           logCat.error("Could not update InternalUser", e);
           ReturnResult ret = new ReturnResult();
           ret.returnMsg = e.getMessage();
           return ret;
        }

        // changed: execute goes on to the page the user was trying to access
        ReturnResult ret = new ReturnResult();
        // The literal "nextPage" is the success signal that execute checks for; every other
        // returnMsg is treated as an error message.
        ret.returnMsg = "nextPage";
        return ret;
   }




  //------------------------------------------------------------

    /**
     * Validate fullname, check password for null and compare passwords
     * and finally call saveProviderUser() on security provider instance.
     */
    public ReturnResult executeUpdate(ServletContext servContext, LswRequestWrapper request)
    throws LswServletException
    {
        // zUserId must be numeric; otherwise BigDecimal throws NumberFormatException before any
        // validation message can be built, and the exception propagates out of execute.
        ID<POType.ProviderUser> crmid = ID.get(POType.ProviderUser, new BigDecimal(request.getParameter("zUserId")));
        String fullName = request.getParameter("zFullName");
        String password = request.getParameter("zPassword");
        String confirmpw = request.getParameter("zConfirmPassword");

        //Validate fields
        if (fullName == null || fullName.equalsIgnoreCase(""))
        {
            ReturnResult ret = new ReturnResult();
            if (logCat.isDebugEnabled())
                logCat.debug("Not valid fullname");
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_FullName");
            return ret;
        }
        if (password == null || password.equalsIgnoreCase(""))
        {
            ReturnResult ret = new ReturnResult();
            if (logCat.isDebugEnabled())
                logCat.debug("Not a valid password");
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_Password");
            return ret;
        }

        if (confirmpw == null || confirmpw.equalsIgnoreCase(""))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_ConfirmPW");
            return ret;
        }

        // Only this comparison trims; the untrimmed password is what is later compared with the
        // stored value and passed to changePassword.
        if (!password.trim().equals(confirmpw.trim()))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().getMessage("servlet.util.manager.Internal_User.Password_Mismatch");
            return ret;
        }


        String isUserDisabled= request.getParameter("zDisableUser");
        boolean bUserDisabled = false;
        // Any value for zDisableUser, even an empty one, counts as checked, since browsers omit
        // unchecked checkboxes from the submitted form.
        if(isUserDisabled != null)
            //Checkbox on the JSP is checked
            bUserDisabled = true;

        if (logCat.isDebugEnabled())
            logCat.debug("Updating InternalUser = " + crmid);

        try
        {
           SecurityProviderDelegate secDel = SecurityProviderDelegateFactory.getInstance().newInstance();
           ProviderUser provuser = secDel.getProviderUser(crmid);
           provuser.setIsDisabled(bUserDisabled);
           provuser.setFullName(fullName);
           // changePassword is called only when the submitted password differs from what getPasswd
           // returns, so submitting exactly that value leaves the password unchanged.
           if (!password.equals(provuser.getPasswd()))
                   provuser.changePassword(password);
           secDel.saveProviderUser(provuser);
        }
        catch(Exception e)
        {
           logCat.error("Could not update InternalUser", e);
           ReturnResult ret = new ReturnResult();
           ret.returnMsg = e.getMessage();
           return ret;
        }
        // null tells execute the update succeeded, so it returns the default Result.
        return null;
    }

    /**
     * Validate user name and fullname, check password for null and compare passwords
     * and finally call saveProviderUser() on security provider instance.
     */
    public ReturnResult executeAdd(ServletContext servContext, LswRequestWrapper request)
    throws LswServletException
    {
        String userName = request.getParameter("zUserName"); // User name
        String fullName = request.getParameter("zFullName");
        String password = request.getParameter("zPassword");
        String confirmpw = request.getParameter("zConfirmPassword");

        //Validate fields
        if (userName == null || (userName = userName.trim()).length() == 0)
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_Name");
            return ret;
        }
        if (fullName == null || (fullName = fullName.trim()).length() == 0)
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_FullName");
            return ret;
        }
        if (password == null || (password = password.trim()).length() == 0)
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_Password");
            return ret;
        }
        if (confirmpw == null || (confirmpw = confirmpw.trim()).length() == 0)
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().
                getMessage("servlet.util.manager.Internal_User.Enter_Valid_ConfirmPW");
            return ret;
        }

        if (!password.equals(confirmpw))
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = MessageCache.getInstance().getMessage("servlet.util.manager.Internal_User.Password_Mismatch");
            return ret;
        }
        PasswordChecker pw = new SimplePasswordChecker();
        // checkPassword returns null when the password is acceptable and otherwise a message,
        // which the second call fetches again to become returnMsg.
        if (pw.checkPassword(password, userName) != null)
        {
            ReturnResult ret = new ReturnResult();
            ret.returnMsg = pw.checkPassword(password, userName);
            return ret;
        }

        String isUserDisabled= request.getParameter("zDisableUser");
        boolean bUserDisabled = false;
        if(isUserDisabled != null)
            //Checkbox on the JSP is checked
            bUserDisabled = true;

        if (logCat.isDebugEnabled())
            logCat.debug("Adding InternalUser = ");

        try
        {
           SecurityProviderDelegate secDel = SecurityProviderDelegateFactory.getInstance().newInstance();


           ProviderUser provuser = new ProviderUser();
           // if the provider user exists in database
           if (secDel.getProviderUserByName(userName) != null)
           {
                ReturnResult ret = new ReturnResult();
                ret.returnMsg = MessageCache.getInstance().getMessage("servlet.util.manager.Internal_User.UserName_Exists", userName);
                return ret;
           }

           provuser.setUserName(userName);
           provuser.setIsDisabled(bUserDisabled);
           provuser.setFullName(fullName);
           provuser.changePassword(password);

           // Group membership is updated by username only after the provider user is saved; if
           // saving throws, this step is skipped and the exception message is returned.
           SecurityProviderDelegateFactory.getInstance().newInstance().saveProviderUser(provuser);
           SecurityDelegateFactory.getInstance().newInstance().updateGroupMembership(userName);
        }
        catch(Exception e)
        {
           logCat.error("Could not add InternalUser", e);
           ReturnResult ret = new ReturnResult();
           ret.returnMsg = e.getMessage();
           return ret;
        }

        return null;
    }


    /**
     * Delete ProviderUser from security provider instance.
     */
    public ReturnResult executeDelete(ServletContext servContext, LswRequestWrapper request)
    throws LswServletException
    {
        ID<POType.ProviderUser> userId = ID.get(POType.ProviderUser, new BigDecimal(request.getParameter("zUserId")));
        if (logCat.isDebugEnabled())
            logCat.debug("Deleting InternalUser = " + userId);

        try
        {
          //Check if user to be deleted is same as logged in user.If so return error.
          ProviderUser provUser = ProviderUserFactory.getInstance().findByPrimaryKey(userId);
          UserInfo dbuser = SecurityDelegateFactory.getInstance().newInstance().getUserByName(provUser.getUserName());
          if(dbuser != null)
          {
              BigDecimal loggedInUid = (BigDecimal)request.getRequest().getSession().getAttribute("com.alvilin.SESSION_UID_KEY");
              BigDecimal dbUserId = ID.getBigDecimal(dbuser.getUserId());
              if( dbUserId.equals(loggedInUid) ) {
                  ReturnResult ret = new ReturnResult();
                  // This message is a fixed English string, unlike the other errors, which come
                  // from MessageCache.
                  ret.returnMsg = "Can't delete yourself";
                  return ret;
              }
          }
          SecurityProviderDelegate secDel = SecurityProviderDelegateFactory.getInstance().newInstance();
          secDel.deleteProviderUser(userId);
        }
        catch(Exception re)
        {
           // Errors from lookup or deletion are not logged here; only their message is returned
           // for execute to show.
           ReturnResult ret = new ReturnResult();
           ret.returnMsg = re.getMessage();
           return ret;
        }
        return null;
    }

}
