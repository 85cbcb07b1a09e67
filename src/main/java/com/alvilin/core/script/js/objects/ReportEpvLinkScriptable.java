package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportEpvLinkScriptableAutoGen;

/**
 * The epv link scriptable represents a epv link in a report
 * 
 * 
 */

public class ReportEpvLinkScriptable extends ReportEpvLinkScriptableAutoGen{
    
}
