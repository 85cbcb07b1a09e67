package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.data.Field;
import com.alvilin.api.tracking.data.Group;
import com.alvilin.api.tracking.data.Point;
import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.Task;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.loader.LoaderException;

/**
 * A visitor interface to walk across tracking data.
 */
public interface TrackingDataVisitor {
    /**
     * Visits tracking data.
     * @param trackingData the tracking data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void visit(TrackingData trackingData)
            throws AlraNoException, LoaderException;

    /**
     * Visits tracking data in post-order.
     * @param trackingData the tracking data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void postVisit(TrackingData trackingData)
            throws AlraNoException, LoaderException;

    /**
     * Visits system data.
     * @param systemData the system data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void visit(SystemData systemData)
            throws AlraNoException, LoaderException;

    /**
     * Visits system data in post-order.
     * @param systemData the system data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void postVisit(SystemData systemData)
            throws AlraNoException, LoaderException;

    /**
     * Visits task data.
     * @param task the task data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void visit(Task task)
            throws AlraNoException, LoaderException;

    /**
     * Visits task data in post-order.
     * @param task the task data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void postVisit(Task task)
            throws AlraNoException, LoaderException;

    /**
     * Visits group data.
     * @param group the group data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void visit(Group group)
            throws AlraNoException, LoaderException;

    /**
     * Visits group data in post-order.
     * @param group the group data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void postVisit(Group group)
            throws AlraNoException, LoaderException;

    /**
     * Visits point data.
     * @param point the point data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void visit(Point point)
            throws AlraNoException, LoaderException;

    /**
     * Visits point data in post-order.
     * @param point the point data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void postVisit(Point point)
            throws AlraNoException, LoaderException;

    /**
     * Visits variable data.
     * @param variable the variable data to visit.
     * @throws com.alvilin.core.AlraNoException
     *
     * @throws com.alvilin.server.tracking.loader.LoaderException
     *
     */
    public void visit(Field variable)
            throws AlraNoException, LoaderException;

    /**
     * A stub class to implement a TrackingDataVisitor.
     */
    public static class Stub implements TrackingDataVisitor {
        /**
         * {@inheritDoc}
         */
        public void visit(TrackingData trackingData)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void postVisit(TrackingData trackingData)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void visit(SystemData systemData)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void postVisit(SystemData systemData)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void visit(Task task)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void visit(Group group)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void postVisit(Task task)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void postVisit(Group group)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void visit(Point point)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void postVisit(Point point)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }

        /**
         * {@inheritDoc}
         */
        public void visit(Field variable)
                throws AlraNoException, LoaderException {
            // Stub - empty.
        }
    }
}
