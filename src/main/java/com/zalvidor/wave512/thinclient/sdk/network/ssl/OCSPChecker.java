/*
 * Checks whether the certificates in a chain have been revoked, using OCSP.
 * getCertificateRevocationStatus treats element 0 as the subject and element 1 as its issuer,
 * reads the OCSP URI from the subject's Authority Information Access extension, and builds a SHA-1
 * CertificateID and a request that carries a random nonce. It POSTs the request over HTTP and then
 * checks the response in order: the outer status, the nonce echo, who signed it, the matching
 * single response, the certificate status and how fresh the response is. A VALID result repeats
 * the walk on the chain shifted by one; any other result ends it. The instance's SecureRandom and
 * Bouncy Castle provider are shared by every call.
 */
package com.zalvidor.wave512.thinclient.sdk.network.ssl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.jcajce.provider.digest.SHA1;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Package-private and holds no per-call state, so one instance can run the check for many chains
 * one after another.
 */
class OCSPChecker {

    /**
     * Connect and read timeouts are each 2000 ms. Each recursion level makes its own request, so a
     * long chain can wait for several of these in turn.
     */
    private final int HTTP_CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(2);
    private final int HTTP_READ_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(2);
    /**
     * Source of the per-request nonce drawn in getCertificateRevocationStatus.
     */
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * Passed explicitly to each verifier and converter builder through setProvider, so
     * verification does not depend on which providers are installed globally.
     */
    private final Provider BC_PROVIDER = new BouncyCastleProvider();

    // Oldest thisUpdate accepted in an OCSP response
    private static final long MAX_VALID_RESPONSE_AGE = TimeUnit.DAYS.toMillis(5);

    /**
     * Returns the certificate whose key verifies the response signature, or null. It first tries
     * every certificate embedded in the response and returns the first that verifies, whatever its
     * relationship to the CA; isSignerCertValid decides whether such a responder is acceptable. If
     * none verifies, it falls back to the CA itself, but only when the responder ID names it.
     */
    @Nullable
    private X509CertificateHolder getCertForSignature(@NonNull BasicOCSPResp basicResponse, @NonNull X509CertificateHolder caCert) {
        JcaContentVerifierProviderBuilder contentVerifierProviderBuilder = new JcaContentVerifierProviderBuilder().setProvider(BC_PROVIDER);
        for (X509CertificateHolder responderCert : basicResponse.getCerts()) {
            if (isSignatureValid(contentVerifierProviderBuilder, basicResponse, responderCert)) {
                Log.v("Found valid signature in OCSP Response certs");
                return responderCert;
            }
        }
        // A responder ID is either a key hash or a name, so exactly one of the two values below is
        // non-null.
        ResponderID responderId = basicResponse.getResponderId().toASN1Primitive();
        byte[] responderKeyHash = responderId.getKeyHash();
        X500Name responderName = responderId.getName();
        if (null != responderKeyHash) {
            // SHA-1 of the CA's subjectPublicKey bit string contents, which is the form a by-key
            // responder ID carries.
            byte[] caCertKeyHash = new SHA1.Digest().digest(caCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
            if (Arrays.equals(responderKeyHash, caCertKeyHash)) {
                return isSignatureValid(contentVerifierProviderBuilder, basicResponse, caCert) ? caCert : null;
            }
        } else if (caCert.getSubject().equals(responderName)) {
            return isSignatureValid(contentVerifierProviderBuilder, basicResponse, caCert) ? caCert : null;
        }
        return null;
    }

    /**
     * The issuer name hash, issuer key hash and serial come from here. The same object is compared
     * against each SingleResp's CertID in validateSuccessfulOcspResponse, so both must be built
     * with the same SHA-1 digest.
     */
    @NonNull
    private CertificateID getCertificateID(@NonNull X509CertificateHolder cert, @NonNull X509CertificateHolder caCert) throws OCSPException, OperatorCreationException {
        BigInteger serialNumber = cert.getSerialNumber();
        DigestCalculator digAlgId = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
        return new CertificateID(digAlgId, caCert, serialNumber);
    }

    /**
     * The nonce travels as a critical extension holding its two's-complement bytes. For example,
     * 255 encodes as 00 FF, and new BigInteger on those octets in validateSuccessfulOcspResponse
     * gives back 255, so negative nonces also compare equal.
     */
    @NonNull
    private byte[] getOcspRequest(@NonNull CertificateID certificateId, @NonNull BigInteger nonce) throws OCSPException, IOException {
        OCSPReqBuilder ocspReqBuilder = new OCSPReqBuilder();
        ocspReqBuilder.addRequest(certificateId);

        Extension nonceExt = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, true, new DEROctetString(nonce.toByteArray()));
        ocspReqBuilder.setRequestExtensions(new Extensions(nonceExt));
        return ocspReqBuilder.build().getEncoded();
    }

    /**
     * Sends the DER request as the body of an HTTP POST, since setDoOutput switches the method to
     * POST. It returns the raw response body. A status other than 200 is logged with both streams
     * and thrown as IOException, which getCertificateRevocationStatus turns into OCSP_FAILURE.
     */
    @NonNull
    private byte[] getOcspResponse(@NonNull String uri, @NonNull byte[] ocspReqBytes) throws IOException {
        Log.d("Making OCSP request to " + uri);
        URL url = new URL(uri);
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream inputStream = null;
        BufferedInputStream errorStream = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            connection.setReadTimeout(HTTP_READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/ocsp-request");

            outputStream = connection.getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(ocspReqBytes);
            // The body must be flushed before getResponseCode, which completes the request and
            // reads the status line.
            bufferedOutputStream.flush();

            int responseCode = connection.getResponseCode();
            inputStream = new BufferedInputStream(connection.getInputStream());
            if (responseCode != HttpURLConnection.HTTP_OK) {
                errorStream = new BufferedInputStream(connection.getErrorStream());
                Log.w("OCSP request failed, " +
                        "response code: " + responseCode +
                        ", inputStream: " + IOUtils.streamToString(inputStream) +
                        ", errorStream: " + IOUtils.streamToString(errorStream));
                throw new IOException("OCSP request failed, response code " + responseCode);
            }
            return IOUtils.streamToBytes(inputStream);
        } finally {
            IOUtils.closeQuietly(bufferedOutputStream);
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(errorStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the first access description whose method is id-ad-ocsp and ignores any later ones.
     * A null result, whether from no extensions, no AIA extension or no OCSP entry, makes the
     * caller return NO_OCSP.
     */
    @Nullable
    private String getOcspURI(@NonNull X509CertificateHolder cert) {
        Extensions authorityInfoAccessExtensionValue = cert.getExtensions();
        if (null == authorityInfoAccessExtensionValue) {
            Log.d("Cert has no extensions");
            return null;
        }
        AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(authorityInfoAccessExtensionValue);
        if (aia == null) {
            Log.d("Cert has no AuthorityInformationAccess extension: " + cert);
            return null;
        }
        for (AccessDescription description : aia.getAccessDescriptions()) {
            if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())) {
                // The cast expects the access location to be a URI-type GeneralName whose value is
                // an IA5String.
                ASN1IA5String accessLocation = (ASN1IA5String) description.getAccessLocation().getName();
                String uri = accessLocation.getString();
                Log.d("Found OCSP URI: " + uri);
                return uri;
            }
        }
        Log.d("Cert does not have an AccessDescription with accessMethod=id-ad-ocsp");
        return null;
    }

    /**
     * Builds a verifier from the certificate's public key and checks the response signature with
     * it. Setup or verification exceptions are logged and reported as false, so callers treat them
     * the same as a signature that does not match.
     */
    private boolean isSignatureValid(@NonNull JcaContentVerifierProviderBuilder contentVerifierProviderBuilder,
                                     @NonNull BasicOCSPResp basicResponse,
                                     @NonNull X509CertificateHolder cert) {
        try {
            return basicResponse.isSignatureValid(contentVerifierProviderBuilder.build(cert));
        } catch (CertificateException | OperatorCreationException | OCSPException e) {
            Log.e(e, "Can't validate signature");
            return false;
        }
    }

    /**
     * certToCheck is the CA that issued the queried certificate. If the CA signed the response
     * itself, this returns true at once. Otherwise the signer is an authorized responder and must
     * pass four checks in order: the OCSPSigning extended key usage, issuer name equal to the CA
     * subject, a signature that verifies with the CA's key, and validity at the current time. A
     * responder that passes all four is accepted whether or not it carries the no-check extension.
     */
    private boolean isSignerCertValid(@NonNull BasicOCSPResp basicResponse, @NonNull X509CertificateHolder certToCheck) {
        X509CertificateHolder signerCert = getCertForSignature(basicResponse, certToCheck);
        if (null == signerCert) {
            Log.e("Failed to retrieve OCSP response signer certificate");
            return false;
        }
        if (certToCheck.equals(signerCert)) {
            Log.v("Response signed by CA");
            return true;
        }
        // The conversion is only for the log message, so its failure is swallowed and cannot
        // change the result.
        try {
            Log.v("OCSP signer certificate != CA cert: " + new JcaX509CertificateConverter().setProvider(BC_PROVIDER).getCertificate(signerCert));
        } catch (CertificateException e) {
            // Ignore. Used for logging
        }
        // The response is signed by an Authorized Responder, which must pass some extra checks.
        ExtendedKeyUsage signerKeyUsage = ExtendedKeyUsage.fromExtensions(signerCert.getExtensions());
        // fromExtensions yields null when the extended key usage extension is absent, which fails
        // this check the same way a missing purpose does.
        if (null == signerKeyUsage || !signerKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
            Log.e("OCSP response is signed by an Authorized Responder but certificate lacks the id-kp-OCSPSigning extension");
            return false;
        }

        // Matching names alone is not proof, so the next step also verifies the responder
        // certificate's signature with the CA's key.
        if (!certToCheck.getSubject().equals(signerCert.getIssuer())) {
            Log.e("OCSP response is signed by an Authorized Responder but certificate not issued by the correct CA");
            return false;
        }

        try {
            if (!signerCert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC_PROVIDER).build(certToCheck))) {
                Log.e("OCSP response is signed by an Authorized Responder but certificate signature not valid for the CA");
                return false;
            }
        } catch (CertException | CertificateException | OperatorCreationException e) {
            Log.e(e, "Can't validate Authorized Responder certificate signature");
            return false;
        }

        if (!signerCert.isValidOn(new Date())) {
            Log.e("OCSP response is signed by an Authorized Responder but certificate not valid");
            return false;
        }

        // Both this branch and the fall-through below return true. The extension only changes what
        // is logged.
        if (null != signerCert.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nocheck)) {
            Log.v("Authorized Responder cert has no revocation checks");
            return true;
        }

        Log.w("Revocation checking for Authorized Responder not implemented. Assuming it's not revoked.");
        return true;
    }

    /**
     * Parses the outer OCSP envelope and maps its status. Only 0 (successful) goes on to full
     * validation. 3 (try later) maps to UNKNOWN as a transient condition, and 1, 2, 5, 6 and any
     * other value map to OCSP_FAILURE. Unparseable bytes also give OCSP_FAILURE.
     */
    @NonNull
    private Response validateOcspResponse(@NonNull byte[] ocspRespBytes, @NonNull CertificateID certId, @NonNull BigInteger nonce, @NonNull X509CertificateHolder caCert) {
        try {
            OCSPResp ocspResp = new OCSPResp(ocspRespBytes);
            int respStatus = ocspResp.toASN1Structure().getResponseStatus().getValue().intValue();
            switch (respStatus) {
                case 0:
                    Log.d("OCSP request successful");
                    break;
                case 1:
                    Log.w("OCSP request failed. MALFORMED_REQUEST");
                    return Response.OCSP_FAILURE;
                case 2:
                    Log.w("OCSP request failed. INTERNAL_ERROR");
                    return Response.OCSP_FAILURE;
                case 3:
                    Log.w("OCSP request failed. TRY_LATER");
                    return Response.UNKNOWN;
                case 5:
                    Log.w("OCSP request failed: SIG_REQUIRED");
                    return Response.OCSP_FAILURE;
                case 6:
                    Log.w("OCSP request failed. UNAUTHORIZED");
                    return Response.OCSP_FAILURE;
                default:
                    Log.w("OCSP request failed: unknown");
                    return Response.OCSP_FAILURE;
            }
            // With a successful status the response object is the basic response type, which this
            // cast expects.
            return validateSuccessfulOcspResponse((BasicOCSPResp) ocspResp.getResponseObject(), certId, nonce, caCert);
        } catch (OCSPException | IOException e) {
            return Response.OCSP_FAILURE;
        }
    }

    /**
     * Checks run in a fixed order: nonce, then signer, then selection of the single response, then
     * status and freshness. An absent nonce is accepted, and only a nonce that is present and
     * different gives INVALID. Among several SingleResps for the same CertificateID, the one with
     * the latest thisUpdate wins. Because the comparison is a strict after, a tie keeps the
     * earlier entry.
     */
    @NonNull
    private Response validateSuccessfulOcspResponse(@NonNull BasicOCSPResp basicResponse, @NonNull CertificateID certId, @NonNull BigInteger nonce, @NonNull X509CertificateHolder caCert) {
        Extension responseNonceExt = basicResponse.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (null != responseNonceExt) {
            ASN1OctetString responseNonceCf = (DEROctetString) responseNonceExt.getExtnValue();
            BigInteger responseNonce = new BigInteger(responseNonceCf.getOctets());
            if (!responseNonce.equals(nonce)) {
                Log.e("OCSP validation failed. Nonce mismatch, sent:" + nonce + ", received:" + responseNonce);
                return Response.INVALID;
            }
        }

        if (!isSignerCertValid(basicResponse, caCert)) {
            return Response.INVALID;
        }

        SingleResp[] singleResps = basicResponse.getResponses();
        Date mostRecentThisUpdate = null;
        SingleResp mostRecentSingleResp = null;
        for (SingleResp singleResp : singleResps) {
            if (certId.equals(singleResp.getCertID())) {
                Date thisUpdate = singleResp.getThisUpdate();
                if (null == mostRecentThisUpdate || thisUpdate.after(mostRecentThisUpdate)) {
                    mostRecentThisUpdate = thisUpdate;
                    mostRecentSingleResp = singleResp;
                }
            }
        }
        if (null == mostRecentSingleResp) {
            Log.w("OCSP validation unknown. No SingleResponse for given certificate");
            return Response.UNKNOWN;
        }

        // Freshness is checked only for GOOD. A revoked or unknown status is reported no matter
        // how old the response is.
        CertificateStatus certStatus = mostRecentSingleResp.getCertStatus();
        if (certStatus == CertificateStatus.GOOD) {
            // A missing nextUpdate skips the expiry check.
            Date nextUpdate = mostRecentSingleResp.getNextUpdate();
            Date now = new Date();
            if (null != nextUpdate && nextUpdate.before(now)) {
                Log.w("OCSP validation unknown. nextUpdate before current time " +
                        "(current: " + now + ", nextUpdate: " + nextUpdate + ")");
                return Response.UNKNOWN;
            }
            if (null != mostRecentThisUpdate && mostRecentThisUpdate.after(now)) {
                Log.w("OCSP validation unknown. thisUpdate after current time " +
                        "(current: " + now + ", thisUpdate: " + mostRecentThisUpdate + ")");
                return Response.UNKNOWN;
            }
            // With the 5-day limit and now at day 10, a thisUpdate at day 4 is below 10 - 5 = 5
            // and gives UNKNOWN, while one at exactly day 5 passes.
            if (null != mostRecentThisUpdate && mostRecentThisUpdate.getTime() < now.getTime() - MAX_VALID_RESPONSE_AGE) {
                Log.w("OCSP validation unknown. thisUpdate is not recent enough " +
                        "(current: " + now + ", thisUpdate: " + mostRecentThisUpdate + ")");
                return Response.UNKNOWN;
            }
            return Response.VALID;
        }

        Log.e("OCSP validation failed. CertificateStatus: " + certStatus);
        // Only a revoked status gives INVALID. Unknown and any other status give UNKNOWN.
        if (certStatus instanceof RevokedStatus) {
            return Response.INVALID;
        } else if (certStatus instanceof UnknownStatus) {
            return Response.UNKNOWN;
        } else {
            return Response.UNKNOWN;
        }
    }

    /**
     * Expects the chain ordered leaf first, each certificate issued by the next one. The last
     * element is only ever used as an issuer. For [leaf, intermediate, root], it checks the leaf
     * against the intermediate and, if that is VALID, recurses on [intermediate, root]. The
     * recursive result is returned as it stands, so an intermediate with no OCSP URI turns an
     * otherwise VALID leaf into NO_OCSP overall.
     */
    @NonNull
    Response getCertificateRevocationStatus(@NonNull List<X509Certificate> certChain) {
        try {
            Log.d("Checking revocation status for certificates (chain length: " + certChain.size() + ")");
            // A single certificate has no issuer to build a CertificateID from, so no query is
            // possible.
            if (certChain.size() < 2) {
                return Response.NO_OCSP;
            }

            Certificate peerCert = certChain.get(0);
            Log.v("Peer certificate: " + peerCert);
            X509CertificateHolder peerObCert = new X509CertificateHolder(peerCert.getEncoded());

            Certificate issuerCert = certChain.get(1);
            Log.v("Issuer certificate: " + issuerCert);
            X509CertificateHolder issuerObCert = new X509CertificateHolder(issuerCert.getEncoded());

            String ocspUri = getOcspURI(peerObCert);
            if (null == ocspUri) {
                Log.d("Certificate has no OCSP URI");
                return Response.NO_OCSP;
            }

            CertificateID certID = getCertificateID(peerObCert, issuerObCert);
            // A fresh nonce for every request. nextLong can be negative, which the byte encoding
            // in getOcspRequest keeps intact.
            BigInteger nonce = BigInteger.valueOf(secureRandom.nextLong());
            byte[] ocspRequestBytes = getOcspRequest(certID, nonce);
            byte[] ocspResponseBytes = getOcspResponse(ocspUri, ocspRequestBytes);
            Response result = validateOcspResponse(ocspResponseBytes, certID, nonce, issuerObCert);
            if (result == Response.VALID && certChain.size() > 2) {
                // Do the same for the next CA down the chain of trust we just verified
                List<X509Certificate> moreCerts = new ArrayList<>(certChain);
                moreCerts.remove(0);
                return getCertificateRevocationStatus(moreCerts);
            } else {
                return result;
            }
        } catch (CertificateEncodingException | IOException | OCSPException | OperatorCreationException e) {
            Log.e(e, "Can't check certificate status");
            return Response.OCSP_FAILURE;
        }
    }


    /**
     * INVALID comes from a nonce mismatch, a failed signer check or a revoked status. UNKNOWN
     * comes from a try-later status, no matching single response, stale or future-dated times, or
     * a non-revoked, non-good status. OCSP_FAILURE comes from HTTP, parsing or non-success
     * envelope statuses.
     */
    enum Response {
        NO_OCSP,       // Certificate chain too short or certificate has no OCSP URI
        VALID,         // Valid OCSP response and certificate not revoked
        UNKNOWN,       // Certificate status could not be determined
        INVALID,       // Certificate revoked or OCSP response failed validation
        OCSP_FAILURE,  // OCSP request failed
    }

}
