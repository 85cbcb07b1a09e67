package com.alvilin.core.script.js;

import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.JNDIEnvConfig;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.ejb.eventmgr.EventNameMessage;
import com.alvilin.server.ejb.eventmgr.MessageReason;
import com.alvilin.server.eventmgr.UCASchedulerHelper;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class EventScriptable extends ScriptableObject {
   
   private static final Category logCat = Logger.getLogger(EventScriptable.class.getName());

   public String getClassName() { return "TWEvent"; }

   public String name = null;
   public String processAppShortName = null;
   public String queue = null;
   public String url = null;
   public String factory = null;
   public String connFactory = null;
   public String eventQueue = null;
   public HashMap args = new HashMap();
   public String snapshotName = null;

   public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
      // One argument is the event name alone; two or more are short name then event name, then an
      // optional queue and snapshot name.
      if (args.length >= 1) {
         EventScriptable ret = new EventScriptable();
         if (args.length >= 2) {
            ret.processAppShortName = Context.toString(args[0]);
            ret.name = Context.toString(args[1]);
         } else {
             // Get the short name of the process application from the context since only one argument (the event name) was
             // provided. We need the short name to build the event message.
             JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
             VersioningContext context = execContext.getCurrentVersioningContext();
             Project project = null;
             try {
                 Snapshot invocationSnap = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
                 project = ProjectFactory.getInstance().findByPrimaryKey(invocationSnap.getProjectId());
             } catch (AlraNoException e) {
                 // Lookup failures become runtime exceptions so the script sees an error instead
                 // of a half-built event.
                 throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
             };
             // If the snapshot lookup returns no project this dereference fails, so a one-argument
             // event needs a resolvable snapshot.
             ret.processAppShortName = project.getShortName();
             ret.name = Context.toString(args[0]);
         }

         if (args.length >= 3) {
            ret.queue = Context.toString(args[2]);
         }

         if (args.length >= 4) {
             ret.snapshotName = Context.toString(args[3]);
         }

         JNDIEnvConfig[] envConfig = TWConfiguration.getInstance().getEventManager().getJndi().getEnv();

         // When a key appears more than once, the last matching entry wins.
         for(int i = 0; i < envConfig.length; i++){
            if(envConfig[i].getKey().equals("java.naming.factory.initial"))
                  ret.factory = envConfig[i].getValue();
            if(envConfig[i].getKey().equals("java.naming.provider.url"))
                  ret.url = envConfig[i].getValue();
         }
         ret.connFactory = TWConfiguration.getInstance().getEventManager().getJmsConnectionFactory();
         ret.eventQueue = TWConfiguration.getInstance().getEventManager().getEventQueue();
         return ret;
      } else {
         // Zero arguments are rejected; any extra arguments past the fourth are ignored.
         throw Context.reportRuntimeError("TWEvent needs event name as argument to constructor");
      }
   }

   public void jsFunction_setURL(String url) {
      this.url = url;
   }

   public void jsFunction_setFactory(String factory) {
      this.factory = factory;
   }

   public void jsFunction_setSnapshotName(String snapshotName) {
       this.snapshotName = snapshotName;
   }

   private MessageReason buildMessage() throws AlraNoException {
        MessageReason message = new EventNameMessage(processAppShortName, name, snapshotName);

      // Each argument is serialized to an XML string, since the message only carries string
      // parameters.
      if(!args.isEmpty())
      {
         for(Iterator i = args.keySet().iterator(); i.hasNext();)
         {
            String key = (String)i.next();
            Object valObject = args.get(key);
             // The versioning context is read from the thread on every pass so serialization uses
             // the calling script's context.
             JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
             VersioningContext context = execContext.getCurrentVersioningContext();
            Element xmlElement = VariableObjectSerializer.serialize(Utilities.extractScriptableContents(valObject), 
                                                                       null, 
                                                                       false, 
                                                                       context);
            String xmlString = XMLUtilities.getXMLAsString(xmlElement);
            message.addParameter(key, xmlString);
         }
      }

      return message;
   }
   
   /**
    * The send method for this script object
    */
   public void jsFunction_send() {
       try {
           // build the message
           final MessageReason msg = buildMessage();

           // The message is built before the transaction so serialization errors surface without
           // opening one.
           ThunderdomeMarker.todo("BZ-9814");
           new TXCommand() {
               @Override
               protected Object doInTransaction() throws AlraNoException {
                   // schedule the message inside a transaction
                   UCASchedulerHelper.scheduleMessageUCA(msg, EventScriptable.this.queue);
                   return null;
               }
           }.execute();
       } catch(Exception e) {
           logCat.error("Sending the event failed", e);
            // All failures, checked or not, reach the script as one runtime error; the cause is
            // logged with its stack trace.
            throw Context.reportRuntimeError("Sending the event failed: " + e.getMessage());
        }
    }

    /**
    * Overrides Scriptable.put(). Override ScriptableObject assumes that
    * JavaScript properties and arguments to the trigger are the same.
    * In our environment, event arguments are dynamic.
    *
    * @param name Property to be added to script object
    * @param start Scriptable object that designates the start of the
    * prototype chain for this property lookup.
    * @param value Value that was requested to be inserted in the
    * JavaScript environment as property name.
    * Note that the sense of the start argument is the opposite of that for
    * getProperty. The end designated by null for get is represented by this
    * for put.
    */
   public void put(String name, Scriptable start, Object value) {
      
      // Null values skip the debug log but still fall through and are stored as their string form.
      if (value != null) {
         logCat.debug("Putting property with name '" + name + "' and value " +
            "class '" + value.getClass().getName() + "' and value '" + value + "' " +
            "and Context.toString(value) '" + Context.toString(value) + "' " +
            "into the args map.");
      }

      // Functions stay JavaScript properties and never become event arguments.
      if (value instanceof FunctionObject) {
         super.put(name, start, value); // function object
      } else if (value instanceof TWObjectScriptable ||
                 value instanceof TWDDocument ||
                 value instanceof TWDElement ||
                 value instanceof TWDNodeList ||
                 value instanceof MapScriptable) {
          // maps and object scriptables need to retain type
         args.put(name, value);
         // Typed values are kept both as arguments and as properties so scripts can read them
         // back.
         super.put(name, start, value);
      }
      else {
         // Other values are stored only as strings and are not readable as properties afterwards.
         args.put(name, Context.toString(value));
      }
   }

   /**
    * Used so we can output events as strings.
    */
   public Object jsFunction_toString() {
      return "[TWEvent " + name + "]";
   }
   public Object getDefaultValue() {
      return "[TWEvent " + name + "]";
   }
}
