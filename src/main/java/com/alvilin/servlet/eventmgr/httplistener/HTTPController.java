/*
 * Exposes configured handler classes as HTTP endpoints, selected by the path after the servlet
 * mapping. On first init, a service table is read from an XML resource into a servlet context
 * attribute. Each request then looks up its service by the upper-cased path name, merges that
 * service's parameters and constants into one map, creates a fresh instance of its class and runs
 * it. The response is the configured pass or fail text, not the service's own result.
 */
package com.alvilin.servlet.eventmgr.httplistener;

import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.ExceptionLogger;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The controller servlet for the HTTP event listener.
 */
public class HTTPController extends HttpServlet {
    private static Category logCat = Logger.getLogger(HTTPController.class.getName());
    /**
     * Parsed as XML despite the extension, and found through a class loader rather than the file
     * system.
     */
    private static final String DEFAULT_PROPERTIES_FILE = "HTTPEventListener.properties";
    private static final String CONTEXT_INITIALIZED = "attrContextInit";
    private static final String SERVICES = "attrServices";
    /**
     * Guards the check-and-set of the initialised flag within this servlet instance. The flag
     * itself lives on the shared context, so another instance in the same context skips reloading.
     */
    private Object lockCONTEXT = new Object();

    /**
     * Called once by the Servlet Engine upon startup
     */
    public void init() throws ServletException {
        synchronized (lockCONTEXT) {
            ServletContext context = getServletContext();
            Boolean isInitialized = (Boolean) context.getAttribute(CONTEXT_INITIALIZED);
            // A missing or false flag means the services have not been loaded. If loading fails,
            // the servlet is marked unavailable and the flag stays unset.
            if (isInitialized == null || isInitialized == false) {
                if (!initProperties(context))
                    throw new UnavailableException("Cannot initialize HTTP listener properties");
                context.setAttribute(CONTEXT_INITIALIZED, Boolean.TRUE);
            }
        }
    }

    /**
     * Handles the HTTP &lt;code>GET&lt;/code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        doAll(request, response);
    }

    /**
     * Handles the HTTP &lt;code>POST&lt;/code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        doAll(request, response);
    }

    /**
     * Shared body of GET and POST. The request method has no effect on which service runs or how
     * it runs.
     */
    private void doAll(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        if (logCat.isDebugEnabled())
            logCat.debug("In doAll");
        ServletContext context = getServletContext();
        HashMap mapServices = (HashMap) context.getAttribute(SERVICES);
        // Dumps the whole service table to the debug log before each dispatch.
        if (mapServices != null && logCat.isDebugEnabled()) {
            for (Iterator it = mapServices.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                Service service = (Service) mapServices.get(key);
                logCat.debug("Service = " + key + " " + service);
            }
        }
        String serviceName = null;
        // Path info keeps its leading slash, so "/Notify" becomes "Notify", which is upper-cased
        // to "NOTIFY" to match the keys stored in initProperties. A request with no extra path
        // yields null and fails below.
        if (request.getPathInfo() != null)
            serviceName = request.getPathInfo().substring(1);
        if (logCat.isDebugEnabled())
            logCat.debug("Service requested = " + serviceName);
        if (serviceName != null) {
            Service service = (Service) mapServices.get(serviceName.toUpperCase());
            if (service != null) {
                if (logCat.isDebugEnabled())
                    logCat.debug("Service definition found");
                HashMap mapArgs = new HashMap();
                for (Iterator it = service.parameters.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    String value = (String) service.parameters.get(key);
                    if (logCat.isDebugEnabled())
                        logCat.debug("Adding parameter " + key + " with value " + value);
                    mapArgs.put(key, value);
                }
                // Constants are added after parameters, so a constant with the same key replaces
                // the parameter's value in the map passed to the service.
                for (Iterator it = service.constants.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    String value = (String) service.constants.get(key);
                    if (logCat.isDebugEnabled())
                        logCat.debug("Adding constant " + key + " with value " + value);
                    mapArgs.put(key, value);
                }
                String result = null;
                boolean ok = false;
                try {
                    if (logCat.isDebugEnabled())
                        logCat.debug("Executing service class " + service.className);
                    // A new instance of the configured class is made for each request through its
                    // no-argument constructor. Class lookup, cast or creation failures land in the
                    // catch just like a service error.
                    ServiceIFace objService = (ServiceIFace) Class.forName(service.className).newInstance();
                    result = objService.execute(request, mapArgs);
                    // Only a null return counts as success. Any returned string, or a caught
                    // exception's message, is treated as failure.
                    if (result == null) {
                        ok = true;
                    }
                }
                catch (Exception e) {
                    if (logCat.isDebugEnabled())
                        logCat.debug("Exception executing service: " + e.getMessage());
                    result = e.getMessage();
                }
                response.setContentType("text/html");
                try {
                    PrintWriter out = response.getWriter();
                    // The client receives only the configured pass or fail text. The result string
                    // goes only to the debug log.
                    if (ok) {
                        if (logCat.isDebugEnabled())
                            logCat.debug("Successfully executed service " + service.className);
                        out.println(service.pass);
                    }
                    else {
                        if (logCat.isDebugEnabled())
                            logCat.debug("Execution of service failed: " + result);
                        out.println(service.fail);
                    }
                    out.close();
                }
                catch (Exception e) {
                    // Any error while getting or writing the response is reported as a
                    // ServletException with a fixed message.
                    throw new ServletException("Cannot get PrintWriter for servlet response");
                }
            }
            else
                throw new ServletException("Undefined service '" + serviceName + "' requested");
        }
        else
            throw new ServletException("No service was specified in the request");
    }

    /**
     * Destroy the servlet
     */
    public void destroy() {
    }

    /**
     * Loads the service table. Returns true once the resource is found and parsed, even if it
     * defines no services; in that case no table is stored. A missing resource or any parse error
     * gives false, and the exception goes to the ignore logger.
     */
    private boolean initProperties(ServletContext context) {
        boolean status = false;
        try {
            URL urlProp = null;
            ClassLoader cLoader = null;
            // On WebSphere 6.1 the thread's context class loader finds the resource; elsewhere the
            // loader of this class does.
            if (ApplicationServerPlatform.valueOfFromProperty() == ApplicationServerPlatform.WEBSPHERE61)
                cLoader = Thread.currentThread().getContextClassLoader();
            else
                cLoader = HTTPController.class.getClassLoader();
            if (cLoader != null)
                urlProp = cLoader.getResource(DEFAULT_PROPERTIES_FILE);
            if (urlProp != null) {
                SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                Document doc = saxBuilder.build(urlProp.openStream());
                Element root = doc.getRootElement();
                Element services = root.getChild("services");
                if (services != null) {
                    List listServices = services.getChildren("service");
                    if (listServices != null) {
                        HashMap mapServices = new HashMap();
                        for (Iterator it = listServices.iterator(); it.hasNext();) {
                            Element service = (Element) it.next();
                            Attribute attrName = service.getAttribute("name");
                            // Service elements without a name attribute are skipped.
                            if (attrName != null) {
                                Service curService = new Service();
                                Element className = service.getChild("class");
                                if (className != null)
                                    curService.className = className.getText();
                                Element params = service.getChild("parameters");
                                if (params != null) {
                                    curService.parameters = new HashMap();
                                    List listParams = params.getChildren("parameter");
                                    for (Iterator it2 = listParams.iterator(); it2.hasNext();) {
                                        Element param = (Element) it2.next();
                                        // Each parameter is keyed by its classkey attribute, with
                                        // the element text as its value. Constants below follow
                                        // the same shape.
                                        Attribute attrKey = param.getAttribute("classkey");
                                        String pValue = param.getText();
                                        if (pValue != null)
                                            curService.parameters.put(attrKey.getValue(), pValue);
                                    }
                                }
                                Element constants = service.getChild("constants");
                                if (constants != null) {
                                    curService.constants = new HashMap();
                                    List listConstants = constants.getChildren("constant");
                                    for (Iterator it2 = listConstants.iterator(); it2.hasNext();) {
                                        Element constant = (Element) it2.next();
                                        Attribute attrKey = constant.getAttribute("classkey");
                                        String pValue = constant.getText();
                                        if (attrKey.getValue() != null)
                                            curService.constants.put(attrKey.getValue(), pValue);
                                    }
                                }
                                Element response = service.getChild("response");
                                if (response != null) {
                                    Element child = null;
                                    // Pass and fail texts stay null when their elements are
                                    // absent.
                                    if ((child = response.getChild("pass")) != null)
                                        curService.pass = child.getText();
                                    if ((child = response.getChild("fail")) != null)
                                        curService.fail = child.getText();
                                }
                                // Names are stored upper-cased, so lookup in doAll ignores case. A
                                // later service with the same name replaces an earlier one.
                                mapServices.put(attrName.getValue().toUpperCase(), curService);
                            }
                        }
                        // doAll reads the table back from the context on every request rather than
                        // from a field.
                        context.setAttribute(SERVICES, mapServices);
                    }
                }
                status = true;
            }
        }
        catch (Exception e) {
            ExceptionLogger.ignoreException(e);
        }
        return status;
    }
}
