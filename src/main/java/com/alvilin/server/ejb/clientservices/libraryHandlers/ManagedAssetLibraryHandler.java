/*
 * Turns version summaries of managed assets into asset tree elements for the library, and gives
 * the versioned base handler the factory and PO type to use. createTreeElement reads one attribute
 * from the summary's XML, the asset type code. It passes that value to an AssetTreeElement
 * together with the summary's identity, naming, validation and modification fields. The element is
 * bound to the versioning context that VersionedAccess holds for the current thread.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.AssetTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.jdom.Element;

public class ManagedAssetLibraryHandler extends VersionedLibraryHandler<POType.ManagedAsset, ManagedAsset>
{
  protected AbstractLibraryPOFactory<POType.ManagedAsset, ManagedAsset> getFactory()
  {
    return ManagedAssetFactory.getInstance();
  }

  /**
   * Fixed type tag that matches the generic parameter, so this handler serves only ManagedAsset
   * objects.
   */
  public POType.ManagedAsset getPOType()
  {
    return POType.ManagedAsset;
  }
  
  /**
   * A null or empty summary XML leaves the asset type null rather than failing. Any parse error is
   * rethrown as a AlraNoException.
   */
  protected TWTreeElement<POType.ManagedAsset> createTreeElement(POVersionSummary<POType.ManagedAsset> versionSummary)
  throws AlraNoException
  {
    String xmlString = versionSummary.getXml();
    String assetType = null;
    if ( (xmlString != null) && (! "".equals(xmlString)) )
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        // When the root lacks assetTypeCode, this yields null, the same result as an empty
        // summary, so users of the tree element must accept a null type.
        assetType = xml.getAttributeValue("assetTypeCode");
      }
      catch (Exception e)
      {
        throw AlraNoException.asAlraNoException(e);
      }
    }
    
    return (TWTreeElement<POType.ManagedAsset>) new AssetTreeElement(
        VersionedAccess.get().getThreadVersioningContext(),
        versionSummary.getId(),
        versionSummary.getVersionId(),
        versionSummary.getVersionSummaryId(),
        versionSummary.getName(),
        versionSummary.getDescription(),
        versionSummary.getGuid(),
        assetType,
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy());
  }
}
