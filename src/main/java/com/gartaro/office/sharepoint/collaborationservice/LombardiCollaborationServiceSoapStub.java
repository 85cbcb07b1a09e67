/*
 * Client for three remote operations, each described once by a static operation description; every
 * public method packs its arguments in declaration order and hands them to invoke. invoke builds a
 * Call from the stub's cached settings, sets it up for literal SOAP with the operation's action
 * and version, sends it and unwraps the int result. The SOAP version comes from getSOAPVersion,
 * which the SOAP 1.2 subclass overrides, so both ports share all of this code.
 */
package com.gartaro.office.sharepoint.collaborationservice;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis client stub of the collaboration service's SOAP 1.1 port (document/literal, wrapped, as an
 * .asmx service exposes it). Each operation is sent with the SOAPAction namespace + operation name
 * and answers an int result code (0 on success). The user and password set through _setProperty
 * are sent as HTTP basic authentication.
 */
public class LombardiCollaborationServiceSoapStub extends Stub implements LombardiCollaborationServiceSoap {

    /**
     * Namespace of every parameter element, operation element and result element, and the prefix
     * of each SOAPAction.
     */
    static final String NS = "http://office.gartaro.com/sharepoint/collaborationservice/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Types and classes line up with the names by position: lcid goes as xsd:unsignedInt and
     * instanceId as xsd:unsignedLong, the rest as xsd:string.
     */
    private static final OperationDesc CREATE_DISCUSSION_FORUM = operation("CreateDiscussionForum",
        new String[] { "siteUrl", "parentSiteName", "parentSiteTemplate", "workspaceSiteName", "workspaceSiteTemplate",
            "workspaceSiteDescription", "lcid", "instanceId" },
        new QName[] { string(), string(), string(), string(), string(), string(), new QName(XSD, "unsignedInt"), new QName(XSD, "unsignedLong") },
        new Class[] { String.class, String.class, String.class, String.class, String.class, String.class, UnsignedInt.class, UnsignedLong.class });

    private static final OperationDesc ADD_DISCUSSION_THREAD = operation("AddDiscussionThread",
        new String[] { "siteUrl", "listName", "forumId", "title" },
        new QName[] { string(), string(), string(), string() },
        new Class[] { String.class, String.class, String.class, String.class });

    private static final OperationDesc REPLY_TO_DISCUSSION_THREAD = operation("ReplyToDiscussionThread",
        new String[] { "siteUrl", "listName", "discussionId", "message" },
        new QName[] { string(), string(), string(), string() },
        new Class[] { String.class, String.class, String.class, String.class });

    private static QName string() {
        return new QName(XSD, "string");
    }

    /**
     * Builds one wrapped, literal operation whose result element is the name plus Result, for
     * example AddDiscussionThreadResult, read as an xsd:int. The type and class arrays must be at
     * least as long as paramNames, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static OperationDesc operation(String name, String[] paramNames, QName[] paramTypes, Class[] paramClasses) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (int i = 0; i < paramNames.length; i++) {
            // Each parameter is an input carried in the body, not in a SOAP header.
            ParameterDesc param = new ParameterDesc(new QName(NS, paramNames[i]), ParameterDesc.IN, paramTypes[i],
                paramClasses[i], false, false);
            param.setOmittable(true);
            oper.addParameter(param);
        }
        oper.setReturnType(new QName(XSD, "int"));
        oper.setReturnClass(int.class);
        oper.setReturnQName(new QName(NS, name + "Result"));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    public LombardiCollaborationServiceSoapStub() throws AxisFault {
        this(null);
    }

    public LombardiCollaborationServiceSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // The Service is set up first by the other constructor; the endpoint is only cached here
        // and is copied onto each Call in createCall.
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    public LombardiCollaborationServiceSoapStub(javax.xml.rpc.Service service) throws AxisFault {
        // Without a service a new default Axis Service is made, so the no-argument constructor
        // works on its own.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
    }

    /** The SOAP version the port speaks. */
    protected SOAPConstants getSOAPVersion() {
        return SOAPConstants.SOAP11_CONSTANTS;
    }

    /**
     * Each invocation gets a fresh Call, and only the settings cached on the stub at that moment
     * are copied onto it, so a setting changed later applies from the next call on.
     */
    protected Call createCall() throws RemoteException {
        try {
            Call call = super._createCall();
            if (super.maintainSessionSet) {
                call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            // Copies every property cached on the stub onto the call.
            Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                call.setProperty(key, super.cachedProperties.get(key));
            }
            return call;
        } catch (Throwable t) {
            // Any failure, checked or not, reaches the caller as an AxisFault, which is a
            // RemoteException.
            throw new AxisFault("Failure trying to get the Call object", t);
        }
    }

    private int invoke(OperationDesc operation, Object[] args) throws RemoteException {
        // Fails before any Call is made when no endpoint was cached.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call call = createCall();
        call.setOperation(operation);
        call.setUseSOAPAction(true);
        // For ReplyToDiscussionThread the action is NS followed by ReplyToDiscussionThread.
        call.setSOAPActionURI(NS + operation.getName());
        // No encoding style, no xsi:type attributes and no multi-ref values, so each argument is
        // written inline as a plain literal element.
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(getSOAPVersion());
        call.setOperationName(new QName(NS, operation.getName()));
        setRequestHeaders(call);
        setAttachments(call);
        Object resp = call.invoke(args);
        // A fault handed back as the response value is thrown rather than converted.
        if (resp instanceof RemoteException) {
            throw (RemoteException) resp;
        }
        // Attachments can only be read from the call after invoke has returned.
        extractAttachments(call);
        if (resp instanceof Integer) {
            return ((Integer) resp).intValue();
        }
        // Any other response type goes through Axis's JavaUtils.convert to int.
        return ((Integer) JavaUtils.convert(resp, int.class)).intValue();
    }

    public int createDiscussionForum(String siteUrl, String parentSiteName, String parentSiteTemplate, String workspaceSiteName,
            String workspaceSiteTemplate, String workspaceSiteDescription, UnsignedInt lcid, UnsignedLong instanceId) throws RemoteException {
        // The array order must match the parameter names given to CREATE_DISCUSSION_FORUM, since
        // arguments are matched to them by position.
        return invoke(CREATE_DISCUSSION_FORUM, new Object[] { siteUrl, parentSiteName, parentSiteTemplate, workspaceSiteName,
            workspaceSiteTemplate, workspaceSiteDescription, lcid, instanceId });
    }

    public int addDiscussionThread(String siteUrl, String listName, String forumId, String title) throws RemoteException {
        return invoke(ADD_DISCUSSION_THREAD, new Object[] { siteUrl, listName, forumId, title });
    }

    public int replyToDiscussionThread(String siteUrl, String listName, String discussionId, String message) throws RemoteException {
        return invoke(REPLY_TO_DISCUSSION_THREAD, new Object[] { siteUrl, listName, discussionId, message });
    }
}
