package com.alvilin.core.script.js;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.ScriptRunnerInterface;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.core.NullJavaScriptException;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.utility.log4j.LoggingInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

/**
 * Interface to the JavaScript engine.  Given a JavaScript Context,
 * and a runnable piece of code, it will run it and return the result (if any).
 *
 *
 */
public class JavaScriptRunner implements ScriptRunnerInterface {

   private static final Logger log = Logger.getLogger(JavaScriptRunner.class.getName());

   private PreparedScope preparedScope;

   /**
    * Per-thread stack of runner frames. A deep stack indicates a leaked, not disposed
    * JavaScriptRunner.
    */
   private static ThreadLocal<List<JavaScriptRunnerFrame>> runnerStack = new ThreadLocal<List<JavaScriptRunnerFrame>>() {
      protected List<JavaScriptRunnerFrame> initialValue() {return new ArrayList<JavaScriptRunnerFrame>();}
   };
   private SymbolTable symbolTable = null;

   public static JavaScriptRunner getThreadsCurrentRunner() {
      List<JavaScriptRunnerFrame> frames = runnerStack.get();
      // Throws IndexOutOfBoundsException when this thread has no undisposed runner, since the last
      // frame is read without a size check.
      JavaScriptRunnerFrame frame = frames.get(frames.size() -1);
      if (log.isTraceEnabled()) {
         log.debug("getThreadsCurrentRunner() returning frame created by "+frame.getCreator());
      }
      return frame.getRunner();
   }

   /**
    * Creates and returns a runtime scope from the prepared scope of this runner.
    *
    * @return The runtime scope.
    */
   public Scriptable getScope() {
      return preparedScope.createRuntimeScope();
   }

   /**
    * Globally place 'name' symbol into the scope for lifetime of this runner
    */
   public void putProperty(String name, Object value) {
      preparedScope.putProperty(name, value);
   }

   /**
    * Get value bound to name or null if not bound
    */
   public Object getProperty(String name) {
      return preparedScope.getProperty(name);
   }

   /**
    * Delete value bound to name
    */
   public void deleteProperty(String name) {
      preparedScope.deleteProperty(name);
   }

   /**
    * Create a JavaScript runner to run a standard JavaScript context
    */
   public JavaScriptRunner(Scope.Modifier... modifier) {
      this(Scope.Type.PROCESS, modifier);
   }

   /**
    * Create a Process level JavaScriptRunner
    */
   public JavaScriptRunner() {
      this(Scope.Type.PROCESS, Scope.Modifier.ADD_PROCESS_NAMESPACE);
   }

   /**
    * Create a Process/Coach/etc level JavaScriptRunner
    */
   public JavaScriptRunner(Scope.Type type) {
      this(type, Scope.Modifier.ADD_PROCESS_NAMESPACE);
   }

   /**
    * Create a Process/Coach/etc level JavaScriptRunner with a supplied set of Modifiers
    */
   public JavaScriptRunner(Scope.Type type, Scope.Modifier... modifier) {
      preparedScope = ExecutionScopeFactory.getInstance().prepareScope(type,
            modifier);
      List<JavaScriptRunnerFrame> runners = runnerStack.get();
      JavaScriptRunnerFrame frame = new JavaScriptRunnerFrame(this);
      // Capturing the creation stack trace costs time, so it is only recorded when trace logging
      // is on. Without it, the error messages report no creator.
      if (log.isTraceEnabled()) {
         Throwable throwable = new Throwable();
         StringWriter sw = new StringWriter();
         throwable.printStackTrace(new PrintWriter(sw));
         frame.setCreator(sw.toString());
      }

      // The stack grows by one for every runner built and not yet disposed on this thread, so a
      // depth above 10 usually means a runner that was never disposed. It only warns and the
      // runner is still pushed.
      if (runners.size() > 10) {
         log.warn("JavaScriptRunner(...) nesting depth > 10 depth="+runners.size());
         if (log.isTraceEnabled()) {
            for (int i = 0; i < runners.size(); i++) {
               JavaScriptRunnerFrame javaScriptRunnerFrame = runners.get(i);
               log.warn("Frame '"+i+"' created by "+javaScriptRunnerFrame.getCreator());
            }
         }
      }

      runners.add(frame);
   }

   /**
    * Static method to dispose multiple JavaScriptRunners
    * @param runnersToDispose
    */
   public static void dispose(Collection<ScriptRunnerInterface> runnersToDispose) {
      if (log.isDebugEnabled()) {
         log.debug("dispose("+runnersToDispose+")");
      }
      if (runnersToDispose.isEmpty()) {
         return;
      }

      List<JavaScriptRunnerFrame> runners = runnerStack.get();
      List<JavaScriptRunner> orderedRunners = new ArrayList<JavaScriptRunner> ();
      List<ScriptRunnerInterface> runnersToDisposeCopy = new ArrayList<ScriptRunnerInterface> (runnersToDispose);
     // Walks from the top of the stack down, collecting every runner passed on the way, including
     // runners not in the given collection. Those must be disposed too, because dispose() only
     // pops the top frame.
     for (int i = runners.size()-1; i >=0;  i--) {
         JavaScriptRunnerFrame runnerFrame = runners.get(i);
        orderedRunners.add(runnerFrame.getRunner());
        if (runnersToDisposeCopy.contains(runnerFrame.getRunner())) {
           runnersToDisposeCopy.remove(runnerFrame.getRunner());
        }
         // Stops at the deepest requested runner. For example, with a stack of A,B,C,D and a
         // request for B and D, orderedRunners becomes D,C,B and A stays.
         if (runnersToDisposeCopy.isEmpty()) {
            break;
         }
      }

      // Anything left was never found on this thread's stack. The method throws before popping
      // anything, so the stack is left unchanged.
      if (!runnersToDisposeCopy.isEmpty()) {
         log.error("static dispose() called but list of runners to dispose includes runners not in stack");
         for (int i = 0; i < runnersToDisposeCopy.size(); i++) {
            JavaScriptRunner javaScriptRunner = (JavaScriptRunner) runnersToDisposeCopy.get(i);
            log.error("dispose() javaScriptRunner to dispose " + javaScriptRunner);
         }
         log.error("runners in stack");
         for (int i = 0; i < runners.size(); i++) {
            JavaScriptRunnerFrame javaScriptRunnerFrame = runners.get(i);
            log.error(javaScriptRunnerFrame);
         }

         throw new RuntimeException("static dispose() called but list of runners to dispose includes runners not in stack");

      }

      // Disposes top first. Each dispose() call pops the frame that is then on top, so this order
      // matches the stack exactly.
      for (int i = 0; i < orderedRunners.size(); i++) {
         JavaScriptRunner javaScriptRunner = orderedRunners.get(i);
         javaScriptRunner.dispose();
      }
   }

   /**
    * Dispose the JavaScriptRunner. So that the thread local can be re-used.
    *
    */
   public void dispose() {
      if (log.isDebugEnabled()) {
         log.debug("dispose()");
      }
      // Disposal is strictly LIFO per thread. A runner must be disposed on the thread that created
      // it, after every runner created later.
      List<JavaScriptRunnerFrame> runners = runnerStack.get();
      int size = runners.size();
      if (size == 0) {
         throw new RuntimeException("dispose() called but runners is empty");
      }
      // The top frame is popped before the identity check. A mismatched call still removes someone
      // else's frame, then throws.
      JavaScriptRunnerFrame frame = runners.remove(size - 1);
      if (this != frame.getRunner()) {
         log.error("dispose() called but runner on top of stack not this runner. Top of stack runner created by "+frame.getCreator());
         throw new RuntimeException("dispose() called but runner on top of stack not this runner. " +
               (log.isTraceEnabled()? "Runner created by "+frame.getCreator() : " Need to enable trace to get runner creation location."));

      }

   }

   /**
    * Create js Java object using scope. Used internally by AlraNo and
    * is also generally useful for users wishing to create Java objects in js scripts and following
    * AlraNo scoping
    */
   public Object newJSObject(Class<?> c) {
      return JSHelper.newClass(c, getScope());
   }

   private Object execute(JavaScriptContext cx, Object script, final String name,
         JSExecutionContext executionContext)
   {

      // setup error reporter so that the error exception is always thrown

      ErrorReporter oldReporter = cx.getErrorReporter();
      // Replaces the context's reporter for the duration of the call, so that Rhino errors and
      // runtime errors are thrown as AlraNoJavaScriptException. The finally block puts the old
      // reporter back, even when an exception is thrown.
      MyErrorReporter newReporter = new MyErrorReporter(oldReporter, script);
      cx.setErrorReporter(newReporter);


      try
      {
         if (log.isDebugEnabled()) log.debug("Executing script "+name+" ["+script+"]");
          // optimized for prebuilt JSScript
         if (script instanceof Script) {
            final Script jsscript = (Script) script;

            // make the execution context available to the thread while the script runs
            JSExecutionContext.ThreadExecutionContext.push(executionContext);
            try {
            return preparedScope.executeWithScope(new ScriptAction<Object, JavaScriptException> (cx, executionContext) {
                  public Object execute(Scriptable scope) throws JavaScriptException {
                     return jsscript.exec(getContext().getRhinoContext(), scope);
                  }});
            }
            catch(NullPointerException e)
            {
               throw new NullJavaScriptException();
            }
            finally {
               // The pop is paired with the push above. Skipping it would leave a stale execution
               // context on this thread for later scripts.
               JSExecutionContext.ThreadExecutionContext.pop();
            }
         }
         else
         {

            if (log.isDebugEnabled()) log.debug("Compiling and caching script! "+name+" ["+script+"]");
         // create script
            return execute(cx,new JSScript((String) script),name, executionContext);
         }
      } catch(EcmaError ee) {
         if (log.isDebugEnabled()) log.debug("EcmaError -- ScriptError: "+ee.getName()+":"+ee.getMessage()+" at("+
              ee.getLineNumber()+":"+ee.getColumnNumber()+")");
         // convert to same type as standard exception
         AlraNoJavaScriptException twee = new AlraNoJavaScriptException((AlraNoJavaScript)script,
                                             ee.getName(),
                                             ee.getMessage(),
                                             ee.getLineNumber(),
                                             ee.getColumnNumber());
         throw twee;
      } catch(Exception ge) {
         log.error("Exception occured.",ge);
         Object ex = ge;
         // A JavaScript throw wraps the thrown value. A thrown string becomes a script exception
         // that carries the line found by getExceptionLine. Any other thrown value is inspected
         // below.
         if(ge instanceof JavaScriptException) {
            ex = ((JavaScriptException)ge).getValue();
            if(ex instanceof String) {
               int line = ((AlraNoJavaScript)script).getExceptionLine(ge);
               // convert to same type as standard exception
               throw new AlraNoJavaScriptException(AlraNoJavaScriptException.getNestedException(),(AlraNoJavaScript)script,
                                                      name,(String)ex,line,-1);
            }
         }
         // A AlraNoJavaScriptException thrown from script, or raised by the reporter, is
         // rethrown as is after attaching the current nested exception.
         if (ex instanceof AlraNoJavaScriptException) {
            ((AlraNoJavaScriptException)ex).setNested(AlraNoJavaScriptException.getNestedException());
            throw (AlraNoJavaScriptException)ex;
         } else if (ex instanceof WrappedException) {
            WrappedException wex = (WrappedException)ex;
            Throwable wexCause = wex.getCause();
            AlraNoJavaScriptException twex = new AlraNoJavaScriptException(AlraNoJavaScriptException.getNestedException(),(AlraNoJavaScript) script, name,
                  UtilityAllCore.formatMessage("com.alvilin.core.script.js.internal_error",new String[]{wexCause.toString()})
                  ,wex.getLineNumber(),wex.getColumnNumber());
            twex.initCause(wexCause);
            throw twex;
         } else{
            // convert to same type as standard exception
            int line = ((AlraNoJavaScript)script).getExceptionLine(ge);
            AlraNoJavaScriptException scriptException = new AlraNoJavaScriptException(AlraNoJavaScriptException.getNestedException(),(AlraNoJavaScript) script, name,
                  UtilityAllCore.formatMessage("com.alvilin.core.script.js.internal_error",new String[]{ex.toString()})
                  ,line,-1);
            scriptException.initCause(ge);
            throw scriptException;
         }
      }
      finally {
         // reset the error reporter to the standard one
         cx.setErrorReporter(oldReporter);
      }
   }


   /**
    * Get Symbol table
    */
   public SymbolTable getSymbolTable() { return symbolTable; }

   /**
    * Set Symbol table
    */
   public void setSymbolTable(SymbolTable symbolTable) {
      this.symbolTable = symbolTable;
      // Kept both here for the getter and in the prepared scope, where scripts resolve it.
      preparedScope.setSymbolTable(symbolTable);
   }

   /**
    * Evaluate a JavaScript condition
    */
   public boolean evalCondition(Object script, String name, JSExecutionContext executionContext) {
       JavaScriptContext cx = JavaScriptContext.enter();
      try {
         Object ret = execute(cx,script,name, executionContext);
         // The result is converted with JavaScript truthiness, so values such as 0, "", null and
         // undefined evaluate to false.
         boolean b = JavaScriptContext.toBoolean(ret);
         return b;
      } finally {
         JavaScriptContext.exit();
      }
   }

   /**
    * Evaluate a JavaScript script, discarding its result
    */
   public void evalScript(Object script, String name, JSExecutionContext executionContext)
   {
      JavaScriptContext cx = JavaScriptContext.enter();
      try {
         execute(cx,script,name, executionContext);
      } finally {
         JavaScriptContext.exit();
      }
   }

   /**
    * Evaluate a JavaScript expression and return a string representation of the result
    */
   public String evalExpression(Object script, String name, JSExecutionContext executionContext) {
      // Always a String here, because the result-as-string flag is true.
      return (String)evalExpression(script, name, true, executionContext );
   }


   public Object evalExpression(Object script, String name,
         boolean returnResultAsString, JSExecutionContext executionContext)
   {
      JavaScriptContext cx = JavaScriptContext.enter();
      try
      {
         Object ret = execute(cx, script,name, executionContext);
         if (!returnResultAsString)
            return ret;
         // String conversion may call script toString methods, which need the execution context on
         // the thread. So the context is pushed again just for this conversion.
         JSExecutionContext.ThreadExecutionContext.push(executionContext);
         try {
           String resultString = JavaScriptContext.toString(ret);
           return resultString;
         } finally {
            JSExecutionContext.ThreadExecutionContext.pop();
         }
      }
      finally
      {
         JavaScriptContext.exit();
      }
   }

   /**
    * Run the AlraNo JavaScript interpreter in interactive mode.
    * Type end-of-file (Control-D) to exit.
    */
   public static void main(String[] args) throws Exception {
      LoggingInitializer.initLogging();
      // args[0] must be a Scope.Type constant name. Otherwise valueOf throws before any runner is
      // created.
      JavaScriptRunner runner = new JavaScriptRunner(Scope.Type.valueOf(args[0]));
      try {
         runner.interactiveEvaluation();
      } finally {
         runner.dispose();
      }
   }

   public void interactiveEvaluation()
   {
      // This enter() is never paired with an exit() in this method.
      JavaScriptContext cx = JavaScriptContext.enter();

      System.out.println("\n\nAlraNo JavaScript Shell\n\n");
      BufferedReader in = new BufferedReader( new InputStreamReader(System.in));
      // One scope for the whole run: what an input defines, the next inputs see.
      Scriptable scope = getScope();

      int lineno = 1;
      boolean hitEOF = false;
      while (!hitEOF) {

          final int startline = lineno;
          System.out.print("js> ");
          System.out.flush();

          // The source is accumulated across input lines until Rhino reports a complete statement.
          // Because of this, multi-line input is run as one unit, with startline as its first line
          // number.
          StringBuilder source = new StringBuilder("");
          // read lines until they form a compilable unit, input ends or reading fails
          while (true) {
            String newline;
            try {
                System.out.flush();
                newline = in.readLine();
            } catch (IOException ioe) {
               System.out.println(ioe.toString());
               // A read error ends only the current unit. The outer loop then evaluates whatever
               // was read and prompts again.
               break;
            }
            if (newline == null) {
                hitEOF = true;
                break;
            }
            source.append(newline).append("\n");
            lineno++;
            if (cx.stringIsCompilableUnit(source.toString())) {
                break;
            }
        }

        try {
           Object result = cx.evaluateString(scope, source.toString(), "<stdin>", startline, null);
           // Undefined results, such as those from statements, are not echoed. Other results go to
           // stderr, while the prompt goes to stdout.
           if (result != JavaScriptContext.getUndefinedValue()) {
             System.err.println(JavaScriptContext.toString(result));
           }
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
      }
      System.err.println();
   }

   public void setBpdExecutionContext(BPDExecutionContext bpdExecutionContext) {
      preparedScope.setBpdExecutionContext(bpdExecutionContext);
   }

   public void setBpdExecutionTreeNode(BPDExecutionTreeNode bpdExecutionTreeNode) {
      preparedScope.setBpdExecutionTreeNode(bpdExecutionTreeNode);
   }


   public static VersioningContext getCurrentVersioningContext() {
      return JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
   }

   public static VersioningContext getRootVersioningContext() {
      return JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
   }

   /**
    * Class that implements the Rhino error reporter
    *
    *
    */
   public static class MyErrorReporter implements ErrorReporter
   {

      private boolean errorReported;
      private String message;
      private String sourceName;
      private int line;
      private String lineSource;
      private int lineOffset;
      private final ErrorReporter oldReporter;
      private Object script;

      public MyErrorReporter(ErrorReporter oldReporter, Object script) {
         this.oldReporter = oldReporter;
         this.script = script;
      }


      /**
       * Warnings are recorded and then forwarded to the previous reporter. Errors and runtime
       * errors instead throw immediately and are never forwarded.
       */
      public void warning(String message, String sourceName, int line,
            String lineSource, int lineOffset)
      {
         if (log.isDebugEnabled()) log.debug("warning("+message+", "+sourceName+", "+line+", "+lineSource+", "+lineOffset+")");
         recordErrorInfo(message, sourceName, line, lineSource, lineOffset);
         oldReporter.warning(message, sourceName, line, lineSource, lineOffset);
      }

      public void error(String message, String sourceName, int line,
           String lineSource, int lineOffset)
     {
        if (log.isDebugEnabled()) log.debug("error("+message+", "+sourceName+", "+line+", "+lineSource+", "+lineOffset+")");
        recordErrorInfo(message, sourceName, line, lineSource, lineOffset);
        throw new AlraNoJavaScriptException((AlraNoJavaScript)script, sourceName, message, line, lineOffset);
     }

      public EvaluatorException runtimeError(String message,
            String sourceName, int line, String lineSource, int lineOffset)
      {
         if (log.isDebugEnabled()) log.debug("runtimeError("+message+", "+sourceName+", "+line+", "+lineSource+", "+lineOffset+")");
         // flag the fact that the runtime engine called this method
         recordErrorInfo(message, sourceName, line, lineSource, lineOffset);
         throw new AlraNoJavaScriptException((AlraNoJavaScript)script, sourceName, message, line, lineOffset);
      }

      /* Implementation method that sets the artifacts passed into this call
       * into the local variables accessible to the caller by getter methods
       */
      private void recordErrorInfo(String message, String sourceName, int line,
            String lineSource, int lineOffset)
      {
         this.message = message;
         this.sourceName = sourceName;
         this.line = line;
         this.lineSource = lineSource;
         this.lineOffset = lineOffset;
         errorReported = true;
      }

      /**
       * Retrieves arguments passed into the {@link #warning}, {@link #error} or {@link #runtimeError} method.
       */
      public String getMessage()
      {
         return message;
      }
      public String getSourceName()
      {
         return sourceName;
      }
      public int getLine()
      {
         return line;
      }
      public String getLineSource()
      {
         return lineSource;
      }
      public int getLineOffset()
      {
         return lineOffset;
      }

      /**
       * Returns true if the runtime engine invoked the {@link #warning}, {@link #error} or {@link #runtimeError} method.
       */
      public boolean isErrorReported()
      {
         return errorReported;
      }
   }

   /**
    * A runner plus, only with trace logging on, the stack trace of where it was created.
    */
   private class JavaScriptRunnerFrame {

      private final JavaScriptRunner runner;
      private String creator;
      public JavaScriptRunnerFrame(JavaScriptRunner runner) {
         this.runner = runner;
      }
      public void setCreator(String creator) {
         this.creator = creator;
      }
      public String getCreator() {
         return creator;
      }
      public JavaScriptRunner getRunner() {
         return runner;
      }

      public String toString() {
         return "JavaScriptRunner "+runner+" created by "+(creator==null? " 'need trace logging to get creator'" : creator);
      }
   }

   /**
    * A null context falls back to the versioning context of the current thread. Returns null after
    * logging if the loader cannot be obtained.
    */
   public static ClassLoader getJSClassLoader(VersioningContext context) {
      try {
         if (context == null)
            context = getCurrentVersioningContext();
         return ManagedAssetClassLoaderUtil.getManagedAssetClassLoader(context);
      } catch (AlraNoException e) {
         log.error(e);
         return null;
      }
   }
}
