package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TemplateMapping implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;



    private TemplateConfig[] template;

    public TemplateConfig[] getTemplate()
    {
        return template;
    }

    public void setTemplate(TemplateConfig[] template)
    {
        this.template = template;
    }

    /** The template mapped under that name, or null. */
    public TemplateConfig getTemplateByName(String name)
    {
        // The match is exact and case-sensitive, and the first template with that name wins. A
        // null array or a null name gives null.
        if (template != null)
            for (TemplateConfig t : template)
                if (t.getName() != null && t.getName().equals(name))
                    return t;
        return null;
    }
}
