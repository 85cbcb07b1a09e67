/*
 * Runtime tracked field of a pool: a named value of one of three types, computed by an expression.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnTrackedField;

public interface BPDTrackedField extends BpmnTrackedField {

	/**
	 * These are the Integer codes that getType returns and that BPDPool.createTrackedField takes:
	 * string is 0, number is 1 and date-time is 2.
	 */
	public static final Integer STRING_TYPE = 0;
	public static final Integer NUMBER_TYPE = 1;
	public static final Integer DATETIME_TYPE = 2;
	public String getName();
	public void setName(String name) throws BpmnException;
	public Integer getType();
	public BPDExpression getValueExpression();
	public void remove() throws BpmnException;
}
