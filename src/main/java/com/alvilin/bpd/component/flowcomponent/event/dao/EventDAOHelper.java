package com.alvilin.bpd.component.flowcomponent.event.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.common.dao.CommonDAOHelper;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImplementation;

/**
 * Default persistence helper for event implementations; its methods do nothing. 
 * Different methods can be overridden depending on need.
 */
class EventDAOHelper extends CommonDAOHelper {
	/**
	 * Does nothing by default; subclasses override save for implementations with their own data.
	 */
	public void save(BPDEventImplementation model, BPDDAOContext context) throws BPDComponentException {
	}

	/**
	 * Does nothing by default; subclasses override remove where needed.
	 */
	public void remove(BPDEventImplementation model, BPDDAOContext context) throws BPDComponentException {
	}

	/**
	 * Does nothing by default; subclasses override restore where needed.
	 */
	public void restore(BPDEventImplementation model, BPDDAOContext context) throws BPDComponentException {
	}
}
