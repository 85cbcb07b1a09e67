/*
 * Carries the four ids needed to turn a process link into an error link: the process, the link,
 * the item where the error originates and the item that handles it. Each value is set once in the
 * constructor and read back through its getter.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A wrapper class for updating the desgination of a process link to an error link in the AlraNo Server
 */
public class UpdateProcessLinkToErrorLink implements Serializable
{

  private BigDecimal processId;
  private BigDecimal linkId;
  private BigDecimal errorOriginatorItemId;
  private BigDecimal errorHandlerItemId;

  public UpdateProcessLinkToErrorLink(BigDecimal processId, BigDecimal linkId, BigDecimal errorOriginatorItemId,
                                      BigDecimal errorHandlerItemId)
  {
    this.processId = processId;
    this.linkId = linkId;
    this.errorOriginatorItemId = errorOriginatorItemId;
    this.errorHandlerItemId = errorHandlerItemId;
  }

  public BigDecimal getProcessId()
  {
    return processId;
  }

  public BigDecimal getLinkId()
  {
    return linkId;
  }

  public BigDecimal getErrorOriginatorItemId()
  {
    return errorOriginatorItemId;
  }

  public BigDecimal getErrorHandlerItemId()
  {
    return errorHandlerItemId;
  }

  /**
   * Renders the ids as a comma-separated name=value list without brackets, e.g. processId=5,
   * linkId=7, errorOriginatorItemId=null, errorHandlerItemId=9; a null id prints as null.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("processId=" + processId);
    buf.append(", linkId=" + linkId);
    buf.append(", errorOriginatorItemId=" + errorOriginatorItemId);
    buf.append(", errorHandlerItemId=" + errorHandlerItemId);
    return buf.toString();
  }

}
