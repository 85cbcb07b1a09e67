package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ConnectorAutoGen;

/**
 * The definition of an integration connector (library item of type Connector).
 */
public class ConnectorDef extends ConnectorAutoGen
{

}
