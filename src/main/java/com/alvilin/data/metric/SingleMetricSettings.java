/*
 * Holds one metric's settings: thresholds and assignments, each keyed by its own type number, plus
 * an assignment type and two flags for whether default assignments and thresholds are used.
 * Mutators notify listeners through the inherited fire methods. The getters expose the maps only
 * as read-only views, so edits must go through add and remove. toXML and fromXML round-trip one
 * element's attributes and its assignment and threshold children. clone gives a copy with its own
 * maps of cloned entries.
 */
package com.alvilin.data.metric;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SingleMetricSettings extends TWModelObjectImpl implements Cloneable
{

	public static final String PROPERTY_ASSIGNMENT_TYPE           = "assignmentType";
    public static final String PROPERTY_USE_DEFAULT_ASSIGNMENTS   = "useDefaultAssignments";
    public static final String PROPERTY_USE_DEFAULT_THRESHOLDS   = "useDefaultThresholds";

	private static final String TAG_ASSIGNMENT_TYPE = "assignmentType";
	private static final String TAG_THRESHOLD        = "threshold";
	private static final String TAG_ASSIGNMENT       = "assignment";
	private static final String TAG_USE_DEFAULT_ASSIGNMENTS = "useDefaultAssignments";
	private static final String TAG_USE_DEFAULT_THRESHOLDS = "useDefaultThresholds";

	/**
	 * Keyed by each threshold's getThresholdType(), so the map holds at most one threshold per
	 * type.
	 */
	private Map<Integer, MetricThreshold> thresholds = CollectionsFactory.newHashMap();
	/**
	 * Keyed by each assignment's getAssignmentType(), one assignment per type.
	 */
	private Map<Integer, MetricAssignment> assignments = CollectionsFactory.newHashMap();
    /**
     * Always written as an attribute by toXML and required by fromXML.
     */
    private int assignmentType = 0;
    private boolean useDefaultAssignments;
    private boolean useDefaultThresholds;


    public boolean hasThresholds() {
        return thresholds.size() > 0;
    }

    public Map<Integer, MetricThreshold> getThresholds() {
		// Read-only view of the live map: callers see later adds and removes but cannot edit it,
		// which would bypass the events.
		return Collections.unmodifiableMap( thresholds );
	}

	public MetricThreshold getThreshold( int thresholdType ) {
		return thresholds.get( thresholdType );
	}

	public void addThreshold( MetricThreshold threshold ) {
		// A threshold whose type is already present replaces the old entry; only the added event
		// fires.
		thresholds.put( threshold.getThresholdType(), threshold );
		fireObjectAdded( threshold );
	}

	public void removeThreshold( int thresholdType ) {
		// Removing an absent type yields null, so no event fires.
		MetricThreshold threshold = thresholds.remove( thresholdType );
		if ( threshold != null ) {
			fireObjectRemoved( threshold );
		}
	}

	public Map<Integer, MetricAssignment> getAssignments() {
		return Collections.unmodifiableMap( assignments );
	}

	public MetricAssignment getAssignment( int assignmentType ) {
		return assignments.get(assignmentType);
	}

	public void addAssignment( MetricAssignment assignment ) {
		assignments.put( assignment.getAssignmentType(), assignment );
		fireObjectAdded( assignment );
	}

	public void removeAssignment( MetricAssignment assignment ) {
		// Unlike removeThreshold, the removed event fires even when no assignment of that type was
		// present.
		assignments.remove( assignment.getAssignmentType() );
		fireObjectRemoved( assignment );
	}

	public void toXML( Element parent ) {
		parent.setAttribute( TAG_ASSIGNMENT_TYPE, String.valueOf(assignmentType) );
		// Children come out in HashMap iteration order, so their XML order is not fixed; fromXML
		// does not depend on it because entries are keyed by type.
		for (MetricAssignment assignment : assignments.values()) {
			Element assignmentElement =  new Element( TAG_ASSIGNMENT );
			assignment.toXML( assignmentElement );
			parent.addContent( assignmentElement );
		}
		for (MetricThreshold threshold : thresholds.values()) {
			Element thresholdElement = new Element( TAG_THRESHOLD );
			threshold.toXML( thresholdElement );
			parent.addContent( thresholdElement );
		}

		// Written after the children; fromXML falls back to false when these are absent.
		parent.setAttribute( TAG_USE_DEFAULT_ASSIGNMENTS, String.valueOf(useDefaultAssignments) );
        parent.setAttribute( TAG_USE_DEFAULT_THRESHOLDS, String.valueOf(useDefaultThresholds) );
	}

	public static SingleMetricSettings fromXML( Element element ) {
		SingleMetricSettings rc = new SingleMetricSettings();
		// A missing assignmentType attribute passes null to the Integer constructor, which throws
		// NumberFormatException; using the setter also fires a property change on the new object.
		rc.setAssignmentType( new Integer( element.getAttributeValue( TAG_ASSIGNMENT_TYPE ) ) );

		List assignments = element.getChildren( TAG_ASSIGNMENT );
		Iterator assignmentIterator = assignments.iterator();
		while( assignmentIterator.hasNext() ) {
			Element assignmentElement = (Element)assignmentIterator.next();
			// Going through addAssignment fires an added event per child, and a later child of the
			// same type overwrites an earlier one.
			rc.addAssignment( MetricAssignment.fromXML( assignmentElement ) );
		}

		List thresholds = element.getChildren( TAG_THRESHOLD );
		Iterator thresholdIterator = thresholds.iterator();
		while( thresholdIterator.hasNext() ) {
			Element thresholdAssignment = (Element)thresholdIterator.next();
			rc.addThreshold( MetricThreshold.fromXML( thresholdAssignment ) );
		}

		// Absent attributes leave the flag false, and any text other than a case-insensitive
		// "true" parses as false.
		String attr = element.getAttributeValue( TAG_USE_DEFAULT_ASSIGNMENTS );
		if (attr != null) {
			rc.useDefaultAssignments = Boolean.parseBoolean( attr );
		}

         attr = element.getAttributeValue( TAG_USE_DEFAULT_THRESHOLDS );
		if (attr != null) {
			rc.useDefaultThresholds = Boolean.parseBoolean( attr );
		}


		return rc;
	}

	public SingleMetricSettings clone() throws CloneNotSupportedException {
		// super.clone() copies the map references too, so both maps are rebuilt below to keep the
		// clone and the original from sharing them.
		SingleMetricSettings clone = (SingleMetricSettings) super.clone();

		// Each value is cloned through its own clone() and stored under the same key.
		clone.assignments = CollectionsFactory.newHashMapToFit(assignments.size());
		for (Map.Entry<Integer, MetricAssignment> entry : assignments.entrySet()) {
			clone.assignments.put(entry.getKey(), entry.getValue().clone());
		}

		clone.thresholds = CollectionsFactory.newHashMapToFit(thresholds.size());
		for (Map.Entry<Integer, MetricThreshold> entry : thresholds.entrySet()) {
			clone.thresholds.put(entry.getKey(), entry.getValue().clone());
		}

		return clone;
	}

    /**
     * This returns all of the property names for this object.
     * @return A Collection (List) of property names.
     */
    public Collection<String> getPropertyNames() {
        // The names added here are the ones getPropertyValue answers for.
        Collection<String> rc = super.getPropertyNames();

        // add in any specific properties for this object
        rc.add(PROPERTY_ASSIGNMENT_TYPE);
        rc.add(PROPERTY_USE_DEFAULT_ASSIGNMENTS);
        rc.add(PROPERTY_USE_DEFAULT_THRESHOLDS);

        return rc;
    }


    /**
     * Return the value of the property having the specified
     * name for this object.
     *
     * @return Object referencing the value for the specified property.
     */
    public Object getPropertyValue(String propertyName) {
        // populate specific properties for this object
        if (propertyName.equals(PROPERTY_ASSIGNMENT_TYPE)) {
            // Autoboxed to Integer, as the flags below are to Boolean; any other name goes to the
            // superclass.
            return getAssignmentType();
        }
        if (propertyName.equals(PROPERTY_USE_DEFAULT_ASSIGNMENTS)) {
            return isUseDefaultAssignments();
        }
        if (propertyName.equals(PROPERTY_USE_DEFAULT_THRESHOLDS)) {
            return isUseDefaultThresholds();
        }
        return super.getPropertyValue(propertyName);
    }

    public int getAssignmentType() {
        return assignmentType;
    }
    public void setAssignmentType( int newVal ) {
    	int oldVal = assignmentType;
    	assignmentType = newVal;
    	firePropertyChange( PROPERTY_ASSIGNMENT_TYPE, oldVal, newVal );
    }

    /**
     * These settings hold no references to other objects, so nothing is added.
     */
    public void internalFindDependencies(ID sourceId, String location, List dependencyList) {
        // none
    }

    /**
     * False reports that nothing was changed.
     */
    public boolean updateExternalDependencies(Map dependencyUpdates) {
        // none
        return false;
    }

    /**
     * Indicates whether the assignments for this metric are derived from the default GLOBAL metric.
     */
    public boolean isUseDefaultAssignments() {
        return useDefaultAssignments;
    }

    public void setUseDefaultAssignments(boolean useDefaultAssignments) {
        boolean oldVal = this.useDefaultAssignments;
        this.useDefaultAssignments = useDefaultAssignments;
        firePropertyChange( PROPERTY_USE_DEFAULT_ASSIGNMENTS, oldVal, useDefaultAssignments );
    }

    /**
     * Indicates whether the thresholds for this metric are derived from the default GLOBAL metric.
     */
    public boolean isUseDefaultThresholds() {
        return useDefaultThresholds;
    }

    public void setUseDefaultThresholds(boolean useDefaultThresholds) {
        boolean oldVal = this.useDefaultThresholds;
        this.useDefaultThresholds = useDefaultThresholds;
        firePropertyChange( PROPERTY_USE_DEFAULT_THRESHOLDS, oldVal, useDefaultThresholds );
    }
}
