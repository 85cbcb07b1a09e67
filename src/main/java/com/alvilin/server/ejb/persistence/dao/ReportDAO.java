/*
 * Loads and saves reports through the generated report DAO, whose full constructor also takes the
 * DAOs for data sources, pages, charts, variables and the two link tables. After loading, each
 * report's default start page id is resolved against that report's own pages. The version summary
 * XML carries only the exposed participant reference.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.dao.autogen.ReportDAOAutoGen;

import java.util.List;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ReportDAO extends ReportDAOAutoGen {

    public ReportDAO() {
    }

    public ReportDAO(SimpleJdbcTemplate jdbcTemplate, ReportDatasourceDAO reportDatasourceDAO, ReportPageDAO reportPageDAO, ReportChartDAO reportChartDAO, ReportVariableDAO reportVariableDAO, ReportTGLinkDAO reportTGLinkDAO, ReportEpvLinkDAO reportEpvLinkDAO) {
        super(jdbcTemplate, reportDatasourceDAO, reportPageDAO, reportChartDAO, reportVariableDAO, reportTGLinkDAO, reportEpvLinkDAO);
    }

    @Override
    public void postLoad(List<Report> pos) throws AlraNoException {
        super.postLoad(pos);
        for (Report report : pos)
        {
            ID<POType.ReportPage> defaultStartPageId = report.getDefaultStartPageId();
            if(defaultStartPageId != null)
            {
                boolean found = false;
                for (ReportPage page : report.getReportPages()) {
                    if(defaultStartPageId.equals(page.getId()))
                    {
                        report.setDefaultReportPage(page);
                        found = true;
                        break;
                    }
                }

                if(!found)
                {
                    report.setDefaultReportPage(null);
                    report.setDefaultStartPageId(null);
                }
            }

        }
    }

    @Override
    protected String getXMLStringForPOVersionSummary(Report po)
    {
        // Gives a report element with an exposedParticipantRef attribute when a participant
        // reference is set, and an element with no attributes otherwise.
        Element xml = new Element("report");
        if (po.getParticipantRef() != null)
        {
             xml.setAttribute("exposedParticipantRef", Reference.toExternalString(po.getParticipantRef()));
        }
        return XMLUtilities.getXMLAsString(xml,false,false,true);
    }
}
