/*
 * Database backend for a single SQLite file. The constructor builds the URL and an SRQueryQueue,
 * and the first successful connect starts that queue's thread. Queries bind parameters by runtime
 * type, failures come back inside QueryResult, and select registers open results so the inherited
 * tick can close stale ones. There is no connection-checking thread here. disconnect only clears
 * the flag, and close also disposes the queue.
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
import java.sql.Statement;
import java.util.List;

public class DatabaseSQLite extends Database {

    public SRQueryQueue queue;

    /**
     * dbPath is the file path that follows jdbc:sqlite:; no connection is opened here.
     */
    public DatabaseSQLite( String dbPath) {
        super();
        this.name = dbPath;
        connectionString = "jdbc:sqlite:" + this.name;

        // The queue exists from construction, so queue and queueAll need no null check, but its
        // thread starts only in connect.
        queue=new SRQueryQueue(this);
    }

    /**
     * Opens the file without any properties. On failure the exception is printed and returned
     * inside the error result.
     */
    public CallResult connect(){
        Debugger.print("Connecting Database:"+name);
        try {
            Class.forName("org.sqlite.JDBC");
            SRCloser.close(conn);
            conn = DriverManager.getConnection(connectionString);
            if (conn == null) {
                System.err.println("Cannot connect to database");
                return CallResult.error("Cannot connect to database:"+name);
            }
            // The queue thread is started by the first connect() only; a reconnect keeps it.
            if (queue.getState() == Thread.State.NEW) queue.start();
            connected = true;
            Debugger.print("Connected:"+name);
        } catch (Exception e) {
            e.printStackTrace();
            return  CallResult.error(e.getMessage(),e);
        }

        return CallResult.success();
    }


    public QueryResult execute(String query, Object... prms) {
        QueryResult res = new QueryResult();
        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(query);

            // A null parameter array is allowed and binds nothing. Nulls become empty strings and
            // types with no case become their string form; for example (7L, null) binds
            // setLong(1,7) and setString(2,"").
            for (int i = 0; (prms != null) && (i < prms.length); i++) {
                Object o = prms[i];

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
            // The statement is closed at once, so nothing is added to results.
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


    /**
     * Runs a query with no parameters on a plain Statement. The result is not registered in
     * results, so tick never closes it and the caller has to.
     */
    public QueryResult selectDirect(String query) {
        QueryResult res = new QueryResult();
        res.query = query;

        try {
            res.statement = conn.createStatement();
            res.rst = res.statement.executeQuery(query);
            return res;
        } catch (Exception e) {
            res.errorMessage = e.getMessage();
            res.error=true;
            return res;
        }
    }

    /**
     * A null array or a null element throws inside the try and becomes an error result; the
     * exception is also printed.
     */
    public QueryResult select(String query, Object... prms) {
        QueryResult res = new QueryResult();
        res.query = query;

        try {
            PreparedStatement st = conn.prepareStatement(query);
            res.statement = st;
            for (int i = 0; i < prms.length; i++) {
                Object o = prms[i];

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
            res.rst = st.executeQuery();
            // Registered only after executeQuery succeeds, so tick closes it if it is left open
            // past the period.
            results.add(res);
            res.error = false;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            res.errorMessage = e.getMessage();
            System.err.println(res.errorMessage);
            res.close();
            res.error = true;
            return res;
        }
    }


    @Override
    public long selectID(String query, Object... prms) {
        QueryResult res = null;
        try{

         res=select(query,prms);
        if (res.error) {
            return 0;
        }

        if(res.rst.next()){
            return res.rst.getLong(1);
        }
        return 0;
        }catch (Exception e){
            e.printStackTrace();
            return 0L;
        } finally {
            if(res!=null) {
                res.close();
            }
        }
    }


    @Override
    public String getFirstString(String query, Object... args) {
        QueryResult res = this.select(query, args);
        if (res.error) {
            Debugger.error(res.errorMessage);
            return "";
        }
        try {
            if(res.rst.next()) {
                String s = res.rst.getString(1);
                if (s == null) return "";
                return s;
            }
            return "";
        } catch (Exception e) {
            Debugger.debug(e);
            return "";
        } finally{
            if(res!=null){
                res.close();
            }
        }
    }

    @Override
    public String selectAsJSON(String query, Object... prms) {
        // A successful result is left open in results for tick to close.
        QueryResult res = this.select(query, prms);
        if (res.error) {
            res.close();
            return JsonUtils.error("Database Error:" + res.errorMessage);
        }
        return res.toJSON().toString();
    }

    @Override
    public boolean doesExist(String query, Object... args) {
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

    /**
     * Runs DDL such as CREATE TABLE on a plain Statement and returns true only when it ran without
     * exception. LogDBUpdater creates missing tables through this.
     */
    public boolean executeStructuralQuery(String query) {
        Statement st = null;
        try {
            st = conn.createStatement();
            st.execute(query);
            st.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            SRCloser.close(st);
        }
        return false;
    }

    @Override
    public DatabaseSQLite setConnectionError(String connectionError) {
        this.connected=false;
        this.connectionError = connectionError;
        return this;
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

    @Override
    public String getAllTables() {
        // Builds the same shape as DBGeneric.getAllTables: an array named tables holding each
        // table's name under n.
        SRJson json =new SRJson();
        SRJsonNode root = new SRJsonNode("tables");
        json.add(root);
        root.asArray();
        try {
            DatabaseMetaData md = conn.getMetaData();
            ResultSet rs = md.getTables(null, null, null, null);

            while (rs.next()) {
                SRJsonNode c=new SRJsonNode("table");
                c.add("n",rs.getString("Table_NAME"));
                root.addToArray(c);
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
            return JsonUtils.error("Error while getting database list");
        }
        return json.toString();
    }


    /**
     * Queries can be added before connect(); the queue's thread starts with the first successful
     * connect.
     */
    public void queue(SRQuery q) {
        queue.add(q);
    }

    public void queueAll(List<SRQuery> q) {
        queue.addAll(q);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Only the flag changes; nothing in this class reconnects on its own.
     */
    @Override
    public void disconnect() {
        connected=false;
    }

    @Override
    public void startQueue() {

    }


    @Override
    public boolean close() {
        super.close();
        queue.dispose();
        return true;
    }

}
