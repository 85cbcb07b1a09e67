/*
 * Adds one metadata command that sets a load trace to the succeeded status, built from a
 * configured statement rather than from a script template.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.text.MessageFormat;
import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpdateLoadTrace extends RepresentationAction {

  private String synchronizationId;

  public UpdateLoadTrace(String synchronizationId) {
    this.synchronizationId = synchronizationId;
  }

  @Override
  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    String template = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getUpdateLoadTraceStatement();
    // MessageFormat puts the synchronization id into {0} and the succeeded status into {1}. Single
    // quotes in the configured template must be doubled, or MessageFormat treats them as quoting.
    commands.add(MessageFormat.format(template, synchronizationId, LoadTrace.LOAD_SUCCEEDED_STATUS));
  }

}
