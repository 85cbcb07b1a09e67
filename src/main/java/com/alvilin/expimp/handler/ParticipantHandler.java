/*
 * Imports and updates participant records from export XML elements, on top of the name-based
 * lookup and export inherited from SimpleExportHandler. create builds a new participant from an
 * element under a chosen name, and overlay loads an existing one by database ID and applies the
 * element to it. Both save through the participant factory in the current versioning context and
 * wrap any failure as an ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class ParticipantHandler extends SimpleExportHandler<POType.Participant, Participant> {
    public ParticipantHandler() throws ExportImportException {
        super(ParticipantFactory.getInstance().getAdapter(), POType.Participant);
    }

    @Override
    public ID<POType.Participant> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            Participant participant = ParticipantFactory.getInstance().createParticipant(false);
            // Renames the caller's element in place before the overlay, so the overlay sees
            // newName. An element without a name attribute fails here with a NullPointerException,
            // which the catch below wraps.
            element.getAttribute("name").setValue(newName);
            participant.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                participant.setGuid(GUID.generateGUID());
            }
            // The ID is read through ExportImportUtil from the participantId attribute and set
            // last, so it is the ID that is saved and returned.
            participant.setId(ExportImportUtil.getID(POType.Participant, element, "participantId"));
            ParticipantFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) participant);
            return participant.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.Participant> dbId, Element element) throws ExportImportException {
        try {
            Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            participant.overlay(element, getExportImportContext());
            ParticipantFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) participant);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
