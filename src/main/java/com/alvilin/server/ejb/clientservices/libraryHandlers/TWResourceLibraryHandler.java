/*
 * Links Layout objects to the versioned library handler and builds resource tree elements. Each
 * element carries the documentType attribute read from the root of the summary XML, or null when
 * there is no XML or no such attribute.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeResourceElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings({"unchecked"})
public class TWResourceLibraryHandler extends VersionedLibraryHandler<POType.Layout, Layout>
{
  private static final Category logger = Logger.getLogger(BPDLibraryHandler.class);

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.Layout, Layout> getFactory()
  {
    return LayoutFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.Layout getPOType()
  {
    return POType.Layout;
  }

  @Override
  protected TWTreeElement<POType.Layout> createTreeElement(POVersionSummary<POType.Layout> versionSummary) throws AlraNoException
  {
    String xmlString = versionSummary.getXml();
    // Stays null when the summary has no XML, and the element is built with a null document type.
    String documentType = null;

    if (xmlString != null && !"".equals(xmlString))
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        // getAttributeValue returns null when the attribute is absent, so a root element without
        // documentType also gives null.
        documentType = xml.getAttributeValue("documentType");
      }
      catch (Exception e)
      {
        // Any parse failure is rethrown as an AlraNoException, so no element is returned for
        // unreadable XML.
        throw AlraNoException.asAlraNoException(e);
      }

    }

    // The element is bound to the calling thread's versioning context, with the document type
    // added to the usual summary fields.
    return new TWTreeResourceElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(),
            versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
            versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), documentType,
            versionSummary.getValidationErrors(), versionSummary.getLastModified(), versionSummary.getLastModifiedBy());
  }

}
