package com.lantalio.upgrader;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

/** TLS for the downloads, checked against the given trust store, or the system's when null. */
public class QSSLSocketFactory extends SSLSocketFactory {
    public QSSLSocketFactory(KeyStore truststore) throws Exception {
        super(truststore);
    }
}
