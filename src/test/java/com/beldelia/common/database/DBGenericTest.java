/*
 * Exercises DBGeneric against a SQLite fixture file and a MariaDB server. With SQLite, a generic
 * connection reads rows, lists tables and reports errors as JSON, but rejects inserts, and after a
 * disconnect it reports Healthy again. The MariaDB tests need a reachable server configured by
 * properties or environment, and they cover reading rows and recovering from a wrong password.
 */
package com.beldelia.common.database;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

class DBGenericTest {
    @TempDir
    Path dir;

    /** MariaDB settings: system property mysql.NAME, else environment variable MYSQL_NAME, else the default. */
    static String setting(String name, String def) {
        String env = System.getenv("MYSQL_" + name.toUpperCase());
        // A set system property wins over the environment. For example, with MYSQL_PORT=3307 and
        // no mysql.port property, PORT is 3307.
        return System.getProperty("mysql." + name, env != null ? env : def);
    }

    static final String HOST = setting("host", "localhost");
    static final int PORT = Integer.parseInt(setting("port", "3306"));
    static final String DB = setting("database", "beldelia_test");
    static final String USER = setting("user", "beldelia");
    static final String PASSWORD = setting("password", "beldelia");

    String sqliteFile() {
        // Writes the fixture with DatabaseSQLite so that Items holds one row, id 7 named seven.
        // writer.name is then passed to DBGeneric as its database argument.
        DatabaseSQLite writer = new DatabaseSQLite(dir.resolve("generic.db").toString());
        writer.connect();
        writer.executeStructuralQuery("create table Items (id integer, name text)");
        writer.execute("insert into Items values(?,?)", 7, "seven");
        writer.close();
        return writer.name;
    }

    @Test
    void sqliteIsReadOnlyAndReadable() throws Exception {
        DBGeneric db = new DBGeneric(Database.SQLITE, "", 0, sqliteFile(), "", "");
        db.queue(new SRQuery("delete from Items"));
        assertFalse(db.connect().error);
        assertEquals("Healthy", db.checkConnection().message);
        assertEquals(7, db.selectID("select id from Items where name=?", "seven"));
        assertEquals("seven", db.getFirstString("select name from Items where id=?", 7));
        assertTrue(db.doesExist("select 1 from Items where id=?", 7L));
        // Every value comes back as text, so id 7 appears as "7".
        assertEquals("{\"rows\":[{\"id\":\"7\",\"name\":\"seven\"}]}", db.selectAsJSON("select * from Items"));
        assertTrue(db.selectAsJSON("select * from missing").startsWith("{\"error\":\"Database Error:SQLError:"));
        assertTrue(db.getAllTables().contains("{\"n\":\"Items\"}"));
        assertEquals("Items", db.safeTableName("items"));
        assertTrue(db.execute("insert into Items values(?,?)", 8, "eight").error);
        // A null parameter is expected to make the select fail rather than match nothing.
        assertTrue(db.select("select name from Items where name=?", (Object) null).error);
        // Keeps the first connection so the test can show that it stays closed even after
        // checkConnection reports Healthy again.
        Connection first = db.conn;
        db.disconnect();
        assertEquals("Healthy", db.checkConnection().message);
        assertTrue(first.isClosed());
    }

    @Test
    void mysqlReadsWhatTheServerHolds() throws Exception {
        // Resets generic_test directly over JDBC so the test always starts from one known row.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + DB, USER, PASSWORD);
             Statement st = c.createStatement()) {
            st.execute("create table if not exists generic_test (id int, name varchar(20))");
            st.execute("delete from generic_test");
            st.execute("insert into generic_test values (1, 'one')");
        }
        DBGeneric db = new DBGeneric(Database.MYSQL, HOST, PORT, DB, USER, PASSWORD);
        assertFalse(db.connect().error);
        assertEquals("one", db.getFirstString("select name from generic_test where id=?", 1));
        assertEquals("Healthy", db.checkConnection().message);
    }

    @Test
    void mysqlWrongPasswordThenUpdatedInfo() {
        DBGeneric db = new DBGeneric(Database.MYSQL, HOST, PORT, DB, USER, PASSWORD + "x");
        assertTrue(db.connect().error);
        assertTrue(db.healthy().error);
        assertFalse(db.connectionError.isEmpty());
        // The correct password goes in through updateInfo and init, and the second connect must
        // then succeed.
        db.updateInfo(USER, PASSWORD, PORT);
        db.init();
        assertFalse(db.connect().error);
        assertFalse(db.healthy().error);
    }

    @Test
    void controllerConnectsAfterAMinute() throws Exception {
        DBGeneric db = new DBGeneric(Database.SQLITE, "", 0, sqliteFile(), "", "");
        // connect is never called here. The test expects the connection to come up on its own
        // within 75 seconds.
        assertFalse(db.isConnected());
        DatabaseSQLiteTest.waitFor(db::isConnected, 75000);
    }
}
