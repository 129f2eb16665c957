/*
 * Part of the web API stand-in: the TLS context of its https port. The build makes a self-signed
 * certificate for the placeholder https hosts (target/stubs-tls.p12, by keytool in the pom); the
 * test JVM trusts that same file (javax.net.ssl.trustStore), so the app's https calls reach the
 * stand-in.
 */
package stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class TlsContext {
    private TlsContext() {
    }

    static SSLContext create() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
