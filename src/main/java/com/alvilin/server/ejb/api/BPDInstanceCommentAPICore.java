/*
 * Records comments and help requests against a process instance as specially created tasks. The
 * delegate methods take the current user's id and forward to overloads that accept an explicit
 * user id. Adding a comment or help request checks authorization only when asked to; replying to
 * or ignoring a help request always checks action code 4. That check runs against the instance
 * that the help-request task belongs to, then the task's status is changed, and a comment task
 * follows. createSpecialTask builds each task with a forced status, and getSubject composes its
 * subject line.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.AuthorizationAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceCommentAPIDelegate;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.data.svrTask;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.BPDInstanceCommentAPIBean")
public class BPDInstanceCommentAPICore implements BPDInstanceCommentAPIDelegate
{

    /**
     * Created once at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static BPDInstanceCommentAPICore instance = new BPDInstanceCommentAPICore();

    public static BPDInstanceCommentAPICore getInstance()
    {
        return instance;
    }

    private BPDInstanceCommentAPICore()
    {

    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void addComment(String commentBody, BigDecimal instanceId, boolean needAuthorizatonCheck)
        throws AlraNoException
    {
        // The current user id is converted to a BigDecimal so the explicit-user overload can be
        // shared with callers that supply their own user.
        addComment(ID.getBigDecimal(EjbServerUtils.getCurrentUserId()), commentBody, instanceId, needAuthorizatonCheck);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void addComment(BigDecimal userId,
                           String commentBody,
                           BigDecimal instanceId,
                           boolean needAuthorizationCheck) throws AlraNoException
    {

        // When needAuthorizationCheck is false, no check is made; otherwise action code 4 must be
        // allowed for the instance.
        if (needAuthorizationCheck && !AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(4, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }


        String subject = getSubject(instanceId, "Comment");
        // A comment has no recipients and is created with forced status "63".
        createSpecialTask(userId, null, subject, commentBody, instanceId, "63");
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void addHelpRequest(String sendTo, String helpRequestBody, BigDecimal instanceId, boolean needAuthorizationCheck) throws AlraNoException
    {
        addHelpRequest(ID.getBigDecimal(EjbServerUtils.getCurrentUserId()), sendTo, helpRequestBody, instanceId, needAuthorizationCheck);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void addHelpRequest(BigDecimal userId,
                               String sendTo,
                               String helpRequestBody,
                               BigDecimal instanceId,
                               boolean needAuthorizationCheck) throws AlraNoException
    {
        // Help requests use action code 5, and like addComment they skip the check when the flag
        // is false.
        if (needAuthorizationCheck && !AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(5, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        String subject = getSubject(instanceId, "Help Request");
        // Unlike a comment, a help request carries the sendTo recipients and forced status "62".
        createSpecialTask(userId, sendTo, subject, helpRequestBody, instanceId, "62");
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void replyHelpRequest(BigDecimal helpRequestId, String helpRequestBody) throws AlraNoException
    {
        replyHelpRequest(ID.getBigDecimal(EjbServerUtils.getCurrentUserId()), helpRequestId, helpRequestBody);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void replyHelpRequest(BigDecimal userId, BigDecimal helpRequestId, String helpRequestBody) throws AlraNoException
    {
        Task task = TaskUtil.getTask(ID.get(POType.Task, helpRequestId));
        // The instance id comes from the stored help-request task rather than from the caller, so
        // authorization applies to that task's instance.
        BigDecimal instanceId = ID.getBigDecimal(task.getBpdInstanceId());

        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(4, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        // The status changes only after the authorization check passes, so a refused call leaves
        // the help request untouched; the task is saved before the comment task is created.
        task.setStatus("65");
        TaskUtil.saveTask(task);

        String subject = getSubject(instanceId,  "Comment");
        // The reply itself is recorded as an ordinary comment with subject "Comment for ..." and
        // status "63", just as addComment does.
        createSpecialTask(userId, null, subject, helpRequestBody, instanceId, "63");
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void ignoreHelpRequest(BigDecimal helpRequestId, String helpRequestBody) throws AlraNoException
    {
        ignoreHelpRequest(ID.getBigDecimal(EjbServerUtils.getCurrentUserId()), helpRequestId, helpRequestBody);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void ignoreHelpRequest(BigDecimal userId, BigDecimal helpRequestId, String helpRequestBody) throws AlraNoException
    {
        Task task = TaskUtil.getTask(ID.get(POType.Task, helpRequestId));
        BigDecimal instanceId = ID.getBigDecimal(task.getBpdInstanceId());

        if (!AuthorizationAPIDelegateFactory.getInstance().newInstance()
                .canExecuteAction(4, instanceId))
        {
            throw new AlraNoException("You are not authorized to perform this action");
        }

        // Differs from replyHelpRequest only in the status written to the help request, "66"
        // instead of "65".
        task.setStatus("66");
        TaskUtil.saveTask(task);

        String subject = getSubject(instanceId, "Comment");
        createSpecialTask(userId, null, subject, helpRequestBody, instanceId, "63");
    }

    /**
     * Builds a data Task with recipients, subject and body, turns it into a server task for
     * userId, and forces the status and instance before creating it.
     */
    private void createSpecialTask(BigDecimal userId,
                                   String sendTo,
                                   String subject,
                                   String body,
                                   BigDecimal instanceId,
                                   String status) throws AlraNoException
    {
        com.alvilin.data.Task task = new com.alvilin.data.Task();
        if(sendTo!=null)
        {
            // The recipients are split on semicolons, so "a;b" yields two recipients; a null
            // sendTo leaves recipients unset.
            task.setSendTo(StringUtilities.splitString(sendTo, ";"));
        }
        task.setSubject(subject);
        // The whole body becomes a single-element narrative.
        task.setNarrative(new String[]{body});

        svrTask newTask = TaskCore.defineSvrTask(task, userId);

        // The status and instance are set after defineSvrTask and before createTask, so the
        // created task carries them.
        newTask.setForcedStatus(status);
        newTask.setInstanceId(instanceId);

        TaskCore.createTask(userId,
                            newTask,
                            false,
                            null,
                            true);
    }

    /**
     * Produces "Comment for Order 7 (42)" when instance 42 is found with name Order 7. If the
     * lookup returns null or the name is null, it produces "Comment for Instance 42".
     */
    private String getSubject(BigDecimal instanceId, String type) throws AlraNoException
    {
        String instanceName = null;
        // The quiet lookup may return null; the null check below handles that instead of failing
        // the whole call.
        BPDInstance instance = BPDInstanceFactory.getInstance()
                .findQuietlyByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
        if (instance != null)
        {
            instanceName = instance.getInstanceName();
        }

        String rest = null;
        if (instanceName == null)
        {
            rest = "Instance " + instanceId;
        }
        else
        {
            rest = instanceName + " (" + instanceId + ")";
        }

        return type + " for " + rest;
    }
}
