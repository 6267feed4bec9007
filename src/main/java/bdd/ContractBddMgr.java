/*
 * Persists sales contracts in the CONTRACT table of the app's SQLite database and reads them back
 * as Contract objects. A caller builds the manager, calls Open to get the writable handle that
 * every other method uses, then Close. Writes copy each Contract field into a named column; reads
 * use SELECT * and map each column by a fixed position, so the position constants, the insert and
 * update column lists and both cursor readers must stay in step. The ID_Synchro column splits rows
 * into two states: 1 rows are returned for synchronization and survive Clear, while 0 rows are the
 * ones Clear removes.
 */
package bdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dal.Contract;

import tools.Constant;

import java.util.ArrayList;

/**
 * Each instance has its own Bdd helper and handle; nothing is shared between instances beyond the
 * database file named in Constant.
 */
public class ContractBddMgr
{	
	//SQLite object
	private SQLiteDatabase bdd;
	//Object to manage my BDD
	private Bdd maBaseSQLite;

	/**
	 * Positions of the columns in a SELECT * row; position 0 is the table's own row id, read back
	 * into Contract.BddId and used as the key by updateContract and DeleteContract.
	 */
	private static final int 	NUM_COL_ID = 0;
	private static final int 	NUM_COL_ID_Contract = 1;
	private static final int 	NUM_COL_OfferID = 2;
	private static final int 	NUM_COL_ContractType = 3;
	private static final int 	NUM_COL_OfferTitle = 4;
	private static final int 	NUM_COL_ForfaitTitle = 5;
	private static final int 	NUM_COL_DetailOfferTitle = 6;
	private static final int 	NUM_COL_OptionTitle = 7;
	private static final int 	NUM_COL_ColorStyle = 8;	
	/**
	 * Positions run on without gaps to 66, so adding a column anywhere but the end shifts every
	 * later constant.
	 */
	private static final int    NUM_COL_CustomerID = 9;
	private static final int 	NUM_COL_CommercialOfferModelID = 10;
	private static final int 	NUM_COL_NbMonth = 11;
	private static final int 	NUM_COL_MobilePhoneID = 12;
	private static final int 	NUM_COL_InvoiceItemModelIDOptionList = 13;
	private static final int 	NUM_COL_BankCode = 14; 
	private static final int 	NUM_COL_BranchCode = 15;
	private static final int 	NUM_COL_AccountNumber = 16;
	private static final int 	NUM_COL_AccountKey = 17;
	private static final int 	NUM_COL_BankName = 18;
	private static final int 	NUM_COL_BankAddress1 = 19;
	private static final int 	NUM_COL_BankAddress2 = 20;
	private static final int 	NUM_COL_BankZipCode = 21;
	private static final int 	NUM_COL_BankCity = 22;
	private static final int 	NUM_COL_PhoneNumber = 23;
	private static final int 	NUM_COL_PortabilityDate = 24;
	private static final int 	NUM_COL_RIO = 25;
	private static final int 	NUM_COL_PreContractPdf = 26;
	private static final int 	NUM_COL_PhoneOrderPdf = 27;
	private static final int 	NUM_COL_SponsorID = 28;
	private static final int 	NUM_COL_SponsorName = 29;
	private static final int 	NUM_COL_SponsorPhoneNumber = 30;
	private static final int 	NUM_COL_UserLastName = 31;
	private static final int 	NUM_COL_UserFirstName = 32;
	private static final int 	NUM_COL_BinValue = 33;
	private static final int 	NUM_COL_Directory = 34;
	private static final int 	NUM_COL_BillMonthly = 35;
	private static final int 	NUM_COL_BillPaper = 36;
	private static final int 	NUM_COL_CreationDate = 37;
	private static final int 	NUM_COL_CreationDatePDF = 38;
	/**
	 * Read as an int, unlike most columns, because the queries and Clear compare it with 0 and 1.
	 */
	private static final int 	NUM_COL_ID_Synchro = 39;
	/**
	 * Points at the column written as AdviserID, which GetContractList and Clear filter on.
	 */
	private static final int 	NUM_COL_ID_Adviser = 40;
	private static final int    NUM_COL_CustomerName = 41;
	private static final int 	NUM_COL_Model = 42;
	private static final int 	NUM_COL_Status = 43;
	/**
	 * UrlImgModel ends the first group of positions; the debit-user and bank-account positions
	 * that follow continue the same count.
	 */
	private static final int 	NUM_COL_UrlImgModel = 44;

	/**
	 * Debit-user positions 45 to 57 are read back in the same order the insert and update lists
	 * write them.
	 */
	private static final int	NUM_COL_DebitUserFirstName = 45;
	private static final int 	NUM_COL_DebitUserLastName = 46;
	private static final int	NUM_COL_checkDebitUser = 47;
	private static final int	NUM_COL_debitUserNumber = 48;
	private static final int 	NUM_COL_debitUserComplementaryNumber = 49;
	private static final int 	NUM_COL_debitUserTypeWay = 50;
	private static final int 	NUM_COL_debitUserNameWay  = 51;
	private static final int	NUM_COL_debitUserComplementaryAdress = 52;
	private static final int 	NUM_COL_debitUserAddress1 = 53;
	private static final int 	NUM_COL_debitUserAddress2 = 54;
	private static final int 	NUM_COL_debitUserZipcode = 55;
	private static final int 	NUM_COL_debitUserCity = 56;
	private static final int 	NUM_COL_debitUserPhoneNumber = 57;
	/**
	 * iban and iban1 to iban7 are stored as nine separate text columns rather than one joined
	 * value, with bic right after them at 66.
	 */
	private static final int 	NUM_COL_iban = 58;
	private static final int 	NUM_COL_iban1 = 59;
	private static final int 	NUM_COL_iban2 = 60;
	private static final int 	NUM_COL_iban3 = 61;
	private static final int 	NUM_COL_iban4 = 62;
	private static final int 	NUM_COL_iban5 = 63;
	private static final int 	NUM_COL_iban6 = 64;
	private static final int 	NUM_COL_iban7 = 65;
	private static final int 	NUM_COL_bic = 66;


	
	//<editor-fold desc="Default Constructor">
	/**
	 * Constructor Method
	 * Create the BDD helper
	 *
	 * @param context
	 */
	public ContractBddMgr(Context context)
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
	 * Returns null before Open, and the same closed handle after Close; callers that run their own
	 * SQL on it share the manager's connection.
	 */
	public SQLiteDatabase getBDD()
	{
		return bdd;
	}	
	//</editor-fold>
	
	
	//<editor-fold desc="CRUD Methods">
	
	/**
	 * Insert Contract in the BDD
	 * 
	 * @param contract
	 * @return >0 if OK and -1 if KO
	 */
	public long InsertContract(Contract contract)
	{		
	    // Starts from an empty set of values, so any column not put here is left to its table
	    // default.
	    ContentValues values = new ContentValues();
	    //The ID is not save, because its a primary key
	    values.put("ID_Contract", contract.ContractID);
	    // ID_Contract holds contract.ContractID, the contract's own identifier, distinct from the
	    // generated row id that GetContractListByID does not use.
	    values.put("OfferID", contract.OfferID);
 	    values.put("ContractType", contract.ContractType);
	    values.put("OfferTitle", contract.OfferTitle);
	    values.put("ForfaitTitle", contract.ForfaitTitle);
	    values.put("DetailOfferTitle", contract.DetailOfferTitle);
	    values.put("OptionTitle", contract.OptionTitle);
	    values.put("ColorStyle", contract.ColorStyle);
	    values.put("CustomerID", contract.CustomerID);
	    values.put("CommercialOfferModelID", contract.CommercialOfferModelID);
	    values.put("NbMonth", contract.NbMonth);
	    values.put("MobilePhoneID", contract.MobilePhoneID);
	    values.put("InvoiceItemModelIDOptionList", contract.InvoiceItemModelIDOptionList);
	    values.put("BankCode", contract.BankCode); 
	    values.put("BranchCode", contract.BranchCode);
	    values.put("AccountNumber", contract.AccountNumber);
	    values.put("AccountKey", contract.AccountKey);
	    values.put("BankName", contract.BankName);
	    values.put("BankAddress1", contract.BankAddress1);
	    values.put("BankAddress2", contract.BankAddress2);
	    values.put("BankZipCode", contract.BankZipCode);
	    values.put("BankCity", contract.BankCity);
	    values.put("PhoneNumber", contract.PhoneNumber);
	    values.put("PortabilityDate", contract.PortabilityDate);
	    values.put("RIO", contract.RIO);
	    values.put("PreContractPdf", contract.PreContractPdf);
	    values.put("PhoneOrderPdf", contract.PhoneOrderPdf);
	    values.put("SponsorID", contract.SponsorID);
	    values.put("SponsorName", contract.SponsorName);
	    values.put("SponsorPhoneNumber", contract.SponsorPhoneNumber);
	    values.put("UserLastName", contract.UserLastName);
	    values.put("UserFirstName", contract.UserFirstName);
	    // BinValue is written as whatever the Contract holds and read back as text by both
	    // readers.
	    values.put("BinValue", contract.BinValue);
	    values.put("Directory", contract.Directory);
	    values.put("BillMonthly", contract.BillMonthly);
	    values.put("BillPaper", contract.BillPaper);
	    values.put("CreationDate", contract.CreationDate);
	    values.put("CreationDatePDF", contract.CreationDatePDF);
	    // The synchronization flag is stored from contract.SynchroID; with 1 the row is returned
	    // by GetContractListForSynchro and kept by Clear, with 0 it can be removed by Clear.
	    values.put("ID_Synchro", contract.SynchroID);
	    values.put("AdviserID", contract.AdviserID);
	    values.put("CustomerName", contract.CustomerName);	    
	    values.put("Model", contract.Model);
	    values.put("Status", contract.Status);
		// The column list from here on must match the NUM_COL positions 44 to 66 in name and
		// order, or the readers will fill the wrong fields.
		values.put("UrlImgModel", contract.UrlImgModel);

		// Column names mix cases, such as DebitUserFirstName against debitUserNumber; SQLite
		// matches column names without regard to case.
		values.put("DebitUserFirstName", contract.debitUserFirstName);
		values.put("DebitUserLastName", contract.debitUserLastName);
		values.put("checkDebitUser", contract.checkDebitUser);
		values.put("debitUserNumber", contract.debitUserNumber);
		values.put("debitUserComplementaryNumber", contract.debitUserComplementaryNumber);
		values.put("debitUserTypeWay", contract.debitUserTypeWay);
		values.put("debitUserNameWay", contract.debitUserNameWay);
		values.put("debitUserComplementaryAdress", contract.debitUserComplementaryAdress);
		values.put("debitUserAddress1", contract.debitUserAddress1);
		values.put("debitUserAddress2", contract.debitUserAddress2);
		values.put("debitUserZipcode", contract.debitUserZipcode);
		values.put("debitUserCity", contract.debitUserCity);
		values.put("debitUserPhoneNumber", contract.debitUserPhoneNumber);

		// Bank fields are copied unchanged; no formatting or check is applied on the way in or
		// out.
		values.put("iban", contract.iban);
		values.put("iban1", contract.iban1);
		values.put("iban2", contract.iban2);
		values.put("iban3", contract.iban3);
		values.put("iban4", contract.iban4);
		values.put("iban5", contract.iban5);
		values.put("iban6", contract.iban6);
		values.put("iban7", contract.iban7);
		// SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be written.
		values.put("bic", contract.bic);

	    //Add the contract to the BDD
	    return bdd.insert("CONTRACT", null, values);
	}
	
	/**
	 * Update the Contract
	 *
	 * @param id
	 * @param contract
	 * @return the number of row update (1 in this case) or 0 if the contract is not updated
	 */
	public int updateContract(int id, Contract contract)
	{
	    //Create new values, with Object Array
	    ContentValues values = new ContentValues();
	    
	    // Every column is rewritten, ID_Contract and ID_Synchro included, so the caller must pass
	    // a fully filled Contract; the id parameter is the row id (BddId), not ContractID, and the
	    // call returns the count of matching rows, 0 when none has that id.
	    values.put("ID_Contract", contract.ContractID);
	    values.put("OfferID", contract.OfferID);
 	    values.put("ContractType", contract.ContractType);
	    values.put("OfferTitle", contract.OfferTitle);
	    values.put("ForfaitTitle", contract.ForfaitTitle);
	    values.put("DetailOfferTitle", contract.DetailOfferTitle);
	    values.put("OptionTitle", contract.OptionTitle);
	    values.put("ColorStyle", contract.ColorStyle);
	    values.put("CustomerID", contract.CustomerID);
	    values.put("CommercialOfferModelID", contract.CommercialOfferModelID);
	    values.put("NbMonth", contract.NbMonth);
	    values.put("MobilePhoneID", contract.MobilePhoneID);
	    values.put("InvoiceItemModelIDOptionList", contract.InvoiceItemModelIDOptionList);
	    values.put("BankCode", contract.BankCode); 
	    values.put("BranchCode", contract.BranchCode);
	    values.put("AccountNumber", contract.AccountNumber);
	    values.put("AccountKey", contract.AccountKey);
	    values.put("BankName", contract.BankName);
	    values.put("BankAddress1", contract.BankAddress1);
	    values.put("BankAddress2", contract.BankAddress2);
	    values.put("BankZipCode", contract.BankZipCode);
	    values.put("BankCity", contract.BankCity);
	    values.put("PhoneNumber", contract.PhoneNumber);
	    values.put("PortabilityDate", contract.PortabilityDate);
	    values.put("RIO", contract.RIO);
	    values.put("PreContractPdf", contract.PreContractPdf);
	    values.put("PhoneOrderPdf", contract.PhoneOrderPdf);
	    values.put("SponsorID", contract.SponsorID);
	    values.put("SponsorName", contract.SponsorName);
	    values.put("SponsorPhoneNumber", contract.SponsorPhoneNumber);
	    values.put("UserLastName", contract.UserLastName);
	    values.put("UserFirstName", contract.UserFirstName);
	    values.put("BinValue", contract.BinValue);
	    values.put("Directory", contract.Directory);
	    values.put("BillMonthly", contract.BillMonthly);
	    values.put("BillPaper", contract.BillPaper);
	    values.put("CreationDate", contract.CreationDate);
	    values.put("CreationDatePDF", contract.CreationDatePDF);
	    // Rewriting ID_Synchro here is how a caller moves a contract between the pending state 1
	    // and the synchronized state 0.
	    values.put("ID_Synchro", contract.SynchroID);
	    values.put("AdviserID", contract.AdviserID);
	    values.put("CustomerName", contract.CustomerName);	    
	    values.put("Model", contract.Model);
	    values.put("Status", contract.Status);
		values.put("UrlImgModel", contract.UrlImgModel);

		values.put("DebitUserFirstName", contract.debitUserFirstName);
		values.put("DebitUserLastName", contract.debitUserLastName);
		values.put("checkDebitUser", contract.checkDebitUser);
		values.put("debitUserNumber", contract.debitUserNumber);
		values.put("debitUserComplementaryNumber", contract.debitUserComplementaryNumber);
		values.put("debitUserTypeWay", contract.debitUserTypeWay);
		values.put("debitUserNameWay", contract.debitUserNameWay);
		values.put("debitUserComplementaryAdress", contract.debitUserComplementaryAdress);
		values.put("debitUserAddress1", contract.debitUserAddress1);
		values.put("debitUserAddress2", contract.debitUserAddress2);
		values.put("debitUserZipcode", contract.debitUserZipcode);
		values.put("debitUserCity", contract.debitUserCity);
		values.put("debitUserPhoneNumber", contract.debitUserPhoneNumber);

		values.put("iban", contract.iban);
		values.put("iban1", contract.iban1);
		values.put("iban2", contract.iban2);
		values.put("iban3", contract.iban3);
		values.put("iban4", contract.iban4);
		values.put("iban5", contract.iban5);
		values.put("iban6", contract.iban6);
		values.put("iban7", contract.iban7);
		// Same columns in the same order as InsertContract; a new column must be added to both
		// lists and both readers.
		values.put("bic", contract.bic);

	    //the line that need to be update
	    return bdd.update("CONTRACT", values, "ID = " +id, null);
	}
	
	
	/**
	 * Return a Contract list by the adviserID
	 * 
	 * @param adviserID
	 * @return an ArrayList object of Contract
	 */
	public ArrayList<Contract> GetContractList(String adviserID)
	{
		//Do the request
		Cursor c = bdd.rawQuery("SELECT * FROM CONTRACT WHERE ID_Synchro IN (0,1) and AdviserID = ? order by ID_Synchro DESC;", new String[] { adviserID });
		//Read the request
	    return CursorToContractList(c);
		
	}
	
	/**
	 * Return all contracts to synchronize
	 * 
	 * @param adviserID
	 * @return ArrayList object of all Contract with SynchroID equals to 1
	 */
	public ArrayList<Contract> GetContractListForSynchro(String adviserID)
	{
		//Do the request
		Cursor c = bdd.rawQuery("SELECT * FROM CONTRACT WHERE ID_Synchro = 1 and AdviserID = ?;", new String[] { adviserID });
		//Read the request
	    return CursorToContractList(c);
		
	}
	
	/**
	 * Format the Contract Cursor in Contract List
	 * 
	 * @param c  Cursor of the Contract Table
	 * @return ArrayList of Contract imported in c, null if no results
	 */
	private ArrayList<Contract> CursorToContractList(Cursor c)
	{
		//Test if it has no result
		if (c.getCount() == 0) {
			// No rows gives null rather than an empty list, so both list queries hand null to
			// their callers when nothing matches.
			c.close();
			return null;
		}
		
		//Construct the list of contracts
		ArrayList<Contract> contractList = new ArrayList<Contract>();
		//Move on the first element
		c.moveToFirst();
		// The variable is declared once but each pass of the loop assigns a fresh Contract, so
		// every list entry is a separate object.
		Contract contract = null;
		
		//For each result, create a new contract and add it to the list
		do
		{
			//Create a new contract
			contract = new Contract();
			
			//put info in the contract object
			contract.BddId= c.getInt(NUM_COL_ID);
			// Fields are filled by column position, not by name, which is why the position
			// constants must match the table layout exactly.
			contract.CustomerID = c.getString(NUM_COL_CustomerID);
			contract.CommercialOfferModelID = c.getString(NUM_COL_CommercialOfferModelID);
			contract.NbMonth = c.getString(NUM_COL_NbMonth);
			contract.MobilePhoneID = c.getString(NUM_COL_MobilePhoneID);
			contract.InvoiceItemModelIDOptionList = c.getString(NUM_COL_InvoiceItemModelIDOptionList);  
			contract.BankCode = c.getString(NUM_COL_BankCode); 
			contract.BranchCode = c.getString(NUM_COL_BranchCode);
			contract.AccountNumber = c.getString(NUM_COL_AccountNumber);
			contract.AccountKey = c.getString(NUM_COL_AccountKey);
			contract.BankName = c.getString(NUM_COL_BankName);
			contract.BankAddress1 = c.getString(NUM_COL_BankAddress1);
			contract.BankAddress2 = c.getString(NUM_COL_BankAddress2);
			contract.BankZipCode = c.getString(NUM_COL_BankZipCode);
			contract.BankCity = c.getString(NUM_COL_BankCity);
			contract.PhoneNumber = c.getString(NUM_COL_PhoneNumber);
			contract.PortabilityDate = c.getString(NUM_COL_PortabilityDate);
			contract.RIO = c.getString(NUM_COL_RIO);
			contract.PreContractPdf = c.getString(NUM_COL_PreContractPdf);
			contract.PhoneOrderPdf = c.getString(NUM_COL_PhoneOrderPdf);
			contract.SponsorID = c.getString(NUM_COL_SponsorID);
			contract.SponsorName = c.getString(NUM_COL_SponsorName);
			contract.SponsorPhoneNumber = c.getString(NUM_COL_SponsorPhoneNumber);
			contract.UserLastName = c.getString(NUM_COL_UserLastName);
			contract.UserFirstName = c.getString(NUM_COL_UserFirstName);
			// BinValue comes back as text even if a number was stored.
			contract.BinValue = c.getString(NUM_COL_BinValue);
			contract.ContractID = c.getString(NUM_COL_ID_Contract);
			contract.OfferID = c.getString(NUM_COL_OfferID);
			contract.ContractType = c.getString(NUM_COL_ContractType);
			contract.OfferTitle = c.getString(NUM_COL_OfferTitle);
			contract.ForfaitTitle = c.getString(NUM_COL_ForfaitTitle);
			contract.DetailOfferTitle = c.getString(NUM_COL_DetailOfferTitle);
			contract.OptionTitle = c.getString(NUM_COL_OptionTitle);
			// ColorStyle and SynchroID are the only fields read as int; a non-numeric value there
			// makes getInt return 0.
			contract.ColorStyle = c.getInt(NUM_COL_ColorStyle);
			contract.Directory = c.getString(NUM_COL_Directory);
			contract.BillMonthly = c.getString(NUM_COL_BillMonthly);
			contract.BillPaper = c.getString(NUM_COL_BillPaper);
			contract.CreationDate = c.getString(NUM_COL_CreationDate);
			contract.CreationDatePDF = c.getString(NUM_COL_CreationDatePDF);
			// GetContractList keeps rows whose value is 0 or 1 and sorts 1 first with ORDER BY
			// ID_Synchro DESC, so pending contracts head the list.
			contract.SynchroID = c.getInt(NUM_COL_ID_Synchro);
			// Reads position 40, the column the queries filter as AdviserID.
			contract.AdviserID = c.getString(NUM_COL_ID_Adviser);
			contract.CustomerName = c.getString(NUM_COL_CustomerName);
			contract.Model = c.getString(NUM_COL_Model);
			contract.Status = c.getString(NUM_COL_Status);
			// Last field of the first group; the debit-user fields follow at positions 45 onward.
			contract.UrlImgModel = c.getString(NUM_COL_UrlImgModel);

			contract.debitUserFirstName = c.getString(NUM_COL_DebitUserFirstName);
			contract.debitUserLastName = c.getString(NUM_COL_DebitUserLastName);

			// The flag is read as text and converted with Integer.parseInt, so the column must
			// hold a decimal integer such as "1"; other text throws NumberFormatException.
			contract.checkDebitUser = Integer.parseInt(c.getString(NUM_COL_checkDebitUser));
			contract.debitUserNumber = c.getString(NUM_COL_debitUserNumber);
			contract.debitUserComplementaryNumber = c.getString(NUM_COL_debitUserComplementaryNumber);
			contract.debitUserTypeWay = c.getString(NUM_COL_debitUserTypeWay);
			contract.debitUserNameWay = c.getString(NUM_COL_debitUserNameWay);
			contract.debitUserComplementaryAdress = c.getString(NUM_COL_debitUserComplementaryAdress);
			contract.debitUserAddress1 = c.getString(NUM_COL_debitUserAddress1);
			contract.debitUserAddress2 = c.getString(NUM_COL_debitUserAddress2);
			contract.debitUserZipcode = c.getString(NUM_COL_debitUserZipcode);
			contract.debitUserCity = c.getString(NUM_COL_debitUserCity);
			contract.debitUserPhoneNumber = c.getString(NUM_COL_debitUserPhoneNumber);

			// The nine bank-account columns map one to one onto fields of the same name.
			contract.iban = c.getString(NUM_COL_iban);
			contract.iban1 = c.getString(NUM_COL_iban1);
			contract.iban2 = c.getString(NUM_COL_iban2);
			contract.iban3 = c.getString(NUM_COL_iban3);
			contract.iban4 = c.getString(NUM_COL_iban4);
			contract.iban5 = c.getString(NUM_COL_iban5);
			contract.iban6 = c.getString(NUM_COL_iban6);
			contract.iban7 = c.getString(NUM_COL_iban7);
			// Once every field is set, the contract is appended and the loop advances; moveToNext
			// returns false after the last row, which ends the do-while.
			contract.bic = c.getString(NUM_COL_bic);

			//Add contract to the list
			contractList.add(contract);
		}
		while (c.moveToNext());
		//Close the cursor
		c.close();
		
		//Return the list
		return contractList;
	}
	
	/**
	 * Update a customerID of a contract by its temp ID
	 * 
	 * @param customerID
	 * @param CustomerTempID
	 * @return the number of rows updated
	 */
	public int UpdateContractWithSynchroCustomerID(String customerID, String CustomerTempID)
	{
		//Create new values, with Object Array
	    ContentValues values = new ContentValues();
	    // Only CustomerID is put, so every other column of the matched rows keeps its value.
	    values.put("CustomerID", customerID);
	    // Every contract still carrying the temporary customer id gets the new one; for example
	    // three rows with CustomerID "tmp" all become the new id and 3 is returned.
	    return bdd.update("CONTRACT", values, "CustomerID = ?", new String[] { CustomerTempID });
	}

	/**
	 * Return a contract by his ID
	 * 
	 * @param contractID ID of the contract
	 * @return Object Contract
	 */
	public Contract GetContractListByID(String contractID)
	{
		//Do the request
		Cursor c = bdd.rawQuery("SELECT * FROM CONTRACT WHERE ID_Contract = ?;", new String[] { contractID });
		//Read the request
	    return CursorToContract(c);
		
	}
	
	/**
	 * Format a Cursor in a Contract
	 * 
	 * @param c Cursor
	 * @return Contract, null if not find
	 */
	private Contract CursorToContract(Cursor c)
	{
		//Test if it has no result
		if (c.getCount() == 0) {
			// No matching ContractID gives null, so callers must test for it.
			c.close();
			return null;
		}
		
		// Only the first row is read; if several rows share the same ID_Contract, the rest are
		// ignored.
		Contract contract = null;
		//Move on the first element
		c.moveToFirst();
		//Create a new contract
		contract = new Contract();
		
		//put info in the contract object
		contract.BddId= c.getInt(NUM_COL_ID);
		// Same column-to-field mapping as CursorToContractList, kept in two places; a change to
		// one must be repeated in the other.
		contract.CustomerID = c.getString(NUM_COL_CustomerID);
		contract.CommercialOfferModelID = c.getString(NUM_COL_CommercialOfferModelID);
		contract.NbMonth = c.getString(NUM_COL_NbMonth);
		contract.MobilePhoneID = c.getString(NUM_COL_MobilePhoneID);
		contract.InvoiceItemModelIDOptionList = c.getString(NUM_COL_InvoiceItemModelIDOptionList);  
		contract.BankCode = c.getString(NUM_COL_BankCode); 
		contract.BranchCode = c.getString(NUM_COL_BranchCode);
		contract.AccountNumber = c.getString(NUM_COL_AccountNumber);
		contract.AccountKey = c.getString(NUM_COL_AccountKey);
		contract.BankName = c.getString(NUM_COL_BankName);
		contract.BankAddress1 = c.getString(NUM_COL_BankAddress1);
		contract.BankAddress2 = c.getString(NUM_COL_BankAddress2);
		contract.BankZipCode = c.getString(NUM_COL_BankZipCode);
		contract.BankCity = c.getString(NUM_COL_BankCity);
		contract.PhoneNumber = c.getString(NUM_COL_PhoneNumber);
		contract.PortabilityDate = c.getString(NUM_COL_PortabilityDate);
		contract.RIO = c.getString(NUM_COL_RIO);
		contract.PreContractPdf = c.getString(NUM_COL_PreContractPdf);
		contract.PhoneOrderPdf = c.getString(NUM_COL_PhoneOrderPdf);
		contract.SponsorID = c.getString(NUM_COL_SponsorID);
		contract.SponsorName = c.getString(NUM_COL_SponsorName);
		contract.SponsorPhoneNumber = c.getString(NUM_COL_SponsorPhoneNumber);
		contract.UserLastName = c.getString(NUM_COL_UserLastName);
		contract.UserFirstName = c.getString(NUM_COL_UserFirstName);
		contract.BinValue = c.getString(NUM_COL_BinValue);
		// ContractID is read from position 1, ID_Contract, which is the column GetContractListByID
		// searches on.
		contract.ContractID = c.getString(NUM_COL_ID_Contract);
		contract.OfferID = c.getString(NUM_COL_OfferID);
		contract.ContractType = c.getString(NUM_COL_ContractType);
		contract.OfferTitle = c.getString(NUM_COL_OfferTitle);
		contract.ForfaitTitle = c.getString(NUM_COL_ForfaitTitle);
		contract.DetailOfferTitle = c.getString(NUM_COL_DetailOfferTitle);
		contract.OptionTitle = c.getString(NUM_COL_OptionTitle);
		contract.ColorStyle = c.getInt(NUM_COL_ColorStyle);
		contract.Directory = c.getString(NUM_COL_Directory);
		contract.BillMonthly = c.getString(NUM_COL_BillMonthly);
		contract.BillPaper = c.getString(NUM_COL_BillPaper);
		contract.CreationDate = c.getString(NUM_COL_CreationDate);
		contract.CreationDatePDF = c.getString(NUM_COL_CreationDatePDF);
		// SynchroID comes back as an int so callers can compare it directly with 0 or 1.
		contract.SynchroID = c.getInt(NUM_COL_ID_Synchro);
		contract.AdviserID = c.getString(NUM_COL_ID_Adviser);
		contract.CustomerName = c.getString(NUM_COL_CustomerName);
		contract.Model = c.getString(NUM_COL_Model);
		contract.Status = c.getString(NUM_COL_Status);
		contract.UrlImgModel = c.getString(NUM_COL_UrlImgModel);

		contract.debitUserFirstName = c.getString(NUM_COL_DebitUserFirstName);
		contract.debitUserLastName = c.getString(NUM_COL_DebitUserLastName);

		// Same conversion as in the list reader, with the same need for a decimal integer in the
		// column.
		contract.checkDebitUser = Integer.parseInt(c.getString(NUM_COL_checkDebitUser));
		contract.debitUserNumber = c.getString(NUM_COL_debitUserNumber);
		contract.debitUserComplementaryNumber = c.getString(NUM_COL_debitUserComplementaryNumber);
		contract.debitUserTypeWay = c.getString(NUM_COL_debitUserTypeWay);
		contract.debitUserNameWay = c.getString(NUM_COL_debitUserNameWay);
		contract.debitUserComplementaryAdress = c.getString(NUM_COL_debitUserComplementaryAdress);
		contract.debitUserAddress1 = c.getString(NUM_COL_debitUserAddress1);
		contract.debitUserAddress2 = c.getString(NUM_COL_debitUserAddress2);
		contract.debitUserZipcode = c.getString(NUM_COL_debitUserZipcode);
		contract.debitUserCity = c.getString(NUM_COL_debitUserCity);
		contract.debitUserPhoneNumber = c.getString(NUM_COL_debitUserPhoneNumber);

		contract.iban = c.getString(NUM_COL_iban);
		contract.iban1 = c.getString(NUM_COL_iban1);
		contract.iban2 = c.getString(NUM_COL_iban2);
		contract.iban3 = c.getString(NUM_COL_iban3);
		contract.iban4 = c.getString(NUM_COL_iban4);
		contract.iban5 = c.getString(NUM_COL_iban5);
		contract.iban6 = c.getString(NUM_COL_iban6);
		contract.iban7 = c.getString(NUM_COL_iban7);
		// After the single mapped row the cursor is closed here, on the found path as well as the
		// empty one.
		contract.bic = c.getString(NUM_COL_bic);

		//Close the cursor
		c.close();
		
		//Return the contract
		return contract;
	}
	
	//</editor-fold>
	
	/**
	 * Delete the adviser's contracts but keep those that have to be synchronized
	 * @param adviserID
	 */
	public void Clear(String adviserID)
	{
		// Only this adviser's rows with ID_Synchro 0 are removed; rows at 1 survive, so contracts
		// awaiting synchronization are not lost when the list is refreshed.
		try
		{
			// The adviser id is bound as an argument, and delete returns a row count that this
			// method discards.
			bdd.delete("CONTRACT", "AdviserID = ? AND ID_Synchro = 0", new String[] { adviserID });
		}
		catch (SQLException e)
		{
			// An SQLException is printed and swallowed, so the caller cannot tell whether the
			// delete happened.
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the generated row id (BddId), not ContractID, and returns how many rows were removed,
	 * 0 when none matched.
	 */
	public int DeleteContract(int id)
	{
		return bdd.delete("CONTRACT", "ID = " + id, null);
	}
	/**
	 * Removes every contract of the customer whatever its ID_Synchro value, pending rows included,
	 * and returns the number deleted.
	 */
	public int DeleteContractByCustomerID(String customerID)
	{
		return bdd.delete("CONTRACT", "CustomerID = ?", new String[] { customerID });		
	}
	
}
