/*
 * Remote EJB interface for fetching a Report by its ID and VersioningContext, and for producing a
 * report page's content as a String from an HttpRequestModel. It also reports, as a boolean,
 * whether a report reference is exposed to the current user.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ReportAPIInterface extends EJBObject {

    public Report getReport(ID<POType.Report> reportId, VersioningContext reportVC)
        throws RemoteException, AlraNoException;

    /**
     * Needs both the report ID and the report page ID, along with the request model and the
     * versioning context.
     */
    public String getReportContent(ID<POType.Report> reportId, ID<POType.ReportPage> reportPageId, HttpRequestModel requestObj, VersioningContext vc)
        throws RemoteException, AlraNoException;

    /**
     * Takes a Reference rather than an ID, unlike getReport and getReportContent.
     */
    public boolean isReportExposedToCurrentUser(VersioningContext vc, Reference<POType.Report> reportRef)
        throws RemoteException, AlraNoException;

}
