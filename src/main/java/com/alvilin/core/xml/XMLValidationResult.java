/*
 * Holds the error messages of an XML validation; the result is valid exactly when that array is
 * empty.
 */
package com.alvilin.core.xml;

public class XMLValidationResult
{
  private String[] errorMessages;


  public XMLValidationResult(String[] errorMessages)
  {
    this.errorMessages = errorMessages;
  }

  public boolean isValid()
  {
    return this.errorMessages.length == 0;
  }

  public String[] getErrorMessages()
  {
    return this.errorMessages;
  }

}
