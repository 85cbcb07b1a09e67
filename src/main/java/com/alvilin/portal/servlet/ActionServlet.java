/*
 * Struts action servlet that sets each request's character encoding before normal processing,
 * taking the encoding init parameter once and falling back to UTF-8.
 */
package com.alvilin.portal.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionServlet extends org.apache.struts.action.ActionServlet {
  public static final String ENCODING_INIT_PARAMETER = "encoding";
  public static final String DEFAULT_ENCODING = "UTF-8";
  private static String encoding;

  protected void process(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    if (encoding == null) {
      encoding = getServletConfig().getInitParameter(ENCODING_INIT_PARAMETER);
      if (encoding == null) {
        encoding = DEFAULT_ENCODING;
      }
    }
    // Must precede super.process, because the encoding only applies to parameters read after it is
    // set.
    req.setCharacterEncoding(encoding);
    super.process(req, resp);
  }

}
