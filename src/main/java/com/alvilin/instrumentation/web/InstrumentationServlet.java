/*
 * Serves JMX data from the default environment as XML on GET. Before writing the data, it can run
 * a reset, stop-logging or start-logging action, chosen by how the request path ends. Any other
 * path, or no path, only outputs the data. Checked JMX exceptions are rethrown wrapped in
 * ServletException.
 */
package com.alvilin.instrumentation.web;

import com.alvilin.jmx.JMXEnvironment;

import java.io.IOException;
import java.io.PrintWriter;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InstrumentationServlet extends HttpServlet {
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Defaults to true: only the value false, in any letter case, turns it off, and a missing
        // parameter keeps it on.
        boolean userVisibleOnly = !"false".equalsIgnoreCase(request.getParameter("userVisibleOnly"));
        try {
            String pathInfo = request.getPathInfo();
            // Actions match by suffix, so both /reset and /x/reset trigger a reset. The action
            // runs before the output below, so the data written is read after the action has taken
            // effect.
            if (pathInfo == null)
                ; // no action requested, only output the data
            else if (pathInfo.endsWith("reset"))
                JMXEnvironment.getDefaultEnvironment().reset();
            else if (pathInfo.endsWith("stopLogging"))
                JMXEnvironment.getDefaultEnvironment().stopLogging();
            else if (pathInfo.endsWith("startLogging"))
                JMXEnvironment.getDefaultEnvironment().startLogging();

            response.setContentType("text/xml");
            PrintWriter pw = response.getWriter();
            JMXEnvironment.getDefaultEnvironment().outputMBeanData(pw, userVisibleOnly);
            // Flushing pushes the written XML to the client before the method returns.
            pw.flush();
        } catch (ReflectionException e) {
            throw new ServletException(e);
        } catch (InstanceNotFoundException e) {
            throw new ServletException(e);
        } catch (MBeanException e) {
            throw new ServletException(e);
        } catch (AttributeNotFoundException e) {
            throw new ServletException(e);
        } catch (MalformedObjectNameException e) {
            throw new ServletException(e);
        } catch (IntrospectionException e) {
            throw new ServletException(e);
        }
    }

}
