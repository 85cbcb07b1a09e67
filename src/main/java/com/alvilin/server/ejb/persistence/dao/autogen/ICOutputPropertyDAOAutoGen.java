/*
 * Maps the output properties of an IC between Java objects and rows of LSW_IC_OUTPUT_PROPERTY.
 * readRow fills an object from createNewPOInstance with the row's columns and wraps ids in typed
 * IDs. To save, preSave first copies each parent's id into the IC id. addColumnNames and
 * addColumnValues then produce parallel lists of ten columns and values, and setStatementValue
 * binds each value by its column name. VALUE is plain text here, read and bound as a string.
 * getVersionNumber resolves a version through the calling thread's snapshot context.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ICOutputProperty;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * ICOutputPropertyDAOAutoGen.java
 * 
 * Auto generated abstract DAO for ICOutputProperty.
 * Provides core services for interacting with the database for ICOutputProperties. 
 * 
 */
public abstract class ICOutputPropertyDAOAutoGen extends VersionedPODAO<POType.ICOutputProperty, ICOutputProperty> {
    /**
     *  Maps database columns to java attributes.
     */
    public static final String COLUMN_IC_OUTPUT_PROPERTY_ID = "IC_OUTPUT_PROPERTY_ID";
    /**
     * IC_ID ties each output property to its owning IC; the COLUMN_KEY constant holds the column
     * name KEY_VAL.
     */
    public static final String COLUMN_IC_ID = "IC_ID";
    public static final String COLUMN_SEQ = "SEQ";
    public static final String COLUMN_KEY = "KEY_VAL";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_CLASS_TYPE = "CLASS_TYPE";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_VALUE = "VALUE";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    
    
    /**
     * Constructors
     */
    public ICOutputPropertyDAOAutoGen() {
        // Pulls the JDBC template registered under JDBC_TEMPLATE; use the other constructor to
        // pass a template directly.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    
    public ICOutputPropertyDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
    
    public POType.ICOutputProperty getPOType() {
        return POType.ICOutputProperty;
    }
    
    protected String getTableName() {
		return "LSW_IC_OUTPUT_PROPERTY";
	}

	protected String getIdColumnName() {
		return COLUMN_IC_OUTPUT_PROPERTY_ID;
	}	
	
	/**
	 * Equivalent to a new ICOutputProperty();
	 */
	protected ICOutputProperty createNewPOInstance() {
		return new ICOutputProperty();
	}	

	/**
	 * This method is called when an ICOutputProperty is initialized from a database row.
	 * 
	 */
	protected void readRow(ICOutputProperty po, ResultSet rs) throws SQLException, AlraNoException {
		// Column names are written out literally here, so they must be kept matching the COLUMN_
		// constants by hand.
		po.setSeq(rs.getBigDecimal("SEQ"));
		po.setKey(rs.getString("KEY_VAL"));
		po.setName(rs.getString("NAME"));
		po.setClassType(rs.getString("CLASS_TYPE"));
		po.setDescription(rs.getString("DESCRIPTION"));
		// VALUE is read as a plain string here, with no byte conversion.
		po.setValue(rs.getString("VALUE"));
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
		
		// connect relationships
		po.setICOutputPropertyId(ID.get(POType.ICOutputProperty, rs.getString("IC_OUTPUT_PROPERTY_ID")));
		// IC_ID is read as a string and the modifying user's id as a BigDecimal; ID.get tags each
		// with its POType.
		po.setICId(ID.get(POType.IC, rs.getString("IC_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
	}

	/**
	 * This method sets the values in the prepared statement but does not actually
	 * run the prepared statement.  Used as a helper method when writing a
	 * database update or insert.
	 * 
	 */
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {

		// The checks are independent ifs without else, so an unmatched column name leaves its
		// parameter unbound; a value of the wrong type fails its cast with ClassCastException.
		if (COLUMN_IC_OUTPUT_PROPERTY_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_IC_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_SEQ.equals(colName)) {
			ps.setObject(index, value, Types.DECIMAL);
		}
		if (COLUMN_KEY.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_NAME.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_CLASS_TYPE.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_DESCRIPTION.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_VALUE.equals(colName)) {
			// VALUE is bound as a string, matching the VARCHAR code from getColumnType and the
			// string read in readRow.
			ps.setString(index, (String) value);
		}
		if (COLUMN_GUID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_VERSION_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_LAST_MODIFIED.equals(colName)) {
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
	}

	/**
	 * Returns the java.sql.Types code of a column, or -1 for an unknown column.
	 * See setStatementValue.
	 * 
	 */
	protected int getColumnType(String colName) {
		// These codes should agree with how setStatementValue binds each column; VALUE is VARCHAR
		// here because it is stored as text.
		if (COLUMN_IC_OUTPUT_PROPERTY_ID.equals(colName)) {
			return Types.CHAR;
		}
		if (COLUMN_IC_ID.equals(colName)) {
			return Types.CHAR;
		}
		if (COLUMN_SEQ.equals(colName)) {
			return Types.DECIMAL;
		}
		if (COLUMN_KEY.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_NAME.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_CLASS_TYPE.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_DESCRIPTION.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_VALUE.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_GUID.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_VERSION_ID.equals(colName)) {
			return Types.VARCHAR;
		}
		if (COLUMN_LAST_MODIFIED.equals(colName)) {
			return Types.TIMESTAMP;
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
			return Types.CHAR;
		}
		return -1;
	}

	/**
	 * Column names to be used in generating the insert and update statements 
	 * 
	 */
	protected void addColumnNames(List<String> columnNames) {
		// VALUE sits sixth in this order, and addColumnValues must add its values in the same
		// sequence so that each name pairs with its value by position. The row id and VERSION_ID
		// are left out.
		columnNames.add(COLUMN_SEQ);
		columnNames.add(COLUMN_KEY);
		columnNames.add(COLUMN_NAME);
		columnNames.add(COLUMN_CLASS_TYPE);
		columnNames.add(COLUMN_DESCRIPTION);
		columnNames.add(COLUMN_VALUE);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_IC_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
	}

	/**
	 * Column values to be used in generating the insert and update statements 
	 * 
	 */
	protected void addColumnValues(ICOutputProperty po, List<Object> values) throws AlraNoException {
		// Ten values in the order of addColumnNames; ids pass through ID.getDBValue to reach their
		// stored form.
		values.add(po.getSeq());
		values.add(po.getKey());
		values.add(po.getName());
		values.add(po.getClassType());
		values.add(po.getDescription());
		values.add(po.getValue());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getICId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
	}

	
	/**
	 * Called after a list of ICOutputProperty has been loaded; nothing to do here.
	 */
	public void postLoad(List<ICOutputProperty> pos) throws AlraNoException {
	}
	
	
	/**
	 * Sets each ICOutputProperty's IC id from its parent before the list is saved.
	 */
	protected void preSave(ID<POType.User> userId, Collection<ICOutputProperty> pos, List<Map> results) 
			throws AlraNoException {
		// After the base preSave, each IC id is replaced by the parent's id; a property without a
		// parent ends up with a null IC id.
		super.preSave(userId, pos, results);
		
		for (ICOutputProperty po : pos) {
			po.setICId( (po.getParent() == null) ? null : po.getParent().getId());
		}	
	}


	/**
 	 * Returns the localized name of this PO type.
	 */
	public String getPOName() {
		// Returns the localized display name from MessageCache by its message key.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ICOutputPropertyDAO.po_name");
	}	
    
    
    public BigDecimal getVersionNumber(ID<POType.ICOutputProperty> id) throws AlraNoException{
	    // The snapshot context belongs to the current thread, so results differ between threads
	    // with different snapshots.
	    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);        
        // Without a snapshot summary for the id, null is returned and no query runs.
        if (snapshot == null){
            return null;
        }else{
            String versionId = snapshot.getVersionId().toString();
            // Matches on the string form of the version id; queryForObject throws unless exactly
            // one row comes back.
            return jdbc.queryForObject("select version from " + getTableName()
                    + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[]{versionId});
        }    	
    }
   
	public String getName(ICOutputProperty po) throws AlraNoException {
		return po.getName();
	}
	
	public ID<POType.ICOutputProperty> getIdByName(String name)
			throws AlraNoException {
		return null;
	}
}
