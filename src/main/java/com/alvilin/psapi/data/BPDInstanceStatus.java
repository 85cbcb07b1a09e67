package com.alvilin.psapi.data;

/**
 * An instance status: its name and the name shown to users.
 */
public class BPDInstanceStatus implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * name is the status key and humanName only its display form. Both are null until set.
     */
    private String name;
    private String humanName;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHumanName()
    {
        return humanName;
    }

    public void setHumanName(String humanName)
    {
        this.humanName = humanName;
    }

}
