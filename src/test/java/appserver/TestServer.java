/*
 * Keeps one stub AppServer per class loader, started on first use with port 0, and gives its base
 * URL to QrcodeRequest once. restart starts the new server on the old port, so that URL still
 * reaches a server.
 */
package appserver;

import com.valteren.whpe.qrcode.QrcodeRequest;

import java.net.URI;

/** One stub server for the tests of a class loader; QrcodeRequest points at it before anything else. */
public class TestServer {
    private static AppServer server;

    public static synchronized AppServer get() {
        if (server == null) {
            server = AppServer.start(0);
            QrcodeRequest.Companion.getInstance(server.baseUrl());
        }
        return server;
    }

    /** A fresh server on the same port, after a test stopped it. */
    public static synchronized AppServer restart() {
        // restart needs get to have run first, since it stops the current server and reads its
        // port.
        server.stop();
        server = AppServer.start(URI.create(server.baseUrl()).getPort());
        return server;
    }
}
