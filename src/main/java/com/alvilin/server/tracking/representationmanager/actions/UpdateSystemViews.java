package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
import com.alvilin.client.persistence.tracking.View;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpdateSystemViews extends ViewAction {

  /**
   * Views present before the update; only those marked as system views are touched.
   */
  private List<View> oldViews;

  public UpdateSystemViews(List<View> oldViews) {
    this.oldViews = oldViews;
  }

  @Override
  public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    String viewPrefix = getViewPrefix();
    // Drop old views
    for (View view : oldViews) {
      if (view.isSystem()) {
        // Non-system views in oldViews get no drop command.
        commands.add("DROP VIEW " + viewPrefix + view.getName());
      }
    }
    // Create the new views, one per system and view template
    List<SystemDefinition> sysDefs = SystemDefinitionFactory.getInstance().findAll();
    for (SystemDefinition sysDef : sysDefs) {
      // Each system definition gets its own scope, so systemId and the other values differ between
      // systems while the same templates are reused.
      Scriptable scope = defineScope(parentScope);
      scope.put("systemId", scope, ID.getDBValue(sysDef.getId()));
      scope.put("tablePrefix", scope, getTablePrefix());
      scope.put("viewPrefix", scope, getViewPrefix());
      scope.put("timeGroupings", scope, getTimeGroupings());

      // Every template runs once per system, so 2 systems and 3 templates give 6 commands after
      // the drops.
      for (EmbededJScript systemViewTemplate : templateProvider.getSystemViewsTemplates().values()) {
        commands.add(evaluateScript(systemViewTemplate, scope));
      }
    }
  }

  @Override
  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    List<SystemDefinition> sysDefs = SystemDefinitionFactory.getInstance().findAll();
    // Delete old views
    for (View view : oldViews) {
      if (view.isSystem()) {
        deleteViewMetadata(commands, view, templateProvider, parentScope);
      }
    }
    // Insert metadata for new views
    for (SystemDefinition sysDef : sysDefs) {
      // The template map's keys serve as view names, so the metadata rows match the views created
      // in the schema phase, one per system and key.
      for (String viewName : templateProvider.getSystemViewsTemplates().keySet()) {
        View view = new View();
        // Each view gets a fresh id from the primary key generator, so running this method twice
        // produces different ids.
        view.setId(PKGeneratorSingleton.getInstance().getNewId(POType.Perf.View));
        view.setName(viewName);
        view.setSystemId(sysDef.getId());
        // system view type
        view.setViewType(1);
        insertViewMetadata(commands, view, templateProvider, parentScope);
      }
    }
  }

}
