package com.alvilin.expimp;

import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import org.jdom.Element;

/**
 * Process Server Export Import Context.
 */
public interface PSExportImportContext extends ExportImportContext {

	/**
	 * Records the parameter created for an exported ID so that later lookups by that old ID
	 * resolve to it.
	 */
	public void registerImportedProcessParameter(ID<POType.ProcessParameter> oldID, TWProcessParameter np);
	/**
	 * Looks up by the exported ID; declared to throw ExportImportException.
	 */
	public TWProcessParameter getImportedProcessParameter(ID<POType.ProcessParameter> oldID) throws ExportImportException;

	/**
	 * Keyed by the exported ID like process parameters, with the old asset GUID supplied
	 * alongside.
	 */
	public void registerImportedBpdParameter(ID<POType.BpdParameter> oldID, String oldAssetGuid, BpdParameterPO np);
	public BpdParameterPO getImportedBpdParameter(ID<POType.BpdParameter> oldID) throws ExportImportException;

	/**
	 * Exports ui data into an element.
	 * @param elementName the name of the element to put the ui data into.
	 * @param uiData reified ui data for export.
	 * @return the jdom element to stick in the XML under other attributes.
	 * @throws ExportImportException if the serialization fails.
	 */
    public Element exportUIDataToElement(String elementName, Object uiData) throws ExportImportException;

    /**
     * Import UI data from an element.
     * @param elem the element containing the ui data.
     * @return the reified UI data.
     * @throws ExportImportException if the import fails.
     */
	public Object importUIDataFromElement(Element elem) throws ExportImportException;

	/**
	 * Registers error data for a BPD parameter.
	 * @param oldID the old id of this parameter.
	 * @param variableName the old variable name of this parameter.
	 * @param errorData the error data for this parameter.
	 */
	void registerBpdParameterErrorData(ID<POType.BpdParameter> oldID, String variableName, String errorData);

	/**
	 * Registers error data for a process parameter.
	 * @param oldID the old id of this parameter.
	 * @param variableName the old variable name of this parameter.
	 * @param errorData the error data for this parameter.
	 */
	void registerProcessParameterErrorData(ID<POType.ProcessParameter> oldID, String variableName, String errorData);

	/**
	 * Returns the GUID that registerGUIDMapping recorded for an exported GUID.
	 */
	String getNewGUIDFor(String oldGuid);

	/**
	 * Records that an exported GUID is replaced by a new one, for later getNewGUIDFor calls.
	 */
	void registerGUIDMapping(String oldGuid, String newGuid);
}
