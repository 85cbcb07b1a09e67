/*
 * Runtime exception for a reached limit; only the message key and arguments reach its superclass.
 */
package com.alvilin.server.core;

import com.alvilin.core.AlraNoRuntimeException;

import org.apache.log4j.Category;

public class LimitException extends AlraNoRuntimeException
{
   public LimitException(Category cat, String messageKey, String[] args)
   {
      super(messageKey,args) ;
   }
}
