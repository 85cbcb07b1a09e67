/*
 * A library handler for connector definitions. It supplies ConnectorDefFactory as its factory,
 * clears the system flag on copies, and builds tree elements that carry the connectorType
 * attribute read from the version summary's XML.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWTreeConnectorElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.client.persistence.ConnectorDefFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import org.jdom.Element;

public class ConnectorLibraryHandler extends VersionedLibraryHandler<POType.Connector, ConnectorDef>
{
	@Override
	protected AbstractLibraryPOFactory<POType.Connector, ConnectorDef>  getFactory()
	{
		return ConnectorDefFactory.getInstance();
	}

	@Override
	public POType.Connector getPOType()
	{
		return POType.Connector;
	}

	@Override
	protected void fixCopy(ConnectorDef def)
	{
		// Copies are marked as non-system.
		def.setIsSystem(false);
	}
	
	@Override
	protected TWTreeElement<POType.Connector> createTreeElement(POVersionSummary<POType.Connector> versionSummary) throws AlraNoException
	{
		String xmlString = versionSummary.getXml();

		// "1" is used only when the summary has no XML or an empty string. When XML is present,
		// the value comes from the attribute, which is null if the attribute is absent.
		String connectorType = "1";
		if(xmlString != null && !"".equals(xmlString))
		{
			try
			{
				Element xml = XMLUtilities.stringToElement(xmlString);
				
				connectorType = xml.getAttributeValue("connectorType");
			}
			catch(Exception e)
			{
				// XML parse errors are rethrown as AlraNoException.
				throw AlraNoException.asAlraNoException(e);
			}
		}
		// The element uses the current thread's versioning context along with the fields taken
		// from the summary.
		return new TWTreeConnectorElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(), versionSummary.getVersionId(),
				versionSummary.getVersionSummaryId(), versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), 
				connectorType, versionSummary.getValidationErrors(), versionSummary.getLastModified(), versionSummary.getLastModifiedBy());
	}
}
