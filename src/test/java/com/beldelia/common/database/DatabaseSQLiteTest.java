package com.beldelia.common.database;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class DatabaseSQLiteTest {
    @TempDir
    Path dir;
    DatabaseSQLite db;

    @BeforeEach
    void open() {
        db = new DatabaseSQLite(dir.resolve("test.db").toString());
        assertFalse(db.connect().error);
    }

    @AfterEach
    void close() {
        db.close();
    }

    static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void connectMarksConnected() {
        assertTrue(db.isConnected());
    }

    @Test
    void logDBUpdaterCreatesTablesAndSeedsOnce() {
        new LogDBUpdater(db);
        new LogDBUpdater(db);
        assertEquals("srl_logs", db.safeTableName("srl_logs"));
        assertEquals(1, db.selectID("select count(*) from srl_signal"));
        assertEquals(100, db.selectID("select tm from srl_signal"));
    }

    @Test
    void executeWithTypedParametersThenRead() throws Exception {
        new LogDBUpdater(db);
        assertFalse(db.execute("insert into srl_logs(tm,type,msg) values(?,?,?)", 5L, 2, "hello").error);
        assertFalse(db.execute("insert into srl_logs(tm,type,msg) values(?,?,?)", 6L, (byte) 3, null).error);
        assertTrue(db.execute("insert into missing values(?)", 1).error);

        QueryResult res = db.select("select msg from srl_logs where type=?", 2);
        assertTrue(res.rst.next());
        assertEquals("hello", res.rst.getString(1));
        res.close();
        res = db.selectDirect("select count(*) from srl_logs");
        assertEquals(2, res.rst.getInt(1));
        res.close();
        assertTrue(db.select("select * from missing").error);
        assertTrue(db.doesExist("select 1 from srl_logs where tm=?", 5L));
        assertFalse(db.doesExist("select 1 from srl_logs where tm=?", 7L));
        assertEquals(2, db.selectID("select id from srl_logs where type=?", 3));
        assertEquals("", db.getFirstString("select msg from srl_logs where tm=?", 6L));
        assertEquals("hello", db.getFirstString("select msg from srl_logs where tm=?", 5L));
        assertEquals("", db.getFirstString("select msg from srl_logs where tm=?", 9L));
    }

    @Test
    void selectAsJSONEscapesTextAndReportsErrors() {
        new LogDBUpdater(db);
        db.execute("insert into srl_logs(tm,msg) values(?,?)", 1, "say \"hi\"\\\n");
        assertEquals("{\"rows\":[{\"tm\":\"1\",\"msg\":\"say \\\"hi\\\"\\\\\\u000a\"}]}",
                db.selectAsJSON("select tm, msg from srl_logs"));
        assertTrue(db.selectAsJSON("select * from missing").startsWith("{\"error\":\"Database Error:"));
    }

    @Test
    void listsTablesAndFindsThemWithoutCase() {
        db.executeStructuralQuery("create table Alpha (a integer)");
        db.executeStructuralQuery("create table beta (b integer)");
        assertTrue(db.getAllTables().endsWith("{\"n\":\"Alpha\"},{\"n\":\"beta\"}]}"));
        assertEquals("Alpha", db.safeTableName("ALPHA"));
        assertEquals("", db.safeTableName("gamma"));
    }

    @Test
    void queuedWritesRunInOrder() throws Exception {
        new LogDBUpdater(db);
        db.queue(new SRQuery("insert into srl_logs(id,msg) values(?,?)", 1, "first"));
        db.queueAll(List.of(new SRQuery("update srl_logs set msg=? where id=?", "second", 1),
                new SRQuery("insert into srl_logs(id,msg) values(?,?)", 2, "third")));
        waitFor(() -> db.doesExist("select 1 from srl_logs where id=2"), 10000);
        assertEquals("second", db.getFirstString("select msg from srl_logs where id=1"));
    }

    @Test
    void tickClosesOnlyOldResults() throws Exception {
        QueryResult old = db.select("select 1");
        old.time -= Database.DatabaseStatementClearPeriod + 1000;
        QueryResult recent = db.select("select 2");
        db.tick();
        assertTrue(old.rst.isClosed());
        assertFalse(recent.rst.isClosed());
        db.dispose();
        assertTrue(recent.rst.isClosed());
    }

    @Test
    void keepAliveUpdatesDummyTable() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/sr_dummy.sql")) {
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--.*", "");
            for (String statement : sql.split(";")) {
                if (!statement.isBlank()) assertTrue(db.executeStructuralQuery(statement));
            }
        }
        new DatabaseKeepAlive(db);
        waitFor(() -> !db.getFirstString("select keepalive from sr_dummy").isEmpty(), 150000);
        assertTrue(db.getFirstString("select keepalive from sr_dummy").matches("\\d{17}_[A-Za-z0-9]{100}"));
    }

    @Test
    void onlyEnterpriseTypesAreAllowed() {
        assertTrue(Database.typeAllowed(Database.HANA));
        assertFalse(Database.typeAllowed(Database.SQLITE));
        assertFalse(Database.typeAllowed(Database.MYSQL));
    }
}
