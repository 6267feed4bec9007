/*
 * Callbacks CommonTask drives: start, status reply, parsed array, error.
 */
package cysaLia;

import org.json.JSONArray;

public interface I_CommonTask {

    void doPreExecute();

    void onBdd();

    void onResult(JSONArray jArray);

    void onError(String msgError);
}
