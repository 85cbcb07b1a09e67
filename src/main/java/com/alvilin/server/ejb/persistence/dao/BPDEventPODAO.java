/*
 * Extends the generated DAO for BPD event records. Before a batch is saved, it runs the inherited
 * pre-save step and then sets each record's UCA id from the target of its UCA reference.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.BPDEventPO;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.BPDEventPODAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDEventPODAO extends BPDEventPODAOAutoGen {
	private static final Logger log = Logger.getLogger(BPDEventPODAO.class);

	private static final BigDecimal PARAMETER_MAPPING_TYPE = ParameterMapping.TYPE_BPD_EVENT;

	public BPDEventPODAO() throws AlraNoException {
	}

	public BPDEventPODAO(SimpleJdbcTemplate jdbcTemplate, ParameterMappingDAO parameterMappingDAO) {
		super(jdbcTemplate, parameterMappingDAO);
	}

	@Override
	protected void preSave(ID<POType.User> userId, Collection<BPDEventPO> pos,
	  List<Map> values) throws AlraNoException {
		super.preSave(userId, pos, values);
		for (BPDEventPO bpdEventPO: pos) {
			// This runs for every record in the batch. The id taken from the reference replaces
			// any UCA id set on the record earlier, and it is set only after the base pre-save
			// work has finished.
			bpdEventPO.setUcaId(Reference.getTargetId(bpdEventPO.getUcaRef()));
		}
	}
}
