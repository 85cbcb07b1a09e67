/*
 * Supplies the Epv type and its factory to the versioned library handler base, and builds each
 * library tree element from a version summary. Before building, it reads the optional
 * exposedParticipantRef attribute from the summary's stored XML. It then passes that reference
 * along with the summary's id, version ids, name, description, guid, validation errors and
 * last-modified data.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWEpvTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.jdom.Element;

public class EPVLibraryHandler extends VersionedLibraryHandler<POType.Epv, Epv> {

    public EPVLibraryHandler() {
    }

    @Override
    protected AbstractLibraryPOFactory<POType.Epv, Epv> getFactory() {
        return EpvFactory.getInstance();
    }

    @Override
    public POType.Epv getPOType() {
        return POType.Epv;
    }

    @Override
    protected TWTreeElement<POType.Epv> createTreeElement(POVersionSummary<POType.Epv> versionSummary) throws AlraNoException {
        // Stays null when the XML is null or empty, or has no exposedParticipantRef attribute; the
        // element is then built without a participant.
        Reference<POType.Participant> exposedParticipantRef = null;
        String xmlString = versionSummary.getXml();
        if ( xmlString != null && ! "".equals(xmlString) ) {
            try {
                Element xml = XMLUtilities.stringToElement(xmlString);
                String ref = xml.getAttributeValue("exposedParticipantRef");
                if (ref != null) {
                    // The attribute holds a reference in external string form, which is parsed and
                    // then typed as a Participant reference.
                    exposedParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));
                }
            } catch (Exception e) {
                // Any parse or cast failure is rethrown as a AlraNoException, so callers see a
                // single exception type.
                throw AlraNoException.asAlraNoException(e);
            }
        }

        // The versioning context is taken from the current thread rather than from the summary.
        return new TWEpvTreeElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(), versionSummary.getVersionId(), versionSummary.getVersionSummaryId(), versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), exposedParticipantRef, versionSummary.getValidationErrors(), versionSummary.getLastModified(), versionSummary.getLastModifiedBy());
    }
}
