package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Represents a token within a Bpd instance. Tokens are
 * identified by their bpd instance id as well as their
 * token id, which is relative to the particular BPD instance
 *
 */
public class BPDToken
    implements Serializable
{
  private static final long serialVersionUID = -3067587026118750838L;

  private BPDInstanceId bpdInstanceId;
  private String tokenId;
  private BpmnObjectId locationId;

  /**
   * Creates a new Token.
   *
   * @param bpdInstanceId the BPD instance the token belongs to.
   * @param tokenId the id of the token within the BPD instance.
   * @param locationId the id of the flow object where the token is.
   */
  public BPDToken(BPDInstanceId bpdInstanceId, String tokenId, BpmnObjectId locationId)
  {
    this.bpdInstanceId = bpdInstanceId;
    this.tokenId = tokenId;
    this.locationId = locationId;
  }

  /**
   * The id of the token relative to the BPD that it is in.
   *
   * @return the token id
   */
  public String getTokenId()
  {
    return tokenId;
  }

  public BpmnObjectId getLocationId()
  {
    return locationId;
  }

  /**
   * TokenIDs are unique within processes (not across processes).
   */
  public int hashCode()
  {
    // Hashes on the instance id only, so all tokens of one instance share a hash; this stays
    // consistent with equals, which also compares the instance id.
    return (bpdInstanceId == null) ? 0 : bpdInstanceId.hashCode();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof BPDToken))
      return false;
    BPDToken otherToken = (BPDToken) other;
    // Location is left out, so one token keeps its identity as it moves between flow objects; a
    // null instance id or token id throws rather than comparing as unequal.
    return bpdInstanceId.equals(otherToken.bpdInstanceId) && tokenId.equals(otherToken.tokenId);
  }


  /**
   * Generate an xml representation of this token for logging.
   *
   * @return an xml representation of this token.
   */
  public Element toXML()
  {
    // Every child element is always added, even when its value is null, so the XML keeps a fixed
    // shape and missing values show as empty elements.
    Element temp;
    Element result = new Element("BPDToken");
    temp = new Element("bpmnInstanceId");
    result.addContent(temp);
    if (bpdInstanceId != null)
    {
      temp.setText(bpdInstanceId.toString());
    }

    temp = new Element("tokenId");
    result.addContent(temp);
    if (tokenId != null)
    {
      temp.setText(tokenId);
    }

    temp = new Element("locationId");
    result.addContent(temp);
    if (locationId != null)
    {
      temp.setText(locationId.toString());
    }

    return result;
  }

  public BPDInstanceId getBpdInstanceId()
  {
    return bpdInstanceId;
  }

  public String toString()
  {
    return "BPDToken(bpdInstanceId=" + bpdInstanceId + ", tokenId=" + tokenId + ", locationId = " + locationId  + ")";
  }
}
