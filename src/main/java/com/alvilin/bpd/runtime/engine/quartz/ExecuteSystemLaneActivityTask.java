/*
 * Resumes a workflow task from a scheduler job, running the resume call under the identity of a
 * configured system lane user. execute reads the job's "taskId;userId" argument string through
 * Arguments.fromString, turns the user id into a login and looks that login up in the server
 * configuration to get its password. It then authenticates in a way that depends on the
 * application server platform and runs one PrivilegedExceptionAction that calls resumeTask on a
 * workflow delegate. Arguments.toString writes the same format fromString reads, so the two must
 * change together.
 */
package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.BPDEngineSystemLaneUser;
import com.alvilin.core.util.MessageCache;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.scheduler.FullTask;
import com.alvilin.server.scheduler.TaskExecutable;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Category;

/**
 * Task Executable job that is used to execute system lane activities on task arrival.
 *
 */
public class ExecuteSystemLaneActivityTask implements TaskExecutable
{
   private static Category logger = Category.getInstance(ExecuteSystemLaneActivityTask.class);

   /**
    * Instance method used to execute a task, initiating the next activity.
    */
   public final void execute(FullTask task) throws AlraNoException
   {
      if (logger.isDebugEnabled())
         logger.debug("BEGIN: execute()");

      // A malformed argument string gives null here, and the next line then fails with a
      // NullPointerException, reported as a AlraNoException.
      ExecuteSystemLaneActivityTask.Arguments args = Arguments.fromString(task.getArguments());

      try {
         final BigDecimal taskId = args.getTaskId();
         final BigDecimal userId = args.getUserId();
         final String userLogin = UserCore.getUsername(userId);

         // Lookup user in configuration to set password
         BPDEngineSystemLaneUser userConfig = TWConfiguration.getInstance().getServer().getBpdEngine().getSystemLaneUsers().findUser(userLogin);
         // A login that is not among the configured system lane users stops the task with a
         // localized message, because every login path below needs that user's configured
         // password.
         if (userConfig == null) {
            throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.runtime.engine.quartz.ExecuteSystemLaneActivityTaskJob.userIsNotRegistered", new Object[]{userLogin}));
         }
         // The action is built once and run by whichever platform branch applies; its finally
         // block cleans up the delegate even when resumeTask throws.
         PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
               final EJBWorkflowManagerDelegate wfManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
               try {
                  wfManager.resumeTask(taskId, null, null, null, false);
               } finally {
                  wfManager.cleanup();
               }
               if (logger.isDebugEnabled()) { logger.debug("Starting task: "+ taskId + ", using userId: "+ userId); }
               if (logger.isDebugEnabled()) { logger.debug("END: execute()"); }
               return null;
            }
         };
         // The id returned by begin must be passed to end; the outer finally makes sure end runs
         // even when authentication or the resume fails.
         int pid = ProcessServerInstrumentations.callWorkflowResumeTask.begin();
         try {
            // On WebSphere, doAs runs the action under the given credentials. On JBoss, a login
            // context is set up first and the action then runs directly on this thread. Any other
            // platform gets a JNDI InitialContext built with the principal and credentials, and
            // that context is closed after the action runs.
            if (ApplicationServerPlatform.valueOfFromProperty() == ApplicationServerPlatform.WEBSPHERE61) {
               WebsphereDelegateHelper.doAs(userLogin, userConfig.getPasswordAsClearText(), action);
            } else if (ApplicationServerPlatform.JBOSS405.equals(
               ApplicationServerPlatform.valueOfFromProperty())) {
               JBossSecurityHandler.initLoginContext(userLogin, userConfig.getPasswordAsClearText());
               action.run();
            } else {
               Properties props = new Properties();
               props.put(Context.SECURITY_PRINCIPAL, userLogin);
               props.put(Context.SECURITY_CREDENTIALS, userConfig.getPasswordAsClearText());
               InitialContext initialContext = new InitialContext(props);
               try {
                  action.run();
               } finally {
                  initialContext.close();
               }
            }
         } finally {
            ProcessServerInstrumentations.callWorkflowResumeTask.end(pid);
         }
      }
      catch(AlraNoException twe) {
         throw twe;
      }
      catch (Exception e) {
         logger.error( "Error during BPD Quartz execution", e );
         throw AlraNoException.asAlraNoException( e );
      }
   }

   public static class Arguments
   {
      private BigDecimal taskId;
      private BigDecimal userId;

      public Arguments(BigDecimal taskId, BigDecimal userId)
      {
         this.taskId = taskId;
         this.userId = userId;
      }

      /**
       * Splits at the first ';': the text before it is the task id and the text after it is the
       * user id, so "42;7" gives taskId 42 and userId 7. With no ';' the separator is -1 and
       * substring(0, -1) throws. That case, like non-numeric text, is logged and returns null
       * rather than throwing.
       */
      public static ExecuteSystemLaneActivityTask.Arguments fromString(String argsString)
      {
         try {
            int separator = argsString.indexOf(';');
            BigDecimal parsedTaskId   = new BigDecimal(argsString.substring(0, separator));
            BigDecimal parsedUserId = new BigDecimal(argsString.substring(separator+1));
            return new ExecuteSystemLaneActivityTask.Arguments(parsedTaskId, parsedUserId);
         }
         catch (Exception e) {
            logger.error("Couldn't parse args string '" + argsString + "'", e);
            return null;
         }
      }

      public BigDecimal getTaskId() {
         return taskId;
      }

      public BigDecimal getUserId() {
         return userId;
      }

      /**
       * Writes the "taskId;userId" form that fromString parses back.
       */
      public String toString()
      {
         return taskId.toString()+";"+userId.toString();
      }
   }
}
