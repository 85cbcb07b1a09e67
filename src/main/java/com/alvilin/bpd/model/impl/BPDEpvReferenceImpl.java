/*
 * A reference to an Epv that belongs to a pool; its diagram and its removal both go through that
 * pool, which is fixed when the object is built.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewEpvReference;

public class BPDEpvReferenceImpl extends BPDEpvReferenceImplAG
            implements BPDViewEpvReference {
   private static final String ELEMENT_NAME = "BpdEpvReference";

   private final BPDPoolImpl parent;

   public BPDEpvReferenceImpl(BPDObjectIdImpl id, BPDPoolImpl parent) {
      super(id);
      this.parent = parent;
   }

   public String getElementName() { return ELEMENT_NAME; }

   public BPDPoolImpl getParent() { return parent; }

   public BpmnBusinessProcessDiagram getDiagram() { return parent.getDiagram(); }

   /**
    * The pool owns the reference list, so removal is passed to it.
    */
   public void remove() { parent.remove(this); }
}
