/*
 * Holds the addresses and ports of one proxy. It is created only through the two from factories,
 * since the constructor is private and no field has a setter. from(Element) reads the attributes
 * of a Proxy element in a locator reply. from(String) fills only the first address and port from a
 * wtcp URI.
 */
package com.zalvidor.wave512.thinclient.sdk.network.locator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;

import org.w3c.dom.Element;

public class LocatorProxyInfo {

  /**
   * Port used when a wtcp URI names none.
   */
  public static final int PORT_DEFAULT = 4502;
  public static final String URI_SCHEME_WTCP = "wtcp";

  private static final String NAME_SERVER_ID = "ServerID";
  private static final String NAME_PROXY_INDEX = "ProxyIndex";
  private static final String NAME_ADDRESS_1 = "Address1";
  private static final String NAME_ADDRESS_2 = "Address2";
  private static final String NAME_PORT_1 = "Port1";
  private static final String NAME_PORT_2 = "Port2";
  private static final String NAME_WS_PORT = "WsPort";
  private static final String NAME_SOFTWARE_VERSION_CHECK_URL = "SoftwareVersionCheckURL";

  private String serverId;
  private int proxyIndex;
  private String address1;
  private int port1;
  private String address2;
  private int port2;
  private int wsPort;
  private String softwareVersionCheckURL;

  private LocatorProxyInfo() {

  }

  @NonNull
  public static LocatorProxyInfo from(@NonNull Element proxyNode)
      throws ResponseValidationException {
    LocatorProxyInfo proxyInfo = new LocatorProxyInfo();

    // Only Address1 and Port1 must be present and non-empty; every other attribute is optional
    // here.
    if (!proxyNode.hasAttribute(NAME_ADDRESS_1) || proxyNode.getAttribute(NAME_ADDRESS_1).length()
        == 0) {
      throw new ResponseValidationException("Missing proxy address: " + proxyNode);
    } else if (!proxyNode.hasAttribute(NAME_PORT_1) || proxyNode.getAttribute(NAME_PORT_1).length()
        == 0) {
      throw new ResponseValidationException("Missing proxy port: " + proxyNode);
    }
    proxyInfo.serverId = proxyNode.getAttribute(NAME_SERVER_ID);
    // Numeric attributes that are absent or not integers become -1 through parseInt. A Port1 such
    // as "abc" passes the check above and still ends as -1.
    proxyInfo.proxyIndex = parseInt(proxyNode.getAttribute(NAME_PROXY_INDEX), -1);
    proxyInfo.address1 = proxyNode.getAttribute(NAME_ADDRESS_1);
    proxyInfo.port1 = parseInt(proxyNode.getAttribute(NAME_PORT_1), -1);
    proxyInfo.address2 = proxyNode.getAttribute(NAME_ADDRESS_2);
    proxyInfo.port2 = parseInt(proxyNode.getAttribute(NAME_PORT_2), -1);
    proxyInfo.wsPort = parseInt(proxyNode.getAttribute(NAME_WS_PORT), -1);
    proxyInfo.softwareVersionCheckURL = proxyNode.getAttribute(NAME_SOFTWARE_VERSION_CHECK_URL);

    return proxyInfo;
  }

  /**
   * Integer.parseInt throws NumberFormatException for empty text, non-numeric text and values
   * outside the int range, so each of these yields defaultValue.
   */
  private static int parseInt(@NonNull String integer, int defaultValue) {
    try {
      return Integer.parseInt(integer);
    } catch (NumberFormatException ignore) {
      return defaultValue;
    }
  }

  @NonNull
  public String getAddress1() {
    return address1;
  }

  @Nullable
  public String getAddress2() {
    return address2;
  }

  public int getPort1() {
    return port1;
  }

  public int getPort2() {
    return port2;
  }

  public int getProxyIndex() {
    return proxyIndex;
  }

  @Nullable
  public String getServerId() {
    return serverId;
  }

  @Nullable
  public String getSoftwareVersionCheckURL() {
    return softwareVersionCheckURL;
  }

  public int getWsPort() {
    return wsPort;
  }

  @Override
  public String toString() {
    return "LocatorProxyInfo{" +
        "serverId='" + serverId + '\'' +
        ", proxyIndex=" + proxyIndex +
        ", address1='" + address1 + '\'' +
        ", port1=" + port1 +
        ", address2='" + address2 + '\'' +
        ", port2=" + port2 +
        ", wsPort=" + wsPort +
        ", softwareVersionCheckURL='" + softwareVersionCheckURL + '\'' +
        '}';
  }

  @NonNull
  public static LocatorProxyInfo from(@NonNull String wTcpUri) {
    LocatorProxyInfo info = new LocatorProxyInfo();
    Uri uri = Uri.parse(wTcpUri);
    info.address1 = uri.getHost();
    if (uri.getPort() == -1) {
      info.port1 = PORT_DEFAULT;
    } else {
      info.port1 = uri.getPort();
    }

    // Only address1 and port1 are set here. The other strings stay null and the other ints stay 0,
    // so proxyIndex is 0 rather than the -1 the XML path uses for a missing index.
    return info;
  }

}
