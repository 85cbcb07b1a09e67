/*
 * Evaluates metric values for one traversal of an item and checks them against SLA thresholds.
 * evaluateTraversalMetrics walks the metrics in the roll-up order built by SortedMetrics. It
 * derives each value from fixed timings, scripts or scaled constants through the Environment, adds
 * roll-up contributions from earlier metrics, and reports values and SLA results to a MetricSink.
 * checkSLAViolation, getTargetValue and getViolationLevel turn threshold settings and SLA
 * conditions into a target and a violation level. SLAMetricMapping indexes SLAs by the metric IDs
 * their conditions name, and two cached converters build identifier-like strings from metric
 * names.
 */
package com.alvilin.core.metric;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.data.metric.MetricAssignment;
import com.alvilin.data.metric.MetricItemTypeConfiguration;
import com.alvilin.data.metric.MinExpMaxThreshold;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.data.metric.SingleMetricSettings;
import com.alvilin.data.sla.SLACondition;
import com.alvilin.data.sla.SLATargetReference;
import com.alvilin.instrumentation.CommonServerInstrumentations;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MetricRuntime {
  private static final Logger logger = Logger.getLogger(MetricRuntime.class);

  /**
   * Callbacks evaluateTraversalMetrics relies on: the ordered metric set, the SLAs for a metric
   * ref, a place for warnings, and script evaluation for script and parametric assignments.
   */
  public static interface Environment {
    public SortedMetrics getSortedMetrics ();

    public Collection<VersionedPOWrapper<POType.SLA, SLA>> getMetricSLAs (Reference<POType.Metric> metricRef);

    public void warn (String message);

    public BigDecimal evaluateScript (String script);

    public BigDecimal evaluateParametricScript (String script, BigDecimal value);
  }

  /**
   * Base class to extend. getMetricSLAs returns an empty set so no SLA is checked, warn drops
   * messages, and the other three methods throw UnsupportedOperationException.
   * evaluateTraversalMetrics calls getSortedMetrics first, so a subclass has to override at least
   * that method.
   */
  public static class EnvironmentAdapter implements Environment {
    public SortedMetrics getSortedMetrics () {
      throw new UnsupportedOperationException();
    }

    public Collection<VersionedPOWrapper<POType.SLA, SLA>> getMetricSLAs (Reference<POType.Metric> metricRef) {
      return Collections.emptySet();
    }

    public void warn (String message) {
    }

    public BigDecimal evaluateScript (String script) {
      throw new UnsupportedOperationException();
    }

    public BigDecimal evaluateParametricScript (String script, BigDecimal value) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Receives each computed value through metricValue. It also gets one metricThresholdSLATraversal
   * call per matching SLA condition target, with its violation level, whether or not that level
   * reaches a violation.
   */
  public static interface MetricSink {
    public void metricValue (Metric metric, BigDecimal value);

    public void metricThresholdSLATraversal (VersionedPOWrapper<POType.SLA, SLA> slaWrapper, double violationLevel, Metric metric, BigDecimal targetValue, BigDecimal value);
  }

  /**
   * A level of exactly 1.0 counts. getViolationLevel returns 0.0 or 1.0 for most relations and a
   * ratio for greater-than, so 1.5 is a violation and 0.99 is not.
   */
  public static boolean isViolation (double violationLevel) {
    return violationLevel >= 1.0;
  }

  /**
   * Timings are in milliseconds. Metrics are visited in SortedMetrics order, so every metric that
   * rolls up into another has been evaluated, and its contribution stored, before the target is
   * reached. Explicitly included metrics take defaults or explicit settings field by field. Other
   * metrics use the defaults only when the item type auto-includes them, and explicitly removed
   * ones get none. An unknown assignment type throws and ends the whole evaluation.
   */
  public static void evaluateTraversalMetrics (Environment env, SLATargetReference slaTargetItem, MultipleMetricSettings mms, final long execTimeClock, final long execTimeCalendar, final long execTimeWork, final long totalTimeClock, final long totalTimeCalendar, final long totalTimeWork, MetricSink sink) {
    // The period handle from begin is passed to end in the finally block, so the measurement
    // closes even when an assignment or script throws.
    int period = CommonServerInstrumentations.kpiEvaluateTraversalMetrics.begin();
    // Starts as the immutable empty map and is only read until the first roll-up contribution
    // replaces it with a mutable HashMap. Keys are roll-up target refs as resolved by
    // SortedMetrics.
    Map<Reference<POType.Metric>, BigDecimal> metricRollup = Collections.emptyMap();
    try {
      SortedMetrics sortedMetrics = env.getSortedMetrics();
      for (Map.Entry<Reference<POType.Metric>, Metric> entry : sortedMetrics.getMetricsMap().entrySet()) {
        Reference<POType.Metric> localMetricRef = entry.getKey();
        Metric metric = entry.getValue();
        // item type 4 is used when no settings are given
        int itemType = (mms == null) ? 4 : mms.getItemType();
        // Metrics with no configuration for this item type are skipped entirely and contribute
        // neither a value nor a roll-up.
        MetricItemTypeConfiguration itemTypeConfig = metric.getItemTypeConfiguration(itemType);
        if (itemTypeConfig == null) {
          continue;
        }

        SingleMetricSettings defaultSettings = itemTypeConfig.getDefaultSettings();
        SingleMetricSettings assignmentSettings = null;
        SingleMetricSettings thresholdSettings = null;
        // Without mms the metric counts as not present, so it is included only through
        // auto-include.
        MultipleMetricSettings.SettingsType settingsType = (mms == null) ? MultipleMetricSettings.SettingsType.notPresent : mms.getSettingsType(localMetricRef);
        switch (settingsType) {
          case explicitlyIncluded:
            SingleMetricSettings explicitSettings = mms.getSettings(localMetricRef);
            if (explicitSettings.isUseDefaultAssignments()) {
              assignmentSettings = defaultSettings;
            } // if explicitSettings.isUseDefaultAssignments()
            else {
              assignmentSettings = explicitSettings;
            }
            if (explicitSettings.isUseDefaultThresholds()) {
              thresholdSettings = defaultSettings;
            } else {
              thresholdSettings = explicitSettings;
            }
            break;
          // Any settings type other than the two named cases falls through into the
          // explicitlyRemoved case only to reach its break. Explicitly removed metrics keep both
          // settings null.
          default:
            if (itemTypeConfig.isAutoInclude()) {
              assignmentSettings = defaultSettings;
              thresholdSettings = defaultSettings;
            } // if itemTypeConfig.isAutoInclude()
            // break omitted since we want to execute the next case
          case explicitlyRemoved: {
            // nothing to do
          }
          break;
        } // switch (settingsType)

        // A zero bit field means no assignment type is configured. Such metrics get a value only
        // when their GUID is one of six fixed ones, and they neither read nor produce roll-up
        // contributions.
        if (0 == itemTypeConfig.getValidAssignmentTypesBitField()) {
          if (assignmentSettings != null && thresholdSettings != null) {
            // this metric may only have a traversal assignment
            BigDecimal val = null;
            if (metric.getGuid().equals("guid:0daab08e2712fc36:160c21a:110e190354b:-7ff5")) {
              // Long division truncates to whole seconds before conversion, so 90999 ms gives 90.
              val = BigDecimal.valueOf(totalTimeClock/1000);
              checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
            } else if (metric.getGuid().equals("guid:0daab08e2712fc36:160c21a:110e190354b:-7ff4")) {
              val = BigDecimal.valueOf(totalTimeCalendar/1000);
              checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
            } else if (metric.getGuid().equals("guid:0daab08e2712fc36:160c21a:110e190354b:-7ffe")) {
              val = BigDecimal.valueOf(execTimeClock/1000);
              checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
            } else if (metric.getGuid().equals("guid:0daab08e2712fc36:160c21a:110e190354b:-7ffd")) {
              val = BigDecimal.valueOf(execTimeCalendar/1000);
              checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
            } else if (metric.getGuid().equals("guid:0daab08e2712fc36:160c21a:110e190354b:-7ffc")) {
              // Total minus execution time, so 120000 and 45000 ms give 75.
              val = BigDecimal.valueOf((totalTimeClock - execTimeClock)/1000);
              checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
            } else if (metric.getGuid().equals("guid:0daab08e2712fc36:160c21a:110e190354b:-7ffb")) {
              val = BigDecimal.valueOf((totalTimeCalendar - execTimeCalendar)/1000);
              checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
            }
            // A metric whose GUID matches none of the six yields no value and no sink call.
            if (val != null) {
              sink.metricValue(metric, val);
            }
          } // if assignmentSettings != null && thresholdSettings != null
          continue;
        } // end if (0 == itemTypeConfig.getValidAssignmentTypesBitField())

        // Stays null when no assignment settings apply, when the assignment is missing, or when a
        // warning path is taken. A roll-up value can still fill it below.
        BigDecimal val = null;
        if (assignmentSettings != null) {
          int assignmentType = assignmentSettings.getAssignmentType();
          MetricAssignment assignment = assignmentSettings.getAssignment(assignmentType);
          if (assignment == null) {
            env.warn("No assigment present for assignment type " + assignmentType + " for metric " + metric.getName());
          } // if assignment == null
          else if (assignmentType == 32) {
            val = env.evaluateScript(assignment.getScript());
          } // if assignmentType == 32 (script)
          else if (assignmentType == 16) {
            if (defaultSettings == null) {
              env.warn("No default settings for parametric kpi");
            } // end if (defaultSettings == null)
            else {
              // The script comes from the default settings' assignment of the same type, while the
              // parameter is this assignment's value, so explicit settings change the input but
              // not the script.
              MetricAssignment defaultAssignment = defaultSettings.getAssignment(assignmentType);
              if (defaultAssignment == null) {
                env.warn("No default assignment for parametric kpi");
              } // end if (defaultAssignment == null)
              else {
                val = env.evaluateParametricScript(defaultAssignment.getParametricScript(), assignment.getValue());
              } // end else
            } // end else
          } // end if (assignmentType == 16) (parametric)
          else {
            val = assignment.getValue();
            if (val == null) {
              env.warn("Null value specified for metric " + metric.getName());
            } // if val == null
            else if (assignmentType == 4) {
              // value is scaled by the hours of execution time
              val = val.multiply(new BigDecimal(execTimeCalendar / MILLISECONDS_PER_HOUR));
            } else if (assignmentType == 2) {
              // Scaling by clock time: a value of 50 with execTimeClock of 5400000 ms gives 50 ×
              // 1.5 = 75. Each hour factor is a double converted with new BigDecimal, so it
              // carries its exact binary value.
              val = val.multiply(new BigDecimal(execTimeClock / MILLISECONDS_PER_HOUR));
            } else if (assignmentType == 8) {
              val = val.multiply(new BigDecimal(execTimeWork / MILLISECONDS_PER_HOUR));
            } else if (assignmentType != 1) {
              throw new UnsupportedOperationException("Unkown assignment type " + assignmentSettings.getAssignmentType());
            }
          } // other assignment types
        } // if assignmentSettings != null
        // Contributions stored by earlier metrics are added here. A target with no assignment of
        // its own, including an explicitly removed one, still gets a value from its contributors.
        BigDecimal rollupVal = metricRollup.get(localMetricRef);
        if (rollupVal != null) {
          if (val == null) {
            val = rollupVal;
          } // end if val == null
          else {
            val = val.add(rollupVal);
          } // end else
        } // end if rollupVal != null
        if (val != null) {
          // the metric has an assignment to store
          sink.metricValue(metric, val);
          // Explicitly removed metrics reach here with null threshold settings, so their rolled-up
          // value is reported but not checked against SLAs.
          if (thresholdSettings != null) {
            // metric has both an assignment and threshold value
            checkSLAViolation(env, localMetricRef, metric, slaTargetItem, thresholdSettings, val, sink);
          } // end if thresholdSettings != null
          Reference<POType.Metric> rollupMetricRef = metric.getRollupMetricRef();
          if (rollupMetricRef != null) {
            // note, rollupMetricRef may not be valid version id, which is why we
            // search to convert the rollupMetricRef into a valid version id.
            rollupMetricRef = Reference.prepend(localMetricRef.getDependencyPath(), rollupMetricRef);
            // Converts the prepended ref to the key SortedMetrics recorded for it. That is the key
            // the target metric has in this loop, so its later metricRollup lookup finds the sum.
            rollupMetricRef = sortedMetrics.getRollupMetricRef(rollupMetricRef);
            // A val of 10 with multiplier 0.5 contributes 5; if another contributor already stored
            // 3, the target receives 8.
            BigDecimal rollupContribution = metric.getRollupMultiplier(); 
            if (rollupContribution == null ) {
              rollupContribution = val;
            } // if roll-up contribution == null
            else {
              rollupContribution = val.multiply(metric.getRollupMultiplier());
            } // else
            BigDecimal oldValue = metricRollup.get(rollupMetricRef);
            if (oldValue != null) {
              rollupContribution = rollupContribution.add(oldValue);
            }
            // Size zero means the map is still the immutable empty one. After the first put it is
            // never empty again, so this replacement happens at most once per call.
            if (0 == metricRollup.size()) {
              metricRollup = CollectionsFactory.newHashMap();
            } // end if 0 == metricRollup.size()
            metricRollup.put(rollupMetricRef, rollupContribution);
          } // if (rollupMetricRef != null)
        } // end if val != null
      } // for (entry : sortedMetrics.getMetricsMap())
    } finally {
      CommonServerInstrumentations.kpiEvaluateTraversalMetrics.end(period);
    }
  }

  private static final BigDecimal ZERO = BigDecimal.valueOf(0);
  private static final BigDecimal ONE = BigDecimal.valueOf(1);
  /**
   * Declared as a double, so the hour divisions above are floating point: 5400000 / 3600000.0 is
   * 1.5 rather than 1.
   */
  private static final double MILLISECONDS_PER_HOUR = 1000L * 60L * 60L;

  /**
   * Cache of converted names shared by all callers. No entry is ever removed, so it grows with
   * each distinct metric name.
   */
  private static Map<String, String> trackingNameMap = Collections.synchronizedMap(new HashMap<String, String>());

  public static String getTrackingName (Metric metric) {
    return getTrackingName(metric.getName());
  } // String getTrackingName (Metric metric)

  /**
   * Keeps only letters and digits, capitalises the first kept character and each one after a
   * space, and prefixes "kpi". For example, "order total value" becomes "kpiOrderTotalValue" and
   * "net-cost" becomes "kpiNetcost". Check-then-put is not atomic, but concurrent callers compute
   * the same string for the same name.
   */
  public static String getTrackingName (String metricName) {
    String trackingName = trackingNameMap.get(metricName);
    if (trackingName != null) {
      return trackingName;
    } // end if trackingName != null
    StringBuffer buffer = new StringBuffer();
    buffer.append("kpi");
    boolean first = true;
    boolean hadSpace = false;
    for (int i = 0; i < metricName.length(); ++i) {
      char c = metricName.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        if (first || hadSpace) {
          c = Character.toUpperCase(c);
          first = false;
          hadSpace = false;
        } // end if first || hadSpace
        buffer.append(c);
      } // end if Character.isLetterOrDigit(c)
      else if (Character.isSpaceChar(c)) {
        hadSpace = true;
      } // end else if Character.isSpaceChar(c)
    } // for (int i = 0; i < metricName.length(); ++i)
    trackingName = buffer.toString();
    trackingNameMap.put(metricName, trackingName);
    return trackingName;
  } // String getTrackingName

  private static Map<String, String> varName = Collections.synchronizedMap(new HashMap<String, String>());

  /**
   * Works like getTrackingName but adds no prefix and does not capitalise the first character, so
   * "order total" gives "orderTotal". A leading space still capitalises the next letter. hadSpace
   * survives dropped punctuation, so "a - b" gives "aB".
   */
  public static String getVarName (String fullName) {
    String varName = MetricRuntime.varName.get(fullName);
    if (varName != null) {
      return varName;
    } // end if varName != null
    StringBuffer buffer = new StringBuffer();
    boolean hadSpace = false;
    for (int i = 0; i < fullName.length(); ++i) {
      char c = fullName.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        if (hadSpace) {
          c = Character.toUpperCase(c);
          hadSpace = false;
        } // end if hadSpace
        buffer.append(c);
      } // end if Character.isLetterOrDigit(c)
      else if (Character.isSpaceChar(c)) {
        hadSpace = true;
      } // end else if Character.isSpaceChar(c)
    } // for (int i = 0; i < fullName.length(); ++i)
    varName = buffer.toString();
    MetricRuntime.varName.put(fullName, varName);
    return varName;
  } // getVarName (String fullName)

  /**
   * Does nothing when item is null or NONE. An SLA applies only when its item-type bits overlap
   * the item's type; then every condition target that matches the item produces one sink call.
   * Only simple conditions get a computed violation level, and others are reported with level 0.
   * getTargetValue reads thresholdSettings unless the metric unit is 8.
   */
  public static void checkSLAViolation (Environment env, Reference<POType.Metric> localMetricRef, Metric metric, SLATargetReference item, SingleMetricSettings thresholdSettings, BigDecimal value, MetricSink sink) {
    if (item != null && item != SLATargetReference.NONE) {
      for (VersionedPOWrapper<POType.SLA, SLA> slaWrapper : env.getMetricSLAs(localMetricRef)) {
        if (0 != (slaWrapper.getPo().getItemTypesBitField().intValue() & item.getItemType())) {
          for (SLACondition condition : slaWrapper.getPo().getConditions()) {
            for (SLATargetReference target : (Set<SLATargetReference>) condition.getTargets()) {
              if (target.matches(item)) {
                BigDecimal targetValue = getTargetValue(metric, condition, thresholdSettings);
                double violationLevel = 0;
                if (condition.isSimpleCondition()) {
                  violationLevel = getViolationLevel(metric.getUnit(), condition, targetValue, value);
                }
                sink.metricThresholdSLATraversal(slaWrapper, violationLevel, metric, targetValue, value);
              } // if target.matches(item)
            } // for (SLATargetReference target : condition.getTargets())
          } // for (SLACondition condition : sla.getConditions())
        } // if (0 != sla.getItemTypesBitField().intValue() & item.getItemType())
      } // for (slaWrapper : env.getMetricSLAs(localMetricRef))
    } // if item != null && item != SLATargetReference.NONE
    return;
  } // end checkSLAViolation

  /**
   * For unit 8 the condition value is the target. Otherwise the base is the minimum, expected or
   * maximum of threshold 1, as the condition names, and the target type then adjusts it. A plain
   * value replaces the base, equals-threshold keeps it, and the percent and value variants scale
   * or shift it. With no threshold, or a missing percentage or value, the base passes through
   * unchanged or stays null.
   */
  public static BigDecimal getTargetValue (Metric metric, SLACondition condition, SingleMetricSettings thresholdSettings) {
    if (metric.getUnit().intValue() == 8) {
      // boolean metric
      return condition.getValue();
    } // end if (metric.getUnit().intValue() == 8)

    BigDecimal targetValue = null;
    MinExpMaxThreshold threshold = (MinExpMaxThreshold) thresholdSettings.getThreshold(1);
    if (threshold != null) {
      if (condition.getThreshold().equals(SLACondition.THRESHOLD_MINIMUM)) {
        targetValue = threshold.getMin();
      } else if (condition.getThreshold().equals(SLACondition.THRESHOLD_EXPECTED)) {
        targetValue = threshold.getExpected();
      } else if (condition.getThreshold().equals(SLACondition.THRESHOLD_MAXIMUM)) {
        targetValue = threshold.getMax();
      }

    } // if threshold
    if (condition.getTargetType().equals(SLACondition.TARGETTYPE_VALUE)) {
      targetValue = condition.getValue();
    } else if (condition.getTargetType().equals(SLACondition.TARGETTYPE_EQUALSTHRESHOLD)) {
    } else if (condition.getTargetType().equals(SLACondition.TARGETTYPE_PERCENTABOVETHRESHOLD)) {
      if (targetValue != null && (condition.getPercentage() != null)) {
        // A maximum of 100 with 10 percent gives a scale of 1.1 and a target of about 110; 10
        // percent below gives about 90. The double scale becomes a BigDecimal with its exact
        // binary value, so the result carries extra digits.
        double scale = (1.0 + (condition.getPercentage().doubleValue() / 100.0));
        targetValue = targetValue.multiply(new BigDecimal(scale));
      } // end if targetValue != null && condition.getPercentage() != null
    } else if (condition.getTargetType().equals(SLACondition.TARGETTYPE_PERCENTBELOWTHRESHOLD)) {
      if (targetValue != null && (condition.getPercentage() != null)) {
        double scale = (1.0 - (condition.getPercentage().doubleValue() / 100.0));
        targetValue = targetValue.multiply(new BigDecimal(scale));
      } // end if targetValue != null && condition.getPercentage() != null
    } else if (condition.getTargetType().equals(SLACondition.TARGETTYPE_VALUEABOVETHRESHOLD)) {
      if (targetValue != null && (condition.getValue() != null)) {
        targetValue = targetValue.add(condition.getValue());
      } // end if targetValue != null && condition.getValue() != null
    } else if (condition.getTargetType().equals(SLACondition.TARGETTYPE_VALUEBELOWTHRESHOLD)) {
      if (targetValue != null && (condition.getValue() != null)) {
        targetValue = targetValue.subtract(condition.getValue());
      } // end if targetValue != null && condition.getValue() != null
    } // end if condition.getTargetType()

    return targetValue;
  } // end getTargetValue

  /**
   * A null target yields 0.0, as does an unrecognised relation.
   */
  public static double getViolationLevel (int unit, SLACondition condition, BigDecimal targetValue, BigDecimal value) {
    int relation = condition.getRelation();
    if (targetValue != null) {
      // For unit 8 only zero versus non-zero matters: a zero target is violated by a zero value,
      // and any other target by a non-zero value. BigDecimal.equals also compares scale, so a zero
      // written as 0.0 does not equal ZERO here.
      if (unit == 8) {
        // boolean metric
        if (ZERO.equals(targetValue)) {
          // condition is that it is false
          return ZERO.equals(value) ? 1.0 : 0.0;
        } // end if (0 == targetValue)
        else {
          // condition is that it is true
          return ZERO.equals(value) ? 0.0 : 1.0;
        } // end else
      } else if (relation == SLACondition.RELATION_GREATERTHAN.intValue()) {
        // When both are positive the level is proportional: a value of 150 against a target of 100
        // gives 1.5, and 80 gives 0.8. Otherwise the level is 1.0 only when the value exceeds the
        // target.
        if (targetValue.compareTo(ZERO) > 0 && value.compareTo(ZERO) > 0) {
          return value.doubleValue() / targetValue.doubleValue();
        } // end if (targetValue.compareTo(ZERO) > 0 && value.compareTo(ZERO) > 0)
        else {
          return value.compareTo(targetValue) > 0 ? 1.0 : 0.0;
        }
      } else if (relation == SLACondition.RELATION_EQUALS.intValue()) {
        // compareTo ignores scale, so 2.0 and 2.00 count as equal.
        return value.compareTo(targetValue) == 0 ? 1.0 : 0.0;
      } else if (relation == SLACondition.RELATION_LESSTHAN.intValue()) {
        return value.compareTo(targetValue) < 0 ? 1.0 : 0.0;
      }
    } // end if (targetValue != null)
    return 0.0;
  } // end getViolationLevel

  /**
   * Uses the same zero test as getViolationLevel does for unit 8; a null argument returns true.
   */
  public static boolean isTrue (BigDecimal decimal) {
    return !ZERO.equals(decimal);
  } // end isTrue

  /**
   * Orders metrics in layers so that each metric comes before any metric it rolls up into. It also
   * records how each prepended roll-up ref resolves to a key of the input map.
   */
  public static class SortedMetrics {
    /**
     * Its insertion order is the evaluation order that evaluateTraversalMetrics relies on.
     */
    private Map<Reference<POType.Metric>, Metric> metricsMap = new LinkedHashMap<Reference<POType.Metric>, Metric>();
    /**
     * Keys are roll-up refs prefixed with the contributing metric's dependency path. Values are
     * the matching keys of the input map, found directly or through a version-id lookup.
     */
    private Map<Reference<POType.Metric>, Reference<POType.Metric>> metricRollupMap = CollectionsFactory.newHashMap();

    public SortedMetrics (final Map<Reference<POType.Metric>, Metric> metrics) {
      Map<Reference<POType.Metric>, Metric> remaining = CollectionsFactory.newHashMap(metrics);
      Map<Reference<POType.Metric>, Metric> thisIteration = CollectionsFactory.newHashMap();
      // Lets a roll-up ref resolved through the tree lookup be translated back, by version id,
      // into a key of the input map. If two metrics share a version id, the last one wins.
      Map<TWUUID, Reference<POType.Metric>> referencesByVersionId = CollectionsFactory.newHashMapToFit(metrics.size());
      for (Map.Entry<Reference<POType.Metric>, Metric> entry : metrics.entrySet()) {
        referencesByVersionId.put(entry.getValue().getVersionId(), entry.getKey());
      } // end for (entry : metrics)
      // Each pass takes as the next layer every remaining metric that is not the roll-up target of
      // another remaining metric. With A rolling up into B and B into C, the layers are A, then B,
      // then C.
      while (remaining.size() > 0) {
        thisIteration.clear();
        thisIteration.putAll(remaining);
        for (Map.Entry<Reference<POType.Metric>, Metric> entry : remaining.entrySet()) {
          Metric metric = entry.getValue();
          if (metric.getRollupMetricRef() != null) {
            Reference<POType.Metric> rollupMetricRefFromLocal = Reference.prepend(entry.getKey().getDependencyPath(), metric.getRollupMetricRef());
            if (metrics.containsKey(rollupMetricRefFromLocal)) {
              metricRollupMap.put(rollupMetricRefFromLocal, rollupMetricRefFromLocal);
              thisIteration.remove(rollupMetricRefFromLocal);
            } // end if metrics.containsKey(rollupMetricRefFromLocal)
            else {
              // When the prepended ref is not a key, the raw ref is resolved in the metric's
              // versioning context through the registry lookup. If that fails too, no mapping is
              // recorded and the target is not held back for this metric.
              TWTreeElement<POType.Metric> element = getTreeElementLookup().lookup(metric.getVersioningContext(), metric.getRollupMetricRef());
              if (element != null) {
                Reference<POType.Metric> fixedUpRollupMetricRefFromLocal = referencesByVersionId.get(element.getVersionId());
                if (fixedUpRollupMetricRefFromLocal != null) {
                  metricRollupMap.put(rollupMetricRefFromLocal, fixedUpRollupMetricRefFromLocal);
                  thisIteration.remove(fixedUpRollupMetricRefFromLocal);
                } // end if fixedUpRollupMetricRefFromLocal != null
              } // end if element != null
            } // end else metric.getRollupMetricRef() may be a bad version id
          } // end if metric.getRollupMetricRef() != null
        } // end for (Metric metric : remaining)
        // Every remaining metric is the target of some remaining metric, as when A rolls up into B
        // and B into A, so no layer can be formed.
        if (thisIteration.isEmpty()) {
          throw new IllegalArgumentException("There is a cyclic dependency in metric roll-ups");
        } // end if thisIteration.isEmpty()
        // This relies on metricsMap keeping insertion order, so that earlier layers are iterated
        // first. metricsMap is a LinkedHashMap for that reason.
        metricsMap.putAll(thisIteration);
        for (Reference<POType.Metric> ref: thisIteration.keySet()) {
          remaining.remove(ref);
        } // for (Metric metric : thisIterations)
      } // end while (remaining.size() > 0)
      if (logger.isDebugEnabled()) {
        logger.debug("sortedMetrics = " + metricsMap);
        logger.debug("rollupMap = " + metricRollupMap);
      } // if (logger.isDebugEnabled())
    } // SortedMetrics (Map<Metric> metrics)

    /**
     * Returns the internal map itself, in evaluation order.
     */
    public Map<Reference<POType.Metric>, Metric> getMetricsMap () {
      return metricsMap;
    } // Map<Metric> getMetricsMap ()

    /**
     * Returns null for refs with no recorded mapping.
     */
    public Reference<POType.Metric> getRollupMetricRef (Reference<POType.Metric> ref) {
      return metricRollupMap.get(ref);
    } // Reference<POType.Metric> getRollupMetricRef (Reference<POType.Metric> ref)

  } // end class SortedMetrics

  /**
   * Fetched from the registry singleton on each call.
   */
  private static ContextAndTypeTreeElementsLookup getTreeElementLookup () {
    return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
  } // ContextAndTypeTreeElementsLookup getTreeElementLookup ()

  /**
   * Indexes SLAs by the target ID of each metric their conditions name. Only SLAs whose item-type
   * bits overlap the given item types are kept.
   */
  public static class SLAMetricMapping {
    private Map<ID<POType.Metric>, Set<VersionedPOWrapper<POType.SLA, SLA>>> map = Collections.emptyMap();

    public SLAMetricMapping (Collection<VersionedPOWrapper<POType.SLA, SLA>> slas, Map<Reference<POType.Metric>, Metric> sortedMetrics, int itemTypes) {
      // The itemTypes test comes first, so NONE, built with null collections and zero, never
      // touches them and keeps the empty map. sortedMetrics is only checked for being non-empty.
      if (itemTypes != 0 && slas.size() > 0 && sortedMetrics.size() > 0) {
        for (VersionedPOWrapper<POType.SLA, SLA> slaWrapper : slas) {
          if (0 != (slaWrapper.getPo().getItemTypesBitField().intValue() & itemTypes)) {
            for (SLACondition condition : slaWrapper.getPo().getConditions()) {
              ID<POType.Metric> metricId = Reference.getTargetId(condition.getMetricRef());
              Set<VersionedPOWrapper<POType.SLA, SLA>> metricSLAs;
              // Replaces the immutable empty map on the first insert.
              if (map.isEmpty()) {
                map = CollectionsFactory.newHashMap();
              } // end if map.isEmpty()
              metricSLAs = map.get(metricId);
              if (metricSLAs == null) {
                metricSLAs = CollectionsFactory.newHashSet();
                map.put(metricId, metricSLAs);
              } // end if metricSLAs == null
              metricSLAs.add(slaWrapper);
            } // for (SLACondition condition : slaWrapper.getPo().getConditions())
          } // end if (0 != (slaWrapper.getPo().getItemTypesBitField().intValue() & itemTypes))
        } // for (VersionedPOWrapper<POType.SLA, SLA> slaWrapper : slas)
      } // if itemTypes != 0 && slas.size() > 0 && sortedMetrics.size() > 0
    } // SLAMetricMapping (Collection<VersionedPOWrapper<POType.SLA, SLA>> slas, Map<Reference<POType.Metric>, Metric> sortedMetrics, int itemTypes)

    /**
     * Only the target ID of localMetricRef is used, so refs with the same target ID share one set;
     * pathFromRoot does not affect the result.
     */
    public Collection<VersionedPOWrapper<POType.SLA, SLA>> getSLAs (DependencyPath pathFromRoot, Reference<POType.Metric> localMetricRef) {
      Collection<VersionedPOWrapper<POType.SLA, SLA>> rc = map.get(Reference.getTargetId(localMetricRef));
      if (rc == null) {
        rc = Collections.emptyList();
      } // end if rc == null
      return rc;
    } // Collection<VersionedPOWrapper<POType.SLA, SLA>> getSLAs (DependencyPath pathFromRoot, Reference<POType.Metric> localMetricRef)

    /**
     * Holds no SLAs, so getSLAs on it returns an empty list.
     */
    public static final SLAMetricMapping NONE = new SLAMetricMapping(null, null, 0);
  } // SLAMetricMapping

} // MetricRuntime
