/*
 * Adds three toggle buttons, for read, write and admin, to the front of a principal row and keeps
 * them cumulative, so admin implies write and write implies read. Each click first adjusts the
 * other two buttons and then reports a single resulting level through
 * doChangePrincipalPermissionLevel. The nested Header puts matching column labels in front of the
 * base header.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPermission;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

/**
 * Base row for permission editing. To use, extend with a concrete class and
 * implement the doRemoveRow and the doChangePrincipalPermissionLevel methods.
 */
public abstract class AbstractPermissionRow<T extends AbstractClientObject> extends PrincipalRow {
    private T object;

    /**
     * Each button creates its own pair of images, because a GWT widget can have only one parent.
     */
    private final ToggleButton read = new ToggleButton(CommonUtils.COMMON_IMAGES.itemUnchecked().createImage(), CommonUtils.COMMON_IMAGES.itemChecked().createImage());
    private final ToggleButton write = new ToggleButton(CommonUtils.COMMON_IMAGES.itemUnchecked().createImage(), CommonUtils.COMMON_IMAGES.itemChecked().createImage());
    private final ToggleButton admin = new ToggleButton(CommonUtils.COMMON_IMAGES.itemUnchecked().createImage(), CommonUtils.COMMON_IMAGES.itemChecked().createImage());

    public AbstractPermissionRow(ClientPrincipal principal, T object) {
        super(principal, true);
        this.object = object;

        read.setStyleName("rowItemButton");
        // Read is disabled, so its state changes through the write and admin handlers and through
        // the initial permission loop.
        read.setEnabled(false);
       
        read.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                // Read clears the higher levels and reports READ only while it is pressed.
                if (write.isDown()) write.setDown(false);
                if (admin.isDown()) admin.setDown(false);
                if (read.isDown()) doChangePrincipalPermissionLevel(ClientPermission.READ);
            }
        });

        write.setStyleName("rowItemButton");
        
        write.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                // Write forces read on and admin off. It reports WRITE when pressed and READ when
                // released; for example, releasing write while admin is on clears admin and
                // reports READ.
                if (!read.isDown()) read.setDown(true);
                if (admin.isDown()) admin.setDown(false);
                if (write.isDown()) doChangePrincipalPermissionLevel(ClientPermission.WRITE);
                else doChangePrincipalPermissionLevel(ClientPermission.READ);
            }
        });

        admin.setStyleName("rowItemButton");
        admin.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                // Admin forces read and write on. Releasing admin reports WRITE and leaves the
                // lower two buttons pressed.
                if (!read.isDown()) read.setDown(true);
                if (!write.isDown()) write.setDown(true);
                if (admin.isDown()) doChangePrincipalPermissionLevel(ClientPermission.ADMINISTRATION);
                else doChangePrincipalPermissionLevel(ClientPermission.WRITE);
            }
        });
        // Each permission the principal holds presses only its own button, so a principal listing
        // only WRITE shows write pressed with read unpressed.
        for (ClientPermission p : principal.getPermissions()) {
            switch (p) {
                case READ:
                    read.setDown(true);
                    break;
                case WRITE:
                    write.setDown(true);
                    break;
                case ADMINISTRATION:
                    admin.setDown(true);
                    break;
            }
        }

        // Inserting at index 0 in reverse order leaves read, write and admin as the first three
        // children, ahead of the base row's content; the header uses the same order.
        insert(admin, 0);
        insert(write, 0);
        insert(read, 0);
    }

    public T getObject() {
        return object;
    }

    protected abstract void doRemoveRow();

    protected abstract void doChangePrincipalPermissionLevel(ClientPermission permission);

    public static class Header extends PrincipalRow.Header {
        public Header() {
            super();

            Label readHeaderLabel = new Label("Read");
            readHeaderLabel.setStyleName("rowColumnHeader");
            Label writeHeaderlabel = new Label("Write");
            writeHeaderlabel.setStyleName("rowColumnHeader");
            Label adminHeaderLabel = new Label("Admin");
            adminHeaderLabel.setStyleName("rowColumnHeader");
            insert(adminHeaderLabel, 0);
            insert(writeHeaderlabel, 0);
            insert(readHeaderLabel, 0);
        }
    }
}
