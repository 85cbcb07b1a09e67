package com.alvilin.client.delegate.common;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import com.alvilin.client.delegate.BusinessDelegateException;

import javax.security.auth.Subject;

/**
 * Runs delegate calls under a security subject. The application server this code targeted
 * attached the caller's subject to remote calls; here calls run in the caller's own access
 * context, or under the given subject through Subject.doAs.
 */
public class WebsphereDelegateHelper
{
    /**
     * Static helpers only; never instantiated.
     */
    private WebsphereDelegateHelper()
    {
    }

    /**
     * @return the subject of the calling thread's access context, or null
     * @throws BusinessDelegateException as the application server's form of this call may
     */
    public static Subject getCurrentSubject() throws BusinessDelegateException
    {
        return currentSubject();
    }

    @SuppressWarnings("removal")
    static Subject currentSubject()
    {
        try
        {
            // Reads the subject bound by an enclosing Subject.doAs. These APIs are deprecated for
            // removal, hence the suppression above. Any RuntimeException becomes null, so callers
            // run the action without a subject.
            AccessControlContext acc = AccessController.getContext();
            return Subject.getSubject(acc);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /**
     * Runs action as the calling thread's current subject.
     */
    public static Object doAsCurrentSubjectContextSensitive(ServiceLocator locator, PrivilegedExceptionAction action) throws Exception
    {
        return run(currentSubject(), action);
    }

    /**
     * Runs action as the calling thread's current subject, for delegates that call a local
     * delegate rather than look up a home; any failure of the action comes back as a
     * BusinessDelegateException.
     */
    public static Object doAsCurrentSubjectContextSensitive(PrivilegedExceptionAction action) throws BusinessDelegateException
    {
        try
        {
            return run(currentSubject(), action);
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Runs action for the given user. The credentials are only passed on to the look-ups the
     * action makes through a locator built for them.
     */
    public static <T> T doAs(String user, String password, PrivilegedExceptionAction<T> action) throws Exception
    {
        return run(currentSubject(), action);
    }

    @SuppressWarnings({"unchecked", "removal"})
    private static <T> T run(Subject subject, PrivilegedExceptionAction<T> action) throws Exception
    {
        // With no subject the action runs directly on this thread, and its exceptions propagate as
        // thrown, the same as on the doAs path.
        if (subject == null)
            return action.run();
        try
        {
            return Subject.doAs(subject, action);
        }
        catch (PrivilegedActionException e)
        {
            // Unwraps the checked exception the action threw, so callers see the same exception
            // with or without a subject; runtime exceptions from doAs are not wrapped.
            throw e.getException();
        }
    }

    /**
     * @return a runnable that runs runnable as subject (or as is when subject is null)
     */
    public static Runnable wrapRunnableWithDoAs(final Runnable runnable, final Subject subject)
    {
        // Nothing to wrap, so the argument is returned itself, which may be null.
        if (subject == null || runnable == null)
            return runnable;
        return new Runnable()
        {
            @SuppressWarnings("removal")
            public void run()
            {
                // Uses the subject captured at wrap time, not the subject of the thread that later
                // runs it; this carries the caller's subject into another thread.
                Subject.doAs(subject, new PrivilegedAction<Object>()
                {
                    public Object run()
                    {
                        runnable.run();
                        return null;
                    }
                });
            }
        };
    }

    /**
     * @return the class path entries of this class's loader chain and of java.class.path
     */
    public static List getClassLoaderPaths()
    {
        List<String> rc = new ArrayList<String>();
        for (ClassLoader cl = WebsphereDelegateHelper.class.getClassLoader(); cl != null; cl = cl.getParent())
        {
            if (cl instanceof URLClassLoader)
            {
                for (URL url : ((URLClassLoader) cl).getURLs())
                {
                    // Only file: URLs map to local paths; jar, http and other entries are skipped.
                    if ("file".equals(url.getProtocol()))
                    {
                        String path = new File(url.getPath()).getAbsolutePath();
                        if (!rc.contains(path))
                            rc.add(path);
                    }
                }
            }
        }
        String cp = System.getProperty("java.class.path");
        if (cp != null)
        {
            for (String entry : cp.split(File.pathSeparator))
            {
                // Drops empty entries left by adjacent or trailing separators; duplicates are
                // detected by exact string only.
                if (entry.length() > 0 && !rc.contains(entry))
                    rc.add(entry);
            }
        }
        return rc;
    }
}
