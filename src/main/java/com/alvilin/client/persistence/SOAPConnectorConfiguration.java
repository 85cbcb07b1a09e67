/*
 * Holds a SOAP connector's settings as bean properties and moves them between fields and XML.
 * Setters report each change through firePropertyChange. loadFromElement fills the fields after
 * the superclass has read its part, and toXML appends one child per property to the superclass's
 * element. getPropertyNames and getPropertyValue expose the same properties by name. Parameters
 * flagged isHeader are read back as SOAPConnectorHeaderParameter.
 */
package com.alvilin.client.persistence;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.eai.core.ConnectorConfiguration;
import com.alvilin.server.eai.core.ConnectorParameter;

import java.util.Collection;

import org.jdom.Element;

/**
 * The configuration of a web service (SOAP) connector: the WSDL, service, port and operation it
 * calls, the credentials for reading the WSDL and for the call, and the message level security of
 * the request and the response. Stored as XML (one child element per property, after the
 * parameters written by ConnectorConfiguration).
 */
public class SOAPConnectorConfiguration extends ConnectorConfiguration
{
    /**
     * Each PROP_ value is at once the property change name, the XML child element name and the
     * getPropertyValue key. Renaming one makes stored definitions that use the old name load that
     * property as missing (null, 0 or false).
     */
    public static final String PROP_WSDL_URI = "wsdlURI";
    public static final String PROP_SERVICE_NAME = "serviceName";
    public static final String PROP_PORT_NAME = "portName";
    public static final String PROP_OPERATION_NAME = "operationName";
    public static final String PROP_ENDPOINT_ADDRESS = "endpointAddress";
    public static final String PROP_HTTP_USERNAME = "httpUsername";
    public static final String PROP_HTTP_PASSWORD_MODE = "httpPasswordMode";
    public static final String PROP_HTTP_PASSWORD = "httpPassword";
    public static final String PROP_FREE_TEXT_HTTP_PASSWORD = "freeTextHttpPassword";
    public static final String PROP_AUTH_TYPE = "authType";
    public static final String PROP_AUTH_USERNAME = "authUsername";
    public static final String PROP_AUTH_PASSWORD_MODE = "authPasswordMode";
    public static final String PROP_AUTH_PASSWORD = "authPassword";
    public static final String PROP_FREE_TEXT_AUTH_PASSWORD = "freeTextAuthPassword";
    public static final String PROP_REQUEST_MESSAGE_LEVEL_PROTECTION_ENABLED = "requestMessageLevelProtectionEnabled";
    public static final String PROP_USERNAME_TOKEN = "usernameToken";
    public static final String PROP_SIGN_REQUEST = "signRequest";
    public static final String PROP_ENCRYPT_REQUEST = "encryptRequest";
    public static final String PROP_RESPONSE_MESSAGE_LEVEL_PROTECTION_ENABLED = "responseMessageLevelProtectionEnabled";
    public static final String PROP_SIGN_RESPONSE = "signResponse";
    public static final String PROP_ENCRYPT_RESPONSE = "encryptResponse";
    public static final String PROP_CLIENT_CERT_ALIAS = "clientCertAlias";
    public static final String PROP_SERVER_CERT_ALIAS = "serverCertAlias";
    public static final String PROP_SEND_NAMESPACE_PREFIX_ON_PARAMETERS = "sendNamespacePrefixOnParameters";

    /** the WSDL the connector calls */
    private String wsdlURI;
    /** the service (QName form) */
    private String serviceName;
    /** the port (QName form) */
    private String portName;
    /** the operation (QName form); empty when none is chosen */
    private String operationName = "";
    /** the endpoint address; overrides the one of the WSDL */
    private String endpointAddress;
    /** user for reading the WSDL over HTTP */
    private String httpUsername;
    /** 0: httpPassword is free text; otherwise an expression */
    private int httpPasswordMode;
    /** HTTP password expression */
    private String httpPassword;
    /** HTTP password as free text */
    private String freeTextHttpPassword;
    /** "http", "usernameToken" or "usernameTokenDigest" */
    private String authType;
    /** user the call is authenticated as */
    private String authUsername;
    /** 0: authPassword is free text; otherwise an expression */
    private int authPasswordMode;
    /** authentication password expression */
    private String authPassword;
    /** authentication password as free text */
    private String freeTextAuthPassword;
    /** whether the request is protected at message level */
    private boolean requestMessageLevelProtectionEnabled;
    /** whether the request carries a username token */
    private boolean usernameToken;
    /** whether the request is signed */
    private boolean signRequest;
    /** whether the request is encrypted */
    private boolean encryptRequest;
    /** whether the response is protected at message level */
    private boolean responseMessageLevelProtectionEnabled;
    /** whether the response must be signed */
    private boolean signResponse;
    /** whether the response is encrypted */
    private boolean encryptResponse;
    /** alias of the client certificate (signing, decrypting) */
    private String clientCertAlias;
    /** alias of the server certificate (encrypting, verifying) */
    private String serverCertAlias;
    /** whether the parameter elements of the request carry the namespace prefix of their schema */
    private boolean sendNamespacePrefixOnParameters;
    /** what the connector worked out from the WSDL at run time; not stored */
    private transient Object runtimeCacheData;

    /**
     * A new instance has every String null except operationName, which is the empty string; ints
     * are 0 and booleans false until set or loaded.
     */
    public SOAPConnectorConfiguration()
    {
    }

    public String getWsdlURI()
    {
        return wsdlURI;
    }

    public void setWsdlURI(String wsdlURI)
    {
        // The old value is captured before the field is overwritten so the change event carries
        // both values. Every setter here keeps this order; swapping the two lines would report the
        // new value as the old one.
        String old = this.wsdlURI;
        this.wsdlURI = wsdlURI;
        firePropertyChange(PROP_WSDL_URI, old, wsdlURI);
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        String old = this.serviceName;
        this.serviceName = serviceName;
        // The setters store any string without parsing it, so text that is not in QName form is
        // kept and written out as given.
        firePropertyChange(PROP_SERVICE_NAME, old, serviceName);
    }

    public String getPortName()
    {
        return portName;
    }

    public void setPortName(String portName)
    {
        String old = this.portName;
        this.portName = portName;
        firePropertyChange(PROP_PORT_NAME, old, portName);
    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String operationName)
    {
        // Null is accepted here even though the field starts as the empty string; a null operation
        // is left out by toXML and comes back as "" after loadFromElement.
        String old = this.operationName;
        this.operationName = operationName;
        firePropertyChange(PROP_OPERATION_NAME, old, operationName);
    }

    public String getEndpointAddress()
    {
        return endpointAddress;
    }

    public void setEndpointAddress(String endpointAddress)
    {
        String old = this.endpointAddress;
        this.endpointAddress = endpointAddress;
        firePropertyChange(PROP_ENDPOINT_ADDRESS, old, endpointAddress);
    }

    public String getHttpUsername()
    {
        return httpUsername;
    }

    public void setHttpUsername(String httpUsername)
    {
        String old = this.httpUsername;
        this.httpUsername = httpUsername;
        firePropertyChange(PROP_HTTP_USERNAME, old, httpUsername);
    }

    public int getHttpPasswordMode()
    {
        return httpPasswordMode;
    }

    public void setHttpPasswordMode(int httpPasswordMode)
    {
        // The int is boxed with Integer.valueOf so the old and new modes reach firePropertyChange
        // as objects, like the String properties. The boolean setters below box with
        // Boolean.valueOf in the same way.
        int old = this.httpPasswordMode;
        this.httpPasswordMode = httpPasswordMode;
        firePropertyChange(PROP_HTTP_PASSWORD_MODE, Integer.valueOf(old), Integer.valueOf(httpPasswordMode));
    }

    public String getHttpPassword()
    {
        return httpPassword;
    }

    public void setHttpPassword(String httpPassword)
    {
        // Only the expression is set here. freeTextHttpPassword and httpPasswordMode are separate
        // properties, so switching modes also takes a call to setHttpPasswordMode.
        String old = this.httpPassword;
        this.httpPassword = httpPassword;
        firePropertyChange(PROP_HTTP_PASSWORD, old, httpPassword);
    }

    public String getFreeTextHttpPassword()
    {
        return freeTextHttpPassword;
    }

    public void setFreeTextHttpPassword(String freeTextHttpPassword)
    {
        String old = this.freeTextHttpPassword;
        this.freeTextHttpPassword = freeTextHttpPassword;
        firePropertyChange(PROP_FREE_TEXT_HTTP_PASSWORD, old, freeTextHttpPassword);
    }

    public String getAuthType()
    {
        return authType;
    }

    public void setAuthType(String authType)
    {
        // No check is made that the value is one of the three auth types the field comment lists;
        // any string, including null, is stored and written out as given.
        String old = this.authType;
        this.authType = authType;
        firePropertyChange(PROP_AUTH_TYPE, old, authType);
    }

    public String getAuthUsername()
    {
        return authUsername;
    }

    public void setAuthUsername(String authUsername)
    {
        String old = this.authUsername;
        this.authUsername = authUsername;
        firePropertyChange(PROP_AUTH_USERNAME, old, authUsername);
    }

    public int getAuthPasswordMode()
    {
        return authPasswordMode;
    }

    public void setAuthPasswordMode(int authPasswordMode)
    {
        // Any int is stored here, and loadFromElement reads any unparsable mode text back as 0.
        int old = this.authPasswordMode;
        this.authPasswordMode = authPasswordMode;
        firePropertyChange(PROP_AUTH_PASSWORD_MODE, Integer.valueOf(old), Integer.valueOf(authPasswordMode));
    }

    public String getAuthPassword()
    {
        return authPassword;
    }

    public void setAuthPassword(String authPassword)
    {
        String old = this.authPassword;
        this.authPassword = authPassword;
        firePropertyChange(PROP_AUTH_PASSWORD, old, authPassword);
    }

    public String getFreeTextAuthPassword()
    {
        return freeTextAuthPassword;
    }

    public void setFreeTextAuthPassword(String freeTextAuthPassword)
    {
        String old = this.freeTextAuthPassword;
        this.freeTextAuthPassword = freeTextAuthPassword;
        firePropertyChange(PROP_FREE_TEXT_AUTH_PASSWORD, old, freeTextAuthPassword);
    }

    public boolean isRequestMessageLevelProtectionEnabled()
    {
        return requestMessageLevelProtectionEnabled;
    }

    public void setRequestMessageLevelProtectionEnabled(boolean requestMessageLevelProtectionEnabled)
    {
        // Only this flag changes. signRequest, encryptRequest and usernameToken keep their own
        // values whether protection is on or off, and toXML writes all of them either way.
        boolean old = this.requestMessageLevelProtectionEnabled;
        this.requestMessageLevelProtectionEnabled = requestMessageLevelProtectionEnabled;
        firePropertyChange(PROP_REQUEST_MESSAGE_LEVEL_PROTECTION_ENABLED, Boolean.valueOf(old), Boolean.valueOf(requestMessageLevelProtectionEnabled));
    }

    public boolean isUsernameToken()
    {
        return usernameToken;
    }

    public void setUsernameToken(boolean usernameToken)
    {
        boolean old = this.usernameToken;
        this.usernameToken = usernameToken;
        firePropertyChange(PROP_USERNAME_TOKEN, Boolean.valueOf(old), Boolean.valueOf(usernameToken));
    }

    public boolean isSignRequest()
    {
        return signRequest;
    }

    public void setSignRequest(boolean signRequest)
    {
        boolean old = this.signRequest;
        this.signRequest = signRequest;
        firePropertyChange(PROP_SIGN_REQUEST, Boolean.valueOf(old), Boolean.valueOf(signRequest));
    }

    public boolean isEncryptRequest()
    {
        return encryptRequest;
    }

    public void setEncryptRequest(boolean encryptRequest)
    {
        boolean old = this.encryptRequest;
        this.encryptRequest = encryptRequest;
        firePropertyChange(PROP_ENCRYPT_REQUEST, Boolean.valueOf(old), Boolean.valueOf(encryptRequest));
    }

    public boolean isResponseMessageLevelProtectionEnabled()
    {
        return responseMessageLevelProtectionEnabled;
    }

    public void setResponseMessageLevelProtectionEnabled(boolean responseMessageLevelProtectionEnabled)
    {
        // As for the request, turning response protection off leaves signResponse and
        // encryptResponse as they were.
        boolean old = this.responseMessageLevelProtectionEnabled;
        this.responseMessageLevelProtectionEnabled = responseMessageLevelProtectionEnabled;
        firePropertyChange(PROP_RESPONSE_MESSAGE_LEVEL_PROTECTION_ENABLED, Boolean.valueOf(old), Boolean.valueOf(responseMessageLevelProtectionEnabled));
    }

    public boolean isSignResponse()
    {
        return signResponse;
    }

    public void setSignResponse(boolean signResponse)
    {
        boolean old = this.signResponse;
        this.signResponse = signResponse;
        firePropertyChange(PROP_SIGN_RESPONSE, Boolean.valueOf(old), Boolean.valueOf(signResponse));
    }

    public boolean isEncryptResponse()
    {
        return encryptResponse;
    }

    public void setEncryptResponse(boolean encryptResponse)
    {
        boolean old = this.encryptResponse;
        this.encryptResponse = encryptResponse;
        firePropertyChange(PROP_ENCRYPT_RESPONSE, Boolean.valueOf(old), Boolean.valueOf(encryptResponse));
    }

    public String getClientCertAlias()
    {
        return clientCertAlias;
    }

    public void setClientCertAlias(String clientCertAlias)
    {
        // The alias is stored as text only; nothing here looks it up or checks that a certificate
        // exists under it.
        String old = this.clientCertAlias;
        this.clientCertAlias = clientCertAlias;
        firePropertyChange(PROP_CLIENT_CERT_ALIAS, old, clientCertAlias);
    }

    public String getServerCertAlias()
    {
        return serverCertAlias;
    }

    public void setServerCertAlias(String serverCertAlias)
    {
        String old = this.serverCertAlias;
        this.serverCertAlias = serverCertAlias;
        firePropertyChange(PROP_SERVER_CERT_ALIAS, old, serverCertAlias);
    }

    public boolean isSendNamespacePrefixOnParameters()
    {
        return sendNamespacePrefixOnParameters;
    }

    public void setSendNamespacePrefixOnParameters(boolean sendNamespacePrefixOnParameters)
    {
        // Like the other booleans, this one is written on every save and loads as false when its
        // child is missing.
        boolean old = this.sendNamespacePrefixOnParameters;
        this.sendNamespacePrefixOnParameters = sendNamespacePrefixOnParameters;
        firePropertyChange(PROP_SEND_NAMESPACE_PREFIX_ON_PARAMETERS, Boolean.valueOf(old), Boolean.valueOf(sendNamespacePrefixOnParameters));
    }

    public Object getRuntimeCacheData()
    {
        // This field is transient and is outside toXML, getPropertyNames and getPropertyValue. It
        // is neither stored nor reported, and Java serialization leaves it null in a deserialized
        // copy.
        return runtimeCacheData;
    }

    public void setRuntimeCacheData(Object runtimeCacheData)
    {
        // Unlike the other setters this one fires no property change, so listeners never see the
        // cached data change.
        this.runtimeCacheData = runtimeCacheData;
    }

    /**
     * A parameter written as a SOAP header (SOAPConnectorHeaderParameter.toXML marks it isHeader) reads back as one.
     */
    @Override
    protected ConnectorParameter deserializeConnectorParameter(Element element)
    {
        // The test is an exact, case-sensitive match on "true". An attribute of "TRUE", or a
        // missing one (null), falls through to the superclass's reading.
        if ("true".equals(element.getAttributeValue("isHeader")))
            return SOAPConnectorHeaderParameter.valueOf(element);
        // Anything not marked as a header is read as an ordinary parameter by the superclass.
        return super.deserializeConnectorParameter(element);
    }

    @Override
    protected void loadFromElement(Element element)
    {
        // The superclass reads its own part first. The children below are found by name, so their
        // order in the element does not matter.
        super.loadFromElement(element);
        // Fields are assigned directly rather than through the setters, so loading fires no
        // property change events. getChildText gives null for a missing child and "" for a child
        // with no text.
        wsdlURI = element.getChildText(PROP_WSDL_URI);
        serviceName = element.getChildText(PROP_SERVICE_NAME);
        portName = element.getChildText(PROP_PORT_NAME);
        operationName = element.getChildText(PROP_OPERATION_NAME);
        endpointAddress = element.getChildText(PROP_ENDPOINT_ADDRESS);
        httpUsername = element.getChildText(PROP_HTTP_USERNAME);
        // Modes go through toInt, so a missing, blank or non-numeric child gives 0 instead of
        // throwing. For example, a child holding " 2 " reads as 2.
        httpPasswordMode = toInt(element.getChildText(PROP_HTTP_PASSWORD_MODE));
        // The expression and the free-text password are both read regardless of the mode, so both
        // can be present at once.
        httpPassword = element.getChildText(PROP_HTTP_PASSWORD);
        freeTextHttpPassword = element.getChildText(PROP_FREE_TEXT_HTTP_PASSWORD);
        authType = element.getChildText(PROP_AUTH_TYPE);
        authUsername = element.getChildText(PROP_AUTH_USERNAME);
        authPasswordMode = toInt(element.getChildText(PROP_AUTH_PASSWORD_MODE));
        authPassword = element.getChildText(PROP_AUTH_PASSWORD);
        freeTextAuthPassword = element.getChildText(PROP_FREE_TEXT_AUTH_PASSWORD);
        // Boolean.valueOf(String) is true only for "true" in any letter case. A missing child
        // (null) or other text such as "yes" reads as false.
        requestMessageLevelProtectionEnabled = Boolean.valueOf(element.getChildText(PROP_REQUEST_MESSAGE_LEVEL_PROTECTION_ENABLED)).booleanValue();
        usernameToken = Boolean.valueOf(element.getChildText(PROP_USERNAME_TOKEN)).booleanValue();
        signRequest = Boolean.valueOf(element.getChildText(PROP_SIGN_REQUEST)).booleanValue();
        encryptRequest = Boolean.valueOf(element.getChildText(PROP_ENCRYPT_REQUEST)).booleanValue();
        responseMessageLevelProtectionEnabled = Boolean.valueOf(element.getChildText(PROP_RESPONSE_MESSAGE_LEVEL_PROTECTION_ENABLED)).booleanValue();
        signResponse = Boolean.valueOf(element.getChildText(PROP_SIGN_RESPONSE)).booleanValue();
        encryptResponse = Boolean.valueOf(element.getChildText(PROP_ENCRYPT_RESPONSE)).booleanValue();
        clientCertAlias = element.getChildText(PROP_CLIENT_CERT_ALIAS);
        serverCertAlias = element.getChildText(PROP_SERVER_CERT_ALIAS);
        sendNamespacePrefixOnParameters = Boolean.valueOf(element.getChildText(PROP_SEND_NAMESPACE_PREFIX_ON_PARAMETERS)).booleanValue();
        // Restores the empty-string default. A definition without an operationName child,
        // including one saved while the operation was null, loads as "" rather than null.
        if (operationName == null)
            operationName = "";
    }

    /**
     * Parses a stored mode, treating null, blank and unparsable text as 0 so that a mode value
     * never makes loading fail.
     */
    private static int toInt(String text)
    {
        // Checked before parsing because Integer.parseInt throws on null and on an empty string.
        if (text == null || text.trim().length() == 0)
            return 0;
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            // Text outside the int range, such as "99999999999", also throws NumberFormatException
            // and so reads as 0.
            return 0;
        }
    }

    @Override
    public Element toXML() throws AlraNoException
    {
        // Starts from the element the superclass builds, so the root and its earlier content are
        // whatever the superclass writes; this method only appends to it.
        Element result = super.toXML();
        // A null String property is left out entirely. loadFromElement then reads the missing
        // child as null, so null values survive a save and reload.
        if (wsdlURI != null)
            result.addContent(new Element(PROP_WSDL_URI).setText(wsdlURI));
        if (serviceName != null)
            result.addContent(new Element(PROP_SERVICE_NAME).setText(serviceName));
        if (portName != null)
            result.addContent(new Element(PROP_PORT_NAME).setText(portName));
        // operationName is written even when it is "", as an empty element that reads back as "".
        if (operationName != null)
            result.addContent(new Element(PROP_OPERATION_NAME).setText(operationName));
        if (endpointAddress != null)
            result.addContent(new Element(PROP_ENDPOINT_ADDRESS).setText(endpointAddress));
        if (httpUsername != null)
            result.addContent(new Element(PROP_HTTP_USERNAME).setText(httpUsername));
        // Both modes are written on every save, even at 0, so a saved definition always states
        // them.
        result.addContent(new Element(PROP_HTTP_PASSWORD_MODE).setText(String.valueOf(httpPasswordMode)));
        if (httpPassword != null)
            result.addContent(new Element(PROP_HTTP_PASSWORD).setText(httpPassword));
        if (freeTextHttpPassword != null)
            result.addContent(new Element(PROP_FREE_TEXT_HTTP_PASSWORD).setText(freeTextHttpPassword));
        if (authType != null)
            result.addContent(new Element(PROP_AUTH_TYPE).setText(authType));
        if (authUsername != null)
            result.addContent(new Element(PROP_AUTH_USERNAME).setText(authUsername));
        result.addContent(new Element(PROP_AUTH_PASSWORD_MODE).setText(String.valueOf(authPasswordMode)));
        if (authPassword != null)
            result.addContent(new Element(PROP_AUTH_PASSWORD).setText(authPassword));
        if (freeTextAuthPassword != null)
            result.addContent(new Element(PROP_FREE_TEXT_AUTH_PASSWORD).setText(freeTextAuthPassword));
        // Every boolean is written as "true" or "false" via String.valueOf, which Boolean.valueOf
        // reads back exactly, so each flag round-trips.
        result.addContent(new Element(PROP_REQUEST_MESSAGE_LEVEL_PROTECTION_ENABLED).setText(String.valueOf(requestMessageLevelProtectionEnabled)));
        result.addContent(new Element(PROP_USERNAME_TOKEN).setText(String.valueOf(usernameToken)));
        result.addContent(new Element(PROP_SIGN_REQUEST).setText(String.valueOf(signRequest)));
        result.addContent(new Element(PROP_ENCRYPT_REQUEST).setText(String.valueOf(encryptRequest)));
        result.addContent(new Element(PROP_RESPONSE_MESSAGE_LEVEL_PROTECTION_ENABLED).setText(String.valueOf(responseMessageLevelProtectionEnabled)));
        result.addContent(new Element(PROP_SIGN_RESPONSE).setText(String.valueOf(signResponse)));
        result.addContent(new Element(PROP_ENCRYPT_RESPONSE).setText(String.valueOf(encryptResponse)));
        if (clientCertAlias != null)
            result.addContent(new Element(PROP_CLIENT_CERT_ALIAS).setText(clientCertAlias));
        if (serverCertAlias != null)
            result.addContent(new Element(PROP_SERVER_CERT_ALIAS).setText(serverCertAlias));
        result.addContent(new Element(PROP_SEND_NAMESPACE_PREFIX_ON_PARAMETERS).setText(String.valueOf(sendNamespacePrefixOnParameters)));
        // The element carries every stored field of this class, and loading it restores the same
        // values, except that a null operationName becomes "".
        return result;
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // Adds to the collection the superclass returns, so that collection must accept add. The
        // names come after the superclass's, in the order the fields are declared.
        Collection<String> names = super.getPropertyNames();
        names.add(PROP_WSDL_URI);
        names.add(PROP_SERVICE_NAME);
        names.add(PROP_PORT_NAME);
        names.add(PROP_OPERATION_NAME);
        names.add(PROP_ENDPOINT_ADDRESS);
        names.add(PROP_HTTP_USERNAME);
        names.add(PROP_HTTP_PASSWORD_MODE);
        names.add(PROP_HTTP_PASSWORD);
        names.add(PROP_FREE_TEXT_HTTP_PASSWORD);
        names.add(PROP_AUTH_TYPE);
        names.add(PROP_AUTH_USERNAME);
        names.add(PROP_AUTH_PASSWORD_MODE);
        names.add(PROP_AUTH_PASSWORD);
        names.add(PROP_FREE_TEXT_AUTH_PASSWORD);
        names.add(PROP_REQUEST_MESSAGE_LEVEL_PROTECTION_ENABLED);
        names.add(PROP_USERNAME_TOKEN);
        names.add(PROP_SIGN_REQUEST);
        names.add(PROP_ENCRYPT_REQUEST);
        names.add(PROP_RESPONSE_MESSAGE_LEVEL_PROTECTION_ENABLED);
        names.add(PROP_SIGN_RESPONSE);
        names.add(PROP_ENCRYPT_RESPONSE);
        names.add(PROP_CLIENT_CERT_ALIAS);
        names.add(PROP_SERVER_CERT_ALIAS);
        names.add(PROP_SEND_NAMESPACE_PREFIX_ON_PARAMETERS);
        return names;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        // Each name is tested in turn with the constant first, so a null propertyName matches none
        // of them and is handed on to the superclass.
        if (PROP_WSDL_URI.equals(propertyName))
            return wsdlURI;
        if (PROP_SERVICE_NAME.equals(propertyName))
            return serviceName;
        if (PROP_PORT_NAME.equals(propertyName))
            return portName;
        if (PROP_OPERATION_NAME.equals(propertyName))
            return operationName;
        if (PROP_ENDPOINT_ADDRESS.equals(propertyName))
            return endpointAddress;
        if (PROP_HTTP_USERNAME.equals(propertyName))
            return httpUsername;
        // int and boolean properties come back boxed, so a caller gets an Integer or a Boolean,
        // never null, for those names.
        if (PROP_HTTP_PASSWORD_MODE.equals(propertyName))
            return Integer.valueOf(httpPasswordMode);
        if (PROP_HTTP_PASSWORD.equals(propertyName))
            return httpPassword;
        if (PROP_FREE_TEXT_HTTP_PASSWORD.equals(propertyName))
            return freeTextHttpPassword;
        if (PROP_AUTH_TYPE.equals(propertyName))
            return authType;
        if (PROP_AUTH_USERNAME.equals(propertyName))
            return authUsername;
        if (PROP_AUTH_PASSWORD_MODE.equals(propertyName))
            return Integer.valueOf(authPasswordMode);
        if (PROP_AUTH_PASSWORD.equals(propertyName))
            return authPassword;
        if (PROP_FREE_TEXT_AUTH_PASSWORD.equals(propertyName))
            return freeTextAuthPassword;
        if (PROP_REQUEST_MESSAGE_LEVEL_PROTECTION_ENABLED.equals(propertyName))
            return Boolean.valueOf(requestMessageLevelProtectionEnabled);
        if (PROP_USERNAME_TOKEN.equals(propertyName))
            return Boolean.valueOf(usernameToken);
        if (PROP_SIGN_REQUEST.equals(propertyName))
            return Boolean.valueOf(signRequest);
        if (PROP_ENCRYPT_REQUEST.equals(propertyName))
            return Boolean.valueOf(encryptRequest);
        if (PROP_RESPONSE_MESSAGE_LEVEL_PROTECTION_ENABLED.equals(propertyName))
            return Boolean.valueOf(responseMessageLevelProtectionEnabled);
        if (PROP_SIGN_RESPONSE.equals(propertyName))
            return Boolean.valueOf(signResponse);
        if (PROP_ENCRYPT_RESPONSE.equals(propertyName))
            return Boolean.valueOf(encryptResponse);
        if (PROP_CLIENT_CERT_ALIAS.equals(propertyName))
            return clientCertAlias;
        if (PROP_SERVER_CERT_ALIAS.equals(propertyName))
            return serverCertAlias;
        if (PROP_SEND_NAMESPACE_PREFIX_ON_PARAMETERS.equals(propertyName))
            return Boolean.valueOf(sendNamespacePrefixOnParameters);
        // Names this class does not define, including the superclass's own properties, are
        // answered by the superclass.
        return super.getPropertyValue(propertyName);
    }
}
