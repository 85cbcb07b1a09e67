/*
 * Links UCA definitions to the versioned library handler and builds UCA tree elements from the
 * summary XML. From the root element it reads a schedule type, a process reference, the enabled
 * flag and the scheduled event name. It adds one parameter entry for each parameterMapping child.
 * A summary without XML gives a disabled element with an empty event name, no parameters, and a
 * null schedule type and process reference.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings({"unchecked"})
public class UCALibraryHandler extends VersionedLibraryHandler<POType.UCA, UnderCoverAgentDef>
{
  private static final Category logger = Logger.getLogger(UCALibraryHandler.class);

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.UCA, UnderCoverAgentDef> getFactory()
  {
    return UnderCoverAgentDefFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.UCA getPOType()
  {
    return POType.UCA;
  }

  @Override
  protected TWTreeElement<POType.UCA> createTreeElement(POVersionSummary<POType.UCA> versionSummary) throws AlraNoException
  {
    String xmlString = versionSummary.getXml();
    BigDecimal schedType = null;
    Reference<POType.TWProcess> processRef = null;
    // Read before the XML check because the parsed branch and the fallback both pass these values
    // on.
    Timestamp lastModified = versionSummary.getLastModified();
    ID<POType.User> lastModifiedBy = versionSummary.getLastModifiedBy();
    if (xmlString != null && !"".equals(xmlString))
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        String attr = xml.getAttributeValue("schedType");
        // Unlike the type attribute in class XML, schedType is optional: when absent it stays
        // null, and "5" becomes 5.
        if (attr != null)
          schedType = BigDecimal.valueOf(Long.parseLong(attr));
        processRef = POType.TWProcess.cast(
            Reference.fromExternalString((xml.getAttributeValue("processRef"))));
        // Boolean.valueOf is true only for "true" in any letter case, so a missing isEnabled
        // attribute means disabled.
        boolean enabled = Boolean.valueOf(xml.getAttributeValue("isEnabled"));
        // Built before the parameters are read, because addParameter adds them to this element one
        // at a time. The event name is null when the attribute is absent.
        UCATreeElement uca = new UCATreeElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(),
                versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
                versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), schedType, processRef,
                versionSummary.getValidationErrors(), lastModified, lastModifiedBy, xml.getAttributeValue("schedEventName"),
                enabled);
        List<Element> elements = xml.getChildren("parameterMapping");
        for (Element prop : elements)
        {
          // Both ids come from their external string form; a string that cannot be parsed throws,
          // and the catch below rethrows it.
          ID<POType.ParameterMapping> mappingId = POType.ParameterMapping.cast(
                  ID.fromExternalString(prop.getAttributeValue("parameterMappingId")));
          ID<POType.ProcessParameter> parameterId = POType.ProcessParameter.cast(
                  ID.fromExternalString(prop.getAttributeValue("processParameterId")));
          // A missing useDefault attribute parses as false.
          boolean useDefault = Boolean.parseBoolean(prop.getAttributeValue("useDefault"));
          uca.addParameter(new UCATreeElement.Parameter(mappingId, parameterId, useDefault));
        }

        // The parsed element is returned from inside the try, so the fallback below runs only when
        // there is no XML.
        return uca;
      }
      catch (Exception e)
      {
        // Any parse failure, including a bad id or reference string, aborts the element with a
        // AlraNoException.
        throw AlraNoException.asAlraNoException(e);
      }
    }

    // With no XML to read, schedType and processRef are still null, the event name is empty and
    // the element is disabled.
    return new UCATreeElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(),
            versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
            versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), schedType, processRef,
            versionSummary.getValidationErrors(), lastModified, lastModifiedBy, "", false);
  }
}
