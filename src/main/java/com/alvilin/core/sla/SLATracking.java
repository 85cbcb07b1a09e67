/*
 * Recomputes and stores the tracking state of SLAs. For each SLA, a transaction on the
 * process-server database locks its processing-state row. Metric traversals from the performance
 * database, between the stored lower bound and the current time, are fed into an SLAProcessor, and
 * the new state is written back. SLAUpdater does one such run and is also the processor's
 * callback: slaUpdate compares each reported level and value with the in-memory SLAState and
 * records changes through SLATrackingGroupHelper. It also remembers the latest non-interim move
 * into violation, which triggers an email and/or a BPD launch once the state is written. SLAs are
 * picked from every process app's default snapshot, by name, or by id, and getState reads the row
 * without locking.
 */
package com.alvilin.core.sla;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.MetricFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.SLAFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.data.sla.SLACondition;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SLATracking
{
  private static final Logger log = Logger.getLogger(SLATracking.class);
  /**
   * Used only by processTraversals to read traversals, on its own connection outside the
   * process-server transaction.
   */
  private static ConnectionFactory perfConnectionFactory = new SpringConnectionFactory(SpringConnectionFactory.DatasourceType.PerformanceServer);
  /**
   * Holds the processing-state rows; updateSLA's transaction and getState's plain read both go
   * through this factory.
   */
  private static ConnectionFactory psConnectionFactory = new SpringConnectionFactory(SpringConnectionFactory.DatasourceType.ProcessServer);
  /**
   * Starting value and non-interim value for a state with no stored row.
   */
  private static final BigDecimal ZERO = BigDecimal.valueOf(0);
  private static final String PARAM_VIOLATION_RECORD = "violationRecord";
  private static final String PARAM_PARAMETERS = "parameters";
  private static final String TAG_PARAMETERS = "parameters";
  private static final String TAG_EMAILS = "emails";
  private static final String TAG_ITEM = "item";
  private static final String TAG_ADDRESS = "address";

  /**
   * Returns true only if no lookup threw and every updateSLA call returned true; one SLA failing
   * does not stop the others from being updated.
   */
  public static boolean updateAllSLAs()
  {
    int period = CommonServerInstrumentations.slaTrackUpdateAll.begin();

    // Ids already handled, so an SLA reachable from several projects is updated once, in the
    // oldest project that shows it.
    Set<ID<POType.SLA>> done = CollectionsFactory.newHashSet();

    boolean rc = true;
    if (log.isDebugEnabled())
    {
      log.debug("updateAllSlas: start");
    }
    try
    {
      List<Project> projects = getSortedProjects();
      for (Project project : projects)
      {
        if (log.isDebugEnabled())
        {
          log.debug("updateAllSlas: check project " + project.getName());
        }
        Snapshot snapshot = SnapshotFactory.getInstance().findDefaultInProject(project);
        if (snapshot != null)
        {
          VersioningContext context = VersioningContext.forSnapshot(snapshot.getId());
          Collection<Reference<POType.SLA>> slaRefs = ReferenceHelper.getReferencesByType(context, POType.SLA);
          for (Reference<POType.SLA> ref : slaRefs)
          {
            // Set.add returns false for an id seen in an earlier project, which skips it here.
            if (done.add(Reference.getTargetId(ref)))
            {
              VersionedPOWrapper<POType.SLA, SLA> slaWrapper = SLAFactory.getInstance().findWrapperByPrimaryKey(context, ref);
              if (slaWrapper != null)
              {
                if (log.isDebugEnabled())
                {
                  log.debug("updateAllSlas:   update SLA " + slaWrapper.getPo().getName());
                }
                // The non-short-circuit &= still calls updateSLA after an earlier failure.
                rc &= updateSLA(slaWrapper);
              }
            }
          }
        }
        else
        {
          log.warn("updateAllSlas: project " + project.getName() + " has no default snapshot");
        }
      }
    }
    catch (AlraNoException e)
    {
      log.error("Failed to update SLA tracking", e);
      rc = false;
    }
    finally
    {
      // Ends the instrumentation period on success and on failure alike.
      CommonServerInstrumentations.slaTrackUpdateAll.end(period);
      if (log.isDebugEnabled())
      {
        log.debug("updateAllSlas: end");
      }
    }
    return rc;
  }

  /**
   * Sorts the returned list in place, oldest creation time first; this order decides which project
   * wins for shared SLAs or names.
   */
  private static List<Project> getSortedProjects() throws AlraNoException
  {
    List<Project> projects = ProjectFactory.getInstance().findAllProcessApps();

    Collections.sort(projects, new Comparator<Project>()
    {
      public int compare(Project o1, Project o2)
      {
        return o1.getCreatedOn().compareTo(o2.getCreatedOn());
      }
    });

    return projects;
  }

  public static boolean updateState(ID<POType.SLA> id) throws AlraNoException
  {
    // Uses the versioning context bound to the current thread.
    return updateState(VersionedAccess.get().getThreadVersioningContext(), id);
  }

  public static boolean updateState(VersioningContext context, ID<POType.SLA> id) throws AlraNoException
  {
    // The id is wrapped as a local reference within the given context.
    VersionedPOWrapper<POType.SLA, SLA> slaWrapper = SLAFactory.getInstance().findWrapperByPrimaryKey(context, Reference.getLocalReference(id));
    return updateSLA(slaWrapper);
  }

  /**
   * Returns the result of updating the first match a breadth-first name search finds, going
   * through projects oldest first; returns false when no default snapshot holds the name or when a
   * lookup throws.
   */
  public static boolean updateSLA(String slaName)
  {
    try
    {
      List<Project> projects = getSortedProjects();
      for (Project project : projects)
      {
        if (log.isDebugEnabled())
        {
          log.debug("updateAllSlas: check project " + project.getName());
        }
        Snapshot snapshot = SnapshotFactory.getInstance().findDefaultInProject(project);
        if (snapshot != null)
        {
          VersioningContext context = VersioningContext.forSnapshot(snapshot.getId());
          Reference<POType.SLA> ref = ReferenceHelper.breadthFirstNameSearch(context, POType.SLA, slaName);
          // A project with no default snapshot, or no SLA of this name, is passed over without a
          // warning.
          if (ref != null)
          {
            VersionedPOWrapper<POType.SLA, SLA> slaWrapper = SLAFactory.getInstance().findWrapperByPrimaryKey(context, ref);
            if (slaWrapper != null)
            {
              return updateSLA(slaWrapper);
            }
          }
        }
      }
      return false;
    }
    catch (AlraNoException e)
    {
      log.error("updateSLA", e);
      return false;
    }
  }

  /**
   * Runs the whole update in one process-server transaction, so the row lock taken by
   * readStateAndLock lasts until the new state is written and consequences are launched. Returns
   * false after logging an AlraNoException or RuntimeException, true otherwise.
   */
  public static boolean updateSLA(final VersionedPOWrapper<POType.SLA, SLA> slaWrapper)
  {
    int period = CommonServerInstrumentations.slaTrackUpdate.begin(slaWrapper.getPo().getName());
    try
    {
      DbUtils.executeInTransaction(psConnectionFactory, new DbUtils.ConnectionExecuteFunction()
      {
        public Object execute(Connection c) throws SQLException, AlraNoException
        {
          // The end time is read once, so the traversal query and processor.finish share the same
          // upper bound.
          new SLAUpdater(c, slaWrapper).updateTracking(getCurrentTime());
          return null;
        }
      });
    }
    catch (AlraNoException e)
    {
      log.error("Failed to update tracking for SLA " + slaWrapper.getPo().getName(), e);
      return false;
    }
    catch (RuntimeException e)
    {
      log.error("Failed to update tracking for SLA " + slaWrapper.getPo().getName(), e);
      return false;
    }
    finally
    {
      CommonServerInstrumentations.slaTrackUpdate.end(period);
    }
    return true;
  }

  public static SLAState getState(VersioningContext context, Reference<POType.SLA> id) throws AlraNoException
  {
    // Looks the SLA up in the given context before reading its row.
    SLA sla = SLAFactory.getInstance().findByPrimaryKey(context, id);
    return getState(sla);
  }

  /**
   * Reads without a lock. With no stored row it returns a zeroed state whose end time and lower
   * bound are 0, and it writes nothing.
   */
  public static SLAState getState(SLA sla) throws AlraNoException
  {
    SLAState rc = null;
    try
    {
      Connection connection = psConnectionFactory.getConnection();
      try
      {
        rc = readState(connection, sla, false);
      }
      finally
      {
        // The connection goes back to the pool even if the read throws.
        psConnectionFactory.returnConnection(connection);
      }
    }
    catch (SQLException e)
    {
      throw AlraNoException.asAlraNoException(e);
    }
    if (rc == null)
    {
      rc = new SLAState(0, ZERO, 0, ZERO);
    }
    return rc;
  }

  /**
   * Returns null when no processing row exists for the SLA's GUID. Columns 5 and 6 must not be
   * null, or getTime throws. With update, the row is locked until the caller's transaction ends.
   */
  protected static SLAState readState(Connection connection, SLA sla, boolean update) throws SQLException
  {
    SLAState rc = null;
    String query = TWConfiguration.getInstance().getServer().getSlaProcessing().getReadProcessingStateQuery();
    // The lock clause is added to the end of the configured query, so that query must end where
    // such a clause is valid.
    PreparedStatement statement = connection.prepareStatement(update ? query + " for update" : query);
    try
    {
      statement.setString(1, sla.getGuid());
      ResultSet rs = statement.executeQuery();
      // Only the first row is used; getDouble gives 0 for an SQL NULL level.
      if (rs.next())
      {
        double violationLevel = rs.getDouble(1);
        BigDecimal value = rs.getBigDecimal(2);
        double niViolationLevel = rs.getDouble(3);
        BigDecimal niValue = rs.getBigDecimal(4);
        rc = new SLAState(violationLevel, value, niViolationLevel, niValue);
        rc.setEndTime(rs.getTimestamp(5).getTime());
        rc.setTimeLowerBound(rs.getTimestamp(6).getTime());
      }
    }
    finally
    {
      statement.close();
    }
    return rc;
  }

  private static long getCurrentTime()
  {
    // Wall-clock milliseconds, the same unit that timestamps are stored and compared in.
    return System.currentTimeMillis();
  }

  /**
   * Does one tracking run for one SLA on a connection whose transaction the caller owns. The state
   * field is the locked row's contents and is changed in place by slaUpdate before updateTracking
   * writes it back.
   */
  private static class SLAUpdater implements SLAProcessor.Callback
  {
    private Connection connection;
    private VersionedPOWrapper<POType.SLA, SLA> slaWrapper;
    private SLA sla;
    private SLAState state;
    /**
     * Latest non-interim move into violation seen in this run, with its time; stays null when
     * there is none, and no consequence fires.
     */
    private SLAState lastActiveEdgeState;
    private long lastActiveEdgeTime;

    public SLAUpdater(Connection connection, VersionedPOWrapper<POType.SLA, SLA> slaWrapper)
    {
      this.connection = connection;
      this.slaWrapper = slaWrapper;
      this.sla = slaWrapper.getPo();
    }

    /**
     * Makes at most three attempts. Each one does a locking read; when no row exists it inserts a
     * zeroed row and tries again. A failed insert is only logged, so the next attempt rereads
     * whatever row now exists. With retryCount 3, reads happen at 3, 2 and 1, and the insert made
     * after the third read is never read back before the exception.
     */
    protected SLAState readStateAndLock() throws AlraNoException
    {
      int retryCount = 3;
      do
      {
        SLAState rc;
        try
        {
          // Passing true as the update flag locks the row before the state is rewritten; the read
          // runs inside the transaction opened by updateSLA, so the row stays with this updater
          // until commit.
          rc = readState(this.connection, this.sla, true);
        }
        catch (SQLException e)
        {
          throw AlraNoException.asAlraNoException(e);
        }
        if (rc != null)
        {
          return rc;
        }
        retryCount--;
        try
        {
          // A new row's end time and lower bound are both 0, so the first run reads traversals
          // from the epoch.
          writeCurrentState(new SLAState(0, SLATracking.ZERO, 0, SLATracking.ZERO), true);
        }
        catch (AlraNoException e)
        {
          SLATracking.log.warn("Failed to insert new SLA processing state for SLA " + this.sla.getName() + " retring " + retryCount + " more times");
        }
      } while (retryCount > 0);
      throw new AlraNoException("Failed to lock SLA processing state for SLA " + this.slaWrapper.getPo().getName());
    }

    /**
     * Order matters: lock and read, process traversals from the stored lower bound up to endTime,
     * finish the processor, write the state, and only then launch consequences. The transaction
     * commits after this returns, so a failed launch is logged and does not undo the stored state.
     */
    public void updateTracking(long endTime) throws AlraNoException
    {
      if (SLATracking.log.isDebugEnabled())
      {
        SLATracking.log.debug("Update tracking for SLA '" + this.sla.getName() + "'");
      }
      this.state = readStateAndLock();
      // Only the first condition is evaluated; an SLA with no conditions throws here.
      SLACondition condition = this.sla.getConditions().get(0);
      Metric metric = MetricFactory.getInstance().findQuietlyByPrimaryKey(this.slaWrapper.getVersioningContext(), condition.getMetricRef());
      // Without the metric nothing is written, and the locked row keeps its old contents.
      if (metric != null)
      {
        SLAProcessor processor = new SLAProcessor(this, this.sla.getTrigger(), condition, metric.getUnit());
        long lastProcessed = processTraversals(processor, this.state.getTimeLowerBound(), endTime);
        // A result of 0 keeps the stored lower bound; any other value becomes the start of the
        // next run's query window.
        long lowerBound = processor.finish(endTime);
        if (lowerBound != 0L)
        {
          this.state.setTimeLowerBound(lowerBound);
        }
        // Stores the last traversal time read, or the old lower bound if there was none. Example:
        // with a stored end time of 1000 and a lower bound of 400, traversals from 400 on are
        // replayed into the processor, but slaUpdate tracks only updates after 1000.
        this.state.setEndTime(lastProcessed);
        writeCurrentState(this.state, false);
        // At most one consequence per run, for the latest violation move.
        if (this.lastActiveEdgeState != null)
        {
          handleConsequence(this.slaWrapper.getVersioningContext(), this.lastActiveEdgeState, this.lastActiveEdgeTime);
        }
      }
      else
      {
        SLATracking.log.warn("Unable to load metric with ref " + condition.getMetricRef());
      }
    }

    /**
     * The email and the BPD launch are independent and either or both may run. Each builds its own
     * violation record, and failures are logged rather than thrown.
     */
    protected void handleConsequence(VersioningContext context, SLAState state, long violationTime)
    {
      if (SLATracking.log.isDebugEnabled())
      {
        SLATracking.log.debug("Handling consequence for SLA '" + this.sla.getName() + "' violationLevel=" + state.getViolationLevel() + " violationTime=" + violationTime);
      }
      if (this.sla.getSendEmail())
      {
        if (SLATracking.log.isDebugEnabled())
        {
          SLATracking.log.debug("sending email to " + this.slaWrapper.getPo().getEmailAddress() + " for SLA '" + this.slaWrapper.getPo().getName() + "'");
        }
        // GUID of the built-in send email BPD
        Reference<POType.BPD> bpdId = ReferenceHelper.breadthFirstGuidSearch(context, POType.BPD, "guid:83285d56cb05ab2c:45b34905:111af2beb38:-7d17");
        if (bpdId != null)
        {
          try
          {
            // The email BPD gets the violation record plus the XML built by createEmailParameters.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("violationRecord", createSLAViolationRecord(context, state, violationTime));
            params.put("parameters", createEmailParameters());
            BPDEngineServicesDelegateFactory.getInstance().newInstance().startBPD(context, bpdId, params);
          }
          catch (AlraNoException e)
          {
            SLATracking.log.error("Failed to launch send email BPD " + bpdId + " on violation of SLA " + this.sla.getName(), e);
          }
        }
        else
        {
          SLATracking.log.error("Failed during search for send email BPD");
        }
      }
      // Needs both the flag and a BPD id.
      if ((this.sla.getFireBpd()) && (this.sla.getBpdId() != null))
      {
        if (SLATracking.log.isDebugEnabled())
        {
          SLATracking.log.debug("launching BPD " + this.sla.getBpdId() + " for SLA '" + this.sla.getName() + "'");
        }
        try
        {
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("violationRecord", createSLAViolationRecord(context, state, violationTime));
          // The SLA's own BPD gets an empty parameters element.
          params.put("parameters", new org.jdom.Element("parameters"));
          // Starts in the SLA wrapper's context; updateTracking passes that same context as the
          // argument.
          BPDEngineServicesDelegateFactory.getInstance().newInstance().startBPD(this.slaWrapper.getVersioningContext(), this.sla.getBpdId(), params);
        }
        catch (AlraNoException e)
        {
          SLATracking.log.error("Failed to launch BPD " + this.sla.getBpdId() + " on violation of SLA " + this.sla.getName(), e);
        }
      }
    }

    /**
     * Builds parameters/emails/item/address with one address, the SLA's email setting, wrapped in
     * CDATA so its characters are not escaped.
     */
    protected org.jdom.Element createEmailParameters()
            throws AlraNoException
    {
      org.jdom.Element parameters = new org.jdom.Element("parameters");
      org.jdom.Element emails = new org.jdom.Element("emails");
      org.jdom.Element item = new org.jdom.Element("item");
      org.jdom.Element address = new org.jdom.Element("address");
      address.addContent(new org.jdom.CDATA(this.sla.getEmailAddress()));
      item.addContent(address);
      emails.addContent(item);
      parameters.addContent(emails);
      return parameters;
    }

    /**
     * Builds a record from the violation state; the BigDecimal value is turned into a double, and
     * the time becomes a java.sql.Date from milliseconds.
     */
    protected TWObject createSLAViolationRecord(VersioningContext context, SLAState state, long violationTime) throws AlraNoException
    {
      // GUID of the SLAViolationRecord variable type
      Reference<POType.TWClass> classRef = ReferenceHelper.getClassByGuid(context, "guid:83285d56cb05ab2c:45b34905:111af2beb38:-7d03");
      if (classRef == null) {
        throw new AlraNoException("Cannot locate SLAViolationRecord variable type");
      }
      // The type is loaded from the reference that the GUID search returned.
      TWClass clazz = TWClassFactory.getInstance().findByPrimaryKey(context, classRef);
      TWObject rc = TWObject.newObject(clazz);
      rc.setPropertyValue("slaName", this.sla.getName());
      rc.setPropertyValue("violationTime", new Date(violationTime));
      rc.setPropertyValue("violationLevel", Double.valueOf(state.getViolationLevel()));
      rc.setPropertyValue("value", Double.valueOf(state.getValue().doubleValue()));
      return rc;
    }

    /**
     * The insert and update statements bind the same seven parameters in the same order with the
     * GUID last, so both configured statements must follow that layout. The affected row count is
     * not checked.
     */
    protected void writeCurrentState(SLAState state, boolean isNew) throws AlraNoException
    {
      try
      {
        PreparedStatement statement;
        if (isNew)
        {
          statement = this.connection.prepareStatement(TWConfiguration.getInstance().getServer().getSlaProcessing().getInsertProcessingState());
        }
        else
        {
          statement = this.connection.prepareStatement(TWConfiguration.getInstance().getServer().getSlaProcessing().getUpdateProcessingState());
        }
        try
        {
          statement.setDouble(1, state.getViolationLevel());
          statement.setBigDecimal(2, state.getValue());
          statement.setDouble(3, state.getNonInterimViolationLevel());
          statement.setBigDecimal(4, state.getNonInterimValue());
          // A time of 0 is stored as the epoch timestamp.
          statement.setTimestamp(5, new Timestamp(state.getEndTime()));
          statement.setTimestamp(6, new Timestamp(state.getTimeLowerBound()));
          statement.setString(7, this.sla.getGuid());
          statement.executeUpdate();
          if (SLATracking.log.isDebugEnabled())
          {
            SLATracking.log.debug("Updating processing state for SLA '" + this.sla.getName() + "' end time = " + new Date(state.getEndTime()));
          }
        }
        finally
        {
          statement.close();
        }
      }
      catch (SQLException e)
      {
        throw AlraNoException.asAlraNoException(e);
      }
    }

    /**
     * Reads the SLA's traversals between the bounds from the performance database and passes each
     * one to the processor in result-set order. Returns the last row's timestamp, or
     * timeLowerBound when there are no rows; that is the latest time only if the configured query
     * orders by time.
     */
    protected long processTraversals(SLAProcessor processor, long timeLowerBound, long timeUpperBound) throws AlraNoException
    {
      if (SLATracking.log.isDebugEnabled())
      {
        SLATracking.log.debug("Processing SLA traversals for '" + this.sla.getName() + "' from " + new Date(timeLowerBound) + " to " + new Date(timeUpperBound));
      }
      long rc = timeLowerBound;
      try
      {
        Connection connection = SLATracking.perfConnectionFactory.getConnection();
        try
        {
          PreparedStatement statement = connection.prepareStatement(TWConfiguration.getInstance().getServer().getSlaProcessing().getReadTraversalsQuery());
          try
          {
            statement.setString(1, this.sla.getGuid());
            statement.setTimestamp(2, new Timestamp(timeLowerBound));
            statement.setTimestamp(3, new Timestamp(timeUpperBound));
            ResultSet rs = statement.executeQuery();
            while (rs.next())
            {
              // Column 1 must not be null, or getTime throws.
              long timestamp = rs.getTimestamp(1).getTime();
              rc = timestamp;
              BigDecimal targetValue = rs.getBigDecimal(2);
              BigDecimal value = rs.getBigDecimal(3);
              processor.addTraversal(timestamp, targetValue, value);
            }
          }
          finally
          {
            statement.close();
          }
        }
        finally
        {
          SLATracking.perfConnectionFactory.returnConnection(connection);
        }
      }
      catch (SQLException e)
      {
        throw AlraNoException.asAlraNoException(e);
      }
      return rc;
    }

    /**
     * Called by SLAProcessor for each computed status. It updates the in-memory state and tracks a
     * change only when the level or value actually differs.
     */
    public void slaUpdate(long timestamp, double violationLevel, BigDecimal value, boolean interim)
    {
      // Skips updates at or before the stored end time; they were tracked in an earlier run.
      if (timestamp <= this.state.getEndTime()) {
        return;
      }
      // A move into violation is a non-interim violating level while the previous non-interim
      // level was not violating. Non-interim fields are updated below, so leaving violation and
      // entering it again makes a new move, which replaces the one remembered earlier.
      if ((!interim) && (MetricRuntime.isViolation(violationLevel)) && (!MetricRuntime.isViolation(this.state.getNonInterimViolationLevel())))
      {
        // The edge state carries the same level and value in its interim and non-interim fields.
        this.lastActiveEdgeState = new SLAState(violationLevel, value, violationLevel, value);
        this.lastActiveEdgeTime = timestamp;
      }
      boolean needToTrack = false;
      // Exact double comparison; any difference counts as a change.
      if (this.state.getViolationLevel() != violationLevel)
      {
        this.state.setViolationLevel(violationLevel);
        needToTrack = true;
      }
      // BigDecimal.equals compares scale too, so 1.0 and 1.00 count as a change and are tracked.
      if (!this.state.getValue().equals(value))
      {
        this.state.setValue(value);
        needToTrack = true;
      }
      // Interim updates change only the current fields; the non-interim ones keep the last final
      // result.
      if (!interim)
      {
        if (this.state.getNonInterimViolationLevel() != violationLevel)
        {
          this.state.setNonInterimViolationLevel(violationLevel);
          needToTrack = true;
        }
        if (!this.state.getNonInterimValue().equals(value))
        {
          this.state.setNonInterimValue(value);
          needToTrack = true;
        }
      }
      if (needToTrack)
      {
        if (SLATracking.log.isDebugEnabled())
        {
          SLATracking.log.debug("Tracking change in state for SLA '" + this.sla.getName() + "' time=" + new Date(timestamp) + " violationLevel=" + violationLevel + " value=" + value + " interim=" + interim);
        }
        // The change is recorded with the update's own timestamp and interim flag.
        SLATrackingGroupHelper.trackSLAStatus(this.slaWrapper, timestamp, violationLevel, value, interim);
      }
    }
  }

  /**
   * Mutable status holder. The end time and lower bound are 0 unless set, either from a row or by
   * updateTracking.
   */
  private static class SLAState implements SLAStatus
  {
    private double violationLevel;
    private BigDecimal value;
    private double nonInterimViolationLevel;
    private BigDecimal nonInterimValue;
    private long endTime;
    private long timeLowerBound;

    public SLAState(double violationLevel, BigDecimal value, double nonInterimViolationLevel, BigDecimal nonInterimValue)
    {
      this.violationLevel = violationLevel;
      this.value = value;
      this.nonInterimViolationLevel = nonInterimViolationLevel;
      this.nonInterimValue = nonInterimValue;
    }

    public double getViolationLevel()
    {
      return this.violationLevel;
    }

    public BigDecimal getValue()
    {
      return this.value;
    }

    public long getEndTime()
    {
      return this.endTime;
    }

    public long getTimeLowerBound()
    {
      return this.timeLowerBound;
    }

    public void setViolationLevel(double violationLevel)
    {
      this.violationLevel = violationLevel;
    }

    public void setValue(BigDecimal value)
    {
      this.value = value;
    }

    public void setEndTime(long endTime)
    {
      this.endTime = endTime;
    }

    public void setTimeLowerBound(long timeLowerBound)
    {
      this.timeLowerBound = timeLowerBound;
    }

    public double getNonInterimViolationLevel()
    {
      return this.nonInterimViolationLevel;
    }

    public void setNonInterimViolationLevel(double nonInterimViolationLevel)
    {
      this.nonInterimViolationLevel = nonInterimViolationLevel;
    }

    public BigDecimal getNonInterimValue()
    {
      return this.nonInterimValue;
    }

    public void setNonInterimValue(BigDecimal nonInterimValue)
    {
      this.nonInterimValue = nonInterimValue;
    }
  }
}
