/*
 * Builds SLA tree elements from version summaries and gives the versioned base handler the SLA
 * factory and PO type. createTreeElement reads one optional participant reference from the summary
 * XML. It hands that reference to a TWSLATreeElement with the summary's identity, naming,
 * validation and modification fields, and the element is bound to the current thread's versioning
 * context.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWSLATreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.SLAFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SLALibraryHandler extends VersionedLibraryHandler<POType.SLA, SLA>
{
  private static final Category logger = Logger.getLogger(SLALibraryHandler.class);
  protected AbstractLibraryPOFactory<POType.SLA, SLA> getFactory()
  {
    return SLAFactory.getInstance();
  }

  public POType.SLA getPOType()
  {
    return POType.SLA;
  }
  
  @Override
  protected TWTreeElement<POType.SLA> createTreeElement(POVersionSummary<POType.SLA> versionSummary)
  throws AlraNoException
  {
    // Stays null when the XML is null or empty or has no participantRef attribute; any parse or
    // decoding failure is wrapped as an AlraNoException instead.
    Reference<POType.Participant> exposedParticipantRef = null;
    
    String xmlString = versionSummary.getXml();
    if ( (xmlString != null) && (! "".equals(xmlString)) )
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        // The attribute read here is participantRef, while the report and scoreboard handlers read
        // exposedParticipantRef; the value still fills the constructor's exposed participant slot.
        String ref = xml.getAttributeValue("participantRef");
        if (ref != null)
        {
          exposedParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));
        }
      }
      catch (Exception e)
      {
        throw AlraNoException.asAlraNoException(e);
      }
    }
    
    return (TWTreeElement<POType.SLA>)new TWSLATreeElement(VersionedAccess.get().getThreadVersioningContext(), 
        versionSummary.getId(), versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(), versionSummary.getDescription(), 
        versionSummary.getGuid(), exposedParticipantRef, 
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy()
    ); 
  }
}
