/*
 * Holds four text settings that Spring fills through the setters when TWConfiguration loads the
 * settings file, after any ${NAME} placeholders in the values have been replaced. It has no logic
 * of its own.
 */
package com.alvilin.core.config.authoringenvironment;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class AuthoringEnvironmentConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * None of these fields has a default, so each stays null until the settings file sets it, and
     * callers must handle null.
     */
    private String processHelpAccessRole;
    private String processHelpWikiUrlView;
    private String processHelpWikiUrlEdit;
    private String repositoryPrefix;

    public String getProcessHelpAccessRole()
    {
        return processHelpAccessRole;
    }

    /**
     * Stores the value exactly as given, with no check, trimming or conversion.
     */
    public void setProcessHelpAccessRole(String processHelpAccessRole)
    {
        this.processHelpAccessRole = processHelpAccessRole;
    }

    public String getProcessHelpWikiUrlView()
    {
        return processHelpWikiUrlView;
    }

    public void setProcessHelpWikiUrlView(String processHelpWikiUrlView)
    {
        this.processHelpWikiUrlView = processHelpWikiUrlView;
    }

    public String getProcessHelpWikiUrlEdit()
    {
        return processHelpWikiUrlEdit;
    }

    public void setProcessHelpWikiUrlEdit(String processHelpWikiUrlEdit)
    {
        this.processHelpWikiUrlEdit = processHelpWikiUrlEdit;
    }

    public String getRepositoryPrefix()
    {
        return repositoryPrefix;
    }

    public void setRepositoryPrefix(String repositoryPrefix)
    {
        this.repositoryPrefix = repositoryPrefix;
    }
}
