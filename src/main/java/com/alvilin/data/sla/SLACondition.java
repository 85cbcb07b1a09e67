package com.alvilin.data.sla;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * A single condition on an SLA.  A condition is based on a particular metric and is sensitive to some subset of
 * business objects matching some criteria. The sliding window scope (latest time period, time period ago, etc.) and the
 * actual business metric itself are factored into determining the current value at any moment.
 *
 */
public class SLACondition extends TWModelObjectImpl implements Cloneable
{

    /**
     * Property names used in change events and in getPropertyNames/getPropertyValue; keep them in
     * step with those methods.
     */
    public static final String PROPERTY_ITEM_TYPE = "itemType";
    public static final String PROPERTY_METRIC_REF = "metricRef";
    public static final String PROPERTY_TARGETS = "targets";
    public static final String PROPERTY_RELATION = "relation";
    public static final String PROPERTY_TARGET_TYPE = "targetType";
    public static final String PROPERTY_THRESHOLD = "threshold";
    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_PERCENTAGE = "percentage";
    public static final String PROPERTY_SCOPE = "scope";
    public static final String PROPERTY_TIME_UNIT = "timeUnit";
    public static final String PROPERTY_ROLLING_TIME = "rollingTime";
    public static final String PROPERTY_TIME_COUNT = "timeCount";

    public static final String TAG_ITEM_TYPE = "itemType";
    /**
     * The XML attribute for the metric reference is "metricId", which differs from the property
     * name "metricRef".
     */
    public static final String TAG_METRIC_REF = "metricId";
    public static final String TAG_TARGET = "target";
    public static final String TAG_RELATION = "relation";
    public static final String TAG_TARGET_TYPE = "targetType";
    public static final String TAG_THRESHOLD = "threshold";
    public static final String TAG_VALUE = "value";
    public static final String TAG_PERCENTAGE = "percentage";
    public static final String TAG_TIME_UNIT = "timeUnit";
    public static final String TAG_ROLLING_TIME = "rollingTime";
    public static final String TAG_TIME_COUNT = "timeCount";
    public static final String TAG_SCOPE = "scope";

    /**
     * Indicates whether the metric value of this condition must be >, < or = to the target threshold/value
     */
    public static final Integer RELATION_GREATERTHAN                  = 1;
    public static final Integer RELATION_LESSTHAN                     = 2;
    public static final Integer RELATION_EQUALS                       = 3;

    /**
     * Indicates how the value at which this metric must be <, >, <=, etc than may be set
     */
    public static final Integer TARGETTYPE_EQUALSTHRESHOLD             = 1;
    public static final Integer TARGETTYPE_PERCENTABOVETHRESHOLD    = 2;
    public static final Integer TARGETTYPE_PERCENTBELOWTHRESHOLD    = 3;
    public static final Integer TARGETTYPE_VALUEABOVETHRESHOLD        = 4;
    public static final Integer TARGETTYPE_VALUEBELOWTHRESHOLD         = 5;
    public static final Integer TARGETTYPE_VALUE                      = 6;

    /**
     * The theshold used as a reference for targetType says threshold + X% or value + X%
     */
    public static final Integer THRESHOLD_MINIMUM = 1;
    public static final Integer THRESHOLD_EXPECTED = 2;
    public static final Integer THRESHOLD_MAXIMUM = 3;

    /**
     * Indicates the scope of the value of this condition. 'Single' indicates a single instance. 'Sum' indicates
     * the sum of all instances. 'Average' means the arithmetic mean over all instances.
     */
    public static final Integer SCOPE_SINGLE = 1;
    public static final Integer SCOPE_SUM = 2;
    public static final Integer SCOPE_AVERAGE = 3;

    /**
     * Indicates the time unit portion of the sliding time window when using a sliding window as part of building this condition.
     */
    public static final Integer UNIT_YEARS      = 1;
    public static final Integer UNIT_MONTHS     = 2;
    public static final Integer UNIT_WEEKS      = 3;
    public static final Integer UNIT_DAYS       = 4;
    public static final Integer UNIT_HOURS      = 5;
    

    /**
     * The type of item this rule affects.
     */
    private Integer itemType = 4;

	private Reference<POType.Metric> metricRef;

    private List<SLATargetReference> targets = CollectionsFactory.newArrayList();

    private Integer relation = RELATION_GREATERTHAN;

    private Integer targetType = TARGETTYPE_EQUALSTHRESHOLD;

    private Integer threshold = THRESHOLD_MAXIMUM;

    /**
     * Defaults used by a new condition: an absolute value of 5 and a 10 percent margin.
     */
    private BigDecimal value = BigDecimal.valueOf(5);

    private BigDecimal percentage = BigDecimal.valueOf(10);

    private Integer scope = SCOPE_SINGLE;

    private Integer timeUnit = UNIT_DAYS;

    private Boolean rollingTime = true;

	private Integer timeCount = 1;


    public SLACondition()
    {
    }

    /**
     * Create a clone of this object.
     *
     */
    public SLACondition clone() throws CloneNotSupportedException
    {
        // get the basic clone - shallow clone of properties
        SLACondition clone = (SLACondition) super.clone();

        // the metric reference and the target objects are shared with the original; the list is not
        clone.targets = CollectionsFactory.newArrayList();
        clone.targets.addAll( targets );
        return clone;
    }

    public Reference<POType.Metric> getMetricRef( ) {
        return metricRef;
    }

	public void setMetricRef( Reference<POType.Metric> value ) {
		Reference<POType.Metric> oldVal = metricRef;
		metricRef = value;
		firePropertyChange(PROPERTY_METRIC_REF, oldVal, metricRef );
	}

    /**
     * Get the type of item this SLA condition affects
     */
    public Integer getItemType()
    {
        return itemType;
    }



    /**
     * This returns the targets that this condition is applied to.
     * @return  A Collection (List) of targets this condition is applied to
     */
    public List<SLATargetReference> getTargets()
    {
        return Collections.unmodifiableList(targets);
    }

    /**
     * Add a target to this condition.
     * @param target  A reference to the target to be added to this condition.
     */
    public void addTarget(SLATargetReference target)
    {
        addTarget(target, 0);
    }


    /**
     * Add a target to this condition at the specified index.
     * @param target  A reference to the target to be added to this condition.
     * @param index  Index of where to add the target.
     */
    public void addTarget(SLATargetReference target, int index)
    {
        targets.add( index, target );
        firePropertyChange(PROPERTY_TARGETS, null, target);
    }


    /**
     * Remove a target from this condition.
     * @param target The target to be removed from this condition.
     */
    public void removeTarget(SLATargetReference target)
    {
        if (targets.remove(target))
        {
            firePropertyChange(PROPERTY_TARGETS, null, target);
        }
    }


    /**
     * Get the relationship between the value for this condition
     * and the current value of the metric.
     */
    public Integer getRelation() {
        return relation;
    }

    /**
     * Set the relationship between the value for this condition
     * and the current value of the metric.
     */
    public void setRelation( Integer value ) {
        Integer oldValue = relation;
        relation = value;
        firePropertyChange( PROPERTY_RELATION, oldValue, value );
    }

    /**
     * Get the type of target value for this condition.
     */
    public Integer getTargetType() {
        return targetType;
    }

    /**
     * Set the type of target value for this condition.
     */
    public void setTargetType( Integer value ) {
        Integer oldValue = targetType;
        targetType = value;
        firePropertyChange( PROPERTY_TARGET_TYPE, oldValue, value );
    }

    /**
     * Get the threshold value related to this condition.
     *  - used as a basis for calculated value.
     */
    public Integer getThreshold() {
        return threshold;
    }

    /**
     * Set the threshold value related to this condition.
     *  - used as a basis for calculated value.
     */
    public void setThreshold( Integer value ) {
        Integer oldValue = threshold;
        threshold = value;
        firePropertyChange( PROPERTY_THRESHOLD, oldValue, value );
    }

    /**
     * Get the absolute value as part of this condition.
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Set the absolute value as part of this condition.
     */
    public void setValue( BigDecimal value ) {
        BigDecimal oldValue = this.value;
        this.value = value;
        firePropertyChange( PROPERTY_VALUE, oldValue, value );
    }

    /**
     * Get the percentage value for this condition.
     */
    public BigDecimal getPercentage() {
        return percentage;
    }

    /**
     * Set the percentage value for this condition.
     */
    public void setPercentage( BigDecimal percentage ) {
        BigDecimal oldValue = this.percentage;
        this.percentage = percentage;
        firePropertyChange( PROPERTY_PERCENTAGE, oldValue, percentage );
    }

    /**
     * Set the type of item this SLA condition affects
     */
    public void setItemType(Integer value)
    {

        Integer oldValue = itemType;
        itemType = value;
        firePropertyChange(PROPERTY_ITEM_TYPE, oldValue, value);
    }

    /**
     * Get the scope of this condition. Indicates if target object value sums or averages are used, etc.
     */
    public Integer getScope() {
        return scope;
    }

    /**
     * Set the scope of this condition. Indicates if target object value sums or averages are used, etc.
     */
    public void setScope( Integer value ) {
        Integer oldValue = scope;
        scope = value;
        firePropertyChange( PROPERTY_SCOPE, oldValue, value );
    }


    /**
     * Get the time unit for this condition's sliding time window.
     */
    public Integer getTimeUnit() {
        return timeUnit;
    }

    /**
     * Set the time unit for this condition's sliding time window.
     */
    public void setTimeUnit( Integer value ) {
        Integer oldValue = timeUnit;
        timeUnit = value;
        firePropertyChange( PROPERTY_TIME_UNIT, oldValue, value );
    }

    /**
     * Get the rolling time (vs calendar time or latest period only) setting for this condition's sliding time window.
     */
    public Boolean getRollingTime() {
        return rollingTime;
    }

    /**
     * Set the rolling time (vs calendar time or latest period only) setting for this condition's sliding time window.
     */
    public void setRollingTime( Boolean value ) {
        Boolean oldValue = rollingTime;
        rollingTime = value;
        firePropertyChange( PROPERTY_ROLLING_TIME, oldValue, value );
    }

    /**
     * Get the time unit count for this condition's sliding time window.
     */
    public Integer getTimeCount() {
        return timeCount;
    }

    /**
     * Set the time unit count for this condition's sliding time window.
     */
    public void setTimeCount( Integer value ) {
        Integer oldValue = timeCount;
        timeCount = value;
        firePropertyChange( PROPERTY_TIME_COUNT, oldValue, value );
    }


    /**
     * This returns all of the property names for this object.
     * @return A Collection (List) of property names.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> rc = super.getPropertyNames();

        // add in any specific properties for this object
        rc.add(PROPERTY_METRIC_REF);
        rc.add(PROPERTY_ITEM_TYPE);
        rc.add(PROPERTY_TARGETS);
        rc.add(PROPERTY_RELATION);
        rc.add(PROPERTY_TARGET_TYPE);
        rc.add(PROPERTY_THRESHOLD);
        rc.add(PROPERTY_VALUE);
        rc.add(PROPERTY_PERCENTAGE);
        rc.add(PROPERTY_SCOPE);
		rc.add(PROPERTY_TIME_UNIT);
		rc.add(PROPERTY_TIME_COUNT);
		rc.add(PROPERTY_ROLLING_TIME);

        return rc;
    }

    public Object getPropertyValue(String propertyName) {
        // populate specific properties for this object
        if ( propertyName.equals(PROPERTY_ITEM_TYPE)) {
            return itemType;
        } else if (propertyName.equals(PROPERTY_TARGETS)) {
            // Returns the live list, not the unmodifiable view that getTargets gives.
            return targets;
        } else if (propertyName.equals(PROPERTY_METRIC_REF)) {
            return metricRef;
        } else if (propertyName.equals(PROPERTY_RELATION)) {
            return relation;
        } else if (propertyName.equals(PROPERTY_TARGET_TYPE)) {
            return targetType;
        } else if (propertyName.equals(PROPERTY_THRESHOLD)) {
            return threshold;
        } else if (propertyName.equals(PROPERTY_VALUE)) {
            return value;
        } else if (propertyName.equals(PROPERTY_PERCENTAGE)) {
            return percentage;
        } else if (propertyName.equals(PROPERTY_SCOPE)) {
            return scope;
        } else if (propertyName.equals(PROPERTY_TIME_UNIT)) {
            return timeUnit;
        } else if (propertyName.equals(PROPERTY_TIME_COUNT)) {
            return timeCount;
        } else if (propertyName.equals(PROPERTY_ROLLING_TIME)) {
            return rollingTime;
        }
        return super.getPropertyValue(propertyName);
    }



    /**
     * value, percentage and timeCount are written with toString, so a null in any of them throws
     * NullPointerException; the metric reference is skipped when null.
     */
    public void toXML( Element parent ) {
        parent.setAttribute( TAG_ITEM_TYPE, String.valueOf( itemType ) );
        if ( metricRef != null ) {
        	parent.setAttribute( TAG_METRIC_REF, Reference.toExternalString( metricRef ) );
        }
        parent.setAttribute( TAG_RELATION, String.valueOf( relation ) );
        parent.setAttribute( TAG_TARGET_TYPE, String.valueOf( targetType ) );
        parent.setAttribute( TAG_THRESHOLD, String.valueOf( threshold ) );
        parent.setAttribute( TAG_VALUE, value.toString() );
        parent.setAttribute( TAG_PERCENTAGE, percentage.toString() );
        parent.setAttribute( TAG_SCOPE, String.valueOf( scope ) );
        parent.setAttribute( TAG_TIME_UNIT, String.valueOf( timeUnit ) );
        parent.setAttribute( TAG_ROLLING_TIME, String.valueOf( rollingTime ) );
        parent.setAttribute( TAG_TIME_COUNT, timeCount.toString() );

        for (SLATargetReference target : targets) {
            Element targetElement = new Element( TAG_TARGET );
            target.toXML( targetElement );
            parent.addContent( targetElement );
        }
	}

	/**
	 * itemType, relation, targetType, threshold, value and percentage are required; a missing one
	 * throws when parsed. scope, timeUnit, rollingTime and timeCount are optional and keep their
	 * defaults.
	 */
	public static SLACondition fromXML( Element element ) {
        SLACondition rc = new SLACondition();

        rc.itemType = new Integer( element.getAttributeValue( TAG_ITEM_TYPE ) );
        rc.metricRef = (Reference<POType.Metric>)(Reference<?>)ExportImportUtil.getReference( POType.Metric, element, TAG_METRIC_REF );
		rc.relation = new Integer( element.getAttributeValue( TAG_RELATION ) );
		rc.targetType = new Integer( element.getAttributeValue( TAG_TARGET_TYPE ) );
		rc.threshold = new Integer( element.getAttributeValue( TAG_THRESHOLD ) );
		rc.value = new BigDecimal( element.getAttributeValue( TAG_VALUE ) );
		rc.percentage = new BigDecimal( element.getAttributeValue( TAG_PERCENTAGE ) );

        String attr = element.getAttributeValue( TAG_SCOPE );
        if ( attr != null ) {
			rc.scope = new Integer( attr );
        }
        attr = element.getAttributeValue( TAG_TIME_UNIT );
        if ( attr != null ) {
			rc.timeUnit = new Integer( attr );
        }
        attr = element.getAttributeValue( TAG_ROLLING_TIME );
        if ( attr != null ) {
			rc.rollingTime = Boolean.valueOf( attr );
        }
        attr = element.getAttributeValue( TAG_TIME_COUNT );
        if ( attr != null ) {
			rc.timeCount = new Integer( attr );
        }

		// addTarget inserts each target at index 0, so the loaded list is in reverse of document
		// order, and toXML then writes it in that reversed order.
		List targetElements = element.getChildren( TAG_TARGET );
		Iterator it = targetElements.iterator();
		while ( it.hasNext() ) {
            Element targetElement = (Element)it.next();
            rc.addTarget( SLATargetReference.fromXML(targetElement) );
        }

        return rc;
	}

    /**
     * Collects into a map keyed by library reference so that targets pointing at the same object
     * yield one dependency; the last one found wins.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencyList) {
        Map<Reference, PODependency> dependencies = CollectionsFactory.newHashMap();
        for (SLATargetReference target : targets) {
            // The location path gets a "target:<internal id>/" segment for each target, e.g.
            // "sla/" becomes "sla/target:abc/".
            target.internalFindDependencies( sourceId, location + TAG_TARGET + ":" + target.getId() + "/", dependencies );
        }
        dependencyList.addAll( dependencies.values() );  
    }

    /**
     * Uses |= rather than || so that every target gets updated, not just the ones up to the first
     * that changes.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;
        for (SLATargetReference target : targets) {
            rc |= target.updateExternalDependencies( dependencyUpdates );
        }
        return rc;
    }

    /**
     * A condition is simple when its scope is 'SCOPE_SINGLE'
     */
    public boolean isSimpleCondition() {
        return SCOPE_SINGLE.equals( getScope() );
    }
}
