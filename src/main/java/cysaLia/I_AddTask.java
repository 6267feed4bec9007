/*
 * Callbacks AddTask drives: start, status reply, raw JSON string, error.
 */
package cysaLia;

public interface I_AddTask {

    void doPreExecute();

    void onBdd();

    void onResult(String jsonString);

    void onError(String msgError);
}
