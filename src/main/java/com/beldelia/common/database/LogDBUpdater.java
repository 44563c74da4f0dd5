/*
 * Makes sure the log tables srl_logs and srl_signal exist and that srl_signal holds a row. The
 * constructor runs update at once. update reads the connection metadata, creates each missing
 * table through executeStructuralQuery, then seeds srl_signal. A failed CREATE or a failed seed
 * ends the run, and update returns false.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class LogDBUpdater {

    private Database db;
    /**
     * Maps each table name to its CREATE statement. createTables refills the same keys on every
     * run, so the map does not grow.
     */
    private HashMap<String, String> tables = new HashMap<>();
    private DatabaseMetaData meta;

    /**
     * Needs db.conn to be open already; the result of update is ignored here.
     */
    public LogDBUpdater(Database db) {
        this.db = db;
        update();
    }

    public boolean update() {
        try {
            meta = db.conn.getMetaData();
            return createTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean createTables() throws Exception {

        this.tables.put("srl_logs",
                "CREATE TABLE IF NOT EXISTS srl_logs ( " +
                        "id integer PRIMARY KEY, " +
                        "tm integer default 0, " +
                        "type integer default 0,  " +
                        "msg TEXT default NULL" +
                        ");");


        this.tables.put("srl_signal", "CREATE TABLE IF NOT EXISTS srl_signal ( " +
                "tm integer default 0,  " +
                "status TEXT default NULL,  " +
                "info TEXT default NULL" +
                ");");


        // Holds table names in exact case from the metadata. A name stored in another case counts
        // as missing, and IF NOT EXISTS keeps the CREATE harmless in that case.
        HashMap<String, Boolean> existingTables = new HashMap<>();

        ResultSet rs = meta.getTables(null, null, null, null);
        while (rs.next()) {
            String tableName = rs.getString("Table_NAME");
            existingTables.put(tableName, true);
        }
        rs.close();

        // HashMap order is unspecified, so the two tables may be created in either order. The
        // first failed CREATE ends the run with false.
        for (Map.Entry<String, String> e : tables.entrySet()) {
            String tableName = e.getKey();
            if (!existingTables.containsKey(tableName)) {
                String sql = e.getValue();
                boolean created = db.executeStructuralQuery(sql);
                if (!created) {
                    return false;
                } else {

                    Debugger.print("Stats Table Created:" + tableName);
                }
            }
        }

        // An exception from updateColumns is printed and does not stop the seeding step.
        try {
            updateColumns();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!init()) return false;

        return true;
    }

    private boolean init() {
        // selectID returns 0 for an empty table, an error or a tm of 0, and each of these inserts
        // a seed row with tm 100. Example: a fresh srl_signal gives 0, so one row is inserted; a
        // later run reads 100 and inserts nothing.
        long signalTime = db.selectID("select tm from srl_signal");

        if (signalTime < 1) {
            QueryResult result=db.execute("insert into srl_signal(tm,status,info) values(100,'','');");

            if(result.error){
                System.err.println("LOG DB Error:"+result.errorMessage);
                return false;
            }

        }



        return true;
    }

    private boolean updateColumns() throws Exception {
        return true;

    }
}
