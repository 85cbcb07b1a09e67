package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportPageScriptableAutoGen;

/**
 * The report page scriptable represents a page in a report
 * 
 * 
 */

public class ReportPageScriptable extends ReportPageScriptableAutoGen {
    
}
