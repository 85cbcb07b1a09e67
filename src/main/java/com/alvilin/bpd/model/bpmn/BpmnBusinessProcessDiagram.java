package com.alvilin.bpd.model.bpmn;

import com.alvilin.bpd.component.BPDComponentException;

import java.util.Date;
import java.util.List;

/**
 * Root of the model: pools, notes and flows live here, and lookups by BpmnObjectId search the
 * whole diagram.
 */
public interface BpmnBusinessProcessDiagram extends BpmnObject {

    /**
     * Get the version
     */
    String getVersion();

    /**
     * Set the version
     *
     * @param newValue The new version
     */
    void setVersion(String newValue)
            throws BpmnException;

    /**
     * Get the author of the diagram
     */
    String getAuthor();

    /**
     * Set the author of the diagram
     *
     * @param newValue The new author
     */
    void setAuthor(String newValue)
            throws BpmnException;

    /**
     * Get the human language
     */
    String getLanguage();

    /**
     * Set the human language
     *
     * @param newValue The new human language
     */
    void setLanguage(String newValue)
            throws BpmnException;

    /**
     * Get the expression language
     */
    String getExpressionLanguage();

    /**
     * Set the expression language
     *
     * @param newValue The new expression language
     */
    void setExpressionLanguage(String newValue)
            throws BpmnException;

    /**
     * Get the query language
     */
    String getQueryLanguage();

    /**
     * Set the query language
     *
     * @param newValue The new query language
     */
    void setQueryLanguage(String newValue)
            throws BpmnException;

    /**
     * Get the creation date
     */
    Date getCreationDate();

    /**
     * Get the last modification date
     */
    Date getModificationDate();

    /**
     * Create a pool within the diagram
     *
     * @return The new pool
     */
    BpmnPool createPool();

    /**
     * Get the pool with id 'poolId'
     */
    BpmnPool getPool(BpmnObjectId poolId);

    /**
     * Get a list containing the pools of this diagram
     */
    List getPools();

    /**
     * Create a flow
     *
     * @param name            Name of the flow
     * @param source          Source of the flow
     * @param target          Target of the flow
     * @return The new flow
     */
    BpmnFlow createFlow(String name, BpmnFlowObject source, BpmnFlowObject target)
            throws BPDComponentException, BpmnException;

    /**
     * Get a list containing all flow objects
     *
     * @return a list containing the flow objects
     */
    List getAllFlowObjects();

    /**
     * Get a flow object given its internal id
     *
     * @param boId Internal id
     * @return The flow object
     */
    public BpmnFlowObject findFlowObjectById(BpmnObjectId boId);

    /**
     * Get a lane with a given internal id
     *
     * @param boId Internal id
     * @return The lane
     */
    BpmnLane findLaneWithId(BpmnObjectId boId);

    /**
     * Create a note
     *
     * @return The new note
     */
    BpmnNote createNote();

    /**
     * Get a note from its internal id
     *
     * @param noteId Selected note id
     * @return The note
     */
    BpmnNote getNote(BpmnObjectId noteId);

    /**
     * Get a list containing the notes of the diagram
     *
     * @return a list containing the note
     */
    List getNotes();

    /**
     * Finds the object with the specified id.
     *
     * @param id the BpmnObjectId to search for.
     * @return the object with the specified id if it is in this diagram, null otherwise
     */
    BpmnObject findObjectById(BpmnObjectId id);

}
