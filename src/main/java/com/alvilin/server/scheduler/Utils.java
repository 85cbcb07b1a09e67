/*
 * Starts named threads for the scheduler, running them under the caller's security subject when
 * the platform property names WebSphere 6.1. EJBThreadRootRunnable is a base for thread bodies
 * that carry their own subject. Subclasses pass work to executeRunnable, which wraps it the same
 * way and afterwards empties the thread's thread-local storage by reflection on Thread.
 */
package com.alvilin.server.scheduler;

import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.utility.ApplicationServerPlatform;

import java.lang.reflect.Field;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class Utils {


  private final static Logger logCat = Logger.getLogger(Utils.class);
  
  private Utils() {
    
  }
  
  public static void startThread(Runnable runnableParam, String threadName, boolean isDaemon) {
    Runnable runnable;
    
    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
      try {
        // The subject is read on the calling thread, before the new thread exists; if that fails,
        // the thread still starts, without the subject.
        Subject subject = WebsphereDelegateHelper.getCurrentSubject();
        runnable = WebsphereDelegateHelper.wrapRunnableWithDoAs(runnableParam, subject);
      } catch (AlraNoException e) {
        logCat.error("Exception getting current subject, can't start thread with current subject", e);
        runnable = runnableParam;
      }
    } else runnable = runnableParam;

    Thread t = new Thread(runnable, threadName);
    t.setDaemon(isDaemon);
    t.start();
  }
  
  /**
   * No wrapping here, because an EJBThreadRootRunnable applies its own subject inside
   * executeRunnable.
   */
  public static void startThread(EJBThreadRootRunnable runnable, String threadName, boolean isDaemon) {

    Thread t = new Thread(runnable, threadName);
    t.setDaemon(isDaemon);
    t.start();
  }

  public static abstract class EJBThreadRootRunnable implements Runnable {
    private static Field threadLocalsField;
    
    private Subject subject;
    
    static {
      try {
        // If this lookup fails, the field stays null, and every later cleanup fails inside its
        // catch block and is only logged.
        threadLocalsField = Thread.class.getDeclaredField("threadLocals");
        threadLocalsField.setAccessible(true);
        System.out.println("EJBThreadRootRunnable initialized");
      } catch (Throwable t) {
        t.printStackTrace(System.out);
        logCat.error(t);
      }
    }
        
    public EJBThreadRootRunnable(Subject subject) {
      this.subject = subject;
    }

    protected void executeRunnable(Runnable runnable) {
      try {
        // The finally block clears thread locals even when the work throws; the exception still
        // reaches the caller.
        wrapRunnable(runnable).run();
      }
      finally {
        cleanupThreadLocals();
      }
    }
    
    protected Runnable wrapRunnable(Runnable runnable) {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        return WebsphereDelegateHelper.wrapRunnableWithDoAs(runnable, subject);
      else
        return runnable;
    }
    
    private void cleanupThreadLocals() {
      try {
          Thread thread = Thread.currentThread();
          
          Object obj = threadLocalsField.get(thread);
          // Otherwise, including when the field is null, the thread's whole thread-local table is
          // discarded.
          if (obj instanceof Map)
            ((Map)obj).clear();
          else
            threadLocalsField.set(thread, null);
      } catch (Throwable t) {
        t.printStackTrace(System.out);
        logCat.error("Cleanup failed",t);
      }
    }
  }
}
