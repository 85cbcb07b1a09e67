/*
 * Keeps a database heartbeat row for one named event manager instance and tells registered
 * listeners when that liveness is gained or lost. run() loops on a dedicated thread; each pass
 * calls beat() and then waits on lock for period ms, or until shutdown() notifies it. While the
 * last beat succeeded, beat() only updates the row for instanceId. After a failure,
 * attemptReconnect first requires that no unexpired row with the same name exists, then deletes
 * the expired one and inserts a fresh row under a new primary key. Changes in lastBeatSuccessful
 * fire reconnect and disconnect callbacks. pause() and resume() rewrite the row status at once and
 * then notify their own listeners.
 */
package com.alvilin.server.scheduler;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Heartbeat
 * Manages the rows in the LSW_EM_INSTANCE table for each Event Manager instance.
 * Periodically updates that table to maintain a heartbeat for this EM instance.
 */
public class Heartbeat implements Runnable
{
    private static final Logger logCat = Logger.getLogger( Heartbeat.class );

    private ConnectionFactory connectionFactory;
    private long period;      // the period between beats
    private long expireTime;  // amount of time that must pass for a heartbeat row to expire
    private String name;      // makes this instance unique among other event manager instances running against the same DB.
    private BigDecimal instanceId; // passed to ReconnectListener.onReconnect().
    /**
     * Chooses what the next beat does: while true it only updates the existing row, while false it
     * goes through attemptReconnect. It is changed only by onReconnect, onDisconnect and
     * disconnect().
     */
    private boolean lastBeatSuccessful = false;
    /**
     * Each list is changed only under synchronized(this). The notifiers copy a list under that
     * same monitor before iterating, so a callback can add or remove listeners without disturbing
     * the loop.
     */
    private List reconnectListeners = new LinkedList();
    private List disconnectListeners = new LinkedList();
    private List pauseListeners = new LinkedList();
    private List resumeListeners = new LinkedList();
    /**
     * Selects whether PAUSED or ACTIVE is written into the status column by both the insert and
     * the update statements.
     */
    private boolean paused = false;
    private boolean running = true;  // running is different from paused: when not running, beats are skipped.
    /**
     * Read and written only inside synchronized(lock).
     */
    private boolean shutdown = false;
    /**
     * A monitor separate from this. A thread blocked in lock.wait() therefore never holds the
     * monitor that listener registration needs.
     */
    private final Object lock = new Object();
    /**
     * Read once at construction from the global configuration; it supplies the text of every SQL
     * statement this class runs.
     */
    private final SchedulerConfig sConfig =
        TWConfiguration.getInstance().getEventManager().getScheduler();
    /**
     * Key handed to the primary key generator whenever a new heartbeat row id is needed.
     */
    private static final String HEARTBEAT_TABLE_ID = "lsw_em_instance";

    public interface ReconnectListener
    {
        /**
         * Called on the thread that ran the successful beat; it receives the instanceId current at
         * that moment.
         */
        void onReconnect( BigDecimal instanceId );
    }

    public interface DisconnectListener
    {
        void onDisconnect();
    }

    public interface PauseListener
    {
        void onPause();
    }

    public interface ResumeListener
    {
        void onResume();
    }

    /**
     * period and expireTime are both added to System.currentTimeMillis() in
     * waitForExpirationByName, so they are handled as milliseconds there.
     */
    public Heartbeat( ConnectionFactory cf, String name, long period, long expireTime )
    {
        connectionFactory = cf;
        this.name = name;
        this.period = period;
        this.expireTime = expireTime;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void stop()
    {
        // Only makes beat() skip its database work; the thread keeps looping. A skipped beat
        // counts as a failure, so a live heartbeat fires onDisconnect on its next pass.
        running = false;
    }

    public void start()
    {
        running = true;
    }

    public void pause()
    {
        // Acts only on a change of state, so calling pause twice writes the row and notifies
        // listeners once. onPause runs on the caller's thread, not the heartbeat thread.
        if( !paused )
        {
            paused = true;
            onPause();
        }
    }

    public void resume()
    {
        // Like pause, this acts only on a real change, and the row update and notifications happen
        // on the caller's thread.
        if( paused )
        {
            paused = false;
            onResume();
        }
    }

    public String getName()
    {
        return name;
    }

    //-------------------------------------------------------------------------
    // EventListeners
    //-------------------------------------------------------------------------
    public synchronized void addReconnectListener( ReconnectListener reconnectListener )
    {
        // Every add and remove method synchronizes on this. remove returns false when the listener
        // was not registered, and for a listener added twice it drops only one entry.
        reconnectListeners.add( reconnectListener );
    }

    public synchronized boolean removeReconnectListener( ReconnectListener reconnectListener )
    {
        return reconnectListeners.remove( reconnectListener );
    }

    public synchronized void addDisconnectListener( DisconnectListener disconnectListener )
    {
        disconnectListeners.add( disconnectListener );
    }

    public synchronized boolean removeDisconnectListener( DisconnectListener disconnectListener )
    {
        return disconnectListeners.remove( disconnectListener );
    }

    public synchronized void addPauseListener( PauseListener pauseListener )
    {
        pauseListeners.add( pauseListener );
    }

    public synchronized boolean removePauseListener( PauseListener pauseListener )
    {
        return pauseListeners.remove( pauseListener );
    }

    public synchronized void addResumeListener( ResumeListener resumeListener )
    {
        resumeListeners.add( resumeListener );
    }

    public synchronized boolean removeResumeListener( ResumeListener resumeListener )
    {
        return resumeListeners.remove( resumeListener );
    }

    /** shutdown - shuts down the heartbeat. */
    public void shutdown()
    {
        // The flag is set and the waiter notified under lock. A run() blocked in lock.wait() then
        // wakes at once and leaves the loop at its next flag check.
        synchronized( lock )
        {
            shutdown = true;
            lock.notify();
        }
    }

    /**
     * Polls for up to period + expireTime ms for any unexpired row with this name to vanish. If
     * one is still there, it logs and writes nothing. Otherwise, in one transaction, it deletes
     * the expired row and inserts a DISABLED row under a new key, which is not stored in
     * instanceId.
     */
    public void writeDisabledRow() throws AlraNoException
    {
        if( waitForExpirationByName() )
        {
            logCat.info( "Can't write disabled instance row: another instance with the same name ('" + name +"') is currently running." );
            return;
        }

        DbUtils.executeInTransaction( connectionFactory, new DbUtils.ConnectionExecuteFunction(){
            public Object execute( Connection c ) throws SQLException, AlraNoException
            {
                // Removing the expired row with the same name first keeps it from standing beside
                // the new one.
                Heartbeat.this.deleteExpiredHeartbeatRow( c );

                PreparedStatement addNewRow = null;

                try
                {
                    addNewRow = c.prepareStatement( sConfig.getHeartbeatAddQuery() );
                    addNewRow.setBigDecimal( 1, PKGeneratorSingleton.getInstance().getNextPK( HEARTBEAT_TABLE_ID ) );
                    addNewRow.setString( 2, name );
                    addNewRow.setInt( 3, SchedulerStatus.DISABLED.getCode() );
                    addNewRow.executeUpdate();
                }
                finally
                {
                    if( addNewRow != null )
                        addNewRow.close();
                }

                // The transaction's result is not used by the caller.
                return null;
            }
        });
    }

    /**
     * deleteExpiredHeartbeatRow
     * @param c
     * @return number of rows deleted
     */
    private int deleteExpiredHeartbeatRow( Connection c )
        throws SQLException
    {
        PreparedStatement deleteOldRow = null;

        try
        {
            // The name is the only bound parameter. The row count is returned, but neither caller
            // uses it.
            deleteOldRow = c.prepareStatement( sConfig.getHeartbeatDeleteExpiredByNameQuery() );
            deleteOldRow.setString( 1, name );

            return deleteOldRow.executeUpdate();
        }
        finally
        {
            if( deleteOldRow != null )
                deleteOldRow.close();
        }
    }

    private boolean waitForExpirationByName() throws AlraNoException
    {
        // Example: period 30000 and expireTime 60000 give a deadline 90000 ms from now. With a
        // 5-second sleep after each busy check, that allows about 18 checks. Each check runs in
        // its own transaction.
        long timeout = System.currentTimeMillis() + period + expireTime;
        boolean stillRunning = true;

        while( stillRunning && System.currentTimeMillis() < timeout )
        {
             stillRunning = ( (Boolean)DbUtils.executeInTransaction( connectionFactory, new DbUtils.ConnectionExecuteFunction(){
                 public Object execute( Connection c )
                     throws SQLException
                 {
                     return Heartbeat.this.countNonExpiredRows( c ) == 0 ? Boolean.FALSE : Boolean.TRUE;
                 }
             })).booleanValue();

             if( stillRunning )
             {
                 // sleep for five seconds and try again.
                 try
                 {
                     // An interrupt only ends this sleep early; the loop still runs until the
                     // deadline or a clear check.
                     Thread.sleep( 5000L );
                 }
                 catch( InterruptedException ie ) {}
             }
        }

        // true only when the last check still found an unexpired row, that is, when the deadline
        // passed first.
        return stillRunning;
    }

    /**
     * countNonExpiredRows
     * @param c
     * @return count
     */
    private int countNonExpiredRows( Connection c ) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // Reads the first column of the first row as the count. A query that returns no row
            // raises an SQLException, which propagates out of the enclosing transaction.
            ps = c.prepareStatement( sConfig.getHeartbeatCountNonExpiredRowsQuery() ) ;
            ps.setString( 1, name );
            rs = ps.executeQuery();

            if( rs.next() )
                return rs.getInt( 1 );

            throw new SQLException( "count query returned no rows" );
        }
        finally
        {
            // The result set is closed before its statement.
            if( rs != null )
                rs.close();

            if( ps != null )
                ps.close();
        }
    }

    /** run - executed on thread dedicated to heartbeat. */
    public void run()
    {
        logCat.info( "Heartbeat thread starting..." );

        while( true )
        {
            // The flag is tested only at the top of each pass. If shutdown() runs during beat(),
            // its notify finds no waiter, so the loop exits only after the following wait of up to
            // period ms.
            synchronized( lock )
            {
                if( shutdown )
                    break;
            }

            beat();

            synchronized( lock )
            {
                try
                {
                    // The wait also ends on a spurious wakeup or an interrupt. Either way the next
                    // pass simply begins.
                    lock.wait( period );
                }
                catch( InterruptedException ie ) {}
            }
        }

        logCat.info( "Heartbeat thread exiting..." );
    }

    /** disconnect - breaks the heartbeat signal. */
    public void disconnect()
    {
        // Fires only when the heartbeat was live. The next beat then goes through
        // attemptReconnect, which returns false while countNonExpiredRows for this name is above
        // zero.
        if( lastBeatSuccessful )
        {
            lastBeatSuccessful = false;
            onDisconnect();
        }
    }

    /** beat - fires the heartbeat signal. */
    private void beat()
    {
        logCat.debug( "--> Heartbeat.beat()" );
        // Any exception, or a beat skipped because running is false, leaves success false and
        // counts as a failed beat.
        boolean success = false;

        try
        {
            if( running )
            {
                Boolean ok = (Boolean)DbUtils.executeInTransaction( connectionFactory, new DbUtils.ConnectionExecuteFunction(){
                    public Object execute( Connection c )
                        throws AlraNoException
                    {
                        try
                        {
                            // Short-circuit order: a reconnect is tried only after a failed beat.
                            // When it inserts a row, that same transaction updates the row at
                            // once.
                            if( lastBeatSuccessful || attemptReconnect( c ) )
                            {
                                return updateMyHeartbeatRow( c ) ? Boolean.TRUE : Boolean.FALSE;
                            }
                            else
                            {
                                return Boolean.FALSE;
                            }
                        }
                        catch( SQLException se ) {
                            // Wrapped so the SQLException fits the throws clause of this function.
                            throw AlraNoException.asAlraNoException( se );
                        }
                    }
                });

                // Guards against a null result before unboxing.
                success = ok != null && ok;
            }
        }
        catch( Throwable t )
        {
            // just in case...
            logCat.error( "Exception in beating heart", t );
        }

        // Callbacks fire only on a change. Example: results ok, ok, fail, fail, ok fire
        // onReconnect, then onDisconnect, then onReconnect again, with nothing on the repeats.
        if( success )
        {
            if( ! lastBeatSuccessful )
            {
                onReconnect();
            }
        }
        else
        {
            if( lastBeatSuccessful )
            {
                onDisconnect();
            }
        }

        logCat.debug( "<-- Heartbeat.beat(), success = "+success );
    }

    /** attemptReconnect - a final attempt to go live */
    private boolean attemptReconnect( Connection c )
        throws SQLException
    {
        // If no new ID can be obtained, just return false.
        // If another instance is active, just return false.
        // Otherwise write the heartbeat row and return true.

        BigDecimal id = null;

        try {
            // The new key is drawn before the count check, so one id is used up even when the
            // method then returns false.
            id = PKGeneratorSingleton.getInstance().getNextPK( HEARTBEAT_TABLE_ID );
        } catch( AlraNoException e ) {
            logCat.error( "Couldn't get new ID from PKGenerator", e );
            return false;
        }

        if( countNonExpiredRows( c ) > 0 )
            return false;

        deleteExpiredHeartbeatRow( c );

        PreparedStatement ps = null;

        try
        {
            ps = c.prepareStatement( sConfig.getHeartbeatAddIdQuery() );
            ps.setBigDecimal( 1, id );
            ps.setString( 2, name );

            // Reconnecting while paused writes PAUSED instead of ACTIVE.
            if( paused )
                ps.setInt( 3, SchedulerStatus.PAUSED.getCode() );
            else
                ps.setInt( 3, SchedulerStatus.ACTIVE.getCode() );  //going live again

            // instanceId is replaced only when exactly one row was inserted. Otherwise it keeps
            // its previous value, the method still returns true, and the update that follows uses
            // that earlier id.
            if( ps.executeUpdate() == 1 )
            {
                instanceId = id;
            }
        }
        finally
        {
             if( ps != null )
                ps.close();
        }

        return true;
    }

   /** updateMyHeartbeatRow - boolean wrapper for updateMyHeartbeatRow(Connection). */
    private boolean updateMyHeartbeatRow()
    {
        // Runs in its own transaction. Any exception is logged and reported as false, and onPause
        // and onResume, its only callers, do not check the result.
        Boolean ok = null;

        try
        {
            ok = ( (Boolean)DbUtils.executeInTransaction( connectionFactory, new DbUtils.ConnectionExecuteFunction(){
                public Object execute( Connection c ) throws SQLException
                {
                    return updateMyHeartbeatRow( c ) ? Boolean.TRUE : Boolean.FALSE;
                }
            }));
        }
        catch( Exception e )
        {
            logCat.error( "Exception updating heartbeat row", e );
        }

        return ok != null && ok.booleanValue();
    }

    /** updateMyHeartbeatRow - the details of updating the heartbeat row. */
    private boolean updateMyHeartbeatRow( Connection c )
        throws SQLException
    {
        boolean ok = false;
        PreparedStatement ps = null;

        try
        {
            // Binds the status, expireTime and instanceId in that order. Example: 0 affected rows
            // give false, so beat() reports a failure; 2 affected rows log a warning but still
            // give true.
            ps = c.prepareStatement( sConfig.getHeartbeatUpdateQuery() );

            if( paused )
                ps.setInt( 1, SchedulerStatus.PAUSED.getCode() );
            else
                ps.setInt( 1, SchedulerStatus.ACTIVE.getCode() );

            ps.setLong( 2, expireTime );
            ps.setBigDecimal( 3, instanceId );

            int affected = ps.executeUpdate();

            if( affected != 1 )
                logCat.warn( "updateMyHeartbeatRow updated " + affected + " rows, not 1.  Disconnecting..." );

            ok = affected > 0;
        }
        finally
        {
            if( ps != null )
                ps.close();
        }

        return ok;
    }

    /** onReconnect - broadcasts the reconnection. */
    private void onReconnect()
    {
        // The flag is set before listeners run. isEmpty is checked without the monitor, and only
        // the copy is taken under it. A listener that throws is logged, and the remaining
        // listeners are still called.
        lastBeatSuccessful = true;
        logCat.info( "Heartbeat resumed." );

        if( !reconnectListeners.isEmpty() )
        {
            Iterator it;

            synchronized( this )
            {
                it = new LinkedList( reconnectListeners ).iterator();
            }

            while( it.hasNext() )
            {
                ReconnectListener listener = (ReconnectListener)it.next();

                try
                {
                    listener.onReconnect( instanceId );
                }
                catch( Exception e )
                {
                    logCat.error( "ReconnectListener threw exception", e );
                }
            }
        }
    }

    private void onDisconnect()
    {
        // Same pattern as onReconnect: the flag is cleared first, the list is copied under this,
        // and each listener's exception is logged without stopping the rest.
        lastBeatSuccessful = false;
        logCat.info( "Heartbeat stopped." );

        if( !disconnectListeners.isEmpty() )
        {
            Iterator it;

            synchronized( this )
            {
                it = new LinkedList( disconnectListeners ).iterator();
            }

            while( it.hasNext() )
            {
                DisconnectListener listener = (DisconnectListener)it.next();

                try
                {
                    listener.onDisconnect();
                }
                catch( Exception e )
                {
                    logCat.error( "DisconnectListener threw exception", e );
                }
            }
        }
    }

    private void onPause()
    {
        // The row is rewritten with the PAUSED status before any pause listener is told.
        updateMyHeartbeatRow();
        logCat.info( "Heartbeat paused." );

        if( !pauseListeners.isEmpty() )
        {
            Iterator it;

            synchronized( this )
            {
                it = new LinkedList( pauseListeners ).iterator();
            }

            while( it.hasNext() )
            {
                PauseListener listener = (PauseListener)it.next();

                try
                {
                    listener.onPause();
                }
                catch( Exception e )
                {
                    logCat.error( "PauseListener threw exception", e );
                }
            }
        }
    }

    private void onResume()
    {
        // The row is rewritten with the ACTIVE status before any resume listener is told.
        updateMyHeartbeatRow();
        logCat.info( "Heartbeat resumed." );

        if( !resumeListeners.isEmpty() )
        {
            Iterator it;

            synchronized( this )
            {
                it = new LinkedList( resumeListeners ).iterator();
            }

            while( it.hasNext() )
            {
                ResumeListener listener = (ResumeListener)it.next();

                try
                {
                    listener.onResume();
                }
                catch( Exception e )
                {
                    logCat.error( "ResumeListener threw exception", e );
                }
            }
        }
    }
}
