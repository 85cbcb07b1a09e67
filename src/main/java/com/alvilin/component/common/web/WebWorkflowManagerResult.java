/*
 * Describes what a web workflow manager step ended with: a ResultType constant and, for some
 * results, a page name and a parameter map. ResultType is a closed set of named constants, and
 * callers pick the constructor according to whether a page is involved.
 */
package com.alvilin.component.common.web;

import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebWorkflowManagerResult {

	public static class ResultType {
		private String typeName = null;

		/**
		 * Private, so the only instances are the constants declared in WebWorkflowManagerResult,
		 * and results can be compared with ==.
		 */
		private ResultType(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeName() {
			return typeName;
		}

		public String toString() {
			return "ResultType: " + typeName;
		}
	}

	public static final ResultType PROCESS_FINISHED = new ResultType(
			"PROCESS_FINISHED");
	public static final ResultType PROCESS_ALREADY_FINISHED = new ResultType(
			"PROCESS_ALREADY_FINISHED");
	public static final ResultType PROCESS_SUSPENDED = new ResultType(
			"PROCESS_SUSPENDED");
	public static final ResultType PROCESS_STOPPED = new ResultType(
			"PROCESS_STOPPED");
	public static final ResultType PROCESS_POSTPONED = new ResultType(
			"PROCESS_POSTPONED");
	public static final ResultType PROCESS_DEBUG = new ResultType(
			"PROCESS_DEBUG");

	public static final ResultType REDIRECT_TO_PAGE = new ResultType(
			"REDIRECT_TO_PAGE");
	public static final ResultType CONTINUE_WITH_PAGE = new ResultType(
			"CONTINUE_WITH_PAGE");

	public static final ResultType RESPONSE_COMPLETED = new ResultType(
			"RESPONSE_COMPLETED");
	public static final ResultType TASK_CLOSED = new ResultType("TASK_CLOSED");
	public static final ResultType TASK_NOT_OWNED = new ResultType(
			"TASK_NOT_OWNED");

    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(WebWorkflowManager.class.getName());

	/**
	 * one of the ResultType Objects
	 */
	private ResultType resultType = null;
	private String pageName = null;
	private Map parameters = null;

	/**
	 * pageName and parameters stay null with this constructor, so getPageName and getParameters
	 * return null.
	 */
	public WebWorkflowManagerResult(ResultType resultType) {
		this.resultType = resultType;
	}

	/**
	 * The map is stored as given, so later changes by the caller show through getParameters.
	 */
	public WebWorkflowManagerResult(ResultType resultType, String pageName,
			Map parameters) {
		this.resultType = resultType;
		this.pageName = pageName;
		this.parameters = parameters;
	}

	/**
	 * 
	 * @return one of the ResultType Objects
	 */
	public ResultType getResultType() {
		return resultType;
	}

	public String getPageName() {
		return pageName;
	}

	public Map getParameters() {
		return parameters;
	}

}
