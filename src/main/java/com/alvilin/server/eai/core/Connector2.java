package com.alvilin.server.eai.core;

import java.util.Map;

/**
 * Implement this interface for connector components that are configured
 * through a ConnectorConfiguration.
 */
public interface Connector2 {

	/**
	 * The method called by EAI component to invoke the Connector.
	 */
	public void execute() throws ConnectorException;
	/**
	 * Configured connector contract: configuration, name and input parameters are set before
	 * execute(), and outputs are read through getOutputParameters() afterward.
	 */
	public void setConfiguration(ConnectorConfiguration config);
	public void setName (String name);
	public void setInputParameters (Map in);
	public Map getOutputParameters ();
}
