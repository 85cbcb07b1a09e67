package com.alvilin.bpd.component.flowcomponent.gateway.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDGatewayImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDRestoreVisitor;
import com.alvilin.bpd.model.impl.BPDSaveVisitor;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * Saves and restores a gateway as an XML child element of the context's parent element.
 */
public class GatewayDAO extends BPDFlowComponentDAO
{
   private static final Category logger = Category
         .getInstance(GatewayDAO.class);

   /**
    * Saves a FlowObject and its components.
    *
    * @param model the FlowObject to be saved
    * @param context a BPDDAOContext with all the information needed for loading and saving a FlowObject
    */
   public void save(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException
   {
      BPDGatewayImpl gateway = (BPDGatewayImpl) model;
      Element newElement = gateway.createElement(gateway.getElementName());
      // The new element is attached before the properties and children are written into it.
      context.getParentElement().addContent(newElement);
      gateway.propertiesToXML(newElement);
      // Whether the diagram is treated as new is passed to the visitor, which affects how children
      // are saved.
      BPDSaveVisitor saveVisitor = new BPDSaveVisitor(newElement, treatAsNewDiagram(model));
      try
      {
         gateway.visitChildren(saveVisitor);
      }
      catch (BpmnException e)
      {
         throw new BPDComponentException(e);
      }
   }

   /**
    * Does nothing.
    *
    * @param model the FlowObject
    * @param context a BPDDAOContext with all the information needed for loading and saving a FlowObject
    */
   public void remove(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException
   {

   }

   /**
    * Loads a FlowObject and its components from the parent XML element.
    *
    * @param model the FlowObject to be loaded
    * @param context a BPDDAOContext with all the information needed for loading and saving a FlowObject
    */
   public void restore(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException
   {
      BPDGatewayImpl gateway = (BPDGatewayImpl) model;
      if (logger.isDebugEnabled())
      {
         logger.debug("restore(...) name " + gateway.getFlowObject().getName());
      }

      // Expects a child with the gateway's element name; if none exists the element passed on is
      // null.
      Element element = context.getParentElement().getChild(gateway.getElementName());

      try
      {
         // Properties are read before children are visited, mirroring the order used in save.
         gateway.propertiesFromXML(element);
      }
      catch (BpmnException e)
      {
         throw new BPDComponentException(e);
      }

      // Both restore steps wrap BpmnException in BPDComponentException, so callers see a single
      // exception type.
      BPDRestoreVisitor restoreVisitor = new BPDRestoreVisitor(element);
      try
      {
         gateway.visitChildren(element, restoreVisitor);
      }
      catch (BpmnException e)
      {
         throw new BPDComponentException(e);
      }
   }

}
