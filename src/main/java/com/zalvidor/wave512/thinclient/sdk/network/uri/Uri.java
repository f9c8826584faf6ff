/*
 * Parses a URI string once into raw, still-encoded parts and rebuilds the string from them in
 * toString, decoding only in the getters that need it. parse either keeps everything after the
 * scheme as one opaque part or splits it into authority, path and query. buildUpon copies the raw
 * parts into a Builder, whose append methods extend them and drop any opaque part, and build makes
 * a new Uri. The getters and the Builder share encode and decode.
 */
package com.zalvidor.wave512.thinclient.sdk.network.uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Pure Java copy of the part of android.net.Uri the SDK uses, with the same parsing and building rules:
 * [scheme:][//authority][path][?query][#fragment], or scheme:opaque-part[#fragment] when nothing but a
 * scheme precedes a part that does not start with '/'.
 */
public final class Uri {

    /**
     * Punctuation left unencoded, besides ASCII letters and digits.
     */
    private static final String UNRESERVED = "_-!.~'()*";

    private final String scheme;
    private final String opaquePart; // non-null only for an opaque uri
    private final String authority;
    private final String path;
    private final String query;
    private final String fragment;

    private Uri(String scheme, String opaquePart, String authority, String path, String query, String fragment) {
        this.scheme = scheme;
        this.opaquePart = opaquePart;
        this.authority = authority;
        this.path = path;
        this.query = query;
        this.fragment = fragment;
    }

    public static Uri parse(String uriString) {
        int ssi = uriString.indexOf(':');
        int fsi = uriString.indexOf('#', Math.max(ssi, 0));
        int end = fsi == -1 ? uriString.length() : fsi;
        String scheme = ssi == -1 ? null : uriString.substring(0, ssi);
        String fragment = fsi == -1 ? null : uriString.substring(fsi + 1);
        int start = ssi + 1;
        // A scheme followed by nothing, or by anything but '/', makes an opaque uri: "mailto:a@b"
        // keeps "a@b" whole, with no authority, path or query.
        if (ssi != -1 && (start == uriString.length() || uriString.charAt(start) != '/')) {
            return new Uri(scheme, uriString.substring(start, end), null, null, null, fragment);
        }
        String authority = null;
        if (uriString.startsWith("//", start) && start + 2 <= end) {
            int authorityEnd = start + 2;
            while (authorityEnd < end && "/\\?".indexOf(uriString.charAt(authorityEnd)) == -1) {
                authorityEnd++;
            }
            authority = uriString.substring(start + 2, authorityEnd);
            start = authorityEnd;
        }
        int qsi = uriString.indexOf('?', start);
        // A '?' found past end lies inside the fragment, so the uri has no query.
        if (qsi == -1 || qsi > end) {
            return new Uri(scheme, null, authority, uriString.substring(start, end), null, fragment);
        }
        return new Uri(scheme, null, authority, uriString.substring(start, qsi), uriString.substring(qsi + 1, end), fragment);
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthority() {
        return authority == null ? null : decode(authority, false);
    }

    public String getHost() {
        if (authority == null) {
            return null;
        }
        int portSeparator = findPortSeparator();
        // The host is the text after the last '@' and before the port separator; for
        // "user@host:8080" it is "host".
        return decode(authority.substring(authority.lastIndexOf('@') + 1, portSeparator == -1 ? authority.length() : portSeparator), false);
    }

    /** @return the port, or -1 if there is none */
    public int getPort() {
        int portSeparator = authority == null ? -1 : findPortSeparator();
        if (portSeparator == -1) {
            return -1;
        }
        try {
            // A port that is not a number, as in "h:abc", or an empty one, as in "h:", gives -1
            // instead of throwing.
            return Integer.parseInt(decode(authority.substring(portSeparator + 1), false));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private int findPortSeparator() {
        // an IPv6 literal ends with ']' and has no port after it
        if (authority.endsWith("]")) {
            return -1;
        }
        int portSeparator = authority.lastIndexOf(':');
        // A ':' counts only after the last '@', so the colon in "user:pw@host" is not a port
        // separator and that authority has no port.
        return portSeparator > authority.lastIndexOf('@') ? portSeparator : -1;
    }

    /** @return the decoded value of the first query parameter with this name, "" if it has no value, null if there is none */
    public String getQueryParameter(String key) {
        if (query == null) {
            return null;
        }
        // Names are compared in encoded form against the raw query, so the key "a b" matches the
        // name "a%20b" that appendQueryParameter writes.
        String encodedKey = encode(key);
        // The -1 limit keeps empty parameters, and only the first match counts: for "a=1&a=2" the
        // result is "1".
        for (String parameter : query.split("&", -1)) {
            int equals = parameter.indexOf('=');
            String name = equals == -1 ? parameter : parameter.substring(0, equals);
            if (name.equals(encodedKey)) {
                return equals == -1 ? "" : decode(parameter.substring(equals + 1), true);
            }
        }
        return null;
    }

    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.scheme = scheme;
        builder.opaquePart = opaquePart;
        builder.authority = authority;
        builder.path = path;
        builder.query = query;
        builder.fragment = fragment;
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (scheme != null) {
            builder.append(scheme).append(':');
        }
        if (opaquePart != null) {
            builder.append(opaquePart);
        } else {
            if (authority != null) {
                builder.append("//").append(authority);
            }
            // path is never null here, because both parse and build set it for every uri that is
            // not opaque.
            builder.append(path);
            if (query != null) {
                builder.append('?').append(query);
            }
        }
        if (fragment != null) {
            builder.append('#').append(fragment);
        }
        return builder.toString();
    }

    /** Percent-encodes all but letters, digits and "_-!.~'()*", as android.net.Uri.encode does. */
    private static String encode(String s) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte is taken as 0..255, so "é" (bytes C3 A9) becomes "%C3%A9".
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || UNRESERVED.indexOf(c) != -1) {
                encoded.append(c);
            } else {
                encoded.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return encoded.toString();
    }

    /** Decodes %XX escapes (UTF-8), and '+' to a space when asked; a malformed escape is kept as it is. */
    private static String decode(String s, boolean plusAsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '%' is decoded only when two hex digits follow it; "%2G" or a trailing "%4" is
            // copied unchanged.
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (c == '%' && hi != -1 && lo != -1) {
                // Bytes are collected and turned into a String as UTF-8 only at the end, so
                // "%C3%A9" yields the single character "é".
                bytes.write(hi << 4 | lo);
                i += 2;
            } else if (c == '+' && plusAsSpace) {
                bytes.write(' ');
            } else {
                // Literal characters are written as their UTF-8 bytes so that they join the
                // decoded escape bytes in one stream.
                byte[] utf8 = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(utf8, 0, utf8.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static final class Builder {
        private String scheme;
        private String opaquePart;
        private String authority;
        private String path;
        private String query;
        private String fragment;

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        /** Encodes the name and the value and appends them to the query. */
        public Builder appendQueryParameter(String key, String value) {
            // Adding a query makes the result hierarchical, so any opaque part copied by buildUpon
            // is dropped.
            opaquePart = null;
            String parameter = encode(key) + "=" + encode(value);
            query = query == null ? parameter : query + "&" + parameter;
            return this;
        }

        /** Appends an already encoded segment to the path, with exactly one '/' before it. */
        public Builder appendEncodedPath(String newSegment) {
            opaquePart = null;
            // For example, "/a" plus "b" and "/a/" plus "b" both give "/a/b", and a null or empty
            // path plus "b" gives "/b".
            if (path == null || path.isEmpty()) {
                path = "/" + newSegment;
            } else if (path.endsWith("/")) {
                path = path + newSegment;
            } else {
                path = path + "/" + newSegment;
            }
            return this;
        }

        public Uri build() {
            if (opaquePart != null) {
                return new Uri(scheme, opaquePart, null, null, null, fragment);
            }
            String builtPath = path == null ? "" : path;
            // with a scheme or an authority the path must be absolute
            if ((scheme != null || authority != null) && !builtPath.isEmpty() && !builtPath.startsWith("/")) {
                builtPath = "/" + builtPath;
            }
            return new Uri(scheme, null, authority, builtPath, query, fragment);
        }
    }
}
