/*
 * Exposes persistence operations as a stateless-style session bean whose business methods all
 * share one shape. Each opens a timing period on CommonServerInstrumentations.ejbCall, labelled
 * with the operation name. It then wraps the work in an anonymous EjbServerUtils.EjbCallExecutor
 * and runs it through handleEjbCall, which hands it to EjbServerUtils.handleEjbCall together with
 * this class's logger and the container-supplied session context. A finally block closes the
 * period. Inside each executor the PersistenceServicesCore is fetched from the Registry on every
 * call, and the arguments are passed on unchanged, so the bean's only state is the session
 * context.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.UpToDateCheckResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Common implementation for all PersistenceServices EJBs. Each method only delegates to the
 * PersistenceServicesCore obtained from the registry.
 */
public class PersistenceServicesBean implements SessionBean{
  /**
   * Static, so one logger is shared by every bean instance; it is handed to
   * EjbServerUtils.handleEjbCall on each business call, so whatever that utility logs appears
   * under this class's name.
   */
  protected static final Category logger = Category.getInstance(PersistenceServicesBean.class.getName());

  /**
   * Stays null until the container calls setSessionContext; a business call made before then would
   * pass null on to EjbServerUtils.handleEjbCall.
   */
  protected SessionContext sessionContext = null;

  /**
   * Under the EJB session bean lifecycle the container calls this once per instance, before
   * ejbCreate and before any business method, so the context is in place for handleEjbCall.
   */
  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    this.sessionContext = sessionContext;
  }

  /**
   * The lifecycle callbacks here and below are empty because the bean holds no resources of its
   * own: the core is looked up afresh inside every call, so nothing needs opening, releasing or
   * restoring on create, remove, activate or passivate.
   */
  public void ejbCreate() throws CreateException {
  }

  public void ejbRemove() throws EJBException {
  }

  public void ejbActivate() throws EJBException, RemoteException {
  }

  public void ejbPassivate() throws EJBException, RemoteException {
  }

  /**
   * Single funnel for all business methods; being generic in T lets each caller get back its own
   * result type, for example BigDecimal or Map<ID<T>,P>, without casts, while the logger and
   * session context are supplied in one place.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall((executor), logger, sessionContext);
  }

  public BigDecimal getIdFromUsername(final String username) throws RemoteException, AlraNoException {
    // begin returns an int handle for this period, and the same handle must be given to end; end
    // sits in finally so the period is closed whether the executor returns normally or
    // handleEjbCall throws.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.getIdFromUsername");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BigDecimal>() {
        public BigDecimal execute() throws Exception {
          // The Registry lookup happens inside execute rather than in the outer method, so a
          // failure to obtain the core is raised within handleEjbCall like any other failure of
          // the call, and each call uses whichever core is registered at that moment.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).getIdFromUsername(username);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public List findAll(final VersioningContext context, final POType type) throws RemoteException, AlraNoException {
    // Uses raw List and POType, so the element type of the result is not checked at compile time;
    // callers must know what the core puts in the list for the given type.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findAll");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>() {
        public List execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findAll(context, type);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public <T extends POType<T>> AbstractPO<T> findByPrimaryKey(final VersioningContext context, final ID<T> id) throws RemoteException, AlraNoException {
    // The type parameter T ties the ID to the returned AbstractPO<T>, so a caller holding an ID<T>
    // gets back a PO of the same POType without a cast.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findByPrimaryKey");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<AbstractPO<T>>() {
        public AbstractPO<T> execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findByPrimaryKey(context, id);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  @SuppressWarnings({"unchecked"})
  public <T extends POType<T>> AbstractPO<T> findQuietlyByPrimaryKey(final VersioningContext context, final ID<T> id) throws RemoteException, AlraNoException {
    // Same pass-through as findByPrimaryKey with a separate instrumentation label, so the two
    // lookups can be timed apart; how the core handles a missing object in each variant is decided
    // by the core, not here.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findQuietlyByPrimaryKey");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<AbstractPO<T>>() {
        public AbstractPO<T> execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findQuietlyByPrimaryKey(context, id);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public <T extends POType<T>,P extends AbstractPO<T>> Map<ID<T>,P> findByPrimaryKeys(final VersioningContext context, final Collection<ID<T>> ids) throws RemoteException, AlraNoException {
    // P is inferred from the caller's assignment target, and the resulting map is keyed by the
    // requested IDs exactly as the core builds it; the ids collection is passed by reference, not
    // copied.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findByPrimaryKeys");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map<ID<T>,P>>() {
        public Map<ID<T>,P> execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findByPrimaryKeys(context, ids);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public List findByFilter(final VersioningContext context, final POType type, final Filter filter) throws RemoteException, AlraNoException {
    // The Filter is handed to the core as given; it comes from the same package and this bean
    // never inspects it.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findByFilter");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>() {
        public List execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findByFilter(context, type, filter);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public <T extends POType<T>> AbstractPO<T> findSingleByFilter(final VersioningContext context, final POType<T> type, final Filter filter) throws RemoteException, AlraNoException {
    // Unlike findByFilter, the type argument is POType<T>, which lets the single result come back
    // as AbstractPO<T> instead of a raw list element.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findSingleByFilter");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<AbstractPO<T>>() {
        public AbstractPO<T> execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findSingleByFilter(context, type, filter);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public Map save(final VersioningContext context, final AbstractPO persistentObject) throws RemoteException, AlraNoException {
    // Returns the core's raw Map for a single saved object; the map's keys and values are not
    // typed here.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.save");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>() {
        public Map execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).save(context, persistentObject);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public <T extends POType<T>> List<Map> save(final VersioningContext context, final T type, final List<? extends AbstractPO<T>> objects) throws RemoteException, AlraNoException {
    // Shares the label "PersistenceServicesCore.save" with the single-object overload, so
    // instrumentation records both overloads under one name and cannot tell them apart.
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.save");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Map>>() {
        // The batch save takes the POType as T itself, not POType<T>, and accepts any list of
        // AbstractPO<T> subtypes; the core returns one Map per saved object in a List.
        public List<Map> execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).save(
              context,type,objects);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public void removePO(final VersioningContext context, final ID id) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.removePO");
    try {
      // EjbCallExecutor<Void> is used for void operations; execute must still return a value, so
      // it returns null and the outer method discards the result of handleEjbCall.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).removePO(context, id);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Deletes multiple POs of the same type.
   *
   * @param context     controls versioning behavior.
   * @param type        the {@link POType} of the PO.
   * @param _ids        the {@link java.util.List} of {@link ID}s to delete
   * @throws RemoteException
   * @throws AlraNoException
   * @throws AlraNoException
   */
  public void removePOs(final VersioningContext context, final POType type, final List _ids) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.removePOs");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // The raw _ids list is passed through unchecked; nothing here verifies that its elements
          // are IDs of the given type.
          Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).removePOs(
              context, type, _ids);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public void removeByFilter(final VersioningContext context, final POType type, final Filter filter) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.removeByFilter");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // Removes by Filter in one core call; like the finder variants, the filter's contents
          // are not inspected in this bean.
          Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).removeByFilter(
              context, type, filter);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public UpToDateCheckResult isLatestVersion(final VersioningContext context, final ID id, final BigDecimal version, final long timeLoadedFromServer) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.isLatestVersion");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<UpToDateCheckResult>() {
        public UpToDateCheckResult execute() throws Exception {
          // version and timeLoadedFromServer are captured as final locals and forwarded unchanged;
          // the comparison that yields the UpToDateCheckResult happens entirely in the core.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).isLatestVersion(
              context, id, version, timeLoadedFromServer);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Checks whether the POs of the given type described by the requests are up to date.
   *
   * @param type the {@link POType} of the POs
   * @param requests a {@link java.util.List} of up-to-date check requests
   * @return a {@link Map} with the check results
   * @throws java.rmi.RemoteException
   * @throws com.alvilin.core.AlraNoException
   * @throws com.alvilin.core.AlraNoException
   */
  public Map isLatestVersions(final POType type, final List requests) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.isLatestVersions");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>() {
        public Map execute() throws Exception {
          // Unlike isLatestVersion, this batch check takes no VersioningContext, so the core
          // receives only the type and the raw request list.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).isLatestVersions(
              type,requests);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public String getName(final AbstractPO po) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.getName");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
        public String execute() throws Exception {
          // The raw AbstractPO is forwarded as is; the returned name comes entirely from the core.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).getName(po);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public void saveMetadata(final VersioningContext context, final String key, final Map<ID, String> metadata) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.saveMetadata");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // The metadata map, keyed by ID, is passed by reference together with key and context;
          // nothing is returned to the caller.
          Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).saveMetadata(
              context,key,metadata);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public long getOrAllocateLegacyID(final ID id) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.getOrAllocateLegacyID");
    try {
      // The executor returns a boxed Long that is unboxed by longValue after handleEjbCall
      // returns; a null result would throw NullPointerException at that point, outside
      // handleEjbCall, though the finally block still ends the period.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>() {
        public Long execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).getOrAllocateLegacyID(id);
        }
      }).longValue();
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public <T> List<T> findListOfObjects(final Class<T> clazz, final String queryName, final Object[] parameters) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findListOfObjects");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<T>>() {
        public List<T> execute() throws Exception {
          // clazz fixes the element type T of the returned list; queryName and the parameters
          // array are forwarded unchanged, so the array reference the caller passed reaches the
          // core itself.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findListOfObjects(
              clazz,queryName,parameters);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public <T> T findObject(final Class<T> clazz, final String queryName, final Object[] parameters) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.findObject");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<T>() {
        public T execute() throws Exception {
          // Single-object counterpart of findListOfObjects with its own label; the returned value
          // is typed by clazz as T.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).findObject(
              clazz,queryName,parameters);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public ID lookupLegacyID(final long legacyId) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.lookupLegacyID");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ID>() {
        public ID execute() throws Exception {
          // The primitive legacyId is captured as a final local so the anonymous executor can read
          // it; the result is a raw ID.
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).lookupLegacyID(legacyId);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The bound POType.WithUUID<T> restricts this call at compile time to IDs of POTypes that
   * declare that nested type; the TWUUID comes straight from the core.
   */
  public <T extends POType.WithUUID<T>> TWUUID getVersionSummaryId(final VersioningContext context, final ID<T> id) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("PersistenceServicesCore.getVersionSummaryId");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWUUID>() {
        public TWUUID execute() throws Exception {
          return Registry.getInstance().getEjbCore(PersistenceServicesCore.class,PersistenceServicesDelegate.class).getVersionSummaryId(
              context,id);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
