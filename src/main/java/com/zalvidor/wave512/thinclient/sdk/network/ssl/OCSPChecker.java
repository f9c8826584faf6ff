package com.zalvidor.wave512.thinclient.sdk.network.ssl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import atakplugin.wave.A5;
import atakplugin.wave.Ab;
import atakplugin.wave.Cf;
import atakplugin.wave.Co;
import atakplugin.wave.DM;
import atakplugin.wave.I7;
import atakplugin.wave.IB;
import atakplugin.wave.II;
import atakplugin.wave.JI;
import atakplugin.wave.LI;
import atakplugin.wave.N;
import atakplugin.wave.NI;
import atakplugin.wave.Ob0;
import atakplugin.wave.P20;
import atakplugin.wave.ez;
import atakplugin.wave.f3;
import atakplugin.wave.gV;
import atakplugin.wave.gj;
import atakplugin.wave.i40;
import atakplugin.wave.nb0;
import atakplugin.wave.s0;
import atakplugin.wave.sb;
import atakplugin.wave.uy;
import atakplugin.wave.vy;
import atakplugin.wave.wo;
import atakplugin.wave.x60;
import atakplugin.wave.yV;
import atakplugin.wave.yf;
import atakplugin.wave.zo;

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

class OCSPChecker {

    private final int HTTP_CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(2);
    private final int HTTP_READ_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(2);
    private final SecureRandom secureRandom = new SecureRandom();
    private final Provider BC_PROVIDER = new I7();

    // Oldest thisUpdate accepted in an OCSP response
    private static final long MAX_VALID_RESPONSE_AGE = TimeUnit.DAYS.toMillis(5);

    @Nullable
    private Ob0 getCertForSignature(@NonNull A5 basicResponse, @NonNull Ob0 caCert) {
        uy contentVerifierProviderBuilder = new uy().m(BC_PROVIDER);
        for (Ob0 responderCert : basicResponse.a()) {
            if (isSignatureValid(contentVerifierProviderBuilder, basicResponse, responderCert)) {
                Log.v("Found valid signature in OCSP Response certs");
                return responderCert;
            }
        }
        gV responderId = basicResponse.g().a();
        byte[] responderKeyHash = responderId.m();
        nb0 responderName = responderId.n();
        if (null != responderKeyHash) {
            byte[] caCertKeyHash = i40.k(caCert.N().v().l()).n();
            if (Arrays.equals(responderKeyHash, caCertKeyHash)) {
                return isSignatureValid(contentVerifierProviderBuilder, basicResponse, caCert) ? caCert : null;
            }
        } else if (caCert.w().equals(responderName)) {
            return isSignatureValid(contentVerifierProviderBuilder, basicResponse, caCert) ? caCert : null;
        }
        return null;
    }

    @NonNull
    private sb getCertificateID(@NonNull Ob0 cert, @NonNull Ob0 caCert) throws II, DM {
        BigInteger serialNumber = cert.l();
        gj digAlgId = new vy().b().a(sb.b);
        return new sb(digAlgId, caCert, serialNumber);
    }

    @NonNull
    private byte[] getOcspRequest(@NonNull sb certificateId, @NonNull BigInteger nonce) throws II, IOException {
        LI ocspReqBuilder = new LI();
        ocspReqBuilder.a(certificateId);

        zo nonceExt = new zo(JI.c, true, new Cf(nonce.toByteArray()));
        ocspReqBuilder.f(new Co(nonceExt));
        return ocspReqBuilder.c().c();
    }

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

    @Nullable
    private String getOcspURI(@NonNull Ob0 cert) {
        Co authorityInfoAccessExtensionValue = cert.d();
        if (null == authorityInfoAccessExtensionValue) {
            Log.d("Cert has no extensions");
            return null;
        }
        f3 aia = f3.l(authorityInfoAccessExtensionValue);
        if (aia == null) {
            Log.d("Cert has no AuthorityInformationAccess extension: " + cert);
            return null;
        }
        for (s0 description : aia.m()) {
            if (s0.d.o(description.l())) {
                yf accessLocation = (yf) description.k().n();
                String uri = accessLocation.c();
                Log.d("Found OCSP URI: " + uri);
                return uri;
            }
        }
        Log.d("Cert does not have an AccessDescription with accessMethod=id-ad-ocsp");
        return null;
    }

    private boolean isSignatureValid(@NonNull uy contentVerifierProviderBuilder,
                                     @NonNull A5 basicResponse,
                                     @NonNull Ob0 cert) {
        try {
            return basicResponse.o(contentVerifierProviderBuilder.f(cert));
        } catch (CertificateException | DM | II e) {
            Log.e(e, "Can't validate signature");
            return false;
        }
    }

    private boolean isSignerCertValid(@NonNull A5 basicResponse, @NonNull Ob0 certToCheck) {
        Ob0 signerCert = getCertForSignature(basicResponse, certToCheck);
        if (null == signerCert) {
            Log.e("Failed to retrieve OCSP response signer certificate");
            return false;
        }
        if (certToCheck.equals(signerCert)) {
            Log.v("Response signed by CA");
            return true;
        }
        try {
            Log.v("OCSP signer certificate != CA cert: " + new ez().c(BC_PROVIDER).a(signerCert));
        } catch (CertificateException e) {
            // Ignore. Used for logging
        }
        // The response is signed by an Authorized Responder, which must pass some extra checks.
        if (!wo.k(signerCert.d()).o(IB.l)) {
            Log.e("OCSP response is signed by an Authorized Responder but certificate lacks the id-kp-OCSPSigning extension");
            return false;
        }

        if (!certToCheck.w().equals(signerCert.e())) {
            Log.e("OCSP response is signed by an Authorized Responder but certificate not issued by the correct CA");
            return false;
        }

        if (!signerCert.L(new Date())) {
            Log.e("OCSP response is signed by an Authorized Responder but certificate not valid");
            return false;
        }

        if (null != signerCert.b(JI.f)) {
            Log.v("Authorized Responder cert has no revocation checks");
            return true;
        }

        Log.w("Revocation checking for Authorized Responder not implemented. Assuming it's not revoked.");
        return true;
    }

    @NonNull
    private Response validateOcspResponse(@NonNull byte[] ocspRespBytes, @NonNull sb certId, @NonNull BigInteger nonce, @NonNull Ob0 caCert) {
        try {
            NI ocspResp = new NI(ocspRespBytes);
            int respStatus = ocspResp.d().n().m().intValue();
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
            return validateSuccessfulOcspResponse((A5) ocspResp.b(), certId, nonce, caCert);
        } catch (II | IOException e) {
            return Response.OCSP_FAILURE;
        }
    }

    @NonNull
    private Response validateSuccessfulOcspResponse(@NonNull A5 basicResponse, @NonNull sb certId, @NonNull BigInteger nonce, @NonNull Ob0 caCert) {
        zo responseNonceExt = basicResponse.c(JI.c);
        if (null != responseNonceExt) {
            N responseNonceCf = (Cf) responseNonceExt.n();
            BigInteger responseNonce = new BigInteger(responseNonceCf.x());
            if (!responseNonce.equals(nonce)) {
                Log.e("OCSP validation failed. Nonce mismatch, sent:" + nonce + ", received:" + responseNonce);
                return Response.INVALID;
            }
        }

        if (!isSignerCertValid(basicResponse, caCert)) {
            return Response.INVALID;
        }

        P20[] singleResps = basicResponse.h();
        Date mostRecentThisUpdate = null;
        P20 mostRecentSingleResp = null;
        for (P20 singleResp : singleResps) {
            if (certId.equals(singleResp.a())) {
                Date thisUpdate = singleResp.h();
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

        Ab certStatus = mostRecentSingleResp.b();
        if (certStatus == Ab.a) {
            Date nextUpdate = mostRecentSingleResp.f();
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
            if (null != mostRecentThisUpdate && mostRecentThisUpdate.getTime() < now.getTime() - MAX_VALID_RESPONSE_AGE) {
                Log.w("OCSP validation unknown. thisUpdate is not recent enough " +
                        "(current: " + now + ", thisUpdate: " + mostRecentThisUpdate + ")");
                return Response.UNKNOWN;
            }
            return Response.VALID;
        }

        Log.e("OCSP validation failed. CertificateStatus: " + certStatus);
        if (certStatus instanceof yV) {
            return Response.INVALID;
        } else if (certStatus instanceof x60) {
            return Response.UNKNOWN;
        } else {
            return Response.UNKNOWN;
        }
    }

    @NonNull
    Response getCertificateRevocationStatus(@NonNull List<X509Certificate> certChain) {
        try {
            Log.d("Checking revocation status for certificates (chain length: " + certChain.size() + ")");
            if (certChain.size() < 2) {
                return Response.NO_OCSP;
            }

            Certificate peerCert = certChain.get(0);
            Log.v("Peer certificate: " + peerCert);
            Ob0 peerObCert = new Ob0(peerCert.getEncoded());

            Certificate issuerCert = certChain.get(1);
            Log.v("Issuer certificate: " + issuerCert);
            Ob0 issuerObCert = new Ob0(issuerCert.getEncoded());

            String ocspUri = getOcspURI(peerObCert);
            if (null == ocspUri) {
                Log.d("Certificate has no OCSP URI");
                return Response.NO_OCSP;
            }

            sb certID = getCertificateID(peerObCert, issuerObCert);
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
        } catch (CertificateEncodingException | IOException | II | DM e) {
            Log.e(e, "Can't check certificate status");
            return Response.OCSP_FAILURE;
        }
    }


    enum Response {
        NO_OCSP,       // Certificate chain too short or certificate has no OCSP URI
        VALID,         // Valid OCSP response and certificate not revoked
        UNKNOWN,       // Certificate status could not be determined
        INVALID,       // Certificate revoked or OCSP response failed validation
        OCSP_FAILURE,  // OCSP request failed
    }

}
