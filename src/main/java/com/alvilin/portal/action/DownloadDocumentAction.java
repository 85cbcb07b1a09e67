/*
 * Sends a stored document to the browser as a file download through Struts DownloadAction.
 * getStreamInfo loads the document by the form's docId, sets the Content-disposition header from
 * the file name and the client's User-Agent, and sets the content length from the document's byte
 * array. DownloadAction then uses DocumentStreamInfo to set the content type and to copy the bytes
 * into the response.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.data.Document;
import com.alvilin.portal.viewhelper.DocumentsHelper;
import com.alvilin.utility.ContentDispositionHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DownloadAction;

public class DownloadDocumentAction extends DownloadAction {

    private static final
    String CONTENT_DISPOSITION_NAME = "Content-disposition";

    protected StreamInfo getStreamInfo(ActionMapping map,
            ActionForm actionForm,
            HttpServletRequest req, HttpServletResponse resp)
            throws Exception {

        DynaActionForm form = (DynaActionForm) actionForm;
        Long docId = (Long) form.get("docId");

        Document doc =
                BPDInstanceDocumentAPIDelegateFactory.getInstance().
                        newInstance().
                        getDocumentById(docId);

        // Headers are set here, before DownloadAction writes the body, because they can no longer
        // change once the response is committed.
        resp.setHeader(CONTENT_DISPOSITION_NAME,
                ContentDispositionHelper.getBrowserSpecificHeader(
                        doc.getFileName(),
                        false,
                        req.getHeader("User-Agent")));

        // The length is the size of the full byte array, which matches the stream below because it
        // serves the same array from the start.
        resp.setContentLength(doc.getDocumentData().length);

        return new DocumentStreamInfo(doc);
    }
    /**
     * Keeps the loaded document and opens a new stream over its bytes on each call.
     */
    protected class DocumentStreamInfo implements StreamInfo {

        protected Document document;

        public DocumentStreamInfo(Document document) {
            this.document = document;
        }

        public String getContentType() {
            return DocumentsHelper.getContentType(document);
        }

        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(document.getDocumentData());
        }
    }
}
