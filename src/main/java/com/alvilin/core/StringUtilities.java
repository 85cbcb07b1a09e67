package com.alvilin.core;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *****************************************************************************
 * STRINGUTILITIES
 *****************************************************************************
 *
 * Helper methods to process strings
 *
 */

public class StringUtilities {

	private static final Logger log = Logger.getLogger(StringUtilities.class);

	/**
	 ************************************************************************
	 * REPLACESTRING
	 ************************************************************************
	 *
	 * Replace all occurrences of string pFind with string pReplace in string
	 * pString
	 *
	 * @param pString         targetString
	 * @param pFind           String to look for
	 * @param pReplace        String to replace
	 * @param pIgnoreCase     true: ignore case when searching for pFind
	 * @return new String
	 */

	public static String replaceString(String pString, String pFind, String pReplace, boolean pIgnoreCase) {

		int lFindPos = 0;
		if (pString == null) return null;

		StringBuffer lTempString = new StringBuffer(pString);
		// The search string must be non-null; a null pString returns null before this point.
		int lFindLength = pFind.length();
		if (pIgnoreCase) {

			/************************************************
			 * Ignore case                                  *
			 ************************************************/

			String lLowerCaseFind = pFind.toLowerCase();
			// The whole buffer is lower-cased again on each pass because earlier replacements
			// change its contents. Positions still match because only the case changes.
			while ((lFindPos = lTempString.toString().toLowerCase().indexOf(lLowerCaseFind, lFindPos)) != -1) {
				lTempString.replace(lFindPos, lFindPos+lFindLength, pReplace);
				lFindPos += pReplace.length();
			}
		} else {

			/************************************************
			 * Don't ignore case                            *
			 ************************************************/

			while ((lFindPos = lTempString.toString().indexOf(pFind, lFindPos)) != -1) {
				lTempString.replace(lFindPos, lFindPos+lFindLength, pReplace);
				lFindPos += pReplace.length();
			}

		}

		return lTempString.toString();

	}

	/**
	 ************************************************************************
	 * SPLITSTRING
	 ************************************************************************
	 *
	 * Split a string into an array of strings.
	 *
	 * @param list The string containing list items separated by delimiters.
	 * @param delim Delimiter used to separate items in list.
	 * @return String[] representation of the string list.
	 */

	public static String[] splitString(String list, String delim) {
		if (log.isDebugEnabled()) {
			log.debug("splitString(" + list + ", " + delim + ")");
		}

		ArrayList aList = new ArrayList();

		// StringTokenizer treats each character of delim as a separate delimiter, and runs of
		// delimiters produce no empty tokens.
		StringTokenizer st = new StringTokenizer(list, delim);
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			// Tokens that are only whitespace become empty after trimming and are dropped. For
			// example, "a, ,b" with "," gives {"a","b"}.
			if (!token.equals("")) {
				aList.add(token);
			}
		}
		
		return (String[])aList.toArray(new String[aList.size()]);
	}

	public static String convertNewLines(String s) {
		return convertNewLines(s, "<br>");
	}

	public static String convertNewLines(String s, String symbol) {
		return replaceCharByString(s, '\n', symbol);
	}

	public static String convertDoubleQuotes(String s, String symbol) {
		return replaceCharByString(s, '"', symbol);
	}
	
	public static String convertQuotes(String s, String symbol) {
		return replaceCharByString(s, '\'', symbol);
	}
	
	public static String replaceCharByString(String s, char c, String replacement) {

		if (s == null)
			return null;

		int pos = -1;

		// When c never occurs, the same instance is returned and no buffer is built.
		if ((pos = s.indexOf(c)) == -1)
			return s;

		int len = s.length();

		// allow for one replacement + a little room
		StringBuffer sb = new StringBuffer(len + 16);
		int lastPos = 0;

		// Each occurrence is replaced in turn. For example, "a'b'" with '\'' and "''" gives
		// "a''b''".
		while (pos > -1) {
			sb.append(s.substring(lastPos, pos));
			sb.append(replacement);

			lastPos = pos + 1;
			pos = s.indexOf(c, lastPos);
		}

		// copy last part of s to the output buffer
		if (lastPos < len)
			sb.append(s.substring(lastPos));

		return sb.toString();
	}

	/**
	 ************************************************************************
	 * TRIMANDCOLLAPSEWHITESPACE
	 ************************************************************************
	 *
	 * Remove leading and trailing whitespace and compress any internal string
	 *
	 * @param s String to trim and collapse
	 * @return new String
	 */

	public static String trimAndCollapseWhitespace(String s) {

		// return immediately, if string contains no spaces (" ").
		if (s.indexOf(' ') < 0)
			return s;

		String trimmedString = s.trim();
		if (trimmedString.indexOf(' ') < 0)
			return trimmedString;

		StringBuffer output = new StringBuffer();
		boolean whitespace = false;
		char c;

		for (int i = 0; i < trimmedString.length(); i++) {
			c = trimmedString.charAt(i);
			// A run of any whitespace characters becomes one space. For example, "a \t\n b"
			// becomes "a b".
			if (Character.isWhitespace(c)) {
				if (!whitespace) {
					output.append(' ');
					whitespace = true;
				}
			} else {
				whitespace = false;
				output.append(c);
			}
		}

		return output.toString();
	}

	/**
	 ************************************************************************
	 * XMLENCODESTRING
	 ************************************************************************
	 *
	 * Replace characters with XML escape sequences
	 *
	 * @param orig String to format
	 * @return new String
	 */

	public static String xmlEncodeString(String orig) {

		// Null becomes the empty string rather than null, so callers can append the result
		// directly.
		if (orig == null) {
			return "";
		}

		char[] chars = orig.toCharArray();
		boolean needsEncoding = false;
		for (int i = 0; i < chars.length; i++) {
			// This first pass exits on the first special character. Without one, orig is returned
			// as is, even if it contains '\r' or characters above 127.
			switch(chars[i]) {
				case '<':
				case '&':
				case '\'':
				case '"':
				case '>':
					needsEncoding = true;
				break;
			}
			if (needsEncoding) {
				break;
			}
		}
		if (!needsEncoding) {
			return orig;
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			switch(chars[i]) {
				case '<':
					strBuf.append("&lt;");
				break;
				case '&':
					strBuf.append("&amp;");
				break;
				case '\'':
					strBuf.append("&apos;");
				break;
				case '"':
					strBuf.append("&quot;");
				break;
				case '>':
					strBuf.append("&gt;");
				break;
				case '\r':
					strBuf.append("&#xd;");
				break;
				// Newline and tab are kept literally, while '\r' is written as a character
				// reference.
				case '\n':
				case '\t':
					strBuf.append(chars[i]);
				break;
				default:
					// Any char above 127 becomes a decimal reference. Each UTF-16 char is encoded
					// on its own, so a surrogate pair gives two references, for example
					// "&#55357;&#56832;".
					if (chars[i] > 127) {
						strBuf.append("&#");
						strBuf.append((int) chars[i]);
						strBuf.append(";");
					} else {
						strBuf.append(chars[i]);
					}
				break;
			}
		}

		return strBuf.toString();

	}

	/**
	 ************************************************************************
	 * CONTAINSILLEGALCHAR
	 ************************************************************************
	 *
	 * Check for illegal characters for a name
	 *
	 * @param s String to check
	 * @return true if name contains illegal characters
	 */

	public static boolean containsIllegalChar(String s) {

		// The string must be non-null. A match on any of these eight characters makes the name
		// illegal.
		if (s.indexOf('"') >= 0 || s.indexOf('\'') >= 0||
			s.indexOf('&') >= 0 || s.indexOf('?') >= 0 ||
			s.indexOf('<') >= 0 || s.indexOf('>') >= 0 ||
			s.indexOf(':') >= 0 || s.indexOf(';') >= 0)
			return true;

		return false;

	}

	/**
	 ************************************************************************
	 * SQUASHSTRING
	 ************************************************************************
	 *
	 * Reduces string length by reducing characters ("1000 East Main"->"1000EstMn")
	 *
	 * @param s String to squash
	 * @param targetLength Target length
	 * @return squashed string
	 */

	public static String squashString(String s, int targetLength) {

		// The string must be non-null. A string already within targetLength is returned unchanged.
		if (s.length() <= targetLength)
			return s;

		StringBuffer sb = new StringBuffer(s);
		int currentLength = sb.length();

		// remove vowels and space first
		int i = 1;
		// The scan starts at index 1, so the first character always survives. This keeps the
		// "1000" in "1000 East Main"->"1000EstMn".
		while(i < currentLength) {
			switch (sb.charAt(i)) {
				case 'A':
				case 'E':
				case 'I':
				case 'O':
				case 'U':
				case 'a':
				case 'e':
				case 'i':
				case 'o':
				case 'u':
				case ' ':
					// i is not advanced after a deletion, because the next character has shifted
					// into position i.
					sb.deleteCharAt(i);
					if (--currentLength <= targetLength)
						return sb.toString();
					break;
				default:
					i++;
			}
		}

		// remove every other character if still too long
		while(currentLength > targetLength) {
			// Deleting at i and then incrementing i skips the shifted character, so every second
			// character from index 1 on is removed in each pass.
			for (i = 1; i < currentLength; i++) {
				sb.deleteCharAt(i);
				if (--currentLength <= targetLength)
					return sb.toString();
			}
		}

		return sb.toString();

	}

	public static MessageFormat buildQueryMessageFormat(String pattern) {
		// MessageFormat treats a single quote as an escape, so "a'b" would lose its quote.
		// Doubling it ("a''b") keeps it.
		if (pattern.indexOf('\'') >= 0) {
			// single quotes must be replaced with two single quotes when being processed as a query
			// with MessageFormat. otherwise, the quotes will be stripped from the query.
			String escapedPattern = replaceCharByString(pattern, '\'', "''");
			return new MessageFormat(escapedPattern);
		}
		return new MessageFormat(pattern);
	}

	/**
	 *****************************************************************************
	 * EQUALSDELIMITEDSTRINGS
	 *****************************************************************************
	 *
	 * Compares a two multi-line strings, ignoring line separators.
	 *
	 * @param	str1	The first string
	 * @param	str2	The second string
	 * @return true if two multi-line strings are equal (ignoring line separators).
	 */
	public static boolean equalsDelimitedStrings(String str1, String str2) {
		// This also covers both arguments being null.
		if (str1 == str2) {
			return true;
		}

		if (str1 == null || str2 == null) {
			return false;
		}

		char [] v1 = str1.toCharArray();
		char [] v2 = str2.toCharArray();
		int i1 = 0;
		int i2 = 0;

		while ((i1 < v1.length) && (i2 < v2.length)) {
            // Only a "\r\n" pair is folded into "\n". A lone '\r' is compared as an ordinary
            // character, so "a\r\nb" equals "a\nb" but not "a\rb".
            if (v1[i1] == '\r' && i1+1 < v1.length && v1[i1+1] == '\n') {
                i1++;
            }
            if (v2[i2] == '\r' && i2+1 < v2.length && v2[i2+1] == '\n') {
                i2++;
            }
            if (v1[i1++] != v2[i2++]) {
				return false;
            }
		}

		// Both strings must be used up completely. A prefix match alone is not equality.
		return (i1 == v1.length) && (i2 == v2.length);
	}


}
