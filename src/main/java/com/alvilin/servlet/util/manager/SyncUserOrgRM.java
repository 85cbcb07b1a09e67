/*
 * Collects user names from the request and asks the security delegate to synchronize them. When
 * zUserSync is present, each parameter whose name starts with "zUserName" and whose value is not
 * blank is added to a Vector. Without zUserSync the Vector stays null, and syncUsers is still
 * called with null. An AlraNoException from the delegate is wrapped in LswServletException.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This request manager implements support for synchronizing users.
 */
public class SyncUserOrgRM extends RequestManager {
	public static final String fileVersion = "#%#Id#%#";

	public static final Category logCat = Logger.getLogger(SyncUserOrgRM.class);


	public static String getCacheKey() {
		return "UserOrg.Sync";
	}

	public SyncUserOrgRM(ServletContext context) {
	}


	public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response) throws LswServletException {
		Vector userNames = null;
		if( request.getParameter("zUserSync") != null ) {

			// build list of userNames
			userNames = new Vector();
			// Any suffix matches, so zUserName1, zUserName2 and zUserNameX are all collected, in
			// the order getParameterNames gives.
			for(Enumeration enumer = request.getParameterNames() ; enumer.hasMoreElements() ; ) {
				String param = (String)enumer.nextElement();
				if( param.startsWith("zUserName") ) {
					String name = request.getParameter(param);
					// Blank values are skipped, but a kept name is added untrimmed.
					if( name.trim().length() > 0 ) {
						if( logCat.isDebugEnabled() ) {
							logCat.debug("Syncing user " + name);
						}
						userNames.add(name);
					}
				}
			}
		}

		try {
			SecurityDelegateFactory.getInstance().newInstance().syncUsers(userNames);


		} catch( AlraNoException e ) {
			throw new LswServletException(logCat, e);
		}

		return new Result(null, null);
	}
}
