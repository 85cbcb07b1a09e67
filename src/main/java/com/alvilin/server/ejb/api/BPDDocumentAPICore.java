package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.BPDDocumentAPIDelegate;
import com.alvilin.client.delegate.CommonServicesDelegate;
import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.BpdDocumentApiConfig;
import com.alvilin.data.BpdDocument;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.UserCore;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Provides access to BPD document data.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.BPDDocumentAPIBean")
public class BPDDocumentAPICore implements BPDDocumentAPIDelegate {
    private static final Logger logger = Logger.getLogger(BPDDocumentAPICore.class);

    // The first version of a document.
    private static final int INITIAL_VERSION = 1;
    private static final String BPD_DOCUMENTS_TABLE = "LSW_BPD_DOCUMENTS";
    
    // needs to match the column names
    public static final String COL_DOC_ID = "DOC_ID";
    public static final String COL_BPD_ID = "BPD_ID";
    public static final String COL_PARENT_DOC_ID = "PARENT_DOC_ID";
    public static final String COL_DOC_NAME = "DOC_NAME";
    public static final String COL_FILENAME = "FILENAME";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    public static final String COL_FILETYPE = "FILETYPE";
    public static final String COL_AUTHOR_ID = "AUTHOR_ID";
    public static final String COL_AUTHORED_DTG = "AUTHORED_DTG";
    public static final String COL_VERSION = "VERSION";
    public static final String COL_CONTENT_TYPE = "CONTENT_TYPE";
    public static final String COL_DOCUMENT = "DOCUMENT";

    private static final BpdDocumentApiConfig bpdDocumentApiConfig = 
        TWConfiguration.getInstance().getServer().getBpdDocumentApiConfig();
    
    /**
     * Queries come from server configuration and are read once at class load, so changing them
     * needs a restart. The insert query must take eleven parameters in the order set in
     * insertDocument.
     */
    private static final String insertDocumentQuery = bpdDocumentApiConfig.getInsertDocumentQuery();
    private static final String findDocumentNameByIdQuery = bpdDocumentApiConfig.getFindDocumentNameByIdQuery();
    
    /**
     * Created during static initialization, after the query fields above it. Any static query
     * field declared below this line is still null while the constructor runs, so the constructor
     * must not use those queries.
     */
    private static final BPDDocumentAPICore instance = new BPDDocumentAPICore();

    public static BPDDocumentAPICore getInstance() {
        return instance;
    }

    /**
     * This method creates a com.alvilin.data.BpdDocument and inserts it into the LSW_BPD_DOCUMENTS table.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createDocument(BpdDocument document) throws AlraNoException {
        CommonServicesDelegate csDelegate = CommonServicesDelegateFactory.getInstance().newInstance();

        // Get the next pk value, and set the bpddoc's docID and parentID to that pk.
        long docId = csDelegate.getNextPK(BPD_DOCUMENTS_TABLE).longValue();
        // A new document is its own parent: docID equals parentID. insertDocument depends on this
        // equality to tell a first version from a later one.
        document.setDocID(docId);
        // Every later version of this document stores this id as its parent, so all versions can
        // be found through the first one.
        document.setParentID(docId);

        // initial version
        document.setVersion(INITIAL_VERSION);

        // Write the bpddoc to the db.
        insertDocument(document);
    }

    /**
     * This method creates a com.alvilin.data.BpdDocument and inserts it into the LSW_BPD_DOCUMENTS table.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createDocumentVersion(BpdDocument document) throws AlraNoException {
        CommonServicesDelegate csDelegate = CommonServicesDelegateFactory.getInstance().newInstance();

        // Get the next pk value, and set the doc's docID to that pk value.
        long docId = csDelegate.getNextPK(BPD_DOCUMENTS_TABLE).longValue();
        // The parent ID is kept as the caller set it. The version is also left alone, so a version
        // of 0 makes insertDocument pick the next number for that parent.
        document.setDocID(docId);

        // Write the bpddoc to the db.
        insertDocument(document);
    }

    /**
     * This method obtains a BpdDocument from the LSW_BPD_DOCUMENTS table.
     * <p/>
     * @TransactionType(propagation = Propagation.SUPPORTS)
     * This method will use any txn that is in progress,
     * otherwise it will run outside the scope of a transaction.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public BpdDocument getDocumentById(long docId) throws AlraNoException {
        List<BpdDocument> result = getJdbcTemplate().query(
            bpdDocumentApiConfig.getFindDocumentByIdQuery(), 
            new ParameterizedRowMapper<BpdDocument>() {
                @Override
                public BpdDocument mapRow(ResultSet rs, int i) throws SQLException {
                    try {
                        // The content is read here as well as the metadata. The listing methods
                        // use createDocumentShell, which skips the content.
                        return createDocument(rs, docId);
                    } catch (IOException e) {
                        // mapRow can only throw SQLException, so an IOException from reading the
                        // stream is passed on as a runtime exception.
                        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                    }
                }
            }, new Object[] { docId });
        // A missing id is reported as a checked exception rather than returned as null. If several
        // rows match, only the first is used.
        if (result.isEmpty()) {
            throw new AlraNoException("There is no document for id = " + docId);
        }
        return result.get(0);
    }

    private static final String deleteDocumentByIdQuery = bpdDocumentApiConfig.getDeleteDocumentByIdQuery();
    
    /**
     * This method will delete the document that corresponds to the
     * ID that is being passed in.
     * <p/>
     * @TransactionType(propagation = Propagation.REQUIRED)
     * If this method is called outside the scope of a transaction,
     * it will start a new one and use that, but it will take
     * a tx in progress if there is one.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void deleteDocumentById(long docId) throws AlraNoException {
        // Deleting an id that does not exist is not treated as an error; the number of affected
        // rows is ignored.
        getJdbcTemplate().update(deleteDocumentByIdQuery, docId);
    }

    private static final String findDocumentsByIdQuery = bpdDocumentApiConfig.getFindDocumentsByBpdIdQuery();
    
    /**
     * This method retrieves all the documents associated with a specific BPD ID.
     * <p/>
     * @TransactionType(propagation = Propagation.SUPPORTS)
     * This method will use any txn that is in progress,
     * otherwise it will run outside the scope of a transaction.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public BpdDocument[] getDocumentsByBPDId(long bpdId) throws AlraNoException {
    	ThunderdomeMarker.todo("THU-927");
        // The numeric BPD id is turned into a typed ID so its UUID string can be bound to the
        // query.
        ID<POType.BPD> id = LegacyIDHelper.fromLong(POType.BPD, bpdId);

        List<BpdDocument> result = getJdbcTemplate().query(
            findDocumentsByIdQuery, 
            new ParameterizedRowMapper<BpdDocument>() {
                @Override
                public BpdDocument mapRow(ResultSet rs, int i) throws SQLException {
                    // Document content is not loaded for lists. The author is filled in per row,
                    // which means one user lookup per document.
                    BpdDocument doc = createDocumentShell(rs, rs.getLong(COL_DOC_ID));
                    UserInfo author = UserCore.getUserInfoObject(BigDecimal.valueOf(rs.getLong(COL_AUTHOR_ID)));
                    doc.setAuthor(author);
                    return doc;
                }
            }, new Object[] { ID.getUUID(id), ID.getUUID(id) });
        return result.toArray(new BpdDocument[result.size()]);
    }

    private static final String findDocumentVersionsByIdQuery = bpdDocumentApiConfig.getFindDocumentVersionsByBpdIdQuery();
    
    /**
     * This method retrieves all the versions of the document
     * that is associated with a specific Parent ID.
     * <p/>
     * @TransactionType(propagation = Propagation.SUPPORTS)
     * This method will use any txn that is in progress,
     * otherwise it will run outside the scope of a transaction.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public BpdDocument[] getDocumentVersionsByBPDId(long parentId) throws AlraNoException {

        // Despite its name, this method's query takes the parent document id, not a BPD id, and
        // returns every version that shares it.
        List<BpdDocument> result = getJdbcTemplate().query(
            findDocumentVersionsByIdQuery, 
            new ParameterizedRowMapper<BpdDocument>() {
                @Override
                public BpdDocument mapRow(ResultSet rs, int i) throws SQLException {
                    BpdDocument doc = createDocumentShell(rs, rs.getLong(COL_DOC_ID));
                    UserInfo author = UserCore.getUserInfoObject(BigDecimal.valueOf(rs.getLong(COL_AUTHOR_ID)));
                    doc.setAuthor(author);
                    return doc;
                }
            }, new Object[] { parentId });
        return result.toArray(new BpdDocument[result.size()]);
    }

    /**
	 * This method inserts a BpdDocument into the DB.
	 * 
	 */
    private void insertDocument(final BpdDocument doc) throws AlraNoException {

        // Version 0 stands for unset; it is never stored. It gets replaced with the highest stored
        // version for this parent plus one.
        if (doc.getVersion() == 0) {
            // You should never have a version number of 0,
            // so if you do, need to get the next version number.
            doc.setVersion(getNextVersion(doc.getParentID()));
        }

        // If the doc doesn't have a name, and it's an version of an existing doc,
        // then get the docName from the existing doc.
        if (doc.getDocName() == null && doc.getDocID() != doc.getParentID()) {
            List<String> result = getJdbcTemplate().query(
                findDocumentNameByIdQuery, 
                new ParameterizedRowMapper<String>() {
                    @Override
                    public String mapRow(ResultSet rs, int i) throws SQLException {
                        return rs.getString(COL_DOC_NAME);
                    }
                }, new Object[] { doc.getParentID() });
            // A later version whose parent row is missing fails here, before any insert is
            // attempted.
            if (result.isEmpty()) {
                throw new AlraNoException("Cannot get document name");
            }
            doc.setDocName(result.get(0));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("About to execute: " + insertDocumentQuery);
        }

        getJdbcTemplate().getJdbcOperations().update(
            insertDocumentQuery, 
            new PreparedStatementSetter() {
                public void setValues(PreparedStatement stmt) throws SQLException {
                    stmt.setLong(1, doc.getDocID());
                    // The BPD is stored by its UUID string, while parent and document ids are
                    // stored as numbers.
                    stmt.setString(2, ID.getUUID(doc.getBpdID()));
                    stmt.setLong(3, doc.getParentID());
                    stmt.setString(4, doc.getDocName());
                    stmt.setString(5, doc.getFileName());
                    stmt.setString(6, doc.getDescription());
                    stmt.setLong(7, doc.getFileType());
                    // Only the author's ID is stored.
                    stmt.setLong(8, ID.getBigDecimal(doc.getAuthor().getUserId()).longValue());
                    stmt.setInt(9, doc.getVersion());
                    stmt.setString(10, doc.getContentType());

                    // Set the document bytes for the insert.
                    byte[] data = doc.getDocumentData();
                    // Binding of the binary content is left to QueryUtil, so null or empty data is
                    // handled however that helper handles it.
                    QueryUtil.setBytes(11, stmt, data);
                }
            });
    }

    private static final String nextVersionQuery = bpdDocumentApiConfig.getNextVersionQuery();
    
    /**
     * This method gets the next version number of the document that is associated
     * with a specific parent ID.
     */
    protected int getNextVersion(long parentId) throws AlraNoException {

        List<Integer> ret = getJdbcTemplate().query(
            nextVersionQuery, 
            new ParameterizedRowMapper<Integer>() {
                @Override
                public Integer mapRow(ResultSet rs, int i) throws SQLException {
                   return rs.getInt(1);
                }
            }, parentId);
        // If the query returns no row, the result is 0, which would leave the version as 0. If the
        // query returns max 3, the result is 4. A SQL NULL max reads as 0 through getInt, giving
        // 1.
        return ret.isEmpty() ? 0 : ret.get(0) + 1; 
    }

    /**
     * This method creates a com.alvilin.data.BpdDocument object from a jdbc ResultSet
     * that has already been advanced a row.
     *
     * @param rs an instance of java.sql.ResultSet
     */
    private BpdDocument createDocument(ResultSet rs, long docId) throws SQLException, IOException {
        BpdDocument doc = new BpdDocument();
        // Both full reads and shell reads share this mapping, so the two kinds of document carry
        // the same metadata columns.
        populateDocumentShell(doc, rs, docId);

        // Get the binary into a byte[] and set it in the doc.
        doc.setDocumentData(QueryUtil.streamToBytes(rs.getBinaryStream(COL_DOCUMENT)));
        return doc;

    }

    /**
     * This method creates a com.alvilin.data.BpdDocument "shell" object
     * from a jdbc ResultSet that has already been advanced a row.  To
     * to understand "shell", see such APIs as getDocumentVersionsByBPDId,
     * and getDocumentsByBPDId.
     *
     * @param rs an instance of java.sql.ResultSet
     */
    private BpdDocument createDocumentShell(ResultSet rs, long docId) throws SQLException {
        BpdDocument doc = new BpdDocument();
        populateDocumentShell(doc, rs, docId);
        return doc;
    }

    private void populateDocumentShell(BpdDocument doc, ResultSet rs, long docId)
            throws SQLException {
        // Don't worry about getting the author user obj here.
        // Handle this in the specific code that doesn't retrieve doc contents.

        doc.setDocID(docId);
        doc.setAuthoredDTG(rs.getTimestamp(COL_AUTHORED_DTG));
        // The stored UUID string is turned back into a typed BPD ID.
        doc.setBpdID(ID.get(POType.BPD, rs.getString(COL_BPD_ID)));
        doc.setDocName(rs.getString(COL_DOC_NAME));
        doc.setFileType(rs.getLong(COL_FILETYPE));
        doc.setDescription(rs.getString(COL_DESCRIPTION));
        doc.setParentID(rs.getLong(COL_PARENT_DOC_ID));
        doc.setVersion(rs.getInt(COL_VERSION));
        doc.setFileName(rs.getString(COL_FILENAME));
        doc.setContentType(rs.getString(COL_CONTENT_TYPE));

    }

    private SimpleJdbcTemplate getJdbcTemplate() {
        // This is looked up on every call rather than cached, so it uses whatever template is
        // registered at call time.
        return Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    }
}
