package com.alvilin.analysis.time;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.analysis.expressions.ConstantExpressionData;
import com.alvilin.analysis.expressions.ExpressionData;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

/**
 * A span of time between two dates. Either bound may be null, which leaves that end open. The start
 * is inclusive and the end exclusive.
 */
public class TimeRange implements Serializable, XmlSerializable
{
   private static final long serialVersionUID = 1L;

   private static final String TAG_TIME_RANGE = "timeRange";
   private static final String ATTR_START = "start";
   private static final String ATTR_END = "end";

   private Date startTime;
   private Date endTime;

   public TimeRange()
   {
   }

   public TimeRange(Date startTime, Date endTime)
   {
      this.startTime = startTime;
      this.endTime = endTime;
   }

   /**
    * Returns the start bound at index 0 and the end bound at index 1; either may be null.
    */
   public Date[] getDateBounds()
   {
      return new Date[] {startTime, endTime};
   }

   public Date getStartTime()
   {
      // Goes through getDateBounds so a subclass that computes its bounds is used here too.
      return getDateBounds()[0];
   }

   public Date getEndTime()
   {
      return getDateBounds()[1];
   }

   /**
    * The start bound as a constant expression, or null when the start is open.
    */
   public ExpressionData getStartTimeExpression()
   {
      Date start = getDateBounds()[0];
      return start == null ? null : new ConstantExpressionData(start);
   }

   /**
    * The end bound as a constant expression, or null when the end is open.
    */
   public ExpressionData getEndTimeExpression()
   {
      Date end = getDateBounds()[1];
      return end == null ? null : new ConstantExpressionData(end);
   }

   public Element toXmlElement()
   {
      // Writes the stored fields, so a subclass with other state writes its own element.
      Element element = new Element(TAG_TIME_RANGE);
      if (startTime != null)
      {
         // Milliseconds since the epoch; a missing attribute means that end is open.
         element.setAttribute(ATTR_START, String.valueOf(startTime.getTime()));
      }
      if (endTime != null)
      {
         element.setAttribute(ATTR_END, String.valueOf(endTime.getTime()));
      }
      return element;
   }

   public void fromXmlElement(Element element) throws IllegalAccessException, ClassNotFoundException, InstantiationException
   {
      String start = element.getAttributeValue(ATTR_START);
      String end = element.getAttributeValue(ATTR_END);
      // A non-numeric attribute makes Long.parseLong throw NumberFormatException.
      startTime = start == null ? null : new Date(Long.parseLong(start));
      endTime = end == null ? null : new Date(Long.parseLong(end));
   }

   public String toString()
   {
      // The brackets show the start as inclusive and the end as exclusive; an open end prints as
      // null.
      return "[" + getStartTime() + ", " + getEndTime() + ")";
   }
}
