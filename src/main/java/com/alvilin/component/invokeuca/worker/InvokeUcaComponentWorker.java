/*
 * Runs an InvokeUCA step. It loads the agent definition the component refers to and checks that it
 * is scheduled on an event and has an event name. It then builds a message carrying the evaluated
 * input parameters and schedules it inside a transaction that retries on deadlock. doJob drives
 * the checks and calls constructMsg and then scheduleUCA; constructMsg reads the shared
 * workerContext both to choose the message kind and to run each parameter expression as script. A
 * failed check is only logged, and the step still continues through the "Out" end state; any
 * exception is rethrown wrapped in TWComponentWorkerException.
 */
package com.alvilin.component.invokeuca.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.invokeuca.persistence.InvokeUcaComponent;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.js.Utilities;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.ejb.eventmgr.DirectMessage;
import com.alvilin.server.ejb.eventmgr.MessageReason;
import com.alvilin.server.ejb.eventmgr.UCAIDMessage;
import com.alvilin.server.eventmgr.UCASchedulerHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Each worker holds one component name, which this class reads only in toString.
 */
public class InvokeUcaComponentWorker extends TWComponentWorkerImpl<POType.Component.InvokeUCA>
{
    private static final Logger logCat = Logger.getLogger(InvokeUcaComponentWorker.class);

    static final long serialVersionUID = 6041_3131_32043__0__94355L;

    protected String componentName;

    protected InvokeUcaComponentWorker(String componentName)
    {
        this.componentName = componentName;
    }

    public String toString()
    {
        return "componentName = " + componentName;
    }

    /**
     * The argument is cast to InvokeUcaComponent, so it must be one. A ClassCastException here,
     * like any other exception in the body, including BusinessDelegateException, reaches the
     * caller as TWComponentWorkerException.
     */
    public TWComponentWorkerResult doJob(TWComponentPO<POType.Component.InvokeUCA> worker) throws BusinessDelegateException, TWComponentWorkerException
    {
        try
        {
            if (logCat.isDebugEnabled())
                logCat.debug("InvokeUcaComponentWorker.doJob()");

            InvokeUcaComponent comp = (InvokeUcaComponent) worker;
            // the "UCA is not active" flag is ignored; the UCA is scheduled regardless.
            if (logCat.isDebugEnabled()) {
                // This check sits inside the debug guard, so the flag never changes what the step
                // does, only what is logged.
                if (!comp.getIsUcaActive()) {
                    logCat.debug("Ignoring 'UCA is not active' flag.");
                }
            }

            Reference<POType.UCA> ucaRef = comp.getUcaRef();
            if (ucaRef != null)
            {
                // The lookup uses the component's versioning context, not the agent's.
                UnderCoverAgentDef ucaDef =
                        UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(comp.getVersioningContext(), ucaRef);
                if (ucaDef != null) {
                    // schedule type 2 is "On Event"
                    if (ucaDef.getSchedType().intValue() == 2)
                    {
                        if (ucaDef.getSchedEventName() != null)
                        {
                            // Parameter expressions are evaluated here, while this step runs, so
                            // their values are fixed before the agent is scheduled.
                            final MessageReason msg = constructMsg(comp, ucaDef);

                            if (msg != null)
                            {
                                scheduleUCA(msg);
                            }
                            else {
                                logCat.error("Could not construct message.");
                            }
                        } else {
                            logCat.error("Event Message is not specified on UnderCover Agent (id = " + ucaRef + ").");
                        }
                    } else {
                        logCat.error("UnderCover Agent (id = " + ucaRef + ") is not of type On Event.");
                    }
                } else {
                    logCat.error("Could not find UnderCover Agent (id = " + ucaRef + ").");
                }
            } else {
                logCat.error("No UnderCover Agent is associated with this InvokeUCA component.");
            }

            // NOTE:  from the POV of the client, there is no wait state for this component.
            EndState endState = new EndState("Out");

            if (logCat.isDebugEnabled())
                logCat.debug("InvokeUcaComponentWorker.doJob, endState = " + endState);

            // Every path that does not throw reaches this return, each logged error branch above
            // included, so a misconfigured agent does not halt the flow.
            return continueWithEndState(endState);
        }
        catch(Exception e)
        {
            throw new TWComponentWorkerException(e);
        }
    }

    /**
     * Perform this operation in a transaction, retrying on deadlock.
     * @throws AlraNoException
     */
    private void scheduleUCA(final MessageReason msg) throws AlraNoException
    {
        TXCommand<Object> command = new TXCommand<Object>() {
            @Override
            protected Object doInTransaction() throws AlraNoException
            {
                UCASchedulerHelper.scheduleMessageUCA(msg, null);
                return null;
            }
        };
        // Runs doInTransaction, repeating it after a deadlock, so scheduleMessageUCA may be called
        // more than once for the same message.
        command.executeInDeadlockRetryLoop();
    }

    /**
     * Construct the appropriate type of message to schedule the UCA.
     * If within a toolkit, the UCA is invoked directly.
     * @return MessageReason - addressed via the process app, or a direct message within a toolkit.
     * @throws AlraNoException
     */
    private MessageReason constructMsg(InvokeUcaComponent comp, UnderCoverAgentDef ucaDef) throws AlraNoException
    {
        MessageReason msg;

        // The root project decides the addressing. A process app gets a UCAIDMessage keyed by the
        // project's short name and the agent id; a toolkit gets a DirectMessage built from the
        // component's versioning context and agent reference.
        Project project = workerContext.getExecutionContext().getRootProject();
        if (!project.getIsToolkit())
        {
            // In a process app (not a toolkit)
            if (logCat.isDebugEnabled())
                logCat.debug("Invoking uca " + ucaDef.getId() + " via process app '" + project.getShortName() + "'");
            msg = new UCAIDMessage(project.getShortName(), ucaDef.getId());
        }
        else
        {
            // In a toolkit
            if (logCat.isDebugEnabled())
                logCat.debug("Invoking uca " + ucaDef.getId() + " directly within toolkit '" + project.getShortName() + "'");
            msg = new DirectMessage(comp.getVersioningContext(), comp.getUcaRef());
        }

        TWProcess process =
                TWProcessFactory.getInstance().findByPrimaryKey(ucaDef.getVersioningContext(), ucaDef.getProcessRef());
        // Only input parameters are added to the message; parameters of any other type get no
        // entry.
        for(TWProcessParameter processParameter : process.getProcessParameters())
        {
            if (TWProcessParameter.PARAMETER_TYPE_INPUT.equals(processParameter.getParameterType()))
            {
                ParameterMapping parmInvUca = comp.getParameterMappingByProcessParameterId(processParameter.getId());
                ParameterMapping parmUca = ucaDef.getParameterMappingByProcessParameterId(processParameter.getId());

                String valueExpression = null;

                String backgroundServiceDefaultValue = processParameter.getDefaultValue();
                // A missing mapping gives an empty value and counts as using the default, so it
                // can never override a value set earlier.
                String parameterMappingUCAValue = (parmUca != null) ? parmUca.getValue() : "";
                String parameterMappingInvokeUCAServiceValue = (parmInvUca != null) ? parmInvUca.getValue() : "";
                boolean backgroundServiceHasDefault = processParameter.getHasDefault();
                boolean parameterMappingUCAUseDefault = (parmUca == null || parmUca.getUseDefault());
                boolean parameterMappingInvokeUCAServiceUseDefault = (parmInvUca == null || parmInvUca.getUseDefault());

                // Later rules win: the process default, then the agent's own mapping, then this
                // component's mapping. For example, with default "1", an agent mapping "2" with
                // useDefault false and no component mapping, the result is "2". If no rule
                // applies, valueExpression stays null when it is evaluated.
                if (backgroundServiceHasDefault)
                {
                    valueExpression = backgroundServiceDefaultValue;
                }
                if (!parameterMappingUCAUseDefault && !StringUtils.isEmpty(parameterMappingUCAValue))
                {
                    valueExpression = parameterMappingUCAValue;
                }
                if (!parameterMappingInvokeUCAServiceUseDefault && !StringUtils.isEmpty(parameterMappingInvokeUCAServiceValue))
                {
                    valueExpression = parameterMappingInvokeUCAServiceValue;
                }

                if (logCat.isDebugEnabled())
                    logCat.debug("Invoking evalExpression(). name = " + processParameter.getName() + ", expression = " + valueExpression);

                // evaluate the expression, i.e. execute some javascript
                Object value = JSMapperHelperRegistry.fromJSScriptable(
                        workerContext.getExecutionContext().executeJSScript(comp.getParameterMappingExpressionCache(), valueExpression, valueExpression));

                if (logCat.isDebugEnabled())
                    logCat.debug("Assigning input parameter. name = " + processParameter.getName() + ", value = " + value);

                String key = processParameter.getName();
                // Script wrappers are stripped before the value is serialized to XML, and the XML
                // text is stored in the message under the parameter name.
                Element xmlParameter = VariableObjectSerializer.serialize(
                        Utilities.extractScriptableContents(value), null, false, comp.getVersioningContext());
                msg.addParameter(key, XMLUtilities.getXMLAsString(xmlParameter));
            } // if
        } // for

        return msg;
    }
}
