/*
 * Describes a scheduler queue by numeric id, description, a sync flag and an optional capacity.
 * Three fixed queues with negative ids, none of them sync, are exposed as an unmodifiable list.
 * Equality and hashing use id, description and sync flag and leave capacity out. A shared
 * comparator and a UnaryFunction order and extract queues by id.
 */
package com.alvilin.server.scheduler;

import com.gartaro.langutil.templates.UnaryFunction;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Queue { 
   public static final int ASYNC_QUEUE_ID = -100;
   public static final int BPD_QUEUE_ID = -101;
   public static final int SYSTEM_QUEUE_ID = -102;
   private static final Queue ASYNC_QUEUE = new Queue(ASYNC_QUEUE_ID, "Async Queue", false);
   private static final Queue BPD_QUEUE = new Queue(BPD_QUEUE_ID, "BPD Queue", false);
   private static final Queue SYSTEM_QUEUE = new Queue(SYSTEM_QUEUE_ID, "System Queue", false);
   /**
    * Wrapped as unmodifiable, so callers of getSyntheticQueues can't add or remove entries, though
    * the Queue objects themselves remain changeable through the package-private setters.
    */
   private static final List<Queue> SYNTHETIC_QUEUES =
           Collections.unmodifiableList(Arrays.asList(new Queue[]{ASYNC_QUEUE, BPD_QUEUE, SYSTEM_QUEUE}));

   /**
    * Marks a capacity that was never set; toString prints it as unknown.
    */
   private static final int CAPACITY_NOT_SET = -1;

   private int queueId;
   private String description;
   private boolean syncQueue;
   private int capacity = CAPACITY_NOT_SET;

   /**
    * Leaves description null and syncQueue false, so such a queue equals another only if that one
    * has the same id, a null description and is not sync.
    */
   public Queue(int queueId) {
      this.queueId = queueId;
   }

   public Queue(int queueId, String description, boolean syncQueue) {
      this.queueId = queueId;
      this.description = description;
      this.syncQueue = syncQueue;
   }

   public static List<Queue> getSyntheticQueues() {
      return SYNTHETIC_QUEUES;
   }

   public int getQueueId() {
      return queueId;
   }

   public String getDescription() {
      return description;
   }

   void setDescription(String description) {
      this.description = description;
   }

   public boolean isSyncQueue() {
      return syncQueue;
   }

   void setSyncQueue(boolean syncQueue) {
      this.syncQueue = syncQueue;
   }

   int getCapacity() {
      return capacity;
   }

   void setCapacity(int capacity) {
      this.capacity = capacity;
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Queue)) return false;

      Queue queue = (Queue) o;

      if (queueId != queue.queueId) return false;
      if (syncQueue != queue.syncQueue) return false;
      if (description != null ? !description.equals(queue.description) : queue.description != null) return false;

      return true;
   }

   /**
    * Mixes the same three fields as equals with multiplier 29; because capacity is left out of
    * both, changing it keeps the hash stable for queues held in sets and maps.
    */
   public int hashCode() {
      int result;
      result = queueId;
      result = 29 * result + (description != null ? description.hashCode() : 0);
      result = 29 * result + (syncQueue ? 1 : 0);
      return result;
   }

   public String toString() {
      return "Queue " + queueId + ": " + description + " (capacity " + (capacity == CAPACITY_NOT_SET ? "unknown" : String.valueOf(capacity)) + ")";
   }

   private static final Comparator<Queue> queueIdComparator = new Comparator<Queue>() {
      // Compares instead of subtracting, so ids near the int limits can't overflow; the synthetic
      // queues sort as -102, -101, -100.
      public int compare(Queue q1, Queue q2) {
         if (q1.getQueueId() > q2.getQueueId())
            return 1;
         else if (q1.getQueueId() < q2.getQueueId())
            return -1;
         else
            return 0;
      }
   };

   public static Comparator<Queue> getQueueIdComparator() {
      return queueIdComparator;
   }

   private static final UnaryFunction<Queue, Integer, RuntimeException> getQueueIdFunction =
           new UnaryFunction<Queue, Integer, RuntimeException>() {
               public Integer execute(Queue o) {
                   return o.getQueueId();
               }
           };

   public static UnaryFunction<Queue, Integer, RuntimeException> getQueueIdFunction() {
       return getQueueIdFunction;
   }
}
