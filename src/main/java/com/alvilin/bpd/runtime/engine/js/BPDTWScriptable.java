package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.script.js.AbstractTWScriptable;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.NamespaceScriptableFactory;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

/**
 * The tw object for BPD scripts. Adds the BPD specific namespaces
 * (local, system, epv, message) to the base namespaces.
 */
public class BPDTWScriptable extends AbstractTWScriptable {
  /**
   * The tw root object for BPD scripts; the engine must set the execution context and tree node
   * before any namespace is created.
   */
  private static final long serialVersionUID = 4752423453878573219L;
  private static final Logger logger = Logger.getLogger(BPDTWScriptable.class);

  private BPDExecutionContext bpdExecutionContext;

  private BPDExecutionTreeNode bpdExecutionTreeNode;

  public BPDTWScriptable() {
  }

  /**
   * @see com.alvilin.core.script.js.TWScriptableObject#getClassName()
   */
  public String getClassName() {
    return "BPDTW";
  }

  /**
   * @see com.alvilin.core.script.js.AbstractTWScriptable#registerNamespaces()
   */
  @Override
  public void registerNamespaces() {
    // Register the base namespaces
    super.registerNamespaces();

    // Register BPD specific namespaces.

    /**
     * Register the local symbol table.
     */
    registerNamespace(
        "local",
            new NamespaceScriptableFactory<BPDTWLocalScriptable>() {
              // Each factory reads the fields when the namespace is created, not when it is
              // registered, so the setters may be called after registerNamespaces().
              public BPDTWLocalScriptable create(Scriptable scope) {
                BPDTWLocalScriptable namespace = JSHelper.newClass(BPDTWLocalScriptable.class, scope);
                namespace.setSymbolTable(bpdExecutionTreeNode.getLocalSymbolTable());
                return namespace;
              }
            });

    /**
     * Register BPD System variables
     */
    registerNamespace(
            "system",
            new NamespaceScriptableFactory<BPDTWSystemScriptable>() {
              public BPDTWSystemScriptable create(Scriptable scope) {
                BPDTWSystemScriptable namespace = JSHelper.newClass(BPDTWSystemScriptable.class, scope);
                namespace.setBpdExecutionContext(bpdExecutionContext);
                namespace.setBpdExecutionTreeNode(bpdExecutionTreeNode);
                return namespace;
              }
            });

    /**
     * Register BPD Epvs
     */
    registerNamespace(
            "epv",
            new NamespaceScriptableFactory<BPDTWEpvNamespaceScriptable>() {
              public BPDTWEpvNamespaceScriptable create(Scriptable scope) {
                BPDTWEpvNamespaceScriptable namespace = JSHelper.newClass(BPDTWEpvNamespaceScriptable.class, scope);
                namespace.setBpdExecutionContext(bpdExecutionContext);
                try {
                    // Assumes the diagram is a BPDBusinessProcessDiagramImpl, otherwise this
                    // throws ClassCastException.
                    BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl)bpdExecutionTreeNode.getDiagram();
                    namespace.setValidEpvRefs(bpd.getVersioningContext(), bpd.getValidEpvRefs());
                }
                catch( AlraNoException ex) {
                    // The factory interface cannot throw checked exceptions, so the failure is
                    // rethrown as unchecked.
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
                }
                return namespace;
              }
            });

    /**
     * Register BPD System message variables
     */
    registerNamespace(
            "message",
            new NamespaceScriptableFactory<BPDTWMessageScriptable>() {
              public BPDTWMessageScriptable create(Scriptable scope) {
                // With no message values the factory returns null instead of an empty namespace.
                if(null != bpdExecutionTreeNode.getMessageValues()) {
                  BPDTWMessageScriptable namespace = JSHelper.newClass(BPDTWMessageScriptable.class, scope);
                  namespace.setMessageValues(bpdExecutionTreeNode.getMessageValues());
                  return namespace;
                }
                else return null;
              }
            });
  }

  /**
   * @see BPDExecutionContext
   * It is the job of the BPD runtime engine to set the execution context to this class.
   *
   * @param executionContext The execution context for the BPD
   */
  public void setBpdExecutionContext(BPDExecutionContext executionContext) {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: setBpdExecutionContext(), bpdExecutionContext = " + executionContext);
    }
    this.bpdExecutionContext = executionContext;
    if (logger.isDebugEnabled()) {
      logger.debug("END: setBpdExecutionContext()");
    }
  }

  /**
   * @see BPDExecutionTreeNode.
   * It is the responsibility of the BPD Engine to set the bpd execution tree node
   *
   * @param treeNode The current executing node in the BPD
   */
  public void setBpdExecutionTreeNode(BPDExecutionTreeNode treeNode) {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: setBpdExecutionTreeNode(), bpdExecutionTreeNode = " + treeNode);
    }
    this.bpdExecutionTreeNode = treeNode;
    if (logger.isDebugEnabled()) {
      logger.debug("END: setBpdExecutionTreeNode()");
    }
  }
}
