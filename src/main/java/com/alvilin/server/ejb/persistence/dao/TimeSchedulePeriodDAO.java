/*
 * Maintains the link table between time schedules and time periods, one row per schedule and
 * period pair. The constructor builds all four SQL strings once. Insert and delete each first ask
 * isDuplicate whether the pair already has a row, so inserting an existing pair or deleting a
 * missing one does nothing. selectTimePeriod returns the period ids linked to one schedule.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.TimePeriod;
import com.alvilin.client.persistence.common.POType.TimeSchedule;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;

import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimeSchedulePeriodDAO
{

   public static final String TABLE_NAME = "LSW_TIME_SCHEDULE_PERIOD";
   public static final String COLUMN_SCHEDULE_ID = "SCHEDULE_ID";
   public static final String COLUMN_PERIOD_ID = "PERIOD_ID";
   private SimpleJdbcTemplate jdbc;

   private String insert;
   private String deleteRow;
   private String findPeriodInSchedule;
   private String checkForDuplicate;

   public TimeSchedulePeriodDAO()
   {
      // The no-argument form takes its template from the Registry, which must hold one under this
      // key.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }

   public TimeSchedulePeriodDAO(SimpleJdbcTemplate jdbc)
   {
      this.jdbc = jdbc;
      insert = "insert into "
              + TABLE_NAME + " ( "
              + COLUMN_SCHEDULE_ID + " , "
              + COLUMN_PERIOD_ID + " ) values (? , ?)";

      deleteRow = "delete from "
              + TABLE_NAME + " where "
              + COLUMN_SCHEDULE_ID + " = ? and "
              + COLUMN_PERIOD_ID + " = ? ";

      findPeriodInSchedule = "select "
              + COLUMN_PERIOD_ID + " from " + TABLE_NAME +
              " where " + COLUMN_SCHEDULE_ID + " = ? ";

      checkForDuplicate = "select * from "
              + TABLE_NAME + " where "
              + COLUMN_SCHEDULE_ID + " = ? and "
              + COLUMN_PERIOD_ID + " = ? ";

   }

   public void insert(ID<TimeSchedule> scheduleId, ID<TimePeriod> periodId)
   {
      // An existing pair is skipped, so inserting the same pair twice leaves a single row.
      if (!isDuplicate(scheduleId, periodId))
      {
         jdbc.update(insert,
            ID.getBigDecimal(scheduleId),
            ID.getBigDecimal(periodId));
      }
   }

   public void delete(ID<TimeSchedule> scheduleId, ID<TimePeriod> periodId)
   {
      // The delete runs only when the pair's row is found; otherwise no statement executes.
      if (isDuplicate(scheduleId, periodId))
      {
         jdbc.update(deleteRow,
            ID.getBigDecimal(scheduleId),
            ID.getBigDecimal(periodId));
      }
   }

   public List<ID<TimePeriod>> selectTimePeriod(ID<TimeSchedule> scheduleId)
   {
      // Column 1 of this select is PERIOD_ID, and each value is wrapped as a TimePeriod ID.
      return jdbc.query(findPeriodInSchedule,
            RowMappers.typedIdExtractor((POType) POType.TimePeriod, 1),
            ID.getBigDecimal(scheduleId));
   }

   private boolean isDuplicate(ID<TimeSchedule> scheduleId, ID<TimePeriod> periodId)
   {
      // Only the row count matters here; the mapped values are never read.
      List result = jdbc.query(checkForDuplicate,
         RowMappers.typedIdExtractor((POType) POType.TimeSchedule, 1),
         ID.getBigDecimal(scheduleId),
         ID.getBigDecimal(periodId));
      // True when one or more rows hold this schedule and period, for example after a prior insert
      // of the pair.
      return ( result.size() > 0);
   }
}
