/*
 * Base for view actions, supplying the helpers they share. It builds a time-grouping SQL column
 * fragment from configuration and derives the table and view owner prefixes. It also adds metadata
 * insert or delete commands by binding a view into a script scope and evaluating the matching
 * template.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.View;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.TimeGroupingConfig;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.text.MessageFormat;
import java.util.List;

import org.mozilla.javascript.Scriptable;

public abstract class ViewAction extends RepresentationAction 
{
    /**
     * The result is a sequence of ",<sql> AS <alias>" fragments, each led by a comma so it can
     * follow an existing column list. It is empty if no grouping is configured.
     */
    protected String getTimeGroupings(){
        StringBuilder buf = new StringBuilder();
        appendTimeGroupings( buf );
        return buf.toString();
    }

    protected void appendTimeGroupings( final StringBuilder buf ){
        final TimeGroupingConfig[] timeGroupings = TWConfiguration.getInstance().getCommon().getTimeGroupings().getTimeGrouping();
        // The order is fixed: years, quarters, months, weeks, days. A grouping missing from the
        // configuration is skipped silently, so fewer than five fragments may appear.
        appendTimeGrouping( buf, "TIME_STAMP_YEARS", timeGroupings, "YEAR", "TIME_STAMP" );
        appendTimeGrouping( buf, "TIME_STAMP_QUARTERS", timeGroupings, "QUARTER", "TIME_STAMP" );
        appendTimeGrouping( buf, "TIME_STAMP_MONTHS", timeGroupings, "MONTH", "TIME_STAMP" );
        appendTimeGrouping( buf, "TIME_STAMP_WEEKS", timeGroupings, "WEEK", "TIME_STAMP" );
        appendTimeGrouping( buf, "TIME_STAMP_DAYS", timeGroupings, "DAY", "TIME_STAMP" );
    }

    private void appendTimeGrouping( final StringBuilder buf, final String alias, final TimeGroupingConfig[] timeGroupings, 
                                            final String timeGroupingName, final String rawValue){
        // The first configuration entry whose name matches wins, and the return stops the search.
        for( final TimeGroupingConfig timeGrouping: timeGroupings ){
            if( timeGroupingName.equals( timeGrouping.getName() ) ){
                // MessageFormat puts rawValue in place of {0}. For example, a configured
                // "YEAR({0})" gives ",YEAR(TIME_STAMP) AS TIME_STAMP_YEARS". MessageFormat treats
                // single quotes as quoting, so literal quotes in the configured SQL must be
                // doubled.
                buf.append( ',' ).append( MessageFormat.format( timeGrouping.getSql(), rawValue ) ).append( " AS " ).append( alias );
                return;
            }
        }
    }

    protected String getTablePrefix()
    {
        // NOTE: this is the owner for the old tracking group tables that is used as the prefix in its data
        // source.
        String dbUser = TWConfiguration.getInstance().getServer().getDatabases().getDefaultDatabase().getUser();
        // A null, empty or whitespace-only user gives "". Otherwise the untrimmed user plus a dot
        // is returned, e.g. "TW" gives "TW.".
        return (dbUser == null || dbUser.trim().length() == 0) ? "" : (dbUser + ".");
    }


    protected String getViewPrefix()
    {
        // NOTE: this is an owner of the view tables. 
        String viewUser = TWConfiguration.getInstance().getPerformanceServer().getViewManager().
           getDefaultSystemConfig().getViewUser();
        // Only null or empty count as absent here, and no trimming is done, unlike getTablePrefix.
        return (viewUser != null && viewUser.length() > 0) ? viewUser + "." : "";
    }
    
    /**
     * Adds exactly one command, built from a fresh scope bound to this view.
     */
    protected void insertViewMetadata(List<String> commands, View view,
    		TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
       Scriptable scope = defineScope(parentScope);
       defineViewScr(scope, view);
       commands.add(evaluateScript(templateProvider.getInsertViewMetadataTemplate(), scope));    	
    }
    
    /**
     * Counterpart of insertViewMetadata, using the removal template with the same scope setup.
     */
    protected void deleteViewMetadata(List<String> commands, View view, 
    		TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    	Scriptable scope = defineScope(parentScope);
    	defineViewScr(scope,  view);
    	commands.add(evaluateScript(templateProvider.getRemoveViewMetadataTemplate(), scope));
    }
}
