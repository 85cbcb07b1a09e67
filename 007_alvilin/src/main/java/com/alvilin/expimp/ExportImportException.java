package com.alvilin.expimp;

import com.alvilin.core.AlraNoException;

/**
 * Thrown when an export or an import fails.
 */
public class ExportImportException extends AlraNoException {

    private static final long serialVersionUID = 1L;

    public ExportImportException(String message) {
        super(message);
    }

    public ExportImportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExportImportException(Throwable cause) {
        super(cause);
    }
}
