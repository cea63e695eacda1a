package appserver;

import com.valteren.whpe.qrcode.QrcodeRequest;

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
}
