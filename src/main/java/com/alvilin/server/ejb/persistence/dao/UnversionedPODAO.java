/*
 * Generic JDBC data access for persistent objects stored one row per object with no version
 * tracking. Subclasses supply the table, the id column, the non-id column names and the code that
 * reads and writes rows. This class builds the select, insert, update and delete SQL from those
 * names, caches it, and runs it through a Spring SimpleJdbcTemplate. Queries pass through
 * appendWhereClause, which turns a column-to-value map plus raw clauses into parameterized SQL,
 * then through a shared row mapper, then postLoad. saveInternal splits objects by record state and
 * runs batched inserts and then updates, between the preSave and postSave hooks.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByDescriptionFilter;
import com.alvilin.server.ejb.persistence.FindByGuidFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.NotNull;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.support.AbstractInterruptibleBatchPreparedStatementSetter;

public abstract class UnversionedPODAO<T extends POType<T>, P extends AbstractPO<T> & UnversionedPO> extends AbstractDAO<T,P>
{
   private static final Logger log = Logger.getLogger( UnversionedPODAO.class );

   protected final SimpleJdbcTemplate jdbc;
   /**
    * Shared by every query in this class and exposed through getFullRowMapper. It reads the id by
    * column name, as a BigDecimal for numeric-id types or as a string otherwise. It marks the
    * object as unversioned and then lets readRow fill the remaining fields.
    */
   private final ParameterizedRowMapper<P> fullRowMapper = new ParameterizedRowMapper<P>()
   {
      public P mapRow( ResultSet rs, int rowNum ) throws SQLException
      {
         P rc = createNewPOInstance();
         try
         {
            ID id;
            if ( getPOType() instanceof POType.WithNumericID )
            {
               id = ID.get( (POType.WithNumericID)getPOType(), rs.getBigDecimal( getIdColumnName() ));
            }
            else
            {
               id = ID.get( (POType.WithUUID)getPOType(), rs.getString( getIdColumnName() ));
            }
            rc.setId( id );
            rc.setVersioningContext( VersioningContext.none() );
            readRow( rc, rs );
            return rc;
         }
         catch( AlraNoException e )
         {
            // RowMapper can only throw SQLException, so checked AlraNoExceptions are wrapped as
            // unchecked.
            throw new IllegalStateException( e );
         }
      }
   };

   protected UnversionedPODAO()
   {
      // The default constructor takes the shared template from the Registry under JDBC_TEMPLATE,
      // so the Registry must be set up before a DAO is created this way.
      this(Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE) );
   }

   protected UnversionedPODAO( SimpleJdbcTemplate jdbc )
   {
      this.jdbc = jdbc;
   }

   protected abstract String getTableName();

   /**
    * Alias given to the main table only by the select-all statement used in findOrdered, so Join
    * expressions and order clauses can refer to t0 columns; the by-id, insert, update and delete
    * statements use unaliased names.
    */
   protected String getTableAlias()
   {
      return "t0";
   }

   protected abstract String getIdColumnName();

   protected String getGuidColumnName()
   {
      return "guid";
   }

   /**
    * Override to provide post processing on any and all loaded POs.  The POs have already
    * been fully loaded.
    *
    * @param pos the loaded POs
    *
    * @throws AlraNoException for any problems with post processing
    */
   protected void postLoad( List<P> pos ) throws AlraNoException
   {
   }

   /**
    * Runs at the start of saveInternal, before objects are sorted by record state.
    */
   protected void preSave( ID<POType.User> userId, Collection<P> pos,
                           List<Map> results ) throws AlraNoException
   {
   }

   /**
    * Runs after inserts, updates and removes. It receives the full collection, including objects
    * whose record state matched none of the handled cases.
    */
   protected void postSave( ID<POType.User> userId, Collection<P> persistentObjects,
                            List<Map> results ) throws AlraNoException
   {
   }

   protected abstract P createNewPOInstance();

   /**
    * Called by the row mapper after the id and versioning context are set. The result set also
    * holds the id column, followed by the getColumnNames columns.
    */
   protected abstract void readRow( P po, ResultSet rs ) throws SQLException, AlraNoException;

   @Override
   public List<P> findAll() throws AlraNoException
   {
      return find(Collections.<String, Object>emptyMap());
   }

   public List<P> find( Map<String, ?> whereMap, String... additionalWhereClauses ) throws AlraNoException
   {
      return findOrdered( whereMap, Collections.<String>emptyList(), additionalWhereClauses );
   }

   public List<P> findOrdered( Map<String, ?> whereMap, List<String> orderClauses,
                    String ... additionalWhereClauses ) throws AlraNoException
   {
      return findOrdered( Collections.<Join>emptyList(), whereMap, orderClauses, true, additionalWhereClauses );
   }

   /**
    * Builds "select <aliased columns> from <table> t0", then any join expressions, then the where
    * clause, then the order clauses. Map keys and clauses are inserted verbatim, so any needed
    * table qualifiers must come from the caller. For example, two order clauses "a" and "b desc"
    * yield " order by a,b desc". postLoad receives the whole result list once, after all rows are
    * mapped.
    */
   public List<P> findOrdered( List<Join> joins, Map<String, ?> whereMap, List<String> orderClauses,
                    boolean prependAnd, String ... additionalWhereClauses ) throws AlraNoException
   {
      StringBuilder buffer = new StringBuilder( getSelectAll() );

      if ( joins != null && !joins.isEmpty() )
      {
         for ( Join join : joins )
         {
            buffer.append( " " );
            buffer.append( join.getExpression() );
         }
      }

      List<Object> args = CollectionsFactory.newArrayList();

      // The where clause is built before the order by, because appendWhereClause fills args in
      // placeholder order and must see the final SQL position of each placeholder.
      appendWhereClause( buffer, whereMap, args, prependAnd, additionalWhereClauses );

      if ( orderClauses != null && !orderClauses.isEmpty() )
      {
         buffer.append( " order by " );
         for ( Iterator<String> it = orderClauses.iterator(); it.hasNext(); )
         {
            String clause = it.next();
            buffer.append( clause );
            if ( it.hasNext() )
            {
               buffer.append( ',' );
            }
         }
      }

      List<P> pos = jdbc.query( buffer.toString(), fullRowMapper, args.toArray() );

      postLoad( pos );
      return pos;
   }

   /**
    * Keeps the element order and replaces each ID with its database value, so the result lines up
    * one-to-one with the "?" placeholders built for the same collection.
    */
   private Collection<Object> unwrapIds( Collection<? extends Object> values )
   {
      if ( values.isEmpty() )
      {
         return Collections.emptyList();
      }
      List<Object> unwrapped = CollectionsFactory.newArrayList( values.size() );
      for ( Object value : values )
      {
         if ( value instanceof ID )
         {
            unwrapped.add( ID.getDBValue( ((ID)value) ) );
         }
         else
         {
            unwrapped.add( value );
         }
      }
      return unwrapped;
   }

   /**
    * Maps each known filter to a single-column equality query on NAME, GUID or DESCRIPTION. A
    * SortedFilter of type All loads every row. Any other filter, including a SortedFilter of
    * another type, raises AlraNoException.
    */
   public List<P> findByFilter( Filter filter ) throws AlraNoException
   {
      if( (Object)filter instanceof FindByNameFilter )
      {
         return find( Collections.singletonMap( "NAME", (Object)((FindByNameFilter)(Object)filter).getName()));
      }
      else if( (Object)filter instanceof FindByGuidFilter )
      {
         return find( Collections.singletonMap( "GUID", (Object)((FindByGuidFilter)(Object)filter).getGuid()));
      }
      else if( (Object)filter instanceof FindByDescriptionFilter)
      {
         return find( Collections.singletonMap( "DESCRIPTION", (Object)((FindByDescriptionFilter)(Object)filter).getDescription()));
      }
      else if ( (Object)filter instanceof SortedFilter &&
               ((SortedFilter)(Object)filter).getFilterType() == SortedFilter.FilterType.All )
      {
         Map<String,?> map = Collections.emptyMap();
         return find( map );
      }
      else
      {
         throw new AlraNoException("Unknown filter in findByFilter. daoClass = " + getClass().getName() + ", filter = " + filter);
      }
   }

   /**
    * Deletes from the unaliased table using the same where-building rules as find. With an empty
    * map and no constraints, no where clause is written, so every row in the table is deleted.
    */
   public void removeByQuery( Map<String, ?> whereMap, String ... extraConstraints ) throws AlraNoException
   {
      StringBuilder deleteQuery = new StringBuilder(256);
      deleteQuery.append("delete from " + getTableName());
      List<Object> args = CollectionsFactory.newArrayList();
      appendWhereClause( deleteQuery, whereMap, args, true, extraConstraints );
      jdbc.update( deleteQuery.toString(), args.toArray() );
   }

   /**
    * Placeholders and args are appended in the same loop, so args order always matches the "?"
    * order; the map's iteration order fixes both. For example, {NAME:"x", ID:[id1,id2]} gives "
    * where NAME = ? and ID in (?,?)" with args ["x", db(id1), db(id2)]. The where keyword is
    * skipped only when the map is null or empty and the extra clauses are absent or a single null.
    */
   private void appendWhereClause( StringBuilder query, Map<String, ?> whereMap, List<Object> args,
                                   boolean prependAnd, String ... additionalWhereClauses ) throws AlraNoException
   {
      if ( (whereMap == null || whereMap.isEmpty() ) &&
           (additionalWhereClauses == null || additionalWhereClauses.length == 0 ||
            (additionalWhereClauses.length == 1 && additionalWhereClauses[0] == null)) )
      {
         return;
      }

      query.append(" where ");

      boolean first = true;
      if ( whereMap != null && !whereMap.isEmpty() )
      {
         for ( Map.Entry<String, ?> entry : whereMap.entrySet() )
         {
            if ( !first )
            {
               query.append(" and ");
            }
            first = false;

            query.append(entry.getKey());

            Object value = entry.getValue();
            if ( value instanceof ID )
            {
               args.add( ID.getDBValue( ((ID)value) ) );
               query.append(" = ?");
            }
            else if ( value instanceof Collection )
            {
               Collection values = (Collection)value;
               // An empty collection becomes "in (null)", which matches no row under SQL null
               // comparison, so the query returns nothing instead of producing invalid empty-list
               // syntax.
               if ( values.isEmpty() )
               {
                  query.append(" in (null)");
               }
               else if ( values.size() > MAX_IN_CLAUSE_LENGTH )
               {
                  throw new AlraNoException( "Collection passed as " +
                                                "value of " + entry.getKey() +
                                                " is too large (" +
                                                values.size() +
                                                ", limit is " +
                                                MAX_IN_CLAUSE_LENGTH + ")" );
               }
               else
               {
                  args.addAll( unwrapIds( values ) );
                  query.append(" in ").
                        append(getParameterizedInList( values.size() ));
               }
            }
            else if( value instanceof NotNull )
            {
               query.append( " is not null" );
            }
            else
            {
               args.add(value);
               query.append(" = ?");
            }
         }
      }

      // Raw clauses follow the map conditions. Null or blank clauses are skipped. When prependAnd
      // is false, no connector is inserted, so the caller's clause text must carry its own "and",
      // "or" or leading text.
      if ( additionalWhereClauses != null )
      {
         for ( String clause : additionalWhereClauses )
         {
            if ( clause != null && clause.trim().length() > 0 )
            {
               if ( !first && prependAnd )
               {
                  query.append(" and ");
               }
               first = false;
               query.append( clause );
            }
         }
      }
   }

   /**
    * Runs one find per chunk of at most MAX_IN_CLAUSE_LENGTH values and concatenates the results
    * in chunk order. The caller's whereMap is modified in place: after the call it still maps
    * columnName to the last chunk. For example, 250 values give chunks of 100, 100 and 50, so
    * three queries run. With no values, no query runs and the list is empty.
    */
   @SuppressWarnings("unchecked")
   protected<V> List<P> findChunked( Map<String, Object> whereMap, String columnName, Collection<V> values ) throws AlraNoException
   {
      List<P> results = CollectionsFactory.newArrayList( values.size() );

      // chunk our values into groups of at most MAX_IN_CLAUSE_LENGTH items
      for ( Iterator<List<V>> itChunks = BatchListIterator.wrapIterator( values.iterator(), MAX_IN_CLAUSE_LENGTH ); itChunks.hasNext(); )
      {
         List<V> chunk = itChunks.next();
         whereMap.put(  columnName, chunk );
         List<P> chunkResults = find( whereMap );
         results.addAll(chunkResults);
      }
      return results;
   }

   /**
    * Sizes both SQL caches below and caps every IN list this class builds, whether chunked or
    * passed in a where map.
    */
   public static final int MAX_IN_CLAUSE_LENGTH = 100;

   /**
    * Both caches are indexed by count - 1, so valid counts run from 1 to MAX_IN_CLAUSE_LENGTH.
    */
   private String[] deletes = new String[MAX_IN_CLAUSE_LENGTH]; // cached by id count - 1
   private String[] parameterizedInList = new String[MAX_IN_CLAUSE_LENGTH]; // cached by parameter count - 1
   private String insert;
   private String update;
   private String selectAll;
   private String selectById;
   /**
    * Filled once from addColumnNames. Its order fixes the column order of every generated insert,
    * update and select, and the order addColumnValues must follow.
    */
   private List<String> columnNames; // the list of non id columns

   /**
    * Selects only the id column and maps column 1 of each row to a typed ID. The where clause
    * follows the same rules as find.
    */
   protected List<ID<T>> findIds( Map<String, ?> whereMap, String ... extraConstraints ) throws AlraNoException
   {
      StringBuilder query = new StringBuilder(256);
      query.append("select " + getIdColumnName() + " from " + getTableName());
      List<Object> args = CollectionsFactory.newArrayList();
      appendWhereClause( query, whereMap, args, true, extraConstraints );
      return jdbc.query( query.toString(), RowMappers.<T>typedIdExtractor( getPOType(), 1 ), args.toArray() );
   }

   /**
    * Deletes in chunks of at most MAX_IN_CLAUSE_LENGTH, using the cached "delete ... where id in
    * (?,...)" for each chunk size. A row count different from the chunk size is only logged;
    * removal continues and no exception is raised.
    */
   public void removePOs( List<ID<T>> ids ) throws AlraNoException
   {
      for ( Iterator<List<ID<T>>> chunks = BatchListIterator.wrapIterator( ids.iterator(), MAX_IN_CLAUSE_LENGTH ); chunks.hasNext(); )
      {
         List<ID<T>> chunk = chunks.next();
         Collection<Object> unwrappedChunk = unwrapIds( chunk );
         int affected = jdbc.update( getDelete( chunk.size() ), unwrappedChunk.toArray() );
         if ( affected != chunk.size() )
         {
            log.warn( "removePOs: only removed " + affected + " rows for chunk, expected to remove " + chunk.size() );
         }
      }
   }

   /**
    * Uses the unaliased by-id select, then checks the result with assertMapNotNull before postLoad
    * runs on the single object.
    */
   public P findByPrimaryKey( ID<T> id ) throws AlraNoException
   {
      assertIdNotNull( id );
      P rc = null;

      List<P> results = jdbc.query( getSelectById(), fullRowMapper, new Object[] { ID.getDBValue( id ) } );
      if ( results.size() > 0 )
      {
         rc = results.get( 0 );
      }

      assertMapNotNull( rc, id );
      postLoad( Collections.singletonList( rc ) );
      return rc;
   }

   /**
    * Same as findByPrimaryKey without the assertMapNotNull check. When no row matches, rc stays
    * null and postLoad receives a one-element list holding null, so postLoad overrides must allow
    * a null element.
    */
   public P findQuietlyByPrimaryKey( ID<T> id ) throws AlraNoException
   {
      assertIdNotNull( id );
      P rc = null;

      List<P> results = jdbc.query( getSelectById(), fullRowMapper, new Object[] { ID.getDBValue( id ) } );
      if ( results.size() > 0 )
      {
         rc = results.get( 0 );
      }

      postLoad( Collections.singletonList( rc ) );
      return rc;
   }

   /**
    * Each chunk of at most MAX_IN_CLAUSE_LENGTH ids is written into the SQL as a literal group
    * built by QueryUtil, not as parameters. A null where map adds no conditions. Ids with no
    * matching row are simply absent from the returned map.
    */
   public Map<ID<T>,P> findByPrimaryKeys( Collection<ID<T>> ids ) throws AlraNoException
   {
      Map<ID<T>,P> result = CollectionsFactory.newHashMapToFit( ids.size() );
      Iterator<List<ID<T>>> itChunks = BatchListIterator.wrapIterator( ids.iterator(), MAX_IN_CLAUSE_LENGTH );
      while ( itChunks.hasNext() )
      {
         List<ID<T>> chunk = itChunks.next();

         List<P> chunkResults = find( null, getIdColumnName() + " IN " + QueryUtil.safeLiteralGroup( chunk ) );
         for ( P po : chunkResults )
         {
            result.put( po.getId(), po );
         }
      }
      return result;
   }

   /**
    * Always reports no dependencies.
    */
   public Collection<PODependency> whereUsed( ID<T> id ) throws AlraNoException
   {
      return Collections.emptySet();
   }

   protected List<ID<T>> getNewIds( int countNeededIds ) throws AlraNoException
   {
      return getNewIds( countNeededIds, getPOType() );
   }

   /**
    * Sorts objects by record state; objects in any other state are left out of all three lists.
    * Inserts run before updates, and updates before removes. doRemoves does nothing here, so rows
    * in the removed state are deleted only if a subclass overrides it.
    */
   protected void saveInternal( ID<POType.User> userId, Timestamp saveTimestamp, Collection<P> persistentObjects,
                                List<Map> results, Map<AbstractPO, ID> rootIds ) throws AlraNoException
   {
      preSave( userId, persistentObjects, results );

      int len = persistentObjects.size();
      List<P> additions = CollectionsFactory.newArrayList( len );
      List<P> updates = CollectionsFactory.newArrayList( len );
      List<P> removes = CollectionsFactory.newArrayList( len );

      // record states: 1 = added, 2 = removed, 3 = updated
      for ( P po : persistentObjects )
      {
         switch( po.getRecordState() )
         {
            case 1:
               additions.add( po );
               break;

            case 2:
               removes.add( po );
               break;

            case 3:
               updates.add( po );
               break;
         }
      }

      doInserts( additions );
      doUpdates( updates );
      doRemoves( removes );
      postSave( userId, persistentObjects, results );
   }

   /**
    * Runs one JDBC batch over the insert statement. The Spring interruptible setter keeps asking
    * for rows until setValuesIfAvailable returns false, so the shared iterator decides the batch
    * size and the index i is not used.
    */
   protected void doInserts( Collection<P> pos ) throws AlraNoException
   {
      if ( pos.isEmpty() )
      {
         return;
      }

      final Iterator<P> itPos = pos.iterator();
      jdbc.getJdbcOperations().batchUpdate( getInsert(),
         new AbstractInterruptibleBatchPreparedStatementSetter()
      {
         protected boolean setValuesIfAvailable( PreparedStatement ps, int i ) throws SQLException 
         {
            if ( itPos.hasNext() )
            {
               P po = itPos.next();
               List<Object> values = CollectionsFactory.newArrayList();
               // The id is placed first in both values and columns so the two lists stay aligned
               // with the insert's column list (id, then getColumnNames). addColumnValues must add
               // exactly one value per column name, in the same order.
               List<String> columns = new ArrayList<String>(getColumnNames());
               values.add( ID.getDBValue( po.getId() ) );
               columns.add( 0, getIdColumnName() );
               try
               {
                  addColumnValues( po, values );
               }
               catch ( AlraNoException e )
               {
                  // The setter may only throw SQLException, so the checked exception is rethrown
                  // as unchecked.
                  throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
               }
               setPreparedStatementValues( ps, values, columns );
               return true;
            }
            return false;
         }
      });
   }

   /**
    * Builds "update <table> set a = ?,b = ?" and then the usual where clause, with set arguments
    * before where arguments. With an empty where map and no clauses, every row is updated.
    */
   public void update( Map<String, ?> setMap, Map<String, ?> whereMap, String... additionalWhereClauses )
                 throws AlraNoException
   {
      List<Object> args = CollectionsFactory.newArrayList();
      StringBuilder buffer = buildUpdate( setMap, args );
      appendWhereClause( buffer, whereMap, args, true, additionalWhereClauses );
      jdbc.update( buffer.toString(), args.toArray() );
   }

   public void updateByPrimaryKey( Map<String, Object> setMap, ID<T> id ) throws AlraNoException
   {
      List<Object> args = CollectionsFactory.newArrayList();
      StringBuilder buffer = buildUpdate( setMap, args );
      // A space comes before "where": buildUpdate's output ends with "= ?" and has no trailing
      // space, so this text must supply its own separator.
      buffer.append(" where ");
      buffer.append( getIdColumnName() );
      buffer.append( " = ?" );
      args.add( ID.getDBValue( id ) );
      jdbc.update( buffer.toString(), args.toArray() );
   }

   /**
    * Appends one "col = ?" per map entry, separated by commas, and adds the argument in the same
    * pass so args order matches. ID values are converted to their database form.
    */
   private StringBuilder buildUpdate( Map<String, ?> columnMap, List<Object> args )
   {
      StringBuilder sb = new StringBuilder( "update " );
      sb.append( getTableName() );
      sb.append( " set ");
      boolean first = true;
      for ( Map.Entry<String, ?> entry : columnMap.entrySet() )
      {
         if( first )
         {
            first = false;
         }
         else
         {
            sb.append( ',' );
         }
         sb.append( entry.getKey() );
         sb.append( " = ?" );

         Object value = entry.getValue();
         if ( value instanceof ID )
         {
            value = ID.getDBValue( ((ID)value) );
         }
         args.add( value );
      }
      return sb;
   }

   /**
    * Same batching as doInserts, but the id is appended last. The update statement lists the
    * non-id columns in its set part and ends with "where id = ?", so the id is the final
    * parameter.
    */
   protected void doUpdates( Collection<P> pos ) throws AlraNoException
   {
      if ( pos.isEmpty() )
      {
         return;
      }

      final Iterator<P> itPos = pos.iterator();
      jdbc.getJdbcOperations().batchUpdate( getUpdate(),
         new AbstractInterruptibleBatchPreparedStatementSetter()
      {
         protected boolean setValuesIfAvailable( PreparedStatement ps, int i ) throws SQLException
         {
            if ( itPos.hasNext() )
            {
               P po = itPos.next();
               List<Object> values = CollectionsFactory.newArrayList();
               List<String> columns = new ArrayList<String>(getColumnNames());
               try
               {
                  addColumnValues( po, values );
               }
               catch ( AlraNoException e )
               {
                  throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
               }
               values.add( ID.getDBValue( po.getId() ) );
               columns.add( getIdColumnName() );
               setPreparedStatementValues( ps, values, columns );
               return true;
            }
            return false;
         }
      });
   }

   /**
    * Removal is left to subclasses.
    */
   protected void doRemoves( Collection<P> pos ) throws AlraNoException
   {
      // do nothing
   }

   /**
    * Fills the list once per DAO instance from addColumnNames. It is synchronized so concurrent
    * first calls build it only once, and later changes to what addColumnNames would add are not
    * seen.
    */
   private synchronized List<String> getColumnNames()
   {
      if ( columnNames == null )
      {
         List<String> names = CollectionsFactory.newArrayList();
         addColumnNames( names );
         columnNames = names;
      }

      return columnNames;
   }

   private synchronized String getSelectAll()
   {
      if ( selectAll == null )
      {
         // With alias t0 and columns id, a, b this gives "select t0.id,t0.a,t0.b from T t0".
         selectAll = String.format( "select %s from %s %s", getSelectColumns( true ), getTableName(), getTableAlias() );
      }
      return selectAll;   
   }

   private synchronized String getSelectById()
   {
      if ( selectById == null )
      {
         selectById = String.format( "select %s from %s where %s = ?", getSelectColumns(), getTableName(), getIdColumnName() );
      }
      return selectById;   
   }

   /**
    * Builds and caches one delete statement per id count, for example count 2 gives "delete from T
    * where id in (?,?)". The count must lie between 1 and MAX_IN_CLAUSE_LENGTH, or the array index
    * is out of range.
    */
   private synchronized String getDelete( int count )
   {
      if ( deletes[count-1] == null )
      {
         deletes[count-1] = String.format( "delete from %s where %s in %s",
                                           getTableName(),
                                           getIdColumnName(),
                                           getParameterizedInList( count ) );
      }
      return deletes[count-1];
   }

   /**
    * For count 3 this builds "(?,?,?)": the first "(?" plus two ",?" and the closing ")". The
    * result is cached by count - 1.
    */
   private synchronized String getParameterizedInList( int count )
   {
      if ( parameterizedInList[count-1] == null )
      {
         // build count copies of ,? in a big string and cache it
         StringBuilder buf = new StringBuilder( count*2 + 1 );
         buf.append( "(?" );
         for ( int i=1; i < count; i++ )
         {
            buf.append( ",?" );
         }
         buf.append( ')' );
         parameterizedInList[count-1] = buf.toString();
      }
      return parameterizedInList[count-1];
   }

   /**
    * One "?" for the id plus one per non-id column. For columns a and b this gives "insert into T
    * (id,a,b) values (?,?,?)", matching the id-first value order in doInserts.
    */
   private synchronized String getInsert()
   {
      if ( insert == null )
      {
         StringBuilder sb = new StringBuilder();
         sb.append("?");
         for ( int i=0; i < getColumnNames().size(); i++ )
         {
            sb.append(',').append('?');
         }
         insert = String.format( "insert into %s (%s) values (%s)", getTableName(), getSelectColumns(), sb.toString() ); 
      }
      return insert;
   }

   private synchronized String getUpdate()
   {
      if ( update == null )
      {
         // The set list covers only non-id columns, and the id is bound last; doUpdates relies on
         // this order.
         update = String.format( "update %s set %s where %s = ?", getTableName(), getUpdateColumns(), getIdColumnName() );
      }
      return update;
   }

   private synchronized String getSelectColumns()
   {
      return getSelectColumns( false );
   }

   /**
    * Always lists the id column first, then getColumnNames in order, each prefixed with the alias
    * when addTableAlias is true.
    */
   private synchronized String getSelectColumns( boolean addTableAlias )
   {
      StringBuilder sb = new StringBuilder();
      if ( addTableAlias )
      {
         sb.append( getTableAlias() ).append( "." );
      }
      sb.append( getIdColumnName() );
      for ( String name : getColumnNames() )
      {
         sb.append(',');
         if ( addTableAlias )
         {
            sb.append( getTableAlias() ).append( "." );
         }
         sb.append( name );
      }
      return sb.toString();
   }

   /**
    * For columns a and b this gives "a = ?,b = ?"; the id column is excluded.
    */
   private synchronized String getUpdateColumns()
   {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for ( String name : getColumnNames() )
      {
         if ( first )
         {
            first = false;
         }
         else
         {
            sb.append(',');
         }
         sb.append( name );
         sb.append( " = ?" );
      }
      return sb.toString();
   }

   SimpleJdbcTemplate getJdbc()
   {
      return jdbc;
   }

   protected ParameterizedRowMapper<P> getFullRowMapper()
   {
      return fullRowMapper;
   }

   public Map<ID<T>, BigDecimal> getVersionNumbers( Collection<ID<T>> ids ) throws AlraNoException
   {
      // Throws on every call.
      throw new AlraNoException( "getVersionNumbers() is not implemented. class = " + getClass().getName() );
   }

   /**
    * JDBC parameter indexes start at 1, so value i goes to index i + 1. values and columns must
    * have the same length and order, so setStatementValue receives the matching column name for a
    * null.
    */
   protected void setPreparedStatementValues( PreparedStatement ps, List<Object> values, List<String> columns ) throws SQLException
   {
      for ( int i = 0; i < values.size(); i++ )
      {
         // null values are left to the subclass, which knows the column's type
         if ( values.get( i ) == null )
         {
            setStatementValue( ps, values.get( i ), columns.get( i ), i + 1 );
         }
         else
         {
            ps.setObject( i + 1, values.get( i ) );
         }
      }
   }

   protected abstract void setStatementValue( PreparedStatement ps, Object value, String column, int index ) throws SQLException;

   protected abstract int getColumnType( String columnName );

   protected abstract void addColumnNames( List<String> names );

   protected abstract void addColumnValues( P po, List<Object> values ) throws AlraNoException;



   /**
    * A raw join fragment that findOrdered appends after "from <table> t0", in list order. The
    * stored alias is only exposed through getTableAlias.
    */
   public static class Join
   {
      private String expression;
      private String tableAlias;
      
      public Join( String expression, String tableAlias )
      {
         this.expression = expression;
         this.tableAlias = tableAlias;
      }

      /**
       * Same join, for callers that name the enclosing DAO explicitly.
       */
      public Join( UnversionedPODAO<?, ?> dao, String expression, String tableAlias )
      {
         this( expression, tableAlias );
      }
      
      public String getExpression()
      {
         return expression;
      }
      
      public String getTableAlias()
      {
         return tableAlias;
      }
   }

}
