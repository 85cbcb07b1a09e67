/*
 * A schedule record that holds an in-memory list of its time periods, loaded on first use. The
 * list is loaded by asking the runtime services delegate for the period IDs linked to this
 * schedule, then fetching each period through the TimePeriodFactory singleton. The add and remove
 * methods load the list first. Next they change the link on the server, but only when the needed
 * IDs exist. Last they change the cached list, so the cache and the server stay in step for saved
 * records.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.calendar.PeriodNode;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.autogen.TimeScheduleAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class TimeSchedule extends TimeScheduleAutoGen
{
  public static String DEFAULT_24X7 = "24X7";
  public static String DEFAULT_7AM_7PM_M_F = "7AM-7PM M-F";
  public static String DEFAULT_7AM_7PM_Every_Day = "7AM-7PM Every Day";
  public static String DEFAULT_9AM_5PM_M_F = "9AM-5PM M-F";
  public static String DEFAULT_9AM_5PM_M_F_9AM_1PM_Sat = "9AM-5PM M-F , 9AM-1PM Sat";

  public PeriodNode getPeriodNode() {
    return periodNode;
  }

  public void setPeriodNode(PeriodNode periodNode) {
    this.periodNode = periodNode;
  }

  /**
   * Held in memory only; nothing in this class loads or saves it.
   */
  private PeriodNode periodNode;

  private void setUpCalendarMap() throws AlraNoException {
  }

  public String toString () {
      return "TimeSchedule: " + name;
  }

  /**
   * Cache of this schedule's periods. Null means not yet loaded.
   */
  private List<TimePeriod> timePeriodList;

  public List<TimePeriod> getTimePeriodList() throws AlraNoException {
    return getTimePeriodList(false);
    }

  public List<TimePeriod> getTimePeriodList( boolean forceReload) throws AlraNoException {
    // A forced reload replaces the cached list even if it was already loaded. Any local additions
    // that never reached the server are dropped.
    if ( (timePeriodList == null) || forceReload ) {
        ID<POType.TimeSchedule> timeScheduleId = getId();
        // A schedule without an id, such as one not yet saved, skips loading and leaves the cache
        // as it was. On the first call that is null.
        if ( timeScheduleId != null ) {
            List<ID<POType.TimePeriod>> periodIdList = RuntimeServicesDelegateFactory.getInstance().newInstance().listTimePeriod(getId());
            // Each load builds a new list, so a reference a caller took before a reload keeps the
            // old contents.
            timePeriodList = CollectionsFactory.newArrayList();
            for ( ID<POType.TimePeriod> id : periodIdList )
            timePeriodList.add( TimePeriodFactory.getInstance().findByPrimaryKey(id) );
        }
    }
    return timePeriodList;
  }

  public void setTimePeriodList(List<TimePeriod> timePeriodList) {
    this.timePeriodList = timePeriodList;
  }

  /**
   * Loading the list first means the new period is appended to the full server-side list rather
   * than becoming the only entry. The server link is made only when both the period and the
   * schedule have IDs. Otherwise the change is local only.
   */
  public void addTimePeriod( TimePeriod period  ) throws AlraNoException {
    if ( timePeriodList == null )
      getTimePeriodList();

    ID<POType.TimePeriod> timePeriodId = period.getId();
    if ( timePeriodId != null ) {
        ID<POType.TimeSchedule> timeScheduleId = getId();
        if ( timeScheduleId != null ) {
            RuntimeServicesDelegateFactory.getInstance().newInstance().addTimePeriodToTimeSchedule( timePeriodId, timeScheduleId );
        }
    }

    timePeriodList.add( period );
  }

  /**
   * Unlike the record variant, the period id is always present here. The server call depends only
   * on the schedule id. The period is then fetched by key so the cached list holds a full record.
   */
  public void addTimePeriodUsingId( ID<POType.TimePeriod> timePeriodId ) throws AlraNoException {
    if ( timePeriodList == null )
      getTimePeriodList();

    ID<POType.TimeSchedule> timeScheduleId = getId();
    if ( timeScheduleId != null ) {
        RuntimeServicesDelegateFactory.getInstance().newInstance().addTimePeriodToTimeSchedule( timePeriodId, timeScheduleId );
    }

    TimePeriod period =  TimePeriodFactory.getInstance().findByPrimaryKey(timePeriodId);
    timePeriodList.add( period );
  }

  /**
   * The server unlink needs both IDs. Locally, the first list element equal to the given period is
   * removed. If none is equal, the list is unchanged.
   */
  public void removeTimePeriod( TimePeriod period  ) throws AlraNoException {
    if ( timePeriodList == null )
      getTimePeriodList();

    ID<POType.TimePeriod> timePeriodId = period.getId();
    if ( timePeriodId != null ) {
        ID<POType.TimeSchedule> timeScheduleId = getId();
        if ( timeScheduleId != null ) {
            RuntimeServicesDelegateFactory.getInstance().newInstance().removeTimePeriod( timePeriodId, timeScheduleId );
        }
    }

    timePeriodList.remove( period );
  }
  
  public void removeTimePeriod( ID<POType.TimePeriod> timePeriodId ) throws AlraNoException {
    if ( timePeriodList == null )
      getTimePeriodList();

    ID<POType.TimeSchedule> timeScheduleId = getId();
    if ( timeScheduleId != null ) {
        RuntimeServicesDelegateFactory.getInstance().newInstance().removeTimePeriod( timePeriodId, timeScheduleId );
    }

    // A freshly fetched copy is used as the key for removal. The cached entry goes only if it
    // compares equal to that copy.
    TimePeriod period =  TimePeriodFactory.getInstance().findByPrimaryKey(timePeriodId);
    timePeriodList.remove( period );
  }
}
