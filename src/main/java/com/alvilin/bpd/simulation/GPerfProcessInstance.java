package com.alvilin.bpd.simulation;

import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.impl.SimBPDProcessImpl;
import com.alvilin.simulation.bpd.impl.SimBPDProcessInstanceImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Process Instance implementation for Global Performance Settings.
 *
 */
public class GPerfProcessInstance extends SimBPDProcessInstanceImpl {

    /**
     * Variable for the number of the instance
     */
    public static final String VAR_INSTANCE_NUMBER = "instanceNumber";
    /**
     * Variable for the time the instance was created
     */
    public static final String VAR_INSTANCE_CREATED_TIME = "instanceCreatedTime";
    /**
     * Variable for the current simulation time
     */
    public static final String VAR_CURRENT_TIME = "currentTime";

    private HashMap values = new HashMap();
    private GPerfSimSettings settings;
    private long started=0l;
    private long ended=0l;
    private long created;
    private Integer instanceNumber;
    private int seqId=0;

    /**
     * Constructor
     * @param parent
     * @param process process of this instance
     * @param id
     * @param settings
     */
    public GPerfProcessInstance(SimBPDProcessInstance parent, SimBPDProcess process, long id, GPerfSimSettings settings) {
        super(parent, process, id);
        // The count is read from the process when this instance is built, so it numbers instances
        // in creation order.
        instanceNumber = new Integer(((SimBPDProcessImpl)process).getInstanceCount());
        this.settings = settings;
        // Started and created both take the simulation time at construction; started is never
        // reassigned here.
        started=created=process.getSimulation().getCurrentTime();
        // Only root instances report start and end, so nested instances add no tracking entries of
        // their own.
        if (isRootInstance()) {
            GPerfTrackingUtility.trackInstanceStarted(settings, this);
        }
    }

    /**
     * Evaluate an expression in the context of this instance.
     * The current values, the instance variables and the given <code>scopeVars</code> are put into the scope.
     * @param expr
     * @param scopeVars variables to put into the new scope object for this expression, Map of name (String) to value
     * @return
     * @throws JavaScriptException
     */
    public Object evaluateExpression(String expr, Map scopeVars) throws JavaScriptException {
        Context cx = Context.enter();
        try {
            // A fresh standard scope is built on every call, so nothing a script defines lasts to
            // the next evaluation except through the values map.
            Scriptable superScope = cx.initStandardObjects(null);

            Iterator iter = values.keySet().iterator();
            while (iter.hasNext()) {
                String var=(String) iter.next();
                // Stored values go in first, so the fixed variables and then scopeVars below
                // overwrite any stored value of the same name.
                superScope.put(var, superScope, values.get(var));
            }

            superScope.put(VAR_INSTANCE_NUMBER, superScope, instanceNumber);
            // The created time given to scripts is the root instance's start time, so every nested
            // instance sees the same value.
            superScope.put(VAR_INSTANCE_CREATED_TIME, superScope, getStarted());
            superScope.put(VAR_CURRENT_TIME, superScope, getSimulation().getCurrentTime());

            for (Iterator it = scopeVars.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                superScope.put((String) entry.getKey(), superScope, entry.getValue());
            }

            // The source name joins the instance name and the expression so script errors point to
            // both.
            return cx.evaluateString(superScope, expr, getName()+":"+expr,0, null);
        } finally {
            Context.exit();
        }
    }

    /**
     * Evaluuate the <code>script</code> in the context of this instance and
     * set the result into this instance as <code>var</code>.
     * @param var
     * @param script
     * @param scopeVars variables to put into the new scope object for this expression, Map of name (String) to value
     * @throws JavaScriptException
     */
    public void evaluateAndUpdateVar(String var, String script, Map scopeVars) throws JavaScriptException {
        Object value = evaluateExpression(script, scopeVars);
        // The result is stored even when it is null or undefined, and is seen by every later
        // evaluation on this instance.
        values.put(var, value);
    }

    /**
     * Get all values
     * @return
     */
    public HashMap getValues() {
        // The live map is returned, so changes made through it change what scripts see.
        return values;
    }

    /**
     * Started
     * @see com.alvilin.simulation.bpd.impl.SimBPDProcessInstanceImpl#recordInstanceStarted()
     */
    protected void recordInstanceStarted() {
        super.recordInstanceStarted();
    }

    /**
     * Ended
     * @see com.alvilin.simulation.bpd.impl.SimBPDProcessInstanceImpl#recordInstanceCompleted(boolean)
     */
    protected void recordInstanceCompleted(boolean success) {
        super.recordInstanceCompleted(success);
        // The end time is set after the superclass records completion.
        ended=getSimulation().getCurrentTime();

        if (isRootInstance()) {
            GPerfTrackingUtility.trackInstanceEnded(settings, this);
        }
    }

    /**
     * @return the started
     */
    public long getStarted() {
        // Times are always read from the root instance, so a nested instance reports its root's
        // start, end and creation times.
        return ((GPerfProcessInstance)getRootInstance()).started;
    }

    /**
     * @return the ended
     */
    public long getEnded() {
        return ((GPerfProcessInstance)getRootInstance()).ended;
    }

    /**
     * @return the created
     */
    public long getCreated() {
        return ((GPerfProcessInstance) getRootInstance()).created;
    }

    /**
     * Get the next tracking sequence id
     * @return
     */
    public long getNextTrackingSequenceId() {
        // The first call returns 1; zero means no tracking sequence id has been handed out yet.
        seqId++;
        return seqId;
    }

    /**
     * Get the current tracking sequence id
     * @return
     */
    public long getCurrentTrackingSequenceId() {
        return seqId;
    }
}
