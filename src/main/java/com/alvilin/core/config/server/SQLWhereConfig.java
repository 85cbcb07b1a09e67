package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SQLWhereConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until set. The setter stores any text, including an empty string.
     */
    private String caseConvert;

    public String getCaseConvert()
    {
        return caseConvert;
    }

    public void setCaseConvert(String caseConvert)
    {
        this.caseConvert = caseConvert;
    }
}
