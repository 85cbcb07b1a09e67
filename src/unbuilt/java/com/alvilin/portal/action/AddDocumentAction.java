/*
 * Handles a portal form that attaches a new document to a process instance, either a URL or an
 * uploaded file, then forwards to INLINE or SUCCESS. It reads the form fields and builds a
 * Document with the session user as author and every docprop_ request parameter as a property. The
 * Document is then passed to ProcessAPIHelper.createDocument.
 */
package com.alvilin.portal.action;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.UserInfo;
import com.alvilin.data.Document;
import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.utils.PathUtils;
import com.alvilin.portal.utils.SessionHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class AddDocumentAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
		// -1 stands for no instance when the request has no bpdInstanceId or it is the text null;
		// otherwise the form's Long value is used.
		long bpdInstanceId = -1;
		String bpdInstanceIdString = req.getParameter("bpdInstanceId");
		if(bpdInstanceIdString != null && !"null".equalsIgnoreCase(bpdInstanceIdString)){
			bpdInstanceId = ((Long)form.get("bpdInstanceId"));
		};
		long authorId = new SessionHelper(req.getSession()).getUserId();
		String docName = (String)form.get("docName");
		long fileType = ((Long)form.get("fileType"));
		String hideInPortal = (String)form.get("hideInPortal");
		boolean inline = false;
		// A missing value, or any failure while reading it, leaves inline false.
		try {
			inline = Boolean.parseBoolean((String)form.get("inline"));
		} catch (Exception e) {}
		String fileName;
		byte[] bytes = null;
		String contentType = null;
		// fileType 1 takes the name from urlText and stores no data; 0 needs an uploaded file; any
		// other value, or a missing file, returns to the input page before anything is stored.
		if (fileType == 1L) {
			fileName = (String)form.get("urlText");
		} else if (fileType == 0L) {
			FormFile content = (FormFile)form.get("fileContent");
			if (content == null) {
				return mapping.getInputForward();
			}
			//keep only the file name, dropping any directory part of the uploaded name
			fileName = PathUtils.extractFileName(content.getFileName());
			bytes = content.getFileData();
			contentType = content.getContentType();
		} else {
			return mapping.getInputForward();
		}
		Document doc = new Document();
		doc.setBpdInstanceID(bpdInstanceId);
		//round-trip the name through UTF-8
		docName = new String(docName.getBytes("UTF8"), "UTF8");
		doc.setDocName(docName);
		doc.setFileType(fileType);
		doc.setFileName(fileName);
		doc.setDocumentData(bytes);
		doc.setContentType(contentType);	
		// Only the exact text true hides the document.
		doc.setHideInPortal("true".equals(hideInPortal));
		
		UserInfo author = new UserInfo();
		author.setUserId(ID.get(POType.User, new BigDecimal(authorId)));
		doc.setAuthor(author);
		Map<String, String> docprops = new HashMap<String, String>();
		// Each docprop_ parameter is stored under its name minus that 8-character prefix, with
		// only its first value: docprop_color=red&docprop_color=blue gives color=red.
		for (Iterator i = req.getParameterMap().entrySet().iterator(); i.hasNext();) {
			Entry<String, String[]> p = (Entry<String, String[]>)i.next();
			if (p.getKey().startsWith("docprop_")) {
				docprops.put(p.getKey().substring(8, p.getKey().length()), p.getValue()[0]);
			}
		}
		doc.setProperties(docprops);
		ProcessAPIHelper.getInstance().createDocument(doc);
		// inline only picks the forward; the document has already been created.
		if(inline){
			return mapping.findForward("INLINE");
		}
		return mapping.findForward("SUCCESS");
	}
}
