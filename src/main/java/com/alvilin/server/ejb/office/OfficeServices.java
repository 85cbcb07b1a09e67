package com.alvilin.server.ejb.office;

/**
 * Remote business interface of the office services: InfoPath forms, SharePoint sites and
 * discussion threads, and documents prepared for office clients. Every method is a remote call, so
 * arguments and results cross the wire by value.
 */
public interface OfficeServices
    extends javax.ejb.EJBObject
{

    /**
     * Creates the SharePoint site that belongs to a process instance.
     */
    public void createProcessInstanceSharePointSite(java.lang.String userName, java.lang.String password, java.math.BigDecimal instanceId, java.lang.String sharepointURL, boolean parentSiteDisabled, java.lang.String parentSiteName, java.lang.String parentSiteTemplate, java.lang.String workspaceSiteTemplate, java.lang.String workspaceSiteName, java.lang.String workspaceSiteDescription, int lcid)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * The form template and the task's data needed to open an InfoPath form for a task.
     */
    public com.alvilin.server.ejb.office.InfoPathLaunchData getInfoPathLaunchData(java.math.BigDecimal taskId, com.alvilin.client.persistence.common.ID formId, com.alvilin.server.ejb.externalclient.ClientInfo clientInfo)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Stores an InfoPath form template and returns it as saved.
     */
    public com.alvilin.client.persistence.InfoPathForm importInfoPathForm(com.alvilin.client.persistence.InfoPathForm infoPathForm, com.alvilin.office.infopath.InfoPathFormData infoPathData)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Returns the content of a process instance document, prepared for an office client.
     */
    public byte[] prepareDocumentData(java.math.BigDecimal instanceId, java.math.BigDecimal taskId, java.lang.String documentName, java.lang.String customTaskPaneTitle, java.lang.String customTaskPaneUserControlTypeName, java.lang.String additionalData)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Posts a reply to a SharePoint discussion thread.
     */
    public void replyToSharePointDiscussionThread(java.lang.String userName, java.lang.String password, java.math.BigDecimal instanceId, java.lang.String forumName, java.lang.String threadTitle, java.lang.String threadDescription)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Starts a process from a submitted InfoPath form and returns the new instance's id.
     */
    public java.math.BigDecimal startProcessWithInfoPathForm(com.alvilin.client.persistence.common.versioning.VersioningContext context, com.alvilin.client.persistence.common.Reference bpdReference, com.alvilin.client.persistence.common.Reference formRef, java.lang.String formData, com.alvilin.server.ejb.externalclient.ClientInfo clientInfo)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Starts a SharePoint discussion thread for a task.
     */
    public void startSharePointDiscussionThread(java.lang.String userName, java.lang.String password, java.math.BigDecimal instanceId, java.math.BigDecimal taskId, java.lang.String inviteeList, java.lang.String forumName, java.lang.String threadTitle, java.lang.String threadDescription)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Submits the data of an InfoPath form for a task.
     */
    public void submitInfoPathForm(java.math.BigDecimal taskId, java.math.BigDecimal userId, java.lang.String formData, com.alvilin.server.ejb.externalclient.ClientInfo clientInfo)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
}
