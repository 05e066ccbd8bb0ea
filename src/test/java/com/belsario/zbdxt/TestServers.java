package com.belsario.zbdxt;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Collections;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Local servers for the app's requests. The fixed https://school.example/ reaches 127.0.0.1:443 through the hosts
 * file that surefire names; its certificate, made once per JVM, is the only entry of the trust store that the JDK
 * reads, set before any request so that the app's OkHttpClient trusts it.
 */
final class TestServers {

    private static final HeldCertificate SCHOOL;

    static {
        try {
            // Robolectric can run this block again in another class loader. Keeping the PEM in a
            // system property makes every run reuse the certificate whose trust store is already
            // set.
            String pem = System.getProperty("test.school.pem");
            if (pem == null) {
                HeldCertificate made = new HeldCertificate.Builder()
                        .addSubjectAlternativeName("school.example").addSubjectAlternativeName("localhost").build();
                // Certificate and private key are stored together so decode() rebuilds a
                // HeldCertificate that can serve TLS.
                pem = made.certificatePem() + made.privateKeyPkcs8Pem();
                KeyStore store = KeyStore.getInstance("PKCS12");
                // load(null, null) creates an empty store. Adding an entry before it throws
                // KeyStoreException.
                store.load(null, null);
                store.setCertificateEntry("school", made.certificate());
                File file = File.createTempFile("trust", ".p12");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // This password must match javax.net.ssl.trustStorePassword below.
                    store.store(out, "changeit".toCharArray());
                }
                System.setProperty("javax.net.ssl.trustStore", file.getPath());
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                System.setProperty("test.school.pem", pem);
            }
            SCHOOL = HeldCertificate.decode(pem);
        } catch (Exception e) {
            // Any later use of the class then fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** https://school.example/ on this machine; shut it down after the test. */
    static MockWebServer school() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(SCHOOL).build().sslSocketFactory(), false);
        // The fixed URL carries no port, so only one school server can run at a time, and only
        // while port 443 is free.
        server.start(443);
        return server;
    }

    /** A plain HTTP server on a free local port; shut it down after the test. */
    static MockWebServer local() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        return server;
    }
}
