/*
 * Stores customer records in the CUSTOMER table of the shared SQLite database and reads them back
 * as Customer objects. A caller builds the manager with a Context, calls Open to get the writable
 * handle kept in bdd, runs inserts, updates, deletes or queries, then calls Close. Every data
 * method works through bdd, so none of them can run before Open. Queries select all columns and
 * pass the cursor to one of two mappers that read columns by fixed position. Rows are filtered by
 * adviser and by their ID_Synchro value.
 */
package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dal.Customer;

import tools.Constant;

import java.util.ArrayList;

public class CustomerBddMgr
{
	/**
	 * Built from Constant.NOM_BDD and Constant.VERSION_BDD; it is used only to hand out the
	 * database handle in Open.
	 */
	private Bdd maBaseSQLite;
	/**
	 * Handle shared by every method below; it stays null until Open runs.
	 */
	private SQLiteDatabase bdd;

	/**
	 * Position of each column in a SELECT * row of CUSTOMER, starting at 0 for ID. Columns are
	 * read by index rather than by name. Adding, removing or reordering a table column therefore
	 * means editing these values together, or fields get filled from the wrong column.
	 */
	private static final int NUM_COL_ID 						= 0;
	private static final int NUM_COL_ID_Customer 				= 1;
	private static final int NUM_COL_ID_CustomerTemp 			= 2;
	private static final int NUM_COL_ID_Civility 				= 3;
	private static final int NUM_COL_FirstName 					= 4;
	private static final int NUM_COL_LastName 					= 5;
	private static final int NUM_COL_CompanyName				= 6;
	private static final int NUM_COL_CustomerName				= 7;
	private static final int NUM_COL_AddressCity				= 8;
	private static final int NUM_COL_Email 						= 9;
	private static final int NUM_COL_ID_CustomerType 			= 10;
	private static final int NUM_COL_PhoneNumber 				= 11;
	private static final int NUM_COL_BirthDay 					= 12;
	private static final int NUM_COL_NumberAdress 				= 13;
	private static final int NUM_COL_ComplementaryNumberAdress	= 14;
	private static final int NUM_COL_TypeWay 					= 15;
	private static final int NUM_COL_NameWay 					= 16;
	private static final int NUM_COL_ComplementaryAdress 		= 17;
	private static final int NUM_COL_District 					= 18;
	private static final int NUM_COL_Cedex 						= 19;
	private static final int NUM_COL_PostalBox 					= 20;
	private static final int NUM_COL_Country 					= 21;
	private static final int NUM_COL_Zipcode 					= 22;
	private static final int NUM_COL_City 						= 23;
	private static final int NUM_COL_ID_Adviser 				= 24;
	private static final int NUM_COL_RcsNumber 					= 25;
	private static final int NUM_COL_NafCode 					= 26;
	private static final int NUM_COL_VatNumber 					= 27;
	private static final int NUM_COL_CreationDate 				= 28;	
	private static final int NUM_COL_ID_Synchro 	 			= 29;

	
	/**
	 * Only builds the helper and opens no database, so Open must be called before any other
	 * method.
	 */
	public CustomerBddMgr(Context context)
	{
        //Sur le manifest vous devez ajouter android.permission.WRITE_EXTERNAL_STORAGE et android.permission.READ_EXTERNAL_STORAGE par ce que nous allons créer la BDD sur la carte SD                
        maBaseSQLite = new Bdd(context, Constant.NOM_BDD, null, Constant.VERSION_BDD);                        
	}

	public void Open()
	{
		// Must run before any insert, update, delete or query, because they all dereference bdd.
		bdd = maBaseSQLite.getWritableDatabase();
	}

	public void Close()
	{
		// Throws a NullPointerException if Open was never called, since bdd is still null.
		bdd.close();
	}
	
	/**
	 * Exposes the open handle so callers can run their own statements on the same connection. It
	 * is null before Open.
	 */
	public SQLiteDatabase getBDD()
	{
		return bdd;
	}
	
	/**
	 * Copies each Customer field into its column and inserts one row. ID and BddID are not put, so
	 * the ID value is left to the table definition. Returns the new row ID, or -1 if
	 * SQLiteDatabase.insert fails.
	 */
	public long InsertCustomer(Customer PCustomer)
	{
		ContentValues val = new ContentValues();
		val.put("ID_Customer", 					PCustomer.CustomerID);
		val.put("ID_CustomerTemp", 				PCustomer.CustomerTempID);
		val.put("ID_Civility", 					PCustomer.CivilityID);
		val.put("FirstName",	 				PCustomer.FirstName);
		val.put("LastName", 					PCustomer.LastName);
		val.put("CompanyName", 					PCustomer.CompanyName);				
		val.put("CustomerName", 				PCustomer.CustomerName);
		val.put("AddressCity", 					PCustomer.AddressCity);
		val.put("Email", 						PCustomer.Email);
		val.put("ID_CustomerType", 				PCustomer.CustomerTypeID);
		val.put("PhoneNumber", 					PCustomer.PhoneNumber);
		val.put("BirthDay", 					PCustomer.BirthDay);
		val.put("NumberAdress", 				PCustomer.NumberAdress);
		val.put("ComplementaryNumberAdress", 	PCustomer.ComplementaryNumberAdress);			
		val.put("TypeWay", 						PCustomer.TypeWay);
		val.put("NameWay", 						PCustomer.NameWay);
		val.put("ComplementaryAdress", 			PCustomer.ComplementaryAdress);			
		val.put("District", 					PCustomer.District);
		val.put("Cedex",						PCustomer.Cedex);
		val.put("PostalBox", 					PCustomer.PostalBox);
		val.put("Country", 						PCustomer.Country);
		val.put("Zipcode", 						PCustomer.Zipcode);
		val.put("City", 						PCustomer.City);
		val.put("ID_Adviser", 					PCustomer.AdviserID);
		val.put("RcsNumber", 					PCustomer.RcsNumber);
		val.put("NafCode", 						PCustomer.NafCode);
		val.put("VatNumber", 					PCustomer.VatNumber);
		val.put("CreationDate", 				PCustomer.CreationDate);
		val.put("ID_Synchro", 					PCustomer.SynchroID);		
		
		return bdd.insert("CUSTOMER", null, val);
	}
	
	
	/**
	 * Writes the same columns as InsertCustomer except CreationDate, which keeps its stored value.
	 * The row is chosen by the local ID column, not by ID_Customer. Returns the number of rows
	 * changed, which is 0 when no row has that ID.
	 */
	public int updateCustomer(int id, Customer PCustomer)
	{
		ContentValues val = new ContentValues();
		val.put("ID_Customer", 					PCustomer.CustomerID);
		val.put("ID_CustomerTemp", 				PCustomer.CustomerTempID);
		val.put("ID_Civility", 					PCustomer.CivilityID);
		val.put("FirstName",	 				PCustomer.FirstName);
		val.put("LastName", 					PCustomer.LastName);
		val.put("CompanyName", 					PCustomer.CompanyName);				
		val.put("CustomerName", 				PCustomer.CustomerName);
		val.put("AddressCity", 					PCustomer.AddressCity);
		val.put("Email", 						PCustomer.Email);
		val.put("ID_CustomerType", 				PCustomer.CustomerTypeID);
		val.put("PhoneNumber", 					PCustomer.PhoneNumber);
		val.put("BirthDay", 					PCustomer.BirthDay);			
		val.put("NumberAdress", 				PCustomer.NumberAdress);
		val.put("ComplementaryNumberAdress", 	PCustomer.ComplementaryNumberAdress);			
		val.put("TypeWay", 						PCustomer.TypeWay);
		val.put("NameWay", 						PCustomer.NameWay);
		val.put("ComplementaryAdress", 			PCustomer.ComplementaryAdress);
		val.put("District", 					PCustomer.District);
		val.put("Cedex", 						PCustomer.Cedex);
		val.put("PostalBox", 					PCustomer.PostalBox);
		val.put("Country", 						PCustomer.Country);
		val.put("Zipcode", 						PCustomer.Zipcode);			
		val.put("City", 						PCustomer.City);			
		val.put("ID_Adviser", 					PCustomer.AdviserID);
		val.put("RcsNumber", 					PCustomer.RcsNumber);
		val.put("NafCode", 						PCustomer.NafCode);			
		val.put("VatNumber", 					PCustomer.VatNumber);
		val.put("ID_Synchro", 					PCustomer.SynchroID);
		
		// The int id is appended to the where clause, so id 42 gives the clause ID = 42.
		return bdd.update("CUSTOMER", val, "ID = " +id, null);
	}

	/**
	 * Removes rows by local ID, the value that the mappers put in BddID. Returns how many rows
	 * were deleted, 0 when none matched.
	 */
	public int DeleteCustomer(int id)
	{
		return bdd.delete("CUSTOMER", "ID = " +id, null);
	}
	
	/**
	 * Returns this adviser's customers whose ID_Synchro is 0 or 1. Because the sort is descending,
	 * rows with 1 come before rows with 0. Rows with any other ID_Synchro value, such as 2, are
	 * left out. Returns null, not an empty list, when nothing matches.
	 */
	public ArrayList<Customer> GetCustomerList(String adviserID)
	{
		String selectQuery = "SELECT * FROM CUSTOMER"
							 + " WHERE ID_Synchro IN (0,1) and ID_Adviser = ?"
							 + " order by ID_Synchro DESC;";
		
		// adviserID is bound as a parameter. String.valueOf turns a null argument into the text
		// "null", which is then compared like any other ID.
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(adviserID) });
    	return CursorToCustomerList(c);
	}
	

	/**
	 * Keeps only this adviser's rows whose ID_Synchro equals 1, in no set order. Returns null when
	 * there are none.
	 */
	public ArrayList<Customer> GetCustomerListForSynchro(String adviserID)
	{
		String selectQuery = "SELECT * FROM CUSTOMER" + 
							 " WHERE ID_Synchro = 1 and ID_Adviser = ?;";
		
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(adviserID) });
    	return CursorToCustomerList(c);
	}
		
	/**
	 * Shared mapper for both list queries. It closes the cursor on the empty path and on the
	 * filled path, so callers must not use c afterwards.
	 */
	private ArrayList<Customer> CursorToCustomerList(Cursor c)
	{
		// Si aucun tuple ne se trouve dans le curseur alors on retourne null.
		if (c.getCount() == 0) {
			c.close();
			return null;
		}

		// Sinon on peut créer la liste à retourner
		ArrayList<Customer> lst 	= new ArrayList<Customer>();
		Customer tmp				= null;
			
		// A new cursor sits before its first row. The do-while reads the current row before
		// advancing and stops when moveToNext reports no further row.
		c.moveToFirst();
		
		do
        {
			tmp = new Customer();
			
			// BddID holds the local ID column, which updateCustomer and DeleteCustomer take as
			// their id argument.
			tmp.BddID							= c.getInt    (NUM_COL_ID);
			tmp.CustomerID						= c.getString (NUM_COL_ID_Customer);
			tmp.CustomerTempID					= c.getString (NUM_COL_ID_CustomerTemp);
			tmp.CivilityID						= c.getString (NUM_COL_ID_Civility);
			tmp.FirstName						= c.getString (NUM_COL_FirstName);
			tmp.LastName						= c.getString (NUM_COL_LastName);
			tmp.CustomerName					= c.getString (NUM_COL_CustomerName);
			tmp.AddressCity						= c.getString (NUM_COL_AddressCity);
			tmp.CompanyName						= c.getString (NUM_COL_CompanyName);		
			tmp.AddressCity						= c.getString (NUM_COL_AddressCity);
			tmp.Email							= c.getString (NUM_COL_Email);
			tmp.CustomerTypeID					= c.getString (NUM_COL_ID_CustomerType);
			tmp.PhoneNumber						= c.getString (NUM_COL_PhoneNumber);
			tmp.BirthDay						= c.getString (NUM_COL_BirthDay);
			tmp.NumberAdress					= c.getString (NUM_COL_NumberAdress);
			tmp.ComplementaryNumberAdress		= c.getString (NUM_COL_ComplementaryNumberAdress);							
			tmp.TypeWay							= c.getString (NUM_COL_TypeWay);
			tmp.NameWay							= c.getString (NUM_COL_NameWay);
			tmp.ComplementaryAdress				= c.getString (NUM_COL_ComplementaryAdress);
			tmp.District						= c.getString (NUM_COL_District);
			tmp.Cedex							= c.getString (NUM_COL_Cedex);
			tmp.PostalBox						= c.getString (NUM_COL_PostalBox);
			tmp.Country							= c.getString (NUM_COL_Country);
			tmp.Zipcode							= c.getString (NUM_COL_Zipcode);
			tmp.City							= c.getString (NUM_COL_City);
			tmp.AdviserID						= c.getString (NUM_COL_ID_Adviser);
			tmp.RcsNumber						= c.getString (NUM_COL_RcsNumber);
			tmp.NafCode							= c.getString (NUM_COL_NafCode);
			tmp.VatNumber						= c.getString (NUM_COL_VatNumber);
			tmp.CreationDate					= c.getString (NUM_COL_CreationDate);
			// Read as an int, matching the numeric comparisons on ID_Synchro in the queries.
			tmp.SynchroID						= c.getInt (NUM_COL_ID_Synchro);
			
			lst.add(tmp);
        }
        while (c.moveToNext());

		c.close();

    	return lst;	
	}
	
	/**
	 * Looks up by ID_Customer and skips rows whose ID_Synchro is 2. If several rows match, only
	 * the first one returned is mapped. Returns null when none match.
	 */
	public Customer GetCustomerByID(String customerID)
	{
		String selectQuery = "SELECT * FROM CUSTOMER" + 
							 " WHERE ID_Customer = ? and ID_Synchro != 2;";
		
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(customerID) });
    	return CursorToCustomer(c);
	}
	
	/**
	 * Looks up by ID_CustomerTemp with no ID_Synchro filter, so it can return a row that
	 * GetCustomerByID would skip.
	 */
	public Customer GetCustomerByIDTemp(String customerTempID)
	{
		String selectQuery = "SELECT * FROM CUSTOMER" + 
							 " WHERE ID_CustomerTemp = ?;";
		
		Cursor c = bdd.rawQuery(selectQuery, new String[] { String.valueOf(customerTempID) });
    	return CursorToCustomer(c);
	}
	
	/**
	 * Maps only the cursor's first row and ignores any others. It closes the cursor both when the
	 * result is empty and when a row is found.
	 */
	private Customer CursorToCustomer(Cursor c)
	{
		Customer cli = null;

		if (c.getCount() == 0) {
			c.close();
			return null;
		}
			
		c.moveToFirst();
		
		cli = new Customer();
		
		cli.BddID							= c.getInt    (NUM_COL_ID);
		cli.CustomerID						= c.getString (NUM_COL_ID_Customer);
		cli.CustomerTempID					= c.getString (NUM_COL_ID_CustomerTemp);
		cli.CivilityID						= c.getString (NUM_COL_ID_Civility);
		cli.FirstName						= c.getString (NUM_COL_FirstName);
		cli.LastName						= c.getString (NUM_COL_LastName);
		cli.CustomerName					= c.getString (NUM_COL_CustomerName);
		cli.AddressCity						= c.getString (NUM_COL_AddressCity);
		cli.CompanyName						= c.getString (NUM_COL_CompanyName);		
		cli.AddressCity						= c.getString (NUM_COL_AddressCity);
		cli.Email							= c.getString (NUM_COL_Email);
		cli.CustomerTypeID					= c.getString (NUM_COL_ID_CustomerType);
		cli.PhoneNumber						= c.getString (NUM_COL_PhoneNumber);
		cli.BirthDay						= c.getString (NUM_COL_BirthDay);
		cli.NumberAdress					= c.getString (NUM_COL_NumberAdress);
		cli.ComplementaryNumberAdress		= c.getString (NUM_COL_ComplementaryNumberAdress);							
		cli.TypeWay							= c.getString (NUM_COL_TypeWay);
		cli.NameWay							= c.getString (NUM_COL_NameWay);
		cli.ComplementaryAdress				= c.getString (NUM_COL_ComplementaryAdress);
		cli.District						= c.getString (NUM_COL_District);
		cli.Cedex							= c.getString (NUM_COL_Cedex);
		cli.PostalBox						= c.getString (NUM_COL_PostalBox);
		cli.Country							= c.getString (NUM_COL_Country);
		cli.Zipcode							= c.getString (NUM_COL_Zipcode);
		cli.City							= c.getString (NUM_COL_City);
		cli.AdviserID						= c.getString (NUM_COL_ID_Adviser);
		cli.RcsNumber						= c.getString (NUM_COL_RcsNumber);
		cli.NafCode							= c.getString (NUM_COL_NafCode);
		cli.VatNumber						= c.getString (NUM_COL_VatNumber);
		cli.CreationDate					= c.getString (NUM_COL_CreationDate);
		cli.SynchroID						= c.getInt (NUM_COL_ID_Synchro);
		
		c.close();
		
    	return cli;	
	}
	
	/**
	 * Deletes only this adviser's rows with ID_Synchro 0, so rows holding 1 or any other value
	 * remain. An SQLException is printed and swallowed, so the caller gets no sign of failure, and
	 * the deleted-row count is discarded.
	 */
	public void Clear(String adviserID)
	{
		try
		{
			bdd.delete("CUSTOMER", "ID_Adviser = ? AND ID_Synchro = 0", new String[] { String.valueOf(adviserID) });
		}
		catch (SQLException e)
		{e.printStackTrace();}
	}
}
