/*
 * Logs a single event for a BPD instance to the current thread's instrumentation. Unlike the
 * period class, it opens no period and returns no id.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.instrumentation.POInstrumentationPoint;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;
import com.alvilin.instrumentation.records.PORecord;

import java.math.BigDecimal;

public class BPDInstanceInstrumentationPoint extends POInstrumentationPoint {

	public BPDInstanceInstrumentationPoint(InstrumentationContainer folder, String name) {
		// Delegates with a null key.
		this(folder, name, null);
	}

	public BPDInstanceInstrumentationPoint(InstrumentationContainer folder, String name, String key) {
		super(folder, name, key);
		init(BPDInstanceInstrumentationPoint.class);
	}

	/**
	 * The record is built and added only while isRecording() is true. Otherwise the call does
	 * nothing.
	 */
	public void record(BigDecimal instanceId) {
		if (isRecording()) {
			InstrumentationRecord record = new PORecord(this, "BPD Instance", instanceId, null);
			ThreadInstrumentation.addRecord(record);
		}
	}
}
