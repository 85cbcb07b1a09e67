package com.alvilin.client.persistence;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.autogen.EpvVarValueAutoGen;
import com.alvilin.core.AlraNoException;

import java.sql.Timestamp;

/**
 * Represents a version of the value of an EPV variable. EpvVar's can change values "run time"
 * and this class represents a specific value for that var. In normal use, the "current value"
 * is computed based on a reference time.
 *
 * @see #setEffectiveOnNow()
 */
public class EpvVarValue extends EpvVarValueAutoGen
{

   /**
    * Sets the time when this value was effective to now.
    *
    * @throws AlraNoException if the server time can't be retrieved
    */
   public void setEffectiveOnNow() throws AlraNoException
   {
      // Use the server time rather than the local clock
      setEffectiveOn( new Timestamp( ClientServicesDelegateFactory.getInstance().newInstance().getServerTime().getTime() ));
   }

   /**
    * Held in memory only, with no persistence here.
    */
   private EpvVar epvVar;

   public EpvVar getEpvVar()
   {
      return epvVar;
   }

   public void setEpvVar(EpvVar epvVar)
   {
      this.epvVar = epvVar;
   }
}
