/*
 * Exercises the OCSP revocation check end to end against a JDK HttpServer on 127.0.0.1. A
 * self-signed CA certificate and a leaf certificate are generated with fresh EC keys, and the
 * leaf's Authority Information Access entry names the local responder. The responder decodes each
 * OCSP request, gives every certificate it asks about the status currently held in answer, and
 * signs with the CA key. The test sets answer to good, revoked and unknown in turn and checks the
 * result after each. One checker is reused, so each call must reflect the responder's current
 * answer.
 */
package com.zalvidor.wave512.thinclient.sdk.network.ssl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

/**
 * The revocation check: the OCSP request goes to the responder named in the certificate, and the signed answer,
 * built here with BouncyCastle by a responder on the loopback address, decides the result.
 */
public class OCSPCheckerTest {

    /**
     * One minute in milliseconds, used for the validity windows, the revocation time and
     * thisUpdate.
     */
    private static final long MINUTE = 60_000;

    /**
     * Written by the test thread and read by the server's handler thread; volatile makes each new
     * status visible to the next request.
     */
    private volatile CertificateStatus answer;

    @Test
    public void goodRevokedAndUnknownAnswersDecideTheResult() throws Exception {
        Log.setLogger((level, tag, message, throwable) -> { });
        // One generator yields two independent EC key pairs with its default parameters.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair peerKeys = generator.generateKeyPair();
        ContentSigner caSigner = new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate());

        // the responder: answers each request for the status in `answer`, echoes the nonce, signs with the CA key
        HttpServer responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server was bound to port 0, so the operating system picks a free port, read back
        // below to build the OCSP URL.
        responder.createContext("/ocsp", exchange -> {
            try {
                OCSPReq request = new OCSPReq(IOUtils.streamToBytes(exchange.getRequestBody()));
                // The responder id is derived from the CA public key, hashed with SHA-1.
                BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(caKeys.getPublic(),
                        new JcaDigestCalculatorProviderBuilder().build().get(RespID.HASH_SHA1));
                // The request's nonce extension is copied into the response extensions.
                builder.setResponseExtensions(new Extensions(request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce)));
                for (Req req : request.getRequestList()) {
                    // thisUpdate is set a minute in the past and nextUpdate is left null.
                    builder.addResponse(req.getCertID(), answer, new Date(System.currentTimeMillis() - MINUTE), (Date) null);
                }
                // Signed with the CA signer with no certificates attached, wrapped in a SUCCESSFUL
                // OCSP response and encoded.
                byte[] body = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(caSigner, null, new Date())).getEncoded();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // Any failure while parsing or building is answered with HTTP 500; a length of -1
                // means no body.
                exchange.sendResponseHeaders(500, -1);
            }
            // Reached on both paths, so every exchange is closed.
            exchange.close();
        });
        responder.start();
        try {
            String ocspUrl = "http://127.0.0.1:" + responder.getAddress().getPort() + "/ocsp";
            // Self-signed, since subject and issuer are the same name: serial 1, valid from a
            // minute ago to a minute ahead, with critical basic constraints marking it a CA.
            X509Certificate ca = certificate(new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.ONE,
                    new Date(System.currentTimeMillis() - MINUTE), new Date(System.currentTimeMillis() + MINUTE),
                    new X500Name("CN=Test CA"), caKeys.getPublic())
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true)), caSigner);
            // Issued under the CA's name and signed by the CA key, serial 10, with a non-critical
            // AIA entry whose OCSP access method points at the local responder.
            X509Certificate peer = certificate(new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.TEN,
                    new Date(System.currentTimeMillis() - MINUTE), new Date(System.currentTimeMillis() + MINUTE),
                    new X500Name("CN=proxy.example.com"), peerKeys.getPublic())
                    .addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                            AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl))), caSigner);

            OCSPChecker checker = new OCSPChecker();
            answer = CertificateStatus.GOOD;
            // The chain is passed leaf first, then its issuer.
            assertEquals(OCSPChecker.Response.VALID, checker.getCertificateRevocationStatus(Arrays.asList(peer, ca)));
            // Revoked a minute ago for key compromise.
            answer = new RevokedStatus(new Date(System.currentTimeMillis() - MINUTE), CRLReason.keyCompromise);
            assertEquals(OCSPChecker.Response.INVALID, checker.getCertificateRevocationStatus(Arrays.asList(peer, ca)));
            answer = new UnknownStatus();
            assertEquals(OCSPChecker.Response.UNKNOWN, checker.getCertificateRevocationStatus(Arrays.asList(peer, ca)));
        } finally {
            responder.stop(0);
        }
    }

    /**
     * Signs the built certificate and converts the BouncyCastle holder into a JCA X509Certificate.
     */
    private static X509Certificate certificate(X509v3CertificateBuilder builder, ContentSigner signer) throws Exception {
        X509CertificateHolder holder = builder.build(signer);
        return new JcaX509CertificateConverter().getCertificate(holder);
    }
}
