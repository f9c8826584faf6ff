/*
 * Pins down how the project's Uri class parses and builds: splitting a string into scheme,
 * authority, host, port and query, decoding query values, and how the builder joins path segments
 * and encodes parameters.
 */
package com.zalvidor.wave512.thinclient.sdk.network.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The android.net.Uri rules that the locator, the HTTPS endpoint and the wtcp:// shortcut rely on. */
public class UriTest {

    @Test
    public void parseSplitsSchemeAuthorityHostPortAndQuery() {
        Uri wtcp = Uri.parse("wtcp://h:4502");
        assertEquals("wtcp", wtcp.getScheme());
        assertEquals("h", wtcp.getHost());
        assertEquals(4502, wtcp.getPort());
        // User info is dropped from the host, and a missing port reads as -1.
        assertEquals(-1, Uri.parse("wtcp://user@h").getPort());
        assertEquals("h", Uri.parse("wtcp://user@h").getHost());

        Uri bare = Uri.parse("wave.example.com");
        // Without a scheme the text is not split into an authority.
        assertNull(bare.getScheme());
        assertNull(bare.getAuthority());

        Uri https = Uri.parse("https://wave.example.com:8443/a?x=1&name=a%20b+c&flag#frag");
        assertEquals("wave.example.com:8443", https.getAuthority());
        // Both %20 and + decode to a space; a key without = gives the empty string, an absent key
        // gives null, and toString returns the text as it was parsed.
        assertEquals("a b c", https.getQueryParameter("name"));
        assertEquals("", https.getQueryParameter("flag"));
        assertNull(https.getQueryParameter("missing"));
        assertEquals("https://wave.example.com:8443/a?x=1&name=a%20b+c&flag#frag", https.toString());
    }

    @Test
    public void builderAppendsOneSlashPerSegmentAndEncodesQueryParameters() {
        assertEquals("https://h/waveapi/proxy_locator.asp",
                Uri.parse("https://h").buildUpon().appendEncodedPath("waveapi/proxy_locator.asp").build().toString());
        // Exactly one slash joins base and segment, whether or not the base ends with a slash.
        assertEquals("https://h/base/x", Uri.parse("https://h/base/").buildUpon().appendEncodedPath("x").build().toString());
        assertEquals("https://h/base/x", Uri.parse("https://h/base").buildUpon().appendEncodedPath("x").build().toString());

        Uri built = Uri.parse("http://h:81/p?a=1").buildUpon()
                .scheme("https")
                .appendQueryParameter("q", "a b&c=d/é")
                .build();
        // The scheme is replaced while the port and the existing query stay; space, &, = and / are
        // percent-encoded, and é becomes its UTF-8 bytes %C3%A9.
        assertEquals("https://h:81/p?a=1&q=a%20b%26c%3Dd%2F%C3%A9", built.toString());
        assertEquals("a b&c=d/é", built.getQueryParameter("q"));
    }
}
