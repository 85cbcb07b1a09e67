/*
 * Resolves the diagram of one or more process instances and hands it to the view through request
 * attributes. The form supplies instance ids, a multiple-instances flag and a bpdId that single
 * mode rejects. In multiple mode, all instances must share one diagram, which is loaded in the
 * first instance's root versioning context. In single mode, the root diagram of the first instance
 * is used. User-facing problems in multiple mode go to the FAILURE forward with a recorded message
 * key, while malformed requests throw.
 */
package com.alvilin.portal.action;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.portal.struts.ActionWithFailure;
import com.alvilin.portal.utils.BPDToSVG;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Resolves the diagram of the requested process instance(s) and puts it
 * into the request for display
 */
public class ViewProcessInstanceDiagramAction extends ActionWithFailure {

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm actionForm,
                                 HttpServletRequest req,
                                 HttpServletResponse resp) throws Exception {
        DynaActionForm form = (DynaActionForm) actionForm;

        String[] instanceIdStrings = form.getStrings("bpdInstanceId");
        // Only the exact lowercase string "true" selects multiple mode.
        boolean isMultipleInstances = "true".equals(form.getString("isMultipleInstances"));
        String bpdIdString = form.getString("bpdId");
        // In single mode an empty id list is a hard error. In multiple mode it falls through to
        // the recorded failure below.
        if (instanceIdStrings.length == 0 && !isMultipleInstances)
            throw new AlraNoException("There is no one 'bpdInstanceId' parameter found in the request");

        BigDecimal[] instanceIds = new BigDecimal[instanceIdStrings.length];
        for (int i = 0; i < instanceIdStrings.length; i++) {
            // Each id must parse as a decimal number, otherwise the BigDecimal constructor throws
            // NumberFormatException.
            instanceIds[i] = new BigDecimal(instanceIdStrings[i]);
        }

        BPDBusinessProcessDiagramImpl bpd;
        if (isMultipleInstances) {
            if (instanceIds.length == 0) {
                recordFailure(req, "view.process_instance_diagram.no_one_instance_selected");
                return mapping.findForward("FAILURE");
            }
            // A null result sends the request to FAILURE with the different-diagrams message.
            ID<POType.BPD> bpdId = BPDToSVG.getCommonBpdID(instanceIds);
            if (bpdId == null) {
                recordFailure(req, "errors.processInstanceDiagram.instancesFromDifferentBpds");
                return mapping.findForward("FAILURE");
            }
            // The versioning context comes only from the first instance, even though all the ids
            // were checked for a common diagram.
            bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(getBpdInstanceVersioningContext(instanceIds), bpdId);
        } else {
            // Any non-empty bpdId in single mode aborts the request, because only instance ids are
            // accepted here.
            if(bpdIdString.length() > 0) {
                //if somebody passes bpdId param we have to throw exception because we want to use instance id
                throw new AlraNoException("Can't work with bpd id. Provide exposed (favorite) bpd id instead.");
            }
            VersioningContext context = getBpdInstanceVersioningContext(instanceIds);
            // Only the first id is used for the lookup, but every parsed id is still placed in the
            // request below.
            bpd = BPDToSVG.getRootBPD(context, instanceIds[0]);
        }

        req.setAttribute("bpdInstanceIds", instanceIds);
        req.setAttribute("bpd", bpd);
        return mapping.findForward("SUCCESS");
    }

    /**
     * Reads element 0, so callers must pass a non-empty array; both branches of execute guarantee
     * this before calling.
     */
    private VersioningContext getBpdInstanceVersioningContext(BigDecimal[] instanceIds) throws AlraNoException {
        return BPDEngineServicesDelegateFactory.getInstance().newInstance().
                describeBPDExecutionContext(new BPDInstanceId(instanceIds[0])).getRootVersioningContext();
    }
}
