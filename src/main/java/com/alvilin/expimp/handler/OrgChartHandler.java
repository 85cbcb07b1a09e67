/*
 * Builds new OrgChart records from exported XML or applies XML to stored ones. Each result is
 * saved in the handler's versioning context, and any exception is converted to
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.OrgChart;
import com.alvilin.client.persistence.OrgChartFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class OrgChartHandler extends SimpleExportHandler<POType.OrgChart, OrgChart> {
	public OrgChartHandler() throws ExportImportException {
		super(OrgChartFactory.getInstance().getAdapter(), POType.OrgChart);
	}

	/**
	 * The element's name attribute is overwritten with newName before the new chart reads it. The
	 * ID is taken from orgChartId after any GUID swap, and is returned once the save completes.
	 */
	@Override
	public ID<POType.OrgChart> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			OrgChart orgChart = OrgChartFactory.getInstance().createOrgChart(false);
			element.getAttribute("name").setValue(newName);
			orgChart.overlay(element, getExportImportContext());
			// When true, the chart gets a new GUID after the overlay, so the saved GUID is the
			// generated one.
			if (generateNewGUIDs) {
		           orgChart.setGuid(GUID.generateGUID());
		    }
			 orgChart.setId(ExportImportUtil.getID(POType.OrgChart, element, "orgChartId"));
			OrgChartFactory.getInstance().save(getVersioningContext(), orgChart);
			return orgChart.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Loads the chart by dbId, overlays the element directly and saves. No child lists are cleared
	 * first.
	 */
	@Override
    public void overlay(ID<POType.OrgChart> dbId, Element element) throws ExportImportException {
		try {
			OrgChart orgChart = OrgChartFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			orgChart.overlay(element, getExportImportContext());
			OrgChartFactory.getInstance().save(getVersioningContext(), orgChart);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}
}
