/*
 * Adds nothing to its generated base class; every member is inherited.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ReportVariableScriptableAutoGen;

public class ReportVariableScriptable extends ReportVariableScriptableAutoGen
{
}
