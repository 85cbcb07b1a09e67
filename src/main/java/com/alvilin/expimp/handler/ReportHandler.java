/*
 * Imports and updates reports from export XML elements. create builds a new report under a chosen
 * name and saves it. overlay loads an existing report and deletes its charts, pages, EPV links, TG
 * links, datasources and variables. It then applies the element and saves, so the element's child
 * objects replace the old ones rather than being merged with them. seedSubPOIds resolves the ID of
 * each report page child in an element.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.ReportTGLink;
import com.alvilin.client.persistence.ReportVariable;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ReportHandler extends SimpleExportHandler<POType.Report, Report> {
    public ReportHandler() throws ExportImportException {
        super(ReportFactory.getInstance().getAdapter(), POType.Report);
    }

    @Override
    public ID<POType.Report> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            Report rep = ReportFactory.getInstance().createReport(false);
            // Mutates the caller's element so the overlay below sees newName. A missing name
            // attribute throws here, and the catch wraps it.
            element.getAttribute("name").setValue(newName);
            rep.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                // Because this runs after the overlay, the generated GUID replaces any GUID the
                // overlay applied.
                rep.setGuid(GUID.generateGUID());
            }
            rep.setId(ExportImportUtil.getID(POType.Report, element, "reportId"));
            ReportFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) rep);
            return rep.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.Report> dbId, Element element) throws ExportImportException {
        try {
            Report rep = ReportFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);

            // Each child list is copied before its members are removed, so a remove() that changes
            // the report's own collection cannot disturb the loop. The six kinds are cleared one
            // after another, all before the overlay.
            List<ReportChart> charts = new ArrayList<ReportChart>(rep.getReportCharts());
            for (int i = 0; i < charts.size(); i++) {
                ReportChart reportChart = charts.get(i);
                reportChart.remove();
            }

            List<ReportPage> pages = new ArrayList<ReportPage>(rep.getReportPages());
            for (int i = 0; i < pages.size(); i++) {
                ReportPage reportPage = pages.get(i);
                reportPage.remove();
            }

            List<ReportEpvLink> links = new ArrayList<ReportEpvLink>(rep.getReportEpvLinks());
            for (int i = 0; i < links.size(); i++) {
                ReportEpvLink reportEpvLink = links.get(i);
                reportEpvLink.remove();
            }

            List<ReportTGLink> reportTGLinks = new ArrayList<ReportTGLink>(rep.getReportTGLinks());
            for (int i = 0; i < reportTGLinks.size(); i++) {
                ReportTGLink reportTGLink = reportTGLinks.get(i);
                reportTGLink.remove();
            }

            List<ReportDatasource> datasources = new ArrayList<ReportDatasource>(rep.getReportDatasources());
            for (int i = 0; i < datasources.size(); i++) {
                ReportDatasource reportDatasource = datasources.get(i);
                reportDatasource.remove();
            }

            List<ReportVariable> variables = new ArrayList<ReportVariable>(rep.getReportVariables());
            for (int i = 0; i < variables.size(); i++) {
                ReportVariable reportVariable = variables.get(i);
                reportVariable.remove();
            }
            // Applies the element to a report that has no remaining charts, pages, links,
            // datasources or variables. It is then saved in the same versioning context it was
            // loaded from.
            rep.overlay(element, getExportImportContext());
            ReportFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) rep);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void seedSubPOIds(Element element) throws ExportImportException {
        List<Element> pages = element.getChildren("ReportPage");
        for (Element page : pages) {
            // Only direct ReportPage children are visited. The returned ID is discarded, so the
            // call matters only for its own effects inside ExportImportUtil.
            ExportImportUtil.getID(POType.ReportPage, page, "reportPageId");
        }
    }

}
