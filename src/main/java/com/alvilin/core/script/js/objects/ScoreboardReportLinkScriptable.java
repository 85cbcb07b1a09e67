/*
 * Exposes a scoreboard-report link to scripts wholly through inherited behavior.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.objects.autogen.ScoreboardReportLinkScriptableAutoGen;

public class ScoreboardReportLinkScriptable extends ScoreboardReportLinkScriptableAutoGen {


}
