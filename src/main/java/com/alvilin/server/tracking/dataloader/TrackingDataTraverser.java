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

/**
 * Traverses a given TrackingData instance and calls a visitor for the
 * corresponding entry.
 */
public class TrackingDataTraverser {
    /**
     * The tracking data visitor.
     */
    private TrackingDataVisitor visitor;

    /**
     * Calls the visitor for the given tracking data.
     * @param trackingData the given tracking data.
     * @param visitor the tracking data visitor.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void traverse(TrackingData trackingData, TrackingDataVisitor visitor)
            throws AlraNoException, LoaderException {
        // Store visitor.
        this.visitor = visitor;

        // Call the visitor for the current tracking data.
        visitor.visit(trackingData);

        // Traverse.
        traverse(trackingData);

        // Call visitor post-visit.
        visitor.postVisit(trackingData);
    }

    /**
     * Traverses the given tracking data.
     * @param trackingData the given tracking data.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    private void traverse(TrackingData trackingData)
            throws AlraNoException, LoaderException {
        // Performance tracing.
        int instId =
                PerformanceServerInstrumentations.traversal.begin("traverse(TrackingData)");
        // Each level wraps its loop in its own begin and end pair, so the timings nest, and a
        // failure part-way still ends the timer.
        try {
            // For each system data object, call the visitor and traverse.
            for (SystemData systemData : trackingData.getSystemData()) {
                // Order per child is visit, then its children, then postVisit. A visitor sees all
                // of a node's descendants between those two calls.
                visitor.visit(systemData);
                traverse(systemData);
                visitor.postVisit(systemData);
            }
        }
        finally {
            // Performance tracing.
            PerformanceServerInstrumentations.traversal.end(instId);
        }
    }

    /**
     * Traverses the given system data.
     * @param systemData the given system data.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    private void traverse(SystemData systemData)
            throws AlraNoException, LoaderException {
        // Performance tracing.
        int instId =
                PerformanceServerInstrumentations.traversal.begin("traverse(SystemData)");
        try {
            // For each task data object, call the visitor and traverse.
            for (Task task : systemData.getTask()) {
                visitor.visit(task);
                traverse(task);
                visitor.postVisit(task);
            }
        }
        finally {
            // Performance tracing.
            PerformanceServerInstrumentations.traversal.end(instId);
        }
    }

    /**
     * Traverses the given task data.
     * @param task the given task data.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    private void traverse(Task task)
            throws AlraNoException, LoaderException {
        // Performance tracing.
        int instId =
                PerformanceServerInstrumentations.traversal.begin("traverse(Task)");
        try {
            // For each group data object, call the visitor and traverse.
            for (Group group : task.getGroup()) {
                visitor.visit(group);
                traverse(group);
                visitor.postVisit(group);
            }
        }
        finally {
            // Performance tracing.
            PerformanceServerInstrumentations.traversal.end(instId);
        }
    }

    /**
     * Traverses the given group data.
     * @param group the given group data.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    private void traverse(Group group)
            throws AlraNoException, LoaderException {
        // Performance tracing.
        int instId =
                PerformanceServerInstrumentations.traversal.begin("traverse(Group)");
        try {
            // For each point data object, call the visitor and traverse.
            for (Point point : group.getPoint()) {
                visitor.visit(point);
                traverse(point);
                visitor.postVisit(point);
            }
        }
        finally {
            // Performance tracing.
            PerformanceServerInstrumentations.traversal.end(instId);
        }
    }

    /**
     * Traverses the given point data.
     * @param point the given point data.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    private void traverse(Point point)
            throws AlraNoException, LoaderException {
        // Performance tracing.
        int instId =
                PerformanceServerInstrumentations.traversal.begin("traverse(Point)");
        try {
            // Fields are leaves, so they get only visit, with no postVisit call.
            for (Field variable : point.getField()) {
                // Call the visitor for each variable data object.
                visitor.visit(variable);
            }
        }
        finally {
            // Performance tracing.
            PerformanceServerInstrumentations.traversal.end(instId);
        }
    }
}
