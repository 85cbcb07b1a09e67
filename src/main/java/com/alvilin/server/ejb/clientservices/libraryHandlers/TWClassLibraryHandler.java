/*
 * Links TWClass definitions to the versioned library handler and turns each version summary into a
 * class tree element. The element carries the class's numeric type and, for complex classes only,
 * a property list read from the summary XML. Copies made through the base handler's copy or
 * clonePO pass through fixCopy, which adds a step that clears the system flag.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWClassTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Library handler for TWClass definitions.
 */
@SuppressWarnings({"unchecked"})
public class TWClassLibraryHandler extends VersionedLibraryHandler<POType.TWClass, TWClass>
{
  private static final Category logger = Logger.getLogger(TWClassLibraryHandler.class);

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.TWClass, TWClass> getFactory()
  {
    // The base handler uses this factory for every find, save and remove, so it fixes which
    // persisted objects this handler reaches.
    return TWClassFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.TWClass getPOType()
  {
    return POType.TWClass;
  }


  @Override
  protected TWTreeElement<POType.TWClass> createTreeElement(POVersionSummary<POType.TWClass> versionSummary) throws AlraNoException
  {
    // Both values stay null when the summary has no XML, and the element is then built without a
    // type or properties.
    List<TWClassTreeElement.TWClassProperty> props = null;
    BigDecimal type = null;
    String xmlString = versionSummary.getXml();
    // Null and empty XML both skip parsing and go straight to building the element.
    if (xmlString != null && !"".equals(xmlString))
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        // A missing or non-numeric type attribute makes parseLong throw, which surfaces as a
        // AlraNoException.
        type = BigDecimal.valueOf(Long.parseLong(xml.getAttributeValue("type")));
        // BigDecimal.equals also compares scale, and valueOf(long) gives scale 0, so an attribute
        // "2" becomes 2 and matches only a constant of equal value and scale 0. Non-complex types
        // keep props null, not an empty list.
        if (type.equals(TWClass.COMPLEX_TYPE))
        {
          props = CollectionsFactory.newArrayList();
          // Each property child adds one entry, in document order; a complex class with no
          // property children gets an empty list.
          List<Element> elements = xml.getChildren("property");
          for (Element prop : elements)
          {
            // The classRef attribute's external string form is parsed and narrowed to a TWClass
            // reference.
            Reference<POType.TWClass> classRef = POType.TWClass.cast(Reference.fromExternalString(prop.getAttributeValue("classRef")));
            String pname = prop.getAttributeValue("name");
            // parseBoolean gives true only for "true" in any letter case, so a missing attribute
            // means a non-array property.
            boolean isArray = Boolean.parseBoolean(prop.getAttributeValue("arrayProperty"));
            props.add(new TWClassTreeElement.TWClassProperty(pname, classRef, isArray));
          }
        }
      }
      catch (Exception e)
      {
        // Any XML parse, number or reference failure is rethrown as a AlraNoException, so no
        // partial element is returned.
        throw AlraNoException.asAlraNoException(e);
      }
    }
    // The element is bound to the calling thread's versioning context, so this must run where
    // VersionedAccess has a context set.
    return new TWClassTreeElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(),
            versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
            versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), type, props,
            versionSummary.getValidationErrors(), versionSummary.getLastModified(), versionSummary.getLastModifiedBy());
  }

  @Override
  protected void fixCopy(TWClass def)
  {
    super.fixCopy(def);
    // Runs after the base fixup, so every copy is marked non-system even when the original was a
    // system class.
    def.setIsSystem(false);
  }
}
