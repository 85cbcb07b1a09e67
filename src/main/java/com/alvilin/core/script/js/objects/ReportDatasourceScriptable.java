package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportDatasourceScriptableAutoGen;

/**
 * The data source scriptable represents a data source in a report
 * 
 * 
 */

public class ReportDatasourceScriptable  extends ReportDatasourceScriptableAutoGen {
    
}
