/*
 * Builds participant tree elements from version summaries and gives the versioned base handler the
 * participant factory and PO type. The only value read from the summary XML is the optional
 * numeric definitionType. It becomes a BigDecimal passed last to ParticipantElement, after the
 * summary's identity, naming, validation and modification fields.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.ParticipantElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ParticipantLibraryHandler extends VersionedLibraryHandler<POType.Participant, Participant>
{
  private static final Category logger = Logger.getLogger(ParticipantLibraryHandler.class);

  protected AbstractLibraryPOFactory<POType.Participant, Participant> getFactory()
  {
    return ParticipantFactory.getInstance();
  }


  public POType.Participant getPOType()
  {
    return POType.Participant;
  }
  
  @Override
  protected TWTreeElement<POType.Participant> createTreeElement(POVersionSummary<POType.Participant> versionSummary)
  throws AlraNoException
  {
    BigDecimal defType = null;
    
    String xmlString = versionSummary.getXml();
    // The same empty check as in the other handlers, written as a length test: null or zero-length
    // XML skips parsing and leaves defType null.
    if ( xmlString != null && xmlString.length() > 0 )
    {
      Element xml = null;
      try
      {
        xml = XMLUtilities.stringToElement(xmlString);
        String attr = xml.getAttributeValue("definitionType");
        if ( attr != null )
        {
          // The text must be a whole number that fits in a long; for example "3" becomes
          // BigDecimal 3 with scale zero.
          defType = BigDecimal.valueOf( Long.parseLong( attr ) );
        }
      }
      catch (JDOMException e)
      {
        // Only JDOMException is wrapped here; a non-numeric definitionType leaves as an unchecked
        // NumberFormatException rather than as an AlraNoException.
        throw AlraNoException.asAlraNoException(e);
      }
      
    }
    
    return new ParticipantElement(
        VersionedAccess.get().getThreadVersioningContext(), 
        versionSummary.getId(), versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(), versionSummary.getDescription(), 
        versionSummary.getGuid(), 
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy(),
        defType);
  }
}
