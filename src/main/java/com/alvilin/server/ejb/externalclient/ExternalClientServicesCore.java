package com.alvilin.server.ejb.externalclient;

import com.alvilin.bpd.BPDConstants;
import com.alvilin.bpd.component.flowcomponent.activity.worker.notification.TaskActivityCompletedNotification;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.ExternalClientServicesDelegate;
import com.alvilin.client.delegate.ProcessSearchAPIDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWConstants;
import com.alvilin.core.xml.XMLFieldDescriptor;
import com.alvilin.core.xml.XMLTypeDescriptor;
import com.alvilin.data.Document;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.ejb.bpd.BPDEngineServicesCore;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;
import com.alvilin.utility.spring.TransactionType;
import com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.springframework.transaction.annotation.Propagation;

/**
 * The services external clients (the web API, the BPM web service, scripts) use: run a saved
 * search, start a process, complete a task of an external activity, read an external task's data
 * and export the XML schema of a business object type. A process started with a
 * CaseManagerReplyHandler keeps the handler in its execution context; when the instance's
 * execution status is saved as completed, terminated or did-not-start, the handler is told once
 * (see {@link #replyIfFinished(BPDExecutionContext)}).
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.externalclient.ExternalClientServicesBean")
public class ExternalClientServicesCore implements ExternalClientServicesDelegate
{
    private static final Logger logger = Logger.getLogger(ExternalClientServicesCore.class);

    /**
     * Created eagerly and shared by every caller. The class has no instance fields, so concurrent
     * calls share no mutable state.
     */
    private static final ExternalClientServicesCore instance = new ExternalClientServicesCore();

    /** Task statuses that no longer take a completion: closed (32) and deleted (91, 92). */
    private static final Set<String> CLOSED_TASK_STATUSES = new HashSet<String>(java.util.Arrays.asList(TWConstants.STATUS_CLOSED, TWConstants.STATUS_DELETED, TWConstants.STATUS_DELETED1));

    /**
     * Types in this namespace are built-ins. writeType never writes a definition for them, and
     * typeName refers to them with the xsd: prefix.
     */
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    public static ExternalClientServicesCore getInstance()
    {
        return instance;
    }

    /**
     * Runs the saved search for the current user. The rows are keyed by search result key; a
     * search by task always has the "taskId" column, otherwise the "instanceId" column.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public List<Map<String, Object>> executeSavedSearch(ID<POType.SavedSearch> savedSearchId, ClientInfo clientInfo, boolean byTask)
        throws AlraNoException
    {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: executeSavedSearch(), savedSearchId = " + savedSearchId + ", byTask = " + byTask + ", " + clientInfo);
        SavedSearch savedSearch = new SavedSearchDAOImpl().findSavedSearchByID(ID.getBigDecimal(savedSearchId).longValue());
        if (savedSearch == null)
            throw new AlraNoException("No saved search with id " + savedSearchId);
        // The query is parsed fresh from the stored XML on each call. The changes below apply only
        // to this copy and are never saved back.
        Query query = Query.fromXmlString(savedSearch.getQuery());
        if (byTask)
        {
            query.setOrganization(Query.BY_TASK);
            // The id column is added only when missing so it is not listed twice. Every row then
            // carries the id needed to address its task or instance.
            if (!query.hasTaskResult("taskId"))
                query.addTaskResult("taskId");
        }
        else
        {
            query.setOrganization(Query.BY_INSTANCE);
            if (!query.hasInstanceResult("instanceId"))
                query.addInstanceResult("instanceId");
        }
        // Results are limited to what the current user may see. clientInfo is only logged in this
        // method.
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        // Paging comes from the begin and end indices stored in the saved search, not from the
        // caller.
        return ProcessSearchAPIDelegateFactory.getInstance().newInstance()
            .executeQuery(query, userId, query.getBeginIndex(), query.getEndIndex(), null, true).getResults();
    }

    /**
     * Starts the process with the inputs (by variable name) and attaches the documents to the new
     * instance.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference,
        Map<String, Object> inputs, List<Document> documents, ClientInfo clientInfo) throws AlraNoException
    {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: startProcess(), processReference = " + processReference + ", inputs = " + inputs + ", " + clientInfo);
        // A null instance id means the start created no instance. It is returned as a null ID
        // rather than as an error.
        BPDInstanceId instanceId = BPDEngineServicesCore.getInstance().startBPD(context, processReference, inputs, documents);
        return instanceId == null ? null : ID.get(POType.BPDInstance, instanceId.getData());
    }

    /**
     * Starts the process like the five-argument form, and keeps the reply handler with the
     * instance so the case manager hears when the instance completes or is terminated. An
     * instance already finished when the start returns is replied to at once.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public ID<POType.BPDInstance> startProcess(VersioningContext context, Reference<POType.BPD> processReference,
        Map<String, Object> inputs, List<Document> documents, ClientInfo clientInfo, CaseManagerReplyHandler replyHandler)
        throws AlraNoException
    {
        ID<POType.BPDInstance> instanceId = startProcess(context, processReference, inputs, documents, clientInfo);
        if (replyHandler == null)
            return instanceId;
        // Null id and context are passed because there is no instance to name.
        if (instanceId == null)
        {
            // A start that created no instance (e.g. a message start that did not start).
            replyHandler.replyBpdDidNotStart(null, null);
            return null;
        }
        BPDInstance bpdInstance = BPDInstanceDAO.loadBPDInstance(instanceId);
        BPDExecutionContext executionContext = BPDInstanceDAO.getBPDExecutionContext(bpdInstance);
        // The handler is set before the status check. A finished instance is replied to at once
        // and its context is not saved, so the handler is never stored for it. An unfinished
        // instance is saved with the handler so a later save can reply.
        executionContext.setReplyHandler(replyHandler);
        if (isFinished(executionContext.getExecutionStatus()))
        {
            replyIfFinished(executionContext);
        }
        else
        {
            BPDInstanceDAO.save(executionContext);
        }
        return instanceId;
    }

    /**
     * These three statuses are final. Any other status leaves the handler waiting.
     */
    private static boolean isFinished(int executionStatus)
    {
        return executionStatus == BPDConstants.EXECUTION_STATUS_COMPLETED
            || executionStatus == BPDConstants.EXECUTION_STATUS_TERMINATED
            || executionStatus == BPDConstants.EXECUTION_STATUS_DID_NOT_START;
    }

    /**
     * Tells the reply handler kept in the execution context (if any) that the instance completed,
     * was terminated or did not start, and drops the handler so it is told only once. Called when
     * an execution context is saved. A failing reply is logged; it does not stop the engine.
     */
    public static void replyIfFinished(BPDExecutionContext executionContext)
    {
        CaseManagerReplyHandler handler = executionContext.getReplyHandler();
        int status = executionContext.getExecutionStatus();
        if (handler == null || !isFinished(status))
            return;
        // The handler is cleared before the reply is sent, so a reply that throws still counts as
        // given and is not repeated.
        executionContext.setReplyHandler(null);
        try
        {
            if (status == BPDConstants.EXECUTION_STATUS_COMPLETED)
                handler.replyBpdCompleted(executionContext.getInstanceId(), executionContext);
            else if (status == BPDConstants.EXECUTION_STATUS_TERMINATED)
                handler.replyBpdTerminated(executionContext.getInstanceId(), executionContext);
            else
                handler.replyBpdDidNotStart(executionContext.getInstanceId(), executionContext);
        }
        catch (RuntimeException e)
        {
            logger.error("Reply to the case manager for instance " + executionContext.getInstanceId() + " failed: " + e, e);
        }
    }

    /**
     * Completes the task for the user: the task is closed. For the task of a BPD activity (an
     * external activity, or an activity running a service, whose token is in the task's execution
     * context), the activity goes on with the outputs (by output parameter name) and the documents
     * are attached to the task's process instance; a task of no instance is only closed.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void completeTask(ID<POType.Task> taskId, ID<POType.User> userId, Map<String, Object> outputs,
        List<Document> documents, ClientInfo clientInfo) throws AlraNoException
    {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: completeTask(), taskId = " + taskId + ", userId = " + userId + ", outputs = " + outputs + ", " + clientInfo);
        Task task = TaskUtil.getTask(taskId);
        if (task == null)
            throw new AlraNoException("No task with id " + taskId);
        // The status is checked before ownership, so a closed or deleted task is refused whoever
        // asks.
        if (CLOSED_TASK_STATUSES.contains(task.getStatus()))
            throw new AlraNoException("Task has been closed or deleted");
        BigDecimal user = ID.getBigDecimal(userId);
        if (!TaskCore.isOwner(ID.getBigDecimal(task.getUserId()), ID.getBigDecimal(task.getGroupId()), user))
            throw new AlraNoException("User is not the owner of this task");

        BigDecimal taskKey = ID.getBigDecimal(taskId);
        // Loaded before the task changes. When present, its token takes precedence over the token
        // in the task's execution context.
        ExternalTaskData taskData = ExternalTaskDataDAO.load(taskKey);

        task.setUserId(userId);
        // The group is stored as its negated id together with the no-role type. For example, group
        // 7 becomes -7.
        task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
        task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
        // The task is closed and saved before the token lookup, so a task with no token is still
        // closed before the early return.
        TaskCore.changeTaskStatus(TWConstants.STATUS_CLOSED, task, user);
        TaskUtil.saveTask(task);
        BPDToken token = taskData != null ? taskData.getBpdToken() : activityToken(task);
        if (token == null)
            return;

        BPDInstanceId bpdInstanceId = token.getBpdInstanceId();
        if (documents != null && !documents.isEmpty())
        {
            BPDInstanceDocumentAPIDelegate documentDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
            for (Document document : documents)
            {
                // The caller's Document objects are modified: each one is tied to the instance
                // before it is created.
                document.setBpdInstanceID(bpdInstanceId.getData().longValue());
                documentDelegate.createDocument(document);
            }
        }

        // The outputs are copied so the notification does not share the caller's map; null outputs
        // become an empty map.
        Map<String, Object> outputParameters = outputs == null ? new HashMap<String, Object>() : new HashMap<String, Object>(outputs);
        TaskActivityCompletedNotification notification = new TaskActivityCompletedNotification(token, user, null,
            outputParameters, taskKey, task.getReadDatetime(), task.getCloseDatetime());
        // The activity is not continued here. It goes on only once the scheduled notification is
        // handled.
        BPDSchedulerHelper.scheduleNotification(bpdInstanceId, notification);
    }

    /** The token of the BPD activity that made the task, from the task's execution context; null for a task of no instance. */
    private static BPDToken activityToken(Task task) throws AlraNoException
    {
        if (task.getBpdInstanceId() == null)
            return null;
        ExecutionContext context = ExecutionContextHelper.getExecutionContextOfTask(ID.getBigDecimal(task.getTaskId()));
        return context == null || context.getBPDTokenSnapshot() == null ? null : context.getBPDTokenSnapshot().getToken();
    }

    /**
     * The XML schema of the business object type and of the types its properties use, as text:
     * complex types with a sequence of elements (and their attributes), simple types as their
     * validator defines them.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String exportXMLSchema(ID<POType.TWClass> classId) throws AlraNoException
    {
        TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(VersioningContext.invalid, classId);
        if (twClass == null)
            throw new AlraNoException("No business object type with id " + classId);
        XMLTypeDescriptor root = new XMLTypeDescriptor(twClass);
        // A type with no namespace gives a schema with no targetNamespace. Its type references are
        // then written without a prefix.
        String targetNamespace = root.getType() == null ? "" : root.getType().getNamespaceURI();

        Namespace xsd = Namespace.getNamespace("xsd", XSD_NS);
        Element schema = new Element("schema", xsd);
        if (targetNamespace.length() > 0)
        {
            schema.addNamespaceDeclaration(Namespace.getNamespace("tns", targetNamespace));
            schema.setAttribute("targetNamespace", targetNamespace);
            schema.setAttribute("elementFormDefault", "qualified");
        }
        // A name is added to this set before its fields are visited, so types that refer to
        // themselves or to each other end the recursion and are each written once.
        Set<QName> written = new HashSet<QName>();
        // Property types are appended before the complex type that uses them, and the root element
        // comes last.
        writeType(root, schema, xsd, targetNamespace, written);
        if (root.getType() != null)
        {
            Element element = new Element("element", xsd);
            element.setAttribute("name", root.getType().getLocalPart());
            element.setAttribute("type", typeName(root.getType(), targetNamespace));
            schema.addContent(element);
        }
        return new XMLOutputter(Format.getPrettyFormat()).outputString(schema);
    }

    private void writeType(XMLTypeDescriptor type, Element schema, Namespace xsd, String targetNamespace, Set<QName> written)
        throws AlraNoException
    {
        QName name = type.getType();
        if (name == null || XSD_NS.equals(name.getNamespaceURI()) || !written.add(name))
            return;
        if (type.isSimpleType())
        {
            try
            {
                // The validator's element is cloned because JDOM will not add an element that
                // already has a parent. The clone is detached and can be changed freely.
                Element simpleType = (Element) type.getTWClass().getDefinition().getValidator().toXSDTypeDefinition().clone();
                simpleType.setNamespace(xsd);
                // setNamespace changes only one element, so the children are moved to the XSD
                // namespace one by one.
                setNamespaceDeep(simpleType, xsd);
                simpleType.setAttribute("name", name.getLocalPart());
                schema.addContent(simpleType);
            }
            catch (Exception e)
            {
                throw AlraNoException.asAlraNoException(e);
            }
            return;
        }
        Element complexType = new Element("complexType", xsd);
        complexType.setAttribute("name", name.getLocalPart());
        Element sequence = new Element("sequence", xsd);
        complexType.addContent(sequence);
        XMLFieldDescriptor[] fields = type.getFieldDescriptors();
        // A null field array is treated as a type with no fields.
        for (int i = 0; fields != null && i < fields.length; i++)
        {
            XMLFieldDescriptor field = fields[i];
            // A field with no type is left out entirely, and its type descriptor is not visited.
            if (field.getType() == null)
                continue;
            if (field.isAttribute())
            {
                // Attributes are appended after the sequence, the order XSD requires.
                Element attribute = new Element("attribute", xsd);
                attribute.setAttribute("name", field.getName());
                attribute.setAttribute("type", typeName(field.getType(), targetNamespace));
                complexType.addContent(attribute);
            }
            else
            {
                Element element = new Element("element", xsd);
                element.setAttribute("name", field.getName());
                element.setAttribute("type", typeName(field.getType(), targetNamespace));
                element.setAttribute("minOccurs", String.valueOf(field.getMinOccurs()));
                // An array, or a negative maximum, gives "unbounded". For example, max -1 gives
                // "unbounded" and max 3 gives "3".
                element.setAttribute("maxOccurs", field.isArray() || field.getMaxOccurs() < 0 ? "unbounded" : String.valueOf(field.getMaxOccurs()));
                if (field.isNillable())
                    element.setAttribute("nillable", "true");
                sequence.addContent(element);
            }
            // The field's own type is written whether the field became an attribute or an element.
            if (field.getTypeDescriptor() != null)
                writeType(field.getTypeDescriptor(), schema, xsd, targetNamespace, written);
        }
        schema.addContent(complexType);
    }

    private static void setNamespaceDeep(Element element, Namespace ns)
    {
        for (Object child : element.getChildren())
        {
            Element e = (Element) child;
            e.setNamespace(ns);
            setNamespaceDeep(e, ns);
        }
    }

    /**
     * Built-ins get xsd:, and every other type gets tns: when there is a target namespace. Without
     * one, the bare local name is used.
     */
    private static String typeName(QName type, String targetNamespace)
    {
        if (XSD_NS.equals(type.getNamespaceURI()))
            return "xsd:" + type.getLocalPart();
        if (targetNamespace.length() == 0)
            return type.getLocalPart();
        return "tns:" + type.getLocalPart();
    }

    /** The data the task's external activity was started with. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public ExternalTaskData loadExternalTaskData(ID<POType.Task> taskId) throws AlraNoException
    {
        // The result can be null; completeTask treats null as a task with no external data.
        return ExternalTaskDataDAO.load(ID.getBigDecimal(taskId));
    }
}
