/*
 * Single callback that receives a JSONObject once a task completes.
 */
package cysaLia;

import org.json.JSONObject;

public interface I_CalendarRefresh {

    void onTaskCompleted(JSONObject jObject);
}
