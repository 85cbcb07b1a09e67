package com.alvilin.servlet.controller;

import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.objects.HTTPRequestSCR;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.util.HashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to render the display from a template and specific data into the web app.
 * It is responsible for managing all the handler types and dispatching a page handler
 * which can write the content to the web app
 */
public class PageController {

    /**
     * Maps the zType request parameter to its handler; only "report" is registered, and an unknown
     * or absent zType yields a null handler and a NullPointerException below.
     */
    private static HashMap types = null;
    /**
     * Keyed by thread so script objects can reach the current request through getRequestObject
     * without it being passed in.
     */
    private static HashMap requestObjects = new HashMap();

    static {
        types = new HashMap();
        types.put("report", new ReportHandler());
    }

    public static HttpServletRequest getRequestObject() {
        synchronized (requestObjects) {
            return (HttpServletRequest) requestObjects.get(Thread.currentThread());
        }
    }

    public static void handleRequest(LswRequestWrapper wrapper, HttpServletResponse response, VersioningContext context) {

        // determine page type and replace directives with javascript
        String zType = wrapper.getParameter("zType");
        // Registered before rendering; removed only in the inner finally, so an exception before
        // that point leaves this thread's entry in place.
        synchronized (requestObjects) {
            requestObjects.put(Thread.currentThread(), wrapper.getRequest());
        }
        JavaScriptRunner jRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
        try {
            //dispatch to page handler
            PageHandler handler = (PageHandler) types.get(zType);
            String displayData = handler.getDisplayData(wrapper, jRunner, context);
            EmbededJScript embJScript = new EmbededJScript(displayData);
            // Failure to expose the request to scripts is only printed; the page still renders
            // without a "request" object.
            try {
                HttpRequestModel requestModel = HttpRequestModelFactory.getInstance().createModel(wrapper.getRequest());
                HTTPRequestSCR req = (HTTPRequestSCR) jRunner.newJSObject(HTTPRequestSCR.class);
                req.setRequestModel(requestModel);
                jRunner.putProperty("request", req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The handler's output is evaluated as embedded script, so the HTML sent is the result
            // of running it, not the raw layout.
            String html = jRunner.evalExpression(embJScript, "", new
                    SimpleExecutionContext(context, DependencyPath.EMPTY_PATH, context));

            //set the content type of the servlet result
            response.setContentType("text/html");
            //get the ServletOutputStream for outputting to the user's browser
            try {
                ServletOutputStream out = response.getOutputStream();
                out.println(html);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (requestObjects) {
                    requestObjects.remove(Thread.currentThread());
                }
            }
        } finally {
            // Runs even if the handler or evaluation throws, so the script runner is always
            // released.
            jRunner.dispose();
        }
    }
}
