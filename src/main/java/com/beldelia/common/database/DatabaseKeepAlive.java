/*
 * Background thread, started by its own constructor, that every two minutes writes a timestamp
 * plus a random 100-character string to the keepalive column of sr_dummy, so the connection sees
 * traffic. If the connection reports closed, it calls connect first and uses the new connection.
 * Failures are printed, and the loop never ends.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.Utils;

import java.sql.Connection;
import java.sql.Statement;

public class DatabaseKeepAlive extends Thread {
    private Database db;

    public DatabaseKeepAlive(Database db) {
        this.setName("BeldeLia-DatabaseKeepAlive");
        this.db = db;
        this.start();
    }

    /**
     * 120000 ms. Field initializers run before the constructor body, so the thread started there
     * already sees this value.
     */
    private long keepAliveTime = 1000 * 60 * 2;

    @Override
    public void run() {
        while (true) {
            Utils.sleep(keepAliveTime);
            sendTick();
        }
    }

    private void sendTick() {
        String val =Utils.timeStamp()+ "_" + Utils.randomString(100);

        String sql="update sr_dummy set keepalive='" + val + "'";

        Connection conn=db.conn;
        Statement st = null;
        try {
            if (conn.isClosed()) {
                CallResult res = db.connect();
                if (res.error) {
                    return;
                }
                // reconnecting replaces the connection object
                conn = db.conn;
            }

            st = conn.createStatement();
            st.executeUpdate(sql);
            SRCloser.close(st);
            Debugger.print("Database KeepAlive:"+val);
        } catch (Exception e) {
            e.printStackTrace();
            SRCloser.close(st);
        }
    }
}
