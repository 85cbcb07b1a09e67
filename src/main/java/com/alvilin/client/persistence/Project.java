package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ProjectAutoGen;

/**
 * The client representation for the ProjectAutoGen class.
 */

public class Project extends ProjectAutoGen {

    /**
     * Return true if this project is the TWSYS project.
     */
    public boolean isSystemData() {
        // Matching is exact and case-sensitive on the short name; a null short name gives false.
        return ("TWSYS".equals(getShortName()));
    }

    /**
     * Return true if this project is the SharePoint toolkit.
     */
    public boolean isSharePointToolkit() {
		return ("TWFSTK".equals(getShortName()));
    }
}
