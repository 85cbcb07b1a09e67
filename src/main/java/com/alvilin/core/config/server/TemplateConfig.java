/*
 * Holds a template's name and layout name. TemplateMapping.getTemplateByName finds an entry by
 * exact, case-sensitive match on name and skips entries whose name is null, so an unnamed entry is
 * never found.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TemplateConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String layoutName;

    public String getLayoutName()
    {
        return layoutName;
    }

    public void setLayoutName(String layoutName)
    {
        this.layoutName = layoutName;
    }
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
