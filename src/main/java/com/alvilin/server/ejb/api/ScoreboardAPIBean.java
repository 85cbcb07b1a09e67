/*
 * Exposes scoreboard operations as an EJB session bean, forwarding each business method to the
 * method of the same name on ScoreboardAPICore. That core is obtained from the Registry by core
 * class and delegate interface. Every business method opens an ejbCall instrumentation period,
 * then runs the core call inside an EjbCallExecutor given to handleEjbCall. handleEjbCall passes
 * it to EjbServerUtils with this bean's logger and session context. The period is closed in a
 * finally block, so failed calls are timed too. The only state is the session context supplied by
 * the container.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.ScoreboardAPIDelegate;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class ScoreboardAPIBean
  implements SessionBean
{
  protected static final Category logger = Category.getInstance(ScoreboardAPIBean.class.getName());

  /**
   * Null until the container calls setSessionContext, and handleEjbCall passes the current value
   * along, so business methods rely on that callback having come first.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext sessionContext)
    throws EJBException, RemoteException
  {
    this.sessionContext = sessionContext;
  }

  /**
   * The lifecycle callbacks do nothing because the bean holds no resources of its own to set up or
   * release.
   */
  public void ejbCreate()
    throws CreateException
  {
  }

  public void ejbRemove()
    throws EJBException
  {
  }

  public void ejbActivate()
    throws EJBException, RemoteException
  {
  }

  public void ejbPassivate()
    throws EJBException, RemoteException
  {
  }

  /**
   * Common entry for every business method below; the executor's execute() is run inside
   * EjbServerUtils rather than here.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor)
    throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, this.sessionContext);
  }

  public Collection<Favorite> getScoreboardFavorites() throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ScoreboardAPICore.getScoreboardFavorites");
    try {
      // The raw Collection casts drop the generic type and restore it on return; they compile with
      // an unchecked warning and check no element types at runtime.
      return (Collection)handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<Favorite>>()
      {
        public Collection<Favorite> execute() throws Exception
        {
          return (Collection)Registry.getInstance().getEjbCore(ScoreboardAPICore.class, ScoreboardAPIDelegate.class).getScoreboardFavorites();
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * id is final so the anonymous executor can capture it, and the other methods' parameters are
   * final for the same reason.
   */
  public Scoreboard getScoreboardByFavoriteId(final ID<POType.Favorite> id) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ScoreboardAPICore.getScoreboardByFavoriteId");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Scoreboard>()
      {
        public Scoreboard execute() throws Exception {
          return Registry.getInstance().getEjbCore(ScoreboardAPICore.class, ScoreboardAPIDelegate.class).getScoreboardByFavoriteId(id);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public String getScoreboardContent(final ID<POType.Favorite> id, final HttpRequestModel requestModel) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ScoreboardAPICore.getScoreboardContent");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>()
      {
        public String execute() throws Exception {
          return Registry.getInstance().getEjbCore(ScoreboardAPICore.class, ScoreboardAPIDelegate.class).getScoreboardContent(id, requestModel);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * This overload records under the same instrumentation label as the ID-based one, so timings for
   * the two appear as a single entry.
   */
  public String getScoreboardContent(final Reference<POType.Scoreboard> reference, final ID<POType.Snapshot> snapshot, final HttpRequestModel requestModel) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ScoreboardAPICore.getScoreboardContent");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>()
      {
        public String execute() throws Exception {
          return Registry.getInstance().getEjbCore(ScoreboardAPICore.class, ScoreboardAPIDelegate.class).getScoreboardContent(reference, snapshot, requestModel);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public boolean isScoreboardExposedToCurrentUser(final VersioningContext versioningContext, final ID<POType.Scoreboard> scoreboardId) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ScoreboardAPICore.isScoreboardExposedToCurrentUser");
    try {
      // The executor yields a Boolean that booleanValue unboxes, so the core must return a
      // non-null answer or this call ends in a NullPointerException.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
      {
        public Boolean execute() throws Exception {
          return Registry.getInstance().getEjbCore(ScoreboardAPICore.class, ScoreboardAPIDelegate.class).isScoreboardExposedToCurrentUser(versioningContext, scoreboardId);
        }
      }).booleanValue();
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
