/*
 * Stores forfait entries in the FORFAIT table and reads them back as Forfait objects selected by
 * an exact BinValue. As with the other managers, Open must come before any call and Close after.
 * Query results are mapped by fixed column position.
 */
package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dal.Forfait;

import tools.Constant;

import java.util.ArrayList;

public class ForfaitBddMgr 
{
	private Bdd maBaseSQLite;
	private SQLiteDatabase bdd;
	
	/**
	 * Position of each column in a SELECT * row of FORFAIT. ID at 0 is never copied into a
	 * Forfait.
	 */
	private static final int NUM_COL_ID 				= 0;
	private static final int NUM_COL_Title 				= 1;
	private static final int NUM_COL_ID_ContractType 	= 2;
	private static final int NUM_COL_Value 				= 3;
	private static final int NUM_COL_BinValue 			= 4;
	
	public ForfaitBddMgr(Context context)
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
	 * Writes every column except ID. Returns the new row ID, or -1 if the insert fails.
	 */
	public long InsertForfait(Forfait pForfait)
	{
		ContentValues val = new ContentValues();
		val.put("Title", 				pForfait.Title);
		val.put("ID_ContractType", 		pForfait.ID_ContractType);
		val.put("Value", 				pForfait.Value);
		val.put("BinValue",	 			pForfait.BinValue);
		
		return bdd.insert("FORFAIT", null, val);
	}
	
	/**
	 * Matches BinValue by equality, unlike the bit test in MobilePhoneBddMgr, so 3 matches only
	 * rows that store 3.
	 */
	public ArrayList<Forfait> GetForfaitList(int pBinValue)
	{
		String selectQuery 	= "SELECT * FROM FORFAIT" + 
							  " WHERE BinValue = " +pBinValue+ ";";
		
		Cursor c = bdd.rawQuery(selectQuery, null);
    	return CursorToForfaitList(c);		
	}
	
	private ArrayList<Forfait> CursorToForfaitList(Cursor c)
	{
		// Si aucun tuple ne se trouve dans le curseur alors on retourne null.
		if (c.getCount() == 0)
			return null;

		// Sinon on peut créer la liste à retourner
		ArrayList<Forfait> lst 	= new ArrayList<Forfait>();
		Forfait tmp				= null;
			
		c.moveToFirst();
		
		do
        {
			tmp = new Forfait();
			
			tmp.Title						= c.getString (NUM_COL_Title);
			tmp.ID_ContractType				= c.getString (NUM_COL_ID_ContractType);
			tmp.Value						= c.getString (NUM_COL_Value);
			tmp.BinValue					= c.getString (NUM_COL_BinValue);	
				
			lst.add(tmp);
        }
        while (c.moveToNext());

		c.close();

    	return lst;	
	}
	
	/**
	 * Empties the whole table whatever the BinValue. An SQLException is printed and ignored.
	 */
	public void Clear()
	{
		try
		{
			bdd.execSQL("DELETE FROM FORFAIT;");			
		}
		catch (SQLException e)
		{e.printStackTrace();}
	}
	
}
