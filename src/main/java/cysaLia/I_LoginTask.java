/*
 * Callbacks LoginTask invokes before its request and with its result.
 */
package cysaLia;

import org.json.JSONObject;

public interface I_LoginTask {

    void doPreExecute();

    void doPostExecute(JSONObject result, String callBack);
}
