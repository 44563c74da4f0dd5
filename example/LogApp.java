/*
 * Writes each command-line message after the first argument into srl_logs of a SQLite file, then
 * prints the table list and every log row as JSON. The calls run in the order init, start, tick,
 * status, stop, because init opens db and the later calls all use it.
 */
import com.beldelia.common.app.SRApp;
import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.database.LogDBUpdater;

import java.util.Arrays;
import java.util.List;

/**
 * Example component: logs each message given after the database file into srl_logs.
 */
public class LogApp extends SRApp {
    private final String file;
    private final List<String> messages;
    private DatabaseSQLite db;

    public LogApp(String file, List<String> messages) {
        this.file = file;
        this.messages = messages;
        this.name = "LogApp";
    }

    @Override
    public void init() {
        db = new DatabaseSQLite(file);
        db.connect();
        new LogDBUpdater(db);
    }

    @Override
    public void tick() {
        for (String msg : messages) {
            // Each row gets its own clock reading, and its type is always 1.
            db.execute("insert into srl_logs(tm,type,msg) values(?,?,?)", System.currentTimeMillis(), 1, msg);
        }
        db.tick();
    }

    @Override
    public String status() {
        return db.selectAsJSON("select * from srl_logs");
    }

    @Override
    public void stop() {
        db.close();
    }

    public static void main(String[] args) {
        // With only the file argument the message list is empty, so tick inserts nothing.
        LogApp app = new LogApp(args[0], Arrays.asList(args).subList(1, args.length));
        app.init();
        app.start();
        app.tick();
        System.out.println(app.db.getAllTables());
        System.out.println(app.status());
        app.stop();
    }
}
