/*
 * Turns an AdHocReportData into SQL text for an ad hoc chart of one process diagram. The
 * constructor loads what the builders read later: the diagram, the restricted name of its default
 * pool, the time-grouping SQL templates from configuration, a map from tracked-variable name to
 * tracking-group name, codes for relative time ranges and the resolved business data constraints.
 * getRawDataSQL joins an X table and a Y table on functional_task_id, keeps only the latest row
 * per task and adds the time window and constraints. getChartDataSQL adds an aggregate, GROUP BY
 * and an optional ORDER BY to that query, while small helpers pick table, column and expression
 * from each axis binding type.
 */
package com.alvilin.portal.report;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.expressions.ConstantExpressionData;
import com.alvilin.analysis.time.RelativeTimeRange;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BpmnEvent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDTrackedFieldImpl;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.TimeGroupingConfig;
import com.alvilin.core.report.ReportAdhocSQLGenerator;
import com.alvilin.portal.utils.FavoriteUtils;
import com.alvilin.utility.datetime.DateFormatHelper;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.IDatabaseDelegate;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each SQL method reads the current values of reportData, so changes made to that object after
 * construction show up in later queries, while the lookup maps and the business data constraints
 * stay as they were resolved at construction.
 */
public class AdHocReportDataQueryGenerator implements ViewAdHocReportWizardConstants, ReportAdhocSQLGenerator {

    private AdHocReportData reportData;
    /**
     * Time grouping name to SQL template; getXAxis replaces {0} in the template with the qualified
     * X column.
     */
    private Map<String, String> timingGroupings;
    /**
     * Tracked variable name to the name of the tracking group that records it, used as the table
     * name for binding type 1.
     */
    private Map<String, String> groupItem2GroupName;
    private Map<Integer, RelativeTimeRange> timeRange2RelativeTimeRangeMap;
    /**
     * Restricted name of the diagram's default pool, used as the table name for binding type 0.
     */
    private String autotrackinggroup;
    private BPDBusinessProcessDiagramImpl diagram;
    private List<BusinessDataConstraint> constraints;

    public AdHocReportDataQueryGenerator(AdHocReportData reportData) throws AlraNoException {

        this.reportData = reportData;
        // Passed to every tracking group lookup below; the diagram is loaded from the same
        // favorite id.
        VersioningContext versioningContext = FavoriteUtils.getVersioningContext(reportData.getFavBpdId());
        this.diagram = FavoriteUtils.getBPD(reportData.getFavBpdId());
        this.autotrackinggroup = diagram.getDefaultPool().getRestrictedName();

        // retrieve Time Groupings
        timingGroupings = CollectionsFactory.newHashMap();
        // When two configured groupings share a name, the later one in the array replaces the
        // earlier one.
        TimeGroupingConfig[] tGroupings = TWConfiguration.getInstance().getCommon().getTimeGroupings().getTimeGrouping();
        for (TimeGroupingConfig tGrouping : tGroupings) {
            timingGroupings.put(tGrouping.getName(), tGrouping.getSql());
        }

        this.groupItem2GroupName = CollectionsFactory.newHashMap();

        // Look for explicit tracking points
        List allFlowObjects = diagram.getAllFlowObjects();
        Set<Reference<POType.TrackingGroup>> trackingGroupIds = CollectionsFactory.newHashSet();

        // Collects the tracking group ids named by event actions of type 100 on BPMN events in the
        // diagram; the set keeps an id only once even when several events reference it.
        for (Object allFlowObject : allFlowObjects) {
            BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) allFlowObject;
            BPDFlowComponentModel component = flowObject.getComponent();
            if (component instanceof BpmnEvent) {
                BpmnEvent event = (BpmnEvent) component;
                for (Object o : event.getEventActions()) {
                    BPDEventAction eventAction = (BPDEventAction) o;
                    if (eventAction.getActionType() != null
                            && eventAction.getActionType().intValue() == 100) {
                        BPDTrackingEventActionImpl impl =
                                (BPDTrackingEventActionImpl) eventAction.getImplementation();
                        if (impl.getTrackingGroupId() != null) {
                            trackingGroupIds.add(impl.getTrackingGroupId());
                        }
                    }
                }
            }
        }

        if (trackingGroupIds.isEmpty() == false) {
            TrackingGroupFactory tgFactory = TrackingGroupFactory.getInstance();
            for (Reference<POType.TrackingGroup> trackingGroupId : trackingGroupIds) {
                // A reference with no stored group is skipped, so its variables are never mapped.
                TrackingGroup trackingGroup = tgFactory.findByPrimaryKey(versioningContext, trackingGroupId);
                if (trackingGroup != null) {
                    for (Object o : trackingGroup.getTrackedVariables()) {
                        TrackedVariable trackedVariable = (TrackedVariable) o;
                        // When two groups track a variable of the same name, the group visited
                        // last wins.
                        this.groupItem2GroupName.put(trackedVariable.getName(), trackingGroup.getName());
                    }
                }
            }
        }

        // Codes 1 to 8 of timePeriod; getRawDataSQL handles 0 and 9 without this map.
        this.timeRange2RelativeTimeRangeMap = CollectionsFactory.newHashMap();
        this.timeRange2RelativeTimeRangeMap.put(1, RelativeTimeRange.LAST_YEAR);
        this.timeRange2RelativeTimeRangeMap.put(2, RelativeTimeRange.THIS_YEAR);
        this.timeRange2RelativeTimeRangeMap.put(3, RelativeTimeRange.LAST_QUARTER);
        this.timeRange2RelativeTimeRangeMap.put(4, RelativeTimeRange.THIS_QUARTER);
        this.timeRange2RelativeTimeRangeMap.put(5, RelativeTimeRange.LAST_MONTH);
        this.timeRange2RelativeTimeRangeMap.put(6, RelativeTimeRange.THIS_MONTH);
        this.timeRange2RelativeTimeRangeMap.put(7, RelativeTimeRange.LAST_WEEK);
        this.timeRange2RelativeTimeRangeMap.put(8, RelativeTimeRange.THIS_WEEK);
        
        this.constraints = CollectionsFactory.newArrayList();
        // Both field lists are indexed by field name so that constraints can be resolved by var; a
        // repeated name keeps the last entry.
        List<DisplayableTrackedFieldData> autoTrackedFieldData = DisplayableTrackedFieldData.getAutoTrackedFieldData(this.diagram);
        List<DisplayableTrackedFieldData> trackedFieldData = DisplayableTrackedFieldData.getTrackedFieldData(
                FavoriteUtils.getVersioningContext(reportData.getFavBpdId()), this.diagram);

        Map<String, DisplayableTrackedFieldData> fieldName2autoTrackedData = CollectionsFactory.newHashMap();
        Map<String, DisplayableTrackedFieldData> fieldName2TrackedData = CollectionsFactory.newHashMap();

        for (DisplayableTrackedFieldData autoTrackedField : autoTrackedFieldData) {
            fieldName2autoTrackedData.put(autoTrackedField.getFieldName(), autoTrackedField);
        }
        for (DisplayableTrackedFieldData trackedField : trackedFieldData) {
            fieldName2TrackedData.put(trackedField.getFieldName(), trackedField);
        }

        // An empty list leaves constraints empty and adds no constraint terms to the WHERE clause.
        for (AdHocReportData.BusinessDataConstraintData constraintData : reportData.getBusinessDataConstraints()) {
            DisplayableTrackedFieldData trackedField;

            // Type "0" searches the auto-tracked fields, any other integer searches the tracked
            // fields, and text that is not an integer throws NumberFormatException.
            if (0 == Integer.parseInt(constraintData.getType())) {
                trackedField = fieldName2autoTrackedData.get(constraintData.getVar());
            } else {
                trackedField = fieldName2TrackedData.get(constraintData.getVar());

            }
            // The operator label is converted through Operator.fromLabel, while the value stays as
            // raw text until getRawDataSQL formats it by field type.
            BusinessDataConstraint constraint = new BusinessDataConstraint(trackedField,
                    BusinessDataConstraint.Operator.fromLabel(constraintData.getOperation()),
                    constraintData.getValue());
            constraints.add(constraint);
        }
    }

    /**
     * Builds SELECT, FROM and WHERE with no GROUP BY. With standalone true the Y column is
     * selected raw; with false it is wrapped in yAxisFunction, which getChartDataSQL needs for
     * grouping. Example: with function AVG and Y type 3, the select list ends in AVG(y.duration
     * followed by the conversion).
     */
    public String getRawDataSQL(boolean standalone) throws AlraNoException {
        StringBuffer sql = new StringBuffer("SELECT\n");
        sql.append(getXAxis());
        sql.append(", ");

        if (!standalone) {
            // Only names made of word characters are accepted, because the function is pasted into
            // the SQL: "AVG" passes while "AVG(x" throws.
            if (!reportData.getYAxisFunction().matches("\\w+")) {
                throw new IllegalArgumentException("Unsupported aggregate function");
            }
            sql.append(reportData.getYAxisFunction());
            sql.append("(y.");
            sql.append(getYAxisFieldName());
            // The conversion sits inside the parentheses, right after the column, and is empty
            // unless the Y binding type is 2 or 3.
            sql.append(getYAxisConvertion());
            sql.append(") ");
        } else {
            sql.append("y.");
            sql.append(getYAxisFieldName());
            sql.append(getYAxisConvertion());           
        }
        sql.append("\nFROM\n");
        sql.append(getFromX());
        sql.append(" x, ");
        sql.append(getFromY());
        sql.append(" y ");
        sql.append("\nWHERE\n");
        // Pairs each X row with the Y rows of the same functional task.
        sql.append("x.functional_task_id = y.functional_task_id AND\n");
        
        // x binding latest
        sql.append("x.");
        sql.append(getLatestField(reportData.getXAxisBindingType()));
        sql.append(" = ( SELECT MAX(");
        sql.append(getLatestField(reportData.getXAxisBindingType()));
        sql.append(") FROM ");
        sql.append(getFromX());
        sql.append(" frm WHERE x.functional_task_id = frm.functional_task_id and frm.");
        sql.append(reportData.getXAxisBindingItem());
        sql.append(" is not null)\nAND\n");

        // Y types other than 2 and 3 get the same latest-row filter on the Y column; types 2 and 3
        // instead pick the timing interval by name.
        if (reportData.getYAxisBindingType() != 3 &&
        		reportData.getYAxisBindingType() != 2) {
        	// y binding latest
        	sql.append("y.");
        	sql.append(getLatestField(reportData.getYAxisBindingType()));
        	sql.append(" = ( SELECT MAX(");
        	sql.append(getLatestField(reportData.getYAxisBindingType()));
        	sql.append(") FROM ");
        	sql.append(getFromY());
        	sql.append(" frm WHERE y.functional_task_id = frm.functional_task_id and frm.");
        	sql.append(getYAxisFieldName());
        	sql.append(" is not null)\n");
        } else { 
        	
        	sql.append("y.timing_interval_id = (SELECT TIMING_INTERVAL_ID from timingintervals where name = '");        	
        	// Type 3 matches the item name alone, while type 2 adds the diagram name in
        	// parentheses, so item Review in diagram Claims matches 'Review (Claims)'. Single
        	// quotes are doubled so the names stay inside the literal.
        	if (reportData.getYAxisBindingType() == 3) {
        		sql.append(reportData.getYAxisBindingItem().replace("'", "''"));
        	} else {
        		sql.append(reportData.getYAxisBindingItem().replace("'", "''")).append(" (")
        		   .append(diagram.getName().replace("'", "''")).append(")");
        	}

        	sql.append("')\n");
        }
        // 0 adds no time filter, 9 parses the start and end text from reportData, and the other
        // codes read the constant dates of the mapped relative range.
        if (reportData.getTimePeriod() != 0) {
            Date startDate;
            Date endDate;
            if (reportData.getTimePeriod() == 9) {
                startDate = DateFormatHelper.getInstance().parseDate(reportData.getTimePeriodStartDate());
                endDate = DateFormatHelper.getInstance().parseDate(reportData.getTimePeriodEndDate());
            } else {
                RelativeTimeRange rtr = timeRange2RelativeTimeRangeMap.get(reportData.getTimePeriod());
                // Expects the start and end expressions of the range to be constants that hold
                // Date values.
                startDate = (Date) ((ConstantExpressionData) rtr.getStartTimeExpression()).getConstant();
                endDate = (Date) ((ConstantExpressionData) rtr.getEndTimeExpression()).getConstant();
            }
            StringBuilder clauseBuilder = new StringBuilder();
            DatabaseType dbType = QueryUtil.getDatabaseType();
            // The database delegate writes each date in the literal form of the current database;
            // the builder is cleared between the two dates so that the end string holds only the
            // end date.
            IDatabaseDelegate databaseDelegate = dbType.getDatabaseDelegate();
            databaseDelegate.appendDate(clauseBuilder, startDate);
            String startDateString = clauseBuilder.toString();
            clauseBuilder.setLength(0);
            databaseDelegate.appendDate(clauseBuilder, endDate);
            String endDateString = clauseBuilder.toString();        
            sql.append("\nAND\n");
            // Both bounds are strict, so a row stamped exactly at the start or end date is left
            // out; the filter applies to the time_stamp of the X row.
            sql.append("x.time_stamp > ");
            sql.append(startDateString);
            sql.append("\nAND\n");
            sql.append("x.time_stamp < "); 
            sql.append(endDateString);
        }
        /* Add business data constraints to query.
         */
        for (BusinessDataConstraint bdc : constraints) {
            // A constraint is added only when its field kind fits the X table, field type 2 for X
            // binding type 0 and field type 1 for X binding type 1, and it is tested against the X
            // alias; with any other pairing it is left out of the query.
            if ((reportData.getXAxisBindingType() == 0 && bdc.getTrackedField().getType() == 2) ||
                 (reportData.getXAxisBindingType() == 1 && bdc.getTrackedField().getType() == 1)) {
                // Format the constraint value according to the field type.
                sql.append("\nAND\n");
                String val = "";
                String fieldType = bdc.getTrackedField().getFieldType();
                // Datetime values are parsed and written as date literals of the current database.
                if ("datetime".equals(fieldType)) {
                    StringBuilder clauseBuilder = new StringBuilder();
                    DatabaseType dbType = QueryUtil.getDatabaseType();
                    Date dateValue = DateFormatHelper.getInstance().parseDate(bdc.getStringValue());
                    IDatabaseDelegate dbdelegate = dbType.getDatabaseDelegate();
                    dbdelegate.appendDate(clauseBuilder, dateValue);
                    val = clauseBuilder.toString();
                } else if ("string  ".equals(fieldType)) {
                    // Text is trimmed. Empty text becomes '', and a lone quote is wrapped in
                    // double quotes. Otherwise one outer quote on each side is stripped, inner
                    // quotes are doubled and the result is quoted, so 'O'Brien' becomes
                    // 'O''Brien'.
                    val = bdc.getStringValue().trim();
                    if (val.equals("")) {
                        val = val + "''";
                    } else if (val.equals("'")) {
                        val = "\"" + val + "\"";
                    } else {
                        if (val.startsWith("'")) {
                            val = val.substring(1);
                        }
                        if (val.endsWith("'")) {
                            val = val.substring(0, val.length() - 1);
                        }
                        val = "'" + val.replace("'", "''") + "'";
                    }
                } else if ("number  ".equals(fieldType)) {
                    // Numbers go through BigDecimal, so only numeric text is accepted and
                    // non-numeric text throws NumberFormatException; the plain form avoids
                    // exponents, so 1E+3 becomes 1000.
                    val = new BigDecimal(bdc.getStringValue().trim()).toPlainString();
                }

                sql.append("x.");
                sql.append(bdc.getTrackedField().getFieldName());
                sql.append(" ");
                sql.append(bdc.getOperatorString());
                sql.append(" ");
                sql.append(val);
            }
        }
        return sql.toString();
    }

    /**
     * Groups the aggregated raw query by the same X expression as its select list, which SQL
     * requires, and adds ORDER BY only when the sort order is not "NONE".
     */
    public String getChartDataSQL() throws AlraNoException {
        StringBuffer sql = new StringBuffer(getRawDataSQL(false));

        sql.append("\nGROUP BY\n");
        sql.append(getXAxis());
        // "NONE" is matched exactly, while ASC and DESC are accepted in any case; any other value
        // throws before the order text is pasted into the SQL.
        if (!reportData.getXAxisSortOrder().equals("NONE")) {
            if (!"ASC".equalsIgnoreCase(reportData.getXAxisSortOrder())
                    && !"DESC".equalsIgnoreCase(reportData.getXAxisSortOrder())) {
                throw new IllegalArgumentException("Unsupported sort order");
            }
            sql.append("\nORDER BY\n");
            sql.append(getXAxis());
            sql.append(" ");
            sql.append(reportData.getXAxisSortOrder());
        }

        return sql.toString();
    }

    /**
     * Applies a time-grouping template to x.<item> when the item is a datetime field and a
     * grouping other than "NONE" is chosen, and otherwise returns the plain column. The expression
     * is computed again for SELECT, GROUP BY and ORDER BY, so all three match only while
     * reportData stays unchanged between those calls.
     */
    private String getXAxis() throws AlraNoException {
        VersioningContext versioningContext = FavoriteUtils.getVersioningContext(reportData.getFavBpdId());
        // If the X axis binding item is a datetime variable and a time grouping
        // is selected, then we group by the configured time grouping
        if (reportData.getXAxisBindingType() == 0) {
            // For type 0, searches the tracked fields of the default pool for a datetime field
            // with that name.
            for (Object o : diagram.getDefaultPool().getTrackedFields()) {
                BPDTrackedFieldImpl trackedField = (BPDTrackedFieldImpl) o;
                if (trackedField.getName().equals(reportData.getXAxisBindingItem()) && trackedField.getType().equals(BPDTrackedField.DATETIME_TYPE) && !reportData.getGroupType().equals("NONE")) {
                    String sql = timingGroupings.get(reportData.getGroupType());
                    // Example: item orderDate turns the {0} placeholder in the template into
                    // x.orderDate.
                    return StringUtilities.replaceString(sql, "{0}", "x." + reportData.getXAxisBindingItem(), false);
                }
            }

        } else if (reportData.getXAxisBindingType() == 1) {
            // For type 1, repeats the constructor's scan of type-100 tracking actions, because the
            // constructor kept only variable-to-group names and not the variable types.
            List allFlowObjects = diagram.getAllFlowObjects();
            Set<Reference<POType.TrackingGroup>> trackingGroupIds = CollectionsFactory.newHashSet();

            for (Object allFlowObject : allFlowObjects) {
                BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) allFlowObject;
                BPDFlowComponentModel component = flowObject.getComponent();
                if (component instanceof BpmnEvent) {
                    BpmnEvent event = (BpmnEvent) component;
                    for (Object o : event.getEventActions()) {
                        BPDEventAction eventAction = (BPDEventAction) o;
                        if (eventAction.getActionType() != null
                                && eventAction.getActionType().intValue() == 100) {
                            BPDTrackingEventActionImpl impl =
                                    (BPDTrackingEventActionImpl) eventAction.getImplementation();
                            if (impl.getTrackingGroupId() != null) {
                                trackingGroupIds.add(impl.getTrackingGroupId());
                            }
                        }
                    }
                }
            }



            if (trackingGroupIds.isEmpty() == false) {
                TrackingGroupFactory tgFactory = TrackingGroupFactory.getInstance();
                for (Reference<POType.TrackingGroup> trackingGroupId : trackingGroupIds) {
                    TrackingGroup trackingGroup = tgFactory.findByPrimaryKey(versioningContext, trackingGroupId);
                    if (trackingGroup != null) {
                        for (Object o : trackingGroup.getTrackedVariables()) {
                            TrackedVariable trackedVariable = (TrackedVariable) o;
                            // Here a datetime variable is recognised by the type text "datetime";
                            // the first match in any group ends the search.
                            if (trackedVariable.getName().equals(reportData.getXAxisBindingItem()) && trackedVariable.getType().equals("datetime") && !reportData.getGroupType().equals("NONE")) {
                                String sql = timingGroupings.get(reportData.getGroupType());
                                return StringUtilities.replaceString(sql, "{0}", "x." + reportData.getXAxisBindingItem(), false);
                            }
                        }
                    }
                }
            }
        }

        // Reached for types 2 and 3, for items that are not datetime, and when the grouping is
        // "NONE".
        return "x." + reportData.getXAxisBindingItem();
    }

    /**
     * @return the field name for the y axis.
     */
    private String getYAxisFieldName() {
        // Timing interval bindings read the duration column; the other binding types read the
        // column named by the Y item.
        if (reportData.getYAxisBindingType() == 3 ||
                reportData.getYAxisBindingType() == 2) {
            return "duration";
        } else {
            return reportData.getYAxisBindingItem();
        }
    }
    
    private String getYAxisConvertion() {
        if (reportData.getYAxisBindingType() == 3  
        		|| reportData.getYAxisBindingType() == 2) {
            return reportData.getYAxisConversion();
        } else {
            return "";
        }    	
    }

    /**
     * @return the from line of the X item
     */
    private String getFromX() {
        String from = "";
        // Types 2 and 3 read TIMINGINTERVALVALUE, type 0 reads the default pool table, and any
        // other type reads the tracking group that the constructor mapped to the X item, which is
        // null when no group tracks that item.
        if (reportData.getXAxisBindingType() == 3  || 
        	reportData.getXAxisBindingType() == 2) {
            from = "TIMINGINTERVALVALUE";
        } else if (reportData.getXAxisBindingType() == 0) {
            from = autotrackinggroup;
        } else {
            from = groupItem2GroupName.get(reportData.getXAxisBindingItem());
        }
        return from;
    }

    /**
     * @return the from line of the Y item
     */
    private String getFromY() {
        String from = "";
        // Makes the same choice as getFromX, keyed on the Y binding type and the Y item.
        if (reportData.getYAxisBindingType() == 3  || 
        	reportData.getYAxisBindingType() == 2  ) {
            from = "TIMINGINTERVALVALUE";
        } else if (reportData.getYAxisBindingType() == 0) {
            from = autotrackinggroup;
        } else {
            from = groupItem2GroupName.get(reportData.getYAxisBindingItem());
        }
        return from;
    }

    /**
     * When choosing the latest row per task, type 0 rows are compared by step and all other types
     * by time_stamp.
     */
    private String getLatestField(int axisBinding) {
        String latestfield = "";
        if (axisBinding == 0) {
            latestfield = "step";
        } else {
            latestfield = "time_stamp";
        }
        return latestfield;
    }
}
