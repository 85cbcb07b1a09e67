/*
 * Data access object for tasks. It adds two lookups by system and external id to the generated
 * base, and it fills in a missing functional task id just before a save.
 */
package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.FindBySystemIdExternalUniqueIdFilter;
import com.alvilin.client.persistence.tracking.FindBySystemIdExternalUniqueIdsFilter;
import com.alvilin.client.persistence.tracking.Task;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TaskDAOAutoGen;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskDAO extends TaskDAOAutoGen {
	public TaskDAO() {
	}

	public TaskDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	/**
	 * A single-id filter matches SYSTEM_ID and SYSTEM_TASK_ID together in one query. The many-ids
	 * filter fixes SYSTEM_ID and hands its external ids to findChunked against SYSTEM_TASK_ID,
	 * which splits a long list across several queries. Unrecognised filters go to the base.
	 */
	public List<Task> findByFilter(Filter filter) throws AlraNoException {
		if (filter instanceof FindBySystemIdExternalUniqueIdFilter) {
			FindBySystemIdExternalUniqueIdFilter theFilter = (FindBySystemIdExternalUniqueIdFilter) filter;
			Map<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("SYSTEM_ID", theFilter.getSystemId());
			whereMap.put("SYSTEM_TASK_ID", theFilter.getExternalUniqueId());
			return find(whereMap);
		} else if (filter instanceof FindBySystemIdExternalUniqueIdsFilter) {
			FindBySystemIdExternalUniqueIdsFilter theFilter = (FindBySystemIdExternalUniqueIdsFilter) filter;
			Map<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("SYSTEM_ID", theFilter.getSystemId());
			return findChunked(whereMap, "SYSTEM_TASK_ID", theFilter.getEuids());
		}

		return super.findByFilter(filter);
	}

	/**
	 * The base preSave runs first. Then any task whose functional task id is null is given its own
	 * id as that value, so a stand-alone task names itself as its functional task. Tasks that
	 * already have a functional task id keep it.
	 */
	protected void preSave(ID<POType.User> userId, Collection<Task> pos,
			List<Map> results) throws AlraNoException {
		super.preSave(userId, pos, results);
		for (Task po : pos) {
			if (po.getFunctionalTaskId() == null) {
				po.setFunctionalTaskId(po.getId());
			}
		}
	}

}
