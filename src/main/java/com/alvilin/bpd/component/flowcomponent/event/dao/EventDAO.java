/*
 * Persists an event flow component and the implementations attached to its event actions. save
 * first hands each action's implementation to a type-specific helper and then writes the event as
 * a new child element of the context's parent element. restore runs the other way, reading the
 * event's element and children before restoring the implementations, and remove touches only
 * implementations. processImplementations drives all three operations through an ExecuteMethod
 * callback, and it also sends every removed action and removed implementation to a helper's
 * remove.
 */
package com.alvilin.bpd.component.flowcomponent.event.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDCancelEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDCompensationEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImplementation;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDExceptionEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDInfoPathFormEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDInjectionEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDLinkEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDMessageEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDReceiveUpgradeEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDRuleEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDSendUpgradeEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTerminateEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTimerEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDRestoreVisitor;
import com.alvilin.bpd.model.impl.BPDSaveVisitor;
import com.alvilin.core.util.MessageCache;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class EventDAO extends BPDFlowComponentDAO {
	
	private static final Logger log = Logger.getLogger(EventDAO.class);
	
	public void save(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException {
		// The model must be a BPDEventImpl, or the cast fails.
		BPDEventImpl event = (BPDEventImpl)model;
		
		// Implementations are saved before the event XML is built. Removed actions and removed
		// implementations are passed to remove in the same pass rather than saved.
		processImplementations(new ExecuteMethod() {
			void execute(BPDEventImplementation implementation, BPDDAOContext context) throws BPDComponentException {
				findDAOHelper(implementation).save(implementation, context);
			}
		}, event, context);
		
		// The element is attached to the parent before its properties and children are written
		// into it. If a later step throws, the partly filled element stays in the parent's
		// content.
		Element newElement = event.createElement(event.getElementName());
		context.getParentElement().addContent(newElement);
		event.propertiesToXML(newElement);
		// The save visitor gets the new-diagram flag from the base class, which is true when the
		// model has no diagram.
		BPDSaveVisitor visitor = new BPDSaveVisitor(newElement, treatAsNewDiagram(model));
		try {
			event.visitChildren(visitor);
		}
		catch(BpmnException e) {
			throw new BPDComponentException(e);
		}
	}

	public void remove(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException {
		BPDEventImpl event = (BPDEventImpl)model;

		// Removing an event writes no XML. Each current implementation goes to its helper's
		// remove, and removed actions and implementations are removed too.
		processImplementations(new ExecuteMethod() {
			void execute(BPDEventImplementation implementation, BPDDAOContext context) throws BPDComponentException {
				findDAOHelper(implementation).remove(implementation, context);
			}
		}, event, context);
	}

	public void restore(BPDFlowComponentModel model, BPDDAOContext context) throws BPDComponentException {
		BPDEventImpl event = (BPDEventImpl)model;
		
        // The guard skips building the message string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("restore(...) name "+event.getFlowObject().getName());
        }
		
		// Reads the first child of the parent that has the event's element name, which is the same
		// name save used when it created the element.
		Element element = context.getParentElement().getChild(event.getElementName());
		try {
			event.propertiesFromXML(element);
		}
		catch(BpmnException e) {
			throw new BPDComponentException(e);
		}
		BPDRestoreVisitor visitor = new BPDRestoreVisitor(element);
		try {
			event.visitChildren(element, visitor);
		}
		catch(BpmnException e) {
			throw new BPDComponentException(e);
		}
		
		// Implementations are restored only after the event's properties and children have been
		// read. Removed implementations still go to remove here.
		processImplementations(new ExecuteMethod() {
			void execute(BPDEventImplementation implementation, BPDDAOContext context) throws BPDComponentException {
				findDAOHelper(implementation).restore(implementation, context);
			}
		}, event, context);
	}

	/**
	 * Actions in the current list get the callback's execute. Actions reported as removed get
	 * remove for their implementation instead. In both cases, the action's removed implementations
	 * are removed as well. An empty list does nothing.
	 */
	private void processImplementations(ExecuteMethod em, BPDEventImpl event, BPDDAOContext context) throws BPDComponentException {
		List actions = event.getEventActions();
		for (int i = 0; i < actions.size(); i++) {
			BPDEventActionImpl eventAction = (BPDEventActionImpl)actions.get(i);
			processEventAction(em, eventAction, context);
		}

		List removedActions = event.getRemovedEventActions(true);
		for (int i = 0; i < removedActions.size(); i++) {
			BPDEventActionImpl eventAction = (BPDEventActionImpl)removedActions.get(i);
			removeEventAction(em, eventAction, context);
		}
	}
	
	private void processEventAction(ExecuteMethod em, BPDEventActionImpl eventAction, BPDDAOContext context) throws BPDComponentException {
		BPDEventImplementation implementation = eventAction.getImplementation();
		// An action with no implementation is skipped, but its removed implementations are still
		// processed.
		if (implementation != null) {
			em.execute(implementation, context);
		}
		processRemovedImplementations(em, eventAction, context);
	}

	private void removeEventAction(ExecuteMethod em, BPDEventActionImpl eventAction, BPDDAOContext context) throws BPDComponentException {
		BPDEventImplementation implementation = eventAction.getImplementation();
		if (implementation != null) {
			em.remove(implementation, context);
		}
		processRemovedImplementations(em, eventAction, context);
	}
	
	/**
	 * Every entry goes to remove whichever operation is running, so a save or restore also removes
	 * implementations that were dropped from this action.
	 */
	private void processRemovedImplementations(ExecuteMethod em, BPDEventActionImpl eventAction, BPDDAOContext context) throws BPDComponentException {
		List removedImplementations = eventAction.getRemovedImplementations(true);
		for (int j = 0; j < removedImplementations.size(); j++) {
			BPDEventImplementation eventImplementation = (BPDEventImplementation)removedImplementations.get(j);
			em.remove(eventImplementation, context);
		}
	}
		
	/**
	 * Callback carrying the per-operation step. execute is the save, restore or remove chosen by
	 * the caller, while remove always delegates to the helper's remove. It is an inner class so it
	 * can reach findDAOHelper.
	 */
	private abstract class ExecuteMethod {
		abstract void execute(BPDEventImplementation implementation, BPDDAOContext context) throws BPDComponentException;
		void remove(BPDEventImplementation implementation, BPDDAOContext context) throws BPDComponentException {
			findDAOHelper(implementation).remove(implementation, context);
		}
	}
	
	/**
	 * Chooses a helper by the implementation's runtime type. Message actions get
	 * MessageEventDAOHelper, and every other listed type gets the do-nothing EventDAOHelper. A new
	 * helper is created on each call, and the checks run in order, so the first matching type
	 * wins.
	 */
	private EventDAOHelper findDAOHelper(BPDEventImplementation implementation) throws BPDComponentException {
		if (implementation instanceof BPDCancelEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDCompensationEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDExceptionEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDLinkEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDMessageEventActionImpl) {
			return new MessageEventDAOHelper();
		}
		else if (implementation instanceof BPDRuleEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDTerminateEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDTimerEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDTrackingEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDReceiveUpgradeEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDInjectionEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDSendUpgradeEventActionImpl) {
			return new EventDAOHelper();
		}
		else if (implementation instanceof BPDInfoPathFormEventActionImpl) {
			return new EventDAOHelper();
		}

		// Any type not listed ends here, with a localized message built from the implementation's
		// class name.
		throw new BPDComponentException(
			MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.no_dao_helper_for_class",
													implementation.getClass().getName()));
	}
}
