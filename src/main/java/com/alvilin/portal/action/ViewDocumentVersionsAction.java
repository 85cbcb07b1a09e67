/*
 * Lists every version of a document for one process instance. The versions are fetched by parent
 * id, and the request is rejected if any version belongs to an instance other than the one in the
 * form. The user must then be allowed to view that instance. After that, the instance and its BPD
 * are loaded and set with the versions as request attributes.
 */
package com.alvilin.portal.action;

import com.alvilin.data.DocumentShell;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts Action that retrieves versions of a document
 */
public class ViewDocumentVersionsAction extends Action
{
   /**
    * Entry point for this action.  Displays all versions of the passed in parentId.
    */
   public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp)
           throws Exception
   {
      DynaActionForm form = (DynaActionForm) actionForm;
      // Both form properties hold Long objects that are unboxed to primitives here.
      long bpdInstanceId = (Long) form.get("bpdInstanceId");
      long parentId = (Long) form.get("parentId");
      Collection<DocumentShell> documentsColl = ProcessAPIHelper.getInstance().getDocumentVersions(new BigDecimal(parentId));
      DocumentShell[] documentsArr = null;
      // A null collection leaves documentsArr null, so "docs" is null and no version is checked;
      // an empty collection gives an empty array.
      if (null != documentsColl)
      {
         documentsArr = documentsColl.toArray(new DocumentShell[documentsColl.size()]);
         for (DocumentShell doc : documentsArr)
         {
            // With a form instance id of 7, versions from instances 7 and 7 pass; one from
            // instance 9 forwards to NOT_AUTHORIZED.
            if (doc.getBpdInstanceID() != bpdInstanceId)
            {
               return mapping.findForward("NOT_AUTHORIZED");
            }
         }
      }
      BPDInstance bpdInstance = SearchAPIHelper.getInstance().findBPDInstanceById(new BigDecimal(bpdInstanceId));

      // Checks that the user may view the instance.
      if (!AuthorizationAPIHelper.getInstance().canViewInstance(BigDecimal.valueOf(bpdInstanceId)))
      {
         return mapping.findForward("NOT_AUTHORIZED");
      }
      BPD bpd = SearchAPIHelper.getInstance().findBPDByBPDInstanceId(new BigDecimal(bpdInstanceId));

      req.setAttribute("docs", documentsArr);
      req.setAttribute("bpdInstance", bpdInstance);
      req.setAttribute("bpd", bpd);
      return mapping.findForward("SUCCESS");
   }
}
