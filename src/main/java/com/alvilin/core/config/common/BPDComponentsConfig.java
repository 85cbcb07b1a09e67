/*
 * Holds two named lists, one of connection settings and one of flow component settings, and looks
 * entries up by name. The find methods scan the arrays that the setters stored.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BPDComponentsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;



    /**
     * Both arrays are null unless the settings file gives them, so the find methods check for null
     * before scanning.
     */
    private BPDConnectionConfig[] connection;
    private BPDFlowComponentConfig[] flowComponent;

    public BPDConnectionConfig[] getConnection()
    {
        return connection;
    }

    public void setConnection(BPDConnectionConfig[] connection)
    {
        this.connection = connection;
    }

    public BPDFlowComponentConfig[] getFlowComponent()
    {
        return flowComponent;
    }

    public void setFlowComponent(BPDFlowComponentConfig[] flowComponent)
    {
        this.flowComponent = flowComponent;
    }

    /** The connection configured under that name, or null. */
    public BPDConnectionConfig findConnectionByName(String name)
    {
        // A linear scan in array order that returns the first match. With entries A and B both
        // named "x", findConnectionByName("x") returns A. Entries with a null name are skipped,
        // and a null argument matches nothing, because equals(null) is false.
        if (connection != null)
            for (BPDConnectionConfig c : connection)
                if (c.getName() != null && c.getName().equals(name))
                    return c;
        return null;
    }

    /** The flow component configured under that name, or null. */
    public BPDFlowComponentConfig findFlowComponentByName(String name)
    {
        // Works like findConnectionByName: the first entry with an equal name wins, and null names
        // on either side never match.
        if (flowComponent != null)
            for (BPDFlowComponentConfig c : flowComponent)
                if (c.getName() != null && c.getName().equals(name))
                    return c;
        return null;
    }
}
