/*
 * Turns a JDBC ResultSet into a resultSet element with one record element per row and one column
 * element per column, named by the upper-cased column label. While reading, it keeps a running
 * estimate of the output size and stops reading rows once that estimate or the row count passes a
 * hard limit of the current execution context. After reading, it reports both totals to that
 * context's limits. Deserialization is not supported.
 */
package com.alvilin.server.eai.engine;

import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.utility.db.QueryUtil;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.jdom.Attribute;
import org.jdom.Element;

/*
    Class: ResultSetSerializationHandler

    Description: Class to transform java.sql.ResultSet to an XML node.
*/
public class ResultSetSerializationHandler implements SerializationHandler {

    /**
     * The result set is read from its current cursor position onward, so rows already consumed by
     * the caller are not included.
     */
    public Element serialize(Object bean, String propertyName, String propertyType, String propertyDescription, BeanSerializationEngine engine) throws BeanSerializationException {
        try {
            ResultSet resultSet = (ResultSet)bean;
            Element beanNode = new Element(propertyName);
            beanNode.setAttribute("type", propertyType);
            beanNode.setAttribute("description", propertyDescription);
            beanNode.addContent(resultSet2XMLString(resultSet));
            return beanNode;
        } catch (Exception e) {
            throw new BeanSerializationException(e);
        }
    }

    public Object deserialize(Element element, Class beanClass, BeanSerializationEngine engine) throws BeanSerializationException {
        throw new UnsupportedOperationException("Method deserialize() not yet implemented.");
    }

    /**
     * maxRecords caps the rows read, and null means no cap; limit checks happen only when
     * ExecutionContextRegistry returns a context for the current call.
     */
    public static Element resultSet2XMLString(ResultSet resultSet, Integer maxRecords) throws SQLException, IOException {
        ExecutionContext execContext = ExecutionContextRegistry.getExecutionContext();
        boolean shouldCheckLimits = execContext != null;
        // A hard limit of -1 means no limit, and both stay -1 when there is no execution context.
        int dataRetrievedHardLimit = -1;
        int rowsReadHardLimit = -1;
        if(execContext != null) {
            dataRetrievedHardLimit = execContext.getLimits().getHardLimit("dataRetrieved");
            rowsReadHardLimit = execContext.getLimits().getHardLimit("rowsRead");
        }

        int currentRetrievedDataSize = 0;

        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();

        Element resultSetElement = new Element("resultSet");
        // Each element or attribute name counts 2 * (length + 2), so resultSet adds 2 * (9 + 2) =
        // 22; text and attribute values count 2 * their length.
        currentRetrievedDataSize += 2 * ("resultSet".length() + 2); // outer <>

        Element record = null;

        int recordCount=0;
        // next() is called before the other tests, and the limits are compared with totals from
        // before the current row, so the row that crosses a limit is still added; e.g. with a
        // rowsRead limit of 5, rows are read while recordCount is 0 to 5, giving 6 records.
        while ( resultSet.next() && (maxRecords == null || recordCount < maxRecords) && (!shouldCheckLimits || ((dataRetrievedHardLimit == -1 || (currentRetrievedDataSize <= dataRetrievedHardLimit)) && (rowsReadHardLimit == -1 || recordCount <= rowsReadHardLimit))) ) {
            // write out the values from this record
            record = new Element("record");
            currentRetrievedDataSize += 2 * ("record".length() + 2); // outer <>

            for (int i = 1; i <= columnCount; i++ ) {
                Element column = new Element("column");
                currentRetrievedDataSize += 2 * ("column".length() + 2); // outer <>

                // getColumnLabel gives the alias when the query sets one; upper-casing makes id
                // and ID both come out as ID.
                String columnName = metaData.getColumnLabel(i).toUpperCase();

                column.setAttribute("name", columnName);
                currentRetrievedDataSize += 2 * ("name".length() + 2); // outer <>
                currentRetrievedDataSize += 2 * columnName.length(); // attribute

                int colType = metaData.getColumnType(i);

                // BLOB and LONGVARBINARY columns are read as a byte stream and decoded with the
                // platform default charset; CLOB columns are read in full.
                String tempColumnValue = null;
                switch (colType) {
                    case Types.BLOB:
                    case Types.LONGVARBINARY:
                        byte[] data = QueryUtil.streamToBytes(resultSet.getBinaryStream(i));
                        // When streamToBytes returns null, getString is used instead, which can
                        // itself give null.
                        if(data != null)
                            tempColumnValue = new String(data);
                        else
                            tempColumnValue = resultSet.getString(i);
                        break;

                    case Types.CLOB:
                        Clob theClob = resultSet.getClob(i);
                        if(theClob != null)
                            tempColumnValue = theClob.getSubString(1, (int) theClob.length());
                        else
                            tempColumnValue = null;
                        break;

                    default:
                        tempColumnValue = resultSet.getString(i);
                }

                // A null value leaves the column element empty and adds nothing to the size
                // estimate.
                column.setText(tempColumnValue);
                if(tempColumnValue != null) {
                    currentRetrievedDataSize += 2 * tempColumnValue.length(); 
                }
                record.addContent(column);
            }
            resultSetElement.addContent(record);
            recordCount++;
        }
        // The recordCount and columnCount attributes are added after the loop, so their size is in
        // the estimate before the final check.
        String temp = Integer.toString(recordCount);
        resultSetElement.setAttribute(new Attribute("recordCount", temp));
        currentRetrievedDataSize += 2 * ("recordCount".length() + 2); // outer <>
        currentRetrievedDataSize += 2 * temp.length(); // attribute

        temp = Integer.toString(columnCount);
        resultSetElement.setAttribute(new Attribute("columnCount", temp));
        currentRetrievedDataSize += 2 * ("columnCount".length() + 2); // outer <>
        currentRetrievedDataSize += 2 * temp.length(); // attribute
        if(shouldCheckLimits) {
            // The final totals, which can exceed a hard limit by the last row added, are passed to
            // checkLimit for both measures.
            execContext.getLimits().checkLimit("dataRetrieved", currentRetrievedDataSize);
            execContext.getLimits().checkLimit("rowsRead", recordCount);
        }
        return resultSetElement;
    }

    /**
     * Overload with no row cap.
     */
    public static Element resultSet2XMLString(ResultSet resultSet) throws SQLException, IOException {
        return resultSet2XMLString(resultSet, null);
    }

}
