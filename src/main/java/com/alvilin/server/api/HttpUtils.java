/*
 * Builds an HttpClient for the repository and logs in through a form post to j_security_check, but
 * only when the repository's dummy.html probe page returns a body starting with LOGIN. The
 * no-argument overload reads the repository prefix from configuration and the default credentials
 * from ServiceLocator, then delegates to the three-argument version. The login session lives in
 * the returned client's state, so callers must reuse that same client for later requests. Every
 * transport or read failure is logged and rethrown as AlraNoException.
 */
package com.alvilin.server.api;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class HttpUtils
{
	private final static Logger logger = Logger.getLogger(HttpUtils.class);
	
	public static HttpClient getRepositoryAuthenticatedHttpClient() throws AlraNoException
	{
		return getRepositoryAuthenticatedHttpClient(TWConfiguration.getInstance().getAuthoringEnvironment().getRepositoryPrefix(),
				ServiceLocator.getDefaultUser(),
				ServiceLocator.getDefaultPassword());
	}

	
	public static HttpClient getRepositoryAuthenticatedHttpClient(String rootRepositoryUrl, String user, String password) throws AlraNoException
	{
		// SimpleHttpConnectionManager(true) closes its single connection whenever it is released.
		// The 10000 ms value limits only connection setup, not reads.
		HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
		client.getParams().setParameter("http.useragent", "lombardi-httpclient");
		client.getHttpConnectionManager().getParams().setConnectionTimeout(10000); 
		
		// The code treats a probe body starting with LOGIN as a sign that it must authenticate;
		// any other body skips the login.
		GetMethod getDummy = new GetMethod(rootRepositoryUrl + "/dummy.html");
		boolean login = false;
		try
		{
			client.executeMethod(getDummy);
			String body = getDummy.getResponseBodyAsString();
			login = body.startsWith("LOGIN");
		}
		catch(HttpException e)
		{
			logger.error("Caught exception trying to contact server for dummy page [server: "+rootRepositoryUrl+"]", e);
			throw new AlraNoException("Caught exception trying to contact server for dummy page [server: "+rootRepositoryUrl+"]", e);
		}
		catch(IOException e)
		{
			logger.error("Caught exception trying to read server response for dummy page [server: "+rootRepositoryUrl+"]", e);
			throw new AlraNoException("Caught exception trying to read server response for dummy page [server: "+rootRepositoryUrl+"]", e);
		}
		finally
		{
			// Releasing here on both success and failure frees the manager's only connection
			// before the next request uses it.
			getDummy.releaseConnection();
		}
		if(!login)
		{
			logger.debug("Not logging in");
		}
		else {
			// The credentials go as form parameters. The response status and body are never
			// inspected, so a rejected login raises nothing here.
			String loginURL = rootRepositoryUrl + "/j_security_check";
			
			PostMethod authpost = new PostMethod(loginURL);
			authpost.addParameter("j_username",  user);
			authpost.addParameter("j_password",  password);
			
			try
			{
				client.executeMethod(authpost);
			}
			catch(HttpException e)
			{
				logger.error("Caught exception trying to contact server for authentication [server: "+rootRepositoryUrl+"]", e);
				throw new AlraNoException("Caught exception trying to contact server for authentication [server: "+rootRepositoryUrl+"]", e);
			}
			catch(IOException e)
			{
				logger.error("Caught exception trying to read server response for authentication page [server: "+rootRepositoryUrl+"]", e);
				throw new AlraNoException("Caught exception trying to read server response for authentication page [server: "+rootRepositoryUrl+"]", e);
			}
			finally
			{
				authpost.releaseConnection();
			}
			
			// A second fetch of the probe page follows the login post. Its body is only logged at
			// debug level and is not checked again.
			getDummy = new GetMethod(rootRepositoryUrl + "/dummy.html");
			try
			{
				client.executeMethod(getDummy);
				String cruft = getDummy.getResponseBodyAsString();
				logger.debug(cruft);
			}
			catch(HttpException e)
			{
				logger.error("Caught exception trying to contact server for dummy page [server: "+rootRepositoryUrl+"]", e);
				throw new AlraNoException("Caught exception trying to contact server for dummy page [server: "+rootRepositoryUrl+"]", e);
			}
			catch(IOException e)
			{
				logger.error("Caught exception trying to read server response for dummy page [server: "+rootRepositoryUrl+"]", e);
				throw new AlraNoException("Caught exception trying to read server response for dummy page [server: "+rootRepositoryUrl+"]", e);
			}
			finally
			{
				getDummy.releaseConnection();
			}
		}

		// Returned whether or not a login took place.
		return client;
	}
}
