package com.alvilin.core;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.analysis.TimelineQueryParameters;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Client for the AlraNo web pages, built on one commons-httpclient instance, so session cookies
 * from login() carry over to every later request on the same object.
 */
public class TWHttpClient {
    
    private static final Category logger = Logger.getLogger(TWHttpClient.class);

    /**
     * Server responses embed their data in an HTML comment that starts the body; both CRLF and LF
     * line endings are accepted.
     */
    private static String TW_START_XML_DATA_MARKER_1 = "<!--\r\n<tw:xmlData>";
    private static String TW_START_XML_DATA_MARKER_2 = "<!--\n<tw:xmlData>";

    private static String TW_END_XML_DATA_MARKER_1 = "</tw:xmlData>\r\n-->";
    private static String TW_END_XML_DATA_MARKER_2 = "</tw:xmlData>\n-->";

    private static String TAG_TW_XML_DATA = "<tw:xmlData>";

    private String url;

    private String username;

    private String password;

    private HttpClient client;


    /**
     * Paths passed to the request methods are relative, so the host, port and protocol are fixed
     * here from the given URL. A malformed URL surfaces as a AlraNoException.
     */
    public TWHttpClient(String url, String username, String password) throws AlraNoException {
        super();
        this.url = url;
        this.username = username;
        this.password = password;
        try {
            this.client = new HttpClient();
            HostConfiguration hostConfiguration = new HostConfiguration();
            URL tempUrl = new URL(url);
            // For https, an explicit Protocol with an SSL socket factory is registered.
            // URL.getPort() returns -1 when the URL has no port.
            if ("https".equalsIgnoreCase(tempUrl.getProtocol())) {
                hostConfiguration.setHost(tempUrl.getHost(), 
                        tempUrl.getPort(), 
                        new Protocol(tempUrl.getProtocol(), new SSLProtocolSocketFactory(), tempUrl.getDefaultPort()));
            } else {
                hostConfiguration.setHost(tempUrl.getHost(), tempUrl.getPort(), tempUrl.getProtocol());
            }
            this.client.setHostConfiguration(hostConfiguration);
        } catch(Exception e) {
            /* catch all exceptions and rethrow AlraNo exception */
            throw AlraNoException.asAlraNoException(e);
        }
    }


    /**
     * Returns true when the login POST was not redirected back to the login page. Any failure is
     * rethrown as a AlraNoException.
     */
    public boolean login() throws AlraNoException {
        try {
        	String loginUrl = "/alrano/login.jsp";
        	// Handle the JBoss 4.0.5 login process
        	if (ApplicationServerPlatform.valueOfFromProperty() == ApplicationServerPlatform.JBOSS405) {
            	// access secured uri
            	String securedUrl = "/alrano/cs_main.lsw";
                // The first request to a secured page sets up the container session before the
                // credentials are posted.
                GetMethod authget = new GetMethod(securedUrl);
                try {
                    client.executeMethod(authget);
                    checkStatus(authget);                	
                	
                } finally {
                    authget.releaseConnection();
                }
                
                // Submit login information to the security check URL.
                NameValuePair[] data = { 
                        new NameValuePair("j_username", username),
                        new NameValuePair("j_password", password)                        
                    };
                PostMethod authpost = new PostMethod("/alrano/j_security_check");
                authpost.setRequestBody(data);
                
                try {
                	client.executeMethod(authpost);
                	checkStatus(authpost);
                } finally {
                	authpost.releaseConnection();
                }

                // request the secured URL again
                authget = new GetMethod(securedUrl);
                try {
                	client.executeMethod(authget);
                	checkStatus(authget);
                } finally {
                	authget.releaseConnection();
                }
                Header location = authpost.getResponseHeader("location");
                /* Login is successful when there is no "location" header
                 * or the location does not point to the login page.
                 * */
                return (location == null || !location.getValue().contains(loginUrl));            		
            } else {
            	
            	// Handle the standard login process

            	// get the login page to get the url session
                GetMethod authget = new GetMethod(loginUrl);
                // Fetching the login page first establishes the session cookie the security check
                // expects.
                try {
                	client.executeMethod(authget);
                	checkStatus(authget);
                } finally {
                    authget.releaseConnection();
                }

                // Submit the login page content
                NameValuePair[] parameters = { 
                        new NameValuePair("j_uri", url),
                        new NameValuePair("zTimeZone", "GMT"),
                        new NameValuePair("zTimeZoneOffset", "0"),
                        new NameValuePair("zLocaleLanguage", "en"),
                        new NameValuePair("zPost", "1"),
                        new NameValuePair("submit", "Login"),
                        new NameValuePair("j_username", username),
                        new NameValuePair("j_password", password)
                    };
                // The fixed time zone, locale and form fields stand in for what the browser login
                // form would send.
                PostMethod authpost = new PostMethod("/alrano/j_security_check");
                authpost.setRequestBody(parameters);
                // The whole body is sent in one go, without waiting for a 100-continue reply.
                authpost.setUseExpectHeader(false);
                try {
                	client.executeMethod(authpost);
                	checkStatus(authpost);
                } finally {
                	authpost.releaseConnection();
                }
                
                Header location = authpost.getResponseHeader("location");
                /* Login is successful when there is no "location" header
                 * or the location does not point to the login page.
                 * */
                return (location == null || !location.getValue().contains(loginUrl));
            }
        } catch(AlraNoException e) {
        	// Rethrown unchanged, so the catch-all below does not wrap it a second time.
        	throw e;
        } catch(Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
    
    
    /**
     * Fetches timeline information. 
     * @param params the query parameters
     * @param filters the filters to apply
     * @return data as XML
     */
    public InputStream getOptimizerData(TimelineQueryParameters params, List<Object> filters) throws AlraNoException {
        PostMethod post;
        try {
            
            post = new PostMethod("/alrano/optimizerdata/default");

            Element root = new Element("xml");

            XmlSerializable.Helper.addChildElement(root, params, "params");
            XmlSerializable.Helper.addChildList(root, filters, "filters");

            String xmlString = XMLUtilities.getXMLAsString(root, false, false, true);

            logger.debug("getOptimizerData " + xmlString);

            post.addParameter("xml", xmlString);

            int sc = client.executeMethod(post);
            
            // Only 200 is accepted; redirects and other 2xx codes count as failures.
            if (sc != HttpStatus.SC_OK) {
                throw new AlraNoException("Could not retrieve data, HTTP response code: " + HttpStatus.getStatusText(sc));
            }

            return post.getResponseBodyAsStream();
            
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     *
     * @param rootVersioningContext
     * @param subject
     * @param sendTo
     * @param processId ID of the process we want
     * @return the task ID
     */
    @Deprecated
    public String createTask(VersioningContext rootVersioningContext, String subject, String sendTo, ID<POType.TWProcess> processId)
            throws AlraNoException {

        return createTask(rootVersioningContext, subject, sendTo, Reference.getLocalReference(processId));
    }


    /**
     * Create a new task and do not start it
     * @param rootVersioningContext
     * @param subject
     * @param sendTo
     * @param processId Reference to the process we want
     * @return the task ID
     * @throws AlraNoException
     */
    public String createTask(VersioningContext rootVersioningContext, String subject, String sendTo, Reference<POType.TWProcess> processId)
            throws AlraNoException {
    	
        // The new-task page is loaded before posting, mirroring the browser flow.
        GetMethod getNewTaskPage = new GetMethod("/alrano/tm_new_task.lsw");
        try {
            client.executeMethod(getNewTaskPage);
            checkStatus(getNewTaskPage);
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        } finally {
            getNewTaskPage.releaseConnection();
        }

        
        PostMethod createNewTask = new PostMethod("/alrano/tm_new_task.lsw");
        createNewTask.setParameter("zObject", "Task");
        // The context is converted to a snapshot before it is written into the form.
        final VersioningContext rootVersioningContextSnapshot = VersioningContext.toSnapshot(rootVersioningContext);
        createNewTask.setParameter("zRootVersioningContext", VersioningContext.toExternalString(rootVersioningContextSnapshot));
        createNewTask.setParameter("zActivity", "New");
        createNewTask.setParameter("zSave", "1");
        createNewTask.setParameter("zPost", "1");
        createNewTask.setParameter("zFromPage", "tm_new_task.lsw");
        createNewTask.setParameter("zSubject", subject);
        createNewTask.setParameter("zSendTo", sendTo);
        createNewTask.setParameter("zNarrative", subject);
        
        createNewTask.setParameter("zProcess", Reference.toExternalString(processId));
        createNewTask.setParameter("zForceSend", "true");
        createNewTask.setParameter("zOk", "Send");

        createNewTask.setUseExpectHeader(false);
        
        try {
            client.executeMethod(createNewTask);
            checkStatus(createNewTask);
            // The task id is read from the embedded XML data in the response page.
            String taskId = extractTaskId(createNewTask.getResponseBodyAsString());
            return taskId;
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        } finally {
            createNewTask.releaseConnection();
        }
    }

    /**
     * Retrieves the Id of the task created from an HTML page
     * response when a task is created
     */

    private String extractTaskId(String message) throws Exception {

        // Trimmed so that leading whitespace does not defeat the start-marker check.
        message = message.trim();

        if (!containsXMLData(message)) {
            throw new AlraNoException("Cannot find the AlraNo XML data, response page = " + message);
        }


        String xml = retrieveXMLDataString(message);

        Reader reader = new StringReader(xml);
        SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
        Element rootElement = builder.build(reader).getRootElement();

        String taskId =
            rootElement.getChild("taskCreationResults").getChild("idOfFirstTask").getText();

        if (taskId==null) {
            throw new AlraNoException("Cannot retrieve the created taskId, xmlData was: " + xml);
        }

        return taskId;
    }

    /**
     * Executes  the task
     * @param taskId The task ID
     * @param additionalParameters May be null or additional parameters to the task
     * @throws AlraNoException
     */

    public Element executeTask(String taskId, HashMap additionalParameters) throws AlraNoException {

        // now run the task.

        PostMethod runTaskPage = new PostMethod("/alrano/process.lsw");
        runTaskPage.setParameter("zTaskId", taskId);
        if (additionalParameters != null) {
            Iterator iterator = additionalParameters.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = additionalParameters.get(key);
                if (value != null) {
                    if (!(value instanceof String)) {
                        value = value.toString();
                    }
                    runTaskPage.setParameter(key, (String) value);
                }
            }
            // if there was no zWorkflowState specified, default it to 1
            if (additionalParameters.get("zWorkflowState")==null) {
                runTaskPage.setParameter("zWorkflowState", "1");
            }
        } else {
            runTaskPage.setParameter("zWorkflowState", "1");
        }

        runTaskPage.setUseExpectHeader(false);
        
        try {
            client.executeMethod(runTaskPage);
            checkStatus(runTaskPage);

            String response = runTaskPage.getResponseBodyAsString();
            // A 303 is followed by hand with a GET, and the page behind it becomes the response to
            // parse.
            if (runTaskPage.getStatusCode()==HttpStatus.SC_SEE_OTHER && runTaskPage.getResponseHeader(
                    "location")!=null) {
                                
                GetMethod getRedirectMethod = new GetMethod(
                        runTaskPage.getResponseHeader("location").getValue());
                getRedirectMethod.setFollowRedirects(true);
                try {
                    client.executeMethod(getRedirectMethod);
                    response = getRedirectMethod.getResponseBodyAsString();
                } finally {
                    getRedirectMethod.releaseConnection();
                }                
                
            }
            // the response body must contain the XML data
            if (!containsXMLData(response)) {
                // Wrapped as a AlraNoException by the catch below.
                throw new Exception("Cannot find XMLMetaData information in the response. Response = " + response);
            } else {
                String xml = retrieveXMLDataString(response);
                return XMLUtilities.stringToElement(xml);
            }
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        } finally {
            runTaskPage.releaseConnection();
        }

    }

    
    /**
     * Deploys a snapshot by uploading its installation package.
     * @param snapshotId the snapshot ID
     * @param exportImportPackage the installation package to upload
     * @return an InputStream containing the response from the web server 
     * @throws AlraNoException
     */
    public InputStream deploySnapshot(ID<POType.Snapshot> snapshotId, InstallationPackage exportImportPackage) throws AlraNoException {
        PostMethod deployPost;
        try {
            
            deployPost = new PostMethod("/alrano/importsnapshot/default?deploy=true");

            // A multipart body holding the snapshot id and the package file, sent under the name
            // import.zip.
            Part[] parts = {
                    new StringPart("snapshot_id", ID.toExternalString(snapshotId)),
                    new FilePart("import.zip", new FilePartSource("import.zip", 
                            exportImportPackage.getFile()))
            };
            deployPost.setRequestEntity(new MultipartRequestEntity(parts, deployPost.getParams()));
            int sc = client.executeMethod(deployPost);
            
            if (sc != HttpStatus.SC_OK) {
                throw new AlraNoException("Could not retrieve data, HTTP response code: " + HttpStatus.getStatusText(sc));
            }

            return deployPost.getResponseBodyAsStream();
            
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }		

    }

    
    /**
     * Formats a migration package as a human readable string.
     * The package is a list of strings separated by %, taken in pairs; each pair
     * is displayed on its own line.
     * <br/>
     * Example: [(process1 ID)%(service ID1)%(process2 ID)%(service ID2)] will be displayed as :
     * <span>
     * (process1 ID) --- (service ID1) <br/>
     * (process2 ID) --- (service ID2) <br/>
     * </span>
     *
     * Packages with an odd number of entries are marked as improper.
     * @param pkg The migration package as returned by the server.
     */
    public String prettyPrintMigrationPkg(String pkg) {
        String[] temp= pkg.split("%");
        String msg="";
        if (pkg.equals("") || temp.length < 2) {
            msg = "No migration package";
        } else {
            if (temp.length%2 != 0) {
                // an invalid package
                msg+="improper package";
            } else {
                for (int i=0; i< temp.length;i++) {
                    // The index is advanced twice per pass, so each pass consumes one pair. The
                    // even length check keeps temp[i] in bounds.
                    msg+=temp[i]+" --- ";i++;msg+=temp[i]+"\n";
                }
            }
        }
        return msg;
    }
    
    
    /**
     * Only transport errors are reported; the response status is not checked.
     */
    public void logout() throws AlraNoException {
        PostMethod logoutPage = new PostMethod("/alrano/tm_logout.lsw");
        logoutPage.setParameter("zObject","Session");
        logoutPage.setParameter("zActivity","Logout");
        logoutPage.setParameter("zPost","1");
        logoutPage.setUseExpectHeader(false);

        try {
            client.executeMethod(logoutPage);
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        } finally {
            logoutPage.releaseConnection();
        }
    }

    @Deprecated
    public void createTaskAndExecute(VersioningContext rootVersioningContext, String subject, ID<POType.TWProcess> processId)
            throws AlraNoException {

        createTaskAndExecute(rootVersioningContext, subject, Reference.getLocalReference(processId));
    }

    
    public void createTaskAndExecute(VersioningContext rootVersioningContext, String subject, Reference<POType.TWProcess> processId)
            throws AlraNoException {
        // The task is sent to the logged-in user.
        String taskId = createTask(rootVersioningContext, subject, username, processId);
        executeTask(taskId, null);
    }

    
    /**
     * Allows to execute a global process by posting to the process.lsw page
     *
     * @param processRef a BasedReference to a process
     * @throws AlraNoException
     */
    public void executeProcess(BasedReference<POType.TWProcess> processRef) throws AlraNoException {
        PostMethod runProcessPage = new PostMethod("/alrano/process.lsw");

        // Workflow state "5" is used to start a process here, while "1" is the default for running
        // a task.
        runProcessPage.setParameter("zWorkflowState", "5");
        runProcessPage.setParameter("zProcessRef", Reference.toExternalString(processRef));
        runProcessPage.setParameter("zBaseContext", VersioningContext.toExternalString(processRef.getBaseContext()));

        runProcessPage.setUseExpectHeader(false);
        
        try {
            client.executeMethod(runProcessPage);
            checkStatus(runProcessPage);
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        } finally {
            runProcessPage.releaseConnection();
        }
    }


    /**
     * Check if the HTTP response holds an error XMLData object and throw an exception if found one.
     * @param method
     * @throws AlraNoException
     */
    private void checkStatus(HttpMethod method) throws AlraNoException {
    	method.getStatusCode();
    	ThunderdomeMarker.todo("THU-1780");
        try {
                if ( containsXMLData(method.getResponseBodyAsString()) ) {
                    String xml = retrieveXMLDataString(method.getResponseBodyAsString());
                    // Skips the wrapper tag added by retrieveXMLDataString, so only the first
                    // child element is tested.
                    String temp = xml.substring("<xmlData>".length());
                    if ( temp.trim().startsWith("<error>") ) {
                        if (logger.isDebugEnabled()) logger.debug("Error found in the response, xmlData = "+xml);
                        try {
							Element errorElement = XMLUtilities.stringToElement(xml);
							throw new TWHttpClientException(errorElement.getChild("error").getChild("message").getText(),
									errorElement.getChild("error").getChild("stackTrace").getText());
						} catch (JDOMException e) {
							throw AlraNoException.asAlraNoException(e);
						}
                    }
                } 
			} catch (IOException e) {
				throw new AlraNoException(e);
			}
    }

    /**
     * The marker must open the trimmed body, not merely appear somewhere in it.
     */
    private boolean containsXMLData(String message) {
        message = message.trim();
        return message.startsWith(TW_START_XML_DATA_MARKER_1)
                || message.startsWith(TW_START_XML_DATA_MARKER_2);
    }

    /**
     * Returns the text between <tw:xmlData> and the closing marker, wrapped in <xmlData> so it
     * parses as a single root. A missing end marker throws.
     */
    private String retrieveXMLDataString(String message) throws AlraNoException {
        int index_1 = message.indexOf(TW_END_XML_DATA_MARKER_1);
        int index_2 = message.indexOf(TW_END_XML_DATA_MARKER_2);
        // Either line ending may be used for the end marker; indexOf gives -1 for the absent one,
        // so max picks the one found.
        int end = Math.max(index_1, index_2);

        if (end > 0) {
            String xml = message.substring(message.indexOf(TAG_TW_XML_DATA)+TAG_TW_XML_DATA.length(), end);
            // wrap the data in a root XML element
            xml = "<xmlData>"+xml+"</xmlData>";
            return xml;
        } else {
            throw new AlraNoException("Cannot find the end of the AlraNo XML Data");
        }
    }

    /**
     * Returns the cookies of the current session
     * @return cookies
     */

    public Cookie[] getCookies() {
        // Holds the session cookies, including those set by login().
        return client.getState().getCookies();
    }



    /**
     * Get the currently enclosed HttpClient object.
     *
     * @return The HttpClient instance.
     *
     */
    public HttpClient getHttpClient() {
        return client;
    }
}
