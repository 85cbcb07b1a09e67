/*
 * Runs an activity either as a plain activity or, when subProcessSimulated is set, by starting an
 * instance of the configured sub-process and holding the token until that instance reports
 * completion, cancellation or an exception. The child instance is stored on the token under a
 * private key so cancelTask can cancel it, and the token sits in the parent instance's token
 * collection while it waits. A listener on the child decides the token's fate: flow out on
 * completion, consumption on cancellation, or handling by attached events and otherwise an
 * exception thrown on the parent instance.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.SimBPDProcessInstanceListener;
import com.alvilin.simulation.bpd.worker.AttachedEvent;
import com.alvilin.simulation.bpd.worker.StartEvent;
import com.alvilin.simulation.bpd.worker.SubProcessActivity;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class SubProcessActivityImpl extends ActivityImpl implements SubProcessActivity {
    private static final Logger logger = Logger.getLogger(SubProcessActivityImpl.class);

    /**
     * When false, startActivityWork defers to the inherited activity behaviour.
     */
    private boolean subProcessSimulated;
    private SimBPDProcess subProcess;

    /**
     * Identity-only key private to this class, so no other code can read or overwrite the stored
     * child instance.
     */
    private static final Object SUB_PROCESS_INSTANCE_TOKEN_KEY = new Object();

    public boolean getSubProcessSimulated() {
        return subProcessSimulated;
    }

    public void setSubProcessSimulated(boolean subProcessSimulated) {
        this.subProcessSimulated = subProcessSimulated;
    }

    public SimBPDProcess getSubProcess() {
        return subProcess;
    }

    public void setSubProcess(SimBPDProcess subProcess) {
        this.subProcess = subProcess;
    }

    protected void startActivityWork(final Token token) {
        if (getSubProcessSimulated()) {
            StartEvent startEvent = null;
            // Prefers an active start event of type 1000; the second loop falls back to any type
            // 1000 event, active or not, and other types are never chosen.
            for (Iterator iter = getSubProcess().getStartEvents().iterator(); iter.hasNext();) {
                StartEvent se = (StartEvent) iter.next();
                if ((se.getType() == 1000) && se.getActive()) {
                    startEvent = se;
                    break;
                }
            }
            if (startEvent == null) {
                for (Iterator iter = getSubProcess().getStartEvents().iterator(); iter.hasNext();) {
                    StartEvent se = (StartEvent) iter.next();
                    if (se.getType() == 1000) {
                        startEvent = se;
                        break;
                    }
                }
            }
            if (startEvent != null) {
                // The token's own instance is passed as the parent of the new child instance.
                SimBPDProcessInstance instance = getSubProcess().createInstance(
                        (SimBPDProcessInstance) token.getInstance());
                startEvent.fire(instance);
                if (logger.isDebugEnabled()) {
                    logger.debug("starting sub-process " + instance.getName());
                }
                assertion(instance != null, "sub process instances should not have a limit thus should always be creatable");
                // Stored so cancelTask can find and cancel the child instance.
                token.putValue(SUB_PROCESS_INSTANCE_TOKEN_KEY, instance);
                recordActivityStartExecuting(token);
                // The token stays in this collection until one of the listener callbacks removes
                // it.
                getTokens(token.getInstance()).add(token);
                instance.addListener(new SimBPDProcessInstanceListener() {
                    public void instanceCompleted(SimBPDProcessInstance instance) {
                        getTokens(token.getInstance()).remove(token);
                        token.removeValue(SUB_PROCESS_INSTANCE_TOKEN_KEY);
                        // Each callback first clears the token's bookkeeping, then acts only if
                        // the token is still active, so a token already deactivated by cancelTask
                        // is left alone.
                        if (token.isActive()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("sub-process " + instance.getName() + " reports it is complete");
                            }
                            recordActivityFinish(token, true);
                            getFlowObject().flowOut(token, getOutgoingToken(token), true);
                        }
                    }

                    public void instanceCancelled(SimBPDProcessInstance instance) {
                        getTokens(token.getInstance()).remove(token);
                        token.removeValue(SUB_PROCESS_INSTANCE_TOKEN_KEY);
                        if (token.isActive()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("sub-process " + instance.getName() + " reports it is cancelled");
                            }
                            recordActivityFinish(token, false);
                            getFlowObject().consumeToken(token);
                        }
                    }

                    public void instanceException(SimBPDProcessInstance instance) {
                        getTokens(token.getInstance()).remove(token);
                        token.removeValue(SUB_PROCESS_INSTANCE_TOKEN_KEY);
                        if (token.isActive()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("sub-process " + instance.getName() + " reports it is cancelled due to exception");
                            }
                            // The first attached event that returns true takes over, and the
                            // finish record and parent exception are skipped.
                            for (Iterator it = getAttachedEvents().iterator(); it.hasNext();) {
                                AttachedEvent attachedEvent = (AttachedEvent) it.next();
                                if (attachedEvent.handleActivityException(token)) {
                                    return;
                                }
                            }
                            // With no attached event handling it, the exception is raised on the
                            // parent instance.
                            recordActivityFinish(token, true);
                            ((SimBPDProcessInstance)token.getInstance()).throwException();
                        }
                    }
                });
            } else {
                // Without a type 1000 start event the sub-process cannot run, so the token is
                // consumed and the activity produces no output.
                getSimulation().warning("no start event found for sub process " + getSubProcess().getName());
                getFlowObject().consumeToken(token);
            }
        } else {
            super.startActivityWork(token);
        }
    }

    protected void cancelTask(Token token) {
        // The parent cancel runs first, and the assertion requires the token to be inactive, so
        // any later listener callback for this token takes no action.
        super.cancelTask(token);
        assertion(!token.isActive(), "token should not be active when cancelling sub task");
        SimBPDProcessInstance instance = (SimBPDProcessInstance) token.getValue(SUB_PROCESS_INSTANCE_TOKEN_KEY);
        // Null when the sub-process is not simulated or the child has already reported back,
        // because every callback removes the value.
        if (instance != null) {
            instance.cancel();
        }
    }
}
