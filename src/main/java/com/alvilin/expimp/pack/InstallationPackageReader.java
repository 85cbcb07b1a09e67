/*
 * Read side of an installation package: returns its migration instructions and its extracted
 * export archive, then closes.
 */
package com.alvilin.expimp.pack;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.MigrationInstruction;

import java.util.List;

public interface InstallationPackageReader {

    List<MigrationInstruction> getMigrationInstructions() throws AlraNoException;

    ExportImportPackage getExportImportPackage() throws AlraNoException;

    void close();
}
