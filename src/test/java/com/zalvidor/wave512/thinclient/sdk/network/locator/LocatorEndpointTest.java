/*
 * Runs the proxy locator against canned HTTP answers served by an OkHttp interceptor, which
 * records each requested URL in order. The first test checks the request built from a bare host
 * and how Proxy elements become proxy entries. The second checks that a 403 leads to a second
 * request on another path. The third checks which answers raise ResponseValidationException and
 * with which code. The interceptor picks each answer by counting the requests already recorded, so
 * requested also serves as the cursor into the canned answers.
 */
package com.zalvidor.wave512.thinclient.sdk.network.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;

/** The proxy locator: the request it makes, and its XML answer turned into proxy addresses or error codes. */
public class LocatorEndpointTest {

    /**
     * Appended to by the interceptor and read by the tests; its size selects the next canned
     * answer.
     */
    private final List<HttpUrl> requested = new ArrayList<>();

    @BeforeClass
    public static void quietLog() {
        Log.setLogger((level, tag, message, throwable) -> { });
    }

    /** A locator whose HTTP answers are (code, body) pairs, served in turn without any network. */
    private LocatorEndpoint locator(Object... codesAndBodies) {
        // The interceptor answers without calling chain.proceed, so no request leaves the process.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // The index is taken before the URL is added: the first request reads
            // codesAndBodies[0] and [1], the second [2] and [3]. A request with no pair left runs
            // past the array end, so each test must supply one pair per request it expects.
            int i = 2 * requested.size();
            requested.add(chain.request().url());
            return new Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code((Integer) codesAndBodies[i])
                    .message("test")
                    .body(ResponseBody.create(MediaType.get("text/xml"), (String) codesAndBodies[i + 1]))
                    .build();
        }).build();
        return new LocatorEndpoint(() -> client);
    }

    @Test
    public void proxiesAreReadFromTheAnswerOfTheHttpsLocator() throws Exception {
        List<LocatorProxyInfo> proxies = locator(200,
                "<ServerResponse Error=\"0\">"
                        + "<Proxy Address1=\"10.0.0.1\" Port1=\"4502\" Address2=\"backup\" Port2=\"4503\" ServerID=\"s1\" ProxyIndex=\"0\"/>"
                        + "<Proxy Address1=\"p2.example.com\" Port1=\"5000\"/>"
                        + "</ServerResponse>")
                .getProxyAddresses("wave.example.com");

        // A bare host is taken as HTTPS, with the locator path and both query parameters added.
        HttpUrl url = requested.get(0);
        assertEquals("https", url.scheme());
        assertEquals("wave.example.com", url.host());
        assertEquals("/waveapi/proxy_locator.asp", url.encodedPath());
        assertEquals("getproxy", url.queryParameter("action"));
        assertEquals("WTCPv2", url.queryParameter("requires"));

        assertEquals(2, proxies.size());
        assertEquals("10.0.0.1", proxies.get(0).getAddress1());
        assertEquals(4502, proxies.get(0).getPort1());
        assertEquals("backup", proxies.get(0).getAddress2());
        assertEquals(4503, proxies.get(0).getPort2());
        assertEquals("p2.example.com", proxies.get(1).getAddress1());
        assertEquals(5000, proxies.get(1).getPort1());
        // The second proxy has no Port2 attribute, which comes back as -1.
        assertEquals(-1, proxies.get(1).getPort2());
    }

    @Test
    public void forbiddenRetriesTheBackupPath() throws Exception {
        List<LocatorProxyInfo> proxies = locator(403, "",
                200, "<ServerResponse Error=\"0\"><Proxy Address1=\"h\" Port1=\"1\"/></ServerResponse>")
                .getProxyAddresses("http://wave.example.com:8443");

        // The query is stripped before comparing, so only scheme, host, port and path are checked:
        // the retry uses https while keeping port 8443 from the http input.
        assertEquals("https://wave.example.com:8443/wave/_locator/proxy_locator.asp", requested.get(1).newBuilder().query(null).build().toString());
        assertEquals("h", proxies.get(0).getAddress1());
    }

    @Test
    public void locatorErrorsKeepTheirCodes() throws Exception {
        assertEquals(LocatorEndpoint.PROXY_LOCATOR_PROXY_NOT_FOUND, errorCodeOf("<ServerResponse Error=\"2\"/>"));
        assertEquals(LocatorEndpoint.PROXY_LOCATOR_MAX_USERS, errorCodeOf("<ServerResponse Error=\"4\"/>"));
        // A wrong root element, a Proxy without Address1 and a body that is not XML all map to
        // VALIDATION_ERROR rather than to a locator error code.
        assertEquals(HttpsEndpoint.VALIDATION_ERROR, errorCodeOf("<Other Error=\"0\"/>"));
        assertEquals(HttpsEndpoint.VALIDATION_ERROR, errorCodeOf("<ServerResponse Error=\"0\"><Proxy Port1=\"1\"/></ServerResponse>"));
        assertEquals(HttpsEndpoint.VALIDATION_ERROR, errorCodeOf("not xml"));
    }

    private int errorCodeOf(String body) throws Exception {
        // Cleared so the interceptor's index restarts at zero, since each call supplies only one
        // pair.
        requested.clear();
        try {
            locator(200, body).getProxyAddresses("wave.example.com");
        } catch (ResponseValidationException e) {
            return e.getErrorCode();
        }
        fail("no ResponseValidationException for " + body);
        // Never reached after fail; it satisfies the compiler's need for a return value.
        return 0;
    }
}
