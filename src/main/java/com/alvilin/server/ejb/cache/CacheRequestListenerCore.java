/*
 * Applies cache-control JMS messages to two cache managers, the servlet-side CacheManager and
 * ServerCacheManager, through a private proxy that passes every call to both in that order. A text
 * message carries a command name, with an optional argument after a colon. An object message
 * carries a RemoteCache that is registered with both managers. Any failure is rethrown as an
 * AlraNoException.
 */
package com.alvilin.server.ejb.cache;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.cache.CacheManagerInterface;
import com.alvilin.core.cache.RemoteCache;
import com.alvilin.server.CoreMessageBean;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;
import com.alvilin.servlet.util.CacheManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

@CoreMessageBean(ejbImplClassName="com.alvilin.server.ejb.cache.CacheRequestListenerBean")
public class CacheRequestListenerCore implements AbstractMessageListenerDelegate
{
    private static final String CLASS_NAME = CacheRequestListenerCore.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    public CacheRequestListenerCore() 
    {
    	logger.log(Level.FINE, "<init>");
    }
    
   	public void onMessage (Message message) throws AlraNoException
   	{
   		final String METHOD_NAME = "onMessage";
   		
		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"onMessage("+message+")");
		
		try
		{
			// The proxy is rebuilt for each message from the current singleton instances, in this
			// order, so the servlet-side manager is called before the server one.
			List<CacheManagerInterface> cacheMgrs = Arrays.asList(new CacheManagerInterface[] {
					CacheManager.getInstance(), ServerCacheManager.getInstance()
			});
			CacheManagerInterface proxy = new ProxyCacheManager(cacheMgrs);
						
			if(message instanceof TextMessage)
			{
				String cmd = ((TextMessage)message).getText();
				String arg = null;
				// The text is split at the first colon only when that colon is after position 0:
				// "reset:foo" gives cmd "reset" and arg "foo", while ":foo" or "reset" leave the
				// whole text as cmd and arg null.
				int idx = cmd.indexOf(':');
				if(idx > 0)
				{
					arg = cmd.substring(idx+1);
					cmd = cmd.substring(0,idx);
				}
				
				if(arg != null)
				{
					// Only the part after the first '@' is kept, and only when the '@' is after
					// position 0: "turnOn:x@cacheA" yields arg "cacheA", while an arg of "@cacheA"
					// is kept whole.
					idx = arg.indexOf('@');
					if(idx > 0)
					{
						arg = arg.substring(idx+1);
					}
				}
				
				if(logger.isLoggable(Level.FINE))
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "cmd: "  + cmd + " arg: " + arg );
				
				if("resetAll".equals(cmd))
				{
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "doResetAll");
					proxy.doResetAll();
				}
				else if("reset".equals(cmd))
				{
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "doReset");
					proxy.doReset(arg);
				}
				else if("turnOn".equals(cmd))
				{
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "turnOn");
					proxy.turnOn(arg);
				}
				else if("turnOff".equals(cmd))
				{
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "turnOff");
					proxy.turnOff(arg);
				}
				else if("update".equals(cmd))
				{
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "updateRequest");
					proxy.updateRequest();
				}
				else
				{
					// Unknown commands are only logged at FINE level and raise no error.
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Unknown Cache Message : "  + cmd + " (" + arg + ")");
				}
			}
			else if(message instanceof ObjectMessage)
			{
				// The cast throws ClassCastException if the payload is not a RemoteCache, and the
				// catch below wraps that exception.
				RemoteCache r = (RemoteCache)((ObjectMessage)message).getObject();
				proxy.addRemoteInfo(r);
			}
			else
			{
				logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Unknown Cache Message : "  + message);
			}
		}
		catch(Exception e)
		{
			throw AlraNoException.asAlraNoException(e);
		}
    }

   	/**
   	 * Calls each wrapped manager in list order; an exception from one manager stops the loop, so
   	 * the managers after it miss that call.
   	 */
   	private static class ProxyCacheManager implements CacheManagerInterface
   	{
   		private List<CacheManagerInterface> cacheMgrs;
   		
   		ProxyCacheManager(List<CacheManagerInterface> cacheMgrList) {
   			// Copies the given list, so later changes to the caller's list do not affect this
   			// proxy.
   			this.cacheMgrs = new LinkedList<CacheManagerInterface>(cacheMgrList); 
   		}
   		
		public void doReset(String cache) {
			for(CacheManagerInterface cmgr : cacheMgrs) {
				cmgr.doReset(cache);
			}
		}

		public void doResetAll() {
			for(CacheManagerInterface cmgr : cacheMgrs) {
				cmgr.doResetAll();
			}
		}

		public void turnOn(String cache) {
			for(CacheManagerInterface cmgr : cacheMgrs) {
				cmgr.turnOn(cache);
			}
		}

		public void turnOff(String cache) {
			for(CacheManagerInterface cmgr : cacheMgrs) {
				cmgr.turnOff(cache);
			}
		}

		public void updateRequest() {
			for(CacheManagerInterface cmgr : cacheMgrs) {
				cmgr.updateRequest();
			}
		}

		public void addRemoteInfo(RemoteCache info) {
			for(CacheManagerInterface cmgr : cacheMgrs) {
				cmgr.addRemoteInfo(info);
			}
		}
		
   	}
}
