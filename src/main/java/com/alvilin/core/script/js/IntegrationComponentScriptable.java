/*
 * Exposes a stored integration component to scripts as "IntegrationComponent". Scripts get an
 * instance from getByName, set input properties by index, call execute, and then read the outputs
 * by name, read them as resultArray, or assign them with bind. During execute the component calls
 * back into bind(location, value, cache). That call appends each value to _outputArray and, when
 * the location isn't null, records it in _output. jsFunction_bind later writes the recorded values
 * either through the current execution context's symbol table or by evaluating assignment scripts.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.IndexedMap;
import com.alvilin.core.TWObject;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.core.PrettyResolver;
import com.alvilin.server.core.Resolver;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.eai.core.IntegrationComponent;
import com.alvilin.server.eai.core.Property;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class IntegrationComponentScriptable extends ScriptableObject implements Resolver {
   // Logger
   private static final Logger log = Logger.getLogger(IntegrationComponentScriptable.class);
   /**
    * Static, so one cache is shared by every instance and passed to each PrettyResolver.bind call.
    */
   public static ScriptCache scriptCache = new ScriptCache();

   @Override
	public String getClassName() { return "IntegrationComponent"; }

   /**
    * Positional view of the input properties, which get(int) and put(int) index into.
    */
   public IndexedMap _inputProps = null;
   public IC _ic = null;
   /**
    * Location-to-value pairs recorded by bind and read by get(String) and jsFunction_bind; a
    * repeated location keeps only the last value.
    */
   private HashMap _output = new HashMap();
   /**
    * Holds every value given to bind, in call order, including values whose location is null.
    */
   private TWObject _outputArray = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());

   /**
    * Always throws, because instances come only from getByName; a single defined argument gets the
    * message pointing to getByName, and any other argument count gets the "needs name" message.
    */
   public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
      new IntegrationComponentScriptable();
      if (args.length==1 && args[0] != Context.getUndefinedValue())
         throw Context.reportRuntimeError("new IntegrationComponent() not supported. Use IntegrationComponent.getByName().");
      else
         throw Context.reportRuntimeError("Integration Component needs name as argument to constructor");
   }
   
   private HashMap embededScripts = new HashMap();

   /**
    * Resolves args[0] by name in the current versioning context; any exception during the lookup,
    * or a null IC, becomes a script runtime error.
    */
   public static Scriptable jsStaticFunction_getByName(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
      IC thisIC = null;
      try {

          VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
          String name = Context.toString(args[0]);

          Reference<POType.IC> icRef = ReferenceHelper.findByName(context, POType.IC, name);
          thisIC = ICFactory.getInstance().findByPrimaryKey(context, icRef);
      } catch (Exception e) {
         throw Context.reportRuntimeError("IntegrationComponent.getByName() failed reason: "+e);
      }

      if (thisIC == null) {
         throw Context.reportRuntimeError("IntegrationComponent.getByName() failed reason: Cannot find IC "+
             "\""+Context.toString(args[0])+"\"");
      } else {
         IntegrationComponentScriptable ret = new IntegrationComponentScriptable();
         ret._ic = thisIC;
         ret._inputProps = Property.delagates2PropertiesMap(thisIC.getInputProperties());
         // The parent scope and class prototype come from the calling scope so the instance gets
         // the registered jsFunction_ methods.
         ret.setParentScope(thisObj);
         ret.setPrototype(ScriptableObject.getClassPrototype(thisObj, ret.getClassName()));
         return ret;
      }
   }

   public Scriptable jsFunction_bind(Scriptable obj) {
      if(Context.getUndefinedValue().equals(obj)) {
         obj = null;
      }

      // With an execution context, each output is bound through a PrettyResolver over its symbol
      // table and the shared scriptCache.
      if (ExecutionContextRegistry.getExecutionContext() != null) {
         SymbolTable _symbolTable = ExecutionContextRegistry.getExecutionContext().getSymbolTable();
         PrettyResolver resolver = new PrettyResolver(_symbolTable);

         for (Iterator it = _output.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Object value = _output.get(key);
            resolver.bind(key, value, scriptCache);
         }
      } else {
         for (Iterator it = _output.keySet().iterator(); it.hasNext();) {
            String location = (String) it.next();
            Object value = _output.get(location);

            JavaScriptRunner runner = JavaScriptRunner.getThreadsCurrentRunner();
            // The value is passed as a temporary property so the script can refer to it without
            // turning the value into source text; it is removed after evaluation.
            runner.putProperty("__alrano_temp_variable_", value);

            // For example, location "tw.local.x" gives "tw.local.x =
            // __alrano_temp_variable_;".
            String script = location + " =  " + "__alrano_temp_variable_" + ";";
            runner.evalScript(script, script, JSExecutionContext.ThreadExecutionContext.getContext());

            runner.deleteProperty("__alrano_temp_variable_");

         }
      }
      // Returns this so script calls can chain, as in ic.execute().bind().
      return this;
   }

   /**
    * Input values are stored as strings, so the number 5 is stored as "5".
    */
   public void put(int id, Scriptable start, Object value) {
      String val = Context.toString(value);
      Property input = (Property)((IndexedMap.Entry)_inputProps.get(id)).getValue();
      if(input == null)
         throw Context.reportRuntimeError("No such input property ("+id+")");
      input.setValue(val);
   }

   public Object get(int id, Scriptable start) {
      // Like put, this unwraps the stored IndexedMap.Entry to reach the Property.
      Property input = (Property)((IndexedMap.Entry)_inputProps.get(id)).getValue();
      if(input == null)
         throw Context.reportRuntimeError("No such input property ("+id+")");
      // The stored value is converted back to a script value, with this as the scope.
      return Utilities.getValueFromType(input.getValue(),this);
   }

   /**
    * Named reads check outputs first, so an output shadows a same-named method; a missing or null
    * output falls through to the normal lookup.
    */
   public Object get(String id, Scriptable start) {
     if(_output != null) {
         Object val = _output.get(id);
         if(val != null)
             return Utilities.getValueFromType(val, this);
     }
     return super.get(id, start);
   }

   public Scriptable jsFunction_execute() throws Exception {

      if (log.isDebugEnabled()) {
         log.debug("jsFunction_execute()");
      }
      // Evaluates each field's text as JavaScript in this thread's runner. The compiled script is
      // cached per field name, so a later call with the same field name reuses the first script
      // whatever its text.
      final IntegrationComponent integrationComponent = new IntegrationComponent(_ic) {
         @Override
         public Object parseComponentValue(ScriptCache data, String text, String fieldname, boolean returnResultAsString) {

            EmbededJScript embededJScript = (EmbededJScript)data.get(fieldname); 
            if (embededJScript == null) {
               embededJScript = new EmbededJScript(text);
               data.put(fieldname, embededJScript);
            }
            try {
                JavaScriptRunner runner = JavaScriptRunner.getThreadsCurrentRunner();
                Object jsObject = runner.evalExpression(embededJScript, fieldname, false, JSExecutionContext.ThreadExecutionContext.getContext());
                return JSMapperHelperRegistry.fromJSScriptable(jsObject);
            } catch (Exception e) {
               IntegrationComponentScriptable.log.error("Error parsing ID values", e);
               String error = "IC: '" + IntegrationComponentScriptable.this._ic.getName() + "' Field: '" + fieldname + "'";               
               // The error names the IC and field; -1 is passed for line and column.
               throw new AlraNoJavaScriptException(embededJScript, error, e.getMessage(), -1, -1);
            }
         }
      };

      // Inputs must be set before execute runs.
      integrationComponent.setInputPropertyValues(_inputProps);

      // run the execution with the managed asset class loader
      ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(new ClassLoaderUtils.ClassLoaderExecuteFunction() {
          @Override
         public Object execute(ClassLoader cl) throws Exception {
             // Passes this as the Resolver, so each output arrives through bind(location, value,
             // cache).
             integrationComponent.execute(IntegrationComponentScriptable.this);
             return null;
         }
       }, JavaScriptRunner.getRootVersioningContext());

      return this;
   }

   /**
    * Each call returns a new wrapper around the same _outputArray.
    */
   public Scriptable jsGet_resultArray() {
      TWObjectScriptable scr = JSHelper.newClass(TWObjectScriptable.class, this);
      scr.setTWObject(_outputArray);
      return scr;
   }
   
   /**
    * Records the value for the given location; the recorded values are
    * assigned later by {@link #jsFunction_bind(Scriptable)}.
    * @param location the expression
    * @param value
    * @param cachedScripts the given {@link ScriptCache}
    */
   public void bind(String location, Object value, ScriptCache cachedScripts) {
      
      // Store all the values in an array as well.
      _outputArray.addArrayData(value);

      // With a null location, the value is kept only in the result array.
      if (location == null)
         return;

      ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
      if (executionContext != null) {
         executionContext.getSymbolTable();
         _output.put(location, value);
      } else {
      _output.put(location, value);
      }
   }

   /**
    * Returns the expression unchanged.
    */
   public Object lookup(String expression) {
      return expression;
   }

   /**
    * Embeds the IC's own string form.
    */
   public Object jsFunction_toString() {
      return "[IC "+_ic+"]";
   }

   public Object getDefaultValue() {
      return "[IC "+_ic+"]";
   }
}
