/*
 * Declares how a batch's server response is parsed and how a JSON reply is handled.
 */
package app.persistence;

import org.json.JSONObject;

public interface BatchResponseHandler {

  ServerResponse parseResponse(EventBatch batch) throws NetworkState.RequestException;

  void handleResponse(JSONObject json);
}
