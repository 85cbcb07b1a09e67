package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.EpvVarContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows the extended description for a process variable.
 * 
 * @tw.internal
 */
public class EpvVarExtDescriptionTag extends EpvVarInfoTag {
    /**
     * The CVS file version.
     */
    public static final String fileVersion = "#%#Id#%#";

    /**
     * Log4J instance.
     */
    private static final Category logCat = Logger.getLogger(EpvVarExtDescriptionTag.class.getName());

    /**
     * The tag name.
     */
    public static final String TAG_NAME = "EpvExtDescriptionName";

    /**
     * Returns the extended description.
     */
    protected String getInsertValue(EpvVar epvVar, EpvVarContext varc) throws LswTagException {

        // A null variable yields null, and the base tag then writes nothing to the page.
        if (epvVar != null) {
            // The base tag escapes the returned text before printing it, so no markup is applied
            // here.
            return epvVar.getExtDescription();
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
