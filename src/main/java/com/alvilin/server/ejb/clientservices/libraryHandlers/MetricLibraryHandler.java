/*
 * Builds metric tree elements from version summaries and gives the versioned base handler the
 * factory and PO type to use. Unlike most handlers here, createTreeElement creates the element
 * first from the summary's plain fields. It then fills in the unit and the per-item-type
 * configurations from the summary XML, so with no XML those keep whatever value the element starts
 * with.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeMetricElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.MetricFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.metric.MetricItemTypeConfiguration;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class MetricLibraryHandler extends VersionedLibraryHandler<POType.Metric, Metric>
{
  protected AbstractLibraryPOFactory<POType.Metric, Metric> getFactory()
  {
    return MetricFactory.getInstance();
  }

  public POType.Metric getPOType()
  {
    return POType.Metric;
  }

  @Override
  protected TWTreeElement<POType.Metric> createTreeElement(POVersionSummary<POType.Metric> versionSummary)
  throws AlraNoException
  {
    TWTreeMetricElement treeElement = new TWTreeMetricElement(VersionedAccess.get().getThreadVersioningContext(), 
        versionSummary.getId(), 
        versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(),
        versionSummary.getDescription(), 
        versionSummary.getGuid(), 
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy());

    String xmlString = versionSummary.getXml();
    if ( (xmlString != null) && (! "".equals(xmlString)) )
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        // A missing unit attribute makes parseInt fail, and the whole call then fails with a
        // AlraNoException. It is never silently skipped.
        treeElement.setUnit(Integer.parseInt(xml.getAttributeValue("unit")));
        // Each itemTypeConfig child is handled in document order. It is keyed by its numeric
        // itemType attribute, and its MetricItemTypeConfiguration is built from that same child
        // element.
        List<Element> configElements = (List<Element>)xml.getChildren("itemTypeConfig");
        Iterator<Element> it = configElements.iterator();
        while (it.hasNext())
        {
          Element configElement = it.next();
          // A missing or non-numeric itemType stops the loop part way. The element already holds
          // the earlier settings, but it is never returned because the exception is rethrown
          // below.
          int itemType = Integer.parseInt(configElement.getAttributeValue("itemType"));
          treeElement.setItemTypeConfiguration(itemType, MetricItemTypeConfiguration.fromXML(configElement));
        }
      }
      catch (Exception e)
      {
        // Every exception is wrapped, including the NumberFormatException from parseInt, so parse
        // failures surface only as the declared AlraNoException.
        throw AlraNoException.asAlraNoException(e);
      }
    }
    return treeElement;
  }
}
