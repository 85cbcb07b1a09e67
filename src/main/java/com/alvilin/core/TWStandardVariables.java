/*
 * Defines the names of the built-in tw_system. variables and a table mapping each listed name to
 * its data type. Every name is the shared prefix plus a suffix. The type table is keyed by the
 * upper-cased full name and is filled once, in the static block, when the class loads.
 * getVariableType takes an unprefixed name, adds the prefix and upper-cases the result before the
 * lookup, so callers can pass the short name in any case.
 */
package com.alvilin.core;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.Map;

/**
 * Hard coded information about standard AlraNo variables.
 */
public class TWStandardVariables {

    /**
     * Every constant below starts with this prefix, and getVariableType adds it to the name it is
     * given, so changing it changes both the names and the lookup keys.
     */
    public static final String TW_SYSTEM_PREFIX = "tw_system.";

    public static final String ERROR = TW_SYSTEM_PREFIX + "error";    
    public static final String ERROR_TYPE = TW_SYSTEM_PREFIX + "error_type";
    public static final String TASK_ID = TW_SYSTEM_PREFIX + "task_id";
    public static final String COMPONENT_ID = TW_SYSTEM_PREFIX + "component_id";
    public static final String DEBUG_MODE = TW_SYSTEM_PREFIX + "debug_mode";
    public static final String TASK_OR_PROCESS_ID = TW_SYSTEM_PREFIX + "task_or_process_id";
    public static final String USER_ID = TW_SYSTEM_PREFIX + "user_id";    
    public static final String USER_NAME = TW_SYSTEM_PREFIX + "user_loginName";
    public static final String USER_FULLNAME = TW_SYSTEM_PREFIX + "user_fullName";
    public static final String USER_TIMEZONE = TW_SYSTEM_PREFIX + "user_timeZone";
    public static final String USER_TIMEZONE_OFFSET=  TW_SYSTEM_PREFIX + "user_timeZoneOffset";
    public static final String USER_LOCALE_COUNTRY = TW_SYSTEM_PREFIX + "user_localeCountry";
    public static final String USER_LOCALE_LANGUAGE = TW_SYSTEM_PREFIX + "user_localeLanguage";
    public static final String TEMPORARY_DIRECTORY = TW_SYSTEM_PREFIX + "temporary_directory";
    public static final String RESULT = TW_SYSTEM_PREFIX + "result";
    
	/**
     * Other Variables
     */
    public static final String BPD_TOKEN = TW_SYSTEM_PREFIX + "bpdToken";
    
    /**
     * Button Pressed
     */
    public static final String BUTTON_PRESSED = TW_SYSTEM_PREFIX + "buttonPressed";   

    /**
     * COMPONENT_ID, DEBUG_MODE and TASK_OR_PROCESS_ID are not in this array and have no entry in
     * VARIABLE_TYPES.
     */
    public static final String[] ALL_VARIABLES = {
        ERROR,ERROR_TYPE,RESULT,TASK_ID,USER_ID,USER_NAME,USER_FULLNAME,
        USER_TIMEZONE,USER_TIMEZONE_OFFSET,USER_LOCALE_COUNTRY,USER_LOCALE_LANGUAGE,
        TEMPORARY_DIRECTORY,
        BPD_TOKEN,
        BUTTON_PRESSED
    };

    /**
     * Variable types, keyed by the upper-cased variable name.
     */
    public static final Map<String, String> VARIABLE_TYPES = CollectionsFactory.newHashMap();
    static {
       // Keys are upper-cased so that the lookup, which upper-cases its input too, ignores case;
       // ERROR and RESULT map to XMLElement, BPD_TOKEN to BPDToken, and the rest to String.
       VARIABLE_TYPES.put(ERROR.toUpperCase(), "XMLElement");
       VARIABLE_TYPES.put(ERROR_TYPE.toUpperCase(), "String");       
       VARIABLE_TYPES.put(TASK_ID.toUpperCase(), "String");
       VARIABLE_TYPES.put(USER_ID.toUpperCase(), "String");       
       VARIABLE_TYPES.put(USER_NAME.toUpperCase(), "String");
       VARIABLE_TYPES.put(USER_FULLNAME.toUpperCase(), "String");
       VARIABLE_TYPES.put(USER_TIMEZONE.toUpperCase(), "String");
       VARIABLE_TYPES.put(USER_TIMEZONE_OFFSET.toUpperCase(), "String");
       VARIABLE_TYPES.put(USER_LOCALE_COUNTRY.toUpperCase(), "String");
       VARIABLE_TYPES.put(USER_LOCALE_LANGUAGE.toUpperCase(), "String");
       VARIABLE_TYPES.put(TEMPORARY_DIRECTORY.toUpperCase(), "String");
       VARIABLE_TYPES.put(RESULT.toUpperCase(), "XMLElement");
       VARIABLE_TYPES.put(BPD_TOKEN.toUpperCase(), "BPDToken");
       VARIABLE_TYPES.put(BUTTON_PRESSED.toUpperCase(), "String");
    }


    /**
     * Return the data type for the variable specified (system variable only)
     *
     * @param variableName
     * @return The data type of the variable or null if not found or not of a system variable.
     */
    public static String getVariableType(String variableName) {
        // the VARIABLE_TYPES map contains the tw_system. prefix
        String prefixedVariable = TW_SYSTEM_PREFIX + variableName;
        // Example: "Task_ID" becomes "tw_system.Task_ID", then "TW_SYSTEM.TASK_ID", which gives
        // "String"; an already prefixed "tw_system.error" becomes "TW_SYSTEM.TW_SYSTEM.ERROR" and
        // returns null, as does a null name, which becomes "tw_system.null".
        return VARIABLE_TYPES.get(prefixedVariable.toUpperCase());
    }

}
