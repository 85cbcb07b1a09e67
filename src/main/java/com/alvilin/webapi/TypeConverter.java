/*
 * Converts between the web-service search, user, role and document objects and the internal Query,
 * QueryResult, UserGroup, User and Document types. The static initializer gathers the column
 * metadata constants by reflection into ALL_COLUMNS_LIST and fills two Mappers: one pairs XML
 * schema QNames with BusinessDataType values, the other pairs each column constant with its
 * internal column key. A search goes in through toInternalQuery, which rewrites business data
 * column names to their type-qualified form before turning every column into an internal key.
 * Results come back through fromInternalQueryResult, which builds column metadata from the same
 * Query, reads each row map by internal key, turns BigDecimal values into long, int or double, and
 * finally strips the type from business data column names. The overloads without an alias list
 * first fetch the searchable business data aliases from the search delegate, so every such call
 * makes a remote lookup.
 */
package com.alvilin.webapi;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.data.DocumentShell;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.BusinessDataUtil;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.Query.BusinessDataColumn;
import com.alvilin.psapi.data.Query.BusinessDataConstraint;
import com.alvilin.psapi.data.Query.Column;
import com.alvilin.psapi.data.Query.Constraint;
import com.alvilin.psapi.data.Query.Operator;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.utility.collections.Mapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * Every member is static; the protected constructor blocks plain instantiation from outside the
 * package but still lets subclasses exist.
 */
public class TypeConverter
{
   /**
    * Used only by getBusinessDataAliases, and only at FINE level.
    */
   private static Logger logger = Logger.getLogger( WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages" );
   private static final String CLASS_NAME = TypeConverter.class.getName();

   /**
    * Returned by getUserMembership for a null id or a null delegate result; Collections.emptyList
    * is immutable, so callers must not add to the collection they get back.
    */
   private static List<UserGroup> EMPTY_USER_GROUP_LIST = Collections.emptyList();
   /**
    * Shared zero-length result of fromInternalUserGroups for null input.
    */
   private static Role[] EMPTY_ROLE_ARRAY = new Role[0];

   /**
    * Unmodifiable, but its order is undefined because getConstants collects each interface's
    * constants into a HashSet.
    */
   public static final List<SearchColumnMetaData> ALL_COLUMNS_LIST;
   /**
    * Maps XML schema type QNames to BusinessDataType values and back; DATE and TIME are not
    * registered here and are handled directly in businessDataTypeToQName and
    * qNameToBusinessDataType.
    */
   private static final Mapper<QName, BusinessDataType> businessDataTypeMapper;
   /**
    * Builds the "type.name" key of a web-service column, e.g. type "Task" and name "Id" give
    * "Task.Id"; it must match the metadata key below for a column lookup to succeed.
    */
   private static Mapper.KeyProvider<SearchColumn> searchColumnKeyProvider;
   /**
    * Same "type.name" key for metadata constants, so ProcessColumns.NAME ("Process.Name") and
    * ProcessInstanceColumns.NAME ("ProcessInstance.Name") stay distinct.
    */
   private static Mapper.KeyProvider<SearchColumnMetaData> searchColumnMetaDataKeyProvider;
   /**
    * Pairs every non-business-data column constant with its internal column key, e.g.
    * TaskColumns.ID with "taskId"; a column missing here cannot be converted in either direction.
    */
   private static Mapper<SearchColumnMetaData, String> columnMapper;


   protected TypeConverter()
   {
   }

   /**
    * The type is stored as the SearchableType's string value, matching the plain type strings such
    * as "BusinessData" that the rest of the class compares against.
    */
   public static SearchColumn newSearchColumn( String columnName, SearchableType type )
   {
      SearchColumn col = new SearchColumn();
      col.setName( columnName );
      col.setType( type.getValue() );
      return col;
   }

   /**
    * Same as the five-argument form with a null display name.
    */
   public static SearchColumnMetaData newSearchColumnMetaData( String type, String name, QName valueType, boolean usableInSearchCondition )
   {
      return newSearchColumnMetaData( type, name, null, valueType, usableInSearchCondition );
   }

   public static SearchColumnMetaData newSearchColumnMetaData( String type, String name, String displayName, QName valueType, boolean usableInSearchCondition )
   {
      return new SearchColumnMetaData( type, name, displayName, valueType, usableInSearchCondition );
   }

   /**
    * QNames in the W3C XML Schema namespace; conversions compare them with equals, so only the
    * namespace and local part matter.
    */
   public interface XMLSchemaTypes
   {
      public static final QName STRING = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "string" );
      public static final QName LONG = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "long" );
      public static final QName INT = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "int" );
      public static final QName DATE_TIME = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "dateTime" );
      public static final QName BOOLEAN = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "boolean" );
      public static final QName DOUBLE = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "double" );
      public static final QName ANY_SIMPLE_TYPE = new QName( XMLConstants.W3C_XML_SCHEMA_NS_URI, "anySimpleType" );
   }

   /**
    * Public static SearchColumnMetaData fields of these three interfaces are found by
    * getConstants; a new constant must also be added to columnMapper or toInternalColumnKey and
    * fromInternalColumnName will throw for it.
    */
   public interface ProcessColumns
   {
      public static final SearchColumnMetaData NAME = newSearchColumnMetaData( "Process", "Name", XMLSchemaTypes.STRING, true );
   }

   /**
    * All constants here use the type "ProcessInstance", which becomes the prefix of their mapper
    * key.
    */
   public interface ProcessInstanceColumns
   {
      public static final SearchColumnMetaData NAME = newSearchColumnMetaData( "ProcessInstance", "Name", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData ID = newSearchColumnMetaData( "ProcessInstance", "Id", XMLSchemaTypes.LONG, true );
      public static final SearchColumnMetaData STATUS = newSearchColumnMetaData( "ProcessInstance", "Status", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData DUE_DATE = newSearchColumnMetaData( "ProcessInstance", "DueDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData SNAPSHOT = newSearchColumnMetaData( "ProcessInstance", "Snapshot", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData PROCESS_APP = newSearchColumnMetaData( "ProcessInstance", "ProcessApp", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData CREATE_DATE = newSearchColumnMetaData( "ProcessInstance", "CreateDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData MODIFY_DATE = newSearchColumnMetaData( "ProcessInstance", "ModifyDate", XMLSchemaTypes.DATE_TIME, true );
   }

   /**
    * The type "Task" prefixes every mapper key here, e.g. "Task.AssignedToRole"; toResultRow
    * matches the name "AssignedToRole" to strip the process prefix from role names.
    */
   public interface TaskColumns
   {
      public static final SearchColumnMetaData ID = newSearchColumnMetaData( "Task", "Id", XMLSchemaTypes.LONG, true );
      public static final SearchColumnMetaData ACTIVITY = newSearchColumnMetaData( "Task", "Activity", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData ASSIGNED_TO_ROLE = newSearchColumnMetaData( "Task", "AssignedToRole", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData ASSIGNED_TO_USER = newSearchColumnMetaData( "Task", "AssignedToUser", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData CLOSED_BY = newSearchColumnMetaData( "Task", "ClosedBy", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData CLOSED_DATE = newSearchColumnMetaData( "Task", "ClosedDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData DUE_DATE = newSearchColumnMetaData( "Task", "DueDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData PRIORITY = newSearchColumnMetaData( "Task", "Priority", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData READ_DATE = newSearchColumnMetaData( "Task", "ReadDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData RECEIVED_DATE = newSearchColumnMetaData( "Task", "ReceivedDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData SENT_DATE = newSearchColumnMetaData( "Task", "SentDate", XMLSchemaTypes.DATE_TIME, true );
      public static final SearchColumnMetaData STATUS = newSearchColumnMetaData( "Task", "Status", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData SUBJECT = newSearchColumnMetaData( "Task", "Subject", XMLSchemaTypes.STRING, true );
      public static final SearchColumnMetaData RECEIVED_FROM = newSearchColumnMetaData( "Task", "ReceivedFrom", XMLSchemaTypes.STRING, true );
   }

   /**
    * Reading the interface constants here also initializes those interfaces, whose fields call
    * newSearchColumnMetaData.
    */
   static
   {
      List<SearchColumnMetaData> columns = new ArrayList<SearchColumnMetaData>();
      // Only fields whose declared type is exactly SearchColumnMetaData and that are public and
      // static are collected.
      columns.addAll( getConstants( ProcessColumns.class, SearchColumnMetaData.class ) );
      columns.addAll( getConstants( ProcessInstanceColumns.class, SearchColumnMetaData.class ) );
      columns.addAll( getConstants( TaskColumns.class, SearchColumnMetaData.class ) );
      ALL_COLUMNS_LIST = Collections.unmodifiableList( columns );

      // Both sides use the default key provider; the last two arguments pair ANY_SIMPLE_TYPE with
      // UNKNOWN, the same pair added explicitly below.
      businessDataTypeMapper = new Mapper<QName, BusinessDataType>( new Mapper.DefaultKeyProvider(), new Mapper.DefaultKeyProvider(), XMLSchemaTypes.ANY_SIMPLE_TYPE, BusinessDataType.UNKNOWN );
      businessDataTypeMapper.add( XMLSchemaTypes.STRING, BusinessDataType.STRING );
      businessDataTypeMapper.add( XMLSchemaTypes.INT, BusinessDataType.INTEGER );
      businessDataTypeMapper.add( XMLSchemaTypes.DOUBLE, BusinessDataType.DECIMAL );
      businessDataTypeMapper.add( XMLSchemaTypes.BOOLEAN, BusinessDataType.BOOLEAN );
      businessDataTypeMapper.add( XMLSchemaTypes.ANY_SIMPLE_TYPE, BusinessDataType.UNKNOWN );

      // Anonymous key provider for incoming SearchColumn objects, used by toInternalColumnKey to
      // find the internal key by external key string.
      searchColumnKeyProvider = new Mapper.KeyProvider<SearchColumn>()
      {
         public String getKey( SearchColumn t )
         {
            return t.getType()+"."+t.getName();
         }
      };

      searchColumnMetaDataKeyProvider = new Mapper.KeyProvider<SearchColumnMetaData>()
      {
         public String getKey( SearchColumnMetaData t )
         {
            return t.getType()+"."+t.getName();
         }
      };

      // The external side is keyed by searchColumnMetaDataKeyProvider, so a SearchColumn with the
      // same type and name as a constant resolves to the same entry.
      columnMapper = new Mapper<SearchColumnMetaData, String>( searchColumnMetaDataKeyProvider, new Mapper.DefaultKeyProvider() );
      columnMapper.add( ProcessColumns.NAME, "bpdName" );
      columnMapper.add( ProcessInstanceColumns.ID, "instanceId" );
      columnMapper.add( ProcessInstanceColumns.NAME, "instanceName" );
      columnMapper.add( ProcessInstanceColumns.STATUS, "instanceStatus" );
      columnMapper.add( ProcessInstanceColumns.DUE_DATE, "instanceDueDate" );
      columnMapper.add( ProcessInstanceColumns.SNAPSHOT, "instanceSnapshot" );
      columnMapper.add( ProcessInstanceColumns.PROCESS_APP, "instanceProcessApp" );
      columnMapper.add( ProcessInstanceColumns.CREATE_DATE, "instanceCreateDate" );
      columnMapper.add( ProcessInstanceColumns.MODIFY_DATE, "instanceModifyDate" );
      columnMapper.add( TaskColumns.ID, "taskId" );
      columnMapper.add( TaskColumns.ASSIGNED_TO_USER, "assignedToUser" );
      columnMapper.add( TaskColumns.ACTIVITY, "taskActivityName" );
      columnMapper.add( TaskColumns.ASSIGNED_TO_ROLE, "assignedToRole" );
      columnMapper.add( TaskColumns.CLOSED_BY, "taskClosedBy" );
      columnMapper.add( TaskColumns.CLOSED_DATE, "taskClosedDate" );
      columnMapper.add( TaskColumns.DUE_DATE, "taskDueDate" );
      columnMapper.add( TaskColumns.PRIORITY, "taskPriority" );
      columnMapper.add( TaskColumns.READ_DATE, "taskReadTime" );
      columnMapper.add( TaskColumns.RECEIVED_DATE, "taskReceivedDate" );
      columnMapper.add( TaskColumns.SENT_DATE, "taskSentTime" );
      columnMapper.add( TaskColumns.STATUS, "taskStatus" );
      columnMapper.add( TaskColumns.SUBJECT, "taskSubject" );
      columnMapper.add( TaskColumns.RECEIVED_FROM, "taskReceivedFrom" );
   }

   /**
    * Rebuilds a web-service Search from an internal Query: organization, result columns,
    * constraints and at most two sort orderings. Returns null for a null query and throws
    * AlraNoException for an organization other than "byTask" or "byInstance".
    */
   public static Search fromInternalQuery( Query query ) throws AlraNoException
   {
      if( query == null )
         return null;

      Search wsQuery = new Search();

      if( "byTask".equals( query.getOrganization() ) )
         wsQuery.setOrganizedByType( "Task" );
      else if( "byInstance".equals( query.getOrganization() ) )
         wsQuery.setOrganizedByType( "ProcessInstance" );
      else
         throw new AlraNoException( "Unrecognized organization type: " + query.getOrganization() );

      // A raw collection; each element is cast to Column, so any other element type fails with
      // ClassCastException.
      Collection allColumns = query.getAllColumns();
      // A null column collection yields an empty array, never a null one; conditions below follow
      // the same rule.
      if( allColumns == null )
         wsQuery.setColumns( new SearchColumn[0] );
      else
      {
         SearchColumn[] columns = new SearchColumn[allColumns.size()];
         int i = 0;
         for( Object columnObj : allColumns )
         {
            Column coreColumn = (Column) columnObj;
            // Business data columns keep their alias as display name; other columns go through the
            // mapper and throw if unmapped.
            columns[i++] = fromInternalColumn( coreColumn );
         }
         wsQuery.setColumns( columns );
      }

      Collection coreConstraints = query.getConstraints();
      if( coreConstraints == null )
         wsQuery.setConditions( new SearchCondition[0] );
      else
      {
         SearchCondition[] constraints = new SearchCondition[coreConstraints.size()];
         int i = 0;
         for( Object obj : coreConstraints )
         {
            Constraint constrCore = (Constraint) obj;
            constraints[i++] = fromInternalConstraint( constrCore );
         }
         wsQuery.setConditions( constraints );
      }

      // Counting first sizes the array to the number of complete sort specs; a sort column without
      // an order, or an order without a column, is dropped. With only the second spec complete,
      // count is 1 and it is written at index 0.
      int count = 0;
      if( query.getFirstSortColumn() != null && query.getFirstSortColumnOrder() != null )
         count++;
      if( query.getSecondSortColumn() != null && query.getSecondSortColumnOrder() != null )
         count++;
      SearchOrdering[] orderBy = new SearchOrdering[count];
      int pos = 0;
      if( query.getFirstSortColumn() != null && query.getFirstSortColumnOrder() != null )
      {
         // Only the exact string "ASC" gives ASCENDING; every other order string becomes
         // DESCENDING.
         orderBy[pos++] = new SearchOrdering( fromInternalColumn( query.getFirstSortColumn() ), "ASC".equals( query.getFirstSortColumnOrder() ) ? SearchOrder.ASCENDING : SearchOrder.DESCENDING );
      }
      if( query.getSecondSortColumn() != null && query.getSecondSortColumnOrder() != null )
      {
         orderBy[pos] = new SearchOrdering( fromInternalColumn( query.getSecondSortColumn() ), "ASC".equals( query.getSecondSortColumnOrder() ) ? SearchOrder.ASCENDING : SearchOrder.DESCENDING );
      }
      wsQuery.setOrderBy( orderBy );

      return wsQuery;
   }

   private static SearchColumn fromInternalColumn( Column coreColumn )
   {
      //business data columns keep their plain name and carry the alias as display name
      SearchColumn column;
      if( coreColumn instanceof BusinessDataColumn )
         column = new SearchColumn( "BusinessData", BusinessDataUtil.extractPureName( coreColumn.getSearchResultKey() ), ((BusinessDataColumn)coreColumn).getAlias() );
      else
         column = fromInternalColumnName( coreColumn.getName() );
      return column;
   }

   /**
    * Converts the input search into a {@link Query} object.
    * @return query object.  Returns null if search is null.
    * @throws IllegalArgumentException if search is not specified properly.  This can occur if the search
    * does not specify a valid organized-by type, has a null column or a column of an unsupported type,
    * or has a null condition. Note that value or operator can be null.
    */
   public static Query toInternalQuery( Search search, List<BusinessDataAlias> aliases ) throws AlraNoException
   {
      if( search == null )
         return null;

      Query query = Query.createEmpty();
      // The same default date-time format is used by toConditionValue, so Date and Calendar
      // condition values are written in the format the query is told to expect.
      query.setUserDateTimeFormat( getDefaultDateTimeFormat() );
      // The organized-by check is case-sensitive, unlike the column type checks below, which use
      // equalsIgnoreCase.
      if( "ProcessInstance".equals( search.getOrganizedByType() ) )
      {
         query.setOrganization( "byInstance" );
      }
      else if( "Task".equals( search.getOrganizedByType() ) )
      {
         query.setOrganization( "byTask" );
      }
      else
      {
         throw new IllegalArgumentException( "Search must specify either ProcessInstance or Task for OrganizedByType" );
      }
      SearchColumn[] columns = search.getColumns();
      if( columns != null )
      {
         for( SearchColumn column : columns )
         {
            // Rewrites the column name in place before any key lookup; the caller's SearchColumn
            // is changed.
            correctSearchColumnForInternal( column, aliases );
            validateColumn( column );
            // Both "ProcessInstance" and "Process" columns become instance results; the mapper key
            // keeps them apart.
            if( "ProcessInstance".equalsIgnoreCase( column.getType() ) || "Process".equalsIgnoreCase( column.getType() ) )
               query.addInstanceResult( toInternalColumnKey( column, aliases ) );
            else if( "Task".equalsIgnoreCase( column.getType() ) )
               query.addTaskResult( toInternalColumnKey( column, aliases ) );
            else if( "BusinessData".equalsIgnoreCase( column.getType() ) )
            {
               // By now the name is type-qualified, because correctSearchColumnForInternal has run
               // on this column.
               String pureName = column.getName();
               query.addBusinessDataResult( pureName, column.getDisplayName() );
            }
            else
               throw new IllegalArgumentException( "Unsupported column type '" + column.getClass() + "'." );
         }
      }
      SearchCondition[] constraints = search.getConditions();
      if( constraints != null )
      {
         for( SearchCondition constraint : constraints )
         {
            validateConstraint( constraint );
            Object value = constraint.getValue();
            SearchColumn column = constraint.getColumn();
            // The condition column is corrected separately from the result columns; rerunning the
            // correction on a column that is already qualified changes nothing because it first
            // checks containsType.
            correctSearchColumnForInternal( column, aliases );
            if( "BusinessData".equalsIgnoreCase( column.getType() ) )
            {
               // Business data constraints are added as pure name plus type, both split back out
               // of the qualified name.
               query.addBusinessDataConstraint( BusinessDataUtil.extractPureName( column.getName() ), BusinessDataUtil.extractBDTypeFromName( column.getName() ), toInternalOperator( constraint.getOperator() ), toConditionValue( value ) );
            }
            else
            {
               // A null condition value becomes the empty string through toConditionValue, and a
               // null operator stays null.
               query.addConstraint( toInternalColumnKey( constraint.getColumn(), aliases ), toInternalOperator( constraint.getOperator() ), toConditionValue( value ) );
            }
         }
      }
      // Only the first two orderings are read; further entries are ignored and a null entry at
      // index 0 or 1 is skipped.
      if( search.getOrderBy() != null && search.getOrderBy().length > 0 )
      {
         if( search.getOrderBy().length > 0 && search.getOrderBy()[0] != null )
         {
            SearchColumn column = search.getOrderBy()[0].getColumn();
            correctSearchColumnForInternal( column, aliases );
            validateColumn( column );
            SearchOrder order = search.getOrderBy()[0].getOrder();
            if( "BusinessData".equalsIgnoreCase( column.getType() ) )
               query.setFirstSortColumn( column.getName() );//business data columns are sorted by name, not by key
            else
               query.setFirstSortColumn( toInternalColumnKey( column, aliases ) );
            // Only the value "ASCENDING" maps to "ASC"; any other order value becomes "DESC".
            query.setFirstSortColumnOrder( "ASCENDING".equals( order.getValue() ) ? "ASC" : "DESC" );
         }
         if( search.getOrderBy().length > 1 && search.getOrderBy()[1] != null )
         {
            SearchColumn column = search.getOrderBy()[1].getColumn();
            correctSearchColumnForInternal( column, aliases );
            validateColumn( column );
            SearchOrder order = search.getOrderBy()[1].getOrder();
            if( "BusinessData".equalsIgnoreCase( column.getType() ) )
               query.setSecondSortColumn( column.getName() );//business data columns are sorted by name, not by key
            else
               query.setSecondSortColumn( toInternalColumnKey( column, aliases ) );
            query.setSecondSortColumnOrder( "ASCENDING".equals( order.getValue() ) ? "ASC" : "DESC" );
         }
      }
      return query;
   }
   /**
    * Corrects the business data column/alias name during search; this method should always be called before calling {@link #toInternalColumnKey} method
    */
   private static void correctSearchColumnForInternal( SearchColumn column, List<BusinessDataAlias> aliases ) throws AlraNoException
   {
      //if the alias name does not contain the type, add the type to the name
      //Assume the type of a BO if there is no matching alias; this will allow for create a BO if you don't know the type just by giving the name.
      if( "BusinessData".equalsIgnoreCase( column.getType() ) )
      {
         if( !BusinessDataUtil.containsType( column.getName() ) )
         {
            boolean foundAliasName = false;
            for( BusinessDataAlias alias : aliases )
            {
               if( alias.getName().equals( column.getName() ) )
               {
                  // Builds the qualified name from the column's own name plus the alias type, e.g.
                  // an alias "amount" of type DECIMAL gives the DECIMAL-qualified form of
                  // "amount".
                  column.setName( new BusinessDataAlias( column.getName(), alias.getType() ).getTypeQualifiedVariableName() );
                  foundAliasName = true;
                  break;
               }
            }
            if( !foundAliasName )
            {
               // assume UNKNOWN type if there is no such alias
               column.setName( new BusinessDataAlias( column.getName(), BusinessDataType.UNKNOWN ).getTypeQualifiedVariableName() );
            }
         }
      }
   }

   /**
    * Reverse of the internal correction: removes the type from a business data name so callers see
    * the plain alias name; it mutates the metadata object.
    */
   private static void correctSearchColumnForExternal( SearchColumnMetaData column )
   {
      if( "BusinessData".equalsIgnoreCase( column.getType() ) )
      {
         if( BusinessDataUtil.containsType( column.getName() ) )
            column.setName( BusinessDataUtil.removeBDTypeFromName( column.getName() ) );
      }
   }

   /**
    * The array must be non-null; each element is corrected in place.
    */
   private static void correctSearchColumnsForExternal( SearchColumnMetaData[] columns )
   {
      for( SearchColumnMetaData column : columns )
         correctSearchColumnForExternal( column );
   }

   private static void validateColumn( SearchColumn column ) throws IllegalArgumentException
   {
      if( column == null )
         throw new IllegalArgumentException( "Column is null." );
   }

   private static void validateConstraint( SearchCondition constraint ) throws IllegalArgumentException
   {
      if( constraint == null )
         throw new IllegalArgumentException( "Constraint is null." );
   }

   /** Converts a {@link com.alvilin.psapi.data.QueryResult} into a {@link SearchResults} object. Returns null if queryResult is null.
    * @return SearchResults with the converted data
    */
   public static SearchResults fromInternalQueryResult( QueryResult queryResult, Query query, List<BusinessDataAlias> aliases, ClientInfo clientInfo ) throws AlraNoException
   {
      if( queryResult == null )
         return null;

      SearchResults result = new SearchResults();
      result.setColumns( new SearchColumnMetaData[0] );

      // Unmapped non-business-data columns are left out here, so the number of result columns can
      // be smaller than the query's column count.
      SearchColumnMetaData[] columns = getSearchColumnMetaDataFromQuery( query, aliases );
      result.setColumns( columns );

      // The array is sized from getResults, and the loop walks the same collection, so every slot
      // is filled.
      SearchResultRow[] rows = new SearchResultRow[queryResult.getResults().size()];
      int i = 0;
      for( Map<String, Object> rowMap : queryResult.getResults() )
      {
         rows[i++] = toResultRow( rowMap, columns, clientInfo );
      }
      result.setRows( rows );
      // The total comes from getCount, not from the number of rows built here.
      result.setTotalRowCount( queryResult.getCount() );

      // Names are stripped of their type only after the rows are built, so row lookups use the
      // names exactly as getSearchColumnMetaDataFromQuery produced them.
      correctSearchColumnsForExternal( result.getColumns() );

      return result;
   }

   /**
    * Converts a result map into a {@link SearchResultRow}.
    * The map has Object values for the String column keys, e.g. taskIds, processState, processName. The row keeps an ordered
    * list of Object values, in the order of the given columns.
    * @return SearchResultRow
    */
   private static SearchResultRow toResultRow( Map<String, Object> map, SearchColumnMetaData[] columns, ClientInfo clientInfo )
   {
      Object[] array = new Object[columns.length];
      int i = 0;
      for( SearchColumnMetaData column : columns )
      {
         Object value;

         // for a date business data column, read the businessData.<name> date entry out of the map;
         // the date entry takes precedence, then the time entry.
         if( "BusinessData".equalsIgnoreCase( column.getType() ) && XMLSchemaTypes.DATE_TIME.equals( column.getValueType() ) )
         {
            // A DATE_TIME business data column may be stored as either DATE or TIME, because both
            // map to DATE_TIME; the DATE key is tried first, then the TIME key.
            String dateKey =  "businessData." + new BusinessDataAlias( column.getName(), BusinessDataType.DATE ).getTypeQualifiedVariableName();
            value = map.get( dateKey );
            if( value == null )
            {
               String timeKey = "businessData." + new BusinessDataAlias( column.getName(), BusinessDataType.TIME ).getTypeQualifiedVariableName();
               value = map.get( timeKey );
            }
         }
         else
         {
            //get value of a non-date business data or other type for the column by key, which is a composite internal column name
            value = map.get( toInternalColumnKey( column ) );

            //check to see if this is a boolean value
            if( XMLSchemaTypes.BOOLEAN.equals( column.getValueType() ) && (value instanceof String) )
            {
               // convert string to Boolean
               value = stringToBoolean( (String)value );
            }
            
            // strip the <bpdName>: from the role name if the role is being referenced by a business process
            if( "AssignedToRole".equals( column.getName() ) && (value instanceof String) )
            {
               // Applied only to String values in the AssignedToRole column, which shares its name
               // across the whole type set, so a business data column with that name would also be
               // affected.
               value = com.alvilin.client.persistence.UserGroup.extractDisplayNameFromGroupName( (String)value );
            }
         }
         // Numbers arrive as BigDecimal and are narrowed according to the column's value type.
         array[i++] = convertToWSSupportedType( value, column.getValueType() );
      }
      return new SearchResultRow( null, array );
   }

   /** Converts a string value to Boolean object.
     *  Returns null if a string value is null.
     * @return true or false based on a String value if it satisfies Boolean.parseBoolean or equals to 1 or T.
     */
   public static Boolean stringToBoolean( String str )
   {
      if( str == null )
         return null;
      str = str.trim();
      return Boolean.valueOf( str.equals( "1" ) || str.equalsIgnoreCase( "T" ) || Boolean.parseBoolean( str ) );
   }

   /**
    * The query must be non-null; the assert only checks that when assertions are enabled. Business
    * data columns take their type from the qualified result key and are usable in conditions only
    * when their pure name matches a known alias. Other columns are looked up by result key and
    * skipped when unmapped.
    */
   public static SearchColumnMetaData[] getSearchColumnMetaDataFromQuery( Query query, List<BusinessDataAlias> aliases ) throws AlraNoException
   {
      assert query != null;
      List<SearchColumnMetaData> columns = new ArrayList<SearchColumnMetaData>();
      for( Column col : (Collection<Column>)query.getAllColumns() )
      {
         SearchColumnMetaData column = null;
         if( col instanceof BusinessDataColumn )
         {
            BusinessDataColumn bdCol = (BusinessDataColumn)col;
            String name = BusinessDataUtil.extractPureName( bdCol.getSearchResultKey() );
            // The display name is the column's alias, and the value type is derived from the
            // BusinessDataType extracted from the result key, e.g. TIME gives DATE_TIME.
            column = newSearchColumnMetaData( "BusinessData", name,
               bdCol.getAlias(), businessDataTypeToQName( BusinessDataUtil.extractBDTypeFromName( bdCol.getSearchResultKey() ) ), iaAlias( name, aliases ) );
         }
         else
         {
            if( columnMapper.hasMappingForInternalValue( col.getSearchResultKey() ) )
               column = columnMapper.toExternalValue( col.getSearchResultKey() );
            else
            {
               // skip columns without a mapping
               continue;
            }
         }
         columns.add( column );
      }
      return columns.toArray( new SearchColumnMetaData[columns.size()] );
   }

   /**
    * Builds a web-service condition from an internal constraint. Business data constraints keep
    * the raw internal column name and no display name; other columns are resolved through the
    * mapper and throw if unmapped. The operator is carried as its string value, null stays null,
    * and the value is copied unchanged.
    */
   public static SearchCondition fromInternalConstraint( Constraint constraintCore )
   {
      SearchCondition constraint = new SearchCondition();
      SearchColumn column;
      if( constraintCore instanceof BusinessDataConstraint )
         column = new SearchColumn( "BusinessData", constraintCore.getColumnName(), null );
      else
         column = fromInternalColumnName( constraintCore.getColumnName() );
      constraint.setColumn( column );
      constraint.setOperator( constraintCore.getOperator() != null ? fromInternalOperator( constraintCore.getOperator() ).getValue() : null );
      constraint.setValue( constraintCore.getValue() );
      return constraint;
   }

   /**
    * Maps the six supported internal operators one to one; null gives null and any other operator
    * throws IllegalArgumentException.
    */
   public static SearchOperator fromInternalOperator( Operator operator )
   {
      if( operator == null )
         return null;
      if( Operator.CONTAINS.equals( operator ) )
         return SearchOperator.CONTAINS;
      else if( Operator.EQUALS.equals( operator ) )
         return SearchOperator.EQUALS;
      else if( Operator.GREATER_THAN.equals( operator ) )
         return SearchOperator.GREATER_THAN;
      else if( Operator.LESS_THAN.equals( operator ) )
         return SearchOperator.LESS_THAN;
      else if( Operator.NOT_EQUALS.equals( operator ) )
         return SearchOperator.NOT_EQUALS;
      else if( Operator.STARTS_WITH.equals( operator ) )
         return SearchOperator.STARTS_WITH;
      else
         throw new IllegalArgumentException( "Operator " + operator + " is not supported." );
   }

   /**
    * Parses the string through SearchOperator.fromValue, then applies the same one-to-one mapping.
    */
   public static Query.Operator toInternalOperator( String wsOperator )
   {
      return toInternalOperator( SearchOperator.fromValue( wsOperator ) );
   }

   /**
    * Inverse of fromInternalOperator: null gives null, the six known operators map directly, and
    * anything else throws.
    */
   public static Query.Operator toInternalOperator( SearchOperator operator )
   {
      if( operator == null )
         return null;
      if( operator.equals( SearchOperator.CONTAINS ) )
         return Query.Operator.CONTAINS;
      else if( operator.equals( SearchOperator.EQUALS ) )
         return Query.Operator.EQUALS;
      else if( operator.equals( SearchOperator.GREATER_THAN ) )
         return Query.Operator.GREATER_THAN;
      else if( operator.equals( SearchOperator.LESS_THAN ) )
         return Query.Operator.LESS_THAN;
      else if( operator.equals( SearchOperator.NOT_EQUALS ) )
         return Query.Operator.NOT_EQUALS;
      else if( operator.equals( SearchOperator.STARTS_WITH ) )
         return Query.Operator.STARTS_WITH;
      else
         throw new IllegalArgumentException( "Operator " + operator + " is not supported." );
   }

   /**
    * Only BigDecimal values are changed; all other values, including null, pass through as they
    * are. For example 42 with no target type becomes Long 42, since 42.0 minus 42 is 0, while 2.5
    * becomes Double 2.5, since 2.5 minus 2 is 0.5.
    */
   private static Object convertToWSSupportedType( Object value, QName toType )
   {
      if( value == null )
         return null;
      
      //convert value properly to WS supported type
      if( value instanceof BigDecimal )
      {
         BigDecimal bdValue = (BigDecimal)value;
         // With assertions off, longValue drops any fraction without error.
         if( XMLSchemaTypes.LONG.equals( toType ) )
         {
            assert bdValue.doubleValue() - bdValue.longValue() == 0; //should not be fractional for that type
            return bdValue.longValue();
         }
         else if( XMLSchemaTypes.INT.equals( toType ) )
         {
            // intValue keeps only the low 32 bits of the integer part, so a value outside int
            // range is not preserved.
            return bdValue.intValue();
         }
         else if( XMLSchemaTypes.DOUBLE.equals( toType ) )
         {
            assert bdValue.doubleValue() - bdValue.longValue() == 0; //should not be fractional for that type
            return bdValue.doubleValue();
         }
         else if( XMLSchemaTypes.ANY_SIMPLE_TYPE.equals( toType ) || toType == null )
         {
            if( bdValue.doubleValue() - bdValue.longValue() == 0 ) //whole numbers become long
               return bdValue.longValue();
            else
               return bdValue.doubleValue();
         }
         else
         {
            // Any other target type, such as STRING or DATE_TIME, is rejected with
            // IllegalArgumentException, after a failing assert when assertions are enabled.
            assert false : "toType is incorrect";
            throw new IllegalArgumentException( "toType is incorrect" );
         }
      }
      return value;
   }

   /**
    * Business data columns give the type-qualified name without the "businessData." prefix, with
    * the type from the matching alias or UNKNOWN. Other columns are looked up by their "type.name"
    * key, e.g. "Task"/"Id" gives "taskId", and throw when no mapping exists.
    */
   public static String toInternalColumnKey( SearchColumn column, Collection<BusinessDataAlias> aliases )
   {
      if( "BusinessData".equalsIgnoreCase( column.getType() ) )
         return toInternalBusinessDataColumnKey( column.getName(), findBusinessDataTypeFor( column.getName(), aliases ) );
      else
      {
         String internalColumn = columnMapper.toInternalValueByExternalKey( searchColumnKeyProvider.getKey( column ) );
         if( internalColumn == null )
            throw new IllegalArgumentException( "Cannot find internal column for search solumn '" + column + "'" );
         return internalColumn;
      }
   }

   /**
    * Returns the internal column key for the column.
    * @return internal column key
    * @throws IllegalArgumentException if no internal column is mapped for a non business data column
    */
   public static String toInternalColumnKey( SearchColumnMetaData column )
   {
      if( "BusinessData".equalsIgnoreCase( column.getType() ) )
         return toInternalBusinessDataColumnKey( column.getName(), column.getValueType() );
      else
      {
         String internalColumn = columnMapper.toInternalValue( column );
         if( internalColumn == null )
            throw new IllegalArgumentException( "Cannot find internal column for search solumn '" + column + "'" );
         return internalColumn;
      }
   }

   /**
    * The QName is turned into a BusinessDataType first, so DATE_TIME always gives the
    * DATE-qualified key.
    */
   public static String toInternalBusinessDataColumnKey( String name, QName qName )
   {
      return "businessData." + new BusinessDataAlias( name, qNameToBusinessDataType( qName ) ).getTypeQualifiedVariableName();
   }

   /**
    * No "businessData." prefix is added here.
    */
   public static String toInternalBusinessDataColumnKey( String name, BusinessDataType type )
   {
      return new BusinessDataAlias( name, type ).getTypeQualifiedVariableName();
   }

   /**
    * A key with the "businessData." prefix becomes a business data column named by the rest of the
    * key; any other key is reverse-mapped, e.g. "taskId" gives "Task"/"Id". Unknown keys throw
    * IllegalArgumentException, after a failing assert when assertions are enabled.
    */
   public static SearchColumn fromInternalColumnName( String internalColumnKey )
   {
      SearchColumn outerCol = null;
      if( internalColumnKey.startsWith( "businessData." ) )
         outerCol = newSearchColumn( internalColumnKey.substring( "businessData.".length() ), SearchableType.BusinessData );
      else
      {
         SearchColumnMetaData searchColumnMetaData = columnMapper.toExternalValueByInternalKey( internalColumnKey );
         if( searchColumnMetaData != null )
            outerCol = new SearchColumn( searchColumnMetaData.getType(), searchColumnMetaData.getName(), searchColumnMetaData.getDisplayName() );
      }
      if( outerCol == null )
      {
         assert false;
         throw new IllegalArgumentException( "Invalid column '" + internalColumnKey + "', the mapping for the column is not defined." );
      }
      return outerCol;
   }

   /**
    * -1 is the sentinel for no value, so toBigDecimal(-1) gives null and fromBigDecimal(null)
    * gives -1; a real -1 cannot pass through as a number.
    */
   public static BigDecimal toBigDecimal( long value )
   {
      return value != -1 ? new BigDecimal( value ) : null;
   }

   public static long fromBigDecimal( BigDecimal value )
   {
      return ( value != null ? value.longValue() : -1 );
   }

   /**
    * The list has one element per input value, with null wherever the input was -1.
    */
   public static List<BigDecimal> toBigDecimal( long[] values )
   {
      if( values == null )
         return null;

      List<BigDecimal> longValues = new ArrayList<BigDecimal>( values.length );
      for( long value : values )
         longValues.add( toBigDecimal( value ) );

      return longValues;
   }

   /**
    * Membership is looked up through the user group delegate only when addMembership is true;
    * otherwise the user gets an empty role array.
    */
   public static User fromInternalUser( com.alvilin.psapi.data.User user, boolean addMembership ) throws AlraNoException
   {
      if( user == null )
         return null;
      User wsUser = new User();
      wsUser.setId( user.getUserID() );
      wsUser.setName( user.getUserName() );
      if( addMembership )
         wsUser.setRoleMemberships( fromInternalUserGroups( getUserMembership( toBigDecimal( user.getUserID() ) ) ) );
      else
         wsUser.setRoleMemberships( new Role[0] );
      return wsUser;
   }

   // looks up the user name by id when the UserInfo does not carry one
   public static User fromInternalUser( UserInfo user, boolean addMembership ) throws AlraNoException
   {
      if( user == null )
         return null;
      User wsUser = new User();
      wsUser.setId(fromBigDecimal(ID.getBigDecimal( user.getUserId() )) );
      wsUser.setName( user.getUsername() );
      if( wsUser.getName() == null && wsUser.getId() != -1 )
      {
         com.alvilin.psapi.data.User foundUser = getUserGroupDelegate().findUserById( toBigDecimal( wsUser.getId() ) );
         if( foundUser != null )
            wsUser.setName( foundUser.getUserName() );
      }
      if( addMembership )
         wsUser.setRoleMemberships( fromInternalUserGroups( getUserMembership( ID.getBigDecimal( user.getUserId() ) ) ) );
      else
         wsUser.setRoleMemberships( new Role[0] );
      return wsUser;
   }

   /**
    * Never returns null: a null id or a null delegate result gives the shared immutable empty
    * list.
    */
   public static Collection<UserGroup> getUserMembership( BigDecimal userID ) throws AlraNoException
   {
      if( userID == null )
         return EMPTY_USER_GROUP_LIST;
      Collection<UserGroup> roles = getUserGroupDelegate().getUserMemberships( userID );
      return roles == null ? EMPTY_USER_GROUP_LIST : roles;
   }

   /**
    * Users are converted without membership; a null element becomes a null entry in the array.
    */
   public static User[] fromInternalUsers( Collection<com.alvilin.psapi.data.User> users ) throws AlraNoException
   {
      if( users == null )
         return null;
      List<User> ret = new ArrayList<User>();
      for( com.alvilin.psapi.data.User user : users )
         ret.add( fromInternalUser( user, false ) );
      return ret.toArray( new User[ret.size()] );
   }

   /**
    * The result keeps the collection's iteration order and length; a null group becomes a null
    * entry.
    */
   public static Role[] fromInternalUserGroups( Collection<UserGroup> userGroups )
   {
      if( userGroups == null )
         return EMPTY_ROLE_ARRAY;
      Role[] list = new Role[userGroups.size()];
      int i = 0;
      for( UserGroup grp : userGroups )
      {
         list[i++] = fromInternalUserGroup( grp );
      }
      return list;
   }

   /**
    * A null group id becomes -1 through fromBigDecimal.
    */
   public static Role fromInternalUserGroup( UserGroup userGroup )
   {
      if( userGroup == null )
         return null;
      Role wsGroup = new Role();
      wsGroup.setId( fromBigDecimal( userGroup.getUserGroupId() ) );
      wsGroup.setName( userGroup.getName() );
      wsGroup.setDisplayName( userGroup.getDisplayName() );
      return wsGroup;
   }

   

   /**
    * Date and Calendar values are formatted with the default date-time format, the same one
    * toInternalQuery sets on the query; null becomes "" and other values use toString.
    */
   private static String toConditionValue( Object value )
   {
      if( value instanceof Date )
         return getDefaultDateTimeFormat().format( (Date)value );
      else if( value instanceof Calendar )
         return getDefaultDateTimeFormat().format( ((Calendar)value).getTime() );
      else
         return value != null ? value.toString() : "";
   }

   /**
    * Converts a WS Document object to an internal {@link com.alvilin.data.Document} data object.
    * @param d WS Document
    * @return {@link com.alvilin.data.Document} object,
    * or null if the input WS Document is null
    */
   public static com.alvilin.data.Document toInternalDocument( Document d ) throws AlraNoException
   {
      if( d == null )
         return null;

      com.alvilin.data.Document internalDocument = new com.alvilin.data.Document();
      internalDocument.setDocName( d.getName() );
      if( DocumentType.FILE.equals( d.getType() ) )
         internalDocument.setFileType( 0L );
      else if( DocumentType.URL.equals( d.getType() ) )
         internalDocument.setFileType( 1L );

      internalDocument.setFileName( d.getUri() );
      if( d.getProperties() != null )
      {
         Map<String, String> propertyMap = new HashMap<String, String>();
         for( DocumentProperty property : d.getProperties() )
         {
            propertyMap.put( property.getName(), property.getValue() );
         }
         internalDocument.setProperties( propertyMap );
      }
      internalDocument.setContentType( d.getContentType() );
      internalDocument.setDocumentData( d.getData() );
      UserInfo author = new UserInfo();
      if( d.getModifiedBy() != null )
         author.setUserId( ID.get( (POType.WithNumericID) POType.User, new BigDecimal( d.getModifiedBy().getId() )) );
      else
      {
         // no author given: use the current user
         author.setUserId(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null));
         author.setUsername(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserName(null));
      }
      
      internalDocument.setAuthor( author );
      internalDocument.setBpdInstanceID( d.getProcessInstanceId() );
      internalDocument.setDocID( d.getId() );
      internalDocument.setParentID( d.getParentId() != null ? d.getParentId().longValue() : -1L );
      internalDocument.setVersion( d.getVersion() != null ? d.getVersion().intValue() : 0 );
      internalDocument.setHideInPortal( "T".equals( d.getHideInPortal() ) );
      return internalDocument;
   }

   /**
    * Converts an internal DocumentShell object to a WS Document object.
    * @param d DocumentShell object to convert from. Could represent a full document or just a shell.
    * @return Document object
    */
   public static Document fromInternalDocument( DocumentShell d ) throws AlraNoException
   {
      if( d == null )
         return null;

      Document wsDocument = new Document();
      wsDocument.setName( d.getDocName() );
      if( d.getFileType() == 0 )
         wsDocument.setType( DocumentType.FILE );
      else if( d.getFileType() == 1 )
         wsDocument.setType( DocumentType.URL );
      else
         assert false;//not fatal

      wsDocument.setUri( d.getFileName() );
      if( d.getProperties() != null )
      {
         List<DocumentProperty> properties = new ArrayList<DocumentProperty>( d.getProperties().size() );
         for( Map.Entry<String, String> entry : d.getProperties().entrySet() )
         {
            DocumentProperty property = new DocumentProperty( entry.getKey(), entry.getValue() );
            properties.add( property );
         }
         wsDocument.setProperties( properties.toArray( new DocumentProperty[properties.size()] ) );
      }

      //get data if it is an instance of Document (not DocumentShell);
      if( d instanceof com.alvilin.data.Document )
         wsDocument.setData( ((com.alvilin.data.Document)d).getDocumentData() );

      wsDocument.setContentType( d.getContentType() );

      UserInfo authorInfo = d.getAuthor();
      if( authorInfo != null )
      {
         User author = fromInternalUser( authorInfo, false );
         wsDocument.setModifiedBy( author );
      }

      wsDocument.setProcessInstanceId( d.getBpdInstanceID() );
      wsDocument.setId( d.getDocID() );
      wsDocument.setParentId( d.getParentID() );
      wsDocument.setVersion( d.getVersion() );
      wsDocument.setModificationDate( toCalendar( d.getAuthoredDTG() ) );
      wsDocument.setHideInPortal( d.getHideInPortal() ? "T" : "F" );

      return wsDocument;
   }

   /**
    * The collection must not be null; each shell is converted in iteration order.
    */
   public static Document[] fromInternalDocuments( Collection<DocumentShell> documents ) throws AlraNoException
   {
      List<Document> list = new ArrayList<Document>();
      for( DocumentShell d : documents )
         list.add( fromInternalDocument( d ) );
      return list.toArray( new Document[list.size()] );
   }

   /**
    * A new delegate instance is taken from the factory on every call.
    */
   private static UserGroupAPIFacadeDelegate getUserGroupDelegate()
   {
      return UserGroupAPIFacadeDelegateFactory.getInstance().newInstance();
   }

   private static SearchAPIFacadeDelegate getSearchDelegate()
   {
      return SearchAPIFacadeDelegateFactory.getInstance().newInstance();
   }

   /**
    * getFields returns only public fields, including inherited ones. The type test uses ==, so
    * fields of a subtype are not collected, and f.get(null) reads the static value. Any exception
    * while reading a field drops that field, and equal values collapse into one entry of the set.
    */
   public static <T> Collection<T> getConstants( Class<?> targetClass, Class<T> constantType )
   {
      Set<T> constants = new HashSet<T>();
      for( Field f : targetClass.getFields() )
      {
         try
         {
            if( f.getType() == constantType && (f.getModifiers() & Modifier.STATIC) != 0 && (f.getModifiers() & Modifier.PUBLIC) != 0 )
               constants.add( constantType.cast( f.get( null ) ) );
         }
         catch( Exception ex )
         {
            // fields that cannot be read are skipped
         }
      }
      return constants;
   }

   /**
    * A fresh default-locale DateFormat on every call, so no DateFormat instance is shared between
    * threads.
    */
   private static DateFormat getDefaultDateTimeFormat()
   {
      return DateFormat.getDateTimeInstance();
   }

   /**
    * DATE and TIME both become DATE_TIME, so the trip back through qNameToBusinessDataType always
    * yields DATE; that is why toResultRow also tries the TIME key.
    */
   public static QName businessDataTypeToQName( BusinessDataType type )
   {
      if( BusinessDataType.DATE.equals( type ) )
         return XMLSchemaTypes.DATE_TIME;
      if( BusinessDataType.TIME.equals( type ) )
         return XMLSchemaTypes.DATE_TIME;
      return businessDataTypeMapper.toExternalValue( type );
   }

   /**
    * DATE_TIME is checked before the mapper, so it gives DATE rather than any entry the mapper
    * might hold.
    */
   public static BusinessDataType qNameToBusinessDataType( QName type )
   {
      if( XMLSchemaTypes.DATE_TIME.equals( type ) )
         return BusinessDataType.DATE;
      return businessDataTypeMapper.toInternalValue( type );
   }

   /**
    * The "%" pattern and Integer.MAX_VALUE limit request every searchable alias; the result is not
    * cached, so each call goes to the search delegate.
    */
   public static List<BusinessDataAlias> getBusinessDataAliases() throws AlraNoException
   {
      final String MODULE_NAME = "List";
      if( logger.isLoggable( Level.FINE ) ) //performance optimization
         logger.logp( Level.FINE, CLASS_NAME, MODULE_NAME, "Retrieving business data aliases..." );
      return getSearchDelegate().findSearchableBusinessDataAliases( "%", Integer.MAX_VALUE );
   }

   /**
    * The name is reduced to its pure form before matching; the first alias with the same name
    * wins, and UNKNOWN is returned when none matches.
    */
   private static BusinessDataType findBusinessDataTypeFor( String aliasName, Collection<BusinessDataAlias> aliases )
   {
      aliasName = BusinessDataUtil.extractPureName( aliasName );

      for( BusinessDataAlias alias : aliases )
      {
         if( alias.getName().equals( aliasName ) )
            return alias.getType();
      }
      return BusinessDataType.UNKNOWN;
   }

   /**
    * Same matching as findBusinessDataTypeFor, but it only reports whether a matching alias
    * exists.
    */
   private static boolean iaAlias( String aliasName, Collection<BusinessDataAlias> aliases )
   {
      aliasName = BusinessDataUtil.extractPureName( aliasName );

      for( BusinessDataAlias alias : aliases )
      {
         if( alias.getName().equals( aliasName ) )
            return true;
      }
      return false;
   }

   /**
    * Uses the default time zone and locale; null gives null.
    */
   public static Calendar toCalendar( Date date )
   {
      if( date == null )
         return null;

      Calendar c = Calendar.getInstance();
      c.setTime( date );
      return c;
   }


   /**
    * Converts the input search into a {@link Query} object, using the searchable business data aliases.
    * @return query object.  Returns null if search is null.
    * @throws IllegalArgumentException if search is not specified properly.  This can occur if the search
    * does not specify a valid organized-by type, has a null column or a column of an unsupported type,
    * or has a null condition. Note that value or operator can be null.
    */
   public static Query toInternalQuery( Search search ) throws AlraNoException
   {
      return toInternalQuery( search, getBusinessDataAliases() );
   }

   /** Converts a {@link com.alvilin.psapi.data.QueryResult} into a {@link SearchResults} object. Returns null if queryResult is null.
    * @return SearchResults with the converted data
    */
   public static SearchResults fromInternalQueryResult( QueryResult queryResult, Query query, ClientInfo clientInfo ) throws AlraNoException
   {
      return fromInternalQueryResult( queryResult, query, getBusinessDataAliases(), clientInfo );
   }

   /**
    * Same alias fetch on every call as the other overloads without an alias list.
    */
   public static SearchColumnMetaData[] getSearchColumnMetaDataFromQuery( Query query ) throws AlraNoException
   {
      return getSearchColumnMetaDataFromQuery( query, getBusinessDataAliases() );
   }

}
