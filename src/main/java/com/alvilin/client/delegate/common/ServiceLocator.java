package com.alvilin.client.delegate.common;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

/**
 * JNDI look-up of the server's resources: EJB homes under "ejb/...", JMS factories and topics
 * under "jms/...", and the UserTransaction. Look-ups are cached per locator. The default
 * instance uses the JNDI environment of the process (jndi.properties, system properties); other
 * instances name a provider URL and optionally credentials.
 */
public class ServiceLocator
{
    private static final Logger log = Logger.getLogger(ServiceLocator.class);

    /**
     * Names tried, in order, for the UserTransaction.
     */
    private static final String[] USER_TRANSACTION_NAMES = {"java:comp/UserTransaction", "UserTransaction", "jta/usertransaction"};

    /**
     * Created lazily by getDefaultInstance. resetServiceLocator replaces it, and the stored
     * defaults apply to any later lazy creation.
     */
    private static ServiceLocator defaultInstance;
    private static String defaultUser;
    private static String defaultPassword;

    private final String providerUrl;
    private final String user;
    private final String password;
    /**
     * A concurrent map, because lookup is not synchronized. Two threads may look up the same name
     * at once, and the last put wins.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    private InitialContext context;
    private Subject subject;

    public ServiceLocator()
    {
        this(null, null, null);
    }

    public ServiceLocator(String providerUrl)
    {
        this(providerUrl, null, null);
    }

    public ServiceLocator(String providerUrl, String user, String password)
    {
        this.providerUrl = providerUrl;
        this.user = user;
        this.password = password;
    }

    /**
     * Synchronized with resetServiceLocator, so callers never see the default half-replaced.
     */
    public static synchronized ServiceLocator getDefaultInstance()
    {
        if (defaultInstance == null)
            defaultInstance = new ServiceLocator(null, defaultUser, defaultPassword);
        return defaultInstance;
    }

    /**
     * Replaces the default instance by one that looks up with the given credentials.
     */
    public static synchronized void resetServiceLocator(String user, String password)
    {
        // References to the old default instance keep their old credentials and cache.
        defaultUser = user;
        defaultPassword = password;
        defaultInstance = new ServiceLocator(null, user, password);
    }

    public static synchronized String getDefaultUser()
    {
        return defaultUser;
    }

    public static synchronized String getDefaultPassword()
    {
        return defaultPassword;
    }

    public String getProviderUrl()
    {
        return providerUrl;
    }

    public String getUser()
    {
        return user;
    }

    protected synchronized InitialContext getInitialContext() throws NamingException
    {
        if (context == null)
        {
            Hashtable<String, String> env = new Hashtable<String, String>();
            if (providerUrl != null)
                env.put(Context.PROVIDER_URL, providerUrl);
            // Credentials are added only when there is a user; a password without a user is
            // ignored.
            if (user != null)
            {
                env.put(Context.SECURITY_PRINCIPAL, user);
                if (password != null)
                    env.put(Context.SECURITY_CREDENTIALS, password);
            }
            // With no settings, the no-argument constructor takes the JNDI environment from the
            // process alone.
            context = env.isEmpty() ? new InitialContext() : new InitialContext(env);
        }
        return context;
    }

    /**
     * @return the object bound under name; cached after the first look-up
     */
    public Object lookup(String name) throws NamingException, ServiceLocatorException
    {
        Object rc = cache.get(name);
        // A null result is never cached, since ConcurrentHashMap rejects null values; the
        // NamingException below is thrown instead.
        if (rc == null)
        {
            rc = getInitialContext().lookup(name);
            if (rc == null)
                throw new NamingException("Nothing bound under " + name);
            cache.put(name, rc);
            if (log.isDebugEnabled())
                log.debug("Looked up " + name + (providerUrl == null ? "" : " at " + providerUrl));
        }
        return rc;
    }

    /**
     * @return the object bound under name, narrowed to type (needed for remote homes)
     */
    @SuppressWarnings("unchecked")
    public <T> T lookup(String name, Class<T> type) throws NamingException, ServiceLocatorException
    {
        Object o = lookup(name);
        // Objects already of the requested type skip narrow, which remote home stubs generally
        // need.
        if (type.isInstance(o))
            return (T) o;
        try
        {
            // narrow reports a type mismatch with ClassCastException, which is rethrown as a
            // NamingException so callers handle a single type.
            return (T) PortableRemoteObject.narrow(o, type);
        }
        catch (ClassCastException e)
        {
            NamingException ne = new NamingException(name + " is not a " + type.getName());
            ne.setRootCause(e);
            throw ne;
        }
    }

    /**
     * Hook to wrap EJB homes for this locator's credentials; homes are used as looked up.
     */
    public <T> T proxyEJBHome(T home)
    {
        return home;
    }

    /**
     * Tries each name in order and returns the first that resolves. Results are not cached, unlike
     * lookup, and if every name fails the last NamingException is thrown.
     */
    public UserTransaction getUserTransaction() throws NamingException
    {
        NamingException last = null;
        for (String name : USER_TRANSACTION_NAMES)
        {
            try
            {
                return (UserTransaction) getInitialContext().lookup(name);
            }
            catch (NamingException e)
            {
                last = e;
            }
        }
        throw last;
    }

    /**
     * @return the subject of the calling thread, or an empty subject naming nobody when there is
     *         none
     */
    public synchronized Subject getSubject()
    {
        // Re-evaluated on every call, so the stored subject reflects only the thread of the last
        // caller.
        Subject current = WebsphereDelegateHelper.currentSubject();
        subject = current != null ? current : new Subject();
        return subject;
    }

    /**
     * Forgets cached look-ups, e.g. after the server restarted.
     */
    public synchronized void clearCache()
    {
        // Dropping the context makes the next look-up build a new InitialContext with the same
        // settings.
        cache.clear();
        context = null;
    }
}
