/*
 * Task record that reports whether a start process reference is set.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TaskAutoGen;

public class Task
         extends TaskAutoGen
{

   public boolean hasProcess()
   {
      return getStartProcessRef() != null;

   }
}
