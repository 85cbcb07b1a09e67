package com.alvilin.expimp;

/**
 * ImportModel for AlraNo' import process.
 */
public class TWImportModel extends ImportModel {
    /**
     * Always reports success without reading anything.
     */
    @Override
    public boolean readImportFile() {
        return true;
    }
}
