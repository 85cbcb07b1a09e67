package com.alvilin.core.xml.schema.xs.scd;

/**
 * Thrown by SCDParser when the text is not a schema component designator; the message gives the
 * position and what was found there.
 */
public class ParseException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * The token at which the error was found, or null at the end of the text.
    */
   public Token currentToken;

   /**
    * Leaves the message and currentToken null.
    */
   public ParseException()
   {
      super();
   }

   /**
    * currentToken stays null unless it is assigned later through the public field.
    */
   public ParseException(String message)
   {
      super(message);
   }

   public ParseException(String message, Token currentToken)
   {
      super(message);
      this.currentToken = currentToken;
   }
}
