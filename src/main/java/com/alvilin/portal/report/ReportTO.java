package com.alvilin.portal.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;

import java.io.Serializable;
import java.util.Date;

/**
 * What the generated reports page shows of one report: its id (external form, as the page sends it
 * back for delete and view), name, description and when it was last changed.
 */
public class ReportTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String description;
    private final Date lastModified;

    public ReportTO(Report report) {
        // The id is turned into its external string form once, here, so the page receives the same
        // form it later sends back.
        this.id = ID.toExternalString(report.getId());
        this.name = report.getName();
        this.description = report.getDescription();
        this.lastModified = report.getLastModified();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The stored Date instance itself is returned, so a caller that changes it changes this object
     * too.
     */
    public Date getLastModified() {
        return lastModified;
    }
}
