/*
 * Represents one folder in the import tree and keeps its displayed new name in step with the
 * folder's ImportInstruction. Edits arrive through setPropertyValue as "item", "action" or
 * "rename". Each updates the resolution method or rename value, rebuilds the name from the
 * unchanging old name, and pushes the method and rename value down the subtree. Child folders take
 * the values outright and recurse, while item children take them only when the matching action is
 * a valid choice for them. Method 3, a plain rename, is never pushed down.
 */
package com.alvilin.expimp;

import com.alvilin.client.delegate.common.TWTreeElement;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A folder node in the import tree. Changing its action or rename value recalculates
 * the folder's new name and propagates the resolution method to its children
 * (except for a plain rename).
 */
public class FolderNode extends Node
{
    private static final Logger logger = Logger.getLogger(FolderNode.class);
    private static final String[] ALL_FOLDER_CHOICES = {"New Version",
                                                        "Keep Existing Version",
                                                        "Replace Existing Version",
                                                        "New Version (Rename)",
                                                        "New Version (Prefix)",
                                                        "New Version (Suffix)"};

    /**
     * The name from the import file; it never changes and is the base every recalculated name
     * starts from.
     */
    private String oldName;
    private String newName;
    private ImportInstruction importInstruction;
    /**
     * Synthetic folders refuse edits of their "item" name in canModify.
     */
    private boolean synthetic = false;

    public FolderNode(ImportTreeModel treeModel, String oldName, String newName)
    {
        super(treeModel);
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public String getOldName()
    {
        return oldName;
    }

    @Override
    public String getNewName()
    {
        return newName;
    }

    public void setNewName(String newName)
    {
        this.newName = newName;
    }

    @Override
    public ImportInstruction getImportInstruction()
    {
        return importInstruction;
    }

    public void setImportInstruction(ImportInstruction importInstruction)
    {
        this.importInstruction = importInstruction;
    }

    public boolean isSynthetic()
    {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic)
    {
        this.synthetic = synthetic;
    }

    @Override
    public TWTreeElement getTWTreeElement()
    {
        return null;
    }

    @Override
    public String[] getActionChoices()
    {
        return ALL_FOLDER_CHOICES;
    }

    @Override
    public String getAction()
    {
        // Requires an instruction to be set; the method number is turned into its display text
        // through the shared lookup.
        return (String)resolutionMethodToAction.get(importInstruction.getResolutionMethod());
    }

    @Override
    public boolean canModify(String propertyName)
    {
        if (isSynthetic() && "item".equals(propertyName))
        {
            return false;
        }
        else if ("rename".equals(propertyName))
        {
            // Without an instruction there is no method to check, so the rename value stays
            // locked.
            if (importInstruction != null)
            {
                // only prefix and suffix take a rename value
                switch (importInstruction.getResolutionMethod())
                {
                    case 4:
                    case 5:
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object newValue)
    {
        if ("item".equals(propertyName))
        {
            setItemName((String)newValue);
            return true;
        }
        else if ("action".equals(propertyName))
        {
            // An action text with no known method leaves the instruction untouched and, after the
            // warning, ends in a false return.
            Number method = (Number)actionToResolutionMethod.get(newValue);
            if (method != null)
            {
                setResolutionMethod(method.intValue());
                return true;
            }
            else
            {
                logger.warn("Unrecognized action '" + newValue + "' in setPropertyValue");
            }
        }
        else if ("rename".equals(propertyName))
        {
            setRename((String)newValue);
            return true;
        }
        else
        {
            logger.warn("Unrecognized property name '" + propertyName + "' in setPropertyValue");
        }
        return false;
    }

    private void setItemName(String name)
    {
        // A different name switches the folder to method 3 with that name as rename value;
        // entering the current name again changes nothing.
        if (!name.equals(newName))
        {
            setNewName(name);
            importInstruction.setResolutionMethod(3);
            importInstruction.setRenameValue(name);
        }
        // Runs even when the name was unchanged, so re-entering the same name still pushes the
        // current method to the children. After a real change the method is 3 and nothing is
        // pushed.
        propagate();
    }

    private void setResolutionMethod(int newRm)
    {
        int oldRm = importInstruction.getResolutionMethod();
        if (oldRm != newRm)
        {
            importInstruction.setResolutionMethod(newRm);
            recalculateName();
            propagate();
        }
    }

    private void setRename(String rename)
    {
        String oldRename = importInstruction.getRenameValue();
        // Null and null count as equal, but null and an empty string do not.
        if (!stringsEqual(oldRename, rename))
        {
            importInstruction.setRenameValue(rename);
            recalculateName();
            propagate();
        }
    }

    private void recalculateName()
    {
        String rename = importInstruction.getRenameValue();
        if (rename == null)
        {
            // A missing rename value is treated as empty so prefix and suffix never produce the
            // text "null".
            rename = "";
        }
        switch (importInstruction.getResolutionMethod())
        {
            // Methods 1, 2 and 6 keep the original name and discard any rename value.
            case 1:
                setNewName(oldName);
                importInstruction.setRenameValue(null);
                break;
            case 2:
                setNewName(oldName);
                importInstruction.setRenameValue(null);
                break;
            case 3: // rename
                // An empty rename falls back to the old name and stores it, so the folder keeps
                // its name.
                if ("".equals(rename))
                {
                    rename = oldName;
                    importInstruction.setRenameValue(rename);
                }
                setNewName(rename);
                break;
            case 4: // prefix
                // With rename "v2_" and old name "Docs" the new name becomes "v2_Docs".
                setNewName(rename + oldName);
                break;
            case 5: // suffix
                // With rename "_v2" and old name "Docs" the new name becomes "Docs_v2".
                setNewName(oldName + rename);
                break;
            case 6:
                setNewName(oldName);
                importInstruction.setRenameValue(null);
                break;
            // Any other method, including -1 for the default, leaves the new name as it is.
            default:
                break;
        }
    }

    private void propagate()
    {
        ImportInstruction ii = getImportInstruction();
        int rm = ii.getResolutionMethod();
        // Method 3 names only this folder, so its children keep their own settings. Any other
        // method is copied to each direct child along with the current rename value.
        if (rm != 3)
        {
            String rename = ii.getRenameValue();
            for (Iterator it = getChildren().iterator(); it.hasNext(); )
            {
                Node child = (Node)it.next();
                propagate(child, rm, rename);
            }
        }
    }

    private void propagate(Node n, int newRm, String newRename)
    {
        ImportInstruction ii = n.getImportInstruction();
        // A child folder is overwritten, renamed from its own old name and then pushes the same
        // values on. A prefix "v2_" set on a parent therefore reaches every folder beneath it.
        if (n instanceof FolderNode)
        {
            ii.setResolutionMethod(newRm);
            ii.setRenameValue(newRename);
            ((FolderNode)n).recalculateName();
            ((FolderNode)n).propagate();
        }
        else if (n instanceof ItemNode)
        {
            ItemNode in = (ItemNode)n;
            // An item child takes the values only if the action text for the method is among its
            // valid choices. Children of other node types are left alone.
            if (in.isValidChoice((String)resolutionMethodToAction.get(newRm)))
            {
                in.propagateRename(newRm, newRename);
            }
        }
    }

    private boolean stringsEqual(String s1, String s2)
    {
        if (s1 == s2)
        {
            return true;
        }
        else if (s1 == null || s2 == null)
        {
            return false;
        }
        else
        {
            return s1.equals(s2);
        }
    }
}
