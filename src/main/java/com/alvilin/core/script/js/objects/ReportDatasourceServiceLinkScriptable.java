package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportDatasourceServiceLinkScriptableAutoGen;

/**
 * The service datasource link scriptable represents a service data source link in a report
 * 
 * 
 */

public class ReportDatasourceServiceLinkScriptable extends ReportDatasourceServiceLinkScriptableAutoGen {
    
}
