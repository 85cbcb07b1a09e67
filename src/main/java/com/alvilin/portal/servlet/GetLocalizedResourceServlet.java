/*
 * Answers every GET by forwarding the unchanged request and response to index.jsp, resolved
 * relative to the current request path; the URI read beforehand is discarded.
 */
package com.alvilin.portal.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetLocalizedResourceServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
       req.getRequestURI();
       req.getRequestDispatcher("index.jsp").forward(req, resp);
    }

}
