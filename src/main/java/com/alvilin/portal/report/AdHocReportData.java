/*
 * Holds the settings of one ad hoc chart, filled in through setters and read by
 * AdHocReportDataQueryGenerator, which turns them into SQL. Apart from the favorite id given to
 * the constructor, each field starts as null or zero until set, and no setter checks its value.
 */
package com.alvilin.portal.report;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.List;

public class AdHocReportData {

    /**
     * Favorite from which the query generator loads the versioning context and the process
     * diagram; only this field is set by the constructor.
     */
    private ID<POType.Favorite> favBpdId;
    private String chartType;
    /**
     * 0 adds no time filter, 9 uses startDate and endDate, and 1 to 8 select a relative range in
     * the generator.
     */
    private int timePeriod;
    /**
     * Text parsed with DateFormatHelper only when timePeriod is 9; read and written through the
     * TimePeriod accessors.
     */
    private String startDate;
    private String endDate;
    /**
     * Name of a configured time grouping, or "NONE"; the generator calls equals on it once the X
     * item matches a datetime field, so it must not be null then.
     */
    private String groupType;
    /**
     * 0 reads the default pool table, 1 reads the tracking group that tracks xAxisBindingItem, and
     * 2 or 3 read the timing interval table.
     */
    private int xAxisBindingType;
    private String xAxisBindingItem;
    /**
     * Either "NONE" to skip ORDER BY, or ASC or DESC in any case; any other value makes
     * getChartDataSQL throw.
     */
    private String xAxisSortOrder;
    private int yAxisBindingType;
    private String yAxisBindingItem;
    /**
     * Aggregate name placed before the Y column in chart queries; it must consist of word
     * characters only.
     */
    private String yAxisFunction;
    /**
     * Appended right after the duration column when yAxisBindingType is 2 or 3, and ignored
     * otherwise.
     */
    private String yAxisConversion;
    private String securityGroup;
    /**
     * Must be non-null, though it may be empty, before the generator is constructed, because the
     * constructor iterates it.
     */
    private List<BusinessDataConstraintData> businessDataConstraints;

    public AdHocReportData(ID<POType.Favorite> favBpdId) {
        this.favBpdId = favBpdId;
    }

    public ID<POType.Favorite> getFavBpdId() {
        return favBpdId;
    }

    public void setFavBpdId(ID<POType.Favorite> favBpdId) {
        this.favBpdId = favBpdId;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getTimePeriodStartDate() {
        return startDate;
    }

    public void setTimePeriodStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTimePeriodEndDate() {
        return endDate;
    }

    public void setTimePeriodEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getXAxisBindingItem() {
        return xAxisBindingItem;
    }

    public void setXAxisBindingItem(String axisBindingItem) {
        xAxisBindingItem = axisBindingItem;
    }

    public int getXAxisBindingType() {
        return xAxisBindingType;
    }

    public void setXAxisBindingType(int axisBindingType) {
        xAxisBindingType = axisBindingType;
    }

    public String getXAxisSortOrder() {
        return xAxisSortOrder;
    }

    public void setXAxisSortOrder(String axisSortOrder) {
        xAxisSortOrder = axisSortOrder;
    }

    public String getYAxisBindingItem() {
        return yAxisBindingItem;
    }

    public void setYAxisBindingItem(String axisBindingItem) {
        yAxisBindingItem = axisBindingItem;
    }

    public int getYAxisBindingType() {
        return yAxisBindingType;
    }

    public void setYAxisBindingType(int axisBindingType) {
        yAxisBindingType = axisBindingType;
    }

    public String getYAxisConversion() {
        return yAxisConversion;
    }

    public void setYAxisConversion(String axisConversion) {
        yAxisConversion = axisConversion;
    }

    public String getYAxisFunction() {
        return yAxisFunction;
    }

    public void setYAxisFunction(String axisFunction) {
        yAxisFunction = axisFunction;
    }

    /**
     * @return the businessDataConstraints
     */
    public List<BusinessDataConstraintData> getBusinessDataConstraints() {
        return businessDataConstraints;
    }

    /**
     * @param businessDataConstraints the businessDataConstraints to set
     */
    public void setBusinessDataConstraints(List<BusinessDataConstraintData> businessDataConstraints) {
        // Stores the given list itself, not a copy; the generator reads it only once, in its
        // constructor.
        this.businessDataConstraints = businessDataConstraints;
    }

    /**
     * One business data filter as entered: type "0" looks var up among auto-tracked fields and any
     * other number among tracked fields, operation is an operator label, and value is raw text
     * that is formatted later by field type.
     */
    public static class BusinessDataConstraintData {

        private String type;
        private String var;
        private String operation;
        private String value;

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @param type the type to set
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * @return the var
         */
        public String getVar() {
            return var;
        }

        /**
         * @param var the var to set
         */
        public void setVar(String var) {
            this.var = var;
        }

        /**
         * @return the operation
         */
        public String getOperation() {
            return operation;
        }

        /**
         * @param operation the operation to set
         */
        public void setOperation(String operation) {
            this.operation = operation;
        }

        /**
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * @param value the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * @return the securityGroup
     */
    public String getSecurityGroup() {
        return securityGroup;
    }

    /**
     * @param securityGroup the securityGroup to set
     */
    public void setSecurityGroup(String securityGroup) {
        this.securityGroup = securityGroup;
    }
}
