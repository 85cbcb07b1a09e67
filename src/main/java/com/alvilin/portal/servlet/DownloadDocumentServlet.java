/*
 * Streams a stored document's bytes to the browser. The docType parameter picks which delegate
 * loads the document by docId. The caller must then be allowed to view the document's process
 * instance. Entries of the URL type, and documents with no data or zero bytes, are refused with a
 * redirect to an error page. The content type comes from the document or, failing that, from a
 * helper. The Content-Disposition header is built for the requesting browser's User-Agent.
 */
package com.alvilin.portal.servlet;

import com.alvilin.client.delegate.BPDDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.data.Document;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.viewhelper.DocumentsHelper;
import com.alvilin.utility.ContentDispositionHelper;

import java.io.IOException;
import java.math.BigDecimal;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DownloadDocumentServlet extends HttpServlet {

    private static final Logger log = Logger.getLogger(DownloadDocumentServlet.class);

    private static final String BPD_DOCUMENT_TYPE = "bpdDocument";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            String docType = request.getParameter("docType");
            String idString = request.getParameter("docId");
            Document document = null;
            // Only bpdDocument, in any case, selects the BPD document delegate; a missing or other
            // docType falls back to the instance document delegate. A missing or non-numeric docId
            // makes parseLong throw.
            if (docType != null && docType.equalsIgnoreCase(BPD_DOCUMENT_TYPE)) {
                document = BPDDocumentAPIDelegateFactory.getInstance().newInstance().getDocumentById(Long.parseLong(idString));
            } else {
                document = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance().getDocumentById(Long.parseLong(idString));
            }
            AuthorizationAPIHelper helper = AuthorizationAPIHelper.getInstance();
            // Checked after loading, against the instance the document belongs to, and before
            // anything is written to the response.
            boolean canViewing = helper.canViewInstance(BigDecimal.valueOf(document.getBpdInstanceID()));
            if (!canViewing) {
                response.sendRedirect(request.getContextPath() + "/jsp/notAuthorized.jsp");
                return;
            }
            // Type 1 is logged as a URL entry and has no file bytes to send.
            if (document.getFileType() == 1) {
                log.debug("Failing attempt to download a file (id = " + idString + ") of type URL.");
                response.sendRedirect(request.getContextPath() + "/jsp/error.jsp");
                return;
            }
            if (document.getDocumentData() == null) {
                log.debug("Failing attempt to download a file (id = " + idString + ") that doesn't have any data.");
                response.sendRedirect(request.getContextPath() + "/jsp/error.jsp");
                return;
            }
            if (document.getDocumentData().length == 0) {
                log.debug("Failing attempt to download a file (id = " + idString + ") that is zero bytes.");
                response.sendRedirect(request.getContextPath() + "/jsp/error.jsp");
                return;
            }
            // Guarded so the message string is built only when debug logging is on.
            if (log.isDebugEnabled()) {
                log.debug("Downloading document fileName=\"" + document.getFileName() + "\" contentType=" + document.getContentType() +
                    " length=" + document.getDocumentData().length);
            }
            // Headers are set before getOutputStream so they are in place before the body is
            // written.
            response.setContentType(getContentType(document));
            response.setHeader("Content-Disposition", ContentDispositionHelper.getBrowserSpecificHeader(document.getFileName(),true,request.getHeader("User-Agent")));
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "max-age=0");

            ServletOutputStream sos = response.getOutputStream();
            sos.write(document.getDocumentData());
            sos.flush();
        } catch (Exception e) {
            // Any exception above, such as a docId that fails to parse, is rethrown with its cause
            // so the container's error handling takes over.
            throw new ServletException("Exception in DownloadDocumentServlet.", e);
        }
    }

    /**
     * The content type stored with the document wins; DocumentsHelper is asked to derive one only
     * when it is null, and an empty string is kept as is.
     */
    private String getContentType(Document document) {
        String contentType = document.getContentType();
        if (contentType == null) {
            contentType = DocumentsHelper.getContentType(document);
        }
        return contentType;
    }


}
