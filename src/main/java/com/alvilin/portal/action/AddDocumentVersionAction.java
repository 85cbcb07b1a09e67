/*
 * Handles the portal form that adds a new version of an existing document. It reads the instance
 * id, parent id and file type from the form and builds a URL document (type 1) or an uploaded-file
 * document (type 0). It saves the new version through ProcessAPIHelper.updateDocument only after
 * loading the parent and confirming that the parent belongs to that instance and that the caller
 * may view the instance. The new version takes the parent's hideInPortal flag. The forward is
 * NOT_AUTHORIZED, the input page, INLINE or SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringEscapeUtilities;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.Document;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.utils.PathUtils;
import com.alvilin.portal.utils.SessionHelper;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class AddDocumentVersionAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {

        DynaActionForm form = ((DynaActionForm) actionForm);
        // Unlike adding a document, this form must carry the instance id, because it is compared
        // with the parent's instance id below.
        long bpdInstanceId = (Long) form.get("bpdInstanceId");
        long authorId = new SessionHelper(req.getSession()).getUserId();
        long parentId = (Long) form.get("parentId");
        long fileType = (Long) form.get("fileType");
        String fileName;
        byte[] bytes = null;
        String contentType = null;
        if (fileType == 1L) {
            //URL
            fileName = (String) form.get("urlText");
        } else if (fileType == 0L) {
            FormFile content = (FormFile) form.get("fileContent");
            if (content == null) {
                return mapping.getInputForward();
            }
            fileName = com.alvilin.portal.utils.PathUtils.extractFileName(content.getFileName());
            bytes = content.getFileData();
            contentType = content.getContentType();
        } else {
            //unknown file type
            return mapping.getInputForward();
        }

       //Sanitize user input before storing in database
       if(TWConfiguration.getInstance().getServer().isEscapeUserInput()) { //Encoding potentially harmful user input.
           // Only the file name is escaped, because no document name is set on a version.
           fileName = StringEscapeUtilities.xssEscapeString(fileName);
       }

       // Retrieving parent document to check out its instance and its hideInPortal flag.
        Document parentDoc = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance().getDocumentById(parentId);
        // Both checks must pass before anything is saved: a parent from another instance is
        // refused even when the user may view the instance named in the form.
        if (parentDoc.getBpdInstanceID() != bpdInstanceId
                || !AuthorizationAPIHelper.getInstance().canViewInstance(BigDecimal.valueOf(bpdInstanceId))) {
            return mapping.findForward("NOT_AUTHORIZED");
        }
        // The flag is copied from the parent rather than read from the form, so a new version
        // cannot change whether the document is shown in the portal.
        boolean parentHideInPortal = parentDoc.getHideInPortal();
       
        Document doc = new Document();
        doc.setBpdInstanceID( bpdInstanceId );
        doc.setParentID( parentId );
        doc.setFileType( fileType );
        doc.setFileName( fileName );
        doc.setDocumentData( bytes );
        doc.setContentType( contentType );
        doc.setHideInPortal(parentHideInPortal);
        UserInfo author = new UserInfo();
        author.setUserId( ID.get( POType.User, new BigDecimal( authorId ) ) );
        doc.setAuthor( author );
        ProcessAPIHelper.getInstance().updateDocument( doc);
        boolean inline = false;
        // inline stays false when the hidden field is missing or cannot be read; by this point the
        // version has already been saved.
        try{
                //Try to read the value of the hidden field
                //This field will exist if needed otherwise we
                //ignore any errors
                inline = Boolean.parseBoolean( (String)form.get("inline"));
        }catch(Exception e){};
        if (inline) {
                return mapping.findForward("INLINE");
        } else {
                return mapping.findForward("SUCCESS");
        }
    }
}
