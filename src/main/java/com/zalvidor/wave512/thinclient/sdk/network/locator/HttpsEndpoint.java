/*
 * Sends one HTTPS request and turns the reply into a value of type T, with subclasses supplying
 * the URI rewrite, the body parser and any recovery for other status codes. getResponse builds the
 * call through getCall. getCall forces the https scheme, lets transformUri rewrite the URI, and
 * attaches the parameters as a query string for GET or as a form body for POST. A 200 reply goes
 * to parseResponse, and a redirect restarts the whole flow at the new location. Any other code
 * goes to handleHttpResponseCode.
 */
package com.zalvidor.wave512.thinclient.sdk.network.locator;

import androidx.annotation.NonNull;

import javax.inject.Provider;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.network.uri.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract class HttpsEndpoint<T> {

  @SuppressWarnings("unused")
  static final int VALIDATION_ERROR = -1;

  private final Provider<OkHttpClient> okHttpClient;

  HttpsEndpoint(Provider<OkHttpClient> okHttpClient) {
    this.okHttpClient = okHttpClient;
  }

  @NonNull
  abstract T parseResponse(@NonNull InputStream responseBody)
      throws ResponseValidationException, IOException;

  @NonNull
  abstract Uri transformUri(@NonNull Uri uri);

  T handleHttpResponseCode(@NonNull String url,
      @NonNull RequestType requestType, @NonNull Map<String, String> queryParams,
      @NonNull InputStream errorStream, int responseCode)
      throws ResponseValidationException, IOException {

    // Default for codes with no recovery: it fails with the code in the message and does not read
    // the error stream.
    throw new IOException("Unhandled HTTP response code: " + responseCode);
  }

  private Uri convertUrlToHttps(@NonNull String url) {
    Uri parsedUri = Uri.parse(url);
    Uri.Builder builder = parsedUri.buildUpon();
    if (parsedUri.getScheme() != null && parsedUri.getAuthority() != null && !"https".equals(parsedUri.getScheme())) {
      builder.scheme("https");
    } else if (parsedUri.getScheme() == null || parsedUri.getAuthority() == null) {
      builder = Uri.parse("https://" + url).buildUpon();
    }
    return builder.build();
  }

  @SuppressWarnings("ConstantConditions")
  @NonNull
  private Call getCall(@NonNull String url,
      @NonNull RequestType requestType,
      @NonNull Map<String, String> queryParams) {

    Uri uri = convertUrlToHttps(url);

    // apply transformations
    uri = transformUri(uri);

    // add parameters
    if (requestType == RequestType.GET) {
      Uri.Builder builder = uri.buildUpon();
      for (Map.Entry<String, String> entry : queryParams.entrySet()) {
        // A parameter already in the URL keeps its value and is not added twice, which matters
        // when a redirect location already carries the parameters.
        if (uri.getQueryParameter(entry.getKey()) == null) {
          builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
      }
      uri = builder.build();
    }

    Request.Builder messageBuilder = new Request.Builder()
        .url(uri.toString());

    if (requestType == RequestType.POST) {
      FormBody.Builder formBodyBuilder = new FormBody.Builder();
      for (Map.Entry<String, String> entry : queryParams.entrySet()) {
        formBodyBuilder.add(entry.getKey(), entry.getValue());
      }
      FormBody body = formBodyBuilder.build();
      messageBuilder.post(body);
    }

    Request request = messageBuilder.build();

    Log.d("Getting connection to %s", uri.toString());

    // The client is taken from the provider on every call rather than held by the endpoint.
    return okHttpClient.get().newCall(request);
  }

  @NonNull
  T getResponse(@NonNull String url,
      @NonNull RequestType requestType, @NonNull Map<String, String> queryParams)
      throws IOException, ResponseValidationException {
    // The response is closed when this block exits, so parseResponse must finish reading the body
    // before it returns. A NumberFormatException thrown while parsing also ends up as an
    // IOException through the catch below.
    try (Response response = getCall(url, requestType, queryParams).execute()) {
      switch (response.code()) {
        case HttpURLConnection.HTTP_OK:
          ResponseBody responseBody = response.body();
          if (responseBody != null) {
            return parseResponse(responseBody.byteStream());
          } else {
            throw new IOException("HTTP response 200 but no body");
          }
        case HttpURLConnection.HTTP_MOVED_TEMP:
        case HttpURLConnection.HTTP_MOVED_PERM:
        case 307:
          String rediretLocation = response.header("location");
          if (rediretLocation == null) {
            throw new IOException("Missing \"location\" redirect header. HTTP response code " + response.code());
          }
          // The location goes back through getResponse with the same request type and parameters.
          // It is forced to https and passed through transformUri again, and each redirect adds
          // one nested call.
          return getResponse(rediretLocation, requestType, queryParams);
        default:
          ResponseBody httpResponseBody = response.body();
          // An empty stream is passed when the reply has no body, so handleHttpResponseCode always
          // receives a stream.
          ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(new byte[]{});
          // The url passed on is the string given to getResponse, not the rewritten URI, which is
          // what subclasses test against.
          return handleHttpResponseCode(url, requestType, queryParams,
              httpResponseBody != null ? httpResponseBody.byteStream() : byteArrayInputStream,
              response.code());
      }
    } catch (RuntimeException e) {
      // report unchecked client failures as I/O errors
      throw new IOException(e);
    }
  }

  enum RequestType {
    POST, GET
  }
}
