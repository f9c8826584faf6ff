/*
 * Wraps a delegate SSLSocketFactory so that each socket it creates is limited to TLSv1.2 and to a
 * fixed cipher-suite allow list. When a host name is known, the socket is also checked for
 * hostname match, chain trust against the platform trust store, and OCSP revocation. Every
 * createSocket overload hands the delegate's socket to secureSocket, which applies the settings
 * and runs the checks. It closes the socket and rethrows on any IOException. The cipher lists
 * reported by the factory pass through the same allow-list filter. The only fields are the
 * delegate and one OCSPChecker.
 */
package com.zalvidor.wave512.thinclient.sdk.network.ssl;

import android.net.http.X509TrustManagerExtensions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class WaveSSLSocketFactory extends SSLSocketFactory {

    /**
     * Allow list of suite names; only names that also appear in a supported list survive
     * getSupportedValidCipherSuites.
     */
    private static final String[] VALID_CIPHER_SUITES = {
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_RC4_128_SHA",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_RC4_128_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_CBC_SHA",
            "TLS_RSA_WITH_AES_256_GCM_SHA384", };

    private static final String[] ENABLED_PROTOCOLS = { "TLSv1.2" };

    /**
     * Source of every raw socket and of the cipher lists that get filtered.
     */
    private SSLSocketFactory sslSocketFactory;
    /**
     * One checker instance shared by all sockets this factory creates.
     */
    private final OCSPChecker ocspChecker = new OCSPChecker();

    public WaveSSLSocketFactory(SSLSocketFactory delegate) {
        sslSocketFactory = delegate;
    }

    @NonNull
    private String[] getSupportedValidCipherSuites(@NonNull SSLSocket sslSocket) {
        // Filters the socket's own supported list, so the enabled set never names a suite that
        // this socket cannot use.
        return getSupportedValidCipherSuites(sslSocket.getSupportedCipherSuites());
    }

    /**
     * Builds a new trust manager on each call from the default TrustManagerFactory initialised
     * with a null KeyStore, which selects the system's default trust store.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509TrustManager is required; any other result propagates as an
            // unchecked IllegalStateException.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new AssertionError("No System TLS", e); // The system has no TLS. Just give up.
        }
    }

    @NonNull
    private Socket secureSocket(@NonNull Socket socket,
                                @Nullable String host) throws SSLHandshakeException {
        // Precondition: the delegate must return an SSLSocket, otherwise this cast throws
        // ClassCastException.
        SSLSocket sslSocket = (SSLSocket) socket;
        try {
            // Protocol and ciphers are set before getSession, which starts the handshake, so the
            // settings apply to that handshake.
            sslSocket.setEnabledProtocols(ENABLED_PROTOCOLS);
            sslSocket.setEnabledCipherSuites(getSupportedValidCipherSuites(sslSocket));
            // A null host comes only from the no-argument createSocket; such a socket gets
            // protocol and cipher settings but no verification.
            if (null != host) {
                verifyHostname(sslSocket, host);
                List<X509Certificate> certChain;
                try {
                    Certificate[] peerCerts = sslSocket.getSession().getPeerCertificates();
                    // Arrays.copyOf retypes the Certificate array as X509Certificate[]; the chain
                    // returned by checkServerTrusted is the validated chain, and that chain, not
                    // the raw peer array, goes to the OCSP check.
                    certChain = new X509TrustManagerExtensions(platformTrustManager()).checkServerTrusted(Arrays.copyOf(peerCerts, peerCerts.length, X509Certificate[].class), "RSA", host);
                } catch (SSLPeerUnverifiedException | CertificateException e) {
                    // Rewraps trust failures as SSLHandshakeException with the original cause, so
                    // callers see one handshake failure type.
                    throw (SSLHandshakeException) new SSLHandshakeException("Can't verify peer certificates: " + e.getMessage()).initCause(e);
                }
                OCSPChecker.Response ocspResponse = ocspChecker.getCertificateRevocationStatus(certChain);
                // Only INVALID blocks the connection; every other response value falls through and
                // the socket is returned.
                switch (ocspResponse) {
                    case INVALID:
                        // The certificate has been revoked. Do not allow connection.
                        throw new SSLHandshakeException("OCSP verification failed. Cert revoked");
                }
            }
        } catch (IOException e) {
            // Any IOException, including the handshake exceptions thrown above, closes the socket
            // before rethrowing, so a caller never receives a failed socket; a close failure is
            // only logged.
            try {
                socket.close();
            } catch (IOException e1) {
                Log.w(e, "Can't close socket");
            }
            throw e;
        }
        return sslSocket;
    }

    /**
     * Checks the session against the platform default HostnameVerifier; on mismatch the leaf
     * certificate text is logged and included in the exception, or null if no certificate could be
     * read.
     */
    private void verifyHostname(@NonNull SSLSocket sslSocket, @NonNull String host) throws SSLHandshakeException {
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSession sslSession = sslSocket.getSession();
        if (!hostnameVerifier.verify(host, sslSession)) {
            String certString = null;
            try {
                Certificate[] peerCerts = sslSession.getPeerCertificates();
                if (peerCerts != null && peerCerts.length != 0 && peerCerts[0] != null) {
                    certString = peerCerts[0].toString();
                }
            } catch (SSLPeerUnverifiedException e) {
                Log.w(e, "Can't get peer certificates");
            }
            Log.e("Can't verify hostname for " + host + ", cert: " + certString);
            throw new SSLHandshakeException("Expected " + host + ", cert " + certString);
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The autoClose flag passes to the delegate, and it decides whether closing the new socket
        // also closes the wrapped socket s.
        return secureSocket(sslSocketFactory.createSocket(s, host, port, autoClose), host);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Callers that read the default or supported lists see only allow-listed suites.
        return getSupportedValidCipherSuites(sslSocketFactory.getDefaultCipherSuites());
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return getSupportedValidCipherSuites(sslSocketFactory.getSupportedCipherSuites());
    }

    public synchronized X509TrustManager getTrustManager() {
        return platformTrustManager();
    }

    @NonNull
    private String[] getSupportedValidCipherSuites(@NonNull String[] s) {
        // Logs the count and then each name at verbose level, before and after filtering.
        Log.d("Supported ciphers: " + s.length);
        for (String c : s) {
            Log.v(c);
        }
        List<String> validCipherSuites = Arrays.asList(VALID_CIPHER_SUITES);
        // Keep only the supported ciphers that are also in the valid list
        List<String> supportedCiphers = new ArrayList<>(Arrays.asList(s));
        // retainAll keeps the entries of s in their original order. For example, s =
        // {TLS_RSA_WITH_AES_128_CBC_SHA, X} yields {TLS_RSA_WITH_AES_128_CBC_SHA}; with no overlap
        // the result is empty.
        supportedCiphers.retainAll(validCipherSuites);
        Log.d("Supported and valid ciphers: " + supportedCiphers.size());
        for (String c : supportedCiphers) {
            Log.v(c);
        }
        return supportedCiphers.toArray(new String[0]);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return secureSocket(sslSocketFactory.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return secureSocket(sslSocketFactory.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // The name used for verification is the canonical host name, which may need a reverse
        // lookup; if the lookup fails, the textual IP address is returned and checked instead.
        return secureSocket(sslSocketFactory.createSocket(host, port), host.getCanonicalHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return secureSocket(sslSocketFactory.createSocket(address, port, localAddress, localPort), address.getCanonicalHostName());
    }

    @Override
    public Socket createSocket() throws IOException {
        // With no host there is nothing to verify against, so only protocol and cipher settings
        // are applied.
        return secureSocket(sslSocketFactory.createSocket(), null);
    }

}
