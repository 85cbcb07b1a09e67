/*
 * Produces the commands that replace one set of views with another. In the schema phase, each old
 * view flagged as a tracking-group view gets a drop command, then every new view gets a create
 * command, so all drops precede all creates in the list. The metadata phase mirrors this by
 * deleting metadata for the same flagged old views and inserting metadata for every new view. Old
 * views that are not flagged are untouched in both phases.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.View;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpdateViews extends ViewAction
{

    /**
     * Views being replaced. Only entries whose isTrackingGroup is true are dropped or have their
     * metadata removed.
     */
    private List<View> oldViews;
    private List<View> newViews;

    public UpdateViews(List<View> oldViews, List<View> newViews) {
       super();
       this.oldViews = oldViews;
       this.newViews = newViews;
    }

    @Override
    public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider,
       Scriptable parentScope) throws AlraNoException {

       // Computed once and reused for every view's scope in both loops.
       String viewPrefix = getViewPrefix();

       // Drop the old views, except any system views
       for (View view : oldViews)
       {
          if ( view.isTrackingGroup() )
          {
             // Each view gets its own scope from defineScope, bound to that view through
             // defineViewScr before the template is evaluated.
             Scriptable scope = defineScope(parentScope);
             scope.put("viewPrefix", scope, viewPrefix);
             defineViewScr(scope,  view);
             commands.add(evaluateScript(templateProvider.getDropTrackingGroupViewTemplate(), scope));
          }
       }

       String tablePrefix = getTablePrefix();

       // Create the new views
       for (View view : newViews)
       {
          Scriptable scope = defineScope(parentScope);
          scope.put("tablePrefix", scope, tablePrefix);
          scope.put("viewPrefix", scope, viewPrefix);
          // Only the create template receives the time-grouping column fragment, and the drop
          // template does not need it.
          scope.put("timeGroupings", scope, getTimeGroupings());
          defineViewScr(scope,  view);
          commands.add(evaluateScript(templateProvider.getCreateTrackingGroupViewTemplate(), scope));
       }
    }


    @Override
    public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider,
       Scriptable parentScope) throws AlraNoException {

       // Same filter as the schema phase, so the metadata removals match the views that were
       // dropped.
       for (View view : oldViews)
       {
          if ( view.isTrackingGroup() )
          {
        	 deleteViewMetadata(commands, view, templateProvider, parentScope);
          }
       }

       for (View view : newViews)
       {
    	  insertViewMetadata(commands, view, templateProvider, parentScope);
       }

    }
}
