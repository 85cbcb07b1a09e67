/*
 * Holds three mail template strings: a client link, and process and no-process texts. All start
 * null and are stored without checks.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class MailTemplateConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter accepts any string.
     */
    private String clientLink;
    /**
     * Kept separate from noProcess; nothing here picks between them.
     */
    private String process;
    private String noProcess;

    public String getClientLink()
    {
        return clientLink;
    }

    public void setClientLink(String clientLink)
    {
        this.clientLink = clientLink;
    }

    public String getProcess()
    {
        return process;
    }

    public void setProcess(String process)
    {
        this.process = process;
    }

    public String getNoProcess()
    {
        return noProcess;
    }

    public void setNoProcess(String noProcess)
    {
        this.noProcess = noProcess;
    }
}
