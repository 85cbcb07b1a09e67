/*
 * Maps request parameters onto a new User through an AutoMapper built for User.class. The mapper
 * is created on the first call to execute and reused for every later request. execute logs the
 * mapped user and returns null.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.psapi.data.User;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This request manager implements support for creating a user.
 */
public class UserAddRM extends RequestManager {
	public static final String fileVersion = "#%#Id#%#";

	public static final Category logCat = Logger.getLogger(UserAddRM.class.getName());

	private AutoMapper autoMapper = null;

	public static String getCacheKey() {
		return "User.Add";
	}

	public UserAddRM(ServletContext context) {
	}

	public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response) throws LswServletException {
		// buildAutoMapper is synchronized and checks again, so a request that loses the race to
		// build the mapper returns without replacing it.
		if( autoMapper == null ) {
			buildAutoMapper();
		}

		User user = new User();

		autoMapper.map(user, request);

		if( logCat.isDebugEnabled() ) {
			logCat.debug(user.toString());
		}

		return null;
	}


	private synchronized void buildAutoMapper() throws LswServletException {
		if( autoMapper != null ) {
			return;
		}

		autoMapper = new AutoMapper(User.class);

		if( logCat.isDebugEnabled() ) {
			logCat.debug(autoMapper.toString());
		}
	}
}
