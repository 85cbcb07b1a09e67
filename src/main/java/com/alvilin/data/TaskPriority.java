package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/** A Wrapper class for task priority object. This class holds the information 
 * related to the priority assigned to Task in the toolkit from TeamMate Server
 * 
 */

public class TaskPriority implements Serializable
{

   /**
    * @variable id Priority Id
    */
   private ID<POType.Priority> id = null;

   /**
    * @variable ranking Priority Ranking
    */
   private Integer ranking = null;

   /**
    * @variable name Priority Name
    */
   private String name = null;

   /**
    * Get the id of Task Priority.
    * @return Returns the id of Task Priority.
    */
   public ID<POType.Priority> getId()
   {
      return id;
   }

   /**
    * Set the id of Task Priority.
    *
    * @param v_id
    *       The  priority id to set.
    */
   public void setId(ID<POType.Priority> v_id)
   {
      // No check is made here, so the id may be set to null and getId then returns null.
      id = v_id;
   }

   /**
    * Get the Ranking of Task Ranking.
    * @return Returns the Ranking of Priority.
    */
   public Integer getRanking()
   {
      return ranking;
   }

   /**
    * Set the Ranking of Task Priority.
    *
    * @param v_ranking
    *       The  priority Ranking to set.
    */
   public void setRanking(Integer v_ranking)
   {
      ranking = v_ranking;
   }

   /**
    * Get the Name of Task Priority.
    * @return Returns the Name of Priority.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Set the Name of Task Priority.
    *
    * @param name
    *       The  priority name to set.
    */
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Ranking is left out of this text, so two priorities that differ only in ranking print the
    * same.
    */
   public String toString()
   {
      // A null id or name prints as "null", because StringBuffer.append writes that word for a
      // null reference.
      StringBuffer sb = new StringBuffer();
      sb.append("[TaskPriority ");
      sb.append("id="); sb.append(id);
      sb.append(", name="); sb.append(name);
      sb.append("]");
      return sb.toString();
   }
}
