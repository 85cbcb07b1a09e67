package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.EpvVarContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows the id for a process variable.
 * 
 * @tw.internal
 */
public class EpvVarIdTag extends EpvVarInfoTag {
    /**
     * The CVS file version.
     */
    public static final String fileVersion = "#%#Id#%#";

    /**
     * Log4J instance.
     */
    private static final Category logCat = Logger.getLogger(EpvVarIdTag.class.getName());

    /**
     * The tag name.
     */
    public static final String TAG_NAME = "EpvVarId";

    /**
     * Returns id.
     */
    protected String getInsertValue(EpvVar epvVar, EpvVarContext varc) throws LswTagException {

        // A null variable yields null, so nothing is printed.
        if (epvVar != null) {
            // The external string form is used, so this output matches the ids that EpvVarTag
            // compares against its zEpvVarId attribute.
            return ID.toExternalString(epvVar.getEpvVarId());
        } else {
            return null;
        }

    } // getInsertValue

    /** 
     * Returns the tag name.
     */
    public String getTagName() {
        return TAG_NAME;
    }

}
