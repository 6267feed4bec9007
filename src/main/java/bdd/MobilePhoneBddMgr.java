/*
 * Stores phone catalogue rows in the MOBILEPHONE table and reads them back as MobilePhone objects.
 * Rows are selected by a bit mask on BinValue, and optionally also by MobilePhoneID. Callers Open
 * first, then insert, query or clear, then Close. Query results go through two position-based
 * mappers: one builds a list, the other maps only the first row.
 */
package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dal.MobilePhone;

import tools.Constant;

import java.util.ArrayList;

public class MobilePhoneBddMgr 
{
	private Bdd maBaseSQLite;
	private SQLiteDatabase bdd;
	
	/**
	 * Position of each column in a SELECT * row. These must follow the table's column order. ID at
	 * 0 is not copied into MobilePhone.
	 */
	private static final int NUM_COL_ID							= 0;
	private static final int NUM_COL_MobilePhoneID				= 1;
	private static final int NUM_COL_MobilePhoneBrand			= 2;
	private static final int NUM_COL_SupplierModel				= 3;
	private static final int NUM_COL_Model						= 4;
	private static final int NUM_COL_ShortDescription			= 5;
	private static final int NUM_COL_Description				= 6;
	private static final int NUM_COL_AmountWithTaxes12			= 7;
	private static final int NUM_COL_AmountWithTaxes24			= 8;
	private static final int NUM_COL_AmountWithTaxes			= 9;
	private static final int NUM_COL_VB							= 10;	
	private static final int NUM_COL_FeatureBinValue			= 11;
	private static final int NUM_COL_DateN						= 12;	
	private static final int NUM_COL_OdrLink					= 13;
	private static final int NUM_COL_OdrShortValue				= 14;
	private static final int NUM_COL_MobilePhoneCaracteristique	= 15;
	private static final int NUM_COL_url_thumbnail				= 16;
	private static final int NUM_COL_BinValue					= 17;
	
	public MobilePhoneBddMgr(Context context)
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
	 * Writes every column except ID from the object as given. Returns the new row ID, or -1 if the
	 * insert fails.
	 */
	public long InsertMobilePhone(MobilePhone pMobilePhone)
	{
		ContentValues val = new ContentValues();
		val.put("MobilePhoneID", 					pMobilePhone.MobilePhoneID);
		val.put("MobilePhoneBrand", 				pMobilePhone.MobilePhoneBrand);
		val.put("SupplierModel", 					pMobilePhone.SupplierModel);
		val.put("Model",	 						pMobilePhone.Model);
		val.put("ShortDescription", 				pMobilePhone.ShortDescription);
		val.put("Description", 						pMobilePhone.Description);
		val.put("AmountWithTaxes12", 				pMobilePhone.AmountWithTaxes12);
		val.put("AmountWithTaxes24", 				pMobilePhone.AmountWithTaxes24);
		val.put("AmountWithTaxes", 					pMobilePhone.AmountWithTaxes);
		val.put("VB", 								pMobilePhone.VB);			
		val.put("FeatureBinValue", 					pMobilePhone.FeatureBinValue);
		val.put("DateN", 							pMobilePhone.DateN);
		val.put("OdrLink", 							pMobilePhone.OdrLink);
		val.put("OdrShortValue", 					pMobilePhone.OdrShortValue);
		val.put("MobilePhoneCaracteristique", 		pMobilePhone.MobilePhoneCaracteristique);			
		val.put("url_thumbnail", 					pMobilePhone.url_thumbnail);
		val.put("BinValue", 						pMobilePhone.BinValue);
		
		return bdd.insert("MOBILEPHONE", null, val);
	}
	
	/**
	 * A row matches when every bit set in pBinValue is also set in its BinValue. For example,
	 * pBinValue 6 (binary 110) matches BinValue 6 or 7 but not 5, since 5 & 6 = 4. A pBinValue of
	 * 0 matches every row.
	 */
	public ArrayList<MobilePhone> GetMobilePhoneList(int pBinValue)
	{
		String selectQuery 	= "SELECT * FROM MOBILEPHONE" + 
							  " WHERE (BinValue & " +pBinValue+ ") = " +pBinValue+ ";";
		
		Cursor c = bdd.rawQuery(selectQuery, null);
    	return CursorToMobilePhoneList(c);		
	}
	
	private ArrayList<MobilePhone> CursorToMobilePhoneList(Cursor c)
	{
		// Si aucun tuple ne se trouve dans le curseur alors on retourne null.
		if (c.getCount() == 0)
			return null;

		// Sinon on peut créer la liste à retourner
		ArrayList<MobilePhone> lst 	= new ArrayList<MobilePhone>();
		MobilePhone tmp				= null;
			
		// A new cursor sits before its first row. The do-while reads it and then advances until
		// moveToNext returns false.
		c.moveToFirst();
		
		do
        {
			tmp = new MobilePhone();
			
			tmp.MobilePhoneID				= c.getString (NUM_COL_MobilePhoneID);
			tmp.MobilePhoneBrand			= c.getString (NUM_COL_MobilePhoneBrand);
			tmp.SupplierModel				= c.getString (NUM_COL_SupplierModel);
			tmp.Model						= c.getString (NUM_COL_Model);
			tmp.ShortDescription			= c.getString (NUM_COL_ShortDescription);
			tmp.Description					= c.getString (NUM_COL_Description);
			tmp.AmountWithTaxes12			= c.getString (NUM_COL_AmountWithTaxes12);
			tmp.AmountWithTaxes24			= c.getString (NUM_COL_AmountWithTaxes24);
			tmp.AmountWithTaxes				= c.getString (NUM_COL_AmountWithTaxes);
			tmp.VB							= c.getString (NUM_COL_VB);			
			tmp.FeatureBinValue				= c.getString (NUM_COL_FeatureBinValue);
			tmp.DateN						= c.getString (NUM_COL_DateN);
			tmp.OdrLink						= c.getString (NUM_COL_OdrLink);
			tmp.OdrShortValue				= c.getString (NUM_COL_OdrShortValue);
			tmp.MobilePhoneCaracteristique	= c.getString (NUM_COL_MobilePhoneCaracteristique);
			tmp.url_thumbnail				= c.getString (NUM_COL_url_thumbnail);
			tmp.BinValue					= c.getString (NUM_COL_BinValue);
			
			lst.add(tmp);
        }
        while (c.moveToNext());

		c.close();

    	return lst;	
	}
	
	/**
	 * Returns the first row with that MobilePhoneID whatever its BinValue, or null when there is
	 * none.
	 */
	public MobilePhone GetMobilePhoneById(String mobilePhoneID)
	{
		String selectQuery = "SELECT * FROM MOBILEPHONE" + 
							 " WHERE MobilePhoneID = ?;";
		
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(mobilePhoneID) });
    	return CursorToMobilePhone(c);
	}
	
	private MobilePhone CursorToMobilePhone(Cursor c)
	{
		MobilePhone mobilePhone = null;

		// Returns null when the lookup found nothing. Otherwise only the first row is mapped.
		if (c.getCount() == 0)
			return null;
			
		c.moveToFirst();
		
		mobilePhone = new MobilePhone();
		
		mobilePhone.MobilePhoneID				= c.getString (NUM_COL_MobilePhoneID);
		mobilePhone.MobilePhoneBrand			= c.getString (NUM_COL_MobilePhoneBrand);
		mobilePhone.SupplierModel				= c.getString (NUM_COL_SupplierModel);
		mobilePhone.Model						= c.getString (NUM_COL_Model);
		mobilePhone.ShortDescription			= c.getString (NUM_COL_ShortDescription);
		mobilePhone.Description					= c.getString (NUM_COL_Description);
		mobilePhone.AmountWithTaxes12			= c.getString (NUM_COL_AmountWithTaxes12);
		mobilePhone.AmountWithTaxes24			= c.getString (NUM_COL_AmountWithTaxes24);
		mobilePhone.AmountWithTaxes				= c.getString (NUM_COL_AmountWithTaxes);
		mobilePhone.VB							= c.getString (NUM_COL_VB);			
		mobilePhone.FeatureBinValue				= c.getString (NUM_COL_FeatureBinValue);
		mobilePhone.DateN						= c.getString (NUM_COL_DateN);
		mobilePhone.OdrLink						= c.getString (NUM_COL_OdrLink);
		mobilePhone.OdrShortValue				= c.getString (NUM_COL_OdrShortValue);
		mobilePhone.MobilePhoneCaracteristique	= c.getString (NUM_COL_MobilePhoneCaracteristique);
		mobilePhone.url_thumbnail				= c.getString (NUM_COL_url_thumbnail);
		mobilePhone.BinValue					= c.getString (NUM_COL_BinValue);
		c.close();
		
    	return mobilePhone;	
	}
	
	/**
	 * Adds the same all-bits test as GetMobilePhoneList to the ID lookup. The mask is appended as
	 * an int while the ID is bound as a parameter.
	 */
	public MobilePhone GetMobilePhoneByIdAndBinValue(String mobilePhoneID, int pBinValue)
	{
		String selectQuery = "SELECT * FROM MOBILEPHONE" + 
							 " WHERE MobilePhoneID = ?"+
							 " and (BinValue & " +pBinValue+ ") = " +pBinValue+ ";";
		
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(mobilePhoneID) });
    	return CursorToMobilePhone(c);
	}
	
	/**
	 * Deletes every row. An SQLException is printed and ignored.
	 */
	public void Clear()
	{
		try
		{
			bdd.execSQL("DELETE FROM MOBILEPHONE;");			
		}
		catch (SQLException e)
		{e.printStackTrace();}
	}
	
	/**
	 * Deletes only rows whose BinValue equals pBinValue exactly, not by the bit test the queries
	 * use. For example, pBinValue 2 removes rows storing 2 but keeps rows storing 6, which
	 * GetMobilePhoneList(2) would return.
	 */
	public void Clear(int pBinValue)
	{
		try
		{
			bdd.execSQL("DELETE FROM MOBILEPHONE WHERE BinValue = " +pBinValue+ ";");			
		}
		catch (SQLException e)
		{e.printStackTrace();}
	}
	
}
