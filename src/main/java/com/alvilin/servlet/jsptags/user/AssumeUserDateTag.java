/*
 * Tag that renders either the from date or the to date of an assume-user record as text.
 * getInsertValue casts the given UserInfo to AssumeUserInfo, chooses the date by zDateType and
 * formats it with the DateFormat that asDateFormat builds from zDateFormat. Each attribute is
 * taken from its setter or, if that was never called, from getStringValue.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.core.UserInfo;
import com.alvilin.data.AssumeUserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class AssumeUserDateTag extends UserInfoTag {
	public static final String fileVersion
	           = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(
	      AssumeUserDateTag.class.getName());
	public static final String TAG_NAME = "AssumeUserDate";
	public static final String ATTR_FORMAT = "zDateFormat";
        public static final String ATTR_TYPE = "zDateType";

	public static final String[] ATTRIBUTE_NAMES = new String[] {
            ATTR_FORMAT,
            ATTR_TYPE
        };

	private String format = null;
        private String type = null;


	public void setZDateFormat(String format) {
		this.format = format;
	}

	/**
	 * The first resolved value is stored in the field, so later calls return it without another
	 * lookup; getZDateType works the same way.
	 */
	public String getZDateFormat() {
		if (this.format == null) {
			format = getStringValue(ATTR_FORMAT);
		}
		return format;
	}

        public void setZDateType(String type) {
            this.type = type;
        }

        public String getZDateType() {
            if (type == null) {
                type = getStringValue(ATTR_TYPE);
            }
            return type;
        }

	protected String getInsertValue(UserInfo user) throws LswTagException {
		String dateType = getZDateType();
                Date date = null;
                // Matching ignores case, so "From" and "TO" both work, and zDateType must resolve
                // to a non-null string. Any other value leaves date null.
                if(dateType.equalsIgnoreCase("from")) {
                  // The user must be an AssumeUserInfo; any other UserInfo makes this cast throw
                  // ClassCastException.
                  date = ((AssumeUserInfo)user).getFromDate();
                } else if(dateType.equalsIgnoreCase("to")) {
                  date = ((AssumeUserInfo)user).getToDate();
                }
                if (date != null) {
			DateFormat df = asDateFormat(getZDateFormat());
			return df.format(date);
                }
		// Null is returned both for an unrecognised type and for a record that has no such date.
		return null;
        }

	/**
	 * Get this tag's CONSTANT tag name
	 */
	public String getTagName() {
	   return TAG_NAME;
	}
}
