package com.alvilin.server.tracking.loader;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.performanceserver.LoaderConfig;
import com.alvilin.server.tracking.queue.LoaderQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Drives one load through its two steps, validate and store. Depending on the loader
 * configuration a step is not run in the caller's transaction: the strategy puts itself on the
 * loader queue instead, and the queue's message bean resumes it later. The strategy, with its loader
 * and the data being loaded, is what travels on the queue, so it is serializable.
 */
public abstract class LoaderStrategy implements Serializable
{
   private static final Logger log = Logger.getLogger(LoaderStrategy.class);
   private static final long serialVersionUID = 1L;

   /** The loader created by the subclass's startLoad. */
   protected Loader loader;
   /** The data handed to the loader, kept so a resumed load can lock it again. */
   protected Object dataBeingLoaded;

   private Date loadStartTime;
   private List<LoadResult> failures = new ArrayList<LoadResult>();
   /** True once this strategy has been put on the queue and is resumed by the message bean. */
   private boolean resumed;

   /**
    * The configuration of this kind of load (its loader factory and settings).
    */
   protected abstract LoaderConfig getLoaderConfig();

   /**
    * The value of the queue-number property of the message this strategy is queued with.
    */
   public abstract int getQueueNumber();

   /**
    * Whether validation is left to the queue instead of running in the caller's transaction. By
    * default the caller validates, so invalid input is refused at once.
    */
   protected boolean getQueueValidate()
   {
      return false;
   }

   /**
    * Whether storing is left to the queue instead of running in the caller's transaction. By
    * default storing is queued, so the caller does not wait for it.
    */
   protected boolean getQueueStore()
   {
      return true;
   }

   public Object getDataBeingLoaded()
   {
      return dataBeingLoaded;
   }

   public Date getLoadStartTime()
   {
      return loadStartTime;
   }

   /**
    * The results of the failed attempts of this load, oldest first.
    */
   public List<LoadResult> getFailures()
   {
      return failures;
   }

   /**
    * Continues a load taken from the queue. The steps that were left to the queue run now.
    */
   public LoadResult resumeLoad() throws AlraNoException
   {
      // The flag is set before doLoad and never cleared, so this object never queues itself again,
      // whatever getQueueValidate and getQueueStore return.
      resumed = true;
      return doLoad();
   }

   /**
    * Runs the steps that are due: validation if the loader has not validated yet, then storing.
    * A step left to the queue queues this strategy and ends the call with a successful result; a
    * loader exception ends it with a failed result that names the exception's message.
    */
   protected LoadResult doLoad() throws AlraNoException
   {
      // Set only on the first call. The time travels with the serialized strategy, so a resumed
      // load keeps the start time of its first attempt.
      if (loadStartTime == null)
      {
         loadStartTime = new Date();
      }
      try
      {
         if (!loader.isValidated())
         {
            // When validation is queued, the resumed run validates and then stores in the same
            // call, because resumed also skips the store check below.
            if (!resumed && getQueueValidate())
            {
               return queue();
            }
            loader.validate();
         }
         // Reached only after a successful validation, or when the loader had already validated,
         // so a load is never queued for storing with unvalidated data.
         if (!resumed && getQueueStore())
         {
            return queue();
         }
         loader.store();
         return new LoadResult();
      }
      catch (LoaderException e)
      {
         log.warn("Load failed: " + e.getMessageKey(), e);
         // The failed result is returned and also appended to failures. That list is serialized
         // with the strategy and shown when its queue message is browsed.
         LoadResult result = new LoadResult(e.getMessageKey(), e.getMessageArgs());
         failures.add(result);
         return result;
      }
   }

   private LoadResult queue() throws AlraNoException
   {
      if (log.isDebugEnabled())
      {
         log.debug("queueing " + this + " on queue " + getQueueNumber());
      }
      new LoaderQueue().queueForProcessing(this);
      // The result of a queued step is the same empty result as a finished load, so the caller
      // cannot tell from it whether the work has run yet.
      return new LoadResult();
   }
}
