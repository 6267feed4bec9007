/*
 * Keeps REQUEST rows holding a request text and its result, keyed by request ID and adviser ID. It
 * returns the row with the highest ID for a given pair. Open must come before any call and Close
 * after. Results are mapped by column position.
 */
package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dal.Request;

import tools.Constant;

public class RequestMgr
{
	private Bdd maBaseSQLite;
	private SQLiteDatabase bdd;

	/**
	 * Position of each column in a SELECT * row. ID at 0 is used only for ordering and is not
	 * copied into Request.
	 */
	private static final int NUM_COL_ID 						= 0;
	private static final int NUM_COL_ID_Adviser 				= 1;
	private static final int NUM_COL_ID_Request 				= 2;
	private static final int NUM_COL_Request 					= 3;
	private static final int NUM_COL_Result 					= 4;
	private static final int NUM_COL_CreationDate 				= 5;	
	private static final int NUM_COL_ModificationDate			= 6;
	
	public RequestMgr(Context context)
	{
        maBaseSQLite = new Bdd(context, Constant.NOM_BDD, null, Constant.VERSION_BDD);                
	}

	public void Open()
	{
		bdd = maBaseSQLite.getWritableDatabase();
	}

	public void Close()
	{
		bdd.close();
	}
	
	public SQLiteDatabase getBDD()
	{
		return bdd;
	}
	
	/**
	 * Deletes every row for this request and adviser pair, with both values bound as parameters.
	 * An SQLException is printed and ignored.
	 */
	public void clear(String requestID, String adviserID)
	{
		try
		{
			bdd.execSQL("DELETE FROM REQUEST"
					+ " WHERE RequestID = ?"
					+ " AND AdviserID = ?;",
					new Object[] { String.valueOf(requestID), String.valueOf(adviserID) });			
		}
		catch (SQLException e){e.printStackTrace();}
	}
	
	/**
	 * Appends a row and keeps older rows for the same pair. Returns the new row ID, or -1 if the
	 * insert fails.
	 */
	public long insertRequest(Request pRequete)
	{
		ContentValues val = new ContentValues();
		
		val.put("AdviserID", 			pRequete.AdviserID);
		val.put("RequestID", 			pRequete.RequestID);
		val.put("Request", 				pRequete.Request);
		val.put("Result",	 			pRequete.Result);
		val.put("CreationDate", 		pRequete.CreationDate);
		val.put("ModificationDate",		pRequete.ModificationDate);

		return bdd.insert("REQUEST", null, val);
	}
	
	/**
	 * Sorting by ID descending with LIMIT 1 returns only the row with the highest ID for the pair,
	 * or null when none exists.
	 */
	public Request getLastRequestByRequestID(String requestID, String adviserID)
	{
		String selectQuery = "SELECT * FROM REQUEST"
							 + " WHERE RequestID = ?"
							 + " AND AdviserID = ?"
							 + " ORDER BY ID"
							 + " DESC LIMIT 1;";
		
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(requestID), String.valueOf(adviserID) });
    	return CursorToRequest(c);
	}
	
	private Request CursorToRequest(Cursor c)
	{
		Request requete = null;

		// Returns null when no row matches the pair.
		if (c.getCount() == 0)
			return null;
			
		c.moveToFirst();
		
		requete = new Request();
		
		requete.AdviserID					= c.getString (NUM_COL_ID_Adviser);
		requete.RequestID					= c.getString (NUM_COL_ID_Request);
		requete.Request						= c.getString (NUM_COL_Request);
		requete.Result						= c.getString (NUM_COL_Result);
		requete.CreationDate				= c.getString (NUM_COL_CreationDate);
		requete.ModificationDate			= c.getString (NUM_COL_ModificationDate);
		
		c.close();
		
    	return requete;	
	}
	
};
