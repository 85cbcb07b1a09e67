/*
 * Resolves a BPD from an external reference and versioning context, then takes only the first
 * business data entry that the search facade returns for it. Each variable of that entry is
 * written as a COLUMN element with escaped value, name and type. A failed lookup is only logged
 * and produces an empty BIZDATA element instead of an error.
 */
package com.alvilin.portal.action;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Queries data for a business data model and converts it into an XML response
 * which is added as attribute "xmlResponse" into the HttpServletRequest.
 */
public class RetrieveBusinessDataAction extends Action {

    private static final Logger log = Logger.getLogger(RetrieveBusinessDataAction.class);

    public RetrieveBusinessDataAction() {
        super();
    }
    
    public ActionForward execute(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {


       DynaActionForm form = (DynaActionForm) actionForm;
       // Both the reference and the context arrive as external strings and are parsed before the
       // lookup.
       Reference bpdReference = Reference.fromExternalString(form.getString("bpdRef"));
       VersioningContext context = VersioningContext.fromExternalString(form.getString("versioningContext"));
       BusinessData businessData = null;
       
       BPDTransferDataHelper bpd = null;
       // An AlraNoException from the lookup is logged with its message alone and leaves bpd null,
       // so the response is just the empty wrapper.
       try {
            bpd = BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(context, bpdReference); 
       } catch (AlraNoException e) {
           log.error(e.getMessage());
       }
       
       if (bpd != null) {
           ArrayList<ResolvedID<POType.BPD>> bpdIds = CollectionsFactory.newArrayList();
           // The search facade takes a list of resolved ids, so the single BPD id is wrapped
           // together with its context in a one-element list.
           bpdIds.add(new ResolvedID(context, bpd.getId()));
           Collection datas = SearchAPIFacadeDelegateFactory.getInstance().newInstance().findBusinessDataByBPDId(bpdIds);
           // Only the first result is used; any further entries are ignored, and an empty
           // collection leaves businessData null.
           if (datas.iterator().hasNext()) {
               businessData = (BusinessData)datas.iterator().next();
           }
       }
       
       //Write response
       StringBuffer sb = new StringBuffer();
       // Each COLUMN and the opening tag are followed by a newline.
       sb.append("<BIZDATA>\n");
       if (businessData != null) {
          Collection variables = businessData.getVariables();
          // A null variable collection is handled like an empty one, giving
          // "<BIZDATA>\n</BIZDATA>".
          if (variables != null) {
              Iterator iterator = variables.iterator();
              // One COLUMN element per variable, with value, name and type appended
              // as XML-escaped text.
              while (iterator.hasNext()) {
                  BusinessData.Variable variable = (BusinessData.Variable) iterator.next();
                  sb.append("<COLUMN>");
                  sb.append("<VALUE>").append(escapeXml(variable.getValue())).append("</VALUE>");
                  // The DESCRIPTION element carries the variable's name, not a separate
                  // description.
                  sb.append("<DESCRIPTION>").append(escapeXml(variable.getName())).append("</DESCRIPTION>");                  
                  sb.append("<TYPE>").append(escapeXml(variable.getType())).append("</TYPE>");
                  sb.append("</COLUMN>\n");
              }
          }
        
       }
       sb.append("</BIZDATA>");
        
       req.setAttribute("xmlResponse", sb.toString());

       return mapping.findForward("SUCCESS");
    }

    /**
     * String.valueOf turns null into the text "null". The ampersand is replaced first, so the
     * entities added by the later replacements are not escaped again; for example a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
       
    
}
