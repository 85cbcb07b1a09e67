/*
 * Wraps doExecute so that any Exception it throws is shown in a popup, tagged with the subclass
 * name, instead of escaping execute.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.Command;

public abstract class SafeCommand implements Command {
    public void execute() {
        try {
            doExecute();            
        }
        catch (Exception e) {
            ExceptionPopup.showException(e, "Error in SafeCommand("+getClass().getName() + ")");
        }
    }
    
    public abstract void doExecute() throws Exception;
}
