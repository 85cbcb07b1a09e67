/*
 * Answers with the plain-text type name of a report variable. execute reads the "scope" parameter
 * and picks the VaraibleTypeResolver constant whose name matches it, ignoring case. It writes that
 * resolver's result straight to the response. Only the autoTracked resolver inspects anything: it
 * looks up the named tracked field in the process diagram's default pool. The other three scopes
 * always write an empty string.
 */
package com.alvilin.portal.action;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDTrackedFieldImpl;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.portal.utils.FavoriteUtils;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetVariableTypeAction extends Action {

	private static final String BPD_ID_PARAM = "bpdId";
	private static final String SCOPE_PARAM = "scope";
	private static final String NAME_PARAM = "name";

	/**
	 * Response texts written for the three recognised tracked-field types.
	 */
	private static final String STRING = "string";
	private static final String NUMBER = "number";
	private static final String DATETIME = "datatime";

	@Override
    public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String varScope = request.getParameter(GetVariableTypeAction.SCOPE_PARAM);
		// An unknown scope throws from the lookup before anything is written.
		String varType = VaraibleTypeResolver.getVaraibleTypeResolver(varScope).resolveVariableType(request);
		Writer out = response.getWriter();
		out.write(varType);
		out.flush();
		// Returns null because the response has already been written and no forward is wanted.
		return null;
	}

	private static enum VaraibleTypeResolver {

		AUTO_TRACKED("autoTracked"){
			public String resolveVariableType(HttpServletRequest request) throws Exception {
	    		ID<POType.Favorite> favBpdId = FavoriteUtils.fromPortalId(request.getParameter(GetVariableTypeAction.BPD_ID_PARAM));
	    		String varName = request.getParameter(GetVariableTypeAction.NAME_PARAM);
	    		String varType = "";
	    		// The diagram is loaded from the favorite id given in the bpdId parameter.
	    		BPDBusinessProcessDiagramImpl diagram = FavoriteUtils.getBPD(favBpdId);
	    		// The first tracked field whose name equals varName decides the result, and the
	    		// loop stops there. If that field's type matches none of the three constants, or
	    		// if no field matches the name, the result is the empty string.
	    		for (Object trackedFieldObject : diagram.getDefaultPool().getTrackedFields()){
	    			BPDTrackedFieldImpl trackedField = (BPDTrackedFieldImpl) trackedFieldObject;
	    			if (trackedField.getName().equals(varName)){
	    				Integer type = trackedField.getType();
	    				// The Integer type is compared with equals, so a null type also leaves the
	    				// result empty.
	    				if (BPDTrackedFieldImpl.STRING_TYPE.equals(type)){
	    					varType = GetVariableTypeAction.STRING;
	    				} else if (BPDTrackedFieldImpl.NUMBER_TYPE.equals(type)){
	    					varType = GetVariableTypeAction.NUMBER;
	    				} else if (BPDTrackedFieldImpl.DATETIME_TYPE.equals(type)){
	    					varType = GetVariableTypeAction.DATETIME;
	    				}
	    				break;
	    			}
	    		}
	    		return varType;
	    	}

		},
		TRACKING_GROUP("trackingGroup"){

			public String resolveVariableType(HttpServletRequest request) {
				return "";
			}

		},
		STEP_DURATION("stepDuration"){

			public String resolveVariableType(HttpServletRequest request) {
				return "";
			}

		},
		TIMING_INTERVAL("timingInterval"){

			public String resolveVariableType(HttpServletRequest request) {
				return "";
			}

		};

		/**
		 * Scope key that is matched against the request's scope parameter.
		 */
		private String name;

		private VaraibleTypeResolver(String name){
			this.name = name;
		}

		public abstract String resolveVariableType(HttpServletRequest request) throws Exception;
		/**
		 * Linear search over values(). A null scope matches no constant, because
		 * equalsIgnoreCase(null) is false, so it ends in a RuntimeException naming the scope.
		 */
		public static VaraibleTypeResolver getVaraibleTypeResolver(String scope){
			for(VaraibleTypeResolver resolver : VaraibleTypeResolver.values()){
				if (resolver.name.equalsIgnoreCase(scope)){
					return resolver;
				}
			}
			throw new RuntimeException("Could not find varaible type resolver for scope '" + scope + "'");
		}
	}

}
