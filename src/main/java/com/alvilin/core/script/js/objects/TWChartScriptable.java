/*
 * Backs the script-visible TWChart object. It resolves a chart layout, builds a chart definition
 * and chart object from that layout on first use, fills the chart with series, bottom labels and
 * features, and renders it as HTML, a CSV string or an HTML table. Inside a report,
 * setReportChartObject is the entry point: it publishes report, chart, settings and two empty
 * holder objects into the thread's script runner, runs each bound datasource's parameter and
 * transform scripts, calls the script function bindDataSourcesToChart, and then applies the stored
 * features. Layout, chart definition and chart object are cached in fields, so the layout has to
 * be set before the first call that builds the chart. All script evaluation goes through the
 * thread's current JavaScriptRunner and execution context, and compiled scripts are cached by name
 * on the report chart, datasource and layout objects.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.ReportAPIDelegateFactory;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.chart.ChartAxisFeature;
import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartDef;
import com.alvilin.core.chart.ChartDisplayData;
import com.alvilin.core.chart.ChartFactory;
import com.alvilin.core.chart.ChartLabelFeature;
import com.alvilin.core.chart.ChartObject;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.core.script.js.TWServiceScriptable;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The jsFunction_ and jsGet_ prefixes follow Rhino's naming convention for script-visible methods
 * and property getters.
 */
public class TWChartScriptable extends TWObjectScriptable {

	private static final Category log = Logger.getLogger(ReportScriptable.class.getName());
	
	/**
	 * Set by setReportChartObject, setLayout or setLayoutByName, or lazily by getLayout. Changing
	 * it later does not reset _chartDef or _chartObject once those have been built.
	 */
	private Layout _layout=null;
	/**
	 * Built once through getChartDef and then reused by every serie, label, feature and display
	 * call.
	 */
	private ChartObject _chartObject=null;
	private ChartDef _chartDef=null;
	public Layout getLayout()
	{
        if (_layout==null)
        {
            // The stored object data is cast to a layout ID. With no stored ID the chart has no
            // layout and null is returned, which display and getChartDef treat as their no-layout
            // cases.
            ID<POType.Layout> id = POType.Layout.cast((ID)getObjectData("layout"));
            if (id == null)
            {
                return null;
            }
			
			try{
				_layout=LayoutFactory.getInstance().findByPrimaryKey(VersionedAccess.get().getThreadVersioningContext(), id);
			} catch (AlraNoException e) {
				// A stored ID whose layout can no longer be found is reported as a script runtime
				// error rather than returned as null.
				throw Context.reportRuntimeError("Chart layout has been removed since last time it persisted in the SymbolTable (id was: "+id+")");
			} 
        }
		return _layout;
	}
	
	/**
	 * Only setReportChartObject assigns these two fields, and it assigns them together. A non-null
	 * _reportScriptable therefore implies a non-null chart object, which getChartDef and display
	 * rely on.
	 */
	private ReportChart _reportChartObject=null;
	private ReportScriptable _reportScriptable=null;
	public ReportChart	getReportChartObject()
	{
		return _reportChartObject;
	}
	
	/**
	 * Linear search over the report's datasources by exact name. Returns the first match, or null
	 * when no name matches.
	 */
	private ReportDatasource getDatasource(ReportScriptable report, String name)
	{
		List<ReportDatasource> l = report.getReport().getReportDatasources();
		for (ReportDatasource datasource : l)
		{
			if (datasource.getName().equals(name)) return datasource;
		}
		return null;
	}
	
	/**
	 * Holds the layout links of every datasource executed so far, which display turns into user
	 * filter controls. executeDatasource only appends to this list, so running the same datasource
	 * twice lists its links twice.
	 */
	private List<ReportDatasourceLayoutLink> _possibleFilters = new ArrayList<ReportDatasourceLayoutLink>();
	
	public void setReportChartObject(ReportChart reportChartObject, ReportScriptable report)
	{
		// Both references are stored before anything can fail, so the chart stays attached to the
		// report even when the rest of initialization throws.
		_reportChartObject = reportChartObject;
		_reportScriptable = report;
		try {
			Reference<POType.Layout> layoutRef = _reportChartObject.getLayoutRef();
			// Without a layout reference nothing else is initialized: no bindings run and no
			// features are applied.
			if (layoutRef == null) {
				return;
			}
			// The layout is loaded in the chart's own versioning context, not in the thread's
			// context.
			_layout = LayoutFactory.getInstance().findByPrimaryKey(reportChartObject.getVersioningContext(), layoutRef);
	
	    	// These property names are what the parameter scripts, the transform scripts and
	    	// bindDataSourcesToChart see. settings wraps the TWObject that executeDatasource later
	    	// fills, while reportLabels and reportSeries start as empty arbitrary objects.
	    	JavaScriptRunner jsRunner = JavaScriptRunner.getThreadsCurrentRunner();
	    	TWObject settings = TWObject.newArbitraryObject(JavaScriptRunner.getCurrentVersioningContext());
	    	jsRunner.putProperty("report", report);
	    	jsRunner.putProperty("chart", this);
	    	jsRunner.putProperty("settings", JSMapperHelperRegistry.toJSScriptable(settings, jsRunner.getScope()));
	    	jsRunner.putProperty("reportLabels", JSMapperHelperRegistry.toJSScriptable(TWObject.newArbitraryObject(JavaScriptRunner.getCurrentVersioningContext()), jsRunner.getScope()));
	    	jsRunner.putProperty("reportSeries", JSMapperHelperRegistry.toJSScriptable(TWObject.newArbitraryObject(JavaScriptRunner.getCurrentVersioningContext()), jsRunner.getScope()));
	
	    	// Each binding element names a datasource and a serie type. All bindings share one
	    	// settings object, so a property set for one binding stays visible to the next unless
	    	// it is overwritten.
	    	if (_reportChartObject.getDataElement().getChild("bindings")!=null && _reportChartObject.getDataElement().getChild("bindings").getChildren().size()>0)
	    	{
		    	List l = _reportChartObject.getDataElement().getChild("bindings").getChildren();
		    	for (Object binding : l)
		    	{
		    		Element bd = (Element) binding;
	            	ReportDatasource ds = getDatasource(report, bd.getAttributeValue("datasource"));
	            	executeDatasource(ds, settings, bd, jsRunner.getScope());
	
		    	}
	    	}
	    	// Runs only after every binding has executed, so the script can see the results of all
	    	// of them.
	    	bindDatasourceData();
	    	
	    	Element featureElement = _reportChartObject.getDataElement().getChild("features");
	    	if (featureElement!=null)
	    	{
	    		List  features = featureElement.getChildren();
	    		for (Object o : features)
	    		{
	    			Element feature = (Element) o;
	    			// An axis element of type 'fixed' evaluates its min, max and step attributes
	    			// as script expressions, so they can be literals such as 0, 100 and 10 or
	    			// computed values. Any other type builds the feature with 1 alone instead of 2
	    			// and the three numbers.
	    			if (feature.getName().equalsIgnoreCase("axis"))
	    			{
	    				ChartAxisFeature featureObject;
	    				if (feature.getAttributeValue("type").equals("fixed"))
	    				{
	            			Object jsValue = parseFeatureValue(reportChartObject,"min",feature.getAttributeValue("min"));
	    					double min = Context.toNumber(jsValue);
	            			jsValue = parseFeatureValue(reportChartObject,"max",feature.getAttributeValue("max"));
	    					double max = Context.toNumber(jsValue);
	            			jsValue = parseFeatureValue(reportChartObject,"step",feature.getAttributeValue("step"));
	    					double step = Context.toNumber(jsValue);
	    					featureObject = new ChartAxisFeature(2, min, max, step);
	    				}
	    				else
	    				{
	    					featureObject = new ChartAxisFeature(1);
	    				}
	    				getChartObject().setFeature("axis", featureObject);
	    			}
	    			else
	    			{
	        			// Every element that is not an axis becomes a label feature named after
	        			// the element, with its text evaluated as an expression and converted to a
	        			// string.
	        			Object jsValue = parseFeatureValue(reportChartObject,feature.getName(),feature.getText());
	        			ChartLabelFeature featureObject = new ChartLabelFeature(Context.toString(jsValue));
	    				getChartObject().setFeature(feature.getName(), featureObject);
	    			}
	    		}
	    	}
		}
		catch (Exception e)
		{
			log.error("Error initializing the report chart instance (reason: "+e+")",e);
			// Script errors are rethrown with their own type and location. Every other exception
			// is logged and turned into a generic runtime error that carries only its message.
			if (e instanceof AlraNoJavaScriptException)
			{				
				throw ((AlraNoJavaScriptException) e);
			}
			else
			{
				throw Context.reportRuntimeError("Error happened in initializing the report chart instance (reason: "+e.getMessage()+"). See tw-error.log for more information. The default location is process-server/logs.");
			}
		}
	}
	 
	/**
	 * Compiled once per class and shared by all instances. It only calls a function that has to
	 * exist already in the runner's scope.
	 */
	private static JSScript chartAssignScript = new JSScript("bindDataSourcesToChart();\n");
	public void bindDatasourceData()
	{
		try
		{
			JavaScriptRunner.getThreadsCurrentRunner().evalScript(chartAssignScript, "BindData",getEnclosingExecutionContext());
		}
		catch (AlraNoJavaScriptException te)
		{
			te.setLocation("Chart: "+_reportChartObject.getName()+", bindDataSourcesToChart()");
			throw te;
		}

	}
	
	private JSExecutionContext getEnclosingExecutionContext() {
		return JSExecutionContext.ThreadExecutionContext.getContext();
	}
	
	private Object parseFeatureValue(ReportChart reportChartObject, String name, String value)
	{
		// The script is cached on the report chart under the feature name. Once it is cached,
		// later calls evaluate the cached script and ignore the value argument.
		EmbededJScript fscr = reportChartObject.getScript(name);
		if (fscr==null)
		{
			fscr = new EmbededJScript(value);
			reportChartObject.setScript(name, fscr);
		}
		
		try
		{
			// Returns the raw script value; callers convert it with Context.toNumber or
			// Context.toString.
			return JavaScriptRunner.getThreadsCurrentRunner().evalExpression(fscr,name, false,getEnclosingExecutionContext());
		}
		catch (AlraNoJavaScriptException e)
		{
			e.setLocation("Chart: '"+ reportChartObject.getName()+"' Feature: '"+name+"'");
			throw e;
		}
	}
	
	/**
	 * Called from setReportChartObject once per binding. The service loop reads _reportScriptable,
	 * so the report must already be attached, and the datasource's data element is expected to
	 * have a params child.
	 */
	public void executeDatasource(ReportDatasource ds, TWObject settings, Element bd, Scriptable scope) throws AlraNoException
	{
	    List<ReportDatasourceLayoutLink> reportDatasourceLayoutLinks = ds.getReportDatasourceLayoutLinks();
	    
	    for (ReportDatasourceLayoutLink reportDatasourceLayoutLink : reportDatasourceLayoutLinks) {
	    	if (log.isDebugEnabled()) {
	    		log.debug("Adding to possible filters ---- "+reportDatasourceLayoutLink);
	    	}
			_possibleFilters.add(reportDatasourceLayoutLink);
		}
		// These three keys are overwritten on each call and describe the binding currently being
		// executed.
		settings.setPropertyValue("setLabels",Boolean.TRUE);
		settings.setPropertyValue("serieType", bd.getAttributeValue("type"));
		settings.setPropertyValue("datasourceName", bd.getAttributeValue("datasource"));

    	List params = ds.getDataElement().getChild("params").getChildren();
    	for (Object o : params)
    	{
    		Element param = (Element) o;
			// Parameter scripts are cached on the datasource under 'param_' plus the parameter
			// name. Each parameter's text is an expression, and its string result is stored in
			// settings under the parameter's own name; for example a region element whose text is
			// 'north' stores north under settings.region.
			EmbededJScript script = (EmbededJScript) ds.getScript("param_"+param.getName());
			if (script==null)
			{
				script = new EmbededJScript(param.getText());
				ds.setScript("param_"+param.getName(), script);
			}
			
			try
			{
	    		String value = JavaScriptRunner.getThreadsCurrentRunner().evalExpression(script,
	    				"<datasource parameter name='"+(_reportChartObject!=null?_reportChartObject.getName():"none")+"' dsname='"+ds.getName()+"' param='"+param.getName()+"'",
	    				getEnclosingExecutionContext()
	    			);
	    		settings.setPropertyValue(param.getName(), value);
			}
			catch (AlraNoJavaScriptException e)
			{
				String location = "Report: '"+ds.getParent().getName()+"', "+
					"Datasource: '"+ds.getName()+"', "+
					"ParamName: '"+param.getName()+"', "+
					"ParamValue: '"+param.getText()+"'";
				// The error is rethrown with its type unchanged. It only gets a location when a
				// chart object is attached.
				if (_reportChartObject!=null) e.setLocation("Chart: '"+_reportChartObject.getName()+"'"+location);
				throw e;
			}
    	}

	    // IC names are added in the datasource's linked order. The array is attached to settings
	    // before it is filled; this works because the loop then appends to that same array object.
	    List<IC> ics = ds.getAllLinkedIcsInOrder();
    	TWObject icnames = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
    	settings.setPropertyValue("ics", icnames);

        for(IC ic: ics){
            icnames.addArrayData(ic.getName());
        }
        
	    TWObject services = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
	    // now do the same with the ordered service references
	    for(Reference<POType.TWProcess> serviceRef: ds.getOrderedServices()){
	        // Each ordered service reference becomes a TWServiceScriptable loaded in the report's
	        // versioning context and set to use filter parameters.
	        TWServiceScriptable serviceScriptable = JSHelper.newClass(TWServiceScriptable.class, this);
	        VersioningContext context = _reportScriptable.getPO().getVersioningContext();
	        serviceScriptable.setVersioningContext(context);
	        serviceScriptable.setProcess(TWProcessFactory.getInstance().findByPrimaryKey(context, serviceRef), serviceRef);
	        serviceScriptable.setUseFilterParameters(true);
	
	        services.addArrayData(serviceScriptable);
	    }
		settings.setPropertyValue("services", services);
	    
    	if (log.isDebugEnabled()) {
    		log.debug("Evaluating Datasource -- \nsettings="+settings);
    	}
    	

        // The datasource layout's data is the transform source. It is compiled once and cached on
        // that layout under 'transform', runs only after settings is complete, and its return
        // value is ignored here.
        Layout transLayout = ds.getDatasourceLayout();
        Script transScript = (Script) transLayout.getLayoutScript("transform");
        if (transScript == null) {
            transScript = new JSScript(transLayout.getLayoutData());
            transLayout.setLayoutScript("transform", transScript);
        }

        try
        {
            JavaScriptRunner.getThreadsCurrentRunner().evalExpression(
                        transScript,
                        "<chart name='"+(_reportChartObject!=null?_reportChartObject.getName():"none")+"' dsname='"+ds.getName()+"' settings='"+settings+"'",
                        getEnclosingExecutionContext()
                    );                
        }catch(AlraNoJavaScriptException e)
        {
            if (_reportChartObject!=null) {
                e.setLocation("Transformation: '"+transLayout.getName()+"', Chart: '"+_reportChartObject.getName()+"'");
            }
            else {
                // Without a chart object the location names only the transformation layout.
                e.setLocation("Transformation: '"+transLayout.getName());
            }
            throw e;
        }
	}
	
	private ChartDef getChartDef()
	{
		// Built on first use only, so a layout set after this point has no effect on the chart.
		if (_chartDef==null)
		{
			Layout l = getLayout();
			if (l==null)
			{
				// With no layout, a fixed inline definition of a small bar chart with five sample
				// labels is used, so series and labels can still be added and read back.
				_chartDef = new ChartDef(_reportChartObject!=null?_reportChartObject.getName():"",null,"",
						"ChartName = \"Basic Barchart\";\n"+
						"ChartType = BARCHART;\n"+
						"ChartWidth= 377;\n"+
						"ChartHeight = 269;\n"+
						"Background= (white,NONE,1,null,TILE,black);\n"+
						"BarLabels = \"January\",\"February\",\"March\",\"April\",\"May\";\n"+
						"LeftTics  = (\"ON\",null,\"Helvetica\",10,0,null);\n"+
						"BarWidth  = 61;\n"+
						"Bar3DDepth= 5;\n"+
						"BottomTicLayout       = (AUTO,0,1);\n");
			}
			else
			{
				_chartDef = new ChartDef(_reportChartObject!=null?_reportChartObject.getName():"",getLayout(),""); 
			}
			if (log.isDebugEnabled()) {
				log.debug("New Chart Def");
			}
			// Drilldowns are configured only for charts attached to a report; a standalone chart
			// gets none.
			if (_reportScriptable!=null)
			{
				_chartDef.setEmbeded(_reportScriptable.inEmbeddedMode());
				Element drilldowns = _reportChartObject.getDataElement().getChild("drilldowns");
				if (log.isDebugEnabled()) {
					log.debug("Report Scriptable set -- Adding drilldowns -- "+XMLUtilities.getXMLAsString(drilldowns));
				}
				boolean reportIsExposedToCurrentUser;
				try {
					// Exposure is checked once per chart definition, not once per drilldown. A
					// lookup failure becomes an unchecked runtime exception.
					reportIsExposedToCurrentUser = ReportAPIDelegateFactory.getInstance().newInstance().isReportExposedToCurrentUser(getVersioningContext(),
							ReferenceHelper.breadthFirstIdSearch(getVersioningContext(), _reportChartObject.getReportId()));
				} catch (AlraNoException e) {
					throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
				}
				if (drilldowns!=null)
				{
					for (Object dd : drilldowns.getChildren())
					{
						Element drilld = (Element) dd;
						// from defaults to 2 and becomes 1 for 'series' or 3 for 'any'. In the
						// banned case it stays 2 whatever the element says.
						int from = 2;
						// A user who may not see the report still gets a drilldown, but its URL
						// only shows an alert, and the whole definition is flagged as banned.
						String url = "javascript:alert('You are not allowed to view this report.');";
						String detail=drilld.getAttributeValue("fromDetail");
						if (reportIsExposedToCurrentUser)
						{
							url = "report_detail.lsw?";
							if (detail!=null && detail.equals("")) detail=null; // an empty detail attribute means no detail
							if (drilld.getAttributeValue("from").equals("series")) from = 1; else
								if (drilld.getAttributeValue("from").equals("any")) from = 3;
							String to = drilld.getAttributeValue("to");
							ReportPage page = _reportScriptable.getReportPage();
							String userFilters = "";
							// A target other than '<current page>' is looked up by name and
							// carries no user filters. Staying on the current page carries over
							// the report's current filter parameters.
							if (!to.equals("<current page>"))
							{
								page = _reportScriptable.getReportPage(to);
							} else
								userFilters = _reportScriptable.getFilterParams();
							// The URL then reads
							// report_detail.lsw?zReportId=<report>&zPageId=<page>&zContext=<context>,
							// optionally followed by &twrep_<filter>=<value> and then by the user
							// filter string.
							url += "zReportId="+ID.toExternalString(_reportScriptable.getReport().getId())+"&zPageId="+ID.toExternalString(page.getId())+"&zContext="+VersioningContext.toExternalString(getVersioningContext());
							if (drilld.getAttributeValue("setFilter")!=null)
							{
								// The filter value script needs a real layout to be cached on, so
								// with the default definition setFilter is skipped. The cache key
								// includes the expression text, so drilldowns with the same
								// expression share one compiled script.
								if (l!=null)
								{
									String scriptKey = "filterValue:"+drilld.getAttributeValue("filterValue");
									EmbededJScript script = (EmbededJScript) l.getLayoutScript(scriptKey);
									if (script==null)
									{
										script = new EmbededJScript(drilld.getAttributeValue("filterValue"));
										l.setLayoutScript(scriptKey, script);
									}
									try {
										String filterValue = JavaScriptRunner.getThreadsCurrentRunner().evalExpression(
												script,
												"filter",
												getEnclosingExecutionContext());
										url += "&twrep_"+drilld.getAttributeValue("filter")+"="+filterValue;
									} catch (AlraNoJavaScriptException te)
									{
										te.setLocation(
											"[Report: '"+
											_reportScriptable.getReport().getName()+"' Chart: '"+_reportChartObject.getName()+"' "+
											"Drilldown: '"+drilld.getAttributeValue("from")+"' <filter value>]"
										);
										throw te;
									}
								}
							}
							if (!userFilters.equals("")) {
								url+="&"+userFilters;
							}
							if (log.isDebugEnabled()) {
								log.debug("Adding drilldown "+from+","+detail+", "+url);
							}
						} else
						{
							_chartDef.setBannedReport(true);
						}
						// Added in both branches, so a banned report still shows every drilldown,
						// each pointing at the alert URL.
						_chartDef.addDrilldown(from,detail,url);
					}
				}
			}
		}
		return _chartDef;
	}
	
	/**
	 * Both this and getEnclosingExecutionContext read thread-bound state, so they depend on the
	 * thread that is running the script.
	 */
	private VersioningContext getVersioningContext() {
		return JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
	}

	private ChartObject getChartObject()
	{
		if (_chartObject==null)
		{
			// Every chart operation goes through here, which is what triggers getChartDef and its
			// drilldown setup on first use.
			_chartObject = ChartFactory.getInstance().getChartObject(getChartDef());
		}
		return _chartObject;
	}
	
	/**
	 * Backs the TWChart constructor in scripts. Exactly one argument is passed to setLayout; any
	 * other argument count leaves _layout unset.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) 
	{
		TWChartScriptable chart = new TWChartScriptable();
		if (args.length == 1)
		{
			chart.jsFunction_setLayout(args[0]);
		}
		return chart;
	}
	
	public void jsFunction_setLayout(Object layout)
	{
		// Java values passed from scripts arrive wrapped, so they are unwrapped before the type
		// checks.
		if (layout instanceof NativeJavaClass)
		{
			layout = ((NativeJavaClass) layout).unwrap();
		}
		if (layout instanceof NativeJavaObject)
		{
			layout = ((NativeJavaObject) layout).unwrap();
		}

		// A string is taken as a layout's external ID string, not as a name; setLayoutByName
		// handles names. A Layout instance is used as it is.
		if (layout instanceof String)
		{
			try
			{
				VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
				_layout = LayoutFactory.getInstance().findByPrimaryKey(context, POType.Layout.cast(ID.fromExternalString((String)layout)));
				return ;
			} catch (AlraNoException e)
			{
				throw Context.reportRuntimeError("Cannot load layout with name '"+layout+"' (Reason: "+e+")");
			}
		} else
		{
			if (layout instanceof Layout)
			{
				_layout = (Layout)layout;
			} else
			{
				throw Context.reportRuntimeError("Cannot call TWChart.setLayout() with argument of type '"+layout.getClass().getName()+"'");
			}
		}
	}
	
	public void jsFunction_setLayoutByName(Object layout)
	{
		if (layout instanceof NativeJavaClass)
		{
			layout = ((NativeJavaClass) layout).unwrap();
		}
		if (layout instanceof NativeJavaObject)
		{
			layout = ((NativeJavaObject) layout).unwrap();
		}

		// The name is resolved with a breadth-first name search from the current versioning
		// context. Only strings are accepted.
		if (layout instanceof String)
		{
			try
			{
				VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
				_layout = LayoutFactory.getInstance().findByPrimaryKey(
						context, 
						ReferenceHelper.breadthFirstNameSearch(context, POType.Layout,(String)layout)
				);
				return ;
			} catch (AlraNoException e)
			{
				throw Context.reportRuntimeError("Cannot load layout with name '"+layout+"' (Reason: "+e+")");
			}
		} else
		{
			throw Context.reportRuntimeError("Cannot call TWChart.setLayoutByName() with argument of type '"+layout.getClass().getName()+"'");
		}
	}
	
	public String jsFunction_display(int width, int height, Boolean removeDemoData)
	{
		String extra = "";
		// A missing layout yields this message as the returned HTML instead of an error.
		if (getLayout()==null) return "This chart cannot be displayed, because it does not have a chart layout set.";
		ChartDisplayData data;
		try {
			// A fresh key is reserved, the image is rendered for it, and the rendered data is
			// stored under that same key. removeDemoData is negated into the flag that
			// displayImage takes, so a null value fails here.
			long  key = ClientServicesDelegateFactory.getInstance().newInstance().getNextRenderedChartDataKey();
	        data = getChartObject().displayImage(new Dimension(width,height),key,!removeDemoData.booleanValue()); 
	        ClientServicesDelegateFactory.getInstance().newInstance().storeRenderedChartData(key, data);
	        
	        // The extra script block is built only for report charts. It registers one user filter
	        // per shown filter and then the CSV export data.
	        if (_reportScriptable!=null) {
	        	extra = "<script>\n";
	            for (ReportDatasourceLayoutLink filter : _possibleFilters) {
	            	if (log.isDebugEnabled()) {
	            		log.debug("adding filter -??- "+filter);
	            	}
	            	if (_reportScriptable.showFilter(filter.getName()))
	            	{
	                    // The display script is cached on the filter's layout under 'display',
	                    // compiled from the link's end-user filter text, and shared by every chart
	                    // that uses that layout.
	                    Object layoutScript = filter.getLayout().getLayoutScript("display");
	                    if (layoutScript == null) {
	                        layoutScript = new EmbededJScript(filter.getEnduserFilter());
	                        filter.getLayout().setLayoutScript("display", layoutScript);
	                    }
	                    
	                    // Each filter gets a new ReportFilterScriptable bound as 'filter' in the
	                    // runner, replacing any earlier binding, before its display script runs.
	                    ReportFilterScriptable filterScriptable = new ReportFilterScriptable(filter, _reportScriptable, null);
	                    filterScriptable.setParentScope(JavaScriptRunner.getThreadsCurrentRunner().getScope());
	                    filterScriptable.setPrototype(ScriptableObject.getClassPrototype(JavaScriptRunner.getThreadsCurrentRunner().getScope(), filterScriptable.getClassName()));
	                    JavaScriptRunner.getThreadsCurrentRunner().putProperty("filter", filterScriptable);
	                    
	                    String body;
	                    try{
	                    	body = JavaScriptRunner.getThreadsCurrentRunner()
	    	                    		.evalExpression(
	    	                    			layoutScript,
	    	                    			"<user filter chart: "+_reportChartObject.getName()+", filter: "+filter.getName()+">",
	    	                    			getEnclosingExecutionContext()
	    	                    		);
	                    } catch (AlraNoJavaScriptException e)
	                    {
	                    	e.setLocation("Chart: '"+_reportChartObject.getName()+"' UserFilterName: '"+filter.getName()+"'");
	                    	throw e;
	                    }
	                    
	                    if (log.isDebugEnabled()) {
	                        log.debug("Filter being added -- "+layoutScript+" , "+body);
	                    }
	                    
	                    // The body and label go inside double-quoted script arguments, so their
	                    // double quotes are escaped; newlines in the body are dropped rather than
	                    // escaped.
	                    body = StringUtilities.replaceString(body,"\"","\\\"",false);
	                    body = StringUtilities.replaceString(body,"\n","",false);                    
	                    String label = StringUtilities.replaceString(filter.getLabel(),"\"","\\\"",false);
	                    extra += "  addUserFilter(\""+label+"\", \""+body+"\")\n";
	            	}
	            }
	            // The CSV text goes through toJsStringContent because it contains quotes and line
	            // breaks.
	            extra += "addExportData(\""+toJsStringContent(jsFunction_displayCSVTable())+"\");\n";
	            extra += "</script>\n";
	        }
	        
	    } catch (Exception e )
	    {
	    	 log.error("Cannot display Chart "+e,e);
	        throw Context.reportRuntimeError("Cannot display chart. (reason: "+e+")");
	    }
		
	    return data.getHtmlData()+extra;
	}

	public String jsFunction_displayCSVTable()
	{
		// Empty when no bottom labels were set or the chart has no series. Otherwise, for labels
		// Jan and Feb and one serie A with data [5], the result is ' ,Jan,Feb' then 'A,5,0', each
		// line ending in a newline.
		if (getChartObject().getLabelSerie()==null || getChartObject().getSerieCount()<=0)
			return "";
        StringBuffer retHtml = new StringBuffer("");
        retHtml.append(" ,");
        List labels = getChartObject().getLabelSerie().getSerieData();
        for (int i=0;i<labels.size();i++)
        {
        	Object o = labels.get(i);
        	retHtml.append(o);
        	if (i<labels.size()-1) retHtml.append(",");
        }
        retHtml.append("\n");
        int numSeries = getChartObject().getSerieCount();
        for (int i=0;i<numSeries;i++)
        {
        	retHtml.append(getChartObject().getSerie(i).getSerieName());
        	retHtml.append(",");
        	List data = getChartObject().getSerie(i).getSerieData();
        	// Each row has exactly one cell per label: extra data values are dropped, and missing
        	// or null values become 0.
        	for (int j=0;j<labels.size();j++)
        	{
        		Object o = "0";
        		if (j<data.size())
        		{
        			if (data.get(j)!=null)
        			{
        				o=data.get(j);
        			}
        		}
        		retHtml.append(o);
        		if (j<labels.size()-1) retHtml.append(",");
        	}
        	retHtml.append("\n");
        }

        return retHtml.toString();
	}

	public String jsFunction_displayTable()
	{
		// Returns the same label and serie grid as displayCSVTable but as an HTML table, with
		// every cell escaped.
		if (getChartObject().getLabelSerie()==null || getChartObject().getSerieCount()<=0)
			return "";
        StringBuffer retHtml = new StringBuffer("<table class='content-table chartdata' border=0 style='width:auto;'>\n");
        retHtml.append("<thead><tr><td class='chartlabels'>&nbsp;</td>\n");
        List labels = getChartObject().getLabelSerie().getSerieData();
        for (Object o : labels)
        {
        	retHtml.append("<td class='chartlabels'>");
        	retHtml.append(escapeHtml(o));
        	retHtml.append("</td>");
        }
        retHtml.append("</tr>\n</thead>\n");
        retHtml.append("<tbody>\n");
        int x=0;
        int numSeries = getChartObject().getSerieCount();
        for (int i=0;i<numSeries;i++)
        {
        	retHtml.append("<tr>\n");
        	// x alternates 1, 2, 1, 2 over the rows, so the rows get the chartrow1 and chartrow2
        	// classes in turn.
        	if (++x>2) x = 1;
        	retHtml.append("<td class='chartrow"+x+"'>");
        	retHtml.append(escapeHtml(getChartObject().getSerie(i).getSerieName()));
        	retHtml.append("</td>");
        	List data = getChartObject().getSerie(i).getSerieData();
        	for (int j=0;j<labels.size();j++)
        	{
        		// Missing or null values give an empty cell here instead of the 0 used in the CSV.
        		Object o = "";
        		if (j<data.size())
        		{
        			if (data.get(j)!=null)
        			{
        				o=data.get(j);
        			}
        		}
            	retHtml.append("<td class='chartrow"+x+"'>");
        		retHtml.append(escapeHtml(o));
            	retHtml.append("</td>");
        	}
        	retHtml.append("</tr>\n");
        }

        return retHtml.toString()+"</tbody>\n</table>\n";
	}

	private static String escapeHtml(Object value)
	{
		// null becomes the text null through String.valueOf. The switch replaces the five
		// HTML-special characters, so for example a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String toJsStringContent(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void jsFunction_setFeature(String feature, Object value)
	{
		// Only these three label names are accepted. Any other name besides axis and colorTable is
		// rejected with an error.
		if (feature.equals("title") || feature.equals("bottomLabel") || feature.equals("leftLabel"))
		{
			getChartObject().setFeature(feature, new ChartLabelFeature(value.toString()));
		} else
		if (feature.equals("axis"))
		{
			List args = dataToVector(value);

			// A string value such as 'fixed,0,100,10' parses to ['fixed','0','100','10'], giving
			// min 0, max 100 and step 10. The size check throws before any number is parsed, and a
			// part that is not a number produces the same message through NumberFormatException.
			if (((String)args.get(0)).toLowerCase().equals("fixed"))
			{
				try
				{
					if (args.size()!=4)
						throw Context.reportRuntimeError("The argumemnt to axis fixed has to be numbers and in format 'fixed,<min>,<max>,<step>'");
					double min = Double.parseDouble((String)args.get(1));
					double max = Double.parseDouble((String)args.get(2));
					double step = Double.parseDouble((String)args.get(3));
					getChartObject().setFeature(feature, new ChartAxisFeature(2,min,max,step));
					return;
				}catch (NumberFormatException nfe)
				{
					throw Context.reportRuntimeError("The argumemnt to axis fixed has to be numbers and in format 'fixed,<min>,<max>,<step>'");
				}
			}
			if (((String)args.get(0)).toLowerCase().equals("auto"))
			{
				getChartObject().setFeature(feature, new ChartAxisFeature(1));
				return;
			}
			
			throw Context.reportRuntimeError("Feature 'axis' requires one string/array as second parameters with syntax 'auto' or 'fixed,<min>,<max>,<step>'");
		} else if (feature.equals("colorTable"))
		{
			// The color table is given the list that dataToVector produces, so a string, an array
			// or a TWObject value is accepted.
			getChartObject().setFeature(feature, new ChartColorTableFeature(dataToVector(value)));
		}
		else {
			throw Context.reportRuntimeError("Unsupported chart feature '"+feature+"'");
		}
	}
	
	private int getSerieType(String type)
	{
		// Maps a type name to the numeric code that ChartDataSerie takes, after the chart metadata
		// confirms that the chart type allows that kind of serie. 'dialHand' and 'dial' in any
		// case share 5, and 'dialSector' gets 6, both gated by dial support.
		if (type.equals("bar"))
		{
			if (jsGet_hasBarSeries())
			{
				return 2;
			} else throw Context.reportRuntimeError("Cannot add bar series to this type of chart");
		}
		else
			if (type.equals("line"))
			{
				if (jsGet_hasLineSeries())
				{
					return 4;
				} else throw Context.reportRuntimeError("Cannot add line series to this type of chart");
			}
			else
				if (type.equals("pie"))
				{
					if (jsGet_hasPieSeries())
					{
						return 3;
					} else throw Context.reportRuntimeError("Cannot add pie series to this type of chart");
				}
				else	
					if (type.equals("dialHand") || type.equalsIgnoreCase("dial"))
					{
						if (jsGet_hasDialSeries())
						{
							return 5;
						} else throw Context.reportRuntimeError("Cannot add dial series to this type of chart");
					}
					else	
						if (type.equals("dialSector"))
						{
							if (jsGet_hasDialSeries())
							{
								return 6;
							} else throw Context.reportRuntimeError("Cannot add dial series to this type of chart");
						}
						else
							throw Context.reportRuntimeError("Unknown bar serie type '"+type+"'");
	}

	public ArrayList parse(String text, ArrayList list)
	{
		// Splits comma-separated text at parenthesis depth 0, and a token that contained
		// parentheses is parsed again into a nested list. For example 'a,(b,c),d' gives ["a",
		// ["b","c"], "d"], and '(a,(b,c))' gives [["a", ["b","c"]]].
		int parenDepth = 0;
		
		int cPos = 0;
		boolean multiValue = false;
		StringBuffer cTuple = new StringBuffer();
		
		while (cPos < text.length())
		{
			char c = text.charAt(cPos);
			switch (c) {
				case '(':{
					// The outermost parenthesis is dropped and inner ones are kept, so the
					// recursive parse sees the nested groups.
					if (parenDepth!=0)
						cTuple.append(c);
					multiValue = true;
					parenDepth++;
				}
				break;
				case ')':{
					// A ')' at depth 0 takes the depth to -1, which is reported with its position.
					if (--parenDepth!=0)
						cTuple.append(c);
					if (parenDepth<0)
					{
						throw new RuntimeException(") without a matching ( (position:"+cPos+")");
					}
				}
				break;
				case ',':{
					if (parenDepth==0)
					{
						// A separator always adds the token, so 'a,,b' gives ["a","","b"].
						String touple = cTuple.toString().trim();
						cTuple = new StringBuffer();
						if (multiValue)
							list.add(parse(touple,new ArrayList()));
						else
							list.add(touple);
						multiValue = false;						
					} else cTuple.append(c);
				}
				break;
				default: cTuple.append(c);
			}
			
			cPos++;
		}
		
		if (parenDepth!=0)
			throw new RuntimeException("Parentecies doesn't match up on '"+text+"'");
		
		// The last token is added only when it is not empty, so a trailing comma adds nothing.
		String touple = cTuple.toString().trim();
		if (touple.length()!=0)
		{
			if (multiValue)
				list.add(parse(touple,new ArrayList()));
			else
				list.add(touple);
		}
		
		return list;
	}
	
	private List dataToVector(Object data)
	{
		// Accepts a comma-separated string, a TWObjectScriptable, a NativeArray, a Vector or an
		// ArrayList; anything else is a script error.
		if (data instanceof NativeJavaClass)
			data = ((NativeJavaClass) data).unwrap();
		
		if (data instanceof String)
		{
			return parse((String) data,new ArrayList()); 
		} 
		if (data instanceof TWObjectScriptable)
		{
			List arr = new ArrayList(((TWObjectScriptable)data).getArray());	// makes a copy to make sure it doesn't get accidently modified.
			for (int i=0;i<arr.size();i++)
			{
				Object o = arr.get(i);
				// Nested script arrays and TWObjects become lists, and strings that contain a
				// comma are split by parse, so ['a', 'b,c'] becomes ['a', ['b','c']].
				if (o instanceof NativeArray)
				{
					arr.set(i, nativeArrayToArrayList((NativeArray)o));
				}
				if (o instanceof TWObject)
				{
					arr.set(i, new ArrayList(((TWObject)o).getUnmodifiableArray()));
				}
				if (o instanceof String)
				{
					if (((String)o).indexOf(",")>=0) // could be a '(a,b)' kind of group. 
					{
						arr.set(i,parse((String)o,new ArrayList()));
					}
				}
			}
			return arr;
		} 
		if (data instanceof NativeArray)
		{
			NativeArray a = (NativeArray) data;
			List arr = nativeArrayToArrayList(a);
			for (int i=0;i<arr.size();i++)
			{
				Object o = arr.get(i);
				if (o instanceof NativeArray)
				{
					arr.set(i, nativeArrayToArrayList((NativeArray)o));
				}
				if (o instanceof TWObject)
				{
					arr.set(i, new ArrayList(((TWObject)o).getUnmodifiableArray()));
				}
				if (o instanceof String)
				{
					if (((String)o).indexOf(",")>=0) // could be a '(a,b)' kind of group. 
					{
						arr.set(i,parse((String)o,new ArrayList()));
					}
				}
			}
			return arr;
		}
		if (data instanceof Vector)
		{
			// A Vector is copied into a new ArrayList, while an ArrayList passed in is returned as
			// it is.
			data = new ArrayList((Vector)data);
		}
		if (data instanceof ArrayList)
		{
			return (ArrayList) data;
		}
		throw Context.reportRuntimeError("Data has to be of String (comma separated list), TWObject or Array. Did not understand '"+data.getClass().getName()+"' as any of those types");
	}
	
	private List nativeArrayToArrayList(NativeArray a)
	{
		List ret = new ArrayList();
		for (int i=0;i<a.getLength();i++)
		{
			// Reads indices 0 up to length minus one, in order, with this chart as the start
			// object.
			ret.add(a.get(i, this));
		}
		return ret;
	}
	
	public void jsFunction_addSerie(int idx, String name, String type, Object data)
	{
		// addSerie and addSeries are identical; the index is passed straight to the chart object.
		getChartObject().addSerie(idx, new ChartDataSerie(name, getSerieType(type), dataToVector(data)));
	}

	public void jsFunction_addSeries(int idx, String name, String type, Object data)
	{
		getChartObject().addSerie(idx, new ChartDataSerie(name, getSerieType(type), dataToVector(data)));
	}
	
	/**
	 * Holds the last bottom labels set, kept so jsGet_bottomLabels can return them.
	 */
	private ChartDataSerie labels=null;
	public void jsFunction_addBottomLabels(Object data)
	{
		getChartObject().setLabelSerie(labels=new ChartDataSerie("bottom labels", 99, dataToVector(data)));
	}
	

	public Scriptable jsGet_bottomLabels()
	{ 
		// Before any labels are set, an empty script array is returned instead of null.
		if (labels==null) return JSHelper.collectionToJSArray(new Vector(),this);
		return JSHelper.collectionToJSArray(labels.getSerieData(),this);
	}
	
	public int jsGet_seriesCount()
	{
		return getChartObject().getSerieCount();
	}
	
	public Scriptable jsFunction_getSeriesData(int serieId)
	{
		try
		{
		    // Only an ArrayIndexOutOfBoundsException from getSerie is turned into the 'no serie'
		    // message; other failures pass through.
		    return JSHelper.collectionToJSArray(getChartObject().getSerie(serieId).getSerieData(),this);
		} catch (ArrayIndexOutOfBoundsException e)
		{
			throw Context.reportRuntimeError("There is no serie with as high id as '"+serieId+"' (count is : "+jsGet_seriesCount()+")");
		}
	}
	
	public String jsGet_chartType()
	{
		return getChartObject().getMetaData().getChartType();
	}

	/**
	 * Each has- getter tests the chart type's metadata maximum for that kind of serie, which
	 * getSerieType uses to reject series the chart cannot show.
	 */
	public boolean jsGet_hasBarSeries()
	{
		return getChartObject().getMetaData().getMaxBarSeries()>0;
	}
	
	public boolean jsGet_hasLineSeries()
	{
		return getChartObject().getMetaData().getMaxLineSeries()>0;
	}
	
	public boolean jsGet_hasPieSeries()
	{
		return getChartObject().getMetaData().getMaxPieSeries()>0;
	}

	public boolean jsGet_hasDialSeries()
	{
		return getChartObject().getMetaData().getMaxDialSeries()>0;
	}
	
	@Override
	public String getClassName() {
		return "TWChart";
	}
   
}
