/*
 * An expression bean attached to a parent properties object, from which it takes its diagram;
 * setParent lets it be attached to another parent.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.bpd.model.view.BPDViewExpression;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class BPDExpressionImpl extends BPDExpressionImplAG
   implements BPDViewExpression, Serializable {
   private static final Logger log = Logger.getLogger(BPDExpressionImpl.class);

   static final String ELEMENT_NAME = "Expression";

   private BPDViewBeanProperties parent;


   public BPDExpressionImpl(BPDObjectIdImpl objectId, BPDViewBeanProperties parent) {
      super(objectId);
      this.parent = parent;
   }

   public String getElementName() {
      return ELEMENT_NAME;
   }

   /**
    * A detached expression, one with a null parent, has no diagram and returns null.
    */
   public BpmnBusinessProcessDiagram getDiagram() {
      if (parent != null) {
         return parent.getDiagram();
      } else {
         return null;
      }
   }

   public void setParent(BPDViewBeanProperties parent) {
      this.parent = parent;
   }
}
