package com.alvilin.component.common.persistence;

import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.EndState;
import com.alvilin.core.AlraNoException;

/**
 * Implementation of <code>TWComponentPO</code>.
 * Subclasses of this class are POT's.
 *
 */
public abstract class TWComponentPOImpl<T extends POType.Component<T>> extends AbstractRootPO<T> implements TWComponentPO<T> {

    /**
     * No defaults by default; subclasses override when a new PO needs initial values.
     */
    public void assignDefaultValues(String processItemName)
        throws AlraNoException {
    }
    /**
     * Sets the parent of this TWComponentPO */
    public void setParent(TWProcessItem parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent of this component.
     * @return the parent of this component
     */
    public TWProcessItem getParent() {
        return parent;
    }

    /**
     * Indicates if <code>TWComponentPO</code> creates
     * {@link EndState}s on the fly on request
     * @return true if the component creates <code>EndState</code>** */
    public boolean canCreateEndStates() {
        // By default end states are fixed, so createEndState must not be called unless this is
        // overridden.
        return false;
    }

    /**
     * Creates an on the <code>EndState</code>
     * @return the created <code>EndState</code> */
    public EndState createEndState() {
        // Matches canCreateEndStates returning false; callers should check that first.
        throw new RuntimeException("This component cannot create EndStates");
    }

    /**
     * Returns the name of the <code>EndState</code> to be displayed
     * in UI components
     * @param endState the <code>EndState</code> to display
     * @return the root name of <code>EndState</code> */
    public String displayEndState(EndState endState) {
        // May return null when the EndState was built without a display name.
        return endState.getDisplayName();
    }

    /**
     * Notifies the component that an outgoing <code>ProcessLink</code>
     * has been removed (for example, because its target component has
     * been deleted). The <code>TWComponentPO</code> should remove any
     * <code>EndState</code>s that are associated with this <code>ProcessLink</code>.
     * @param link ProcessLink to be deleted. */
    public void linkRemoved(TWProcessLink link) {
        // No-op by default; components that own link-tied end states must override it.
        return;
    }

    public void removeEndState(EndState endState) {
        // Delegates to the parent process item, so the parent must be set first or this throws
        // NullPointerException.
        getParent().removeEndState(endState, this);
    }

    /**
     * If a component returns true from this method,
     * ExecutionContext of an executable process item which
     * runs this component will be saved each time after the clients activate points in the component.
     * Otherwise ExecutionContext of a component will be saved only after the first and the last activate points.
     * @return <code>true</code> if any activation causes ExecutionContext of a component to be saved. */
    public boolean shouldAlwaysSaveExecutionContext() {
        // Default: the execution context is saved only at the first and last activate points.
        return false;
    }

    private TWProcessItem parent;

}
