package com.alvilin.server.eai.core;

import java.io.Serializable;

/**
 * Implement this interface for any connector component.
 */
public interface Connector extends Serializable {

	/**
	 * The method called by EAI component to invoke the Connector.
	 */
	public void execute() throws ConnectorException;

	/**
	 * Get the input record.
	 */
	public Object getInputRecord();

	/**
	 * Get the output record
	 */
	public Object getOutputRecord();

	/**
	 * Set the input record
	 */
	public void setInputRecord(Object inputRecord);


	/**
	 * Set the output record.
	 */
	public void setOutputRecord(Object outputRecord);

}
