/*
 * A timing-interval record that adds bound filtering, dependency tracking and XML import/export
 * for its metric settings. Bounds come from the generated base list and are picked out by exact
 * match on their bound label. The metric settings are kept outside the generated fields. They join
 * each base operation by the same pattern: call the base first, then handle the settings. This
 * covers dependency listing, reference updates, overlay and export.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TimingIntervalAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TimingInterval extends TimingIntervalAutoGen
{
  public static final String EARLIEST_BOUND = "earliest";
  /**
   * Padded with two spaces to eight characters, the same width as "earliest" and as
   * TimingIntervalBound.START and END. Comparisons against it need the exact padding.
   */
  public static final String LATEST_BOUND = "latest" + ' ' + ' ';

  static final public String TAG_METRIC_SETTINGS  = "metricSettings";

  /**
   * Every new interval starts with a settings object, so the null checks below matter only after a
   * caller sets null.
   */
  private MultipleMetricSettings metricSettings = new MultipleMetricSettings(1);

  public TimingInterval()
  {}

  /**
   * Uses exact string equality. Passing TimingIntervalBound.START returns only bounds whose label
   * is "start   ". Passing an unpadded "start" returns an empty list.
   */
  public List getTimingIntervalBounds(String bound)
  {
    List<TimingIntervalBound> result = new ArrayList<TimingIntervalBound>();
    Iterator it = getTimingIntervalBounds().iterator();
    while(it.hasNext())
    {
      TimingIntervalBound timingIntervalBound = (TimingIntervalBound)it.next();
      if(timingIntervalBound.getBound().equals(bound))
      {
        result.add(timingIntervalBound);
      }
    }
    return result;
  }

    /**
     * Returns on the first live bound whose tracking point external id matches. Bounds in record
     * state 2 are skipped, so a point referenced only by such bounds gives false.
     */
    public boolean refersToTrackingPoint(String externalId)
  {
    Iterator it = getTimingIntervalBounds().iterator();
    while(it.hasNext())
    {
      TimingIntervalBound tib = (TimingIntervalBound)it.next();
      // record state 2: marked for removal
      if ( !(tib.getRecordState() == 2 ) )
      {
        if ( tib.getTrackingPointEuid().equals(externalId) )
        {
            return true;
        }
      }
    }
    return false;
  }

  
  /**
   * "startPoints" and "endPoints" resolve to the filtered bound lists. Every other name goes to
   * the base record.
   */
  public Object getPropertyValue(String propertyName)
  {
    if ( "startPoints".equals(propertyName) )
    {
      return getTimingIntervalBounds(TimingIntervalBound.START);
    }
    else if ( "endPoints".equals(propertyName) )
    {
      return getTimingIntervalBounds(TimingIntervalBound.END);
    }
    return super.getPropertyValue(propertyName);
  }

  public MultipleMetricSettings getMetricSettings() {
    return metricSettings;
  }

  public void setMetricSettings(MultipleMetricSettings metricSettings) {
    this.metricSettings = metricSettings;
  }


  /**
   * Dependencies found in the metric settings are reported under the path prefix location +
   * "metricSettings/", after the base record's own entries.
   */
  public void internalFindDependencies(ID sourceId, String location, List l) {
    super.internalFindDependencies(sourceId, location, l);
    if ( metricSettings != null )
      metricSettings.internalFindDependencies( sourceId, location + TAG_METRIC_SETTINGS + '/', l );
  }
  
  public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates ) {
    boolean rc = super.updateExternalDependencies(dependencyUpdates);
    if ( metricSettings != null )
    	rc |= metricSettings.updateExternalDependencies(dependencyUpdates);
    return rc;
  }

  /**
   * Writes a "metricSettings" child only when settings exist, so a null value simply leaves the
   * element out.
   */
  public void saveXML(Element parent) {
      if (metricSettings != null) {
          Element settings = new Element(TAG_METRIC_SETTINGS);
          metricSettings.toXML(settings);
          parent.addContent(settings);
      }
  }

  /**
   * Replaces the settings only when a "metricSettings" child is present. Otherwise the current
   * settings are kept unchanged.
   */
  public void loadXML(Element element) {
      Element settings = element.getChild(TAG_METRIC_SETTINGS);
      if (settings != null) {
          metricSettings = MultipleMetricSettings.fromXML(settings);
      }

  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
      super.overlay(element, exportImportContext);
      loadXML(element);
  }

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
      super.export(element, exportImportContext);
      saveXML(element);
  }

}
