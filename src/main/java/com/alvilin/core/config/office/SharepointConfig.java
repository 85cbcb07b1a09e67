/*
 * Groups SharePoint-named defaults: a nested invitation-mail template bean, an array of connection
 * beans, two boolean switches, and default strings for forum, URL, parent-site and workspace-site
 * settings. The template bean is created with the object, so its getter returns something even
 * when the settings never mention it. The connection array and strings start as null and the
 * booleans as false. Each accessor only reads or writes its own field, and nothing checks that
 * related values, such as the integration flag and the URL, agree.
 */
package com.alvilin.core.config.office;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SharepointConfig implements java.io.Serializable
{
    /**
     * A fixed version id stops Java serialization from computing one from the class shape.
     * Compatible changes, such as adding a property, therefore do not stop older serialized copies
     * from loading, but changing this number does.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly so callers can read subject and body without a null check. Passing null to
     * the setter removes that guarantee.
     */
    private DiscussionInvitationEmailTemplateConfig discussionInvitationEmailTemplate = new DiscussionInvitationEmailTemplateConfig();
    private String defaultForumName;
    private String defaultForumThreadTitle;
    private String defaultForumMessage;
    /**
     * Starts as null, not as an empty array. The getter returns the same array object the setter
     * received, so changing an element through either side changes what every later reader sees.
     */
    private ConnectionConfig[] connectionConfig;
    /**
     * These are primitive flags, so a setting that is never applied reads as false rather than
     * null; the same holds for defaultParentSiteDisabled.
     */
    private boolean defaultSharepointIntegrationEnabled;
    private String defaultSharepointUrl;
    private boolean defaultParentSiteDisabled;
    private String defaultParentSiteName;
    private String defaultParentSiteTemplate;
    private String defaultWorkspaceSiteTemplate;
    private String defaultWorkspaceSiteName;
    private String defaultWorkspaceSiteDescription;

    public DiscussionInvitationEmailTemplateConfig getDiscussionInvitationEmailTemplate()
    {
        return discussionInvitationEmailTemplate;
    }

    public void setDiscussionInvitationEmailTemplate(DiscussionInvitationEmailTemplateConfig discussionInvitationEmailTemplate)
    {
        this.discussionInvitationEmailTemplate = discussionInvitationEmailTemplate;
    }

    public String getDefaultForumName()
    {
        return defaultForumName;
    }

    public void setDefaultForumName(String defaultForumName)
    {
        this.defaultForumName = defaultForumName;
    }

    public String getDefaultForumThreadTitle()
    {
        return defaultForumThreadTitle;
    }

    public void setDefaultForumThreadTitle(String defaultForumThreadTitle)
    {
        this.defaultForumThreadTitle = defaultForumThreadTitle;
    }

    public String getDefaultForumMessage()
    {
        return defaultForumMessage;
    }

    public void setDefaultForumMessage(String defaultForumMessage)
    {
        this.defaultForumMessage = defaultForumMessage;
    }

    public ConnectionConfig[] getConnectionConfig()
    {
        return connectionConfig;
    }

    public void setConnectionConfig(ConnectionConfig[] connectionConfig)
    {
        this.connectionConfig = connectionConfig;
    }

    /**
     * Boolean getters use the is prefix, which JavaBeans introspection needs in order to expose
     * the property without that prefix. Renaming the getter or setter changes the property name
     * introspection reports.
     */
    public boolean isDefaultSharepointIntegrationEnabled()
    {
        return defaultSharepointIntegrationEnabled;
    }

    public void setDefaultSharepointIntegrationEnabled(boolean defaultSharepointIntegrationEnabled)
    {
        this.defaultSharepointIntegrationEnabled = defaultSharepointIntegrationEnabled;
    }

    public String getDefaultSharepointUrl()
    {
        return defaultSharepointUrl;
    }

    public void setDefaultSharepointUrl(String defaultSharepointUrl)
    {
        this.defaultSharepointUrl = defaultSharepointUrl;
    }

    public boolean isDefaultParentSiteDisabled()
    {
        return defaultParentSiteDisabled;
    }

    public void setDefaultParentSiteDisabled(boolean defaultParentSiteDisabled)
    {
        this.defaultParentSiteDisabled = defaultParentSiteDisabled;
    }

    public String getDefaultParentSiteName()
    {
        return defaultParentSiteName;
    }

    public void setDefaultParentSiteName(String defaultParentSiteName)
    {
        this.defaultParentSiteName = defaultParentSiteName;
    }

    public String getDefaultParentSiteTemplate()
    {
        return defaultParentSiteTemplate;
    }

    public void setDefaultParentSiteTemplate(String defaultParentSiteTemplate)
    {
        this.defaultParentSiteTemplate = defaultParentSiteTemplate;
    }

    public String getDefaultWorkspaceSiteTemplate()
    {
        return defaultWorkspaceSiteTemplate;
    }

    public void setDefaultWorkspaceSiteTemplate(String defaultWorkspaceSiteTemplate)
    {
        this.defaultWorkspaceSiteTemplate = defaultWorkspaceSiteTemplate;
    }

    public String getDefaultWorkspaceSiteName()
    {
        return defaultWorkspaceSiteName;
    }

    public void setDefaultWorkspaceSiteName(String defaultWorkspaceSiteName)
    {
        this.defaultWorkspaceSiteName = defaultWorkspaceSiteName;
    }

    public String getDefaultWorkspaceSiteDescription()
    {
        return defaultWorkspaceSiteDescription;
    }

    public void setDefaultWorkspaceSiteDescription(String defaultWorkspaceSiteDescription)
    {
        this.defaultWorkspaceSiteDescription = defaultWorkspaceSiteDescription;
    }
}
