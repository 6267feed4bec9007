/*
 * Holds one contract: the list fields read back from the server and the fields the order wizard
 * fills step by step. toJSON turns it into a flat JSON object for sending. Every field except the
 * local row id goes out under a key equal to its field name, so renaming a field changes the JSON
 * the server receives. SynchroID tracks whether the record is local only or known to the server.
 */
package dal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract (order) built by the wizard AddContractStep1..5, stored in the CONTRACT table and sent
 * to the server as JSON (action ValidateOrder). All fields are public; Strings start as null.
 */
public class Contract {

	public int BddId; // ID dans la base de données
	/** 0 = from the server, 1 = saved locally only, 2 = accepted by the server. */
	public int SynchroID;
	public int checkDebitUser; // 1 = titulaire du compte différent du client
	public int ColorStyle; // couleur ARGB de l'offre choisie

	// Liste des contrats
	public String ContractID;
	public String CustomerID;
	public String AdviserID;
	public String CustomerName;
	public String ForfaitTitle;
	public String CreationDate;
	public String Model;
	public String UrlImgModel;
	public String Status;
	public String BinValue;

	// Etape 1
	public String OfferID;
	public String OfferTitle;
	public String ContractType;

	// Etape 2
	public String CommercialOfferModelID;
	public String NbMonth;
	public String DetailOfferTitle;
	public String OptionTitle;
	public String InvoiceItemModelIDOptionList;
	/**
	 * Four fixed option slots, each an id and a title, sit beside the single list field
	 * InvoiceItemModelIDOptionList. toJSON sends all of them as they are.
	 */
	public String Opt1_IIM;
	public String Opt1_Title;
	public String Opt2_IIM;
	public String Opt2_Title;
	public String Opt3_IIM;
	public String Opt3_Title;
	public String Opt4_IIM;
	public String Opt4_Title;

	// Etape 3
	public String MobilePhoneID;

	// Etape 4
	public String UserLastName;
	public String UserFirstName;
	public String SponsorID;
	public String SponsorName;
	public String SponsorPhoneNumber;
	public String Directory;
	public String BillMonthly;
	public String BillPaper;
	public String debitUserFirstName;
	public String debitUserLastName;
	public String debitUserNumber;
	public String debitUserComplementaryNumber;
	public String debitUserTypeWay;
	public String debitUserNameWay;
	public String debitUserComplementaryAdress;
	public String debitUserZipcode;
	public String debitUserCity;
	public String debitUserPhoneNumber;
	public String debitUserAddress1;
	public String debitUserAddress2;
	/**
	 * The IBAN is kept both whole and split into iban1..iban7. toJSON sends all eight as they
	 * stand and does not check that they agree.
	 */
	public String iban;
	public String iban1;
	public String iban2;
	public String iban3;
	public String iban4;
	public String iban5;
	public String iban6;
	public String iban7;
	public String bic;
	public String BankCode;
	public String BranchCode;
	public String AccountNumber;
	public String AccountKey;
	public String BankName;
	public String BankAddress1;
	public String BankAddress2;
	public String BankZipCode;
	public String BankCity;
	public String PhoneNumber;
	/**
	 * Free text; nothing in this class checks its format.
	 */
	public String PortabilityDate;
	/**
	 * Tools.isValidRio checks this value's key against a 10-digit phone number.
	 */
	public String RIO;

	// Etape 5
	public String CreationDatePDF;
	public String PreContractPdf;
	public String PhoneOrderPdf;

	/**
	 * SynchroID is the only field with accessors; every other field is read and written directly.
	 */
	public int getSynchroID() {
		return SynchroID;
	}

	public void setSynchroID(int synchroID) {
		SynchroID = synchroID;
	}

	/**
	 * JSON text of the contract, one key per field, named like the field. BddId (the local row id)
	 * is left out. Null fields are absent. Returns "" on a JSONException.
	 */
	public String toJSON()
	{
		// Stays "" if a put fails, so a caller gets an empty string rather than null or half of
		// the JSON.
		String result = "";
		JSONObject jsonObj = new JSONObject();
		try
		{
			// With org.json, putting a null value removes the key, which is why String fields that
			// were never set are absent. The int fields are always present and are 0 when never
			// set.
			jsonObj.put("SynchroID", SynchroID);
			jsonObj.put("checkDebitUser", checkDebitUser);
			jsonObj.put("ColorStyle", ColorStyle);

			jsonObj.put("ContractID", ContractID);
			jsonObj.put("CustomerID", CustomerID);
			jsonObj.put("AdviserID", AdviserID);
			jsonObj.put("CustomerName", CustomerName);
			jsonObj.put("ForfaitTitle", ForfaitTitle);
			jsonObj.put("CreationDate", CreationDate);
			jsonObj.put("Model", Model);
			jsonObj.put("UrlImgModel", UrlImgModel);
			jsonObj.put("Status", Status);
			jsonObj.put("BinValue", BinValue);

			jsonObj.put("OfferID", OfferID);
			jsonObj.put("OfferTitle", OfferTitle);
			jsonObj.put("ContractType", ContractType);

			jsonObj.put("CommercialOfferModelID", CommercialOfferModelID);
			jsonObj.put("NbMonth", NbMonth);
			jsonObj.put("DetailOfferTitle", DetailOfferTitle);
			jsonObj.put("OptionTitle", OptionTitle);
			jsonObj.put("InvoiceItemModelIDOptionList", InvoiceItemModelIDOptionList);
			jsonObj.put("Opt1_IIM", Opt1_IIM);
			jsonObj.put("Opt1_Title", Opt1_Title);
			jsonObj.put("Opt2_IIM", Opt2_IIM);
			jsonObj.put("Opt2_Title", Opt2_Title);
			jsonObj.put("Opt3_IIM", Opt3_IIM);
			jsonObj.put("Opt3_Title", Opt3_Title);
			jsonObj.put("Opt4_IIM", Opt4_IIM);
			jsonObj.put("Opt4_Title", Opt4_Title);

			jsonObj.put("MobilePhoneID", MobilePhoneID);

			jsonObj.put("UserLastName", UserLastName);
			jsonObj.put("UserFirstName", UserFirstName);
			jsonObj.put("SponsorID", SponsorID);
			jsonObj.put("SponsorName", SponsorName);
			jsonObj.put("SponsorPhoneNumber", SponsorPhoneNumber);
			jsonObj.put("Directory", Directory);
			jsonObj.put("BillMonthly", BillMonthly);
			jsonObj.put("BillPaper", BillPaper);
			jsonObj.put("debitUserFirstName", debitUserFirstName);
			jsonObj.put("debitUserLastName", debitUserLastName);
			jsonObj.put("debitUserNumber", debitUserNumber);
			jsonObj.put("debitUserComplementaryNumber", debitUserComplementaryNumber);
			jsonObj.put("debitUserTypeWay", debitUserTypeWay);
			jsonObj.put("debitUserNameWay", debitUserNameWay);
			jsonObj.put("debitUserComplementaryAdress", debitUserComplementaryAdress);
			jsonObj.put("debitUserZipcode", debitUserZipcode);
			jsonObj.put("debitUserCity", debitUserCity);
			jsonObj.put("debitUserPhoneNumber", debitUserPhoneNumber);
			jsonObj.put("debitUserAddress1", debitUserAddress1);
			jsonObj.put("debitUserAddress2", debitUserAddress2);
			jsonObj.put("iban", iban);
			jsonObj.put("iban1", iban1);
			jsonObj.put("iban2", iban2);
			jsonObj.put("iban3", iban3);
			jsonObj.put("iban4", iban4);
			jsonObj.put("iban5", iban5);
			jsonObj.put("iban6", iban6);
			jsonObj.put("iban7", iban7);
			jsonObj.put("bic", bic);
			jsonObj.put("BankCode", BankCode);
			jsonObj.put("BranchCode", BranchCode);
			jsonObj.put("AccountNumber", AccountNumber);
			jsonObj.put("AccountKey", AccountKey);
			jsonObj.put("BankName", BankName);
			jsonObj.put("BankAddress1", BankAddress1);
			jsonObj.put("BankAddress2", BankAddress2);
			jsonObj.put("BankZipCode", BankZipCode);
			jsonObj.put("BankCity", BankCity);
			jsonObj.put("PhoneNumber", PhoneNumber);
			jsonObj.put("PortabilityDate", PortabilityDate);
			jsonObj.put("RIO", RIO);

			jsonObj.put("CreationDatePDF", CreationDatePDF);
			jsonObj.put("PreContractPdf", PreContractPdf);
			jsonObj.put("PhoneOrderPdf", PhoneOrderPdf);

			// Only reached when every put succeeded.
			result = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
