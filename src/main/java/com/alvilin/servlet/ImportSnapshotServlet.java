/*
 * Handles a POST snapshot import by passing the optional deploy flag, with the request and
 * response, to ImportSnapshotServletImpl.service.
 */
package com.alvilin.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportSnapshotServlet extends HttpServlet
{
    public ImportSnapshotServlet()
    {
    }

    public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        String deployStr = request.getParameter("deploy");
        // Missing or empty deploy means true; otherwise only "true", in any case, gives true, so
        // deploy=yes gives false.
        boolean deploy = (deployStr != null && deployStr.length() != 0) ? Boolean.valueOf(deployStr).booleanValue() : true;
       ImportSnapshotServletImpl.service( request, response, deploy );
    }
}
