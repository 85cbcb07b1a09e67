package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportDatasourceICLinkScriptableAutoGen;

/**
 * The data source item column link scriptable represents a data source item column link in a report
 * 
 * 
 */

public class ReportDatasourceICLinkScriptable extends ReportDatasourceICLinkScriptableAutoGen{
    
}
