/*
 * Interprets cache control messages for the manager of the object registered as "cacheMessenger".
 * A text message holds a command with an optional argument and is sent to one of five manager
 * operations. An object message holds a RemoteCache, which is added to the same manager. Other
 * message types and unknown commands are only logged as errors, and a JMSException raised while
 * reading a message is rethrown as AlraNoException.
 */
package com.alvilin.server.ejb.cache;

import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.cache.RemoteCache;
import com.alvilin.server.CoreMessageBean;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

@CoreMessageBean(ejbImplClassName="com.alvilin.server.ejb.cache.CacheMessenger")
public class CacheMessengerCore implements AbstractMessageListenerDelegate
{
    private static Logger log = Logger.getLogger(CacheMessengerCore.class);

    private com.alvilin.core.cache.CacheMessenger getCacheMessenger()
    {
        // Looked up by name on every call rather than kept in a field, so each command reaches
        // whatever object the Registry holds at that moment.
        return Registry.getInstance().getObject("cacheMessenger",com.alvilin.core.cache.CacheMessenger.class);
    }

    public void onMessage(Message message)
            throws AlraNoException
    {
    	if(log.isDebugEnabled())
    		log.debug("hashCode "+ this.hashCode()+" Message Received : " + message);

		try {

		if(message instanceof TextMessage){
			// text is "cmd" or "cmd:arg"; any prefix up to '@' is stripped from arg
			String cmd = ((TextMessage)message).getText();
			String arg = null;
			// Only a colon after the first character splits the text: "a:b:c" gives cmd "a" and
			// arg "b:c", while ":x" keeps cmd ":x" with a null arg and ends in the unknown branch.
			int idx = cmd.indexOf(':');
			if(idx > 0){
				arg = cmd.substring(idx+1);
				cmd = cmd.substring(0,idx);
			}
			if(arg != null){
				// Same rule as for the colon: "reset:node@region" leaves arg "node@region" here,
				// which becomes "region", while an arg that starts with '@' is kept whole.
				idx = arg.indexOf('@');
				if(idx > 0){
					arg = arg.substring(idx+1);
				}
			}
			if(log.isDebugEnabled()) log.debug("cmd: " +cmd+" arg: " +arg);

			if ("resetAll".equals(cmd))
			{
				if(log.isDebugEnabled()) log.debug("doResetAll");
				getCacheMessenger().getManager().doResetAll();
			}
			else
			if ("reset".equals(cmd))
			{
				if(log.isDebugEnabled()) log.debug("doReset");
				// arg is null when the text had no colon, as with a bare "reset", and that null is
				// passed on unchanged; the same holds for turnOn and turnOff.
				getCacheMessenger().getManager().doReset(arg);
			}
			else
			if ("turnOn".equals(cmd))
			{
				if(log.isDebugEnabled()) log.debug("turnOn");
				getCacheMessenger().getManager().turnOn(arg);
			}
			else
			if ("turnOff".equals(cmd))
			{
				if(log.isDebugEnabled()) log.debug("turnOff");
				getCacheMessenger().getManager().turnOff(arg);
			}
			else
			if ("update".equals(cmd))
			{
				if(log.isDebugEnabled()) log.debug("updateRequest");
				// Any argument sent with "update" is parsed but not used.
				getCacheMessenger().getManager().updateRequest();
			}
			else
			{
				if(log.isDebugEnabled()) log.debug("Unknown");
				log.error("Unknown Cache Message : "+cmd+" ("+arg+")");
			}
		}
		else if(message instanceof ObjectMessage){
			// A payload that is not a RemoteCache fails this cast with a ClassCastException, which
			// the JMSException handler does not catch.
			RemoteCache r = (RemoteCache)((ObjectMessage)message).getObject();
			getCacheMessenger().getManager().addRemoteInfo(r);
		}
		else
		{
			log.error("Unknown Cache Message : "+message);
		}

		} catch (JMSException e) {
			throw AlraNoException.asAlraNoException(e);
		}
    }
}
