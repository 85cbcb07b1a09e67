/*
 * Opens a thread-level instrumentation period that covers one BPD instance, named by its
 * BigDecimal id. The period starts only while recording is on.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.instrumentation.POInstrumentationPeriod;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;
import com.alvilin.instrumentation.records.PORecord;

import java.math.BigDecimal;

public class BPDInstanceInstrumentationPeriod extends POInstrumentationPeriod {

	public BPDInstanceInstrumentationPeriod(InstrumentationContainer folder, String name) {
		super(folder, name);
		init(BPDInstanceInstrumentationPeriod.class);
	}

	/**
	 * When recording, a single PORecord tagged "BPD Instance" both starts the period and is added
	 * as its first record. The period id from ThreadInstrumentation is returned. When not
	 * recording, nothing is created and -1 is returned.
	 */
	public int begin(BigDecimal instanceId) {
		if (isRecording()) {
			InstrumentationRecord startRecord = new PORecord(this, "BPD Instance", instanceId, null);
			int periodId = ThreadInstrumentation.beginPeriod(startRecord);
			ThreadInstrumentation.addRecord(startRecord);
			return periodId;
		}
		return -1;
	}
}
