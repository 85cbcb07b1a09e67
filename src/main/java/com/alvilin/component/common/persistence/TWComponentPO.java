package com.alvilin.component.common.persistence;

import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <code>TWComponent</code>'s PO interface.
 *
 */
public interface TWComponentPO<T extends POType.Component<T>> {

    /**
     * Represents the logic in <code>ProcessChainEditor</code>
     * for deciding when to run a component to use the current
     * SwimLane. We can't see that component from here, so using this
     * name to represent that logic.
     */
    public static final String PROCESS_CHAIN_USE_CURRENT_SWIM_LANE = "";

    /**
     * Returns a <code>List</code> of
     * {@link com.alvilin.component.common.EndState}
     * possible states that this Component can terminate in.
     * The workflow intelligence will map the <code>EndState</code>
     * to the appropriate <code>ProcessLink</code>. For example, the
     * Approve Component may define "Approved"
     * and "Not Approved" as the <code>states</code>.
     * @return <code>List</code> of defined <code>EndStates</code>.
     * @throws AlraNoException Exception resulting from the operation.
     */
    List<EndState> getEndStates()
        throws AlraNoException ;

    /**
     * Append the resulting XML from marshaling the PO's data to
     * the passed org.jdom.Element.
     * @param xml The Element to append data to
     */
    void toXML(Element xml);

    /**
     * Returns the XML string generated from marshaling the PO's data.
     * @return Element to directly serialize to client
     */
    String toXMLString();

    /** Provides the ID for this component. */
    ID<T> getId();

    /**
     * Has this PO been locally modified?
     * @return  true if the PO has been locally modified since the last save, false otherwise.
     */
    boolean isLocallyModified();

    /** Clears locally modified state of this PO. */
    void clearLocalModificationState();

    /** Prepares the POFactory to save this PO. */
    void prepareSave();

    /**
     * Method called by a POFactory to sync a PO with the PO that was
     * just saved to the server.
     */
    void syncWithServer(Map bAttrsToUpdate);

    /**
     * Clones this PO.
     */
    TWComponentPO cloneTWComponentPO()
        throws AlraNoException;

    /** Returns the parent of this <code>TWComponentPO</code> */
    TWProcessItem getParent() ;

    /**
     * Exports the TWComponentPO into an XML Element.
     */
    void export(Element componentElem, ExportImportContext context)
        throws ExportImportException;

    /**
     * Overlays the TWComponentPO with data stored in XML Element.
     */
    void overlay(Element componentElem, ExportImportContext context)
        throws ExportImportException;

    /**
     * Assigns default values to TWComponentPO properties. This is
     * done after a TWComponentPO is created.
     *
     * @param processItemName the name of the process item who owns the
     * TWComponentPO.
     */
    void assignDefaultValues(java.lang.String processItemName)
        throws com.alvilin.core.AlraNoException;

    /** Indicates if all required fields are filled. */
    boolean requiredFieldsFilled();

    /**
     * Indicates if <code>TWComponentPO</code> creates
     * {@link EndState}s on the fly on request
     * @return true if the component creates <code>EndState</code>**
     */
    boolean canCreateEndStates();

    /**
     * Creates an on the <code>EndState</code>
     * @return the created <code>EndState</code>
     */
    EndState createEndState();

    /**
     * Returns the name of the <code>EndState</code> to be displayed
     * in UI components
     * @param endState the <code>EndState</code> to display
     * @return the root name of <code>EndState</code>
     */
    String displayEndState(EndState endState);

    /**
     * Notifies the component that an outgoing <code>ProcessLink</code>
     * has been removed (for example, because its target component has
     * been deleted). The <code>TWComponentPO</code> should remove any
     * <code>EndState</code>s that are associated with this <code>ProcessLink</code>.
     * @param link ProcessLink to be deleted.
     */
    void linkRemoved(TWProcessLink link);

    /**
     * Finds all <code>TWComponentPO</code> dependencies in 
     * <code>TWComponentPO</code> implementation.
     * @param refToSearch Reference to the PO to be found. If
     * null, all accessable dependencies should be found.
     * @param parentName the parent dotted path of the property being
     * checked. Useful for determining full dotted path names of objects.
     * @param deps List of PODependency objects.
     */
    void internalFindDependencies(
        ID refToSearch,
        String parentName,
        List<PODependency> deps);

    /**
     * Sets the record_state of this component and all it's
     * children to <code>recordState</code>
     * @param recordState new state
     */
    void setRecordStateRecursively(int recordState) ;

    /**
     * Called from PO Factory after <code>TWComponentPO</code>
     * was imported into ProcessItem's factory.
     * <code>TWComponentPO</code> can translate
     * Reference's itemId's as needed.
     * @param newRefs map of <code>[Reference, Reference]</code> Map
     * with old and new <code>Reference</code>s for PO's that were imported
     * into destination <code>ProcessItem</code>.
     * @return true, if update is applied. False otherwise.
     */
    boolean updateExternalDependencies(Map<Reference, Reference> newRefs) ;

    /**
     * If a component returns true from this method,
     * ExecutionContext of an executable process item which
     * runs this component will be saved each time after the clients activate points in the component.
     * Otherwise ExecutionContext of a component will be saved only after the first and the last activate points.
     * @return <code>true</code> if any activation causes ExecutionContext of a component to be saved.
     */
    boolean shouldAlwaysSaveExecutionContext();
}
