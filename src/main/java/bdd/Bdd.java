/*
 * Opens the app's local SQLite database and defines its six tables: CUSTOMER, CONTRACT, FORFAIT,
 * COMMERCIALOFFER, MOBILEPHONE and REQUEST. SQLiteOpenHelper calls onCreate when the database file
 * does not yet exist and onUpgrade when the version given to the constructor is higher than the
 * stored one. An upgrade drops and recreates only CONTRACT and REQUEST, so their rows are lost
 * while the other four tables keep both their data and their old columns. The same DDL text
 * appears in the constants, in onCreate and, for two tables, in myUpdate, so a column change must
 * be made in each copy for fresh and upgraded installs to end up with the same schema.
 */
package bdd;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Bdd extends SQLiteOpenHelper{
	
	/**
	 * CUSTOMER keeps a local autoincrement ID beside the text keys ID_Customer and
	 * ID_CustomerTemp; ID_Synchro is its only NOT NULL column, so any insert that leaves it out
	 * fails with a constraint error.
	 */
	private static final String CREATE_TABLE_CUSTOMER = 
			"CREATE TABLE CUSTOMER ("
     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + " ID_Customer TEXT NULL,"
		    + " ID_CustomerTemp TEXT NULL,"
		    + " ID_Civility TEXT NULL,"
		    + " FirstName TEXT NULL,"
		    + " LastName TEXT NULL,"
		    + " CompanyName TEXT NULL,"
		    + " CustomerName TEXT NULL,"
		    + " AddressCity TEXT NULL,"
		    + " Email TEXT NULL,"
		    + " ID_CustomerType TEXT NULL,"
		    + " PhoneNumber TEXT NULL,"
		    + " BirthDay TEXT NULL,"
		    + " NumberAdress TEXT NULL,"
		    + " ComplementaryNumberAdress TEXT NULL,"
		    + " TypeWay TEXT NULL,"
		    + " NameWay TEXT NULL,"
		    + " ComplementaryAdress TEXT NULL,"
		    + " District TEXT NULL,"
		    + " Cedex TEXT NULL,"
		    + " PostalBox TEXT NULL,"
		    + " Country TEXT NULL,"
		    + " Zipcode TEXT NULL,"
		    + " City TEXT NULL,"
		    + " ID_Adviser TEXT NULL,"
		    + " RcsNumber TEXT NULL,"
		    + " NafCode TEXT NULL,"
		    + " VatNumber TEXT NULL,"
		    + " CreationDate TEXT NULL,"
		    + " ID_Synchro INT NOT NULL); ";
	
	/**
	 * CONTRACT stores all fields as nullable text, including NbMonth and the bank and debit-user
	 * fields; unlike CUSTOMER, its ID_Synchro column may be null.
	 */
	private static final String CREATE_TABLE_CONTRACT = 
			"CREATE TABLE CONTRACT ("
     		+ " ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + " ID_Contract TEXT NULL,"
		    + " OfferID TEXT NULL,"
		    + " ContractType TEXT NULL,"
		    + " OfferTitle TEXT NULL,"
		    + " ForfaitTitle TEXT NULL,"
		    + " DetailOfferTitle TEXT NULL,"
		    + " OptionTitle TEXT NULL,"
		    + " ColorStyle TEXT NULL,"
		    + " CustomerID TEXT NULL,"
		    + " CommercialOfferModelID TEXT NULL,"
		    + " NbMonth TEXT NULL,"
		    + " MobilePhoneID TEXT NULL,"
		    + " InvoiceItemModelIDOptionList TEXT NULL,"
		    + " BankCode TEXT NULL,"
		    + " BranchCode TEXT NULL,"
		    + " AccountNumber TEXT NULL,"
		    + " AccountKey TEXT NULL,"
		    + " BankName TEXT NULL,"
		    + " BankAddress1 TEXT NULL,"
		    + " BankAddress2 TEXT NULL,"
		    + " BankZipCode TEXT NULL,"
		    + " BankCity TEXT NULL,"
		    + " PhoneNumber TEXT NULL,"
		    + " PortabilityDate TEXT NULL,"
		    + " RIO TEXT NULL,"
		    + " PreContractPdf TEXT NULL,"
		    + " PhoneOrderPdf TEXT NULL,"
		    + " SponsorID TEXT NULL,"
		    + " SponsorName TEXT NULL,"
		    + " SponsorPhoneNumber TEXT NULL,"
		    + " UserLastName TEXT NULL,"
		    + " UserFirstName TEXT NULL,"
		    + " BinValue TEXT NULL,"
		    + " Directory TEXT NULL,"
		    + " BillMonthly TEXT NULL,"
		    + " BillPaper TEXT NULL,"
		    + " CreationDate TEXT NULL,"
		    + " CreationDatePDF TEXT NULL,"
		    + " ID_Synchro INT NULL,"
		    + " AdviserID TEXT NULL,"
		    + " CustomerName TEXT NULL,"
		    + " Model TEXT NULL,"
		    + " Status TEXT NULL,"
		    + " UrlImgModel TEXT NULL,"
			+ " DebitUserFirstName TEXT NULL,"
			+ " DebitUserLastName TEXT NULL,"
			+ " checkDebitUser TEXT NULL,"
			+ " debitUserNumber TEXT NULL,"
			+ " debitUserComplementaryNumber TEXT NULL,"
			+ " debitUserTypeWay TEXT NULL,"
			+ " debitUserNameWay TEXT NULL,"
			+ " debitUserComplementaryAdress TEXT NULL,"
			+ " debitUserAddress1 TEXT NULL,"
			+ " debitUserAddress2 TEXT NULL,"
			+ " debitUserZipcode TEXT NULL,"
			+ " debitUserCity TEXT NULL,"
			+ " debitUserPhoneNumber TEXT NULL,"
			+ " iban TEXT NULL,"
			+ " iban1 TEXT NULL,"
			+ " iban2 TEXT NULL,"
			+ " iban3 TEXT NULL,"
			+ " iban4 TEXT NULL,"
			+ " iban5 TEXT NULL,"
			+ " iban6 TEXT NULL,"
			+ " iban7 TEXT NULL,"
			+ " bic TEXT NULL); ";

	
	/**
	 * FORFAIT holds a title, a contract type ID, a value and a BinValue, all as nullable text.
	 */
	private static final String CREATE_TABLE_FORFAIT = 
			"CREATE TABLE FORFAIT ("
     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + " Title TEXT NULL,"
		    + " ID_ContractType TEXT NULL,"
		    + " Value TEXT NULL,"
		    + " BinValue TEXT NULL); ";	
	
	/**
	 * COMMERCIALOFFER links a contract type to a commercial offer model with value, amount and
	 * option text, plus two separate binary-value text columns.
	 */
	private static final String CREATE_TABLE_COMMERCIALOFFER = 
			"CREATE TABLE COMMERCIALOFFER ("
     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + " ID_ContractType TEXT NULL,"
		    + " ID_CommercialOfferModel TEXT NULL,"
		    + " Value TEXT NULL,"
		    + " Amount TEXT NULL,"
		    + " Option TEXT NULL,"
		    + " BinValue TEXT NULL,"
		    + " COMBinValue TEXT NULL);";	
	
	/**
	 * MOBILEPHONE column names match the MobilePhone fields the pager adapter reads; the three
	 * amount columns are TEXT, so any numeric handling is up to the caller.
	 */
	private static final String CREATE_TABLE_MOBILEPHONE = 
			"CREATE TABLE MOBILEPHONE ("
     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + " MobilePhoneID TEXT NULL,"
		    + " MobilePhoneBrand TEXT NULL,"
		    + " SupplierModel TEXT NULL,"
		    + " Model TEXT NULL,"
		    + " ShortDescription TEXT NULL,"
		    + " Description TEXT NULL,"
		    + " AmountWithTaxes12 TEXT NULL,"
		    + " AmountWithTaxes24 TEXT NULL,"
		    + " AmountWithTaxes TEXT NULL,"
		    + " VB TEXT NULL,"
		    + " FeatureBinValue TEXT NULL,"
		    + " DateN TEXT NULL,"
		    + " OdrLink TEXT NULL,"
		    + " OdrShortValue TEXT NULL,"
		    + " MobilePhoneCaracteristique TEXT NULL,"
		    + " url_thumbnail TEXT NULL,"
		    + " BinValue TEXT NULL);";

	
	/**
	 * REQUEST stores a request and its result as text per adviser, with creation and modification
	 * dates also kept as text.
	 */
	private static final String CREATE_TABLE_REQUEST = 
			"CREATE TABLE REQUEST ("
	 		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + " AdviserID TEXT NULL,"
		    + " RequestID TEXT NULL,"
		    + " Request TEXT NULL,"
		    + " Result TEXT NULL,"
		    + " CreationDate TEXT NULL,"
		    + " ModificationDate TEXT NULL);";		
	
	/**
	 * The name is the database file name and version is the number compared with the stored one to
	 * decide between onCreate and onUpgrade; factory may be null to use default cursors.
	 */
	public Bdd(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction on first open, so if any statement throws,
	 * none of the tables is kept and creation is retried on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Must match CREATE_TABLE_CUSTOMER; no upgrade path recreates CUSTOMER, so columns added
		// here reach fresh installs only.
		db.execSQL(
				"CREATE TABLE CUSTOMER ("
			     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " ID_Customer TEXT NULL,"
					    + " ID_CustomerTemp TEXT NULL,"
					    + " ID_Civility TEXT NULL,"
					    + " FirstName TEXT NULL,"
					    + " LastName TEXT NULL,"
					    + " CompanyName TEXT NULL,"
					    + " CustomerName TEXT NULL,"
					    + " AddressCity TEXT NULL,"
					    + " Email TEXT NULL,"
					    + " ID_CustomerType TEXT NULL,"
					    + " PhoneNumber TEXT NULL,"
					    + " BirthDay TEXT NULL,"
					    + " NumberAdress TEXT NULL,"
					    + " ComplementaryNumberAdress TEXT NULL,"
					    + " TypeWay TEXT NULL,"
					    + " NameWay TEXT NULL,"
					    + " ComplementaryAdress TEXT NULL,"
					    + " District TEXT NULL,"
					    + " Cedex TEXT NULL,"
					    + " PostalBox TEXT NULL,"
					    + " Country TEXT NULL,"
					    + " Zipcode TEXT NULL,"
					    + " City TEXT NULL,"
					    + " ID_Adviser TEXT NULL,"
					    + " RcsNumber TEXT NULL,"
					    + " NafCode TEXT NULL,"
					    + " VatNumber TEXT NULL,"
					    + " CreationDate TEXT NULL,"
					    + " ID_Synchro INT NOT NULL); ");
		
		// This CONTRACT definition has to stay identical to the one in myUpdate, or fresh installs
		// and upgraded installs get different columns.
		db.execSQL(
				"CREATE TABLE CONTRACT ("
			     		+ " ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " ID_Contract TEXT NULL,"
					    + " OfferID TEXT NULL,"
					    + " ContractType TEXT NULL,"
					    + " OfferTitle TEXT NULL,"
					    + " ForfaitTitle TEXT NULL,"
					    + " DetailOfferTitle TEXT NULL,"
					    + " OptionTitle TEXT NULL,"
					    + " ColorStyle TEXT NULL,"
					    + " CustomerID TEXT NULL,"
					    + " CommercialOfferModelID TEXT NULL,"
					    + " NbMonth TEXT NULL,"
					    + " MobilePhoneID TEXT NULL,"
					    + " InvoiceItemModelIDOptionList TEXT NULL,"
					    + " BankCode TEXT NULL,"
					    + " BranchCode TEXT NULL,"
					    + " AccountNumber TEXT NULL,"
					    + " AccountKey TEXT NULL,"
					    + " BankName TEXT NULL,"
					    + " BankAddress1 TEXT NULL,"
					    + " BankAddress2 TEXT NULL,"
					    + " BankZipCode TEXT NULL,"
					    + " BankCity TEXT NULL,"
					    + " PhoneNumber TEXT NULL,"
					    + " PortabilityDate TEXT NULL,"
					    + " RIO TEXT NULL,"
					    + " PreContractPdf TEXT NULL,"
					    + " PhoneOrderPdf TEXT NULL,"
					    + " SponsorID TEXT NULL,"
					    + " SponsorName TEXT NULL,"
					    + " SponsorPhoneNumber TEXT NULL,"
					    + " UserLastName TEXT NULL,"
					    + " UserFirstName TEXT NULL,"
					    + " BinValue TEXT NULL,"
					    + " Directory TEXT NULL,"
					    + " BillMonthly TEXT NULL,"
					    + " BillPaper TEXT NULL,"
					    + " CreationDate TEXT NULL,"
					    + " CreationDatePDF TEXT NULL,"
					    + " ID_Synchro INT NULL,"
					    + " AdviserID TEXT NULL,"
					    + " CustomerName TEXT NULL,"
					    + " Model TEXT NULL,"
					    + " Status TEXT NULL,"
					    + " UrlImgModel TEXT NULL,"
						+ " DebitUserFirstName TEXT NULL,"
						+ " DebitUserLastName TEXT NULL,"
						+ " checkDebitUser TEXT NULL,"
						+ " debitUserNumber TEXT NULL,"
						+ " debitUserComplementaryNumber TEXT NULL,"
						+ " debitUserTypeWay TEXT NULL,"
						+ " debitUserNameWay TEXT NULL,"
						+ " debitUserComplementaryAdress TEXT NULL,"
						+ " debitUserAddress1 TEXT NULL,"
						+ " debitUserAddress2 TEXT NULL,"
						+ " debitUserZipcode TEXT NULL,"
						+ " debitUserCity TEXT NULL,"
						+ " debitUserPhoneNumber TEXT NULL,"
						+ " iban TEXT NULL,"
						+ " iban1 TEXT NULL,"
						+ " iban2 TEXT NULL,"
						+ " iban3 TEXT NULL,"
						+ " iban4 TEXT NULL,"
						+ " iban5 TEXT NULL,"
						+ " iban6 TEXT NULL,"
						+ " iban7 TEXT NULL,"
						+ " bic TEXT NULL); ");


		// FORFAIT is created only here and left alone by onUpgrade, so existing data and columns
		// survive upgrades.
		db.execSQL(
				"CREATE TABLE FORFAIT ("
			     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " Title TEXT NULL,"
					    + " ID_ContractType TEXT NULL,"
					    + " Value TEXT NULL,"
					    + " BinValue TEXT NULL); ");	
		
		// COMMERCIALOFFER, like FORFAIT, is created only on first install.
		db.execSQL(
				"CREATE TABLE COMMERCIALOFFER ("
			     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " ID_ContractType TEXT NULL,"
					    + " ID_CommercialOfferModel TEXT NULL,"
					    + " Value TEXT NULL,"
					    + " Amount TEXT NULL,"
					    + " Option TEXT NULL,"
					    + " BinValue TEXT NULL,"
					    + " COMBinValue TEXT NULL);");	
		
		// MOBILEPHONE is created only on first install; changing columns here does not alter
		// databases that already exist.
		db.execSQL(
				"CREATE TABLE MOBILEPHONE ("
			     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " MobilePhoneID TEXT NULL,"
					    + " MobilePhoneBrand TEXT NULL,"
					    + " SupplierModel TEXT NULL,"
					    + " Model TEXT NULL,"
					    + " ShortDescription TEXT NULL,"
					    + " Description TEXT NULL,"
					    + " AmountWithTaxes12 TEXT NULL,"
					    + " AmountWithTaxes24 TEXT NULL,"
					    + " AmountWithTaxes TEXT NULL,"
					    + " VB TEXT NULL,"
					    + " FeatureBinValue TEXT NULL,"
					    + " DateN TEXT NULL,"
					    + " OdrLink TEXT NULL,"
					    + " OdrShortValue TEXT NULL,"
					    + " MobilePhoneCaracteristique TEXT NULL,"
					    + " url_thumbnail TEXT NULL,"
					    + " BinValue TEXT NULL);");
		
		// REQUEST must match the copy in myUpdate, since upgrades rebuild it from there.
		db.execSQL(
				"CREATE TABLE REQUEST ("
			     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " AdviserID TEXT NULL,"
					    + " RequestID TEXT NULL,"
					    + " Request TEXT NULL,"
					    + " Result TEXT NULL,"
					    + " CreationDate TEXT NULL,"
					    + " ModificationDate TEXT NULL);");
	}


	/**
	 * oldVersion and newVersion are not read, so every upgrade does the same thing whatever the
	 * jump, e.g. 3 to 5 behaves exactly like 4 to 5.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DROP TABLE without IF EXISTS throws SQLException when the table is missing; catching it
		// lets the rebuild go on, and each drop has its own try so a failure on CONTRACT does not
		// skip REQUEST.
		try {
			db.execSQL(
					"DROP TABLE CONTRACT;");
		}
		catch (SQLException e) {
		    e.printStackTrace();
		}
		try {
			db.execSQL(
					"DROP TABLE REQUEST");
		}
		catch (SQLException e) {
		    e.printStackTrace();
		}
		// Recreation must come after both drops; if a CREATE fails because the table is still
		// present, the exception leaves this method and the helper's transaction rolls the upgrade
		// back, leaving the stored version unchanged.
		myUpdate(db);
	}
	
	/**
	 * Rebuilds only the two tables dropped by onUpgrade, using DDL that matches onCreate, so both
	 * arrive empty.
	 */
	private void myUpdate(SQLiteDatabase db) 
	{        
		 // Same CONTRACT columns as onCreate; any column added there must be added here too.
		 db.execSQL(
					"CREATE TABLE CONTRACT ("
			     		+ " ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					    + " ID_Contract TEXT NULL,"
					    + " OfferID TEXT NULL,"
					    + " ContractType TEXT NULL,"
					    + " OfferTitle TEXT NULL,"
					    + " ForfaitTitle TEXT NULL,"
					    + " DetailOfferTitle TEXT NULL,"
					    + " OptionTitle TEXT NULL,"
					    + " ColorStyle TEXT NULL,"
					    + " CustomerID TEXT NULL,"
					    + " CommercialOfferModelID TEXT NULL,"
					    + " NbMonth TEXT NULL,"
					    + " MobilePhoneID TEXT NULL,"
					    + " InvoiceItemModelIDOptionList TEXT NULL,"
					    + " BankCode TEXT NULL,"
					    + " BranchCode TEXT NULL,"
					    + " AccountNumber TEXT NULL,"
					    + " AccountKey TEXT NULL,"
					    + " BankName TEXT NULL,"
					    + " BankAddress1 TEXT NULL,"
					    + " BankAddress2 TEXT NULL,"
					    + " BankZipCode TEXT NULL,"
					    + " BankCity TEXT NULL,"
					    + " PhoneNumber TEXT NULL,"
					    + " PortabilityDate TEXT NULL,"
					    + " RIO TEXT NULL,"
					    + " PreContractPdf TEXT NULL,"
					    + " PhoneOrderPdf TEXT NULL,"
					    + " SponsorID TEXT NULL,"
					    + " SponsorName TEXT NULL,"
					    + " SponsorPhoneNumber TEXT NULL,"
					    + " UserLastName TEXT NULL,"
					    + " UserFirstName TEXT NULL,"
					    + " BinValue TEXT NULL,"
					    + " Directory TEXT NULL,"
					    + " BillMonthly TEXT NULL,"
					    + " BillPaper TEXT NULL,"
					    + " CreationDate TEXT NULL,"
					    + " CreationDatePDF TEXT NULL,"
					    + " ID_Synchro INT NULL,"
					    + " AdviserID TEXT NULL,"
					    + " CustomerName TEXT NULL,"
					    + " Model TEXT NULL,"
					    + " Status TEXT NULL,"
					    + " UrlImgModel TEXT NULL,"
						+ " DebitUserFirstName TEXT NULL,"
						+ " DebitUserLastName TEXT NULL,"
						+ " checkDebitUser TEXT NULL,"
						+ " debitUserNumber TEXT NULL,"
						+ " debitUserComplementaryNumber TEXT NULL,"
						+ " debitUserTypeWay TEXT NULL,"
						+ " debitUserNameWay TEXT NULL,"
						+ " debitUserComplementaryAdress TEXT NULL,"
						+ " debitUserAddress1 TEXT NULL,"
						+ " debitUserAddress2 TEXT NULL,"
						+ " debitUserZipcode TEXT NULL,"
						+ " debitUserCity TEXT NULL,"
						+ " debitUserPhoneNumber TEXT NULL,"
						+ " iban TEXT NULL,"
						+ " iban1 TEXT NULL,"
						+ " iban2 TEXT NULL,"
						+ " iban3 TEXT NULL,"
						+ " iban4 TEXT NULL,"
						+ " iban5 TEXT NULL,"
						+ " iban6 TEXT NULL,"
						+ " iban7 TEXT NULL,"
						+ " bic TEXT NULL); ");
		 
		 // Same REQUEST columns as onCreate.
		 db.execSQL(
		 			"CREATE TABLE REQUEST ("
		 	     		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
		 			    + " AdviserID TEXT NULL,"
		 			    + " RequestID TEXT NULL,"
		 			    + " Request TEXT NULL,"
		 			    + " Result TEXT NULL,"
		 			    + " CreationDate TEXT NULL,"
		 			    + " ModificationDate TEXT NULL);");
	}
}
