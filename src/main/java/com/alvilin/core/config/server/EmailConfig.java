/*
 * Holds mail settings: an SMTP server, a default sender, a nested MailTemplateConfig and a flag
 * about requiring a valid sender. The strings start null, the flag false, and the template object
 * exists from construction.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class EmailConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; nothing here checks host syntax or reachability.
     */
    private String smtpServer;
    private String defaultFromAddress;
    /**
     * Created eagerly, so getMailTemplate returns an object and its fields can be set in place
     * without calling setMailTemplate first.
     */
    private MailTemplateConfig mailTemplate = new MailTemplateConfig();
    /**
     * Starts false, as Java zeroes boolean fields, until the setter is called.
     */
    private boolean validFromRequired;

    public String getSmtpServer()
    {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer)
    {
        this.smtpServer = smtpServer;
    }

    public String getDefaultFromAddress()
    {
        return defaultFromAddress;
    }

    public void setDefaultFromAddress(String defaultFromAddress)
    {
        this.defaultFromAddress = defaultFromAddress;
    }

    public MailTemplateConfig getMailTemplate()
    {
        return mailTemplate;
    }

    public void setMailTemplate(MailTemplateConfig mailTemplate)
    {
        this.mailTemplate = mailTemplate;
    }

    public boolean isValidFromRequired()
    {
        return validFromRequired;
    }

    public void setValidFromRequired(boolean validFromRequired)
    {
        this.validFromRequired = validFromRequired;
    }
}
