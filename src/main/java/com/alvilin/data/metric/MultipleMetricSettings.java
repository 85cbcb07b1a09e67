/*
 * For one item type, tracks which metrics are attached to an item, using two maps keyed by metric
 * reference. One map records how each metric got there, as a SettingsType; the other holds its
 * SingleMetricSettings. setSettingsType with explicitlyRemoved also drops the stored settings, so
 * the two maps change together. toXML and fromXML persist only removed and explicitly included
 * metrics, and clone copies both maps. internalFindDependencies and updateExternalDependencies
 * report and rewrite the metric references, including those inside each settings object.
 */
package com.alvilin.data.metric;

import com.gartaro.langutil.EqualityUtils;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Settings for multiple process metrics.
 *
 */
public class MultipleMetricSettings extends TWModelObjectImpl implements Cloneable {

    private static final String TAG_ITEM_TYPE = "itemType";
    private static final String TAG_METRIC_ID = "metricId";
	private static final String TAG_SETTINGS = "settings";
	private static final String TAG_UNSET = "unset";

    /**
     * How the settings for a metric came to be on this item. Only explicitly included settings
     * are written out in full.
     *
     */
    public static enum SettingsType {
        explicitlyRemoved, // deleted by user,
        autoIncluded, // auto-included
        notPresent,  // never there - not auto-included, not explicitly in there
        explicitlyIncluded; // explicitly included or changed by user

        /**
         * Compares constant names, which gives the same result as == for enum constants. other
         * must not be null, since name is called on it.
         */
        public boolean matches(SettingsType other) {
            return EqualityUtils.objectsEqual(this.name(), other.name());
        }
    }

    /**
     * A metric absent from this map reads as notPresent through getSettingsType.
     */
    private Map<Reference<POType.Metric>, MultipleMetricSettings.SettingsType> settingsTypeMap =
        CollectionsFactory.newHashMap();
    /**
     * toXML writes, and internalFindDependencies reports, only the entries whose type is
     * explicitlyIncluded.
     */
    private Map<Reference<POType.Metric>, SingleMetricSettings> settingsMap =
        CollectionsFactory.newHashMap();
    private int itemType;

    public MultipleMetricSettings(int itemType) {
    	this.itemType = itemType;
    }
    public int getItemType() {
    	return itemType;
    }
    public MultipleMetricSettings.SettingsType getSettingsType(final Reference<POType.Metric> id) {
        MultipleMetricSettings.SettingsType rc = settingsTypeMap.get(id);
        if (rc == null) {
            rc = MultipleMetricSettings.SettingsType.notPresent;
        }
        return rc;
    }
    
    public void setSettingsType(final Reference<POType.Metric> id, MultipleMetricSettings.SettingsType type) {
        settingsTypeMap.put(id, type);
        // Any other type leaves existing settings in place; for example, switching a metric to
        // autoIncluded keeps its SingleMetricSettings.
        if (type == MultipleMetricSettings.SettingsType.explicitlyRemoved) {
            settingsMap.remove(id);
        }
    }
    
    public SingleMetricSettings getSettings(final Reference<POType.Metric> id) {
        return settingsMap.get(id);
    }

    /**
     * Leaves the settings type unchanged, so a metric stored only here reads as notPresent; toXML
     * does not write it and it is not reported as a dependency.
     */
    public void setSettings(final Reference<POType.Metric> id, SingleMetricSettings settings) {
        settingsMap.put(id, settings);
    }
    
    /**
     * @return an unmodifiable view of the settings stored per metric
     */
    public Map<Reference<POType.Metric>, SingleMetricSettings> getSettingsMap() {
        return Collections.unmodifiableMap(settingsMap);
    }
   
    public void toXML(Element parent) {  
    	// write an unset marker for removed metrics and the full settings for explicitly included ones
    	parent.setAttribute(TAG_ITEM_TYPE, String.valueOf(itemType));
    	for (Map.Entry<Reference<POType.Metric>, MultipleMetricSettings.SettingsType> entry : settingsTypeMap.entrySet()) {
    		Reference<POType.Metric> metricId = entry.getKey();
    		SettingsType settingsType = entry.getValue();
    		// autoIncluded and notPresent entries write nothing, so after a round trip through
    		// fromXML they are gone and read as notPresent again.
    		if (SettingsType.explicitlyRemoved.matches(settingsType)) {
    			Element settingsElement = new Element(TAG_SETTINGS);
    			settingsElement.setAttribute(TAG_METRIC_ID, Reference.toExternalString(metricId));
    			settingsElement.setAttribute(TAG_UNSET, "true");
    			parent.addContent(settingsElement);
    		} else if (SettingsType.explicitlyIncluded.matches(settingsType)) {
    			Element settingsElement = new Element(TAG_SETTINGS);
    			settingsElement.setAttribute(TAG_METRIC_ID, Reference.toExternalString(metricId));
    			// An explicitlyIncluded metric must have settings stored here, because toXML is
    			// called directly on this value.
    			SingleMetricSettings sms = settingsMap.get(metricId);
    			sms.toXML(settingsElement);
    			parent.addContent(settingsElement);
    		}
    	}
    }
    public static MultipleMetricSettings fromXML(Element element) { 
    	String attr = element.getAttributeValue(TAG_ITEM_TYPE);
    	// Without an itemType attribute, no object is built and null is returned.
    	if (attr == null) {
    		return null;
    	}
        MultipleMetricSettings rc = new MultipleMetricSettings(Integer.parseInt(attr));
        List settings = element.getChildren(TAG_SETTINGS);
        for (Iterator it = settings.iterator(); it.hasNext();) {
            Element settingsElement = (Element)it.next();
            Reference<POType.Metric> metricId = ExportImportUtil.getReference(POType.Metric, settingsElement, TAG_METRIC_ID);
            // An unset attribute marks the metric removed, whatever its text; otherwise the full
            // settings are parsed from the same element. If a metric id repeats, the later element
            // wins, because both the type and the settings are overwritten.
            if (null != settingsElement.getAttributeValue(TAG_UNSET)) {
                rc.setSettingsType(metricId, SettingsType.explicitlyRemoved);
            } else {
                rc.setSettingsType(metricId, SettingsType.explicitlyIncluded);
                rc.setSettings(metricId, SingleMetricSettings.fromXML(settingsElement));
            }
        }
        return rc;
    }

    @Override
    public MultipleMetricSettings clone() throws CloneNotSupportedException {
        // super.clone copies only the map references, so both maps are replaced here; without
        // that, edits to the clone would change the original. Each SingleMetricSettings is cloned
        // as well, while the Reference keys are shared.
        MultipleMetricSettings clone = (MultipleMetricSettings)super.clone();
        clone.settingsMap = CollectionsFactory.newHashMapToFit(settingsMap.size());
        for (Map.Entry<Reference<POType.Metric>, SingleMetricSettings> entry : settingsMap.entrySet()) {
            clone.settingsMap.put(entry.getKey(), entry.getValue().clone());
        }
        clone.settingsTypeMap = CollectionsFactory.newHashMap(settingsTypeMap);
        return clone;
    }
    
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        int count = 0;
        for (Map.Entry<Reference<POType.Metric>, SingleMetricSettings> entry : settingsMap.entrySet()) {
            Reference<POType.Metric> metricRef = entry.getKey();
            SingleMetricSettings sms = entry.getValue();
           // tag the dependency on the item, but only if explicitly included or changed by end user
            if (SettingsType.explicitlyIncluded.matches(getSettingsType(metricRef))) {
            	// The nested settings report their dependencies first, then the item's own
            	// reference to the metric is added.
            	sms.internalFindDependencies(sourceId, location, l);
            	// count advances only for included metrics, so with location "a/" the locations
            	// are "a/metric:0", "a/metric:1" and so on.
            	PODependency dependency = new PODependency(sourceId, location + "metric:" + count, metricRef); 
            	l.add(dependency);
            	count++;
            	
            }
        }
    }
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;
        // Metrics without stored settings (such as removed ones) only have a settings type to move.
        for (Map.Entry<Reference<POType.Metric>, SettingsType> entry : new HashMap<Reference<POType.Metric>, SettingsType>(settingsTypeMap).entrySet()) {
            Reference<POType.Metric> metricId = entry.getKey();
            // Iterating over a copy lets the real map change inside the loop. Entries that also
            // have stored settings are left to the second loop, which moves type and settings
            // together. For updates {A to B} where A is only explicitlyRemoved, the type map goes
            // from {A: explicitlyRemoved} to {B: explicitlyRemoved} and the result is true.
            if (!settingsMap.containsKey(metricId) && dependencyUpdates.containsKey(metricId)) {
                settingsTypeMap.remove(metricId);
                settingsTypeMap.put(POType.Metric.cast(dependencyUpdates.get(metricId)), entry.getValue());
                rc = true;
            }
        }
        for (Map.Entry<Reference<POType.Metric>, SingleMetricSettings> entry : new HashMap<Reference<POType.Metric>, SingleMetricSettings>(settingsMap).entrySet()) {
            Reference<POType.Metric> metricId = entry.getKey();
            SingleMetricSettings sms = entry.getValue();
            if (dependencyUpdates.containsKey(metricId)) {
                settingsMap.remove(metricId);
                Reference<POType.Metric> newMetricId = POType.Metric.cast(dependencyUpdates.get(metricId));
                settingsMap.put(newMetricId, sms);
                // move the settings type to the new Id
                SettingsType settingsType = settingsTypeMap.remove(metricId);
                settingsTypeMap.put(newMetricId, settingsType);
                rc = true;
            }
            // Runs for every stored settings object, whether or not its key moved, and |= does not
            // short-circuit, so each one rewrites its own references.
            rc |= sms.updateExternalDependencies(dependencyUpdates);
        }
        return rc;
    }
    

}
