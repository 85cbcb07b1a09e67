package com.alvilin.core.security;

import java.util.HashMap;

/**
 * 
 * The PasswordChecker Interface is used by the rule based engines on password creation.<p>
 * 
 * */
public interface PasswordChecker  
{

    /**
     * Init: 
     * 
     * @param p contains the different parameters...
     * 
     * @return void
     * */
    public void init(HashMap p);
    
    
    /**
     * checkPassword(): 
     * 
     * @param pw contains the password to check
     * @param username is needed because a pw may not be the username
     * 
     * @return null if ok, else the error message
     * */
    public String checkPassword(String pw, String username);             
    

}
