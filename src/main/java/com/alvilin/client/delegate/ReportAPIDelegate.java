/*
 * Declares the report operations a client delegate offers: fetching a Report by ID, rendering one
 * report page against an HTTP request model, and checking whether a report is visible to the
 * current user, each within a portal versioning context.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;

/**
 * Names the JNDI constant and the remote interface for this delegate; ReportAPIDelegateDefault's
 * getHome() uses the literal name ejb/ReportAPI.
 */
@DelegateBean(
        jndiConstant = "EJB_REPORT_API",
        remoteInterfaceName = "com.alvilin.server.ejb.api.ReportAPIInterface"
)
public interface ReportAPIDelegate extends AbstractDelegate {

    public Report getReport(ID<POType.Report> reportID, VersioningContext portalVersioningContext) throws AlraNoException;

    public String getReportContent(ID<POType.Report> reportID, ID<POType.ReportPage> reportPageID, HttpRequestModel httpRequestModel, VersioningContext portalVersioningContext) throws AlraNoException;

    public boolean isReportExposedToCurrentUser(VersioningContext portalVersioningContext, Reference<POType.Report> report) throws AlraNoException;

}
