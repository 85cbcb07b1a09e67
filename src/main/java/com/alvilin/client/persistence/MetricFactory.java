/*
 * Singleton factory that creates metrics, giving each a fresh GUID unless told not to.
 * createCustomResourceMetric builds a metric through addMetric, which turns the item-type bit
 * field into one configuration per set bit, then points the metric's rollup at a metric found by a
 * fixed GUID in the context and adds a min/expected/max threshold to the configuration for item
 * type 4. The constructor is private, so the static instance is the only one.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.metric.MetricItemTypeConfiguration;
import com.alvilin.data.metric.MetricThreshold;
import com.alvilin.data.metric.MinExpMaxThreshold;
import com.alvilin.data.metric.SingleMetricSettings;

import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class MetricFactory extends AbstractLibraryPOFactory<POType.Metric, Metric>
{

  private static final Category logCat = Logger.getLogger(MetricFactory.class);
  /**
   * Passed to addMetric as the valid-assignment-types bit field.
   */
  private static final int NON_PARAMETRIC = 47;
  static MetricFactory factory = new MetricFactory();




  public static MetricFactory getInstance()
  {
      return factory;
  }


  protected POType.Metric getPOType()
  {
      return POType.Metric;
  }


  public Metric createMetric()
  {
    return this.create();
  }




  /**
   * Add a metric that references another metric. The new metric will have the quantity and value of calculated as:
   * quantity = referenced metric quantity, value = referenced metric value * multiplier
   * @param context versioning context used to look up the referenced metric
   * @param name name of the new metric
   * @return newly added Metric.
   */
  public Metric createCustomResourceMetric(VersioningContext context, String name) throws AlraNoException
  {
    // forItemTypes 4 has only bit 2 set: the loop tests 1, 2 and 4, and only 4 & 4 is non-zero, so
    // exactly one configuration, for item type 4, is made, with default assignment type 2,
    // threshold types 1 and no auto-include.
    Metric metric = addMetric(name,
        4,
        4,
        NON_PARAMETRIC,
        2,
        1,
        false);

    // The rolled-up value is read from the metric with this fixed GUID in the given context.
    Reference<POType.Metric> resourceCostRef = ReferenceHelper.getMetricByGuid(context, "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff6");

    metric.setRollupMetricRef(resourceCostRef);
    // A multiplier of 1 makes the value equal the referenced metric's value, by the formula in the
    // javadoc.
    metric.setRollupMultiplier(new BigDecimal(1.0));
    metric.setName(name);
    metric.setUnit(4);
    // Item type 4 must be a bit set in forItemTypes above, because getItemTypeConfiguration
    // returns null for a type addMetric did not configure.
    addThreshold(metric, 4,
            new MinExpMaxThreshold(BigDecimal.valueOf(0), BigDecimal.valueOf(100), BigDecimal.valueOf(1000)));
    return metric;
  }


  /**
   * Always generates a GUID; callers that need none use createMetric(false).
   */
  public Metric create()
  {
    return createMetric(true);
  }


  public Metric createMetric(boolean generateGuid)
  {

    Metric scenario = new Metric();

    if (generateGuid)
    {
      scenario.setGuid(GUID.generateGUID());
    }
    return scenario;
  }


  /**
   * The metric is created through the singleton rather than this, which changes nothing because
   * only one instance exists.
   */
  private Metric addMetric(String name, int metricUnit, int forItemTypes, int withAssignmentType,
                  int defaultAssignmentType, int rangeTypes, boolean autoInclude)
  {

    Metric metric = MetricFactory.getInstance().createMetric(true);
    metric.setName(name);
    metric.setUnit(metricUnit);
    metric.setRollupMultiplier(BigDecimal.valueOf(1));
    // itemType doubles each pass until the shift past 1<<30 overflows to a negative value and ends
    // the loop, so bits 0 to 30 are tested and bit 31 never is.
    for (int itemType=1; itemType > 0; itemType <<= 1)
    {


      if (0 != (forItemTypes & itemType))
      {
        MetricItemTypeConfiguration config = getItemTypeConfig(metric, itemType);
        config.setValidAssignmentTypesBitField(withAssignmentType);
        config.setValidThresholdTypesBitField(rangeTypes);
        SingleMetricSettings settings = new SingleMetricSettings();
        config.setDefaultSettings(settings);
        settings.setAssignmentType(defaultAssignmentType);
        if (autoInclude)
        {
          // getItemTypeConfig returns the configuration made a few lines above, so the flag lands
          // on that same object.
          getItemTypeConfig(metric, itemType).setAutoInclude(true);
        }

      }
    }
    return metric;
  }

  /**
   * Get-or-create: a missing configuration is created and stored on the metric before being
   * returned.
   */
  private MetricItemTypeConfiguration getItemTypeConfig(Metric metric, int itemType)
  {
    MetricItemTypeConfiguration rc = metric.getItemTypeConfiguration(itemType);
    if (rc == null)
    {
      rc = new MetricItemTypeConfiguration();
      metric.setItemTypeConfiguration(itemType, rc);
    }
    return rc;
  }

  private void addThreshold(Metric metric, int itemType, MetricThreshold threshold)
  {
    metric.getItemTypeConfiguration(itemType).getDefaultSettings().addThreshold(threshold);
  }

  private MetricFactory()
  {
    super();
  }
}
