/*
 * Creates or updates Metric records from exported XML elements. Each record is saved through the
 * factory in the handler's versioning context, and all exceptions are rethrown as
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.MetricFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class MetricHandler extends SimpleExportHandler<POType.Metric, Metric> {
	public MetricHandler() throws ExportImportException {
		super(MetricFactory.getInstance().getAdapter(), POType.Metric);
	}

	/**
	 * Writes newName into the element, overlays it on a new metric, and optionally replaces the
	 * GUID. It then sets the ID found under metricId, saves, and returns that ID.
	 */
	@Override
	public ID<POType.Metric> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			Metric metric = MetricFactory.getInstance().createMetric(false);
			element.getAttribute("name").setValue(newName);
			metric.overlay(element, getExportImportContext());
			// The GUID is replaced after the overlay, so the generated value is what gets saved.
			if(generateNewGUIDs) {
                metric.setGuid(GUID.generateGUID());
            }
            metric.setId(ExportImportUtil.getID(POType.Metric, element, "metricId"));
			MetricFactory.getInstance().save(getVersioningContext(), metric);
			return metric.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Fetches the stored metric by dbId, applies the element without clearing anything, and saves
	 * it.
	 */
	@Override
    public void overlay(ID<POType.Metric> dbId, Element element) throws ExportImportException {
		try {
			Metric metric = MetricFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			metric.overlay(element, getExportImportContext());
			MetricFactory.getInstance().save(getVersioningContext(), metric);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
	    }
	}
}
