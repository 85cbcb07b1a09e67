package com.alvilin.api.tracking.definition;

/**
 * A tracked field of a group. The type is one of "string", "number", "datetime" or "kpinum".
 */
public class Field extends ExternallyIdentifiedType
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * Any string is stored; nothing here checks it against the four types named above.
     */
    private String type;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

}
