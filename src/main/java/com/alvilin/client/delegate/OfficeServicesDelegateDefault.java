/*
 * Implements every OfficeServicesDelegate method with the same two-way pattern. When TWEnvironment
 * reports that the code is inside the core, the call goes straight to the OfficeServicesDelegate
 * registered as OfficeServicesCore, and its exceptions pass through untouched. Otherwise getHome
 * finds the OfficeServicesHome, and a bean is created for that one call. The call is made, and the
 * bean is removed in a finally block whether the call succeeded or not. Any exception on this
 * remote path, including an AlraNoException thrown by the bean, goes to
 * BusinessDelegateException.asAlraNoException, and its result is thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.office.*;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import java.math.BigDecimal;

import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Inside the core, calls OfficeServicesCore in-process through the Registry; elsewhere looks up the
 * remote home ejb/OfficeServices through the ServiceLocator and makes the call on a bean created for
 * it and removed afterwards.
 */
public class OfficeServicesDelegateDefault implements OfficeServicesDelegate
{
    /**
     * Name under which getCore fetches the in-process implementation from the Registry.
     */
    private static final String CORE_NAME = "OfficeServicesCore";
    /**
     * JNDI name looked up on every remote call; the object found is narrowed to OfficeServicesHome
     * before use.
     */
    private static final String JNDI_NAME = "ejb/OfficeServices";

    /**
     * Null when the no-argument constructor is used. getHome then reads
     * ServiceLocator.getDefaultInstance() on each call and never stores it here.
     */
    private ServiceLocator locator;

    public OfficeServicesDelegateDefault()
    {
    }

    /**
     * Uses the given locator; a null locator falls back to the default instance.
     */
    public OfficeServicesDelegateDefault(ServiceLocator locator)
    {
        this.locator = locator;
    }

    protected OfficeServicesDelegate getCore()
    {
        // Looked up on every call rather than held in a field; reached only when
        // TWEnvironment.isInsideCore() is true.
        return Registry.getInstance().getEjbCore(CORE_NAME, OfficeServicesDelegate.class);
    }

    protected OfficeServicesHome getHome() throws ServiceLocatorException
    {
        try {
            // Chosen on each call, so a locator given to the constructor always wins, and the
            // default instance is never written into the field.
            ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
            // narrow turns the looked-up object into an OfficeServicesHome, as RMI-IIOP requires,
            // and the result then goes through the locator's proxyEJBHome.
            return locator.proxyEJBHome((OfficeServicesHome) PortableRemoteObject.narrow(locator.lookup(JNDI_NAME), OfficeServicesHome.class));
        } catch (NamingException e) {
            // Only a NamingException from the lookup is wrapped here. Each delegate method calls
            // getHome inside its try block, so this exception reaches that method's catch as well.
            throw new ServiceLocatorException(e);
        }
    }

    public BigDecimal startProcessWithInfoPathForm(VersioningContext context, Reference<POType.BPD> bpdReference, Reference formRef, String formData, ClientInfo clientInfo) throws AlraNoException
    {
        // The in-process branch converts no exceptions: whatever the core throws reaches the
        // caller as it is.
        if (TWEnvironment.isInsideCore())
            return getCore().startProcessWithInfoPathForm(context, bpdReference, formRef, formData, clientInfo);
        try {
            // A new bean for each call. Creating it inside the try means a failed create is
            // converted like any other remote failure.
            OfficeServices bean = getHome().create();
            try {
                return bean.startProcessWithInfoPathForm(context, bpdReference, formRef, formData, clientInfo);
            } finally {
                // Runs after a normal return as well as after an exception, so no bean outlives
                // the call.
                bean.remove();
            }
        } catch (Exception e) {
            // Catches Exception broadly, so remote checked errors, runtime exceptions and the
            // bean's own AlraNoException all go through asAlraNoException.
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    public void submitInfoPathForm(BigDecimal taskId, BigDecimal userId, String formData, ClientInfo clientInfo) throws AlraNoException
    {
        if (TWEnvironment.isInsideCore()) {
            getCore().submitInfoPathForm(taskId, userId, formData, clientInfo);
            // There is no else branch, so this return is what keeps the remote path below from
            // running as well.
            return;
        }
        try {
            OfficeServices bean = getHome().create();
            try {
                bean.submitInfoPathForm(taskId, userId, formData, clientInfo);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    public InfoPathForm importInfoPathForm(InfoPathForm infoPathForm, InfoPathFormData infoPathData) throws AlraNoException
    {
        if (TWEnvironment.isInsideCore())
            return getCore().importInfoPathForm(infoPathForm, infoPathData);
        try {
            OfficeServices bean = getHome().create();
            try {
                return bean.importInfoPathForm(infoPathForm, infoPathData);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    public InfoPathLaunchData getInfoPathLaunchData(BigDecimal taskId, ID formId, ClientInfo clientInfo) throws AlraNoException
    {
        if (TWEnvironment.isInsideCore())
            return getCore().getInfoPathLaunchData(taskId, formId, clientInfo);
        try {
            OfficeServices bean = getHome().create();
            try {
                return bean.getInfoPathLaunchData(taskId, formId, clientInfo);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    public byte[] prepareDocumentData(BigDecimal instanceId, BigDecimal taskId, String documentName, String customTaskPaneTitle, String customTaskPaneUserControlTypeName, String additionalData) throws AlraNoException
    {
        // The byte array from the core or the bean is returned as received; nothing here copies or
        // checks it.
        if (TWEnvironment.isInsideCore())
            return getCore().prepareDocumentData(instanceId, taskId, documentName, customTaskPaneTitle, customTaskPaneUserControlTypeName, additionalData);
        try {
            OfficeServices bean = getHome().create();
            try {
                return bean.prepareDocumentData(instanceId, taskId, documentName, customTaskPaneTitle, customTaskPaneUserControlTypeName, additionalData);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    public void createProcessInstanceSharePointSite(String userName, String password, BigDecimal instanceId, String sharepointURL, boolean parentSiteDisabled, String parentSiteName, String parentSiteTemplate, String workspaceSiteTemplate, String workspaceSiteName, String workspaceSiteDescription, int lcid) throws AlraNoException
    {
        if (TWEnvironment.isInsideCore()) {
            getCore().createProcessInstanceSharePointSite(userName, password, instanceId, sharepointURL, parentSiteDisabled, parentSiteName, parentSiteTemplate, workspaceSiteTemplate, workspaceSiteName, workspaceSiteDescription, lcid);
            // Same early return as in submitInfoPathForm. Without it, the SharePoint site call
            // would run twice: once in-process and once on a bean.
            return;
        }
        try {
            OfficeServices bean = getHome().create();
            try {
                bean.createProcessInstanceSharePointSite(userName, password, instanceId, sharepointURL, parentSiteDisabled, parentSiteName, parentSiteTemplate, workspaceSiteTemplate, workspaceSiteName, workspaceSiteDescription, lcid);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    public void startSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, BigDecimal taskId, String inviteeList, String forumName, String threadTitle, String threadDescription) throws AlraNoException
    {
        if (TWEnvironment.isInsideCore()) {
            getCore().startSharePointDiscussionThread(userName, password, instanceId, taskId, inviteeList, forumName, threadTitle, threadDescription);
            return;
        }
        try {
            OfficeServices bean = getHome().create();
            try {
                bean.startSharePointDiscussionThread(userName, password, instanceId, taskId, inviteeList, forumName, threadTitle, threadDescription);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

    /**
     * Takes the arguments of startSharePointDiscussionThread minus taskId and inviteeList, and
     * routes them the same way.
     */
    public void replyToSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, String forumName, String threadTitle, String threadDescription) throws AlraNoException
    {
        if (TWEnvironment.isInsideCore()) {
            getCore().replyToSharePointDiscussionThread(userName, password, instanceId, forumName, threadTitle, threadDescription);
            return;
        }
        try {
            OfficeServices bean = getHome().create();
            try {
                bean.replyToSharePointDiscussionThread(userName, password, instanceId, forumName, threadTitle, threadDescription);
            } finally {
                bean.remove();
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }
    }

}
