package com.alvilin.analysis;

import java.math.BigDecimal;

/**
 * Asks for the history of tracked data changes of one BPD instance.
 */
public class DataChangeRetrievalParameters extends FilteredParameters
{
   private static final long serialVersionUID = 1L;

   private BigDecimal bpdInstanceId;

   /**
    * Leaves the instance id null until setBpdInstanceId is called.
    */
   public DataChangeRetrievalParameters()
   {
   }

   public DataChangeRetrievalParameters(BigDecimal bpdInstanceId)
   {
      this.bpdInstanceId = bpdInstanceId;
   }

   public BigDecimal getBpdInstanceId()
   {
      return bpdInstanceId;
   }

   public void setBpdInstanceId(BigDecimal bpdInstanceId)
   {
      this.bpdInstanceId = bpdInstanceId;
   }
}
