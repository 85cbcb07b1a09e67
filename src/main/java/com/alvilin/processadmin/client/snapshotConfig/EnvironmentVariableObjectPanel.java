/*
 * Shows one environment variable of the parent's snapshot as a name label above an editable text
 * box. When the box fires a change event, the text is sent to the service together with the
 * snapshot id and the variable's reference. valueTextDirty is set on any key press and cleared
 * only after a save succeeds. This lets displayObject push newer server data into the panel
 * without overwriting text the user is still typing or whose save failed.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.SnapshotConfigPanel;
import com.alvilin.processadmin.client.api.ProcessAdminServiceAsync;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;

public class EnvironmentVariableObjectPanel extends DecoratorPanel {
    private SnapshotConfigPanel parent = null;
    private ClientEnvironmentVariable environmentVariableEntry = null;
    private final TextBox valueText = new TextBox();
    /**
     * true from the first key press until the service confirms a save, so a failed save keeps the
     * typed text protected.
     */
    private boolean valueTextDirty = false;
    private Span envVarName;
    protected ProcessAdminServiceAsync adminService = null;

    public EnvironmentVariableObjectPanel(ClientEnvironmentVariable environmentVariableEntry, SnapshotConfigPanel parent) {
        adminService = AdminConsoleUtils.getProcessAdminService();
        this.environmentVariableEntry = environmentVariableEntry;
        this.parent = parent;
        addStyleName("environmentVariable");
        rebuildPanel();
    }

    private void rebuildPanel() {
        rebuildEnvironmentVariableEntry();
    }

    /**
     * Called only once, from the constructor, so each listener is attached a single time. The
     * label text is the name plus a space, e.g. "HOST" becomes "HOST ".
     */
    private void rebuildEnvironmentVariableEntry() {
        FlowPanel environmentVariableBody = new FlowPanel();
        environmentVariableBody.setStyleName("environmentBody");

        StringBuilder buffer = new StringBuilder();
        buffer.append(environmentVariableEntry.getName());
        buffer.append(" ");
        
        valueText.setText(environmentVariableEntry.getValue());
        valueText.setVisibleLength(40);
        valueText.setWidth("100%");
        valueText.addChangeListener(new ChangeListener() {
            public void onChange(Widget sender) {
                String value = valueText.getText();
                // The snapshot id is read from the parent when the change fires, not when the
                // panel was built. The variable reference comes from the entry current at that
                // moment, which displayObject may have replaced.
                adminService.setEnvironmentVariableValue(parent.getSnapshot().getId(), environmentVariableEntry.getEnvVarRef(), value, new AsyncCallback<Void>() {
						public void onFailure(Throwable caught) {
                            Window.alert("Unable to set environment variable because of exception \n" + caught);
                        }
						public void onSuccess(Void result) 
                        {
                            valueTextDirty = false;
                        }
					});
            }
        });

        valueText.addKeyboardListener(new KeyboardListener() {
            public void onKeyDown(Widget sender, char keyCode, int modifiers) {
            }

            public void onKeyPress(Widget sender, char keyCode, int modifiers) {
                // Any key press marks the box dirty, including ones that change no text.
                valueTextDirty = true;
            }

            public void onKeyUp(Widget sender, char keyCode, int modifiers) {
            }
        });
        
        envVarName = new Span(buffer.toString());
        envVarName.addStyleName("inline");
        FlowPanel environmentVariableName = new FlowPanel();
        environmentVariableName.add(envVarName);
        environmentVariableName.setStyleName("name");
        FlowPanel environmentVariableValue = new FlowPanel();
        environmentVariableValue.add(valueText);
        environmentVariableValue.setStyleName("textBox");
        

        environmentVariableBody.add(environmentVariableName);
        environmentVariableBody.add(environmentVariableValue);
        add(environmentVariableBody);
    }

    /**
     * Swaps in the new entry, which later saves use for their reference. The label is updated only
     * when the name differs, and oldValue's name must be non-null for the equals call. The value
     * is replaced only when no unsaved typing exists.
     */
    public void displayObject(ClientEnvironmentVariable envVariable) {
        ClientEnvironmentVariable oldValue = environmentVariableEntry;
        environmentVariableEntry = envVariable;

        if (!oldValue.getName().equals(environmentVariableEntry.getName())) {
            envVarName.setText(environmentVariableEntry.getName());
        }
        

        
        if(!valueTextDirty){
            valueText.setText(environmentVariableEntry.getValue());
        }
    }
}
