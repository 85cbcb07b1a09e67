/*
 * Top node of the import tree whose only content is the import file's name. It has no old name,
 * instruction or action and offers no action choices. canModify refuses every property, and
 * setPropertyValue throws instead of returning false.
 */
package com.alvilin.expimp;

public class ImportRootNode extends Node {

    private static final String[] EMPTY_STRING_ARRAY = new String[0];


    // The text to display in the root of the tree.
    private String filename;




    public ImportRootNode(ImportTreeModel model, String filename) {
        super(model);
        this.filename = filename;
    }


    @Override
    public String getNewName() {
        // For a filename of "data.xml" this shows "Import: data.xml"; a null filename shows
        // "Import: null".
        return "Import: " + filename;
    }


    @Override
    public String getOldName() {
        return null;
    }


    @Override
    public ImportInstruction getImportInstruction() {
        return null;
    }


    @Override
    public boolean canModify(String propertyName) {
        return false;
    }


    @Override
    public String[] getActionChoices() {
        return EMPTY_STRING_ARRAY;
    }


    @Override
    public String getAction() {
        return null;
    }


    @Override
    public boolean setPropertyValue(String propertyName, Object newValue) {
        // Throws rather than returning false; canModify always returns false here, so callers that
        // check it first never reach this.
        throw new UnsupportedOperationException("ImportRootNode doesn't support setPropertyValue");
    }
}
