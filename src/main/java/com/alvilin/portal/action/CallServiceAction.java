/*
 * Runs a workflow service synchronously inside one snapshot's versioning context and returns the
 * service's outputs as XML. Form fields choose the snapshot and the service. Each child element of
 * the input XML is matched by its name attribute against the service's declared input parameters
 * and deserialized into a variable map. A remote workflow manager bean from
 * getEJBWorkflowManagerHome runs the service with that map and is removed afterwards, whether the
 * run succeeds or throws. The output variables are then serialized one by one into a
 * serviceResponse document, which is stored on the request for the SUCCESS view.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerHome;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.jdom.Element;

/**
 * Accept input a name value pair and write to a map then run service
 * and write the output value.
 */
public class CallServiceAction extends Action
{
    private static final Logger log = Logger.getLogger(CallServiceAction.class);

    /**
     * Runs one service named by "serviceRef" or "serviceName" in the snapshot from "snapshotId".
     * The XML in "input" fills its input parameters, and the outputs go into the request attribute
     * "xmlResponse" as an XML string buffer. A missing snapshot id or a missing service identifier
     * throws AlraNoException.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp)
        throws Exception {

        DynaActionForm form = (DynaActionForm) actionForm;
        String input = form.getString("input");

        String externalSnapshot = form.getString("snapshotId");

        // The snapshot is checked first because every later lookup resolves through the versioning
        // context built from it: the service reference, the parameter classes and both
        // serialization steps.
        if (externalSnapshot == null || "".equals(externalSnapshot)) {
            log.error("Invalid snapshot id in CallServiceAction.execute: " + externalSnapshot);
            throw new AlraNoException("Invalid snapshot id: " + externalSnapshot);
        }

        ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(externalSnapshot));
        // This single context is shared by the service lookup, the class lookups, deserialization,
        // the workflow manager and output serialization, so all of them see the same snapshot.
        VersioningContext vContext = VersioningContext.forSnapshot(snapshotId);

        String externalRef = form.getString("serviceRef");
        String serviceName = form.getString("serviceName");
        // Either identifier is enough. When both are non-empty, the reference wins and serviceName
        // is ignored.
        if ((externalRef != null && !"".equals(externalRef)) ||
            (serviceName != null && !"".equals(serviceName)))
        {

            // Find the service
            TWProcess service = null;
            Reference<POType.TWProcess> serviceRef = null;
            if (externalRef != null && !"".equals(externalRef)) {
                serviceRef = POType.TWProcess.cast(Reference.fromExternalString(externalRef));
            } else {
                // A name is resolved to a reference within the snapshot's context, so the same
                // name can reach different service versions in different snapshots.
                serviceRef = ReferenceHelper.getServiceByName(vContext, serviceName);
            }

            try
            {
                // A lookup exception is logged and rethrown unchanged. A null result gets its own
                // exception further down.
                service = TWProcessFactory.getInstance().findByPrimaryKey(vContext, serviceRef);
            }
            catch (AlraNoException e)
            {
                log.error("Couldn't find service with reference: " + externalRef);
                throw e;
            }

            if (service == null)
            {
                throw new AlraNoException("Service with reference '" + externalRef + "' is not found on the system");
            }

            // A default UserPreference is created and handed to runProcess.
            UserPreference up = new UserPreference();

            // The map stays empty when input is null or blank, so the service then runs with no
            // input variables.
            HashMap<String, Object> vars = new HashMap<String, Object>();

            if (input != null && !input.equals(""))
            {

                // Create a hashmap of inputs, lookup each parameter by name...if it's
                // not an input parameter then we skip it.

                Map<String, TWProcessParameter> inputs = new HashMap<String, TWProcessParameter>();
                // Only parameters of input type go into the lookup map, keyed by name. If two
                // share a name, the later one replaces the earlier one.
                Iterator<TWProcessParameter> iter = service.getProcessParameters().iterator();

                while (iter.hasNext())
                {
                    TWProcessParameter param = iter.next();
                    if (param.getParameterType().equals(TWProcessParameter.PARAMETER_TYPE_INPUT))
                    {
                        inputs.put(param.getName(), param);
                    }
                }

                // When user input is HTML-escaped, unescape the input xml before parsing it
                if (TWConfiguration.getInstance().getServer().isEscapeUserInput()) {
                    // For example, the escaped form of <v name="a"/> is turned back into markup so
                    // that the parser can read it.
                    input = StringEscapeUtils.unescapeHtml(input);
                }

                // Only the direct children of the root element are read, and the root's own tag
                // name is not checked.
                Element ele = XMLUtilities.stringToElement(input);
                List<Element> invars = ele.getChildren();
                Iterator<Element> iter1 = invars.iterator();

                while (iter1.hasNext())
                {
                    Element v = iter1.next();

                    // See if this value is defined as an input parameter

                    String varname = v.getAttributeValue("name");

                    // Names that are not declared inputs are logged and skipped instead of failing
                    // the call. This includes a child with no name attribute, whose varname is
                    // null.
                    if (!inputs.containsKey(varname))
                    {
                        log.warn("Input parameter '" + varname + "' is not defined for service '" +
                                 service.getName() + "'");
                        continue;
                    }
                    else
                    {
                        TWProcessParameter param = inputs.get(varname);
                        Reference<POType.TWClass> classRef = param.getClassRef();
                        // The parameter's class reference is prefixed with the service's
                        // dependency path, so that a type declared in one of the service's
                        // dependencies resolves.
                        TWClass twClass = TWClassFactory.getInstance()
                                .findQuietlyByPrimaryKey(vContext, Reference.prepend(serviceRef.getDependencyPath(), classRef));

                        // variables to run a service is prepended with "local."
                        vars.put("local." + varname, VariableObjectSerializer.deserialize(v, twClass, false,
                                                                                          vContext, vContext));
                    }
                }
            }

            EJBWorkflowManagerResult processResult = null;
            // A new manager bean is created for each request, bound to the snapshot context and to
            // the service's based reference.
            EJBWorkflowManagerInterface ejbWorkflowManager =
                getEJBWorkflowManagerHome().create(vContext, BasedReference.get(vContext, serviceRef));

            // The finally block removes the bean even when runProcess throws. The exception then
            // propagates and no response is built.
            try {
                processResult = ejbWorkflowManager.runProcess(vars, up, true);
            } finally {
                ejbWorkflowManager.remove();
            }

            // Each key of the result data map becomes an output name. For example, outputs x and y
            // give returnLength="2" followed by two output elements, in HashMap iteration order.
            HashMap<String, Object> outVars = (HashMap) processResult.getData();
            StringBuffer xmlResponse = new StringBuffer("<serviceResponse returnLength=\"");
            xmlResponse.append(outVars.size());
            xmlResponse.append("\">\n");
            for (String variableName : outVars.keySet())
            {
                xmlResponse.append("  <output name=\"");
                xmlResponse.append(variableName);
                xmlResponse.append("\">");

                // Each value is serialized with a null class argument, in the same snapshot
                // context used for the inputs.
                Element ele = VariableObjectSerializer.serialize(outVars.get(variableName),null, false, vContext);
                xmlResponse.append(XMLUtilities.getXMLAsString(ele));
                xmlResponse.append(" </output>\n");

            }
            xmlResponse.append("</serviceResponse>");

            // The buffer object itself is stored as the attribute, not a String.
            req.setAttribute("xmlResponse", xmlResponse);

            return mapping.findForward("SUCCESS");
        }
        else
        {
            log.error("Must specify a valid service name(" + serviceName + ") or a service reference(" + externalRef + ")");
            throw new AlraNoException("Must Specify a service name or a service reference");
        }
    }

    /**
     * Looks up the home under the JNDI name ejb/EJBWorkflowManager and narrows it as RMI-IIOP
     * requires. The method is protected, so a subclass can supply a different home.
     */
    protected EJBWorkflowManagerHome getEJBWorkflowManagerHome()
        throws NamingException, ServiceLocatorException {
        Object object = ServiceLocator.getDefaultInstance().lookup("ejb/EJBWorkflowManager");

        return (EJBWorkflowManagerHome)
            PortableRemoteObject.narrow(object, EJBWorkflowManagerHome.class);
    }
}
