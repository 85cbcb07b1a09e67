/*
 * Holds one named historical-analysis data filter and turns it into a JDOM element and back again.
 * The filter fields come from FilteredParameters, and this class adds a name and a stock flag.
 * toXmlElement writes scalar values as attributes, leaving out any that are null, and writes the
 * time range and start node ids as child elements. fromXmlElement reads the same layout, so a
 * missing attribute becomes null again. The BPD id and the search constraints are not part of the
 * element.
 */
package com.alvilin.analysis;

import com.alvilin.analysis.time.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A data filter kept on a BPD for historical analysis. Stock filters are supplied by the product
 * and are not written with the diagram.
 */
public class AnalysisParameters extends FilteredParameters implements XmlSerializable
{
   private static final long serialVersionUID = 1L;

   public static final String TAG_ANALYSIS_PARAMETERS = "analysisParameters";
   private static final String ATTR_NAME = "name";
   private static final String ATTR_HISTORY_TYPE = "historyType";
   private static final String ATTR_FROM_SYSTEM_NAME = "fromSystemName";
   private static final String ATTR_BPD_OBJECT_ID = "bpdObjectId";
   private static final String ATTR_AUTO_TRACKING_SYSTEM_ID = "autoTrackingSystemId";
   private static final String ATTR_AUTO_TRACKING_GROUP_EUID = "autoTrackingGroupEuid";
   private static final String ATTR_STOCK = "stock";
   private static final String TAG_TIME_RANGE = "timeRange";
   private static final String TAG_START_NODES = "startNodes";
   private static final String TAG_START_NODE = "startNode";

   private String name;
   /**
    * True for a filter supplied by the product. It is saved as the "stock" attribute.
    */
   private boolean stockDataFilter;

   public AnalysisParameters()
   {
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public boolean isStockDataFilter()
   {
      return stockDataFilter;
   }

   public void setStockDataFilter(boolean stockDataFilter)
   {
      this.stockDataFilter = stockDataFilter;
   }

   public Element toXmlElement()
   {
      Element element = new Element(TAG_ANALYSIS_PARAMETERS);
      setAttribute(element, ATTR_NAME, name);
      // The history type is stored by its enum constant name, for example "COMPLETED".
      setAttribute(element, ATTR_HISTORY_TYPE, getHistoryType() == null ? null : getHistoryType().name());
      setAttribute(element, ATTR_FROM_SYSTEM_NAME, getFromSystemName());
      setAttribute(element, ATTR_BPD_OBJECT_ID, getBpdObjectId());
      setAttribute(element, ATTR_AUTO_TRACKING_SYSTEM_ID, getAutoTrackingSystemId());
      setAttribute(element, ATTR_AUTO_TRACKING_GROUP_EUID, getAutoTrackingGroupEuid());
      // The flag is written even when false, so a saved filter always has "true" or "false" here.
      element.setAttribute(ATTR_STOCK, String.valueOf(stockDataFilter));
      // The helper wraps the range in <timeRange class="..."> so the reader can create the same
      // TimeRange class again. A null range adds no child.
      XmlSerializable.Helper.addChildElement(element, getTimeRange(), TAG_TIME_RANGE);

      Collection<String> startNodeIds = getStartNodeIds();
      // A null collection writes no <startNodes> element. An empty one writes an empty
      // <startNodes/>, which reads back as an empty list rather than null.
      if (startNodeIds != null)
      {
         Element startNodes = new Element(TAG_START_NODES);
         for (Iterator<String> it = startNodeIds.iterator(); it.hasNext();)
         {
            startNodes.addContent(new Element(TAG_START_NODE).setText(it.next()));
         }
         element.addContent(startNodes);
      }
      return element;
   }

   public void fromXmlElement(Element element) throws IllegalAccessException, ClassNotFoundException, InstantiationException
   {
      name = element.getAttributeValue(ATTR_NAME);
      String historyType = element.getAttributeValue(ATTR_HISTORY_TYPE);
      // valueOf accepts only an exact constant name. Any other text throws
      // IllegalArgumentException.
      setHistoryType(historyType == null ? null : HistoricalDataType.valueOf(historyType));
      setFromSystemName(element.getAttributeValue(ATTR_FROM_SYSTEM_NAME));
      setBpdObjectId(element.getAttributeValue(ATTR_BPD_OBJECT_ID));
      setAutoTrackingSystemId(element.getAttributeValue(ATTR_AUTO_TRACKING_SYSTEM_ID));
      setAutoTrackingGroupEuid(element.getAttributeValue(ATTR_AUTO_TRACKING_GROUP_EUID));
      // When the attribute is missing, parseBoolean(null) gives false.
      stockDataFilter = Boolean.parseBoolean(element.getAttributeValue(ATTR_STOCK));
      // The result is null when there is no <timeRange> child. The cast fails if the "class"
      // attribute names a type that is not a TimeRange.
      setTimeRange((TimeRange) XmlSerializable.Helper.restoreChildElement(element, TAG_TIME_RANGE));

      Element startNodes = element.getChild(TAG_START_NODES);
      // When <startNodes> is absent, startNodeIds keeps whatever value it already had instead of
      // being set to null.
      if (startNodes != null)
      {
         List<String> startNodeIds = new ArrayList<String>();
         for (Iterator it = startNodes.getChildren(TAG_START_NODE).iterator(); it.hasNext();)
         {
            startNodeIds.add(((Element) it.next()).getText());
         }
         setStartNodeIds(startNodeIds);
      }
   }

   /**
    * Skips null values, so an unset field leaves no attribute and reads back as null.
    */
   private static void setAttribute(Element element, String name, String value)
   {
      if (value != null)
      {
         element.setAttribute(name, value);
      }
   }
}
