/*
 * Wraps a Californium Request for the version 4 connector. It reads the "fi" and "ti" query
 * parameters into fields, passes every other pair to the connector, and rebuilds a single query
 * option from them when the request is fetched.
 */
package com.cydalin.spotmau.coredev.coap.parser;

import android.support.v4.util.ArrayMap;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;

import org.eclipse.californium.core.coap.Request;

public class CoapPxRequest extends CoapRequest {
  public String fileId;
  public String timeStamp;

  public CoapPxRequest(Request req) {
    super(req);
    connector.version = 4;
  }

  @Override
  protected void applyUriQuery(String query) {
    if (query == null) {
      return;
    }
    ArrayMap<String, String> reqParams = new ArrayMap<>();
    String[] kv;
    try {
      String[] pairs = query.split("&");
      for (int i = 0; i < pairs.length; i++) {
        try {
          kv = pairs[i].split("=");
          // A pair with more than one '=' is skipped. A pair with no '=' fails at kv[1] and is
          // logged by the inner catch.
          if (kv == null || kv.length <= 0 || kv.length > 2) {
            continue;
          }

          if ("fi".equals(kv[0])) {
            fileId = kv[1];
          } else if ("ti".equals(kv[0])) {
            timeStamp = kv[1];
          } else {
            reqParams.put(kv[0], kv[1]);
          }
        } catch (Exception e) {
          Logs.warn("CoapPx", pairs[i] + " parse req uri query err=" + e);
        }
      }
      connector.addQueryMap(reqParams);
    } catch (Exception e) {
      Logs.warn("CoapPx", query + " parse req uri query err=" + e);
    }
  }

  @Override
  public Request getCoapRequest() {
    request.getOptions().clearUriQuery();
    String ti = timeStamp;
    String fi = fileId;
    String extQ = connector.buildQueryString();
    // All values are packed into one Uri-Query option, "from=fi=...&ti=...", followed by the
    // connector's query string. A field that was never set appears as "null".
    request.getOptions().addUriQuery("from="+ "fi=" + fi + "&ti=" + ti + extQ);
    return request;
  }
}
