/*
 * Redirects the browser to a configured wiki page about the process activity that created a given
 * task. doGet and doPost both run doCommon. doCommon goes from the zTaskId parameter to the task,
 * then its process instance, then the process and its diagram. It finds the activity through
 * findBpmnFlowObject, fills the view or edit URL template with two titles, and redirects. Failures
 * are only logged, so the client gets no error page from this code.
 */
package com.alvilin.servlet;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.Task;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This servlet handles redirection to wiki page documentation for activity
 * which was clicked to get help.
 */
public class OnlineHelpDispatcherServlet extends HttpServlet {
	private static Category logCat = Logger.getLogger(OnlineHelpDispatcherServlet.class.getName());
	/**
	 * Both URL templates are read and trimmed once, when the class is loaded. Their %TITLE% and
	 * %ALRANO_TITLE% placeholders are filled on each request.
	 */
	public static String WIKI = TWConfiguration.getInstance().getAuthoringEnvironment().getProcessHelpWikiUrlView().trim();
	public static String WIKI_ACTION = TWConfiguration.getInstance().getAuthoringEnvironment().getProcessHelpWikiUrlEdit().trim();
	
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException {
        try {
            doCommon(request, response);
            if (logCat.isDebugEnabled()) {
                logCat.debug("doGet(...) After doCommon(...)");
            }
        } catch(Throwable t) {
            // Every failure ends here as a log entry, including a missing or unparsable zTaskId;
            // nothing is written to the response.
            logCat.error("doGet Throwable", t);
        }
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException {
        try {
            doCommon(request, response);
            if (logCat.isDebugEnabled()) {
                logCat.debug("doPost(...) After doCommon(...)");
            }
        } catch (Throwable t) {
            logCat.error("doPost Throwable", t);
        }
    }
    
    private void doCommon(HttpServletRequest request, HttpServletResponse response)
    throws ServletException 
    {
        if (logCat.isDebugEnabled()) {
            logCat.debug("Online Help Servlet doCommon(...)");
        }
        
		String taskIdStr = request.getParameter("zTaskId");
		String action = request.getParameter("action");
		
        // The first character of zTaskId is dropped before parsing, so "x42" gives task id 42.
        // This parse runs outside the try below, so its exceptions reach the Throwable handler in
        // doGet or doPost.
        BigDecimal taskId = new BigDecimal(taskIdStr.substring(1, taskIdStr.length()));
        
        try {
            SearchAPIFacadeDelegate searchAPI = SearchAPIFacadeDelegateFactory.getInstance().newInstance();
            Task task = searchAPI.findTaskById(taskId);

            // find process 
            BigDecimal bpdInstanceId = new BigDecimal(task.getbpdInstanceID());
            BPDInstance bpdInst = searchAPI.findBPDInstanceById(bpdInstanceId);
            // The process is found through the instance id read back from the found instance, and
            // its diagram is then loaded by that process's id.
            BPD bpd = searchAPI.findBPDByBPDInstanceId(new BigDecimal(bpdInst.getBpdInstanceID()));
            BPDBusinessProcessDiagramImpl diagram = 
            	BPDBusinessProcessDiagramFactory.getInstance().
            		findByPrimaryKey(VersioningContext.invalid, LegacyIDHelper.fromLong(POType.BPD, bpd.getBpdID()));
            // find activity
            BpmnFlowObject activity = findBpmnFlowObject(diagram, task.getCreatedByBpdIDFlowObjectID());
            BPDFlowComponentModel model = ((BPDFlowObject)activity).getComponent();
            String alranoTopicName, wikiTopicName;
            // An activity with a non-empty help topic uses that topic, URL-encoded, for both
            // titles. Otherwise the wiki title is the activity's BPMN object id and the second
            // title is "process name / activity name". For process "Order" and activity "Approve",
            // URLEncoder gives "Order+%2F+Approve".
            if (model instanceof BPDActivityImpl && ((BPDActivityImpl)model).getHelpTopic() != null 
            		&& !((BPDActivityImpl)model).getHelpTopic().equals("")) {
            	alranoTopicName = URLEncoder.encode(((BPDActivityImpl)model).getHelpTopic(), "UTF-8");
            	wikiTopicName = alranoTopicName;
            } else {
            	String activityGUID = activity.getBpmnId().getObjectId();
        		wikiTopicName = URLEncoder.encode(activityGUID, "UTF-8");
        		alranoTopicName = URLEncoder.encode(bpd.getName()+" / "+activity.getName(), "UTF-8");
            }
            // create proper redirect URL
            String redirectUrl = "";
    		// Only the action "edit" selects the edit template; any other or missing action gets
    		// the view template.
    		if ("edit".equals(action)) { 
    			// replaceAll treats '$' and '\' in the replacement text specially, but URL
    			// encoding has already turned those characters into %24 and %5C.
    			redirectUrl = WIKI_ACTION.replaceAll("%TITLE%", wikiTopicName);
    		} else {
				redirectUrl = WIKI.replaceAll("%TITLE%", wikiTopicName);
    		}
    		redirectUrl = redirectUrl.replaceAll("%ALRANO_TITLE%", alranoTopicName);

    		if (logCat.isDebugEnabled()) {
    			logCat.debug("redirecting to wiki page on address " + redirectUrl);
    		}
    		response.sendRedirect(redirectUrl);
 		} catch (AlraNoException e) {
			logCat.error("AlraNoException", e);
    	} catch (IOException ioExp) {
    		logCat.error("IOException while redirection to wiki page", ioExp);
    	}
    	
        if (logCat.isDebugEnabled()) {
            logCat.debug("Online Help Servlet doCommon(...) Leaving at end");
        }        	
    }

    /*
     * Find it recursively among subprocesses
     */
    private BpmnFlowObject findBpmnFlowObject(BPDBusinessProcessDiagramImpl diagram, String flowObjectID) throws AlraNoException {
		// Searches this diagram first. If the id is absent, the method checks each activity whose
		// implementation type is 2 and whose implementation is a BPDSubBpdActivityImpl, searching
		// its attached process diagram recursively. On a hit it returns that calling activity in
		// this diagram, not the nested flow object, and it returns null if no level has the id.
		BpmnFlowObject activity = diagram.findFlowObjectById(new BPDObjectIdImpl(flowObjectID));
		if (activity == null) {
			// it may be subprocess
			List<BPDFlowObject> flowObjects = diagram.getAllFlowObjects();
			for (BPDFlowObject flowObject : flowObjects) {
				if (flowObject.getComponent() instanceof BPDActivityImpl && ((BPDActivityImpl)flowObject.getComponent()).getImplementationType().intValue() == 2 && ((BPDActivityImpl)flowObject.getComponent()).getImplementation() instanceof BPDSubBpdActivityImpl) {
					BPDSubBpdActivityImpl subBpdActivity = (BPDSubBpdActivityImpl)((BPDActivityImpl)flowObject.getComponent()).getImplementation();
					Reference<POType.BPD> attachedProcessId = subBpdActivity.getAttachedProcessId();
					BPDBusinessProcessDiagramImpl subDiagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(VersioningContext.invalid, attachedProcessId);
					if (findBpmnFlowObject(subDiagram, flowObjectID) != null) {
						return flowObject;
					}
				}
			}
		}
		
    	return activity;
    }
}
