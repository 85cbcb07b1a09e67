/*
 * Carries a subject string and a body string. Setters store exactly what they receive and getters
 * hand it back. Both read as null until set, and no text is validated or formatted here.
 */
package com.alvilin.core.config.office;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DiscussionInvitationEmailTemplateConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String subject;
    private String body;

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }
}
