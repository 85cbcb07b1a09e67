/*
 * Serves an XML list of the start-injection events offered by the BPD instance that owns a given
 * task. service resolves the output type from the optional type parameter and looks up the
 * instance through the DAO. It then asks InjectServlet for that instance's events and writes each
 * one as an event element holding the instance id, event id and event name, entity-escaped.
 */
package com.alvilin.portal.servlet;

import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.server.psapi.dao.BPDInstanceDAOImpl;
import com.alvilin.server.psapi.dao.DAOException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * AdHocEventsServlet will return the BpdInstanceId and
 * a list of Events available. 
 */
public class AdHocEventsServlet extends HttpServlet {
    private static final Logger log = Logger.getLogger(AdHocEventsServlet.class);

    private static final String PARAM_TASK_ID = "taskId";
	private static final String PARAM_TYPE = "type";
    
	/**
	 * DEFAULT reuses XML's description, and parse walks values() in declaration order, so
	 * parse("xml") returns XML and never DEFAULT.
	 */
	private enum Type {
		XML("xml"),
		DEFAULT(XML.desc);
		
		private String desc;
		
		Type(String desc) {
			this.desc = desc;
		}
		
		public static Type parse(String desc) {
			for (Type type : Type.values()) {
				if (type.desc.equalsIgnoreCase(desc))
					return type;
			}
			// Any type value other than xml, compared case-insensitively, ends the request with
			// this exception.
			throw new RuntimeException("Unsuported type: " + desc);
		}
	}
   
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		switch (getOutputType(req)) {
		case XML:
		default: {
			// taskId is required: a missing or non-numeric value makes the BigDecimal constructor
			// throw before any lookup.
			BigDecimal taskId = new BigDecimal(req.getParameter(PARAM_TASK_ID));
			BPDInstance instance = null;
			try {
				instance = new BPDInstanceDAOImpl().findBPDInstanceByTaskId(taskId.longValue());
			} catch (DAOException e) {
				String msg = "Could not find BPD instance by task id";
				log.error(msg, e);
				throw new ServletException(msg, e);
			}
			StringBuilder builder = new StringBuilder();
			builder.append("<events>");
			// With no instance found, the response is just an empty events element.
			if (instance != null) {
				BigDecimal instanceId = new BigDecimal(instance.getBpdInstanceID());
				Map<String, String> events = InjectServlet.getStartInjectionEvents(new BigDecimal[] {instanceId});

				for (Map.Entry<String, String> entry : events.entrySet()) {
					builder.append("<event>");
					builder.append("<instanceId>").append(instanceId).append("</instanceId>");					
					builder.append("<id>").append(escapeXml(entry.getKey())).append("</id>");
					builder.append("<name>").append(escapeXml(entry.getValue())).append("</name>");					
					builder.append("</event>");
				}
			}
			builder.append("</events>");
			resp.setContentType("text/xml");
			// getBytes() without arguments encodes with the platform default charset.
			resp.getOutputStream().write(builder.toString().getBytes());
			break;
		}
		}
	}

	/**
	 * Replaces all five XML special characters, so text is also usable inside attributes; null
	 * input returns null.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private Type getOutputType(HttpServletRequest req) {
    	String typeName = req.getParameter(PARAM_TYPE);
    	return typeName != null ? Type.parse(typeName) : Type.DEFAULT;
    }
   
}
