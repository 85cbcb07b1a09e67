package com.alvilin.servlet.eventmgr.httplistener;

import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.ejb.eventmgr.EventNameMessage;
import com.alvilin.server.eventmgr.UCASchedulerHelper;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * The HTTP event listener's service that sends an event to the event manager, as a script's
 * TWEvent.send does: the UCAs routed for the event name of the process app are scheduled.
 * <p>
 * The event is named by the keys {@link #PROCESS_APP}, {@link #EVENT_NAME}, {@link #SNAPSHOT}
 * (optional) and {@link #QUEUE} (optional): each is taken from the service's configured parameters
 * and constants (HTTPEventListener.properties) or, when not configured, from the request parameter
 * of that name. Every other request parameter is a parameter of the event, its text serialized as
 * a script's TWEvent serializes its values: the agent's input parameter of that name receives it.
 */
public class SendEventService implements ServiceIFace {
    private static final Logger logCat = Logger.getLogger(SendEventService.class);

    public static final String PROCESS_APP = "processApp";
    public static final String EVENT_NAME = "eventName";
    public static final String SNAPSHOT = "snapshot";
    public static final String QUEUE = "queue";
    /**
     * Request parameters with these names identify the event. They are never copied into it as
     * event parameters.
     */
    private static final List<String> KEYS = Arrays.asList(PROCESS_APP, EVENT_NAME, SNAPSHOT, QUEUE);

    public String execute(HttpServletRequest request, HashMap properties) {
        try {
            String processApp = value(request, properties, PROCESS_APP);
            String eventName = value(request, properties, EVENT_NAME);
            // Blank values count as missing, because value() returns null for them.
            if (processApp == null || eventName == null) {
                return "The event needs a " + PROCESS_APP + " and an " + EVENT_NAME;
            }
            final String queue = value(request, properties, QUEUE);
            // The snapshot may be null when neither the configuration nor the request gives one.
            final EventNameMessage message = new EventNameMessage(processApp, eventName, value(request, properties, SNAPSHOT));
            for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
                String name = names.nextElement();
                if (!KEYS.contains(name)) {
                    // Only the first value of a multi-valued parameter is sent. It is serialized
                    // against the process app's default snapshot.
                    message.addParameter(name, XMLUtilities.getXMLAsString(VariableObjectSerializer.serialize(request.getParameter(name),
                            null, false, SnapshotFactory.getInstance().findDefaultVCInProject(processApp))));
                }
            }
            // Scheduling runs inside a transaction. The queue may be null.
            new TXCommand() {
                protected Object doInTransaction() throws AlraNoException {
                    UCASchedulerHelper.scheduleMessageUCA(message, queue);
                    return null;
                }
            }.execute();
            // A null return means success. Any other return is an error text.
            return null;
        } catch (Exception e) {
            logCat.error("Sending the event failed", e);
            // Falls back to toString when there is no message, so a failure never returns null,
            // which would read as success.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    /**
     * The configured value wins over the request parameter. Both are trimmed, and a blank value
     * becomes null. Example: property "  " and parameter " ev1 " give "ev1".
     */
    private static String value(HttpServletRequest request, HashMap properties, String key) {
        String value = (String) properties.get(key);
        if (value == null || value.trim().length() == 0) {
            value = request.getParameter(key);
        }
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }
}
