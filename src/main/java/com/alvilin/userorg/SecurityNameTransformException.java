/*
 * Unchecked exception that carries either a message or a wrapped cause exception.
 */
package com.alvilin.userorg;

public class SecurityNameTransformException extends RuntimeException
{
   public SecurityNameTransformException(String msg)
   {
      super(msg);
   }

   public SecurityNameTransformException(Exception e)
   {
      super(e);
   }

}
