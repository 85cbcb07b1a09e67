/*
 * Declares the Office and SharePoint operations that OfficeServicesDelegateDefault runs either on
 * the in-process core or on an OfficeServices session bean. Tasks, instances and users are given
 * as BigDecimal ids here rather than as typed ID values, and every method declares
 * AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.office.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import java.math.BigDecimal;

/**
 * Client-side face of the OfficeServices service; OfficeServicesCore is its in-process implementation.
 */
public interface OfficeServicesDelegate extends AbstractDelegate
{
    /**
     * Returns the new instance's id as a BigDecimal. formRef is a raw Reference, so the compiler
     * does not check its target type.
     */
    BigDecimal startProcessWithInfoPathForm(VersioningContext context, Reference<POType.BPD> bpdReference, Reference formRef, String formData, ClientInfo clientInfo) throws AlraNoException;

    void submitInfoPathForm(BigDecimal taskId, BigDecimal userId, String formData, ClientInfo clientInfo) throws AlraNoException;

    InfoPathForm importInfoPathForm(InfoPathForm infoPathForm, InfoPathFormData infoPathData) throws AlraNoException;

    InfoPathLaunchData getInfoPathLaunchData(BigDecimal taskId, ID formId, ClientInfo clientInfo) throws AlraNoException;

    /**
     * Returns the document as a byte array; the default delegate passes all six arguments through
     * unchanged.
     */
    byte[] prepareDocumentData(BigDecimal instanceId, BigDecimal taskId, String documentName, String customTaskPaneTitle, String customTaskPaneUserControlTypeName, String additionalData) throws AlraNoException;

    /**
     * lcid is a plain int passed through to the implementation; no range is enforced at this
     * level.
     */
    void createProcessInstanceSharePointSite(String userName, String password, BigDecimal instanceId, String sharepointURL, boolean parentSiteDisabled, String parentSiteName, String parentSiteTemplate, String workspaceSiteTemplate, String workspaceSiteName, String workspaceSiteDescription, int lcid) throws AlraNoException;

    void startSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, BigDecimal taskId, String inviteeList, String forumName, String threadTitle, String threadDescription) throws AlraNoException;

    void replyToSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, String forumName, String threadTitle, String threadDescription) throws AlraNoException;

}
