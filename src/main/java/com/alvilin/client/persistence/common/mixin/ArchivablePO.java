package com.alvilin.client.persistence.common.mixin;

import java.sql.Timestamp;

/**
 * A PO that can be archived and restored; archiving stamps the time it happened.
 */
public interface ArchivablePO {
    public boolean getIsArchived();

    public void setIsArchived(boolean archived);

    /**
     * Stamped when archived, through a setter separate from the archived flag.
     */
    public Timestamp getArchivedOn();

    public void setArchivedOn(Timestamp archivedOn);
}
