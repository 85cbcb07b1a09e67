package com.alvilin.expimp.upgrade;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.expimp.TWXUpgradeContext;
import com.alvilin.expimp.TWXUpgradeTransformation;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.schema.alrano.x700.xpackage.PackageObject;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * TWX upgrade routine for 7.0 SP1 to 7.1 GA.
 */
public class V70SP1ToV71GA extends TWXUpgradeTransformation {

	/**
	 * Tag name recorded against each object whose stored password text was cleared, so the removal
	 * can be found after import.
	 */
	private static final String REMOVE_PASSWORD_TAG = "remove_password";

	/*
	 * (non-Javadoc)
	 * @see com.alvilin.expimp.TWXUpgradeTransformation#upgrade(com.alvilin.expimp.TWXUpgradeContext)
	 */
	@Override
	public void upgrade(TWXUpgradeContext upgradeContext) throws AlraNoException {
		// Flags the archive so its coaches are also transformed later; it is set before any reader
		// is opened.
		upgradeContext.getArchive().setCoachTranformRequired(true);
		// The package and every toolkit are upgraded through their own readers, and each reader is
		// closed even when an upgrade step throws.
		ExportImportPackageReader reader = upgradeContext.getArchive().createReader();
		try {
			upgradeReader(reader);
			List<ExportImportPackageReader> toolkits = reader.getAllToolkitReaders();
			try {
				for (ExportImportPackageReader toolkit : toolkits) {
					upgradeReader(toolkit);
				}
			}
			finally {
				// Runs even if upgrading one toolkit fails, so no toolkit reader is left open.
				for (ExportImportPackageReader toolkit : toolkits) {
					toolkit.close();
				}
			}
		}
		finally {
			reader.close();
		}
	}

	/**
	 * Perform upgrade steps for a single package/toolkit.
	 */
	private void upgradeReader(ExportImportPackageReader reader) throws AlraNoException {
		// Groups the package's object IDs by their export type string, so each step only loads the
		// XML of the types it handles.
		List<PackageObject> xmlObjects = reader.getDescriptor().getObjects().getObjectList();
		Map<String, List<ID<?>>> ids = CollectionsFactory.newHashMap();
		for (PackageObject xmlObject : xmlObjects) {
			String typeString = xmlObject.getType();

			List<ID<?>> objectList = ids.get(typeString);
			if (objectList == null) {
				objectList = CollectionsFactory.newArrayList();
				ids.put(typeString, objectList);
			}
			// Entries with the same type string accumulate in one list; a type with no objects has
			// no key at all.
			objectList.add(ID.fromExternalString(xmlObject.getId()));
		}

		// The service step runs before the BPD step; they touch disjoint object types, so the
		// order does not change the result.
		upgradeWSConnectorLegacyJcryptPassword(reader, ids);
		upgradeBPDSharepointLegacyJcryptPassword(reader, ids);
	}

	/**
	 * On import, clear out sharePoint passwords in BPDs and tag the BPDs whose password was removed.
	 * 
	 * @param reader
	 *            the reader to read the export file during the upgrade process
	 * @param idsByTypeString
	 *            the object ids you can upgrade based on their object type
	 * 
	 * @throws AlraNoException
	 */
	public void upgradeBPDSharepointLegacyJcryptPassword(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString)
			throws AlraNoException {
		// Retrieve all the BPDs
		List<ID<?>> ids = idsByTypeString.get(POType.BPD.getExportName());

		// A missing key or empty list means the package has no BPDs, and nothing is read or
		// tagged.
		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the BPD
				Element bpd = reader.getObjectXml(id);

				// Need to check for a sharePointPassword here
				Element sharePointPassword = TransformationUtils
						.selectNode(bpd, "//bpd/BusinessProcessDiagram/officeIntegration/sharePointPassword");

				// Only BPDs that actually carry a sharePointPassword element are tagged and
				// rewritten; the others are left untouched.
				if (sharePointPassword != null) {
					// Now retrieve snapshot ID
					String snapshotID = reader.getDescriptor().getTarget().getSnapshot().getId();

					// Tag the BPD as having its password removed
					reader.generateNewTag(id, REMOVE_PASSWORD_TAG, snapshotID);

					// Reset the text to the empty string
					sharePointPassword.setText("");

					// Replace the object reader's XML for this particular BPD so the change is kept.
					reader.replaceObjectXml(id, bpd);
				}
			}
		}
	}

	/**
	 * On import, clear out legacy jcrypt passwords in wsConnectors and tag the services whose passwords were removed.
	 * 
	 * @param reader
	 *            the reader to read the export file during the upgrade process
	 * @param idsByTypeString
	 *            the object ids you can upgrade based on their object type
	 * 
	 * @throws AlraNoException
	 */
	public void upgradeWSConnectorLegacyJcryptPassword(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString)
			throws AlraNoException {
		// Get all twProcesses
		List<ID<?>> ids = idsByTypeString.get(POType.TWProcess.getExportName());
		// A package without services skips this step entirely.
		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Retrieve the XML from the reader for this TWProcess and find all the wsConnector elements in the process
				Element twprocess = reader.getObjectXml(id);
				// Each match is the wsConnectorId child of a TWComponent; its parent holds the
				// definition whose passwords are cleared.
				List<Element> wsConnectors = TransformationUtils.selectNodes(twprocess, "//process/item/TWComponent/wsConnectorId");

				// Retrieve the snapshot ID of the package being upgraded
				String snapshotID = reader.getDescriptor().getTarget().getSnapshot().getId();

				// The process is tagged once, however many connectors it holds, and only when it
				// has at least one.
				if (wsConnectors.size() > 0) {

					// Tag the TWProcess as having its passwords removed
					reader.generateNewTag(id, REMOVE_PASSWORD_TAG, snapshotID);
				}

				for (Element wsConnectorElement : wsConnectors) {
					try {
						// Retrieve the definition and convert the text to an XML doc
						Element wsComponent = wsConnectorElement.getParentElement();
						// The definition is XML stored as the text of the definition element, so
						// it is parsed, edited, and then written back as a string.
						Element definitionElement = XMLUtilities.stringToElement(wsComponent.getChild("definition").getText());

						// Remove the password(s) from the definition text
						clearOutWSConnectorPassword(definitionElement);

						// Set a new value on the definition by converting the definition xml back to a string value
						wsComponent.getChild("definition").setText(XMLUtilities.getXMLAsString(definitionElement, true, true, true));

						// Replace the object in the reader for the current TWProcess
						reader.replaceObjectXml(id, twprocess);
					}
					catch (JDOMException e) {
						// Parse failures are rethrown as AlraNoException, which stops the whole
						// upgrade.
						throw AlraNoException.asAlraNoException(e);
					}
				}
			}
		}
	}

	/**
	 * Removes the passwords inside the definition of the wsConnector
	 */
	public void clearOutWSConnectorPassword(Element defnitionElement) throws AlraNoException {
		// Clear the HTTP and security passwords embedded in this wsConnector definition
		Element httpPasswordElement = TransformationUtils.selectNode(defnitionElement, "//config/httpCredentials/httpPassword");
		// Each of the four password fields is optional; only the ones present are blanked, and a
		// missing one is not an error.
		if (httpPasswordElement != null) {
			httpPasswordElement.setText(""); // Reset the text
		}
		Element freeTexthttpPasswordElement = TransformationUtils.selectNode(defnitionElement,
				"//config/httpCredentials/freeTextHttpPassword");
		if (freeTexthttpPasswordElement != null) {
			freeTexthttpPasswordElement.setText(""); // Reset the text
		}
		Element authPasswordElement = TransformationUtils.selectNode(defnitionElement, "//config/security/authPassword");
		if (authPasswordElement != null) {
			authPasswordElement.setText(""); // Reset the text
		}
		Element freeTextAuthPasswordElement = TransformationUtils.selectNode(defnitionElement,
				"//config/security/freeTextAuthPassword");
		if (freeTextAuthPasswordElement != null) {
			freeTextAuthPasswordElement.setText(""); // Reset the text
		}

	}
}
