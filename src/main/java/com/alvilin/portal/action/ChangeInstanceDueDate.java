/*
 * Moves the due date of one or more process instances to a single new instant taken from the form.
 * The ids and the date are parsed from form strings and passed to the process helper. If fewer
 * instances were changed than were requested, both counts are recorded as a failure and the action
 * forwards to FAILURE.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ChangeInstanceDueDate extends ActionWithFailure {

    private static final Logger log = Logger.getLogger(ChangeInstanceDueDate.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
                                 HttpServletRequest req, HttpServletResponse resp)
        throws Exception
    {
        DynaActionForm form = (DynaActionForm)actionForm;
        String [] idStrings = form.getStrings("id");
        List<BigDecimal> instanceIds = new ArrayList<BigDecimal>(idStrings.length);
        // Each id must be a decimal string; otherwise BigDecimal throws NumberFormatException
        // before any instance is changed.
        for (int i = 0; i < idStrings.length; i++) {
            instanceIds.add(new BigDecimal(idStrings[i]));
        }

        Calendar c = extractDueDate(form);
        int modified = ProcessAPIHelper.getInstance().changeInstancesDueDate(instanceIds, c);
        // Partial success counts as failure. For example, 3 ids with 2 modified records a failure
        // with the counts 3 and 2.
        if (modified != instanceIds.size()) {
            recordFailure(req, "change.instance.dueDate.failure", instanceIds.size(), modified);
            return mapping.findForward("FAILURE");
        }
        return mapping.findForward("SUCCESS");
    }

    private Calendar extractDueDate(DynaActionForm form)
            throws ParseException {
        // The "due" field holds epoch milliseconds. A missing or non-numeric value throws
        // NumberFormatException. The Calendar uses the default zone but keeps the same instant.
        String utcMilliseconds = form.getString("due");
        Date newDate = new Date(Long.parseLong(utcMilliseconds));
        Calendar c = Calendar.getInstance();
        c.setTime(newDate);
        return c;
    }
}
