package com.alvilin.servlet.util;

import com.alvilin.servlet.exceptions.LswServletException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class provides a transparent mechanism for retrieving request parameters.
 *
 * It hides from the servlet whether the request was submitted as a plain request or as a multipart
 * (file upload) request.  Essentially, you can do this all day:  getParameter("someparam") and it will give you Strings.
 *
 * You can also do this:
 * getParameterMap() and it will give you a map of the parameters
 * getParameterNames() and it will return an enumeration
 * getParameterValues(param) and you'll get a String[]
 * If you're dealing with file values:
 * getFileData(param) will give you the file data of the parameter
 * getFileDataValues(param) is an array of these.
 *
 */
public class LswRequestWrapper {

	/** 
	 * A marker giving the version of the file.
	 **/
	public  static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(LswRequestWrapper.class
            .getName());

    private HttpServletRequest request = null;

    /**
     * Set only when the request is multipart/form-data and parsing succeeded; null means the plain
     * servlet parameters are used.
     */
    private MultipartRequest multipart = null;

    private Map parameterMap = null;

    /**
     * Makes processRequest read the body stream at most once. It is set even when parsing fails.
     */
    private boolean processedRequest = false;

    /**
     * Construct a new LswRequestWrapper object, given the HttpServletRequest that is being processed.
     * 
     * @param request
     */
    public LswRequestWrapper(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Get the underlying HttpServletRequest
     * 
     * @return HttpServletRequest
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * Get a map of all of the parameters. For a plain request each name maps to a List of its values.
     * 
     * @return a map of parameters that came in the request.
     */
    public Map getParameterMap() {
        // The map is built once and cached. For a plain request each value is a List of strings;
        // the multipart map's shape comes from MultipartRequest.
        if (parameterMap == null) {
            if (!processedRequest) {
                processRequest();
            }
            if (multipart == null) {
                parameterMap = makeRequestParameterMap();
            } else {
                parameterMap = multipart.getParameterMap();
            }
        }
        return parameterMap;
    }

    private Map makeRequestParameterMap() {
        HashMap map = new HashMap();

        Enumeration en = request.getParameterNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            // Arrays.asList gives a fixed-size List backed by the servlet's array, so a=1&a=2
            // yields a -> [1, 2].
            List value = Arrays.asList(request.getParameterValues(key));
            map.put(key, value);
        }
        return map;
    }

    /**
     * Return an enumeration of the parameter names.
     * 
     * @return parameter names
     */
    public Enumeration getParameterNames() {
        if (!processedRequest) {
            processRequest();
        }
        if (multipart == null) {
            return request.getParameterNames();
        } else {
            return multipart.getParameterNames();
        }
    }

    /**
     * Get a specific parameter, or null if not found.
     * 
     * @param name
     *        the name of the parameter.
     * @return the value of the parameter, or null
     */
    public String getParameter(String name) {
        if (!processedRequest) {
            processRequest();
        }
        if (multipart == null) {
            return request.getParameter(name);
        } else {
            return multipart.getParameter(name);
        }
    }

    /**
     * Get all of the values of the given parameter.
     * 
     * @param name
     *        the name of the parameter
     * @return the array of values or null
     */
    public String[] getParameterValues(String name) {
        if (!processedRequest) {
            processRequest();
        }
        if (multipart == null) {
            return request.getParameterValues(name);
        } else {
            return multipart.getParameterValues(name);
        }
    }

    /**
     * Get a file specific parameter, or null if not found.
     * 
     * @param name
     *        the name of the parameter.
     * @return the file data for the parameter, or null
     */
    public MultipartRequest.FileData getFileData(String name) {
        if (!processedRequest) {
            processRequest();
        }
        // Plain requests carry no files, so file lookups here are always null.
        if (multipart == null) {
            return null;
        } else {
            return multipart.getFileData(name);
        }
    }

    /**
     * Get all of the values of the given file parameter.
     * 
     * @param name
     *        the name of the parameter
     * @return the array of values or null
     */
    public MultipartRequest.FileData[] getFileDataValues(String name) {
        if (!processedRequest) {
            processRequest();
        }
        if (multipart == null) {
            return null;
        } else {
            return multipart.getFileDataValues(name);
        }
    }

    /**
     * Runs lazily on the first parameter access. The case-sensitive prefix match still accepts a
     * trailing boundary parameter in the header.
     */
    private void processRequest() {
        String contentType = request.getHeader("content-type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            try {
                // getIntHeader returns -1 when content-length is absent. On either exception the
                // error is logged and multipart stays null, so every later call uses the plain
                // request parameters.
                multipart = new MultipartRequest(request.getInputStream(), contentType, request
                        .getIntHeader("content-length"));
            } catch (IOException ioe) {
                logCat.error("IOException", ioe);
            } catch (LswServletException lse) {
                logCat.error("LswServletException", lse);
            }
        }
        processedRequest = true;
    }
}
