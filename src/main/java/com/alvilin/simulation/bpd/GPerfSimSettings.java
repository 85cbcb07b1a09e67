/*
 * Holds the settings for one GPerf simulation run: starting task and instance ids, a setup XML
 * element with its string form, and an output mode. The setup is kept twice, as a transient
 * element and as a string, so it survives serialization and is parsed again on first use. When
 * transfer to the performance server is off, the calls go in order: beforeSimulationStart opens a
 * gzipped temp file, callers write through getWriter, afterSimulationEnd closes it, and
 * getSimulationData reads the whole file back. When transfer is on, getSimulationData returns an
 * empty array.
 */
package com.alvilin.simulation.bpd;

import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.core.XMLUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Settings to configure a GPerf simulation with.
 *
 */
public class GPerfSimSettings implements Serializable {

    private static final Logger logger = Logger.getLogger(GPerfSimSettings.class);

    private static final long serialVersionUID = 1L;

    /**
     * Both starting ids default to 50000 until setStartTaskId or setStartInstanceId replaces them.
     */
    int startingTaskId = 50000;
    int startingInstanceId = 50000;

    /**
     * Transient, so it is null after deserialization until getSetup rebuilds it from setupXml.
     */
    private transient Element setup;

    /**
     * Serialized form of setup, kept in step with it by setSetup.
     */
    private String setupXml;

    private boolean transferToPerformanceServer = true;

    /**
     * Transient output state that exists only after beforeSimulationStart, and only when transfer
     * is off and temp file creation succeeded.
     */
    private transient File outputFile;

    private transient BufferedWriter writer;

    private VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> processFlowsTrackingGroupWrapper;

    /**
     * Synchronized so the lazy parse and setSetup do not interleave. On a parse failure it logs
     * and returns null, and because setup stays null the next call tries to parse again.
     */
    public synchronized Element getSetup() {
        if (setup == null && setupXml != null)
            try {
                this.setup = XMLUtilities.stringToElement(setupXml);
            } catch (JDOMException e) {
                logger.error("Exception in getSetup", e);
            }
        return setup;
    }

    public synchronized void setSetup(Element setup) {
        this.setup = setup;
        this.setupXml = XMLUtilities.getXMLAsString(setup);
    }

    /**
     * The first process element whose id equals the external form of processId, or whose name
     * matches ignoring case, wins; only its flowObject children are searched, and null is returned
     * if nothing matches.
     */
    public Element getFlowObjectSettings(ID processId, String processName, String flowObjectId) {
        String externalProcessId = ID.toExternalString(processId);

        List children = getSetup().getChildren("process");
        Iterator iter = children.iterator();

        while (iter.hasNext()) {
            Element child = (Element) iter.next();

            // For example, processName "Order" matches an element named "ORDER" even when its id
            // differs.
            if (externalProcessId.equals(child.getAttributeValue("id")) || child.getAttributeValue("name").equalsIgnoreCase(processName)) {
                children = child.getChildren("flowObject");
                iter = children.iterator();
                break;
            }
        }

        // Either the matching process's flow objects, or an exhausted iterator if no process matched
        while (iter.hasNext()) {
            Element child = (Element) iter.next();

            // Flow object ids are compared ignoring case.
            if (child.getAttributeValue("id").equalsIgnoreCase(flowObjectId)) {
                return child;
            }
        }
        return null;
    }

    public int getStartingInstanceId() {
        return startingInstanceId;
    }

    public int getStartingTaskId() {
        return startingTaskId;
    }

    public void setStartInstanceId(int instanceId) {
        startingInstanceId = instanceId;
    }

    public void setStartTaskId(int taskId) {
        startingTaskId = taskId;
    }

    public boolean isTransferToPerformanceServer() {
        return transferToPerformanceServer;
    }

    public void setTransferToPerformanceServer(boolean transferToPerformanceServer) {
        this.transferToPerformanceServer = transferToPerformanceServer;
    }

    /**
     * Open a gzipped temporary output file and its writer if the {@link #transferToPerformanceServer}
     * setting is false.
     */
    public void beforeSimulationStart() {
        if (!isTransferToPerformanceServer()) {
            try {
                // If this fails, both fields are reset to null, so afterSimulationEnd skips
                // closing and getWriter returns null.
                outputFile = File.createTempFile("GHD", ".gz");
                writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(
                        outputFile))));
            } catch (IOException e) {
                Logger.getLogger(GPerfSimSettings.class).error(e);
                outputFile = null;
                writer = null;
            }
        }

    }

    public BufferedWriter getWriter() {
        return writer;
    }

    /**
     * Close the output writer if the {@link #transferToPerformanceServer} setting is
     * false and an output file was created.
     */
    public void afterSimulationEnd() {
        if (!isTransferToPerformanceServer() && outputFile != null) {
            try {
                // Closing the writer also closes the gzip stream, which writes its trailer, so
                // this must run before getSimulationData reads the file.
                writer.close();
            } catch (IOException e) {
                Logger.getLogger(GPerfSimSettings.class).error(e);
            }
        }
    }

    /**
     * Returns the raw gzipped bytes of the whole file, or an empty array when transferring or when
     * reading fails.
     */
    public byte[] getSimulationData() {
        if (isTransferToPerformanceServer())
            return new byte[0];

        try (RandomAccessFile raf = new RandomAccessFile(outputFile, "r")) {
            // The buffer is sized to the full file length so readFully fills it in one call.
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            return data;
        } catch (FileNotFoundException e) {
            Logger.getLogger(GPerfSimSettings.class).error(e);
            return new byte[0];
        } catch (IOException e) {
            Logger.getLogger(GPerfSimSettings.class).error(e);
            return new byte[0];
        }
    }

    /**
     * The setup and the output file are not included.
     */
    public String toString() {
        return "GPerfSimSettings(" + "startingTaskId=" + startingTaskId + ", " + "startingInstanceId=" + startingInstanceId + ", " + "transferToPerformanceServer="
                + transferToPerformanceServer + ")";
    }

    public void setProcessFlowsTrackingGroupWrapper(VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> value) {
        processFlowsTrackingGroupWrapper = value;
    }

    public VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> getProcessFlowsTrackingGroupWrapper() {
        return processFlowsTrackingGroupWrapper;
    }
}
