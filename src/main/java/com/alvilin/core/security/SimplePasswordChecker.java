package com.alvilin.core.security;

import com.alvilin.core.util.MessageCache;

import java.util.HashMap;

public class SimplePasswordChecker implements PasswordChecker  
{
    /**
     * simple holder for param input..
     * */
    private HashMap _p = null;




    /**
     * Init: 
     * 
     * @param p contains the different parameters...
     * 
     * @return void
     * */
    public void init(HashMap p)
    {
        this._p = p;
    }
    
    
    /**
     * 
     * check if password is bigger then 5 chars and is not username...
     * @return null if everything is ok, errormessage if not.
     */    
    public String checkPassword(String pw, String username)
    {
        // Null or fewer than 6 characters is rejected; exactly 6 passes.
        if (pw == null || pw.length() < 6) 
        {
            return MessageCache.getInstance().getMessage("servlet.util.manager.Internal_User.Invalid_Password_Length");
        }
        
        // Case is ignored, so "Admin1" is rejected for user "admin1".
        if (pw.equalsIgnoreCase(username)) 
        {
            return MessageCache.getInstance().getMessage("servlet.util.manager.Internal_User.Error_Username_Is_Password");
            
        }
            
        // Null means the password is accepted.
        return null;
    }
    
}
