/*
 * Provides static lookups of saved searches, creating a new SavedSearchDAOImpl on every call:
 * shared searches for admin views, or one user's searches by ID, returned as raw lists.
 */
package com.alvilin.portal.viewhelper;

import com.alvilin.server.psapi.dao.SavedSearchDAO;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;

import java.util.List;

public class NavigationHelper 
	{		
		public NavigationHelper()
		{
		}
		
        public static List getAdminSavedSearches ()
        {
            SavedSearchDAO svSrch = new SavedSearchDAOImpl();
            return svSrch.findSharedSavedSearches();
        }
        
        public static List getUserSavedSearches (long userID)
        {
            SavedSearchDAO svSrch = new SavedSearchDAOImpl();
            return svSrch.findUserSavedSearches(userID);
        }
    }
