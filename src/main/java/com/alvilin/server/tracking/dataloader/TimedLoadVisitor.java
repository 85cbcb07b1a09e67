/*
 * Decorates each LoadVisitor visit and postVisit overload the same way: begin the shared visit
 * instrumentation period labelled with the method's signature, and time the super call in
 * wall-clock milliseconds. The elapsed value goes into that method's slot of timings, and the
 * period ends in finally. postVisit(TrackingData) also writes all eleven slots with their labels
 * into one debug log line. Each slot keeps only the latest call's duration, and the array belongs
 * to the visitor instance, so the log line reflects only calls this visitor received.
 */
package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.data.Field;
import com.alvilin.api.tracking.data.Group;
import com.alvilin.api.tracking.data.Point;
import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.Task;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;
import com.alvilin.server.tracking.loader.LoaderException;
import com.alvilin.server.tracking.loader.StoreException;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Adds timings to the LoaderVisitor
 *
 */    
public class TimedLoadVisitor extends LoadVisitor {
	private static final Logger log = Logger.getLogger(TimedLoadVisitor.class);

	/**
	 * Each index constant must match the position of its label in timingLabels; the log loop pairs
	 * them by index.
	 */
	private static final int VISIT_TRACKING_DATA = 0;
	private static final int VISIT_SYSTEM_DATA = 1;
	private static final int VISIT_TASK = 2;
	private static final int VISIT_GROUP = 3;
	private static final int VISIT_POINT = 4;
	private static final int VISIT_FIELD = 5;

	private static final int POST_VISIT_TRACKING_DATA = 6;
	private static final int POST_VISIT_SYSTEM_DATA = 7;
	private static final int POST_VISIT_TASK = 8;
	private static final int POST_VISIT_GROUP = 9;
	private static final int POST_VISIT_POINT = 10;

	private static final String [] timingLabels = {
		"visit_tracking_data",
		"visit_system_data",
		"visit_task",
		"visit_group",
		"visit_point",
		"visit_field",
		"post_visit_tracking_data",
		"post_visit_system_data",
		"post_visit_task",
		"post_visit_group",
		"post_visit_point"
	};
	
	/**
	 * One slot per index constant, 0 to 10; the loop in postVisit(TrackingData) reads
	 * timingLabels[i] for every i below this length, so both arrays must grow together. Slots
	 * never written print as 0.
	 */
	private long [] timings = new long[11];
	
    /**
     * Creates the LoadVisitor with the given userid as the ownerid of the objects that are created.
     *
     * @param userid
     */
    public TimedLoadVisitor(BigDecimal userid) {
		super(userid);
	}
    
	public void visit(TrackingData trackingData)
			throws LoaderException, AlraNoException {
		// The label string is what the visit period's "Method name" argument refers to; each
		// overload passes its own signature.
		int instId = PerformanceServerInstrumentations.visit.begin("visit(TrackingData)");
		try {
			// Elapsed time is recorded only on normal return; if super throws, the slot keeps its
			// earlier value while the period still ends.
			long then = System.currentTimeMillis();
			super.visit(trackingData);
			timings[VISIT_TRACKING_DATA] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}
  
	public void visit(SystemData systemData)
			throws AlraNoException, StoreException {
		int instId = PerformanceServerInstrumentations.visit.begin("visit(SystemData)");
		try {
			long then = System.currentTimeMillis();
			super.visit(systemData);
			timings[VISIT_SYSTEM_DATA] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}
  
	public void visit(com.alvilin.api.tracking.data.Task task)
			throws AlraNoException {
		int instId = PerformanceServerInstrumentations.visit.begin("visit(Task)");
		try {
			long then = System.currentTimeMillis();
			super.visit(task);
			// Overwritten rather than summed: if three tasks take 5, 7 and 2 ms in turn, this slot
			// ends at 2, not 14.
			timings[VISIT_TASK] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}

	public void visit(Group group)
			throws AlraNoException, StoreException {
		int instId = PerformanceServerInstrumentations.visit.begin("visit(Group)");
		try {
			long then = System.currentTimeMillis();
			super.visit(group);
			timings[VISIT_GROUP] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}

	public void visit(Point point)
			throws AlraNoException, StoreException {
		int instId = PerformanceServerInstrumentations.visit.begin("visit(Point)");
		try {
			long then = System.currentTimeMillis();
			super.visit(point);
			timings[VISIT_POINT] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}

	/**
	 * This class has no postVisit(Field) override, so index 5 has no post-visit counterpart.
	 */
	public void visit(Field field)
			throws AlraNoException	, StoreException {
		int instId = PerformanceServerInstrumentations.visit.begin("visit(Field)");
		try {
			long then = System.currentTimeMillis();
			super.visit(field);
			timings[VISIT_FIELD] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}

	public void postVisit(TrackingData trackingData)
			throws AlraNoException, LoaderException {
		int instId = PerformanceServerInstrumentations.visit.begin("postVisit(TrackingData)");
		try {
			long then = System.currentTimeMillis();
			super.postVisit(trackingData);
			// Stored before the log line is built, so this call's own slot is included and the
			// string building is left out of the figure.
			timings[POST_VISIT_TRACKING_DATA] = System.currentTimeMillis() - then;
			
			StringBuffer timingResults = new StringBuffer();
			for (int i=0; i < timings.length; i++) {
				timingResults.append(timingLabels[i]);
				timingResults.append(" : ");
				timingResults.append(timings[i]);
				// The line reads like "visit_tracking_data : 12 visit_system_data : 3 ..." with a
				// trailing space after the last value.
				timingResults.append(' ');
			}
			
			// No isDebugEnabled check here, so the string is built on every call even when debug
			// output is off.
			log.debug(timingResults.toString());
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}
  
	public void postVisit(SystemData systemData)
			throws AlraNoException, LoaderException {
		int instId = PerformanceServerInstrumentations.visit.begin("postVisit(SystemData)");
		try {
			long then = System.currentTimeMillis();
			super.postVisit(systemData);
			timings[POST_VISIT_SYSTEM_DATA] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}
  
	public void postVisit(com.alvilin.api.tracking.data.Task task)
			throws AlraNoException, LoaderException {
		int instId = PerformanceServerInstrumentations.visit.begin("postVisit(Task)");
		try {
			long then = System.currentTimeMillis();
			super.postVisit(task);
			timings[POST_VISIT_TASK] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}

	public void postVisit(Group group)
			throws AlraNoException, LoaderException {
		int instId = PerformanceServerInstrumentations.visit.begin("postVisit(Group)");
		try {
			long then = System.currentTimeMillis();
			super.postVisit(group);
			timings[POST_VISIT_GROUP] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}

	public void postVisit(Point point)
			throws AlraNoException, LoaderException {
		int instId = PerformanceServerInstrumentations.visit.begin("postVisit(Point)");
		try {
			long then = System.currentTimeMillis();
			super.postVisit(point);
			timings[POST_VISIT_POINT] = System.currentTimeMillis() - then;
		}
		finally {
			PerformanceServerInstrumentations.visit.end(instId);
		}
	}
}
