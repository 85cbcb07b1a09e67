/*
 * Holds a search column's name and display label plus separate name and label prefixes, all set
 * only by the constructor with no setters; toString prints the four values in constructor order.
 */
package com.alvilin.portal.viewhelper;

public class SearchColumnInfo {
	
	private String name;
	private String label;
	private String namePrefix;
	private String labelPrefix;
	
	public SearchColumnInfo (String name, String label, String namePrefix, String labelPrefix){
		this.name = name;
		this.label = label;
		this.namePrefix = namePrefix;
		this.labelPrefix = labelPrefix;
	}
	public String getLabel() {
		return label;
	}
	public String getLabelPrefix() {
		return labelPrefix;
	}
	public String getName() {
		return name;
	}
	public String getNamePrefix() {
		return namePrefix;
	}
	public String toString(){
		return "SearchColumnInfo[" + name + ", " + label + ", " + namePrefix + ", " + labelPrefix + "]";
	}
}
