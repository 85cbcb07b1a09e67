/*
 * Stores, versions and searches documents attached to BPD instances in a document table and a
 * property table, using SQL read from the document API configuration. Callers share one instance
 * from getInstance. A new document gets a fresh key that also becomes its parent id. Each later
 * version is a new row with its own key and the same parent id. Reads go through populateDocument,
 * which loads properties by parent id, so every version of a document shows the same properties.
 * Deletion removes properties, then document rows, both selected by parent id.
 */
package com.alvilin.server.ejb.api;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.CommonServicesDelegate;
import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.DocumentApiConfig;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.UserCore;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Every method fetches the JDBC template from the registry on each call, and the only fields are
 * static constants, so the single instance carries no per-request state.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.BPDInstanceDocumentAPIBean")
public class BPDInstanceDocumentAPICore implements BPDInstanceDocumentAPIDelegate
{
    private static final Logger logger =
        Logger.getLogger(BPDInstanceDocumentAPICore.class);

    /**
     * createDocument sets this explicitly so that insertDocument skips the next-version lookup,
     * which runs only when the version is 0.
     */
    private static final int INITIAL_VERSION = 1;

    /**
     * Passed to getNextPK whenever a document or version row needs a new key.
     */
    private static final String INSTANCE_DOCUMENTS_TABLE =
        "LSW_BPD_INSTANCE_DOCUMENTS";
    public static final String COL_DOC_ID = "DOC_ID";
    public static final String COL_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COL_PARENT_DOC_ID = "PARENT_DOC_ID";
    public static final String COL_DOC_NAME = "DOC_NAME";
    public static final String COL_FILENAME = "FILENAME";
    public static final String COL_FILETYPE = "FILETYPE";
    public static final String COL_AUTHOR_ID = "AUTHOR_ID";
    public static final String COL_AUTHORED_DTG = "AUTHORED_DTG";
    public static final String COL_VERSION = "VERSION";
    public static final String COL_CONTENT_TYPE = "CONTENT_TYPE";
    public static final String COL_DOCUMENT = "DOCUMENT";
    public static final String COL_HIDE_IN_PORTAL = "HIDE_IN_PORTAL";

    /**
     * createDocument inserts properties under the new document id, which equals its parent id, and
     * reads look them up by parent id.
     */
    public static final String COL_DOC_PROP_DOC_ID = "DOC_ID";
    public static final String COL_DOC_PROP_NAME = "NAME";
    public static final String COL_DOC_PROP_VALUE = "VALUE";

    /**
     * Read once when the class loads, and the query strings below are cached from it, so later
     * configuration changes do not reach those fields; only the find-by-id query is fetched again
     * on each call.
     */
    private static final DocumentApiConfig documentApiConfig =
            TWConfiguration.getInstance().getServer().getDocumentApiConfig();

    private static final String insertDocumentQuery =
            documentApiConfig.getInsertDocumentQuery();

    private static final String findDocumentNameByIdQuery = 
            documentApiConfig.getFindDocumentNameByIdQuery();

    private final static String findDocumentsByPropertiesQuery =
            documentApiConfig.getFindDocumentsByPropertiesQuery();

    private final static String findDocumentVersions =
            documentApiConfig.getFindDocumentVersionsQuery();

    private static final String nextVersionQuery =
            documentApiConfig.getNextVersionQuery();

    private static final String insertPropertyQuery =
            documentApiConfig.getInsertPropertyQuery();

    private static final String retrieveDocumentPropertiesQuery =
            documentApiConfig.getRetrieveDocumentPropertiesQuery();

    private static final String findDocumentsByInstanceQuery =
            documentApiConfig.getFindDocumentsByInstanceQuery();

    private static final String deleteDocumentQuery =
            documentApiConfig.getDeleteDocumentQuery();

    private static final String deleteDocumentPropertiesQuery =
            documentApiConfig.getDeleteDocumentPropertiesQuery();

    private final static BPDInstanceDocumentAPICore instance =
       new BPDInstanceDocumentAPICore();

    private BPDInstanceDocumentAPICore() {
    }

    public static BPDInstanceDocumentAPICore getInstance() {
        return instance;
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public void createDocument(final Document document)
        throws AlraNoException
    {
        final CommonServicesDelegate csDelegate =
            CommonServicesDelegateFactory.getInstance().newInstance();
        // Using the new key as the parent id marks this row as the head of its version chain;
        // insertDocument relies on docID equal to parentID to skip copying the name from a parent
        // row.
        long docId = csDelegate.getNextPK(INSTANCE_DOCUMENTS_TABLE).longValue();
        document.setDocID(docId);
        document.setParentID(docId);
        document.setVersion(INITIAL_VERSION);
        insertDocument(document);
        // Properties are written only for the first version; a null map means the document has
        // none.
        if (document.getProperties() != null) {
            for (Map.Entry<String, String> p : document.getProperties().entrySet()) {
                insertProperty(document.getDocID(), p.getKey(), p.getValue());
            }
        }
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public void createDocumentVersion(final Document document)
        throws AlraNoException
    {
        // No logic of its own: a new version is simply another row inserted by updateDocument.
        updateDocument(document);
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public void updateDocument(final Document document)
        throws AlraNoException {
        final CommonServicesDelegate csDelegate =
            CommonServicesDelegateFactory.getInstance().newInstance();
        // Only the key is replaced; the caller's parent id and version are kept. A version of 0 is
        // replaced in insertDocument with the next number for that parent, and a null name is
        // copied from the parent row. Properties on the document are not written here.
        long docId = csDelegate.getNextPK(INSTANCE_DOCUMENTS_TABLE).longValue();
        document.setDocID(docId);
        insertDocument(document);
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    public void deleteDocument(final long parentDocId)
        throws  AlraNoException {
        SimpleJdbcTemplate jdbc = getJdbcTemplate();
        // Properties go first, then the rows, both keyed by the parent id, so every version is
        // removed within the same required transaction.
        jdbc.update(deleteDocumentPropertiesQuery, parentDocId);
        jdbc.update(deleteDocumentQuery, parentDocId);
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public Document getDocumentById(final long docId)
        throws AlraNoException
    {
        // Returns the first mapped row, or null when the id matches nothing.
        List<Document> result =
            getJdbcTemplate().query(
                documentApiConfig.getFindDocumentByIdQuery(),
                new ParameterizedRowMapper<Document>() {
                public Document mapRow(ResultSet rs, int index)
                    throws SQLException {
                    try {
                        // Calls the private ResultSet overload, not the public createDocument;
                        // mapRow may only throw SQLException, so the IOException from reading the
                        // content stream and AlraNoException are rethrown as runtime exceptions.
                        return createDocument(rs, docId);
                    } catch (Exception e) {
                        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                    }
                }
            }, docId);
        return result.isEmpty() ? null : result.get(0);
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public DocumentShell[] getDocumentsByBPDInstanceId(final long bpdInstanceId)
            throws AlraNoException {
        List<DocumentShell> list = getDocumentsByInstance(bpdInstanceId);
        return list.toArray(new DocumentShell[list.size()]);
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public List<DocumentShell> getDocumentsByInstance(final long bpdInstanceId)
            throws AlraNoException {
        // Passing true adds no portal filter, so hidden documents are included.
        return getDocumentsByInstance(bpdInstanceId, true);
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public List<DocumentShell> getDocumentsByInstance(final long bpdInstanceId,
                                                      boolean hideInPortal)
        throws AlraNoException {
        // Each fragment begins with "and", so it follows the configured query's own conditions at
        // its format slot.
        StringBuilder where = new StringBuilder();
        List<Object> paramValues = new LinkedList<Object>();

        // An id of 0 or below adds no instance condition, so documents of every instance are
        // returned.
        if (bpdInstanceId > 0) {
            where.append(" and d.bpd_instance_id = ? ");
            paramValues.add(bpdInstanceId);
        }

        // Example: id 42 with false yields both clauses and parameters [42, "F"], keeping only
        // rows stored with "F" by insertDocument.
        if (!hideInPortal) {
            where.append(" and d.hide_in_portal = ? ");
            paramValues.add("F");
        }

        String sql = String.format(findDocumentsByInstanceQuery, where);
        if (logger.isDebugEnabled()) {
            logger.debug("SQL query: " + sql);
        }

        return getJdbcTemplate().query(
                sql, new ParameterizedRowMapper<DocumentShell>() {
                    public DocumentShell mapRow(ResultSet rs, int index)
                            throws SQLException {
                        DocumentShell doc;
                        try {
                            // Each row costs a property query inside populateDocument, and the
                            // id-only author it sets is then replaced with the full UserInfo from
                            // UserCore.
                            doc = createDocumentShell(rs, rs.getLong(COL_DOC_ID));
                            UserInfo author =
                                    UserCore.getUserInfoObject(
                                            BigDecimal.valueOf(rs.getLong(COL_AUTHOR_ID)));
                            doc.setAuthor(author);
                        } catch (AlraNoException e) {
                            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                        }
                        return doc;
                    }
                }, paramValues.toArray());
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public DocumentShell[] getDocumentVersionsByBPDInstanceId(final long parentId)
            throws AlraNoException {
        // Despite the method name, the argument is a parent document id and the result lists that
        // document's versions.
        List<DocumentShell> list = getDocumentVersions(parentId);
        return list.toArray(new DocumentShell[list.size()]);
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public List<DocumentShell> getDocumentVersions(final long parentDocId)
        throws AlraNoException {
        return getJdbcTemplate().query(
                findDocumentVersions, new ParameterizedRowMapper<DocumentShell>() {
                    public DocumentShell mapRow(ResultSet rs, int index)
                            throws SQLException
                    {
                        DocumentShell doc;
                        try {
                            doc = createDocumentShell(rs, rs.getLong(COL_DOC_ID));
                            UserInfo author =
                                UserCore.getUserInfoObject(
                                    BigDecimal.valueOf(rs.getLong(COL_AUTHOR_ID)));
                            doc.setAuthor(author);
                        } catch (AlraNoException e) {
                            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                        }
                        return doc;
                    }
                }, parentDocId);
    }


    /**
     * Rows with a repeated name overwrite earlier ones. Returning null instead of an empty map
     * leaves the document's properties unset.
     */
    private Map<String, String> retrieveDocumentProperties(final long docId)
        throws AlraNoException {
        final Map<String, String> result = CollectionsFactory.newHashMap();
        getJdbcTemplate().query(retrieveDocumentPropertiesQuery,
            new ParameterizedRowMapper<Void>() {
                public Void mapRow(ResultSet rs, int index)
                        throws SQLException {
                    String name = rs.getString(COL_DOC_PROP_NAME);
                    String value = rs.getString(COL_DOC_PROP_VALUE);
                    result.put(name, value);
                    return null;
                }
            }, docId);
        return result.isEmpty() ? null : result;
    }

    @TransactionType(propagation= Propagation.SUPPORTS)
    public List<DocumentShell> getDocumentsByProperties(
            final long bpdInstanceId,
            Map<String, String> properties,
            final boolean matchAllProperties,
            final boolean matchAllDocuments)
            throws AlraNoException {

        // Remove null key and value entries
        Map<String, String> propertyMap = CollectionsFactory.newHashMap(properties.size());
        // The properties argument must not be null; entries with a null key or value are dropped
        // before any SQL is built.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                propertyMap.put(entry.getKey(), entry.getValue());
            }
        }

        // The returned empty list is immutable.
        if (propertyMap.isEmpty()) {
            // Nothing left to match against, so no document is selected.
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Property set for matching is empty, returning empty document list.");
            }
            return Collections.emptyList();
        }

        StringBuilder where = new StringBuilder();
        StringBuilder from = new StringBuilder();
        List<Object> paramValues = new LinkedList<Object>();

        // Self-joins the property table once per property. Example with two properties: from gets
        // aliases a1 and a2, and where gets two conditions joined by "and", each tying its alias
        // to d.parent_doc_id.
        if (matchAllProperties) {
            for (int index = 0 ; index < propertyMap.size() ; index++) {
                from.append(", ").append("LSW_BPD_INSTANCE_DOC_PROPS a" + (index+1));
            }
            int index = 0;
            for (Map.Entry<String, String> pair : propertyMap.entrySet()) {
                String s = String.format(
                        "(a%1$d.name = ? and a%1$d.value = ? and a%1$d.doc_id = d.parent_doc_id)",
                        index+1);
                if (index > 0) {
                    where.append(" and ");
                }

                where.append(s);
                // Key, then value, added in the same iteration order as the conditions, so
                // parameters line up with the placeholders.
                paramValues.add(pair.getKey());
                paramValues.add(pair.getValue());
                index++;
            }
        } else {
            // Match documents having any of the given properties.
            from.append(", ").append("LSW_BPD_INSTANCE_DOC_PROPS a");
            // One alias is used and the conditions are joined by "or", so a document matches if
            // any single name/value pair is present.
            int index = 0;
            for (Map.Entry<String, String> pair : propertyMap.entrySet()) {
                String s = String.format(
                        "(a.name = ? and a.value = ? and a.doc_id = d.parent_doc_id)");
                if (index > 0) {
                    where.append(" or ");
                }

                where.append(s);
                paramValues.add(pair.getKey());
                paramValues.add(pair.getValue());
                index++;
            }
        }

        // Wrap the property conditions in parentheses
        where.insert(0, "(");
        where.append(")");

        // The instance condition applies only for a positive id when matchAllDocuments is false;
        // otherwise every instance is searched.
        if (bpdInstanceId > 0 && !matchAllDocuments) {
            // Only choose documents belonging to the supplied BPD instance id
            where.append(" and (d.bpd_instance_id = ?) ");
            paramValues.add(bpdInstanceId);
        }

        where.append(" and ");

        // The from fragment fills the first format slot and where the second; the trailing "and"
        // added above joins where to whatever the configured query puts after it.
        final String sql = String.format(findDocumentsByPropertiesQuery,
                from, where);
        if (logger.isDebugEnabled()) {
            logger.debug("SQL query: " + sql);
        }

        // Rows are mapped as in getDocumentsByInstance, with a property query and a user lookup
        // per row.
        return getJdbcTemplate().query(
                sql, new ParameterizedRowMapper<DocumentShell>() {
                    public DocumentShell mapRow(ResultSet rs, int index)
                            throws SQLException {
                        DocumentShell doc;
                        try {
                            doc = createDocumentShell(rs, rs.getLong(COL_DOC_ID));
                            UserInfo author =
                                    UserCore.getUserInfoObject(
                                            BigDecimal.valueOf(rs.getLong(COL_AUTHOR_ID)));
                            doc.setAuthor(author);
                        } catch (AlraNoException e) {
                            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                        }
                        return doc;
                    }
                }, paramValues.toArray());
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    private void insertProperty(final long docId, final String name,
                                final String value)
        throws AlraNoException {
        getJdbcTemplate().update(insertPropertyQuery, docId, name, value);
    }

    @TransactionType(propagation= Propagation.REQUIRED)
    private void insertDocument(final Document doc) throws AlraNoException {
        // A version of 0 means none was chosen; createDocument's explicit 1 avoids this lookup.
        if (doc.getVersion() == 0) {
            doc.setVersion(getNextVersion(doc.getParentID()));
        }
        // Only a non-head row with no name copies it from its parent; a missing parent row raises
        // AlraNoException and nothing is inserted.
        if (doc.getDocName() == null && doc.getDocID() != doc.getParentID()) {
            List<String> result =
                getJdbcTemplate().query(findDocumentNameByIdQuery,
                    new ParameterizedRowMapper<String>() {
                        public String mapRow(ResultSet rs, int index)
                                throws SQLException
                        {
                            return rs.getString(COL_DOC_NAME);
                        }
                    }, doc.getParentID());
            if (result.isEmpty())
                throw new AlraNoException("Cannot get document name");
            doc.setDocName(result.get(0));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("About to execute: " + insertDocumentQuery);
        }

        // Eleven positional parameters bound in the order the configured insert query expects;
        // getAuthor() must not be null.
        getJdbcTemplate().getJdbcOperations().update(
                insertDocumentQuery,
                new PreparedStatementSetter() {
                    public void setValues(PreparedStatement stmt) throws SQLException {
                        stmt.setLong(1, doc.getDocID());
                        stmt.setLong(2, doc.getBpdInstanceID());
                        stmt.setLong(3, doc.getParentID());
                        stmt.setString(4, doc.getDocName());
                        stmt.setString(5, doc.getFileName());
                        stmt.setLong(6, doc.getFileType());
                        stmt.setBigDecimal(7, ID.getBigDecimal(doc.getAuthor().getUserId()));
                        stmt.setInt(8, doc.getVersion());
                        stmt.setString(9, doc.getContentType());
                        byte[] data = doc.getDocumentData();
                        QueryUtil.setBytes(10, stmt, data);
                        // The flag is stored as "T" or "F", the same values populateDocument reads
                        // and the portal filter compares against.
                        stmt.setString(11, doc.getHideInPortal() ? "T" : "F");
                    }
                });
    }

    /**
     * Takes the first column of the first row and adds one: a result of 3 gives version 4. No row
     * gives 0, and a SQL NULL reads as 0 through getInt, giving 1.
     */
    protected int getNextVersion(long parentId) throws AlraNoException {
        List<Integer> result =
            getJdbcTemplate().query(nextVersionQuery,
                new ParameterizedRowMapper<Integer>() {
                    public Integer mapRow(ResultSet rs, int index) throws SQLException {
                        return rs.getInt(1);
                    }
                }, parentId);
        return result.isEmpty() ? 0 : result.get(0) + 1;
    }

    private Document createDocument(ResultSet rs, long docId)
        throws AlraNoException, SQLException, IOException {
        Document doc = new Document();
        populateDocument(rs, docId, doc);
        // Unlike createDocumentShell, this also reads the content stream into a byte array.
        doc.setDocumentData(QueryUtil.streamToBytes(rs.getBinaryStream(COL_DOCUMENT)));
        return doc;
    }

    private DocumentShell createDocumentShell(ResultSet rs, long docId)
            throws AlraNoException, SQLException {
        DocumentShell doc = new DocumentShell();
        populateDocument(rs, docId, doc);
        return doc;
    }

    private void populateDocument(ResultSet rs, long docId, DocumentShell doc)
            throws SQLException, AlraNoException {
        doc.setDocID(docId);
        UserInfo author = new UserInfo();
        // The author holds only the user id here; the list queries replace it with a full
        // UserInfo.
        author.setUserId(ID.get(POType.User, rs.getBigDecimal(COL_AUTHOR_ID)));
        doc.setAuthor(author);
        doc.setAuthoredDTG(rs.getTimestamp(COL_AUTHORED_DTG));
        doc.setBpdInstanceID(rs.getLong(COL_BPD_INSTANCE_ID));
        doc.setDocName(rs.getString(COL_DOC_NAME));
        doc.setFileType(rs.getLong(COL_FILETYPE));
        doc.setParentID(rs.getLong(COL_PARENT_DOC_ID));
        doc.setVersion(rs.getInt(COL_VERSION));
        doc.setFileName(rs.getString(COL_FILENAME));
        doc.setContentType(rs.getString(COL_CONTENT_TYPE));
        // Any value other than "T", including null, reads as not hidden.
        doc.setHideInPortal("T".equals(rs.getString(COL_HIDE_IN_PORTAL)));

        // Looked up by parent id, so all versions share the head row's properties; when none
        // exist, the shell's properties are left unset.
        Map<String, String> propertyMap =
            retrieveDocumentProperties(doc.getParentID());
        if (propertyMap != null) {
            doc.setProperties(propertyMap);
        }
    }

    /**
     * Looked up on every call instead of cached in a field.
     */
    private SimpleJdbcTemplate getJdbcTemplate() {
        return Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    }
}
