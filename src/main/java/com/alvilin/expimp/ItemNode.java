/*
 * Leaf node for one imported object, holding its ImportInstruction and the name it will have after
 * import. Resolution methods are numbers; the maps inherited from Node turn them into action
 * labels and back. setPropertyValue dispatches "item", "action" and "rename"; changes to the
 * method or rename value go through recalculateName, which derives the new name, and then
 * nameChanged, which flags renaming methods 3–5 that have no rename value. For external-id
 * objects, the choices offered depend on whether the instruction reports an external-id conflict.
 */
package com.alvilin.expimp;

import com.alvilin.client.delegate.common.TWTreeElement;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents a process, process external id, blob, form, etc. at
 * the project being imported.  It is a leaf node.
 */
public class ItemNode extends Node {

    private static final Logger logger = Logger.getLogger(ItemNode.class);

    // the object represented by this ItemNode
    private RootXMLObject object;

    // the new name that the object is assigned after import
    private String newName;

    // the ImportInstruction that guides how this object's conflict is resolved
    private ImportInstruction importInstruction;

    // The TWTreeElement representing the imported entity.
    private TWTreeElement treeElement;


    /**
     * The instruction is still null after construction; getAction, isValidChoice for external ids
     * and the property methods dereference it, so setImportInstruction must follow.
     */
    public ItemNode(ImportTreeModel treeModel, RootXMLObject object, TWTreeElement treeElement) {
        super(treeModel);
        this.object = object;
        this.treeElement = treeElement;
    }

    public RootXMLObject getObject() {
        return object;
    }

    @Override
    public String getOldName() {
        return object.getName();
    }

    @Override
    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        String oldValue = this.newName;
        this.newName = newName;
        // The event uses the same "item" name as the editable property that shows this value.
        firePropertyChange("item", oldValue, newName);
    }

    @Override
    public ImportInstruction getImportInstruction() {
        return importInstruction;
    }

    public void setImportInstruction(ImportInstruction importInstruction) {
        this.importInstruction = importInstruction;
    }

    @Override
    public TWTreeElement getTWTreeElement() {
        return treeElement;
    }

    /**
     * Only prompt for valid action choices.
     */
    @Override
    public String[] getActionChoices() {
        // Keeps the order of ALL_CHOICES and drops any that isValidChoice rejects for this node.
        List choices = new LinkedList();
        for (int i = 0, length = ALL_CHOICES.length; i < length; i++) {
            String choice = ALL_CHOICES[i];
            if (isValidChoice(choice)) {
                choices.add(choice);
            }
        }
        return (String[]) choices.toArray(new String[choices.size()]);
    }

    @Override
    public String getAction() {
        // Returns null when the current method has no label in the map.
        return (String) resolutionMethodToAction.get(
            new Integer(importInstruction.getResolutionMethod()));
    }

    /**
     * @param choice String
     * @return boolean
     */
    public boolean isValidChoice(String choice) {
        if (choice == null) {
            return false;
        }
        // Any other kind of object accepts every non-null choice, even labels that the map cannot
        // translate.
        if (object instanceof RootXMLExternalIdObject) {
            // external ids are a special case
            if ("New Version".equals(choice) ||
                "New Version (Rename)".equals(choice) ||
                "New Version (Prefix)".equals(choice) ||
                "New Version (Suffix)".equals(choice))
            {
                // The four "New Version" labels are allowed only without a conflict, the keep and
                // replace labels only with one, and every other label is refused.
                return !importInstruction.isExternalIdConflict();
            }
            else if ("Keep Existing Version".equals(choice) ||
                     "Replace Existing Version".equals(choice))
            {
                return importInstruction.isExternalIdConflict();
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canModify(String propertyName) {
        if ("rename".equals(propertyName)) {
            if (importInstruction != null) {
                // The rename cell is editable only under methods 4 and 5, and never while there is
                // no instruction.
                switch (importInstruction.getResolutionMethod()) {
                    case 4:
                    case 5:
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
        if ("item".equals(propertyName)) {
            // The item name can be edited only when there is no external-id conflict.
            return !importInstruction.isExternalIdConflict();
        }
        return true;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if ("item".equals(propertyName)) {
            return getNewName();
        }
        else if ("action".equals(propertyName)) {
            return resolutionMethodToAction.get(
                new Integer(importInstruction.getResolutionMethod()));
        }
        else if ("rename".equals(propertyName)) {
            return importInstruction.getRenameValue();
        }
        // Unknown property names give null.
        return null;
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object newValue) {
        // Failures such as a non-String value causing ClassCastException are logged and reported
        // as false, not thrown.
        try {
            if ("item".equals(propertyName)) {
                setItemName((String) newValue);
                return true;
            }
            if ("action".equals(propertyName)) {
                // An action that is invalid for this node, or whose label has no method number,
                // leaves the instruction unchanged and returns false.
                if (isValidChoice((String) newValue)) {
                    Number method = (Number) actionToResolutionMethod.get(newValue);
                    if (method != null) {
                        setResolutionMethod(method.intValue());
                        return true;
                    }
                    else {
                        logger.warn("Couldn't understand value for action: " + newValue);
                    }
                }
                return false;
            }
            if ("rename".equals(propertyName)) {
                setRenameValue((String) newValue);
                return true;
            }
            logger.warn("Unrecognized property name '" + propertyName + "' in setPropertyValue");
            return false;
        }
        catch (Exception e) {
            logger.error("Exception in setPropertyValue", e);
            return false;
        }
    }

    private void setItemName(String newName) {
        // Ignored without notice when renaming is not a valid choice, e.g. an external id in
        // conflict. Example: under method 6 for "Foo", entering "Bar" switches to method 3 and
        // stores "Bar" as the rename value; entering "Foo" keeps method 6.
        if (isValidChoice("New Version (Rename)")) {
            setNewName(newName);
            // A null name throws here after the node's name has already been set, and
            // setPropertyValue's catch reports false.
            if (!newName.equals(object.getName())) {
                importInstruction.setResolutionMethod(3);
            }
            if (importInstruction.getResolutionMethod() == 3) {
                importInstruction.setRenameValue(newName);
            }
            nameChanged();
        }
    }

    private void setResolutionMethod(int method) {
        importInstruction.setResolutionMethod(method);
        // The name is derived again right away, so the node never shows a name from the previous
        // method.
        recalculateName();
    }

    private void setRenameValue(String rename) {
        importInstruction.setRenameValue(rename);
        recalculateName();
    }

    /**
     * Applies the given renaming configuration to this node if it is a valid
     * choice for it.
     */
    void propagateRename(int newRm, String newRename) {
        // The number is turned into a label before validation; a number with no label gives null,
        // which is refused and only logged at debug level.
        if (isValidChoice((String) resolutionMethodToAction.get(new Integer(newRm)))) {
            importInstruction.setResolutionMethod(newRm);
            importInstruction.setRenameValue(newRename);
            recalculateName();
        }
        else {
            logger.debug("propagateRename: invalid choice " + newRm);
        }
    }

    /**
     * Sets the new name according to the current renaming configuration.
     * The rename value is set to null when it is not used.
     */
    private void recalculateName() {

        // handle instruction.getRenameValue() really being null
        String rename = importInstruction.getRenameValue();
        // Treating null as "" keeps "null" out of the prefix and suffix results.
        if (rename == null) {
            rename = "";
        }

        // With name "Order" and rename "Old_": method 4 gives "Old_Order" and 5 gives "OrderOld_".
        // Methods 1, 2 and 6 restore the original name and clear the rename value. Any other
        // number leaves the name as it was but still runs nameChanged.
        switch (importInstruction.getResolutionMethod()) {
            case 1: {
                setNewName(object.getName());
                importInstruction.setRenameValue(null);
                break;
            }
            case 2: {
                setNewName(object.getName());
                importInstruction.setRenameValue(null);
                break;
            }
            case 3: {
                // convert empty rename value to original name
                if ("".equals(rename)) {
                    rename = object.getName();
                    importInstruction.setRenameValue(rename);
                }
                setNewName(rename);
                break;
            }
            case 4: {
                // With an empty rename the name equals the original, and nameChanged flags the
                // missing value.
                setNewName(rename + object.getName());
                break;
            }
            case 5: {
                setNewName(object.getName() + rename);
                break;
            }
            case 6: {
                setNewName(object.getName());
                importInstruction.setRenameValue(null);
                break;
            }
        }
        nameChanged();
    }

    private void nameChanged() {

        boolean error = false;
        String errorDescription = null;

        int rm = importInstruction.getResolutionMethod();

        // renaming methods (3, 4, 5) require a rename value
        if (!error) {
            // Checks the stored rename value rather than the local copy, so methods 1, 2 and 6,
            // which clear it, are never flagged.
            if (stringIsEmpty(importInstruction.getRenameValue())) {
                if ((rm == 3) ||
                    (rm == 4) ||
                    (rm == 5))
                {
                    error = true;
                    errorDescription = "No rename value specified.";
                    logger.debug("Can't rename: no rename value (" +
                                 newName + ", " + object.getType() + ")");
                }
            }
        }

        // Runs in every case, so a previously flagged node is cleared once a rename value is
        // supplied.
        setError(error, errorDescription);
    }

    /**
     * If string is null, then return true (empty).
     */
    private boolean stringIsEmpty(String s) {
        return s == null || s.length() == 0;
    }

}
