/*
 * Checks that each enterprise driver type of DBGeneric actually dials the host and port it is
 * given. A loopback server on a free port counts every incoming connection and drops it. Each
 * connect must therefore fail with a recorded error, and the count shows whether the driver
 * reached the socket.
 */
package com.beldelia.common.database;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class DBGenericDriversTest {
    /** Connects a DBGeneric of the type to a loopback socket that closes every connection; returns how many it saw. */
    static int connectionsSeen(String type) throws Exception {
        // Port 0 picks a free port. Closing the server at the end of the try makes accept throw,
        // which ends the acceptor thread.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AtomicInteger seen = new AtomicInteger();
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        seen.incrementAndGet();
                        s.close();
                    }
                } catch (IOException e) {
                    // server closed
                }
            });
            acceptor.start();
            DBGeneric db = new DBGeneric(type, "localhost", server.getLocalPort(), "db", "user", "pw");
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> assertTrue(db.connect().error, type));
            assertFalse(db.connectionError.isEmpty(), type);
            return seen.get();
        }
    }

    @Test
    void enterpriseDriversReachTheGivenHostAndPort() throws Exception {
        for (String type : List.of(Database.HANA, Database.ASE, Database.MSSQL, Database.ORACLE)) {
            assertTrue(connectionsSeen(type) > 0, type);
        }
        // DB2 is expected to fail without opening any connection to this server.
        assertEquals(0, connectionsSeen(Database.DB2));
    }
}
