/*
 * Holds one recorded change of a field value; every part is fixed by the constructor except the
 * user name, which setUserName can replace.
 */
package com.alvilin.analysis.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One change of a tracked field's value in a BPD instance: the value before and after, when it
 * happened, at which step and by which user.
 */
public class DataChangeRecord implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Both values are plain Objects whose type depends on the field; nothing here converts or
    * compares them.
    */
   private Object newValue;
   private Object oldValue;
   private Date timeStamp;
   private String stepName;
   private BigDecimal userId;
   private String userName;
   private String fieldName;

   public DataChangeRecord(Object newValue, Object oldValue, Date timeStamp, String stepName, BigDecimal userId,
            String userName, String fieldName)
   {
      this.newValue = newValue;
      this.oldValue = oldValue;
      this.timeStamp = timeStamp;
      this.stepName = stepName;
      this.userId = userId;
      this.userName = userName;
      this.fieldName = fieldName;
   }

   public Object getNewValue()
   {
      return newValue;
   }

   public Object getOldValue()
   {
      return oldValue;
   }

   public Date getTimeStamp()
   {
      return timeStamp;
   }

   public String getStepName()
   {
      return stepName;
   }

   public BigDecimal getUserId()
   {
      return userId;
   }

   public String getUserName()
   {
      return userName;
   }

   /**
    * userId is left as it was, so after this call the name and the id can disagree.
    */
   public void setUserName(String userName)
   {
      this.userName = userName;
   }

   public String getFieldName()
   {
      return fieldName;
   }

   public String toString()
   {
      // Example: field "amount" going from 10 to 12 at step "Review" gives "amount: 10 -> 12 at
      // <date> (Review, <user>)"; any null part prints as "null".
      return fieldName + ": " + oldValue + " -> " + newValue + " at " + timeStamp + " (" + stepName + ", " + userName + ")";
   }
}
