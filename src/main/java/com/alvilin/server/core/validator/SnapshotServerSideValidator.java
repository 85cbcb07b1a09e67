/*
 * Rejects a snapshot whose name matches, ignoring case, another named snapshot on the same branch.
 * It fetches those snapshots through SnapshotFactory and records clashes and lookup failures as
 * validation errors.
 */
package com.alvilin.server.core.validator;

import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.Collection;
import java.util.List;

public class SnapshotServerSideValidator extends AbstractServerSideValidator {
    /**
     * Uses LibraryObjectServerSideValidator's class name, so the id equals that class's constant.
     */
    public static final String MESSAGE_ID_NAME_NOT_UNIQUE
            = LibraryObjectServerSideValidator.class.getName() + ".MESSAGE_ID_NAME_NOT_UNIQUE";
    public static final String MESSAGE_ID_DB_ACCESS_ERROR
            = LibraryObjectServerSideValidator.class.getName() + ".MESSAGE_ID_DB_ACCESS_ERROR";

    public SnapshotServerSideValidator()
    {
    }

    public void validate(Object object, Collection<ValidationError> validationErrors)
    {
        Snapshot snapshot = (Snapshot) object;
        // A snapshot with a null name skips the check entirely.
        if (snapshot.getName() == null)
            return;
        try {
            List<Snapshot> namedSnapshotsinBranch = SnapshotFactory.getInstance().findNamedSnapshots(snapshot.getBranchId());
            for (Snapshot namedSnapshotInBranch : namedSnapshotsinBranch) {
                // A different id excludes the snapshot itself; each other snapshot with the same
                // name adds one error, so two existing "v1" snapshots give a new "V1" two errors.
                if (!namedSnapshotInBranch.getId().equals(snapshot.getId()) &&
                        namedSnapshotInBranch.getName().equalsIgnoreCase(snapshot.getName())) {
                    String message =
                            MessageCache.getInstance().getMessage("server.ejb.persistence.DefaultHandler.name_must_be_unique",
                                    new Object[]{"Snapshot", snapshot.getName()});
                    validationErrors.add(new ValidationError(
                            4, snapshot, "name", MESSAGE_ID_NAME_NOT_UNIQUE, message));
                }
            }
        }
        catch (AlraNoException e) {
            // Falls back to toString when the message is null; only AlraNoException is caught
            // here.
            String message;
            if (e.getMessage() != null)
                message = e.getMessage();
            else
                message = e.toString();
            validationErrors.add(new ValidationError(
                    4, snapshot, "name", MESSAGE_ID_DB_ACCESS_ERROR, message));
        }

    }
}
