/*
 * Tracks EJB calls per thread. handleEjbCall pushes a frame holding the EJBContext onto a
 * thread-local stack, runs the work, runs that frame's commit or rollback work units, then pops
 * the frame. Nested calls push their own frames, and the user-id, context and work-registration
 * helpers act on the newest frame. The user id is resolved lazily through the app-server user
 * registry and kept both on the frame and in a shared name-to-id cache, while inTransaction asks
 * the UserTransaction for its status and retries while the naming lookup is not yet available.
 */
package com.alvilin.server.ejb;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.userorg.AppServerUserRegistryFactory;
import com.alvilin.userorg.AppServerUserRegistryInterface;
import com.alvilin.utility.collections.SimpleCache;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBContext;
import javax.naming.NameNotFoundException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EjbServerUtils {

  private static final Logger logger = Logger.getLogger(EjbServerUtils.class);
  /**
   * One stack per thread with the newest frame last; it is set back to null when its last frame is
   * popped.
   */
  private static final ThreadLocal<LinkedList<EjbCallInfo>> ejbCallInfo = new ThreadLocal<LinkedList<EjbCallInfo>>();
  /**
   * Shared by all threads and calls, unlike the user id held on each frame.
   */
  private static final Map<String, ID<POType.User>> userIdCache = new SimpleCache<String, ID<POType.User>>(3600000L);

  private EjbServerUtils() {
  }

  public static boolean isInEjbContainer() {
    return getCurrentCallInfo() != null;
  }

  public static ID<POType.User> getCurrentUserId() {
    // Must run inside handleEjbCall; otherwise info is null and info.getUserId throws
    // NullPointerException.
    EjbCallInfo info = getCurrentCallInfo();
    ID<POType.User> userId = info.getUserId();
    // Each frame resolves its user at most once; a nested frame starts empty and resolves again.
    if (userId != null) {
      return userId;
    }
    AppServerUserRegistryInterface userRegistry = AppServerUserRegistryFactory.getInstance().getUserRegistryModule();
    String username = userRegistry.getCurrentUsername(info.getEJBContext());
    userId = getIdFromUsername(username);
    info.setUserId(userId);
    return userId;
  }

  public static ID<POType.User> getIdFromUsername(String username) {
    ID<POType.User> cachedId = userIdCache.get(username);
    if (cachedId != null) {
      return cachedId;
    }
    AppServerUserRegistryInterface userRegistry = AppServerUserRegistryFactory.getInstance().getUserRegistryModule();
    ID<POType.User> id = ID.get(POType.User, userRegistry.getIdFromPrincipalName(username));
    if (id != null) {
      userIdCache.put(username, id);
    }
    return id;
  }

  public static EJBContext getEJBContext() {
    return getCurrentCallInfo().getEJBContext();
  }

  public interface EjbCallExecutor<T> {
    T execute() throws Exception;
  }

  public static <T> T handleEjbCall(EjbCallExecutor<T> ex, Category beanLogger, EJBContext ctx) throws AlraNoException {
    onEntryPoint(ctx);
    try {
      // Commit work runs only after execute returns normally, and doWork catches a failing unit,
      // so the result is still returned.
      T result = ex.execute();
      doOnCommitWork();
      return result;
    } catch (Throwable t) {
      // Rollback work runs for any Throwable from execute; the commit list is not run and is
      // dropped with the frame.
      doOnRollbackWork();
      if (beanLogger != null) {
        beanLogger.error("Exception in EJB call", t);
      }
      // Every Throwable, Errors included, is logged and rethrown as a AlraNoException.
      throw AlraNoException.asAlraNoException(t);
    } finally {
      // Pops the frame in every case so the stack stays balanced with onEntryPoint.
      onExitPoint();
    }
  }

  /**
   * Set by the first successful lookup and never reset; after that a NameNotFoundException fails
   * at once instead of being retried.
   */
  public static boolean userTransactionInitialized = false;

  public static boolean inTransaction() throws AlraNoException {
    // Up to 5 lookups with a 5000 ms sleep after each failed one, so about 25000 ms at worst
    // before returning false.
    int numRetries = 5;
    for (int i = 0; i < numRetries; i++) {
      try {
        UserTransaction userTransaction = ServiceLocator.getDefaultInstance().getUserTransaction();
        userTransactionInitialized = true;
        return userTransaction.getStatus() != Status.STATUS_NO_TRANSACTION;
      } catch (NameNotFoundException nnfe) {
        if (userTransactionInitialized) {
          //If we were able to initialize the above usertransaction earlier & now we're having problems getting it, something is wrong, exit
          throw AlraNoException.asAlraNoException(nnfe);
        } else {
          // The naming directory may not be ready yet; sleep for a bit then try again.  Timeout after 5 tries.
          try {
            Thread.sleep(5000);
          } catch (InterruptedException ie) {
          }
        }
      } catch (Exception e) {
        throw AlraNoException.asAlraNoException(e);
      }
    } // give up
    // Reached only if every attempt hit NameNotFoundException before any lookup succeeded.
    return false;
  }

  public static interface PostTransactionWorkUnit {
    void execute() throws Exception;
  }

  /**
   * Work goes to the newest frame only, so it runs when the innermost handleEjbCall finishes, not
   * the outermost.
   */
  public static void addOnCommitWork(PostTransactionWorkUnit work) {
    getCurrentCallInfo().addOnCommitWork(work);
  }

  public static boolean removeOnCommitWork(PostTransactionWorkUnit work) {
    // False when the frame has no list yet or the unit was never added.
    return getCurrentCallInfo().removeOnCommitWork(work);
  }

  private static void doOnCommitWork() {
    // The shown helpers doOnCommitWork and doOnRollbackWork pass the list without a null check,
    // and doWork returns early when the frame has no list.
    doWork(getCurrentCallInfo().getOnCommitWork());
  }

  public static void addOnRollbackWork(PostTransactionWorkUnit work) {
    getCurrentCallInfo().addOnRollbackWork(work);
  }

  public static boolean removeOnRollbackWork(PostTransactionWorkUnit work) {
    return getCurrentCallInfo().removeOnRollbackWork(work);
  }

  private static void doOnRollbackWork() {
    doWork(getCurrentCallInfo().getOnRollbackWork());
  }

  private static int onEntryPoint(EJBContext ctx) {
    return addCallInfo(ctx);
  }

  private static void onExitPoint() {
    removeCallInfo();
  }

  private static int addCallInfo(EJBContext ctx) {
    LinkedList<EjbCallInfo> stack = ejbCallInfo.get();
    if (stack == null) {
      stack = new LinkedList<EjbCallInfo>();
      ejbCallInfo.set(stack);
    }
    EjbCallInfo info = new EjbCallInfo();
    info.setEJBContext(ctx);
    stack.addLast(info);
    // Returns the new depth, e.g. 1 for an outermost call and 2 for a call nested inside it.
    return stack.size();
  }

  private static EjbCallInfo getCurrentCallInfo() {
    LinkedList<EjbCallInfo> stack = ejbCallInfo.get();
    return stack == null || stack.isEmpty() ? null : stack.getLast();
  }

  private static void removeCallInfo() {
    LinkedList<EjbCallInfo> stack = ejbCallInfo.get();
    if (stack != null) {
      // The stack is never empty here, because it is set to null as soon as it empties.
      stack.removeLast();
      if (stack.isEmpty()) {
        ejbCallInfo.set(null);
      }
    }
  }

  /**
   * Units run in list order, and a failing unit is logged while the rest still run; clearing
   * afterwards means each list is run only once.
   */
  private static void doWork(List<PostTransactionWorkUnit> workUnits) {
    if (workUnits == null) {
      return;
    }
    for (PostTransactionWorkUnit workUnit : workUnits) {
      try {
        workUnit.execute();
      } catch (Exception e) {
        logger.error("Exception performing post-transaction workunit " + workUnit, e);
      }
    }
    workUnits.clear();
  }

  /**
   * One frame per handleEjbCall; its work lists are created on first add, so their getters may
   * return null.
   */
  private static class EjbCallInfo {
    EjbCallInfo() {
    }

    private EJBContext ejbContext;
    private ID<POType.User> userId;
    private List<PostTransactionWorkUnit> onCommitWork;
    private List<PostTransactionWorkUnit> onRollbackWork;

    public EJBContext getEJBContext() {
      return ejbContext;
    }

    public void setEJBContext(EJBContext ejbContext) {
      this.ejbContext = ejbContext;
    }

    public ID<POType.User> getUserId() {
      return userId;
    }

    public void setUserId(ID<POType.User> userId) {
      this.userId = userId;
    }

    public void addOnCommitWork(PostTransactionWorkUnit work) {
      if (onCommitWork == null) {
        onCommitWork = new LinkedList<PostTransactionWorkUnit>();
      }
      onCommitWork.add(work);
    }

    public boolean removeOnCommitWork(PostTransactionWorkUnit work) {
      return onCommitWork != null && onCommitWork.remove(work);
    }

    public List<PostTransactionWorkUnit> getOnCommitWork() {
      return onCommitWork;
    }

    public void addOnRollbackWork(PostTransactionWorkUnit work) {
      if (onRollbackWork == null) {
        onRollbackWork = new LinkedList<PostTransactionWorkUnit>();
      }
      onRollbackWork.add(work);
    }

    public boolean removeOnRollbackWork(PostTransactionWorkUnit work) {
      return onRollbackWork != null && onRollbackWork.remove(work);
    }

    public List<PostTransactionWorkUnit> getOnRollbackWork() {
      return onRollbackWork;
    }
  }


  /**
   * Gives the newest frame's context and throws NullPointerException outside handleEjbCall.
   */
  public static class EJBContextGrabberImpl implements EJBContextGrabber {
    public EJBContext getCurrentEJBContext() {
      return EjbServerUtils.getEJBContext();
    }
  }
}
