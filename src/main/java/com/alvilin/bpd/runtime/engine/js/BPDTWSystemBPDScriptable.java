package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWScriptableObject;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Bean for system.bpd variables available to bpd scripts
 */
public class BPDTWSystemBPDScriptable extends TWScriptableObject {
   /**
    * Exposes instanceId, id, name and a read-write dueDate for the running process to scripts.
    */
   private static final long serialVersionUID = -7945856586958276296L;

   private static final Logger logger = Logger.getLogger(BPDTWSystemBPDScriptable.class);

  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "BPDTWSystemBPD"));
    }

  public String getClassName() {
        return "BPDTWSystemBPD";
    }

  private BPDExecutionContext bpdExecutionContext;
  private BPDExecutionTreeNode bpdExecutionTreeNode;
  private TWDateSCR dueDate;

  /**
   * Returns the instance ID of this PIID.
   *
   * @return the instance ID.
   */
  public String jsGet_instanceId() {
    // bpdExecutionContext must be set first, otherwise this throws NullPointerException.
    return bpdExecutionContext.getInstanceId().getData().toString();
  }

  /**
   * Returns the id of the Process that this execution context is associated with.
   *
   * @return the process id.
   * @throws com.alvilin.core.AlraNoException
   */
  public String jsGet_id() throws AlraNoException {
    return ID.toExternalString(bpdExecutionTreeNode.getDiagramId());
  }

  /**
   * Returns the name of the BPD.
   * @return the name of the BPD.
   *
   * @throws com.alvilin.core.AlraNoException
   */
  public String jsGet_name() throws AlraNoException {
    return bpdExecutionTreeNode.getDiagramName();
  }

  public TWDateSCR jsGet_dueDate() {
    // Caches the wrapper built on first read; with no due date set this returns null and builds
    // nothing.
    if (dueDate == null && bpdExecutionContext.getDueDate() != null) {
      dueDate = JSHelper.newClass(TWDateSCR.class, this);
      dueDate.setDate(bpdExecutionContext.getDueDate());
    }
    return dueDate;
  }

  public void jsSet_dueDate(Object date) {
    if (date instanceof TWDateSCR) {
      // Stores a copy as a Timestamp; the cache is cleared so the next read builds a fresh wrapper
      // from the stored value.
      bpdExecutionContext.setDueDate(new Timestamp(((TWDateSCR)date).getDate().getTime()));
      dueDate = null;
    }
    else if (date != null) {
      throw Context.reportRuntimeError("dueDate can only be set to dates (TWDate)");
    }
  }


    /**
   * @see com.alvilin.bpd.runtime.engine.BPDExecutionContext
   * It is the job of the BPD runtime engine to set the execution context to this class.
   *
   * @param bpdExecutionContext The execution context for the BPD
   */
  public void setBpdExecutionContext(BPDExecutionContext bpdExecutionContext) {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: setBpdExecutionContext(), bpdExecutionContext = " + bpdExecutionContext);
    }
    this.bpdExecutionContext = bpdExecutionContext;
  }


  /**
   * @see com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode
   * It is the responsibility of the BPD Engine to set the bpd execution tree node
   *
   * @param bpdExecutionTreeNode The current executing node in the BPD
   */
  public void setBpdExecutionTreeNode(BPDExecutionTreeNode bpdExecutionTreeNode) {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: setBpdExecutionTreeNode(), bpdExecutionTreeNode = " + bpdExecutionTreeNode);
    }
    this.bpdExecutionTreeNode = bpdExecutionTreeNode;
  }
}
