/*
 * Implements BPDDocumentAPIDelegate by sending each operation to an in-process core object from
 * the Registry or to a remote EJB home under ejb/BPDDocumentAPI. The route is chosen per call:
 * inside the core without forceEjbCall it uses the Registry object; on WEBSPHERE61 the remote call
 * runs inside WebsphereDelegateHelper; otherwise it runs directly. The void operations use
 * if/else, so exactly one route runs. The read operations return from each branch. Each remote
 * call creates a bean, calls it once and removes it in finally. All failures reach callers as
 * BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.BpdDocument;
import com.alvilin.server.ejb.api.BPDDocumentAPIHome;
import com.alvilin.server.ejb.api.BPDDocumentAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class BPDDocumentAPIDelegateDefault implements BPDDocumentAPIDelegate {
    /**
     * When non-null, getHome uses a fresh InitialContext for this URL and ignores locator.
     */
    private String providerUrl;

    /**
     * Used when providerUrl is null; if this is also null, getHome uses the default
     * ServiceLocator. The WEBSPHERE61 branches pass this field unchanged, which may be null.
     */
    private ServiceLocator locator;

    /**
     * true forces the EJB path even inside the core; false by default.
     */
    private boolean forceEjbCall;

    public BPDDocumentAPIDelegateDefault() {
    }

    /**
     * Constructor of BPDDocumentAPIDelegate object.
     *
     * @param providerUrl -- URL of JNDI
     */
    public BPDDocumentAPIDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    public BPDDocumentAPIDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    public BPDDocumentAPIDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public BPDDocumentAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Looks up ejb/BPDDocumentAPI anew on every call. With a providerUrl, it builds an
     * InitialContext holding only PROVIDER_URL and narrows the result. Otherwise it uses the
     * locator, or the default one, and returns the result of proxyEJBHome. A NamingException
     * becomes a ServiceLocatorException.
     */
    protected BPDDocumentAPIHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                final Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                Context ctx = new InitialContext(jndiProps);
                Object objHome = ctx.lookup("ejb/BPDDocumentAPI");
                return (BPDDocumentAPIHome) PortableRemoteObject.narrow(objHome, BPDDocumentAPIHome.class);
            } else {
                // The local variable shadows the field, so falling back to the default instance
                // does not change the field.
                final ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                Object objHome = locator.lookup("ejb/BPDDocumentAPI");
                objHome = PortableRemoteObject.narrow(objHome, BPDDocumentAPIHome.class);
                return (locator.proxyEJBHome((BPDDocumentAPIHome) objHome));
            }
        }
        catch (NamingException e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Nothing is returned, so success is shown only by the absence of a BusinessDelegateException.
     */
    @Override
    public void createDocument(final BpdDocument document) throws BusinessDelegateException, AlraNoException {
        try {
            // In the void methods the platform choice is nested in else, so when the in-core call
            // applies it is the whole of the work.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ( Registry.getInstance().getEjbCore("BPDDocumentAPICore", BPDDocumentAPIDelegate.class)).createDocument(document);
            } else {
                final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
                if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                    // on WebSphere, run the call as the current subject
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        @Override
                        public Object run() throws Exception {
                            // The bean is created before the try, so a failed create leaves
                            // nothing to remove.
                            BPDDocumentAPIInterface home = getHome().create();
                            try {
                                home.createDocument(document);
                                // run() must return an Object; null is returned because
                                // createDocument gives nothing back, and the helper's result is
                                // discarded.
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    // ejb stuff
                    BPDDocumentAPIInterface home = getHome().create();
                    // Path for platforms other than WEBSPHERE61; remove() in finally runs even
                    // when createDocument throws.
                    try {
                        home.createDocument(document);
                    } finally {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * No range check is made here: any long, including 0 or a negative value, is forwarded to the
     * chosen route.
     */
    @Override
    public void deleteDocumentById(final long docId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ( Registry.getInstance().getEjbCore("BPDDocumentAPICore", BPDDocumentAPIDelegate.class)).deleteDocumentById(docId);
            } else {
                final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
                if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                    // on WebSphere, run the call as the current subject
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        @Override
                        public Object run() throws Exception {
                            BPDDocumentAPIInterface home = getHome().create();
                            try {
                                home.deleteDocumentById(docId);
                                // The same null-return convention as createDocument keeps the
                                // action's return type satisfied.
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    // ejb stuff
                    BPDDocumentAPIInterface home = getHome().create();
                    try {
                        home.deleteDocumentById(docId);
                    } finally {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same dispatch as createDocument, but the target method is createDocumentVersion.
     */
    @Override
    public void createDocumentVersion(final BpdDocument document) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                ( Registry.getInstance().getEjbCore("BPDDocumentAPICore", BPDDocumentAPIDelegate.class)).createDocumentVersion(document);
            } else {
                final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
                if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                    // on WebSphere, run the call as the current subject
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                        @Override
                        public Object run() throws Exception {
                            BPDDocumentAPIInterface home = getHome().create();
                            try {
                                home.createDocumentVersion(document);
                                return null;
                            } finally {
                                home.remove();
                            }
                        }
                    });
                } else {
                    // ejb stuff
                    BPDDocumentAPIInterface home = getHome().create();
                    try {
                        home.createDocumentVersion(document);
                    } finally {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Whatever the chosen route returns, including null, is passed back without a check.
     */
    @Override
    public BpdDocument getDocumentById(final long id) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDDocumentAPICore", BPDDocumentAPIDelegate.class)).getDocumentById(id);
            } else {
                final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
                // There is no else after this if: because the WEBSPHERE61 branch returns, only
                // other platforms reach the direct EJB code below.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                    // on WebSphere, run the call as the current subject
                    return (BpdDocument) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                            @Override
                            public Object run() throws Exception {
                                BPDDocumentAPIInterface home = getHome().create();
                                try {
                                    return home.getDocumentById(id);
                                } finally {
                                    // remove() runs after the return value has been computed, so
                                    // the document is already in hand when the bean is released.
                                    home.remove();
                                }
                            }
                        });
                } 
                
                // ejb stuff
                BPDDocumentAPIInterface home = getHome().create();
                try {
                    return home.getDocumentById(id);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The array from either route is returned as received; an empty or null result is not
     * replaced.
     */
    @Override
    public BpdDocument[] getDocumentsByBPDId(final long id) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDDocumentAPICore", BPDDocumentAPIDelegate.class)).getDocumentsByBPDId(id);
            } else {
                final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
                // The helper returns Object, so the result is cast to BpdDocument[]; any other
                // type raises ClassCastException, which the catch converts.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                    // on WebSphere, run the call as the current subject
                    return (BpdDocument[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                            @Override
                            public Object run() throws Exception {
                                BPDDocumentAPIInterface home = getHome().create();
                                try {
                                    return home.getDocumentsByBPDId(id);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                } 
                
                // ejb stuff
                BPDDocumentAPIInterface home = getHome().create();
                try {
                    return home.getDocumentsByBPDId(id);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The parameter is named parentId here while the interface names it id; the same long value is
     * forwarded unchanged.
     */
    @Override
    public BpdDocument[] getDocumentVersionsByBPDId(final long parentId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDDocumentAPICore", BPDDocumentAPIDelegate.class)).getDocumentVersionsByBPDId(parentId);
            } else {
                final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
                if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                    // on WebSphere, run the call as the current subject
                    return (BpdDocument[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                            @Override
                            public Object run() throws Exception {
                                BPDDocumentAPIInterface home = getHome().create();
                                try {
                                    return home.getDocumentVersionsByBPDId(parentId);
                                } finally {
                                    home.remove();
                                }
                            }
                        });
                } 
                
                // ejb stuff
                BPDDocumentAPIInterface home = getHome().create();
                try {
                    return home.getDocumentVersionsByBPDId(parentId);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e) {
            // Every exception, checked or unchecked, including one from remove() in finally, is
            // converted to BusinessDelegateException here.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
