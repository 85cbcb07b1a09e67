/*
 * Shared string and char constants for the export/import format. They cover content type names,
 * the root element name, tag and attribute names used in exported XML, a folder separator, a
 * name-from-id separator, and the tag, attribute and status code names of an export metadata file.
 * All are compile-time constants, so classes that use them get the values inlined and must be
 * recompiled when a value changes.
 */
package com.alvilin.expimp;

public interface ExportImportConstants {

    /**
     * These four strings match the names of the ContentType constants with the same labels.
     * ContentType also defines "AlraNo", which has no constant here.
     */
    public static final String CONTENT_TYPE_BPDM = "BPDM";
    public static final String CONTENT_TYPE_MS_VISIO = "Microsoft Visio";
    public static final String CONTENT_TYPE_MS_PROJECT = "Microsoft Project";
    public static final String CONTENT_TYPE_XPDL = "XPDL";

    public static final String ROOT_ELEMENT = "alrano";

    public static final String TAG_AUTHOR_FOLDER = "authorFolder";
    public static final String TAG_EXTERNAL_UNIQUE_ID = "externalUniqueId";

    public static final String FOLDER_SEPARATOR = "/";

    public static final char SEPARATOR_NAME_FROM_ID = ':';

    public static final String ATTR_BUILD_ID = "buildId";
    public static final String ATTR_GUID = "guid";
    public static final String ATTR_ID = "id";
    public static final String ATTR_IS_NULL = "isNull";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_SECURITY_GROUP = "securityGroup";

    public static final String META_INF_FILE_CODE_ATTR = "code";
    public static final String META_INF_FILE_CODE_FAILED = "failed";
    public static final String META_INF_FILE_CODE_SUCCESS = "ok";
    public static final String META_INF_FILE_CONTENT_TYPE_TAG = "content-type";
    public static final String META_INF_FILE_ENV_NAME_TAG = "environment-name";
    public static final String META_INF_FILE_EXPORT_DATE_TAG = "export-date";
    public static final String META_INF_FILE_FILE_TAG = "file";
    public static final String META_INF_FILE_FILES_TAG = "files";
    public static final String META_INF_FILE_ROOT_TAG = "AlraNoExport";
    public static final String META_INF_FILE_STATUS_TAG = "status";
    public static final String META_INF_FILE_URL_ATTR = "url";

    public static final String META_INF_LEGACY = "legacy";
    public static final String META_INF_LEGACYITEM = "legacyitem";

}
