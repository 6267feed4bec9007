/*
 * Stores and reads commercial offers in the COMMERCIALOFFER table of the app's SQLite database.
 * The constructor only builds the Bdd helper; Open must run before any insert, query or clear,
 * because they all use the handle it stores, and Close releases that handle. InsertCommercialOffer
 * writes one model's seven fields. GetCommercialOfferList selects rows by contract type and a bit
 * mask, then the private cursor reader turns each row into a CommercialOfferModel by fixed column
 * position.
 */
package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dal.CommercialOfferModel;

import tools.Constant;

import java.util.ArrayList;

public class CommercialOfferBddMgr
{	
	
	//SQLite object
	private SQLiteDatabase bdd;
	//Object to manage my BDD
	private Bdd maBaseSQLite;

	/**
	 * Positions of the columns in a SELECT * row, so they must follow the table's column order;
	 * position 0 is the row id, which the reader does not copy into the model.
	 */
	private static final int 	NUM_COL_ID = 0;
	private static final int 	NUM_COL_ID_ContractType = 1;
	private static final int 	NUM_COL_ID_CommercialOfferModel = 2;
	private static final int 	NUM_COL_Value = 3;
	private static final int 	NUM_COL_Amount = 4;
	private static final int 	NUM_COL_Option = 5;
	private static final int 	NUM_COL_BinValue = 6;
	private static final int 	NUM_COL_COMBinValue = 7;
	
	//<editor-fold desc="Default Constructor">
	/**
	 * Constructor Method
	 * Create the BDD helper
	 *
	 * @param context
	 */
	public CommercialOfferBddMgr(Context context)
	{
		//Instantiate the BDD
		maBaseSQLite = new Bdd(context, Constant.NOM_BDD, null, Constant.VERSION_BDD);

	}
	//<editor-fold desc="Open/Close Methods">
	/**
	 * Open the BDD in write Mode
	 */
	public void Open()
	{
		//open BDD
		bdd = maBaseSQLite.getWritableDatabase();		
	}
	
	/**
	 * Close the BDD
	 */
	public void Close()
	{
		//Close le BDD
		bdd.close();		
	}	
	/**
	 * Holds null until Open has run, and keeps returning the same, now closed, handle after Close.
	 */
	public SQLiteDatabase getBDD()
	{
		return bdd;
	}	
	//</editor-fold>
	
	
	//<editor-fold desc="CRUD Methods">
	
	/**
	 * Add a CommercialOffer in the BDD
	 * 
	 * @param commercialoffer inserted commercial offer
	 * @return >0 if OK and -1 if KO
	 */
	public long InsertCommercialOffer(CommercialOfferModel commercialoffer)
	{		
	    // The row id is left out so SQLite assigns it; SQLiteDatabase.insert returns that new row
	    // id, or -1 when the insert fails.
	    ContentValues values = new ContentValues();
	    
 	    values.put("ID_ContractType", commercialoffer.ID_ContractType);
	    values.put("ID_CommercialOfferModel", commercialoffer.ID_CommercialOfferModel);
	    values.put("Value", commercialoffer.Value);
	    values.put("Amount", commercialoffer.Amount);
	    values.put("Option", commercialoffer.Option);
	    values.put("BinValue", commercialoffer.BinValue);
	    values.put("COMBinValue", commercialoffer.COMBinValue);
	    
	    //Add the commercial offer in the BDD
	    return bdd.insert("COMMERCIALOFFER", null, values);
	}
		
		
	/**
	 * Return a commercialoffer list by contract type id
	 * @param ContractTypeID
	 * @param binValue
	 * @return
	 */
	public ArrayList<CommercialOfferModel> GetCommercialOfferList(int ContractTypeID, int binValue)
	{
		//Do the request
		Cursor c = bdd.rawQuery("SELECT * FROM COMMERCIALOFFER WHERE ID_ContractType = " + ContractTypeID + " and (COMBinValue & " + binValue + ") = " + binValue + ";", null);
		//Read the request
	    return CursorToCommercialOfferList(c);
	}
	
	
	/**
	 * Format a CommercialOffer Cursor in a CommercialOfferModel List
	 * @param c
	 * @return
	 */
	private ArrayList<CommercialOfferModel> CursorToCommercialOfferList(Cursor c)
	{
		//Test if it has no result
		if (c.getCount() == 0) {
			// An empty result gives null rather than an empty list, so callers must test for null
			// before iterating.
			c.close();
			return null;
		}
		
		//Construct the list of CommercialOfferModel
		ArrayList<CommercialOfferModel> commercialOfferModelList = new ArrayList<CommercialOfferModel>();
		//Move on the first element
		c.moveToFirst();
		
		//For each result, create a new commercialOffer and add it to the list
		do
		{
			//Create a new commercialOffer
			CommercialOfferModel commercialOfferModel = new CommercialOfferModel();
			
			// Every field is read with getString, so numeric columns come back as their text form.
			commercialOfferModel.ID_ContractType = c.getString(NUM_COL_ID_ContractType);
			commercialOfferModel.ID_CommercialOfferModel = c.getString(NUM_COL_ID_CommercialOfferModel);
			commercialOfferModel.Value = c.getString(NUM_COL_Value);
			commercialOfferModel.Amount = c.getString(NUM_COL_Amount);
			commercialOfferModel.Option = c.getString(NUM_COL_Option);
			commercialOfferModel.BinValue = c.getString(NUM_COL_BinValue);
			// GetCommercialOfferList keeps a row only when every bit of binValue is also set here:
			// with binValue 5, a COMBinValue of 7 passes (7 & 5 = 5) but 6 fails (6 & 5 = 4).
			commercialOfferModel.COMBinValue = c.getString(NUM_COL_COMBinValue);
			
			//Add offer to the list
			commercialOfferModelList.add(commercialOfferModel);
		}
		while (c.moveToNext());
		//Close the cursor
		c.close();
		
		//Return the list
		return commercialOfferModelList;
	}

	/**
	 * Delete all data
	 *
	 */
	public void Clear()
	{
		// Removes the offers of every contract type; an SQLException is only printed, so the
		// caller gets no sign of failure.
		try
		{
			bdd.execSQL("DELETE FROM COMMERCIALOFFER;");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the rows of one contract type, with the id bound as a query argument; failures
	 * are printed and swallowed like in the other Clear.
	 */
	public void Clear(String contractTypeID)
	{
		try
		{
			bdd.execSQL("DELETE FROM COMMERCIALOFFER WHERE ID_ContractType = ?", new Object[] { contractTypeID }); 
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	//</editor-fold>
}
