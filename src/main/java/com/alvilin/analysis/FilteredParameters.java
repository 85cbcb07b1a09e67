/*
 * Holds the filter settings shared by historical analysis queries as plain fields with getters and
 * setters, with no checks and no defaults, so every field starts as null. It is Serializable, so
 * subclasses are carried along with the fields declared here. Changing those fields affects the
 * serialized form, which is pinned by the serialVersionUID.
 */
package com.alvilin.analysis;

import com.alvilin.analysis.constraints.SearchConstraintData;
import com.alvilin.analysis.time.TimeRange;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.Collection;

/**
 * The filter settings shared by the historical analysis queries: which system the data comes from,
 * which BPD and tracking group, the time range, the start nodes and extra search constraints.
 */
public class FilteredParameters implements Serializable
{
   private static final long serialVersionUID = 1L;

   private String fromSystemName;
   /**
    * Null means no history type is set. AnalysisParameters then writes no historyType attribute.
    */
   private HistoricalDataType historyType;
   private TimeRange timeRange;
   /**
    * The id is typed to BPD objects. The XML form of AnalysisParameters does not carry it.
    */
   private ID<POType.BPD> bpdId;
   /** The BPD guid that activity euids are built from. */
   private String bpdObjectId;
   private String autoTrackingSystemId;
   private String autoTrackingGroupEuid;
   /**
    * The setter keeps the caller's collection itself, so any later change the caller makes to it
    * shows up here.
    */
   private Collection<String> startNodeIds;
   /**
    * Stored by reference, like startNodeIds, and not written by AnalysisParameters.toXmlElement.
    */
   private Collection<SearchConstraintData> searchConstraints;

   public String getFromSystemName()
   {
      return fromSystemName;
   }

   public void setFromSystemName(String fromSystemName)
   {
      this.fromSystemName = fromSystemName;
   }

   public HistoricalDataType getHistoryType()
   {
      return historyType;
   }

   public void setHistoryType(HistoricalDataType historyType)
   {
      this.historyType = historyType;
   }

   public TimeRange getTimeRange()
   {
      return timeRange;
   }

   public void setTimeRange(TimeRange timeRange)
   {
      this.timeRange = timeRange;
   }

   public ID<POType.BPD> getBpdId()
   {
      return bpdId;
   }

   public void setBpdId(ID<POType.BPD> bpdId)
   {
      this.bpdId = bpdId;
   }

   public String getBpdObjectId()
   {
      return bpdObjectId;
   }

   public void setBpdObjectId(String bpdObjectId)
   {
      this.bpdObjectId = bpdObjectId;
   }

   public String getAutoTrackingSystemId()
   {
      return autoTrackingSystemId;
   }

   public void setAutoTrackingSystemId(String autoTrackingSystemId)
   {
      this.autoTrackingSystemId = autoTrackingSystemId;
   }

   public String getAutoTrackingGroupEuid()
   {
      return autoTrackingGroupEuid;
   }

   public void setAutoTrackingGroupEuid(String autoTrackingGroupEuid)
   {
      this.autoTrackingGroupEuid = autoTrackingGroupEuid;
   }

   public Collection<String> getStartNodeIds()
   {
      return startNodeIds;
   }

   public void setStartNodeIds(Collection<String> startNodeIds)
   {
      this.startNodeIds = startNodeIds;
   }

   public Collection<SearchConstraintData> getSearchConstraints()
   {
      return searchConstraints;
   }

   public void setSearchConstraints(Collection<SearchConstraintData> searchConstraints)
   {
      this.searchConstraints = searchConstraints;
   }
}
