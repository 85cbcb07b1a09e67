/*
 * Supplies the ExternalActivity type and factory to the versioned library handler base, and builds
 * tree elements that carry the activity's parameter list. Parameters are read from the param
 * children of the summary's stored XML, and each one becomes a typed parameter element. The list
 * is then passed, together with the summary's identity, name, description, validation and
 * last-modified data, into the activity element.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.ExternalActivityElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.util.List;

import org.jdom.Element;

public class ExternalActivityLibraryHandler extends VersionedLibraryHandler<POType.ExternalActivity, ExternalActivity> {
    
    public ExternalActivityLibraryHandler() {
    }

    @Override
    protected AbstractLibraryPOFactory<POType.ExternalActivity, ExternalActivity> getFactory() {
        return ExternalActivityFactory.getInstance();
    }

    @Override
    public POType.ExternalActivity getPOType() {
        return POType.ExternalActivity;
    }

    @Override
    protected TWTreeElement<POType.ExternalActivity> createTreeElement(POVersionSummary<POType.ExternalActivity> versionSummary) throws AlraNoException {
        // Starts with room for five entries; it stays empty when the summary has no XML, so the
        // element is still built, with an empty parameter list.
        List<ExternalActivityElement.ExternalActivityParameterElement> params = CollectionsFactory.newArrayList(5);
        String xmlString = versionSummary.getXml();
        if ( xmlString != null && ! "".equals(xmlString) ) {
            try {
                Element xml = XMLUtilities.stringToElement(xmlString);
                // Only direct param children are read, in document order, and that order becomes
                // the order of the parameter list.
                List<Element> xmlParams = xml.getChildren("param");
                for (Element xmlParam : xmlParams ) {
                    String name = xmlParam.getAttributeValue("name");
                    String desc = xmlParam.getAttributeValue("desc");
                    // The type attribute must be a whole number; for example "3" becomes
                    // BigDecimal 3, while a missing or non-numeric value throws and aborts the
                    // whole build.
                    BigDecimal type = BigDecimal.valueOf( Long.parseLong(xmlParam.getAttributeValue("type")) );
                    // Both id and classRef are stored in external string form and are typed to
                    // their parameter and class kinds.
                    ID<POType.ExternalActivityParameter> id = POType.ExternalActivityParameter.cast( ID.fromExternalString( xmlParam.getAttributeValue("id")) );
                    Reference<POType.TWClass> classRef = POType.TWClass.cast( Reference.fromExternalString( xmlParam.getAttributeValue("classRef") ) );
                    // Boolean.parseBoolean treats a missing attribute, or any text other than a
                    // case-insensitive "true", as false.
                    boolean hasDefault = Boolean.parseBoolean( xmlParam.getAttributeValue("hasDefault"));
                    boolean isArray =   Boolean.parseBoolean( xmlParam.getAttributeValue("isArray"));
                    // May be null when the attribute is absent.
                    String defaultVal = xmlParam.getAttributeValue("defaultValue");
                    params.add(new ExternalActivityElement.ExternalActivityParameterElement(VersionedAccess.get().getThreadVersioningContext(), name, desc, type, id, classRef, hasDefault, isArray, defaultVal));
                }
            } catch (Exception e) {
                // Any exception inside the loop stops the element build and is rethrown as a
                // AlraNoException.
                throw AlraNoException.asAlraNoException(e);
            }
        }

        return new ExternalActivityElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(), versionSummary.getVersionId(),
                            versionSummary.getVersionSummaryId(), versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), params,  
                            versionSummary.getValidationErrors(), versionSummary.getLastModified(), versionSummary.getLastModifiedBy());
    }
}
