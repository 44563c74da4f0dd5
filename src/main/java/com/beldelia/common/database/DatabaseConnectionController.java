package com.beldelia.common.database;

import com.beldelia.common.utils.Utils;

/**
 * Polls the database connection in the background; the thread starts itself from the constructor.
 */
public class DatabaseConnectionController extends Thread {

    DBGeneric database;
    private volatile boolean exited = false;

    public DatabaseConnectionController(DBGeneric db) {
        super("BeldeLia-DatabaseController - " + db.name);
        this.database = db;
        this.start();

    }

    @Override
    public void run() {
        // Waits one minute before the first check, then checks every 30 seconds.
        Utils.sleep(1000 * 60);

        while (!exited) {
                database.checkConnection();
            Utils.sleep(30000);
        }
    }


    /**
     * The flag is only read between sleeps, so stopping can take up to 30 seconds.
     */
    public void dispose() {
        exited = true;
    }
}
