/*
 * Builds scoreboard tree elements from version summaries and gives the versioned base handler the
 * scoreboard factory and PO type. createTreeElement parses the summary XML only when it is
 * present. It takes at most one value from it, an exposed participant reference, and builds a
 * TWScoreboardTreeElement with the summary's identity, naming, validation and modification fields,
 * bound to the current thread's versioning context.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWScoreboardTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class ScoreboardLibraryHandler extends VersionedLibraryHandler<POType.Scoreboard, Scoreboard>
{
  private static final Category logger = Logger.getLogger(BPDLibraryHandler.class);

  protected AbstractLibraryPOFactory<POType.Scoreboard, Scoreboard> getFactory()
  {
    return ScoreboardFactory.getInstance();
  }

  public POType.Scoreboard getPOType()
  {
    return POType.Scoreboard;
  }
  
  @Override
  protected TWTreeElement<POType.Scoreboard> createTreeElement(POVersionSummary<POType.Scoreboard> versionSummary)
  throws AlraNoException
  {
    // This stays null when the XML is null or empty or when exposedParticipantRef is absent. Any
    // parse or reference conversion error becomes a AlraNoException.
    Reference<POType.Participant> exposedParticipantRef = null;
    
    String xmlString = versionSummary.getXml();
    if ( (xmlString != null) && (! "".equals(xmlString)) )
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        String ref = xml.getAttributeValue("exposedParticipantRef");
        if (ref != null)
        {
          // The external string form is decoded into a generic Reference and then cast to a
          // participant reference; a failure in either step is caught below.
          exposedParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));
        }
      }
      catch (Exception e)
      {
        // Every exception from parsing or decoding is rewrapped, so callers see only
        // AlraNoException for malformed summary XML.
        throw AlraNoException.asAlraNoException(e);
      }
    }
    
    // The cast only adapts the scoreboard-specific element to the generic tree element type this
    // hook returns.
    return (TWTreeElement<POType.Scoreboard>)new TWScoreboardTreeElement(VersionedAccess.get().getThreadVersioningContext(), 
        versionSummary.getId(), versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(), versionSummary.getDescription(), 
        versionSummary.getGuid(), exposedParticipantRef, 
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy()
    ); 
  }
  
}
