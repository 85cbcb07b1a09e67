package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportDatasourceLayoutLinkScriptableAutoGen;

/**
 * The data source layout link scriptable represents a data source layout link in a report
 * 
 * 
 */

public class ReportDatasourceLayoutLinkScriptable extends ReportDatasourceLayoutLinkScriptableAutoGen  {
    
}
