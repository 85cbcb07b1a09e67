package com.alvilin.server.tracking.loader;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

/**
 * Validates and stores one piece of tracking input. A loader is created and configured by a
 * {@link LoaderStrategy}, which may be serialized onto a queue between validate and store, so a
 * loader should hold only serializable state.
 */
public interface Loader
{
   /**
    * The id of the user the load runs for.
    */
   public void setUserid(BigDecimal userid);

   /**
    * Checks the data; throws ValidationException when it is not acceptable.
    */
   public void validate() throws LoaderException, AlraNoException;

   /**
    * True once validate has finished without an exception.
    */
   public boolean isValidated();

   /**
    * Writes the data; throws StoreException when it cannot be stored.
    */
   public void store() throws LoaderException, AlraNoException;
}
