/*
 * Holds one cached web reply: who asked for it, the request parameters, the JSON text returned,
 * and when it was stored and changed.
 */
package dal;

/**
 * One cached web reply (REQUEST table), kept to show the last data when offline. Plain holder
 * with public String fields.
 */
public class Request {

	public String AdviserID;
	public String RequestID;
	public String Request; // paramètres de la requête
	public String Result; // texte JSON de la réponse
	public String CreationDate; // dd-MM-yyyy HH:mm:ss
	public String ModificationDate;
}
