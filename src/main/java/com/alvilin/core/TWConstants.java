/*
 * Holds shared constants for the core package as public static fields: column prefixes, component
 * names, status codes, option ids, namespace names and prefixes, type names, class-name strings
 * and fixed identifiers. The class has no methods and no instance state, so callers only read
 * these fields. Most are final. Several prefix values are built from other fields of this class,
 * so those base fields and their prefix fields have to change together.
 */
package com.alvilin.core;

import java.math.BigDecimal;

/**
 * Class consolidates Alrano constants values
 */
public class TWConstants {
	/**
	 * Column-name prefixes for each kind of tracked value: string, number and date. Each ends in
	 * an underscore so that it reads as a separate word before whatever follows it.
	 */
	public static final String TRACKED_VALUE_STRING_COLUMN_PREFIX = "STR_";
	public static final String TRACKED_VALUE_NUMBER_COLUMN_PREFIX = "NUM_";
	public static final String TRACKED_VALUE_DATE_COLUMN_PREFIX = "DATE_";

	/**
	 * Component type names. These are plain strings, so any code that compares them is
	 * case-sensitive.
	 */
	public static final String TWCOMPONENT_NAME_EXIT_POINT = "ExitPoint";
	public static final String TWCOMPONENT_NAME_SUB_PROCESS = "SubProcess";
	public static final String TWCOMPONENT_NAME_COACH = "Coach";
	public static final String TWCOMPONENT_NAME_STEP = "Step";
	public static final String TWCOMPONENT_NAME_TASK_ACTION = "TaskAction";
	public static final String TWCOMPONENT_NAME_POSTPONE_ACTION = "PostponeAction";
	public static final String TWCOMPONENT_NAME_TASK_SENDER = "TaskSender";
	public static final String TWCOMPONENT_NAME_SCRIPT = "Script";
	public static final String TWCOMPONENT_NAME_SWITCH = "Switch";
	public static final String TWCOMPONENT_NAME_EXCEPTION = "Exception";
	public static final String TWCOMPONENT_NAME_INVOKE_UCA = "InvokeUca";
	public static final String TWCOMPONENT_NAME_TRACKING_POINT = "TrackingPoint";
	public static final String TWCOMPONENT_NAME_CORRELATION_POINT_COMPONENT = "CorrelationPointComponent";
	public static final String TWCOMPONENT_NAME_GLOBAL_EXCEPTION = "GlobalException";
	public static final String TWCOMPONENT_NAME_JAVA_CONNECTOR = "JavaConnector";
	public static final String TWCOMPONENT_NAME_WS_CONNECTOR = "WSConnector";

	/**
	 * Search-category name. It is spelled the same way as its identifier.
	 */
	public static final String SEARCH_NAME_VARIABLE = "Variable";

	/**
	 * Names of the export and import counters.
	 */
	public static final String EXPORT_COUNTER = "ExportCounter";
	public static final String IMPORT_COUNTER = "ImportCounter";

	/*
	 * Action Item status values.
	 */

	public static final String STATUS_NEW = "11";	// New items
	/**
	 * Statuses are two-digit strings, and the first digit groups them: 1x for received items, 2x
	 * for sent, 3x for actioned or closed, 4x for special, 6x for alerts and help, and 9x for
	 * deleted. Because they are strings, ordering uses text comparison rather than numeric
	 * comparison.
	 */
	public static final String STATUS_RCVD = "12";	// Reply/Forwarded items
	public static final String STATUS_REPLIED = "13";	// Replied items
	public static final String STATUS_FORWARDED = "14";	// Forwarded items

	public static final String STATUS_SENT = "21";	// Sent items

	public static final String STATUS_ACTIONED = "31";	// Closeable
	public static final String STATUS_CLOSED = "32";	// Pick-up from sent

	public static final String STATUS_SPECIAL = "41";	// Composite CC

	public static final String STATUS_ALERT = "61";                // Alert
	public static final String STATUS_HELP_REQUEST = "62";         // Help requested from the requester
	public static final String STATUS_COMMENT = "63";              // Comment added
	public static final String STATUS_HELP_REQUEST_REPLY = "65";   // Reply from the helper
	public static final String STATUS_HELP_REQUEST_IGNORE = "66";  // Ignore message from the helper

	public static final String STATUS_DELETED = "91";	// Delete from new
	public static final String STATUS_DELETED1 = "92";	// Delete from other


	// Task def due date increment types
	public static final String DUEDATE_INCR_TYPE_MONTH = "1";
	/**
	 * Increment units, as strings from "1" for month down to "4" for minute, so a larger unit has
	 * a smaller code.
	 */
	public static final String DUEDATE_INCR_TYPE_DAY = "2";
	public static final String DUEDATE_INCR_TYPE_HOUR = "3";
	public static final String DUEDATE_INCR_TYPE_MINUTE = "4";

	// Housekeeper sweep options
	public static final int HK_ATTACH = 1;
	/**
	 * Housekeeper sweep options are int codes from 1 to 4.
	 */
	public static final int HK_DELETE = 2;
	public static final int HK_DELETE_SENT = 3;
	public static final int HK_DELETE_SENT_CLOSED = 4;

	/**
	 * Task action modes are int codes, with 1 for the read date and 2 for view.
	 */
	public static final int TASK_ACTION_MODE_READDATE = 1;
	public static final int TASK_ACTION_MODE_VIEW = 2;

	// Namespace ID constants
	public static final BigDecimal LOCAL_NAMESPACE_ID = BigDecimal.valueOf(2);
	/**
	 * These ids are BigDecimal values of scale 0. BigDecimal.equals also compares scale, so a
	 * value such as 2.0 is not equal to LOCAL_NAMESPACE_ID; use compareTo when the other value may
	 * carry a different scale.
	 */
	public static final BigDecimal SST_NAMESPACE_ID = BigDecimal.valueOf(3);
	public static final BigDecimal EPV_NAMESPACE_ID = BigDecimal.valueOf(4);

	/**
	 * Constant used to separate folder names.
	 */  
	public static final String FOLDER_SEPARATOR = "/"; 
	
	/**
	 * A fixed name that ends with an underscore, so any suffix stays part of the same identifier.
	 */
	public static final String TEMP_JS_VARIABLE = "__alrano_temp_variable_";

	/**
	 * Work-time positions as ints 1 to 3, ordered before, during and after.
	 */
	public static final int WORKTIME_BEFORE = 1;
	public static final int WORKTIME_DURING = 2;
	public static final int WORKTIME_AFTER = 3;

	/**
	 * Hardcoded id of the subject prefix option
	 */
	public static final BigDecimal OPTION_SUBJECT_PREFIX = BigDecimal.valueOf(1);

	/**
	 * Hardcoded id of the subject postfix option
	 */
	public static final BigDecimal OPTION_SUBJECT_POSTFIX = BigDecimal.valueOf(2);

	/**
	 * Hardcoded id of the subject replace option
	 */
	public static final BigDecimal OPTION_SUBJECT_REPLACE = BigDecimal.valueOf(3);

	/**
	 * Hardcoded id of the narrative prefix option
	 */
	public static final BigDecimal OPTION_NARRATIVE_PREFIX = BigDecimal.valueOf(1);

	/**
	 * Hardcoded id of the narrative replace option
	 */
	public static final BigDecimal OPTION_NARRATIVE_REPLACE = BigDecimal.valueOf(2);

	/**
	 * This is hardcoded for reflection connector
	 */
	public static String REFLECTION_CONNECTOR_CLASSNAME = "alrano.connector.ReflectionConnector";

	/**
	 * Class name of the second reflection connector.
	 */
	public static String REFLECTION_CONNECTOR2_CLASSNAME = "alrano.connector.ReflectionConnector2";	
	
	/**
	 * This is hardcoded for soap connector
	 */
	public static String SOAP_CONNECTOR_CLASSNAME = "alrano.connector.SOAPConnector";

	//
	// Namespaces
	//
	public static final String TW = "tw";
	/**
	 * Holds the same text as TW followed by NAMESPACE_SEPARATOR_FROM_NAME, but it is written as a
	 * literal, so changing either of those fields does not update it.
	 */
	public static final String TW_PREFIX = "tw.";

	/**
	 * Namespace names without a separator. The *_PREFIX fields below add "." to some of them.
	 */
	public static final String NAMESPACE_GLOBAL = "global";
	public static final String NAMESPACE_LOCAL = "local";
	public static final String NAMESPACE_PERF = "perf";
	public static final String NAMESPACE_SYSTEM = "system";
	public static final String NAMESPACE_EPV = "epv";
	public static final String NAMESPACE_MESSAGE = "message";
	public static final String NAMESPACE_RESOURCE = "resource";
	public static final String NAMESPACE_ENV = "env";
	
	/**
	 * Property names used under the "tw" namespace.
	 */
	public static final String TW_PROPERTY_OBJECT = "object";
	public static final String TW_PROPERTY_SERIALIZER = "serializer";

	/**
	 * Further property names for the "tw" namespace.
	 */
	public static final String TW_PROPERTY_ORG = "org";
	public static final String TW_PROPERTY_USER = "user";
	public static final String TW_PROPERTY_INSTALL = "install";
	public static final String TW_PROPERTY_MODEL = "model";
	public static final String TW_PROPERTY_PG = "pg";
	
	/**
	 * This separator builds every *_PREFIX field below. The fields are initialised in textual
	 * order, so it must stay declared above them.
	 */
	public static final String NAMESPACE_SEPARATOR_FROM_NAME = ".";
	/**
	 * Evaluates to "global.". In the same way, LOCAL gives "local." and SYSTEM gives "system.".
	 */
	public static final String NAMESPACE_GLOBAL_PREFIX = NAMESPACE_GLOBAL + NAMESPACE_SEPARATOR_FROM_NAME;
	public static final String NAMESPACE_LOCAL_PREFIX = NAMESPACE_LOCAL + NAMESPACE_SEPARATOR_FROM_NAME;
	public static final String NAMESPACE_SYSTEM_PREFIX = NAMESPACE_SYSTEM + NAMESPACE_SEPARATOR_FROM_NAME;

	/**
	 * NAMESPACE_EPV_PREFIX is "epv.", so EPV_ASSIGN_DATE combines to "epv.assigndate".
	 */
	public static final String NAMESPACE_EPV_PREFIX = NAMESPACE_EPV + NAMESPACE_SEPARATOR_FROM_NAME;
	public static final String EPV_ASSIGN_DATE_NAME = "assigndate";
	public static final String EPV_ASSIGN_DATE = NAMESPACE_EPV_PREFIX + EPV_ASSIGN_DATE_NAME;
	
	/**
	 * Has the same value as TWCLASS_NAME_STRING_TYPE below, so either field compares equal to
	 * "String".
	 */
	public static final String TWCLASS_STRING_NAME = "String";

	/**
	 * Prefix that is put in front of an element type name for web-service array types.
	 */
	public static final String WEB_SERVICE_ARRAY_PREFIX = "ArrayOf_";
	
	// -- JavaScript
    public static final String JS_TW_CLASS_NAME = "TW";
    /**
     * Names of script-side classes, stored as strings.
     */
    public static final String JS_TW_SYSTEM_CLASS_NAME = "TWSystem";
    public static final String JS_TRACKING_GROUP_CLASS_NAME = "TrackingGroup";
    public static final String JS_TRACKING_GROUP_TABLE_CLASS_NAME = "TrackingGroupTable";
    public static final String JS_TRACKING_GROUP_VIEW_CLASS_NAME = "TrackingGroupView";
    public static final String JS_TRACKING_GROUP_TABLE_COLUMN_CLASS_NAME = "TrackingGroupTableColumn";
    public static final String JS_TRACKING_GROUP_VIEW_COLUMN_CLASS_NAME = "TrackingGroupViewColumn";
    public static final String JS_TRACKED_FIELD_CLASS_NAME = "TrackedField";
    public static final String JS_TWOBJECT_CLASS_NAME = "TWObject";

	// -- TWClassServerLocatorHelper
	public static final String TWCLASS_SERVER_LOCATOR_CLASS_NAME = "com.alvilin.server.core.TWClassServerLocatorHelper";

	// -- TWClass
	public static final String TWCLASS_NAME_STRING_TYPE = "String";
	/**
	 * Built-in type names. "ANY" is the only value in upper case, and each value must be matched
	 * with the exact case shown.
	 */
	public static final String TWCLASS_NAME_DECIMAL_TYPE = "Decimal";
	public static final String TWCLASS_NAME_INTEGER_TYPE = "Integer";
	public static final String TWCLASS_NAME_DATE_TYPE = "Date";
	public static final String TWCLASS_NAME_TIME_TYPE = "Time";
	public static final String TWCLASS_NAME_SELECTION_TYPE = "Selection";
	public static final String TWCLASS_NAME_BOOLEAN_TYPE = "Boolean";
	public static final String TWCLASS_NAME_RECORD = "Record";
	public static final String TWCLASS_NAME_ANY = "ANY";
	public static final String TWCLASS_NAME_XML_DOCUMENT = "XMLDocument";
	public static final String TWCLASS_NAME_XML_ELEMENT = "XMLElement";
	public static final String TWCLASS_NAME_XML_NODE_LIST = "XMLNodeList";
	public static final String TWCLASS_NAME_MAP = "Map";
	public static final String TWCLASS_NAME_TW_TIME_SCHEDULE = "TWTimeSchedule";
	public static final String TWCLASS_NAME_TW_TIME_PERIOD = "TWTimePeriod";
	public static final String TWCLASS_NAME_TW_HOLIDAY_SCHEDULE = "TWHolidaySchedule";
	public static final String TWCLASS_NAME_TW_WORK_SCHEDULE = "TWWorkSchedule";

	// -- Report
	public static final String REPORT_FILTER_FORM_PREFIX = "twrep_";

	/**
	 * Name of the default view.
	 */
	public static final String VIEW_DEFAULT = "default";

	/**
	 * Name of the cluster channel and the description of the async queue.
	 */
	public static final String EM_CLUSTER_CHANNEL = "EventManagerCluster";
	public static final String EM_ASYNC_QUEUE_DESCR = "Async Queue";

	// --- Process Flow Tracking Group
	public static final String PROCESS_FLOW_TG_EXTERNAL_ID = "j191150c60501";
	public static final String PROCESS_FLOW_TG_NAME = "PROCESSFLOWS";
    //--- SLA threshold violations
    static public final String SLA_THRESHOLD_VIOLATIONS_TG_EXTERNAL_ID = "E3fcbcaaabf011";
    //--- SLA status
    static public final String SLA_STATUS_TG_EXTERNAL_ID = "l2ce88464a111";

	public static final String SEND_SLA_EMAIL_GUID = "guid:83285d56cb05ab2c:45b34905:111af2beb38:-7d17";
	public static final String SLA_VIOLATION_RECORD_GUID = "guid:83285d56cb05ab2c:45b34905:111af2beb38:-7d03";

	/**
	 * Visibility settings are readable phrases, so a match needs the exact text, including the
	 * space.
	 */
	public static final String OTHER_TASK_VISIBLE_BY_EVERYONE = "by everyone";
	public static final String OTHER_TASK_VISIBLE_BY_ROLE = "by role";

	/**
	 * This system property key differs from the one TWEnvironment reads for its environment name.
	 */
	public static final String SYS_PROPERTY_ENV_TYPE = "alrano.envType";

    /**
     * More script-side class names, stored as strings.
     */
    public static final String JS_TW_PROCESS_CLASS_NAME = "TWProcess";
    public static final String JS_TW_PROCESS_INSTANCE_CLASS_NAME = "TWProcessInstance";
    public static final String JS_TW_SERVICE_CLASS_NAME = "TWService";
    
    /**
     * A literal that includes its parentheses, so a match has to include them too.
     */
    public static final String CALENDAR_DEFAULT_VALUE = "(use default)";
    
    /**
     * Suffix for participant groups that control visibility.
     */
    public static final String VISIBILITY_PARTICIPANT_GROUP_SUFFIX = "visibility";
    
    /**
     * A protocol name written without the colon.
     */
    public static final String MANAGED_ASSET_URL_PROTOCOL = "managedasset";
	
}
