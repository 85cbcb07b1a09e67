/*
 * Prepares the data for a Struts page that builds an ad hoc report over a process exposed for
 * business data. On each call, execute first reloads localized labels into instance fields. It
 * then places the sorted process choices and the label-to-value maps on the request. When a
 * process id is given, it also reads three numeric form indices, which choose what kind of tracked
 * names to list for the X axis, the Y axis and business data. The label arrays are built in a
 * fixed order and are both what the page shows and what those indices point into, so
 * initLocalizationResources must run before the other methods.
 */
package com.alvilin.portal.action;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BpmnEvent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDTrackedFieldImpl;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalFactory;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.portal.report.AdHocReportUtils;
import com.alvilin.portal.report.ViewAdHocReportWizardConstants;
import com.alvilin.portal.utils.FavoriteUtils;
import com.alvilin.portal.utils.MessagesHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Keeps per-call data in instance fields rather than in locals, so each helper reads what execute
 * and initLocalizationResources stored for the current request.
 */
public class ViewAdHocReportWizardAction extends Action implements ViewAdHocReportWizardConstants {

    /**
     * Diagram of the chosen favorite; it is set in execute only when the id parses, and
     * initTrackedVarsList is only called after that.
     */
    private BPDBusinessProcessDiagramImpl diagram;
    /**
     * Localized labels rebuilt on every call; a label's position in these arrays is the numeric
     * code the form posts back, so reordering them changes what each code means.
     */
    private String[] RANGE_TYPES;
    private String[] X_AXIS_BINDING_NODE_TYPES;
    private String[] Y_AXIS_BINDING_NODE_TYPES;

    /**
     * Type labels that initTrackedVarsList compares against entries of the axis arrays to choose a
     * branch.
     */
    private String AUTO_TRACKED_STRING;
    private String TRACKING_GROUP_STRING;
    private String TIMING_INTERVALS_STRING;
    private String STEP_DURATION_STRING;
    /**
     * Label arrays paired by position with value arrays from the constants interface when the
     * request maps are built.
     */
    private String[] SORTING_ORDER_KEYS;
    private String[] FUNCTION_TYPE_KEYS;
    private String[] CONVERSION_TYPE_KEYS;
    private String[] CHART_VALUES;

    /**
     * Being synchronized makes calls run one at a time, so one request's labels and diagram are
     * not replaced by another's partway through. Labels must be loaded first because
     * setGenericRequestAttributes reads the arrays.
     */
    public synchronized ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initLocalizationResources(request);
        DynaActionForm form = (DynaActionForm)actionForm;
        setGenericRequestAttributes(request);
        String favBpdIdString = form.getString("bpdId");
        // A missing id becomes an empty string; when fromPortalId then yields null, no lists are
        // filled and the page gets three empty lists.
        if(favBpdIdString == null) favBpdIdString = "";
        ID<POType.Favorite> favBpdId = FavoriteUtils.fromPortalId(favBpdIdString);
        List<String> xAxisTrackedVarsList = CollectionsFactory.newArrayList();
        List<String> yAxisTrackedVarsList = CollectionsFactory.newArrayList();
        List<String> businessDataVarsList = CollectionsFactory.newArrayList();
        if(favBpdId != null) {
            VersioningContext versioningContext = FavoriteUtils.getVersioningContext(favBpdId);
            diagram = FavoriteUtils.getBPD(favBpdId);
            String xAxisBindingNodeTypeString = form.getString("xAxisBindingNodeTypeProp");
            // parseInt throws NumberFormatException on an empty or non-numeric value; -1 means no
            // selection, and any other value indexes the type array, e.g. 1 selects the tracking
            // group label.
            int xAxisBindingNodeType = Integer.parseInt(xAxisBindingNodeTypeString);
            initTrackedVarsList(versioningContext, xAxisBindingNodeType, X_AXIS_BINDING_NODE_TYPES, xAxisTrackedVarsList);
            String yAxisBindingNodeTypeString = form.getString("yAxisBindingNodeTypeProp");
            int yAxisBindingNodeType = Integer.parseInt(yAxisBindingNodeTypeString);
            initTrackedVarsList(versioningContext, yAxisBindingNodeType, Y_AXIS_BINDING_NODE_TYPES, yAxisTrackedVarsList);
            String businessDataTypeString = form.getString("businessDataType");
            int businessDataType = Integer.parseInt(businessDataTypeString);
            // Business data uses the X-axis type array, the same one published as
            // businessDataNodeType, so its valid codes are -1, 0 and 1.
            initTrackedVarsList(versioningContext, businessDataType, X_AXIS_BINDING_NODE_TYPES, businessDataVarsList);
        } else {
            // With no process chosen, the form's chart type is reset to "7".
            form.set("chartType", "7");
        }
        // The lists are set even when empty, so the page can always read these attributes.
        request.setAttribute("xAxisTrackedItems", xAxisTrackedVarsList);
        request.setAttribute("yAxisTrackedItems", yAxisTrackedVarsList);
        request.setAttribute("businessDataItems", businessDataVarsList);
        // Constraint rows are rebuilt from the current request's parameters so the page can
        // redisplay them.
        request.setAttribute("businessDataConstraints",
                                      AdHocReportUtils.initBusinessDataConstraintDataListFromRequest(request));
        return mapping.findForward("SUCCESS");
    }

    private void setGenericRequestAttributes(HttpServletRequest request) throws Exception {
        RuntimeServicesDelegate rsd = RuntimeServicesDelegateFactory.getInstance().newInstance();
        // Keeps only enabled favorites whose stored exposed type maps to BUSINESSDATA_PROCESS.
        List<Favorite> exposedProcesses = rsd.getActiveFavoritesWithFilter(new UnaryPredicate<Favorite>() {
            public boolean execute(Favorite fav) {
                BPDBusinessProcessDiagramImpl.ExposedType type = BPDBusinessProcessDiagramImpl.ExposedType.fromDbValue(fav.getExposedProcessType());
                return BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.equals(type) && fav.getEnabled();
            }
        });

        // Case-insensitive name order, so "alpha" sorts before "Beta".
        class NameComparator implements Comparator<Favorite> {

            public int compare(Favorite left, Favorite right) {
                return left.getName().compareToIgnoreCase(right.getName());
            }

        }
        Collections.sort(exposedProcesses, new NameComparator());

        request.setAttribute("bpdCollection", exposedProcesses);

        // The index of a label in each of these lists is the code the form later sends in the
        // matching property.
        request.setAttribute("xAxisBindingNodeType", Arrays.asList(X_AXIS_BINDING_NODE_TYPES));
        request.setAttribute("yAxisBindingNodeType", Arrays.asList(Y_AXIS_BINDING_NODE_TYPES));
        request.setAttribute("businessDataNodeType", Arrays.asList(X_AXIS_BINDING_NODE_TYPES));

        // LinkedHashMap keeps the array order for display, mapping each localized label to a
        // constant value; if two labels resolve to the same text, the later put overwrites and the
        // map has fewer entries. The loop runs over the key array, so each value array must be at
        // least as long.
        Map<String,String> sortingOrderMap = new LinkedHashMap<String,String>();
        for(int i = 0; i < SORTING_ORDER_KEYS.length; i++) {
            sortingOrderMap.put(SORTING_ORDER_KEYS[i], SORTING_ORDER_VALUES[i]);    
        }
        request.setAttribute("sortingOrderTypes", sortingOrderMap);

        Map<String,String> functionTypesMap = new LinkedHashMap<String,String>();
        for(int i = 0; i < FUNCTION_TYPE_KEYS.length; i++) {
            functionTypesMap.put(FUNCTION_TYPE_KEYS[i], FUNCTION_TYPE_VALUES[i]);    
        }
        request.setAttribute("functionTypes", functionTypesMap);

        Map<String,String> conversionTypesMap = new LinkedHashMap<String,String>();
        for(int i = 0; i < CONVERSION_TYPE_KEYS.length; i++) {
            conversionTypesMap.put(CONVERSION_TYPE_KEYS[i], CONVERSION_TYPE_VALUES[i]);
        }
        request.setAttribute("conversionTypes", conversionTypesMap);

        request.setAttribute("rangeTypes", Arrays.asList(RANGE_TYPES));

        // Here the direction is reversed: keys are the CHART_TYPES constants and values are the
        // localized labels, and the loop runs over CHART_TYPES, so CHART_VALUES (nine entries)
        // must have at least that many.
        Map<String,String> chartTypes = new LinkedHashMap<String,String>();
        for(int i = 0; i < CHART_TYPES.length; i++) {
            chartTypes.put(CHART_TYPES[i], CHART_VALUES[i]);    
        }
        request.setAttribute("chartTypes", chartTypes);
    }

    /**
     * Appends names to trackedVarsList for the type label at bindingNodeType in nodeTypes. The
     * branch is chosen by comparing localized text, so if two type labels resolve to the same
     * string, the earlier branch wins. An index outside -1 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void initTrackedVarsList(VersioningContext versioningContext,
                                     int bindingNodeType,
                                     String[] nodeTypes,
                                     List<String> trackedVarsList) throws Exception {

        if(bindingNodeType == -1) return;
        if(nodeTypes[bindingNodeType].equals(AUTO_TRACKED_STRING)) {
            // Lists the names of the tracked fields on the diagram's default pool.
            for (Object bpdTrackedField : diagram.getDefaultPool().getTrackedFields()) {
                trackedVarsList.add(((BPDTrackedFieldImpl) bpdTrackedField).getName());
            }
        } else if(nodeTypes[bindingNodeType].equals(TRACKING_GROUP_STRING)) {
            // Scans every flow object for events, keeping the group id of each event action of
            // action type 100 that has one; the set ensures a group referenced by several events
            // is looked up only once.
            List allFlowObjects = diagram.getAllFlowObjects();
            Set<Reference<POType.TrackingGroup>> trackingGroupIds = CollectionsFactory.newHashSet();
            for (Object allFlowObject : allFlowObjects) {
                BPDFlowComponentModel component =
                        ((BPDFlowObjectImpl) allFlowObject).getComponent();
                if (component instanceof BpmnEvent) {
                    for (Object o : ((BpmnEvent) component).getEventActions()) {
                        BPDEventAction eventAction = (BPDEventAction) o;
                        if (eventAction.getActionType() != null && eventAction.getActionType() == 100) {
                            BPDTrackingEventActionImpl impl = (BPDTrackingEventActionImpl) eventAction.getImplementation();
                            if (impl.getTrackingGroupId() != null) {
                                trackingGroupIds.add(impl.getTrackingGroupId());
                            }
                        }
                    }
                }
            }

            // Each group is looked up in the versioning context and skipped if not found; variable
            // names shared by different groups still appear once per group in the list.
            if (!trackingGroupIds.isEmpty()) {
                TrackingGroupFactory tgFactory = TrackingGroupFactory.getInstance();
                for (Reference<POType.TrackingGroup> trackingGroupId : trackingGroupIds) {
                    TrackingGroup trackingGroup = tgFactory.findByPrimaryKey(versioningContext, trackingGroupId);
                    if (trackingGroup != null) {
                        for (TrackedVariable trackedVariable : trackingGroup.getTrackedVariables()) {
                            trackedVarsList.add(trackedVariable.getName());
                        }
                    }
                }
            }
        } else if(nodeTypes[bindingNodeType].equals(TIMING_INTERVALS_STRING)) {

            // Lists every timing interval in the versioning context, not only ones tied to this
            // diagram.
            List<TimingInterval> timingIntervalList = TimingIntervalFactory.getInstance().findAll(versioningContext);
            for (TimingInterval ti : timingIntervalList) {
                trackedVarsList.add(ti.getName());
            }
        } else if (nodeTypes[bindingNodeType].equals(STEP_DURATION_STRING)) {
            // Lists the names of all flow objects whose component is an activity, in the order
            // getAllFlowObjects returns them.
            List allFlowObjects = diagram.getAllFlowObjects();
            for (Object allFlowObject : allFlowObjects) {
                BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) allFlowObject;
                if (flowObject.getComponent() instanceof BPDActivity) {
                    trackedVarsList.add(flowObject.getName());
                }
            }
        }
    }

    /**
     * Resolves a message key against the "ProcessPortal" bundle, using the servlet context and the
     * request.
     */
    private String getMessage(String key, HttpServletRequest request) {
        return MessagesHelper.getMessage(request.getSession().getServletContext(), request, key, "ProcessPortal");
    }

    /**
     * Builds every label array for this request's messages. The order inside each array defines
     * its codes: in the Y-axis array, index 2 is step duration and index 3 is timing intervals,
     * while the X-axis array has only indices 0 and 1.
     */
    private void initLocalizationResources(HttpServletRequest request) {
        String AllAvailable = getMessage("reports.adhoc.range.AllAvailable", request);
        String LastYear = getMessage("reports.adhoc.range.LastYear", request);
        String CurrentYear = getMessage("reports.adhoc.range.CurrentYear", request);
        String LastQuarter = getMessage("reports.adhoc.range.LastQuarter", request);
        String CurrentQuarter = getMessage("reports.adhoc.range.CurrentQuarter", request);
        String LastMonth = getMessage("reports.adhoc.range.LastMonth", request);
        String CurrentMonth = getMessage("reports.adhoc.range.CurrentMonth", request);
        String LastWeek = getMessage("reports.adhoc.range.LastWeek", request);
        String CurrentWeek = getMessage("reports.adhoc.range.CurrentWeek", request);
        String CustomPeriod = getMessage("reports.adhoc.range.CustomPeriod", request);
        RANGE_TYPES = new String[]{AllAvailable, LastYear, CurrentYear, LastQuarter, CurrentQuarter,
                                   LastMonth, CurrentMonth, LastWeek, CurrentWeek, CustomPeriod};
        // These four labels are both the entries of the axis arrays and the values
        // initTrackedVarsList compares against, so a type added to an axis array needs a matching
        // branch there.
        AUTO_TRACKED_STRING = getMessage("reports.adhoc.type.AutoTracked", request);
        TRACKING_GROUP_STRING = getMessage("reports.adhoc.type.TrackingGroup", request);
        TIMING_INTERVALS_STRING = getMessage("reports.adhoc.type.TmingIntervals", request);
        STEP_DURATION_STRING = getMessage("reports.adhoc.type.StepDuration", request);
        X_AXIS_BINDING_NODE_TYPES = new String[]{AUTO_TRACKED_STRING, TRACKING_GROUP_STRING};
        Y_AXIS_BINDING_NODE_TYPES = new String[]{AUTO_TRACKED_STRING, TRACKING_GROUP_STRING, STEP_DURATION_STRING, TIMING_INTERVALS_STRING};

        // Three sorting labels, paired by position with SORTING_ORDER_VALUES.
        String NO_SORT_KEY = getMessage("reports.adhoc.sorting.None", request);
        String ASC_SORT_KEY = getMessage("common.sortOrder.ASC.Full", request);
        String DESC_SORT_KEY = getMessage("common.sortOrder.DESC.Full", request);
        SORTING_ORDER_KEYS = new String[]{NO_SORT_KEY, ASC_SORT_KEY, DESC_SORT_KEY};

        // Five function labels, paired by position with FUNCTION_TYPE_VALUES.
        String COUNT_KEY = getMessage("reports.adhoc.function.Count", request);
        String SUM_KEY = getMessage("reports.adhoc.function.Sum", request);
        String AVG_KEY = getMessage("reports.adhoc.function.Avg", request);
        String MIN_KEY = getMessage("reports.adhoc.function.Min", request);
        String MAX_KEY = getMessage("reports.adhoc.function.Max", request);
        FUNCTION_TYPE_KEYS = new String[]{COUNT_KEY, SUM_KEY, AVG_KEY, MIN_KEY, MAX_KEY};

        // Five conversion labels, paired by position with CONVERSION_TYPE_VALUES.
        String NO_CONVERSION_KEY = getMessage("reports.adhoc.conversion.NoConversion", request);
        String MLS_IN_SECONDS_CONVERSION_KEY = getMessage("reports.adhoc.conversion.InSeconds", request);
        String MLS_IN_MINUTES_CONVERSION_KEY = getMessage("reports.adhoc.conversion.InMinutes", request);
        String MLS_IN_HOURS_CONVERSION_KEY = getMessage("reports.adhoc.conversion.InHours", request);
        String MLS_IN_DAYS_CONVERSION_KEY = getMessage("reports.adhoc.conversion.InDays", request);
        CONVERSION_TYPE_KEYS = new String[]{NO_CONVERSION_KEY, MLS_IN_SECONDS_CONVERSION_KEY,
                                            MLS_IN_MINUTES_CONVERSION_KEY, MLS_IN_HOURS_CONVERSION_KEY, MLS_IN_DAYS_CONVERSION_KEY};

        // Nine chart labels, matched by position to CHART_TYPES when the chart map is built.
        String DIAL_KEY = getMessage("reports.adhoc.chart.Dial", request);
        String MULTI_COLOR_BAR_KEY = getMessage("reports.adhoc.chart.MultiColorBar", request);
        String RADAR_KEY = getMessage("reports.adhoc.chart.Radar", request);
        String SIDE_BY_SIDE_BAR_KEY = getMessage("reports.adhoc.chart.SideBySideBar", request);
        String SIMPLE_COMBO_KEY = getMessage("reports.adhoc.chart.SimpleCombo", request);
        String SIMPLE_LINE_KEY = getMessage("reports.adhoc.chart.SimpleLine", request);
        String SIMPLE_PIE_KEY = getMessage("reports.adhoc.chart.SimplePie", request);
        String STOCK_BAR_KEY = getMessage("reports.adhoc.chart.StockBar", request);
        String XY_KEY = getMessage("reports.adhoc.chart.XY", request);
        CHART_VALUES = new String[]{DIAL_KEY, MULTI_COLOR_BAR_KEY, RADAR_KEY, SIDE_BY_SIDE_BAR_KEY,
                                    SIMPLE_COMBO_KEY, SIMPLE_LINE_KEY, SIMPLE_PIE_KEY, STOCK_BAR_KEY, XY_KEY};
    }
}
