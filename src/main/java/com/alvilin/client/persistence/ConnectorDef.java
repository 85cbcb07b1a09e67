package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ConnectorAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Elements;
import com.alvilin.server.eai.core.Connector2;
import com.alvilin.server.eai.core.ConnectorConfiguration;

import org.jdom.Element;

/**
 * The definition of an integration connector (library item of type Connector). The definition is
 * XML whose root names the connector class in its "type" attribute; for the newer connectors
 * (those implementing Connector2) it is also read as their ConnectorConfiguration.
 */
public class ConnectorDef extends ConnectorAutoGen
{
    private static final String INTERNAL_REFLECTION_CONNECTOR_CLASSNAME = "alrano.connector.InternalReflectionConnector";

    /** parsed from the definition on first use; dropped when the definition changes */
    private transient Element definitionElement;
    /**
     * These fields are transient, so after deserialization all three are null and are rebuilt on
     * first use.
     */
    private transient String parsedDefinition;
    private transient ConnectorConfiguration connectorConfiguration;

    /**
     * The definition parsed as XML; re-parsed whenever the definition text changed.
     */
    public Element getDefinitionAsElement() throws AlraNoException
    {
        String current = getDefinition();
        // Compared with != by reference, so an equal string in a new String object still causes a
        // re-parse.
        if (definitionElement == null || parsedDefinition != current)
        {
            try
            {
                // If parsing throws, the old element and parsedDefinition are kept, so the next
                // call tries again.
                definitionElement = Elements.toElement(current);
            }
            catch (Exception e)
            {
                throw AlraNoException.asAlraNoException(e);
            }
            parsedDefinition = current;
            // Cleared so the configuration is rebuilt from the new element, not the old one.
            connectorConfiguration = null;
        }
        return definitionElement;
    }

    /**
     * The class of the connector the definition names; null if the definition names none.
     */
    public String getConnector2ClassName() throws AlraNoException
    {
        return getDefinitionAsElement().getAttributeValue("type");
    }

    /**
     * True if the connector class the definition names is one of the newer connectors
     * (implements Connector2).
     */
    public boolean isConnector2() throws AlraNoException
    {
        String className = getConnector2ClassName();
        if (className == null)
            return false;
        try
        {
            // initialize=false checks the type without running the class's static initializers.
            // Classes are looked up through ConnectorDef's class loader.
            return Connector2.class.isAssignableFrom(Class.forName(className, false, ConnectorDef.class.getClassLoader()));
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * True for the internal reflection connector, which is configured from the raw definition.
     */
    public boolean isInternalReflectionConnector() throws AlraNoException
    {
        // The constant sits on the left, so a definition without a type gives false.
        return INTERNAL_REFLECTION_CONNECTOR_CLASSNAME.equals(getConnector2ClassName());
    }

    /**
     * The definition read as the configuration of the connector it names.
     */
    public ConnectorConfiguration getConnectorConfiguration() throws AlraNoException
    {
        // Must run before the cache check, because only this call clears connectorConfiguration
        // when the definition text changes.
        Element element = getDefinitionAsElement();
        if (connectorConfiguration == null)
            connectorConfiguration = ConnectorConfiguration.valueOf(element);
        return connectorConfiguration;
    }
}
