/*
 * Accepts POST requests and hands each request and response unchanged to
 * Import60SnapshotServletImpl.service, which does all the work.
 */
package com.alvilin.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Import60SnapshotServlet extends HttpServlet
{
    public Import60SnapshotServlet()
    {
    }

    public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
       Import60SnapshotServletImpl.service( request, response );
    }
}
