package com.alvilin.component.twswitch.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.twswitch.persistence.TWSwitch;
import com.alvilin.component.twswitch.persistence.TWSwitchCondition;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.server.core.CoreException;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This worker implements the execution logic of the switch object.
 * The switch consists of a chain of component conditions that are evaluated
 * one after the other in sequence, in the order of the switch's condition list.
 * If a switch condition evaluates to true, then the corresponding end state of that switch condition is returned.
 * If all switch conditions evaluate to false, or there are no conditions, then a DEFAULT end state is returned.
 */
public class SwitchWorker extends TWComponentWorkerImpl {

  protected String componentName;

  protected String processItemName;

  private static final Category logCat = Logger.getLogger(SwitchWorker.class.getName());

  /**
   * Constructor is protected, so workers are expected to be created through SwitchWorkerFactory.
   */
  protected SwitchWorker(String componentName) {
    this.componentName = componentName;
  }

  public void setProcessItemName(String processItemName) {
    this.processItemName = processItemName;
  }

  /**
   * Evaluates the switch conditions and continues with the end state of the first one that holds.
   * @param componentPO the switch component PO.
   * @return the result of {@link com.alvilin.component.common.worker.TWComponentWorkerImpl#continueWithEndState continueWithEndState()}
   * for the selected end state.
   * @throws BusinessDelegateException
   * @throws TWComponentWorkerException
   */
  public TWComponentWorkerResult doJob(TWComponentPO componentPO)
          throws BusinessDelegateException, TWComponentWorkerException {
    if (logCat.isDebugEnabled()) {
      logCat.debug("SwitchWorker.doJob()");
    }
    try {
      // Cast fails with ClassCastException if the factory hands this worker any PO that is not a
      // TWSwitch.
      TWSwitch twswitch = (TWSwitch) componentPO;
      List conditions = twswitch.getSwitchConditions();
      boolean found = false;
      workerContext.getSymbolTable();
      TWSwitchCondition condition = null;
      try {
        // Conditions are tried in list order and the loop stops at the first true one, so earlier
        // conditions take priority over later ones that would also hold.
        for (Iterator it = conditions.listIterator(); it.hasNext();) {
          condition = (TWSwitchCondition) it.next();
          final String cond = condition.getCondition();
          // compiled scripts are cached on the switch, keyed by condition text
          Object script = twswitch._compiled.get(cond);
          if (script == null) {
            script = new JSScript(cond);
            twswitch._compiled.put(cond, script);
          }
          found = workerContext.getExecutionContext().evalCondition(script, "Switch Condition: " + twswitch.getId());
          if (found) { break; }
        }
      } catch (CoreException ce) {
        throw new TWComponentWorkerException(ce);
      }
      EndState endState = null;
      // Condition is only read here when found is true, so it always refers to the condition that
      // matched, never the last one tried.
      if (found) {
        endState = new EndState(condition.getEndStateId(), condition.getCondition());
      } else {
        // An empty condition list or all-false conditions both lead here; callers must wire an end
        // state with the id DEFAULT.
        endState = new EndState("DEFAULT", "DEFAULT");
      }
      if (logCat.isDebugEnabled()) {
        logCat.debug("SwitchWorker.doJob(), endState = " + endState);
      }
      return continueWithEndState(endState);
    } catch (CoreException ce) {
      throw new TWComponentWorkerException(ce);
    } catch (AlraNoException twe) {
      throw new TWComponentWorkerException(twe);
    }
  }

  static final long serialVersionUID = -2338732420441707933L;
}
