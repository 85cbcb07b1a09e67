package com.alvilin.expimp.upgrade;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.TWXUpgradeContext;
import com.alvilin.expimp.TWXUpgradeTransformation;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.PackageObject;
import com.alvilin.schema.alrano.x700.xpackage.Project;

import java.util.List;
import java.util.Map;

import org.jaxen.JaxenException;
import org.jaxen.SimpleVariableContext;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * TWX upgrade routine for 7.0 Public Beta 1 to 7.0 Public Beta 2.
 */
public class V7PublicBeta1ToPublicBeta2 extends TWXUpgradeTransformation {

	/*
	 * (non-Javadoc)
	 * @see com.alvilin.expimp.TWXUpgradeTransformation#upgrade(com.alvilin.expimp.TWXUpgradeContext)
	 */
	@Override
	public void upgrade(TWXUpgradeContext upgradeContext) throws AlraNoException {
		// Marks coach transformation as required before the package and toolkit readers are
		// opened.
		upgradeContext.getArchive().setCoachTranformRequired(true);
		// Each reader is closed in finally, so a failing step still releases the package and every
		// toolkit reader.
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
		// Perform any upgrades to SystemData descriptors that are needed.
		upgradeSystemDataDescriptors(reader);

		// Builds a map from type string to object IDs; a type with no objects gets no key, which
		// every step checks for as null.
		List<PackageObject> xmlObjects = reader.getDescriptor().getObjects().getObjectList();
		Map<String, List<ID<?>>> ids = CollectionsFactory.newHashMap();
		for (PackageObject xmlObject : xmlObjects) {
			String typeString = xmlObject.getType();

			List<ID<?>> objectList = ids.get(typeString);
			if (objectList == null) {
				objectList = CollectionsFactory.newArrayList();
				ids.put(typeString, objectList);
			}
			objectList.add(ID.fromExternalString(xmlObject.getId()));
		}

		// Each step below handles a different object type; the timing-interval step only reads
		// BPDs and services and does not depend on their renamed tags.
		upgradeTimingIntervalBounds(reader, ids);
		upgradeEpvs(reader, ids);
		upgradeExternalActivities(reader, ids);
		upgradeICs(reader, ids);
		upgradeInfoPathForms(reader, ids);
		upgradeMetrics(reader, ids);
		upgradeReports(reader, ids);
		upgradeScoreboards(reader, ids);
		upgradeServices(reader, ids);
		upgradeUCAs(reader, ids);
		upgradeUserAttributeDefinitions(reader, ids);
		upgradeWebServices(reader, ids);
	}

	/**
	 * A project is treated as the system project only when its short name is exactly TWSYS;
	 * otherwise the descriptor is not rewritten.
	 */
	private void upgradeSystemDataDescriptors(ExportImportPackageReader reader) throws AlraNoException {
		PackageDescriptor descriptor = reader.getDescriptor();
		Project project = descriptor.getTarget().getProject();
		if ("TWSYS".equals(project.getShortName())) {
			project.setIsSystem(true);
			reader.replaceDescriptor(descriptor);
		}
	}

	/**
	 * Adds a bpdRef or processRef under each timing-interval bound, depending on which BPD or
	 * service holds the bound's tracking point.
	 */
	private void upgradeTimingIntervalBounds(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString)
			throws AlraNoException {
		// Retrieve all the TimingIntervals
		List<ID<?>> ids = idsByTypeString.get(POType.TimingInterval.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the TimingInterval
				Element timingInterval = reader.getObjectXml(id);

				// Retrieve all timingIntervalBound elements within the TimingInterval
				for (Element bound : TransformationUtils.selectNodes(timingInterval, "//timingIntervalBound")) {

					// Get the external Unique ID for this tracking point and search the BPDs
					String euid = bound.getChildText("trackingPointEuid");
					try {

						// Attempt to find the parent definition within the BPD ID list
						Element parent = findParentForTrackingPoint(euid, idsByTypeString.get(POType.BPD.getExportName()), reader);

						// BPDs are searched first; when a BPD matches, services are not checked
						// for that bound.
						if (parent != null) {

							// Found the parent, so add the BPD ref based on the parent node's bpdId
							String bpdId = parent.getChildText("bpdId");

							Element bpdRef = new Element("bpdRef");
							bpdRef.setText(bpdId);
							bound.addContent(bpdRef);
							// The interval XML is saved after each bound is changed, so every
							// reference added so far is kept.
							reader.replaceObjectXml(id, timingInterval);
							continue;
						}

						// Attempt to find the parent definition within the service ID list
						parent = findParentForTrackingPoint(euid, idsByTypeString.get(POType.TWProcess.getExportName()), reader);

						// When neither a BPD nor a service matches, the bound is left without any
						// reference.
						if (parent != null) {

							// Found the parent, so add the processRef based on the parent node's processId
							String processId = parent.getChildText("processId");

							Element processRef = new Element("processRef");
							processRef.setText(processId);
							bound.addContent(processRef);
							reader.replaceObjectXml(id, timingInterval);
						}

					}
					catch (AlraNoException e) {
						throw AlraNoException.asAlraNoException(e);
					}
					catch (JaxenException e) {
						throw AlraNoException.asAlraNoException(e);
					}
				}
			}
		}
	}

	/**
	 * Returns the first object among ids whose XML holds an externalUniqueId equal to euid; a null
	 * list or no match returns null.
	 */
	private Element findParentForTrackingPoint(String euid, List<ID<?>> ids, ExportImportPackageReader reader)
			throws AlraNoException, JaxenException {
		if (ids == null) {
			return null;
		}
		for (ID<?> id : ids) {
			Element parent = reader.getObjectXml(id);

			// The euid is bound as a variable so quotes in it cannot alter the expression
			JDOMXPath xpath = new JDOMXPath("//externalUniqueId[text()=$euid]");
			SimpleVariableContext variables = new SimpleVariableContext();
			// A null euid becomes the string "null", so it only matches an element whose text is
			// literally that.
			variables.setVariableValue("euid", String.valueOf(euid));
			xpath.setVariableContext(variables);
			Element trackingPointId = (Element) xpath.selectSingleNode(parent);

			if (trackingPointId != null) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * Renames the first child named oldName to newName, keeping its text and attributes; it does
	 * nothing when the child is absent.
	 */
	private void replaceChildTag(Element element, String oldName, String newName) {
		Element oldChild = element.getChild(oldName);
		if (oldChild == null)
			return;

		String text = oldChild.getText();
		@SuppressWarnings("unchecked")
		List<Attribute> attributes = oldChild.getAttributes();

		Element newChild = new Element(newName);
		newChild.setText(text);
		for (Attribute attribute : attributes) {
			newChild.setAttribute(attribute.getName(), attribute.getValue());
		}

		// The new child is appended at the end, so its position among its siblings can change from
		// where the old one was.
		element.addContent(newChild);
		// removeChild drops only the first child with oldName; any later duplicates stay under the
		// old name.
		element.removeChild(oldName);
	}

	private void upgradeEpvs(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the EPVs
		List<ID<?>> ids = idsByTypeString.get(POType.Epv.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the EPV
				Element epv = reader.getObjectXml(id);

				// Retrieve all the EPV_VAR elements within the EPV
				for (Element epvVar : TransformationUtils.selectNodes(epv, "EPV_VAR")) {
					replaceChildTag(epvVar, "variableTypeId", "variableTypeRef");
				}

				// Each EPV is written back even if no tag was renamed.
				reader.replaceObjectXml(id, epv);
			}
		}
	}

    private void upgradeExternalActivities(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the external activities
    	List<ID<?>> ids = idsByTypeString.get(POType.ExternalActivity.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the external activity
				Element ea = reader.getObjectXml(id);

				// Retrieve all the inputParameter elements within the external activity
				for (Element parameter : TransformationUtils.selectNodes(ea, "inputParameter")) {
					replaceChildTag(parameter, "classId", "classRef");
				}

				// Retrieve all the outputParameter elements within the external activity
				for (Element parameter : TransformationUtils.selectNodes(ea, "outputParameter")) {
					replaceChildTag(parameter, "classId", "classRef");
				}

				reader.replaceObjectXml(id, ea);
			}
		}
	}

	private void upgradeICs(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the IC objects
		List<ID<?>> ids = idsByTypeString.get(POType.IC.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the IC
				Element ic = reader.getObjectXml(id);

				// Rename the connector reference of the IC
				replaceChildTag(ic, "connectorId", "connectorRef");

				reader.replaceObjectXml(id, ic);
			}
		}
	}

	private void upgradeInfoPathForms(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the InfoPath objects
		List<ID<?>> ids = idsByTypeString.get(POType.InfoPathForm.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the InfoPath form
				Element infoPath = reader.getObjectXml(id);

				// Rename the data source class reference of the InfoPath form
				replaceChildTag(infoPath, "dataSourceClassId", "dataSourceClassRef");

				reader.replaceObjectXml(id, infoPath);
			}
		}
	}

	private void upgradeMetrics(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the Metric objects
		List<ID<?>> ids = idsByTypeString.get(POType.Metric.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the Metric
				Element metric = reader.getObjectXml(id);

				// Rename the rollup metric reference of the Metric
				replaceChildTag(metric, "rollupMetricId", "rollupMetricRef");

				reader.replaceObjectXml(id, metric);
			}
		}
	}

	private void upgradeReports(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the Report objects
		List<ID<?>> ids = idsByTypeString.get(POType.Report.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the Report
				Element report = reader.getObjectXml(id);

				for (Element chart : TransformationUtils.selectNodes(report, "ReportChart")) {
					replaceChildTag(chart, "layoutId", "layoutRef");
				}

				for (Element datasource : TransformationUtils.selectNodes(report, "ReportDatasource")) {
					replaceChildTag(datasource, "layoutId", "layoutRef");
					for (Element icLink : TransformationUtils.selectNodes(datasource, "ReportDatasourceICLink")) {
						replaceChildTag(icLink, "icId", "icRef");
					}
					for (Element icLink : TransformationUtils.selectNodes(datasource, "ReportDatasourceLayoutLink")) {
						replaceChildTag(icLink, "layoutId", "layoutRef");
					}
					for (Element icLink : TransformationUtils.selectNodes(datasource, "ReportDatasourceServiceLink")) {
						replaceChildTag(icLink, "serviceId", "serviceRef");
					}
				}

				for (Element epvLink : TransformationUtils.selectNodes(report, "ReportEpvLink")) {
					replaceChildTag(epvLink, "epvId", "epvRef");
				}

				for (Element tgLink : TransformationUtils.selectNodes(report, "ReportTGLink")) {
					replaceChildTag(tgLink, "trackingGroupId", "trackingGroupRef");
				}

				reader.replaceObjectXml(id, report);
			}
		}
	}

	private void upgradeScoreboards(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the Scoreboard objects
		List<ID<?>> ids = idsByTypeString.get(POType.Scoreboard.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the Scoreboard
				Element scoreboard = reader.getObjectXml(id);

				// Only the scoreboard's own layoutId is renamed here; each report link is renamed
				// in the loop that follows.
				replaceChildTag(scoreboard, "layoutId", "layoutRef");
				for (Element reportLink : TransformationUtils.selectNodes(scoreboard, "scoreBoardReportLink")) {
					replaceChildTag(reportLink, "reportId", "reportRef");
				}

				reader.replaceObjectXml(id, scoreboard);
			}
		}
	}

	private void upgradeUCAs(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the UCA objects
		List<ID<?>> ids = idsByTypeString.get(POType.UCA.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the UCA
				Element uca = reader.getObjectXml(id);

				replaceChildTag(uca, "processId", "processRef");

				reader.replaceObjectXml(id, uca);
			}
		}
	}

	private void upgradeUserAttributeDefinitions(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the UserAttributeDefinition objects
		List<ID<?>> ids = idsByTypeString.get(POType.UserAttributeDefinition.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the UserAttributeDefinition
				Element uad = reader.getObjectXml(id);

				replaceChildTag(uad, "classId", "classRef");

				reader.replaceObjectXml(id, uad);
			}
		}
	}

	private void upgradeWebServices(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the WebService objects
		List<ID<?>> ids = idsByTypeString.get(POType.WebService.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the WebService
				Element webService = reader.getObjectXml(id);

				// Changes only the case of the first letter of the tag name.
				replaceChildTag(webService, "WebServiceId", "webServiceId");
				for (Element wsOperation : TransformationUtils.selectNodes(webService, "webServiceOperation")) {
					replaceChildTag(wsOperation, "processId", "processRef");
				}

				reader.replaceObjectXml(id, webService);
			}
		}
	}

    private void upgradeServices(ExportImportPackageReader reader, Map<String, List<ID<?>>> idsByTypeString) throws AlraNoException {
		// Retrieve all the services
    	List<ID<?>> ids = idsByTypeString.get(POType.TWProcess.getExportName());

		if (ids != null && ids.size() > 0) {
			for (ID<?> id : ids) {

				// Obtain the XML for the TWProcess
				Element service = reader.getObjectXml(id);

				// Retrieve all the TWComponent elements for every Coach in the Service
				for (Element coach : TransformationUtils.selectNodes(service, "item[tWComponentName=\"Coach\"]/TWComponent")) {
					replaceChildTag(coach, "layoutId", "layoutRef");
				}

				// Retrieve all the TWComponent elements for every InvokeUca in the Service
				for (Element invokeUCA : TransformationUtils.selectNodes(service, "item[tWComponentName=\"InvokeUca\"]/TWComponent")) {
					replaceChildTag(invokeUCA, "ucaId", "ucaRef");
				}

				// Retrieve all the TWComponent elements for every JavaConnector in the Service
				for (Element javaConnector : TransformationUtils.selectNodes(service, "item[tWComponentName=\"JavaConnector\"]/TWComponent")) {
					replaceChildTag(javaConnector, "attachedProcessId", "attachedProcessRef");
				}

				// Retrieve all the TWComponent elements for every Step in the Service
				for (Element step : TransformationUtils.selectNodes(service, "item[tWComponentName=\"Step\"]/TWComponent")) {
					replaceChildTag(step, "iCId", "icRef");
				}

				// Retrieve all the TWComponent elements for every SubProcess in the Service
				for (Element subProcess : TransformationUtils.selectNodes(service, "item[tWComponentName=\"SubProcess\"]/TWComponent")) {
					replaceChildTag(subProcess, "attachedProcessId", "attachedProcessRef");
				}

				// Retrieve all the TWComponent elements for every TaskSender in the Service
				for (Element taskSender : TransformationUtils.selectNodes(service, "item[tWComponentName=\"TaskSender\"]/TWComponent")) {
					replaceChildTag(taskSender, "attachedProcessId", "attachedProcessRef");
				}

				// Retrieve all the TWComponent elements for every TrackingPoint in the Service
				for (Element trackingPoint : TransformationUtils.selectNodes(service, "item[tWComponentName=\"TrackingPoint\"]/TWComponent")) {
					replaceChildTag(trackingPoint, "trackingGroupId", "trackingGroupRef");
				}

				// Retrieve all the TWComponent elements for every WSConnector in the Service
				for (Element wsConnector : TransformationUtils.selectNodes(service, "item[tWComponentName=\"WSConnector\"]/TWComponent")) {
					replaceChildTag(wsConnector, "attachedProcessId", "attachedProcessRef");
				}

				// All component renames for a service are applied in memory first and then saved
				// with a single replace.
				reader.replaceObjectXml(id, service);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Label for this upgrade step.
		return "7.0.0 Public Beta 1 to Public Beta 2";
	}

}
