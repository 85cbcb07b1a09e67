/*
 * Exposes a script-side search object: scripts set its columns, conditions, ordering and
 * organize-by type, and it turns them into an internal query, runs the query through one shared
 * static delegate and wraps the result for the script. The three script execute functions all lead
 * to executeSearchInternal. That method may add a temporary user-or-role condition and, for the
 * typed variants, sets organizeBy and puts an ID column first before conversion. Each list field
 * is paired with a NativeArray cache that is built on first read. The script setters replace the
 * list and its cache together, while the Java setters replace only the list. Typed runs then load
 * the matching tasks or process instances by the IDs found in the result rows.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.helpers.TypeConverter;
import com.alvilin.core.script.js.objects.RoleScriptable;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.Query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A class that represents the JS object TWSearch The TWSearch Object is
 * responsible for building a SearchCriteria object and then calling the Search
 * EJB
 * 
 * Sample Usage: var search = new TWSearch(); var cols = [ { name : 'BPD Instance ID', type
 * : TWProcessInstance }, { name : 'startinguser_casedata', type : TWBusinessData } ];
 * search.columns = cols; var results = search.execute();
 */
public class TWSearchScriptable extends AbstractTypeAwareScriptableObject
{
	/**
	 * Represents the type of search we will be executing,
	 * TaskSearch,ProcessInstanceSearch, etc
	 */
	private TWOrganizeByTypesScriptable.Type organizeBy = null;

	/**
	 * The Search Result list TWSearchResult will contain a list of these objects
	 */
	private List<TWSearchColumnScriptable> columns = new ArrayList<TWSearchColumnScriptable>();

	/**
	 * Same as columns, just cached as a native Array
	 */
	private NativeArray columnsNative = null;

	private List<TWSearchConditionScriptable> conditions = new ArrayList<TWSearchConditionScriptable>();
	private NativeArray conditionsNative = null;

	private List<TWSearchOrderingScriptable> orderBy = new ArrayList<TWSearchOrderingScriptable>();
	private NativeArray orderByNative = null;

	/**
	 * Created once when the class loads and shared by every search instance, so all executions go
	 * through this single delegate.
	 */
	private static SearchAPIFacadeDelegate searchDelegate = SearchAPIFacadeDelegateFactory.getInstance().newInstance();
	/**
	 * Constructor is left empty
	 */

	public TWSearchScriptable()
	{
		// empty constructor
	}

	/**
	 * This function builds the enumerations that goes off the search type in the JS
	 * Object Ex: TWSearch.OrganizeByTypes.Task
	 */
	public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype)
	{
		// Registers the organize-by enumeration as a read-only OrganizeByTypes property of the
		// constructor, which is what lets scripts write TWSearch.OrganizeByTypes.Task.
		TWOrganizeByTypesScriptable organizedBy = new TWOrganizeByTypesScriptable();
		JSHelper.initJSObject(organizedBy, scope);
		constructor.defineProperty("OrganizeByTypes", organizedBy, READONLY);
	}

	@Override
	public String getClassName()
	{
		return "TWSearch";
	}

	/**
	 * Arguments are ignored; a new search starts with empty column, condition and ordering lists
	 * and no organize-by type.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
	{
		TWSearchScriptable search = new TWSearchScriptable();
		return search;
	}

	public TWOrganizeByTypesScriptable.Type getOrganizeBy()
	{
		return organizeBy;
	}

	public List<TWSearchColumnScriptable> getColumns()
	{
		return columns;
	}

	public void setColumns(List<TWSearchColumnScriptable> columns)
	{
		// Replaces only the Java list; if jsGet_columns has already built its cached array,
		// scripts keep seeing that earlier array.
		this.columns = columns;
	}

	public List<TWSearchConditionScriptable> getConditions()
	{
		return conditions;
	}

	/**
	 * Appends to the Java list only and leaves conditionsNative untouched.
	 */
	public void addCondition(TWSearchConditionScriptable condition)
	{
		this.conditions.add(condition);
	}

	public void setConditions(List<TWSearchConditionScriptable> conditions)
	{
		// Like setColumns, this does not reset the cached conditionsNative array.
		this.conditions = conditions;
	}

	public List<TWSearchOrderingScriptable> getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(List<TWSearchOrderingScriptable> orderBy)
	{
		this.orderBy = orderBy;
	}

	public void setOrganizeBy(TWOrganizeByTypesScriptable.Type organizeBy)
	{
		this.organizeBy = organizeBy;
	}

	public String jsGet_organizedBy()
	{
		// Gives the type's string value, or null while no organize-by type has been set.
		return (organizeBy != null ? organizeBy.getValue() : null);
	}

	public void jsSet_organizedBy(String orderBy)
	{
		// Stores whatever typeFromName resolves for the given name.
		this.organizeBy = TWOrganizeByTypesScriptable.Type.typeFromName(orderBy);
	}

	public NativeArray jsGet_columns()
	{
		// Could be modified arbitrarily by the script.
		if (columnsNative == null)
			columnsNative = JSHelper.collectionToJSArray(columns, this);
		// Built from the list on the first read and then returned unchanged on every later read,
		// so edits a script makes to the array stay with this object.
		return columnsNative;
	}

	public void jsSet_columns(NativeArray array)
	{
		// The cache and the list are replaced together, so the next jsGet_columns returns exactly
		// the array the script assigned.
		this.columnsNative = array;
		this.columns = Utilities.toList(array);
	}

	public NativeArray jsGet_conditions()
	{
		// Could be modified arbitrarily by the script.
		if (conditionsNative == null)
			conditionsNative = JSHelper.collectionToJSArray(conditions, this);
		return conditionsNative;
	}

	public void jsSet_conditions(NativeArray array)
	{
		// Same pairing as jsSet_columns: the assigned array becomes the cache and its converted
		// list becomes the Java conditions.
		this.conditionsNative = array;
		this.conditions = Utilities.toList(array);
	}

	public NativeArray jsGet_orderBy()
	{
		// Could be modified arbitrarily by the script.
		if (orderByNative == null)
			orderByNative = JSHelper.collectionToJSArray(orderBy, this);
		return orderByNative;
	}

	public void jsSet_orderBy(NativeArray orderBy)
	{
		orderByNative = orderBy;
		this.orderBy = Utilities.toList(orderBy);
	}

	public static Scriptable jsFunction_execute(final Context cx, final Scriptable thisObj, final Object[] args, Function funObj)
	{
		// With a null type, organizeBy and the columns stay as the script set them, and the raw
		// results object is returned.
		return executeSearchInternal(cx, thisObj, args, null);
	}

	public static Scriptable jsFunction_executeForTasks(final Context cx, final Scriptable thisObj, final Object[] args, Function funObj)
	{
		// Forces Task organization and returns an array of task objects instead of a results
		// object.
		return executeSearchInternal(cx, thisObj, args, TWOrganizeByTypesScriptable.Type.Task);
	}

	public static Scriptable jsFunction_executeForProcessInstances(final Context cx, final Scriptable thisObj,
																	final Object[] args, Function funObj)
	{
		// Forces ProcessInstance organization and returns an array of process instance objects.
		return executeSearchInternal(cx, thisObj, args, TWOrganizeByTypesScriptable.Type.ProcessInstance);
	}

	/**
	 * Runs the search. Optional arguments are a user or role to filter the
	 * assignment by, the maximum number of rows and the begin index. When a type
	 * is given, the results are returned as a list of tasks or process instances.
	 */
	private static Scriptable executeSearchInternal(final Context cx, final Scriptable thisObj, final Object[] args,
													TWOrganizeByTypesScriptable.Type type)
	{
		// The function is static, so the search instance comes in as thisObj.
		TWSearchScriptable thisSearch = (TWSearchScriptable) thisObj;
		String roleName = null;
		String userName = null;
		// -1 means "not supplied". Later it becomes Integer.MAX_VALUE rows, and beginIndex becomes
		// 0.
		int maxRows = -1;
		int beginIndex = -1;
		TWSearchConditionScriptable userOrRoleCondition = null;
		// Undefined and null both mean no user or role filter. Once this branch is entered, a
		// condition is always added, or an error is raised if neither name was resolved.
		if (args.length > 0 && !(args[0] instanceof Undefined) && args[0] != null)
		{
			Object x = args[0];
			if (x instanceof UserScriptable)
				userName = ((UserScriptable) x).getName();
			else if (x instanceof RoleScriptable)
				roleName = ((RoleScriptable) x).getName();
			else if (x instanceof String)
			{
				String userOrRole = (String) x;
				// The first pattern is tried first and the prefix is optional, so "role: Managers"
				// and a bare word such as "Managers" both become role names. Only a string with an
				// explicit "user:" prefix, such as "User:bob", reaches the user branch. The name
				// used is the first entry the helper returns.
				if (userOrRole.matches("(?i)(role\\s*:\\s*)?\\w+"))
					roleName = RoleMembershipHelper.getNamesFromCSVColonDelimitedString(userOrRole).get(0);
				else if (userOrRole.matches("(?i)(user\\s*:\\s*)?\\w+"))
					userName = RoleMembershipHelper.getNamesFromCSVColonDelimitedString(userOrRole).get(0);
				else
					throw Context.reportRuntimeError("Illegal Parameter value: " + userOrRole);
			}
			else
				throw Context.reportRuntimeError("Illegal Parameter type: " + x.getClass().getName());

			// The condition is appended to the search's own list for this run only and is removed
			// again once the query has been built.
			userOrRoleCondition = new TWSearchConditionScriptable();
			// The condition tests whether the task's assigned-to-role or assigned-to-user column
			// equals the resolved name.
			TWSearchColumnScriptable columnName = new TWSearchColumnScriptable();

			if (roleName != null)
				columnName.setName(TWSearchColumnScriptable.TaskColumns.Column.AssignedToRole.getValue());
			else
				columnName.setName(TWSearchColumnScriptable.TaskColumns.Column.AssignedToUser.getValue());
			columnName.setType(TWSearchColumnScriptable.Types.Type.Task);
			userOrRoleCondition.setColumn(columnName);
			userOrRoleCondition.setOperator(TWSearchConditionScriptable.OperationsScriptable.Type.Equals);
			userOrRoleCondition.setValue(roleName != null ? roleName : userName);
			thisSearch.addCondition(userOrRoleCondition);
		}
		if (args.length > 1 && !(args[1] instanceof Undefined) && args[1] != null)
		{
			if (args[1] instanceof Number)
				maxRows = ((Number) args[1]).intValue();
			else
				throw Context.reportRuntimeError("Expected type number for maxRows but was " + args[1].getClass().getSimpleName());
		}
		if (args.length > 2 && !(args[2] instanceof Undefined) && args[2] != null)
		{
			if (args[2] instanceof Number)
				beginIndex = ((Number) args[2]).intValue();
			else
				throw Context.reportRuntimeError("Expected type number for beginIndex but was " + args[2].getClass().getSimpleName());
		}

		// For typed runs the ID column is put at position 0 so the results carry the IDs that
		// resultSetToTaskList or resultSetToInstanceList look up. The added column and the
		// organizeBy setting stay on the search after the call.
		if (type != null)
		{
			switch (type)
			{
				case Task:
					thisSearch.setOrganizeBy(TWOrganizeByTypesScriptable.Type.Task);
					TWSearchColumnScriptable taskIDColumn = new TWSearchColumnScriptable();
					taskIDColumn.setName(TWSearchColumnScriptable.TaskColumns.Column.ID.getValue());
					taskIDColumn.setType(TWSearchColumnScriptable.Types.Type.Task);
					List<TWSearchColumnScriptable> columns = thisSearch.getColumns();
					columns.add(0, taskIDColumn);
					thisSearch.setColumns(columns);
					break;
				case ProcessInstance:
					thisSearch.setOrganizeBy(TWOrganizeByTypesScriptable.Type.ProcessInstance);
					TWSearchColumnScriptable instanceIDColumn = new TWSearchColumnScriptable();
					instanceIDColumn.setName(TWSearchColumnScriptable.ProcessInstanceColumns.Column.ID.getValue());
					instanceIDColumn.setType(TWSearchColumnScriptable.Types.Type.ProcessInstance);
					columns = thisSearch.getColumns();
					columns.add(0, instanceIDColumn);
					thisSearch.setColumns(columns);
					break;
				default:
					break;
			}
		}
		validateSearch(thisSearch);
		Query internalQuery = null;
		List<BusinessDataAlias> aliases = null;
		try {
			// The same alias list is used both to build the query and to convert its results back.
			aliases = TypeConverter.getBusinessDataAliases();
		}
		catch (AlraNoException e1) {
			Context.reportError(e1.getMessage());
		}
		try {
			internalQuery = TypeConverter.toInternalQuery(thisSearch,aliases);
		}
		catch (AlraNoException e1){
			Context.reportError(e1.getMessage());
		}
		finally {
			// Runs even when conversion fails, so repeated calls with a user or role argument do
			// not pile up conditions on the search.
			if (userOrRoleCondition != null)
				thisSearch.getConditions().remove(userOrRoleCondition);
		}

		// For example, execute(null, 50, 100) asks for 50 rows starting at index 100, while
		// execute() asks for Integer.MAX_VALUE rows from index 0.
		if (maxRows != -1)
			internalQuery.setMaxRows(maxRows);
		else
			internalQuery.setMaxRows(Integer.MAX_VALUE);

		if (beginIndex != -1)
			internalQuery.setBeginIndex(beginIndex);
		else
			internalQuery.setBeginIndex(0);

		try
		{
			// The results are converted with the same query and aliases and take thisObj as their
			// parent.
			TWSearchResultsScriptable results = TypeConverter.fromInternalQueryResult(
					searchDelegate.executeSearchUnfiltered(internalQuery), internalQuery, thisObj, aliases);
			if (type == null)
				return results;
			else
				switch (type)
				{
					case Task:
						return resultSetToTaskList(results, thisObj);
					case ProcessInstance:
						return resultSetToInstanceList(results, thisObj);
					default:
						return results;
				}
		}
		catch (AlraNoException e)
		{
			Context.reportError(e.getMessage());
			return null;
		}
	}

	/**
	 * Finds the result column whose name matches the task ID column name, ignoring case. It reads
	 * each row's value there as a Long, loads all tasks with one findByPrimaryKeys call, and wraps
	 * them in result-row order, with each wrapper scoped to the given scope.
	 */
	private static NativeArray resultSetToTaskList(TWSearchResultsScriptable results, Scriptable scope)
						throws AlraNoException
	{
		List<ID<POType.Task>> taskIds = new ArrayList<ID<POType.Task>>();
		int idIndex = -1;
		for (int i = 0; i < results.getColumns().size(); i++)
		{
			TWSearchColumnMetaDataScriptable column = results.getColumns().get(i);
			if (TWSearchColumnScriptable.TaskColumns.Column.ID.getValue().equalsIgnoreCase(column.getName()))
			{
				idIndex = i;
				break;
			}
		}
		for (TWSearchResultRowScriptable result : results.getRows())
			taskIds.add(ID.get(POType.Task, new BigDecimal(((Long) result.getValues().get(idIndex)).longValue())));
		Map<ID<POType.Task>, Task> tasksMap = TaskFactory.getInstance().findByPrimaryKeys(taskIds);
		List<TWTaskScriptable> tasks = new ArrayList<TWTaskScriptable>();
		// Iterates the ID list rather than the map, so output order follows the rows and a
		// repeated ID yields one wrapper per row.
		for (ID<POType.Task> id : taskIds)
		{
			TWTaskScriptable taskScriptable = new TWTaskScriptable(tasksMap.get(id));
			JSHelper.initJSObject(taskScriptable, scope);
			tasks.add(taskScriptable);
		}
		return JSHelper.collectionToJSArray(tasks, scope);
	}

	/**
	 * Same steps as resultSetToTaskList, using the process instance ID column and
	 * BPDInstanceFactory.
	 */
	private static NativeArray resultSetToInstanceList(TWSearchResultsScriptable results, Scriptable scope)
						throws AlraNoException
	{
		List<ID<POType.BPDInstance>> instanceIds = new ArrayList<ID<POType.BPDInstance>>();
		int idIndex = -1;
		for (int i = 0; i < results.getColumns().size(); i++)
		{
			TWSearchColumnMetaDataScriptable column = results.getColumns().get(i);
			if (com.alvilin.core.script.js.TWSearchColumnScriptable.ProcessInstanceColumns.Column.ID.getValue().equalsIgnoreCase(
							column.getName()))
			{
				idIndex = i;
				break;
			}
		}
		for (TWSearchResultRowScriptable result : results.getRows())
			instanceIds.add(ID.get(POType.BPDInstance, new BigDecimal(((Long) result.getValues().get(idIndex)).longValue())));
		Map<ID<POType.BPDInstance>, BPDInstance> instanceMap = BPDInstanceFactory.getInstance().findByPrimaryKeys(instanceIds);
		List<TWProcessInstanceScriptable> instances = new ArrayList<TWProcessInstanceScriptable>();
		for (ID<POType.BPDInstance> id : instanceIds)
		{
			TWProcessInstanceScriptable instanceScriptable = new TWProcessInstanceScriptable(instanceMap.get(id));
			JSHelper.initJSObject(instanceScriptable, scope);
			instances.add(instanceScriptable);
		}
		return JSHelper.collectionToJSArray(instances, scope);
	}

	private static void validateSearch(final TWSearchScriptable search)
	{
		
	}
}
