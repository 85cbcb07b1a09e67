/*
 * Handles the portal form that adds a document. It reads the form, builds a Document that is
 * either a URL (file type 1) or an uploaded file (file type 0), copies every request parameter
 * named docprop_* into the document's properties, and stores the document through
 * ProcessAPIHelper.createDocument. A missing upload or an unknown file type returns to the input
 * page without storing anything. Otherwise the optional inline field chooses the INLINE or SUCCESS
 * forward.
 */
package com.alvilin.portal.action;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringEscapeUtilities;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.Document;
import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.utils.PathUtils;
import com.alvilin.portal.utils.SessionHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class AddDocumentAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {
        String bpdInstanceIdString;
        DynaActionForm form = ((DynaActionForm) actionForm);
        // The id stays -1 when the request has no bpdInstanceId parameter or its value is the text
        // null in any letter case.
        long bpdInstanceId = -1;
        // Only read the instance id from the form when the request carries one
        bpdInstanceIdString = req.getParameter("bpdInstanceId");

        if(bpdInstanceIdString!=null && !"null".equalsIgnoreCase(bpdInstanceIdString)){
            bpdInstanceId = (Long) form.get("bpdInstanceId");
        }
        long authorId = new SessionHelper(req.getSession()).getUserId();
        String docName = (String) form.get("docName");
        // With escaping on, the name is escaped first and cut afterwards, so the 50-character
        // limit counts escaped characters. For example, a 48-character name containing one
        // character whose escape is five characters long becomes 52 characters and is cut to 50.
        if (TWConfiguration.getInstance().getServer().isEscapeUserInput()) { //Encoding potentially harmful user input.
            docName = StringEscapeUtilities.xssEscapeString(docName);
            //Truncate the escaped name to 50 characters
            if (docName.length() > 50) {
                docName = docName.substring(0, 50);
            }
        }
        long fileType = (Long) form.get("fileType");
        String hideInPortal = (String)form.get("hideInPortal");

        // inline stays false when the field is absent or cannot be read; parseBoolean returns true
        // only for the text true in any letter case.
        boolean inline = false;
        try{
        	//Try to read the value of the hidden field
        	//This field will exist if needed otherwise we
        	//ignore any errors
        	inline = Boolean.parseBoolean( (String)form.get("inline"));
        }catch(Exception e){};

        byte[] bytes = null;
        String fileName;
        String contentType = null;
        // Type 1 is a URL, so the document gets no bytes and no content type.
        if (fileType == 1L) {
            fileName = (String) form.get("urlText");
        } else if (fileType == 0L) {
            FormFile content = (FormFile) form.get("fileContent");
            // With no uploaded file the user goes back to the input page and no document is
            // created.
            if (content == null) {
                return mapping.getInputForward();
            }
            // Only the file-name part of the path the client sent is kept.
            fileName = com.alvilin.portal.utils.PathUtils.extractFileName(content.getFileName());
            bytes = content.getFileData();
            //Office Open XML files (xlsx, docx, pptx) get a fixed binary content type
            //instead of the one sent by the client
            if (fileName.endsWith(".xlsx") || fileName.endsWith(".docx") || fileName.endsWith(".pptx")) {
                contentType = new String("Content-Type:application/octet-stream");
            } else {
                contentType = content.getContentType();
            }
        } else {
            //unknown file type
            return mapping.getInputForward();
        }

        //Sanitize user input before storing in database
        if (TWConfiguration.getInstance().getServer().isEscapeUserInput()) { //Encoding potentially harmful user input.
            // Escaping happens after the content type is chosen, so the extension checks above see
            // the unescaped name.
            fileName = StringEscapeUtilities.xssEscapeString(fileName);
        }
        //add document
        Document doc = new Document();
        doc.setBpdInstanceID(bpdInstanceId);
        doc.setDocName(docName);
        doc.setFileType(fileType);
        doc.setFileName(fileName);
        doc.setDocumentData(bytes);
        doc.setContentType(contentType);
        // Only the exact text true hides the document; null or any other value leaves it shown.
        doc.setHideInPortal("true".equals(hideInPortal) ? true : false);

        UserInfo author = new UserInfo();
        // The author is the user of the session, not a value taken from the form.
        author.setUserId(ID.get(POType.User, new BigDecimal(authorId)));
        doc.setAuthor(author);
        //add custom props processing
        Map<String, String> docprops = new HashMap<String, String>();
        // Each docprop_ parameter is stored with its 8-character prefix removed, so
        // docprop_region=east becomes region -> east; when a parameter is repeated, only its first
        // value is kept.
        for (Object e : req.getParameterMap().entrySet()) {
            Map.Entry<String, String[]> p = (Map.Entry<String, String[]>) e;
            if (p.getKey().startsWith("docprop_")) {
                docprops.put(p.getKey().substring(8, p.getKey().length()), p.getValue()[0]);
            }
        }
        doc.setProperties(docprops);

        ProcessAPIHelper.getInstance().createDocument(doc);
        if (inline) {
        	return mapping.findForward("INLINE");
        } else {
        	return mapping.findForward("SUCCESS");
        }
    }
}
