/*
 * Write side of an installation package: adds the export archive file, writes the migration
 * instructions, then closes.
 */
package com.alvilin.expimp.pack;

import com.alvilin.core.AlraNoException;

import java.io.File;
import java.util.Map;

public interface InstallationPackageWriter {

    void setExportImportPackage(File exporImportFile) throws AlraNoException;

    void setMigrationInstruction(Map<String, String> instructions) throws AlraNoException;

    void close();
}
