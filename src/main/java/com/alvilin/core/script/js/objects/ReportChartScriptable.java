package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportChartScriptableAutoGen;

/**
 * The report chart scriptable represents a chart in a report
 * 
 * 
 */
public class ReportChartScriptable extends ReportChartScriptableAutoGen {
    
}
