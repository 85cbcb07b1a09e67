/*
 * Collects, in flow object order, the event components of a diagram's flow objects whose first
 * event action has action type 11; a diagram with no such events yields an empty list.
 */
package com.alvilin.bpd.runtime.engine;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class BPDDAO {

	public static List<BPDEventImpl> findAdhocStartEvents(BPDBusinessProcessDiagram diagram) throws AlraNoException {
		List<BPDEventImpl> events = CollectionsFactory.newArrayList();
		for (Object o : diagram.getAllFlowObjects()) {
			// Every flow object is cast to BPDFlowObjectImpl, so any other implementation ends the
			// scan with a ClassCastException.
			BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) o;
			if (flowObject.getComponent() instanceof BPDEventImpl)  {
				BPDEventImpl event = (BPDEventImpl) flowObject.getComponent();
				// action type 11 marks an ad-hoc start event
				if (event.getEventActions().size() > 0 && ((BPDEventActionImpl) event.getEventActions().get(0)).getActionType().intValue() == 11) {
					// Only the first action is checked, and an event with no actions is skipped.
					events.add(event);
				}
			}
		}
		return events;
	}

}
