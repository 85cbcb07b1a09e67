package com.alvilin.core.script.js;

import com.alvilin.core.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to reverse engineer out of the embedded javascript
 * - should be used to undo ParseEmbededJScript
 * - note: results from this are not guaranteed to be identical to the pre/post script
 * as originally entered ... close but may involve translation of characters and such
 */
public class ReverseParseEmbededJScript
{
	/**
	 * Markers rebuilt by the reverse parser: "<#" opens code, "<#=" opens an expression and "#>"
	 * closes both.
	 */
	private static final String C_START_PH = "<#";

	private static final String C_NEWLINE = "\n";
	
	private static final String C_END_PH = "#>";
	
	private static final String C_START_PHE = "<#=";

	/**
	 * Matches a one-line output statement such as: out += "abc"; // line 2.
	 */
	private static final Pattern OUTLINE_PATTERN_SIMPLE = Pattern.compile("out \\+= (.*); // line \\d\\d*");
	
	private static final Pattern OUTLINE_PATTERN_ML = Pattern.compile("out \\+= (.*)");

	private static final Pattern OUTLINE_PATTERN_END_ML = Pattern.compile("(.*); // line \\d\\d*");
	
	/**
	 * Ends a code block; unlike the expression end it needs no semicolon before the line comment.
	 */
	private static final Pattern OUTLINE_PATTERN_END_MLS = Pattern.compile("(.*)// line \\d\\d*");
	
	/**
	 * The two spaces before "out" have to match the generated assignment exactly.
	 */
	private static final Pattern PREPOST_VARIABLE_ASSIGNMENT = Pattern.compile("(.*) =  out");
	
	private boolean prepost = false;
	
	private HashMap prepostMap = new HashMap();
	
	private String prepostvar;

	public ReverseParseEmbededJScript()
	{
	}
	
	public ReverseParseEmbededJScript(boolean prepost)
	{
		this.prepost = prepost;
	}
	
	public HashMap getMultiMap()
	{
		return this.prepostMap;
	}
	
	public String reverseParseMultiScript(String varname, String jspnthashScript)
	{
		String ret = null;
		this.prepostMap.put(varname, ret=this.reverseParseSript(jspnthashScript));
		return ret;
	}

	/**
	 * Rebuilds the marked-up template from generated script; in prepost mode the results go into
	 * the map and null is returned.
	 */
	public String reverseParseSript(String jspnthashScript)
	{
		if (jspnthashScript == null)
			throw new RuntimeException("Empty script");
		// A lone quoted literal holding escaped newlines is just unescaped, with no out-statement
		// parsing.
		if (jspnthashScript.startsWith("\"")
				&& jspnthashScript.endsWith("\"")
				&& (jspnthashScript.indexOf('\n') == -1)
				&& (jspnthashScript.indexOf("\\n") > 0))
		{
			return fixStringContent(jspnthashScript);
		}
		List lines = this.getLines(jspnthashScript);
		if (!this.prepost)
		{
			String firstLine = (String) lines.get(0);
			if (firstLine.equals("var out = \"\";"))
			{
				return this.reverseParseStandardStringScript(lines);
			}
			if (firstLine.startsWith("var out = "))
			{
				return this.reverseParseOnePointyHash(lines);
			}
			throw new RuntimeException("Cannot parse script '" + jspnthashScript
					+ "' as <# script...");
		} else {
			// its a multiple script
			int lineIndex = 0;
			// In prepost mode the script is a run of blocks, each opened by "{" or an if-line
			// ending in "{".
			while (lineIndex<lines.size())
			{
				String line = (String) lines.get(lineIndex++);
				if (!this.isStartLine(line))
				{
					throw new RuntimeException("Not a prepost. Didn't start with {");
				} else {
					// we have an if or else statement
					ArrayList blockLines = new ArrayList();
					while(lineIndex<lines.size()) {
						line = (String)lines.get(lineIndex++);
						// A "}" ends a block only when it is the last line or the next line opens
						// another block; other "}" lines are dropped.
						if (line.equals("}") &&
								((lines.size()==lineIndex) ||
										this.isStartLine((String)lines.get(lineIndex))))
						{
							// got an end
							String scr="";
							this.prepostvar=null;
							// is the last line empty?
							String firstLine = (String)blockLines.get(0);

							// Each block must end with an assignment of out to a variable and then
							// an empty line; a block shorter than two lines fails here.
							String ll2 = (String)blockLines.get(blockLines.size()-1);
							String ll1 = (String)blockLines.get(blockLines.size()-2);
							if (ll2.equals("")) {
								// look for the prepostvariable
								Matcher linematch = PREPOST_VARIABLE_ASSIGNMENT.matcher(ll1);
								if (linematch.matches()) {
									this.prepostvar = linematch.group(1);
								} else {
									throw new RuntimeException("Last line is not an assignment");
								}
							} else {
								throw new RuntimeException("Second last line is not empty");
							}
							// remove the last 3 lines
							blockLines.remove(blockLines.size()-1);
							blockLines.remove(blockLines.size()-1);
							blockLines.remove(blockLines.size()-1);
							// either standard or one pointyhash
							if (firstLine.equals("var out = \"\";"))
							{
								scr = this.reverseParseStandardStringScript(blockLines);
							} else if (firstLine.startsWith("var out = ")) {
								scr = this.reverseParseOnePointyHash(blockLines);
							}
							// Blocks whose first line is neither output form leave scr empty and
							// are stored as "".
							if (scr!=null && this.prepostvar!=null)
							{
								this.prepostMap.put(this.prepostvar, scr);
							}
							break;
						} else if (!line.equals("}")) {
							// add it
							blockLines.add(line);
						}
					}
				}
			}
		}
		
		return null;
	}

	private boolean isStartLine(String line)
	{
		if (line.equals("{")) {
			return true;
		} else if (line.endsWith("{") && line.startsWith("if")) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds a single "<#= ... #>" expression whose text starts after "var out = " and runs up
	 * to the line ending "; // line N".
	 */
	private String reverseParseOnePointyHash(List lines)
	{
		Iterator iter = lines.iterator();
		StringBuffer pnthash = new StringBuffer(C_START_PHE);
		String line = (String) iter.next();
		// the first is: var out = XXXXX
		line = line.substring("var out = ".length());
		while (line != null)
		{
			Matcher linematch = OUTLINE_PATTERN_END_ML.matcher(line);
			if (linematch.matches())
			{
				// finished
				pnthash.append(linematch.group(1));
				pnthash.append(C_END_PH);
				break;
			} else {
				pnthash.append(line);
				pnthash.append(C_NEWLINE);
			}
			if (iter.hasNext()) {
				line = (String) iter.next();
			} else {
				line = null;
			}
		}
		return pnthash.toString();
	}
	
	/**
	 * reverse parse a standard pnthash type script that looks like
<PRE>
var out ="";
out += doc.get("VARA")
		+doc.get("VARB")
		+doc.get("VARC")
		+doc.get("VARD"); // line 1
out += "\n"+someTest; // line 2
out += "</PRE>\n";
	 */
	private String reverseParseStandardStringScript(List lines)
	{
		Iterator iter = lines.iterator();
		StringBuffer pnthash = new StringBuffer();
		// Skips the leading var out = ""; line.
		iter.next(); // get rid of this first line
		while (iter.hasNext())
		{
			String line = (String) iter.next();
			Matcher linematch = OUTLINE_PATTERN_SIMPLE.matcher(line);
			if (linematch.matches())
			{
				String content = linematch.group(1);
				// A quoted literal goes back as plain text; any other expression becomes a "<#=
				// ... #>" placeholder.
				if (this.isStringContent(content))
				{
					// if its a string, just undo escaping
					System.out.println("is STRING");
					pnthash.append(fixStringContent(content));
				} else {
					// its a variable reference
					pnthash.append(C_START_PHE);
					pnthash.append(content);
					pnthash.append(C_END_PH);
				}
			} else {
				// might be a multi-line
				linematch = OUTLINE_PATTERN_ML.matcher(line);
				if (linematch.matches())
				{
					// yup we have a multiline
					pnthash.append(C_START_PHE);
					pnthash.append(linematch.group(1));
					pnthash.append(C_NEWLINE);
					// read till we find an end
					while (iter.hasNext())
					{
						line = (String) iter.next();
						linematch = OUTLINE_PATTERN_END_ML.matcher(line);
						if (linematch.matches())
						{
							// finished
							pnthash.append(linematch.group(1));
							pnthash.append(C_END_PH);
							break;
						} else {
							pnthash.append(line);
							pnthash.append(C_NEWLINE);
						}
					}
				} else {
					// its code
					pnthash.append(C_START_PH);
					while (line != null)
					{
						linematch = OUTLINE_PATTERN_END_MLS.matcher(line);
						if (linematch.matches())
						{
							// finished
							pnthash.append(linematch.group(1));
							pnthash.append(C_END_PH);
							break;
						} else {
							pnthash.append(line);
							pnthash.append(C_NEWLINE);
						}
						if (iter.hasNext()) {
							line = (String) iter.next();
						} else {
							line = null;
						}
					}
				}
			}
		}
		return pnthash.toString();
	}
	
	/**
	 * method that undoes escaping of string content
	 */
	private String fixStringContent(String content)
	{
		content = StringUtilities.replaceString(content, "\\n", "\n", false);
		content = StringUtilities.replaceString(content, "\\r", "\r", false);
		content = StringUtilities.replaceString(content, "\\\"", "\"", false);
		content = StringUtilities.replaceString(content, "\\\\", "\\", false);
		// remove the beginning and ending quotes
		return content.substring(1,content.length()-(1));
	}

	/**
	 * method that checks whether the content is meant to be a quoted string
	 */
	private boolean isStringContent(String content)
	{
		if (content.startsWith("\"")
				&& content.endsWith("\""))
		{
			return true;
		}
		return false;
	}

	/**
	 * Outside prepost mode the script has to end in "\n out\n", which is removed before splitting
	 * into lines.
	 */
	private List getLines(String jspnthashScript)
	{
		if (!this.prepost) {
			// should end with...
			if (!jspnthashScript.endsWith("\n out\n"))
			{
				throw new RuntimeException("This is not a valid script. It does not end in '\\n out\\n'");
			}
			// remove the trailing 'out'
			jspnthashScript = jspnthashScript.substring(0, jspnthashScript.length()
					- "\n out\n".length());
		}
		// split drops trailing empty strings, so blank lines at the end disappear.
		String[] tokens = jspnthashScript.split(C_NEWLINE);
		ArrayList ret = new ArrayList();
		for (int i = 0; i < tokens.length; i++)
		{
			String token = tokens[i];
			
			ret.add(token);
		}
		return ret;
	}
}
