/*
 * Describes a diagram as a sized view object, joining the runtime diagram contract with view
 * geometry. The string constants name its properties as keys, covering descriptive metadata, the
 * folder id, the default pool, simulation scenarios and data filters. New pools and notes are
 * created through the diagram itself, and failures in either are reported as BpmnException.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;

public interface BPDViewBusinessProcessDiagram extends BPDViewObject,BPDViewDimension,BPDBusinessProcessDiagram
{
    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_AUTHOR = "author";
    public static final String PROPERTY_LANGUAGE = "language";
    public static final String PROPERTY_EXPRESSION_LANGUAGE = "expressionLanguage";
    public static final String PROPERTY_QUERY_LANGUAGE = "queryLanguage";
    public static final String PROPERTY_CREATION_DATE = "creationDate";
    public static final String PROPERTY_MODIFICATION_DATE = "modificationDate";

    public static final String PROPERTY_FOLDER_ID = "folderId";
    public static final String PROPERTY_DEFAULT_POOL = "defaultPool";

    public static final String PROPERTY_CURRENT_SIMULATION_SCENARIO = "currentSimulationScenario";
    public static final String PROPERTY_SIMULATION_SCENARIOS = "simulationScenarios";
    public static final String PROPERTY_DATA_FILTERS = "dataFilters";

    /**
     * A pool is created from a name and a size only; its place in the diagram is left to the
     * implementation.
     */
    public BPDViewPool createPool(String name,BPDViewSize size) throws BpmnException;
    /**
     * Unlike pools, notes take both a location and a size when they are created.
     */
    public BPDViewNote createNote(String text,BPDViewLocation location,BPDViewSize size) throws BpmnException;
}
