/*
 * A single worker thread takes SRQuery items from a blocking first-in-first-out queue and runs
 * each through db.execute. A failed query is logged and not retried. add and addAll only enqueue,
 * so nothing runs until the thread is started.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued queries one at a time, in the order they were added, through db.execute.
 */
public class SRQueryQueue extends Thread {
    private final Database db;
    private final LinkedBlockingQueue<SRQuery> queries = new LinkedBlockingQueue<>();

    public SRQueryQueue(Database db) {
        super("BeldeLia-QueryQueue - " + db.name);
        this.db = db;
    }

    public void add(SRQuery q) {
        queries.add(q);
    }

    public void addAll(List<SRQuery> q) {
        queries.addAll(q);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // take blocks while the queue is empty. An interrupt from dispose, even one that
                // arrives during execute, surfaces here on the next take and ends the loop, and
                // the queries still waiting are never run.
                SRQuery q = queries.take();
                QueryResult res = db.execute(q.query, q.params);
                if (res.error) {
                    Debugger.error("Queued query failed: " + res.errorMessage + " " + q.query);
                }
            }
        } catch (InterruptedException e) {
            // dispose() ends the thread
        }
    }

    public void dispose() {
        interrupt();
    }
}
