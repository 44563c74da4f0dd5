/*
 * Abstract base for database backends. It holds type code constants with display names, the query
 * API every backend implements, and shared connection state. Open results from select are kept in
 * a concurrent queue. tick closes those older than DatabaseStatementClearPeriod, dispose closes
 * all of them, and close disposes them before closing the connection.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.CallResult;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Database {
    /**
     * Short type codes that DBGeneric.init uses to pick a driver and URL format.
     */
    public static final String HANA = "hdb";
    public static final String ASE = "syb";
    public static final String ORACLE = "ora";
    public static final String DB2 = "db6";
    public static final String MAXDB = "ada";
    public static final String MSSQL = "mss";
    public static final String SQLITE = "sqlite";
    public static final String MYSQL="mysql";

    /**
     * Display name for a type code, or null for a code with no case. sqlite and mysql have none
     * here, so typeAllowed returns false for them.
     */
    public static String typeName(String t) {
        switch (t) {
            case HANA: {
                return "Hana";
            }
            case ASE: {
                return "SyBase";
            }
            case ORACLE: {
                return "Oracle";
            }
            case DB2: {
                return "DB2";
            }
            case MAXDB: {
                return "MaxDB";
            }
            case MSSQL: {
                return "MsSQL";
            }

        }
        return null;
    }

    public static boolean typeAllowed(String s) {
        return typeName(s) != null;
    }


    public abstract CallResult connect();

    public abstract QueryResult execute(String query, Object... prms);

    public abstract boolean executeStructuralQuery(String query);

    public abstract boolean doesExist(String query, Object... args);

    public abstract long selectID(String query, Object... prms);

    public abstract QueryResult select(String query, Object... args);

    public abstract String selectAsJSON(String query, Object... prms);

    public abstract Database setConnectionError(String connectionError);

    public abstract String getFirstString(String query, Object... args);

    public abstract String safeTableName(String tablename);

    public abstract String getAllTables();

    public abstract void queue(SRQuery q);

    public abstract void queueAll(List<SRQuery> q);

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void startQueue();

    /**
     * 60000 ms: tick closes results that have been tracked for a minute or longer.
     */
    public static final long DatabaseStatementClearPeriod = 60000L;
    /**
     * Filled by select in insertion order, which tick relies on.
     */
    protected ConcurrentLinkedQueue<QueryResult> results = new ConcurrentLinkedQueue<>();

    public boolean readOnly = false;
    public Connection conn;
    public String connectionString = "";
    public String name = "";
    /**
     * Volatile because background threads, such as the connection controller, update it alongside
     * callers.
     */
    protected volatile boolean connected = false;
    public String connectionError = "";
    public String type;

    /**
     * Walks from the oldest entry and stops at the first one younger than the period, assuming
     * entries were appended in time order. Example: at now 100000, an entry with time 30000 is
     * 70000 old and is closed and removed; one with time 50000 is 50000 old and ends the walk.
     */
    public void tick() {
        long time = System.currentTimeMillis();

        Iterator<QueryResult> i = results.iterator();
        while (i.hasNext()) {
            QueryResult r = i.next();
            if (time - r.time < DatabaseStatementClearPeriod) {
                break;
            }
            r.close();
            i.remove();
        }
    }

    /**
     * Closes and drops every tracked result; exceptions are ignored so close() still goes on to
     * the connection.
     */
    public void dispose() {
        try {
            Iterator<QueryResult> iterator = results.iterator();
            while (iterator.hasNext()) {
                QueryResult next = iterator.next();
                next.close();
                iterator.remove();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Returns true only if a connection existed and closed without error. conn still points to the
     * closed object afterwards.
     */
    public boolean close() {
        dispose();
        if (conn == null) return false;
        try {
            conn.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
