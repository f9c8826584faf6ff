/*
 * Asks a proxy locator service over HTTPS for the proxies a client can connect to.
 * getProxyAddresses sends a GET with fixed parameters through the inherited getResponse.
 * transformUri appends the default locator path unless the URL already names a locator path, and a
 * 403 reply leads to a retry on the backup path. The XML reply must have a ServerResponse root
 * whose Error attribute is 0; each Proxy element is then turned into a LocatorProxyInfo.
 */
package com.zalvidor.wave512.thinclient.sdk.network.locator;

import androidx.annotation.NonNull;

import javax.inject.Provider;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;
import com.zalvidor.wave512.thinclient.sdk.network.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LocatorEndpoint extends HttpsEndpoint<List<LocatorProxyInfo>> {

  private static final String DEFAULT_WAVE_LOCATOR_PATH = "waveapi/proxy_locator.asp";
  private static final String BACKUP_WAVE_LOCATOR_PATH = "wave/_locator/proxy_locator.asp";

  private static final String NAME_SERVER_RESPONSE = "ServerResponse";
  private static final String NAME_ERROR = "Error";
  private static final String NAME_PROXY = "Proxy";

  /**
   * Error value the locator sends on success. Any other value is carried by the thrown exception,
   * where callers can compare it with the public codes below.
   */
  private static final int PROXY_LOCATOR_OK = 0;
  @SuppressWarnings("WeakerAccess")
  public static final int PROXY_LOCATOR_PROXY_NOT_FOUND = 2;
  @SuppressWarnings("WeakerAccess")
  public static final int PROXY_LOCATOR_MAX_USERS = 4;

  public LocatorEndpoint(Provider<OkHttpClient> okHttpClient) {
    super(okHttpClient);
  }

  /**
   * Checks run in order: root tag name, presence of Error, then its value. A non-numeric Error
   * throws NumberFormatException, which getResponse rethrows as IOException.
   */
  private void validateServerResponse(@NonNull Element serverResponse)
      throws ResponseValidationException {
    if (!NAME_SERVER_RESPONSE.equals(serverResponse.getTagName())) {
      throw new ResponseValidationException(
          "XML root node name is not \"" + NAME_SERVER_RESPONSE + "\": " + serverResponse
              .getTagName(), VALIDATION_ERROR);
    } else if (!serverResponse.hasAttribute(NAME_ERROR)) {
      throw new ResponseValidationException(
          "ServerResponse node has no \"" + NAME_ERROR + "\" attribute. ServerResponse: "
              + serverResponse, VALIDATION_ERROR);
    } else {
      final int error = Integer.parseInt(serverResponse.getAttribute(NAME_ERROR));
      if (error != PROXY_LOCATOR_OK) {
        throw new ResponseValidationException(
            "ServerResponse node has \"" + NAME_ERROR + "\" attribute: " + error, error);
      }
    }
  }

  @NonNull
  public List<LocatorProxyInfo> getProxyAddresses(@NonNull String locator)
      throws IOException, ResponseValidationException {
    Log.d("Getting proxy addresses (locator: " + locator + ")");
    // LinkedHashMap keeps the parameters in insertion order in the query string. The random nonce
    // makes each request URL differ from the last.
    HashMap<String, String> params = new LinkedHashMap<>();
    params.put("action", "getproxy");
    params.put("requires", "WTCPv2");
    params.put("nonce", String.valueOf(Math.random()));

    return getResponse(locator, RequestType.GET, params);
  }

  @NonNull
  @Override
  Uri transformUri(@NonNull Uri uri) {
    Uri.Builder builder = uri.buildUpon();
    String asUrl = uri.toString();
    // Either path is matched anywhere in the URL string, so a URL already on the backup path is
    // not given the default path as well.
    if (!asUrl.contains(DEFAULT_WAVE_LOCATOR_PATH) && !asUrl.contains(BACKUP_WAVE_LOCATOR_PATH)) {
      builder.appendEncodedPath(DEFAULT_WAVE_LOCATOR_PATH);
    }

    return builder.build();
  }

  @Override
  List<LocatorProxyInfo> handleHttpResponseCode(@NonNull String url,
      @NonNull RequestType requestType, @NonNull Map<String, String> queryParams,
      @NonNull InputStream errorStream, int responseCode)
      throws ResponseValidationException, IOException {
    // Only a 403 from a URL not already ending in the backup path is retried. The retried URL ends
    // in the backup path, so a second 403 there goes to the base class and fails.
    if (responseCode == HttpURLConnection.HTTP_FORBIDDEN
        && !url.endsWith(BACKUP_WAVE_LOCATOR_PATH)) {
      // retry with the backup locator path
      String newUrl;
      // Example: ".../waveapi/proxy_locator.asp" becomes ".../wave/_locator/proxy_locator.asp". A
      // URL without the default path, such as a bare host, gets the backup path appended instead,
      // and transformUri then leaves it unchanged.
      if (url.endsWith(DEFAULT_WAVE_LOCATOR_PATH)) {
        newUrl = url.replace(DEFAULT_WAVE_LOCATOR_PATH, BACKUP_WAVE_LOCATOR_PATH);
      } else {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendEncodedPath(BACKUP_WAVE_LOCATOR_PATH);
        newUrl = builder.build().toString();
      }

      return getResponse(newUrl, requestType, queryParams);
    }
    // Every other code, and a 403 on the backup path, ends in the base class IOException.
    return super.handleHttpResponseCode(url, requestType, queryParams, errorStream, responseCode);
  }

  @NonNull
  @Override
  List<LocatorProxyInfo> parseResponse(@NonNull InputStream responseBody)
      throws ResponseValidationException, IOException {
    try {
      BufferedInputStream bufferedInputStream = new BufferedInputStream(responseBody);
      Log.v("Parsing locator response: %s", IOUtils.streamToString(bufferedInputStream));
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // keep the parser from resolving external entities named in the response
      try {
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException ignore) {
        // feature not supported by this parser
      }
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      // Parser failures are mapped to ResponseValidationException below, while read failures stay
      // IOException.
      Document document = documentBuilder.parse(bufferedInputStream);
      Element serverResponse = document.getDocumentElement();

      validateServerResponse(serverResponse);

      // Proxy elements are matched at any depth under the root, in document order.
      NodeList proxyNodes = serverResponse.getElementsByTagName(NAME_PROXY);

      int n = proxyNodes.getLength();
      List<LocatorProxyInfo> proxyInfoList = new ArrayList<>(n);
      for (int i = 0; i < n; i++) {
        // A Proxy element without Address1 or Port1 makes from throw, so one bad entry fails the
        // whole list. A reply with no Proxy elements gives an empty list.
        proxyInfoList.add(LocatorProxyInfo.from((Element) proxyNodes.item(i)));
      }

      return proxyInfoList;
    } catch (ParserConfigurationException | SAXException e) {
      throw new ResponseValidationException(e);
    }
  }

}
