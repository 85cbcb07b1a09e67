package com.alvilin.portal.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Action takes the page path from the form's "pageUrl" and
 * forwards to it
 */
public class ViewProjectPage extends Action {
    private static final Logger logger = Logger.getLogger(ViewProjectPage.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;

        String pageUrl = form.getString("pageUrl");
        return new ActionForward(pageUrl, false);
    }
}
