/*
 * Implements Database over plain JDBC for several server types chosen by a type code. init builds
 * the JDBC URL, the driver class and the connection properties, and creates a
 * DatabaseConnectionController thread that keeps calling checkConnection. connect opens a
 * read-only connection unless readOnly is cleared after init. checkConnection reconnects whenever
 * the connected flag is false, then verifies the link with isValid and getCatalog. The connecting
 * flag makes checks step aside while an attempt runs. Queries bind parameters by runtime type,
 * select registers open results in the inherited results queue for Database.tick, and SRQuery work
 * goes through an SRQueryQueue that exists only after startQueue.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.SRCloser;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class DBGeneric extends Database {

    private  String user;
    private  String password;
    private  String host;
    private  int port;
    /**
     * Driver class loaded by connect(). It stays empty until init handles a known type, and then
     * Class.forName throws, so connect returns an error result.
     */
    private String className = "";
    /**
     * Properties handed to DriverManager. init fills them per type, and updateInfo changes user
     * and password in place.
     */
    Properties props = new Properties();
    public String connectionName = "";

    /**
     * True only while connect() runs, so checkConnection returns early instead of starting a
     * second attempt. error() clears it on each failure path.
     */
    private volatile boolean connecting = false;
    /**
     * Created by the first init call. Its thread starts in its own constructor and, after a
     * one-minute sleep, calls checkConnection every 30 seconds.
     */
    private DatabaseConnectionController controller;
    /**
     * Null until startQueue runs; while it is null, queue and queueAll drop queries with a logged
     * error.
     */
    private SRQueryQueue queue;

    /**
     * Records only the connection name; every connection setting comes later from init with full
     * arguments.
     */
    public DBGeneric( String name) {
        super();
        this.connectionName = name;

    }

    public DBGeneric(String type, String host, int port, String db, String user, String password) {
        init(type, host, port, db, user, password);
    }

    public void init(String type, String host, int port, String db, String user, String password) {
        this.type = type;
        this.name = db;
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;

        props.put("user", user);
        props.put("password", password);
        // Each init marks the connection read-only, so connect() calls setReadOnly(true) on every
        // new connection.
        this.readOnly = true;

        switch (type) {
            case MYSQL: {
                connectionString = "jdbc:mysql://" + host + ":" + port + "/" + db;
                className = "com.mysql.cj.jdbc.Driver";
                break;
            }
            case HANA: {
                // This URL has no database part; db is kept only in name.
                connectionString = "jdbc:sap://" + host + ":" + port;
                className = "com.sap.db.jdbc.Driver";
                props.put("nonBlockingIO", "false");
                break;
            }
            case SQLITE: {
                // For SQLite the db argument is the file path, and host and port are not used.
                connectionString = "jdbc:sqlite:" + this.name;
                // The SQLite driver is opened without credentials, so the user and password put in
                // just above are removed again; the file is opened read-only (open_mode 1) so that
                // setReadOnly(true) in connect() agrees with it.
                props.clear();
                props.put("open_mode", "1");
                className = "org.sqlite.JDBC";
                break;
            }
            case ASE: {
                connectionString = "jdbc:sybase:Tds:" + host + ":" + port + "/" + db;
                className = "com.sybase.jdbc4.jdbc.SybDriver";
                props.put("ENCRYPT_PASSWORD", "true");
                break;
            }
            case MSSQL: {
                connectionString = "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + db + ";encrypt=true;trustServerCertificate=true;";
                className = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                break;
            }
            case ORACLE: {
                connectionString = "jdbc:oracle:thin:@//" + host + ":" + port + "/" + db;
                className = "oracle.jdbc.OracleDriver";
                break;
            }
        }
        // The null check stops repeated init calls, including the no-argument init, from starting
        // extra controller threads.
        if(controller==null){
        controller= new DatabaseConnectionController(this);
        }

    }

    @Override
    public void startQueue() {
        // Each call makes and starts a new queue and replaces any earlier reference.
        queue = new SRQueryQueue(this);
        queue.start();
    }


    /**
     * Re-applies the stored settings, for example after updateInfo changed the port, because
     * updateInfo does not rebuild connectionString.
     */
    public void init() {
        this.init(this.type, this.host, this.port, this.name, this.user, this.password);
    }

    /**
     * User and password go straight into props for the next connect. The new port only reaches
     * connectionString when init runs again.
     */
    public void updateInfo(String user, String password, int port) {
        if (!user.equals(this.user)) {
            props.put("user", user);
        }
        if (!password.equals(this.password)) {
            props.put("password", password);
        }
        this.user = user;
        this.password = password;
        this.port = port;
    }

    @Override
    public void disconnect() {
        // Only the flag changes; the next checkConnection reconnects because connected is false,
        // and connect() closes this connection first.
        connected = false;
    }

    public CallResult connect() {
        // The flags are set before the attempt, so checkConnection on the controller thread
        // returns early while this runs.
        connected = false;
        connecting = true;
        try {
            Class.forName(className);
            // Any earlier connection is closed before the new one replaces it.
            SRCloser.close(conn);

            conn = DriverManager.getConnection(connectionString, props);


            if (conn == null) {
                Debugger.print("Cannot connect to database:" + name);
                return error("Cannot connect to database Host:" + host + "/" + port + " DB:" + name, null);
            }

            if (type.equals(Database.HANA)) {
                conn.setClientInfo("APPLICATION", "BeldeLia");
            }

            if (this.readOnly) {
                conn.setReadOnly(true);
            }
            connected = true;
            connecting = false;
            Debugger.print("Connected Database:" + name);
            return CallResult.success();
        } catch (Exception e) {
            // close() disposes every tracked query result as well as the connection. error() then
            // clears both flags and records the message.
            close();
            return error("Cannot connect to database", e);
        }
    }

    /**
     * Shared failure path. It stores msg for healthy() and clears connected and connecting, so the
     * next checkConnection tries again.
     */
    private CallResult error(String msg, Exception e) {
        connectionError = msg;
        connected = false;
        connecting = false;
        return CallResult.error(msg, e);
    }

    /**
     * Control database connection
     */
    public CallResult checkConnection() {
        if(connecting){
            return CallResult.error("Connecting...");
        }
        // A missing connection and a cleared connected flag (after disconnect, setConnectionError
        // or an earlier failure) both lead to a fresh connect. A failed connect is returned as it
        // is.
        if (conn == null) {
            CallResult res = connect();
            if (res.error) {
                return res;
            }
        } else {
            if(!connected) {
                CallResult res = connect();
                if (res.error) {
                    return res;
                }
            }
        }

        try {
            // A timeout of 0 runs the JDBC validity check with no time limit. A failure clears
            // connected, so the following check reconnects.
            if (!conn.isValid(0)) {
                return error("Database connection is not valid", null);
            }
        } catch (Exception e) {
            return error("Database connection is not valid", e);
        }
        try {
            // Reading the catalog adds a real round trip to the server, and its exception message
            // becomes the stored connection error.
            conn.getCatalog();
        }catch (Exception e){
            return error(e.getMessage(),e);
        }

        return CallResult.success("Healthy");
    }

    /**
     * Reports the last known state without touching the server; the message is the one stored by
     * error or setConnectionError.
     */
    public CallResult healthy() {
        if (!connected) {
            return CallResult.error(this.connectionError);
        }
        return CallResult.success();
    }

    @Override
    public String getAllTables() {
        // The result is an array named tables with one node per table, holding its name under n.
        // Null patterns list every table of every catalog and schema.
        SRJson json = new SRJson();
        SRJsonNode array = json.addArray("tables");
        try {
            DatabaseMetaData md = conn.getMetaData();
            ResultSet rs = md.getTables(null, null, null, null);


            while (rs.next()) {
                SRJsonNode row = new SRJsonNode("table");
                // JDBC column labels are case-insensitive, so Table_NAME reads the TABLE_NAME
                // metadata column.
                row.add("n", rs.getString("Table_NAME"));
                array.addToArray(row);
            }
            rs.close();

        } catch (SQLException e1) {
            e1.printStackTrace();
            return JsonUtils.error("Error while getting database list");
        }
        return json.toString();
    }

    @Override
    public QueryResult execute(String query, Object... prms) {
        QueryResult res = new QueryResult();
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(query);

            for (int i = 0; i < prms.length; i++) {
                Object o = prms[i];

                // Binding follows the runtime type. A null parameter becomes an empty string, and
                // types with no case, such as Double or Boolean, are bound as their string form.
                // Example: ("a", 5, 7L) binds setString(1,"a"), setInt(2,5) and setLong(3,7).
                String t = "String";
                if (o != null) {
                    t = o.getClass().getSimpleName();
                } else {
                    o = "";
                }
                switch (t) {
                    case "String": {
                        st.setString(i + 1, String.valueOf(o));
                        break;
                    }
                    case "Byte": {
                        st.setByte(i + 1, (Byte) o);
                        break;
                    }
                    case "Integer": {
                        st.setInt(i + 1, (Integer) o);
                        break;
                    }


                    case "Long": {
                        st.setLong(i + 1, (Long) o);
                        break;
                    }
                    default: {
                        st.setString(i + 1, String.valueOf(o));
                        break;
                    }
                }
            }
            st.executeUpdate();
            st.close();
            res.error = false;
            return res;
        } catch (Exception e) {
            res.error = true;
            res.errorMessage = e.getMessage();
            res.exception = e;
            SRCloser.close(st);
            Debugger.debug(e.getMessage() + " " + query);
            return res;
        }
    }

    @Override
    public boolean executeStructuralQuery(String query) {
        return false;
    }

    @Override
    public boolean doesExist(String query, Object... args) {
        // True when the query yields at least one row; an error and an empty result both give
        // false. The result is closed in every path.
        QueryResult res = this.select(query, args);
        if (res.error) {
            return false;
        }
        try {
            return res.rst.next();
        } catch (Exception e) {
            return false;
        } finally {
            res.close();
        }
    }

    @Override
    public QueryResult select(String query, Object... prms) {
        QueryResult res = new QueryResult();
        res.query = query;

        try {
            PreparedStatement st = conn.prepareStatement(query);
            // The statement is stored on the result with its ResultSet, because closing a JDBC
            // statement also closes its ResultSet while rows may still be read.
            res.statement = st;
            // The placeholder count is used only to log when more parameters than placeholders are
            // passed; the extra parameter is still bound.
            int paramCount=st.getParameterMetaData().getParameterCount();


            // A null array skips binding altogether, so only a query without placeholders can then
            // run.
            if (prms != null) {
                for (int i = 0; i < prms.length; i++) {
                    if(i>=paramCount){
                        Debugger.print("I>Paramcount");
                    }
                    Object o = prms[i];

                    // Unlike execute, a null parameter here throws in getClass; the broad catch
                    // returns it as an error result.
                    String t = o.getClass().getSimpleName();

                    switch (t) {
                        case "String": {
                            st.setString(i + 1, String.valueOf(o));
                            break;
                        }
                        case "Byte": {
                            st.setByte(i + 1, (Byte) o);
                            break;
                        }
                        case "Integer": {
                            st.setInt(i + 1, (Integer) o);
                            break;
                        }


                        case "Long": {
                            st.setLong(i + 1, (Long) o);
                            break;
                        }
                        default: {
                            st.setString(i + 1, String.valueOf(o));
                            break;
                        }
                    }
                }
            }
            res.rst = st.executeQuery();
            res.error = false;
            // Open results are registered so that Database.tick closes any left open longer than
            // DatabaseStatementClearPeriod.
            this.results.add(res);
        } catch (Exception e) {
            // The message is prefixed with SQLError:, and the partly built result is closed before
            // it is returned.
            res.errorMessage = "SQLError:"+e.getMessage();
            res.close();
            res.error = true;
        }

        return res;
    }

    @Override
    public String selectAsJSON(String query, Object... prms) {
        // On success the result is not closed here; it stays in results for tick.
        QueryResult res = this.select(query, prms);
        if (res.error) {
            res.close();
            return JsonUtils.error("Database Error:" + res.errorMessage);
        }
        return res.toJSON().toString();
    }


    @Override
    public long selectID(String query, Object... prms) {
        QueryResult res = null;
        try {

            res = this.select(query, prms);
            if (res.error) {
                return 0;
            }

            if (res.rst.next()) {
                return res.rst.getLong(1);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }




    @Override
    public DBGeneric setConnectionError(String connectionError) {
        // Makes the next checkConnection reconnect and makes healthy() report this message.
        this.connected = false;
        this.connectionError = connectionError;
        return this;
    }

    @Override
    public String getFirstString(String query, Object... args) {
        QueryResult res = this.select(query, args);
        if (res.error) {
            return "";
        }
        try {
            res.rst.next();
            String s = res.rst.getString(1);
            if (s == null) return "";
            return s;
        } catch (SQLException e) {
            Debugger.debug(e);
            return "";
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    @Override
    public String safeTableName(String tablename) {
        try {
            DatabaseMetaData md = conn.getMetaData();
            ResultSet rs = md.getTables(null, null, null, null);
            while (rs.next()) {
                String tableName = rs.getString("Table_NAME");
                if (tableName.equalsIgnoreCase(tablename)) {
                    rs.close();
                    return tableName;
                }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Needs startQueue first; before that the query is dropped and only logged.
     */
    public void queue(SRQuery q) {

        if (queue == null) {
            Debugger.error(name + " Queue is not started");
            return;
        }

        queue.add(q);
    }

    /**
     * Same precondition as queue: the whole list is dropped while the queue has not been started.
     */
    public void queueAll(List<SRQuery> q) {
        if (queue == null) {
            Debugger.error(name + " Queue is not started");
            return;
        }

        queue.addAll(q);
    }

    /**
     * Reads only the flag, which can stay true after the server is gone until a checkConnection
     * fails.
     */
    public boolean isConnected() {

        return connected;
    }





}
