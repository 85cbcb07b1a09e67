/*
 * Builds report tree elements from version summaries, gives the versioned base handler the report
 * factory and PO type, and extends renaming. createTreeElement reads an optional exposed
 * participant reference from the summary XML. rename first runs the base rename and then updates
 * references that depend on the report's name, combining both outcomes into one result.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWReportTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.jdom.Element;

public class ReportLibraryHandler extends VersionedLibraryHandler<POType.Report, Report>
{
  protected AbstractLibraryPOFactory<POType.Report, Report> getFactory()
  {
    return ReportFactory.getInstance();
  }

  public POType.Report getPOType()
  {
    return POType.Report;
  }

  @Override
  protected TWTreeElement<POType.Report> createTreeElement(POVersionSummary<POType.Report> versionSummary)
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
          // The attribute holds a reference in its external string form. It is decoded and then
          // cast to a participant reference, and a failure in either step is wrapped below.
          exposedParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));
        }
      }
      catch (Exception e)
      {
        throw AlraNoException.asAlraNoException(e);
      }
    }
    
    // The cast only adapts the report-specific element to the generic tree element type this hook
    // returns.
    return (TWTreeElement<POType.Report>)new TWReportTreeElement(VersionedAccess.get().getThreadVersioningContext(), 
        versionSummary.getId(), versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(), versionSummary.getDescription(), 
        versionSummary.getGuid(), exposedParticipantRef, 
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy()
    );
  }
  
  @Override
  public boolean rename( TWTreeNode<POType.Report> element, String newName ) throws AlraNoException
  {
    boolean result = super.rename( element, newName );
    // The &= operator does not short-circuit, so the dependency helper is called even when the
    // base rename returned false; for example, false from the base and true from the helper still
    // gives false.
    result &= DependencyUpdateHelper.updateNameTypeDependencyReferences( element, newName );
    return result;
  }
}
