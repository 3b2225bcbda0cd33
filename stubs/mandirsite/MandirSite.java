package mandirsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the mandir's image site, which can't be reached here: an HTTPS server on
 * 127.0.0.1:443 that answers GET <PATH><yyyyMMdd>/<file> with <root>/<yyyyMMdd>/<file>, and 404
 * where there is none. The JVM finds it through jdk.net.hosts.file and trusts it through
 * javax.net.ssl.trustStore; its key is the keystore that the build makes (system property
 * stub.keystore, password "changeit").
 */
public class MandirSite {
    public static final String PATH = "/wp-content/themes/BAPS/images/daily-murti/";

    private final HttpsServer server;
    private int requests;

    public MandirSite(File root) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, exchange -> answer(exchange, root));
        server.start();
    }

    private void answer(HttpExchange exchange, File root) throws IOException {
        synchronized (this) {
            requests++;
        }
        File file = new File(root, exchange.getRequestURI().getPath().substring(PATH.length()));
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** How many requests the site has answered. */
    public synchronized int requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
