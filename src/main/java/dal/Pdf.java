/*
 * Fills two PDF forms, each held open by an iText PdfStamper, from the customer, contract, adviser
 * and mobile phone objects given to the constructor. GetContractPdf fills the contract form: it
 * writes text fields and Oui/Non checkbox values, paints Code 128 barcodes over the bottom of page
 * 1, and maps the numeric commercial offer id onto plan checkboxes. GetPrelevementPdf fills a
 * second form with the payer's identity, bank account details and a signing date. Each method
 * flattens its form and closes the stamper it was given, so a stamper serves only one call, and
 * the filled PDF is written when it is closed. Both methods return true once close completes and
 * false when iText throws DocumentException or IOException; unchecked exceptions from parsing or
 * splitting reach the caller.
 */
package dal;

import android.util.Log;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfStamper;

import harmony.java.awt.Color;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Pdf 
{
	/**
	 * The four records are set once by the constructor and never reassigned; both fill methods
	 * only read them, so every field they use must be non-null before either method runs.
	 */
	private Customer customer;
	private Contract contract;
	private Adviser adviser;
	private MobilePhone mobilePhone;
		
	/**
	 * Stores references only; nothing is checked or copied here, so later changes to these objects
	 * show up in any PDF filled afterwards.
	 */
	public Pdf(Customer customer, Contract contract, Adviser adviser, MobilePhone mobilePhone) 
	{
		this.customer = customer;
		this.contract = contract;
		this.adviser = adviser;
		this.mobilePhone = mobilePhone;
	}
	
	/**
	 * Fills the contract form in a fixed order: adviser, copy type, client and barcode block,
	 * identity, contact, sponsor and user, plan, options, handset, number porting, billing, place
	 * and date. It then flattens and closes the stamper. type is written unchanged into
	 * "Exemplaire", so the caller can fill one template several times with different labels, using
	 * a new stamper each time. The method returns true only when stamper.close() completes without
	 * a checked exception.
	 */
	public boolean GetContractPdf(PdfStamper stamper, String type)
	{
		boolean result = false;
		try 
		{
            // Field names below must match the template's AcroForm names exactly, accents and
            // spaces included; setField returns false for an unknown name rather than throwing, so
            // a misspelled name silently leaves that field blank.
            AcroFields form = stamper.getAcroFields();

            form.setField("Numéro_Conseiller",adviser.AdviserID);

            form.setField("Nom_Conseiller", adviser.Name);

            // The adviser phone field is always written as an empty string, whatever the adviser
            // object holds.
            form.setField("Numéro_Téléphone_Conseiller", "");

            form.setField("Exemplaire",type);

            // A customer SynchroID of 0 takes the branch that prints the existing client number as
            // text. Any other value clears both number fields and prints the customer and contract
            // ids as two stacked barcodes instead.
            if (customer.SynchroID == 0) 
            {
                form.setField("Déjà client AKEO", "Oui");
                form.setField("Numéro client", customer.CustomerID);
                // Inside this branch a contract SynchroID of 2 prints the contract number as plain
                // text. Any other value leaves the text field blank and draws the contract id as a
                // barcode in the bottom-right corner.
                if (contract.SynchroID != 2) 
                {
                    form.setField("Numéro contrat", "");
                    // White out the area, then draw the contract barcode over it
                    PdfContentByte cb =  stamper.getOverContent(1);
                    // The white fill covers whatever the template printed in that spot, so the
                    // barcode is not drawn over old marks.
                    cb.setRGBColorFill(255, 255, 255);
                    // PDF user space starts at the page's bottom-left corner, so this box spans x
                    // 402 to 577 and y 0 to 24 points; the barcode image below uses the same
                    // origin and size so it covers exactly the whited-out area.
                    cb.rectangle(402, 0, 175, 24);
                    cb.fill();
                    Barcode128 code128 = new Barcode128();
                    
                    // Barcode128 encodes the id as given; an empty or null ContractID gives an
                    // empty or failing barcode.
                    code128.setCode(contract.ContractID);
                    
                    // Passing black for both bars and human-readable text prints the encoded id
                    // under the bars in the same colour.
                    Image code128Image = code128.createImageWithBarcode(cb, Color.BLACK, Color.BLACK);
                    code128Image.setAbsolutePosition(402, 0);

                    // scaleAbsolute stretches the image to 175 by 24 points whatever its natural
                    // size, so a longer id gets narrower bars instead of a wider image.
                    code128Image.scaleAbsolute(175, 24);
                    cb.addImage(code128Image);
                    cb.saveState();
                }
                else
                    form.setField("Numéro contrat", contract.ContractID);
            }
            else 
            {
                // New customers get no printed numbers; the same ids appear only as barcodes in
                // the two boxes drawn below.
                form.setField("Déjà client AKEO", "Non");
                form.setField("Numéro client","");
                form.setField("Numéro contrat", "");

                // First box: the customer id barcode at x 395 to 575, y 30 to 60, sitting directly
                // above the contract barcode box, which runs from y 0 to 30.
                PdfContentByte cb1 = stamper.getOverContent(1);
                cb1.setRGBColorFill(255, 255, 255);   
                cb1.rectangle(395, 30, 180, 30);
                cb1.fill();
                
                Barcode128 code1281 = new Barcode128();
                code1281.setCode(customer.CustomerID);
                Image code128Image1 = code1281.createImageWithBarcode(cb1, Color.BLACK, Color.BLACK);
                code128Image1.setAbsolutePosition(395,30);
                code128Image1.scaleAbsolute(180, 30);
                cb1.addImage(code128Image1);
                cb1.saveState();

                // Second box: the contract id barcode occupies the 30-point strip at the page
                // bottom, just below the customer barcode, both 180 points wide.
                PdfContentByte cb2 = stamper.getOverContent(1);
                cb2.setRGBColorFill(255, 255, 255);

                cb2.rectangle(395, 0, 180, 30);
                cb2.fill();
                
                Barcode128 code1282 = new Barcode128();
                code1282.setCode(contract.ContractID);
                Image code128Image2 = code1282.createImageWithBarcode(cb2, Color.BLACK, Color.BLACK);
                code128Image2.setAbsolutePosition(395, 0);
                code128Image2.scaleAbsolute(180, 30);
                cb2.addImage(code128Image2);
                cb2.saveState();
            }
            // CivilityID values 1, 2 and 3 each tick one box; any other value leaves all three
            // civility boxes empty. CivilityID must be non-null, because equals is called on it.
            if (customer.CivilityID.equals("1")) 
                form.setField("Mr", "Oui");

            if (customer.CivilityID.equals("2")) 
                form.setField("Mme", "Oui");

            if (customer.CivilityID.equals("3")) 
                form.setField("Mlle", "Oui");

            // Customer types 2, 3 and 5 are marked professional; every other type, including
            // unknown ones, writes "Non".
            if (customer.CustomerTypeID.equals("2") || customer.CustomerTypeID.equals("3") || customer.CustomerTypeID.equals("5")) 
                form.setField("Professionnel", "Oui");
            else 
                form.setField("Professionnel", "Non");

            form.setField("Nom Client", customer.LastName);

            form.setField("Prénom Client", customer.FirstName);

            form.setField("Numéro TVA", customer.VatNumber);

            form.setField("RCS", customer.RcsNumber);

            // Street and complement share one field with a single space between them, so an empty
            // complement leaves a trailing space.
            form.setField("Adresse Client", customer.AddressCity + " " + customer.ComplementaryAdress);

            form.setField("Code postal", customer.Zipcode);

            form.setField("Ville", customer.City);

            try {
                // The birth date is logged before parsing, so a failed parse still leaves the raw
                // text in the log.
                String birtday = customer.BirthDay;
                Log.e("DATE ANNIVERSAIRE",birtday);

                SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");

                // The parse acts only as a gate. If the text does not start with a dd/MM/yyyy
                // pattern, ParseException skips the three birth fields, and filling carries on
                // with the phone number.
                Date dateObj = curFormater.parse(birtday);

                Log.e("DATE ANNIVERSAIRE", dateObj.toString());

                // The day, month and year fields are written from the original text split at "/",
                // not from the parsed Date, so leading zeros and the entered digits appear exactly
                // as typed.
                String[] contentBirthday = birtday.split("/");

                form.setField("Jour de naissance", contentBirthday[0].toString());

                form.setField("Mois de naissance", contentBirthday[1].toString());

                form.setField("Année de naissance",contentBirthday[2].toString());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            form.setField("Numéro de téléphone de contact", customer.PhoneNumber);

            // The address is split at "@" into two form fields; without "@" the second one stays
            // empty. With several "@", only the first two pieces are written.
            if (!customer.Email.isEmpty()) {
                // The extra "@" and the limit of -1 keep trailing empty pieces, so index 1 always
                // exists. For example, a value with one "@" splits into the part before it, the
                // part after it, and an empty piece. A value with no "@" splits into itself and an
                // empty piece.
                String[] mailcut = (customer.Email + "@").split("@", -1);

                form.setField("Mail", mailcut[0].toString());

                form.setField("Mail 2", mailcut[1].toString());
            }

            // Sponsor and user fields are copied as-is; empty strings give blank fields.
            form.setField("Numéro client parrain", contract.SponsorID);

            form.setField("N de téléphone du parrain", contract.SponsorPhoneNumber);

            form.setField("Nom Parrain", contract.SponsorName);

            form.setField("Nom Utilisteur", contract.UserLastName);

            form.setField("Prénom Utilisateur", contract.UserFirstName);


            // Directory listing is "Oui" only when the value is exactly "1"; anything else,
            // including "0" or an empty string, writes "Non".
            if (contract.Directory.equals("1")) 
                form.setField("Inscription à l'annuaire", "Oui");
            else 
                form.setField("Inscription à l'annuaire", "Non");


            // The offer checks below are independent ifs on one value, so exactly one block runs
            // for a listed id, and an unlisted id ticks no plan box. Integer.parseInt throws
            // NumberFormatException for a null or non-numeric id; that exception is not caught
            // here, so the method stops before close and the stamper stays open.
            if (Integer.parseInt(contract.CommercialOfferModelID) == 35)
                form.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");

            // Each plan family follows the same shape: one id ticks just the plan box, and two
            // more ids tick it together with either the 12-month or the 1-month no-handset box.
            // Six further ids tick the with-mobile variants. Here 35 ticks only the plan, 36 adds
            // the 12-month box and 37 adds the 1-month box.
            if (Integer.parseInt(contract.CommercialOfferModelID) == 36) {
                form.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois","Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 37) {
                form.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 62)
                form.setField("Forfait 30 min + 500 SMS avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 63)
                form.setField("Forfait 30 min + 500 SMS avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 64)
                form.setField("Forfait 30 min + 500 SMS avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 65)
                form.setField("Forfait 30 min + 500 SMS avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 66)
                form.setField("Forfait 30 min + 500 SMS avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 67)
                form.setField("Forfait 30 min + 500 SMS avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 38) 
                form.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 39) {
                form.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 40) {
                form.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 68) 
                form.setField("Forfait 1h + SMS illimités avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 69) 
                form.setField("Forfait 1h + SMS illimités avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 70) 
                form.setField("Forfait 1h + SMS illimités avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 71) 
                form.setField("Forfait 1h + SMS illimités avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 72) 
                form.setField("Forfait 1h + SMS illimités avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 73)
                form.setField("Forfait 1h + SMS illimités avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 41)
                form.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 42) {
                form.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 43) {
                form.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 74) 
                form.setField("Forfait 1h + SMS illimités + Tout internet avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 75)
                form.setField("Forfait 1h + SMS illimités + Tout internet avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 76)
                form.setField("Forfait 1h + SMS illimités + Tout internet avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 77)
                form.setField("Forfait 1h + SMS illimités + Tout internet avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 78) 
                form.setField("Forfait 1h + SMS illimités + Tout internet avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 79)
                form.setField("Forfait 1h + SMS illimités + Tout internet avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 56) 
                form.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 57) {
                form.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 58) {
                form.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 104) 
                form.setField("Forfait Tout internet jusqu'à 200Mo avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 105) 
                form.setField("Forfait Tout internet jusqu'à 200Mo avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 106) 
                form.setField("Forfait Tout internet jusqu'à 200Mo avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 107) 
                form.setField("Forfait Tout internet jusqu'à 200Mo avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 108) 
                form.setField("Forfait Tout internet jusqu'à 200Mo avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 109) 
                form.setField("Forfait Tout internet jusqu'à 200Mo avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 59) 
                form.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 60) {
                form.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 61) {
                form.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 110) 
                form.setField("Forfait Tout internet jusqu'à 1Go avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 111) 
                form.setField("Forfait Tout internet jusqu'à 1Go avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 112) 
                form.setField("Forfait Tout internet jusqu'à 1Go avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 113) 
                form.setField("Forfait Tout internet jusqu'à 1Go avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 114) 
                form.setField("Forfait Tout internet jusqu'à 1Go avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 115) 
                form.setField("Forfait Tout internet jusqu'à 1Go avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 44) 
                form.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 45) {
                form.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 46) {
                form.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 80) 
                form.setField("Forfait 45 min + 45 min avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 81) 
                form.setField("Forfait 45 min + 45 min avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 82) 
                form.setField("Forfait 45 min + 45 min avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 83) 
                form.setField("Forfait 45 min + 45 min avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 84) 
                form.setField("Forfait 45 min + 45 min avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 85) 
                form.setField("Forfait 45 min + 45 min avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 47)
                form.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 48) {
                form.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 49) {
                form.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 86) 
                form.setField("Forfait 2h + 45 min avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 87)
                form.setField("Forfait 2h + 45 min avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 88) 
                form.setField("Forfait 2h + 45 min avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 89) 
                form.setField("Forfait 2h + 45 min avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 90) 
                form.setField("Forfait 2h + 45 min avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 91) 
                form.setField("Forfait 2h + 45 min avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 50) 
                form.setField("Forfait 4h + 2h engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 51) {
                form.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 52) {
                form.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 92) 
                form.setField("Forfait 4h + 2h avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 93)
                form.setField("Forfait 4h + 2h avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 94) 
                form.setField("Forfait 4h + 2h avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 95) 
                form.setField("Forfait 4h + 2h avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 96) 
                form.setField("Forfait 4h + 2h avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 97) 
                form.setField("Forfait 4h + 2h avec mobile super premium engagement 12 mois", "Oui");


            if (Integer.parseInt(contract.CommercialOfferModelID) == 53)
                form.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 54) {
                form.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 55) {
                form.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 98) 
                form.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 99)
                form.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 100) 
                form.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 101)
                form.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 102) 
                form.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 103) 
                form.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile super premium engagement 12 mois", "Oui");


            // In this family the ids run the other way: 124 is the plain plan, 123 adds the
            // 12-month box and 122 the 1-month box, unlike the ascending order of the families
            // above.
            if (Integer.parseInt(contract.CommercialOfferModelID) == 124) 
                form.setField("Forfait Tout illimité engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 123) {
                form.setField("Forfait Tout illimité engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 122) {
                form.setField("Forfait Tout illimité engagement 24 mois", "Oui");
                form.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
            }

            if (Integer.parseInt(contract.CommercialOfferModelID) == 125) 
                form.setField("Forfait Tout illimité avec mobile engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 126) 
                form.setField("Forfait Tout illimité avec mobile engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 127) 
                form.setField("Forfait Tout illimité avec mobile premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 128) 
                form.setField("Forfait Tout illimité avec mobile premium engagement 12 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 129) 
                form.setField("Forfait Tout illimité avec mobile super premium engagement 24 mois", "Oui");

            if (Integer.parseInt(contract.CommercialOfferModelID) == 130) 
                form.setField("Forfait Tout illimité avec mobile super premium engagement 12 mois", "Oui");


            // Each option is ticked when its value is non-null and non-empty, whatever its
            // content; the four checks are independent, so any combination can be ticked.
            if (contract.Opt1_IIM != null && !contract.Opt1_IIM.isEmpty()) 
                form.setField("Option SMS illimités", "Oui");

            if (contract.Opt2_IIM != null && !contract.Opt2_IIM.isEmpty())
                form.setField("Option SMS et MMS illimités", "Oui");

            if (contract.Opt3_IIM != null && !contract.Opt3_IIM.isEmpty())
                form.setField("Option tout internet jusqu'à 200Mo", "Oui");

            if (contract.Opt4_IIM != null && !contract.Opt4_IIM.isEmpty())
                form.setField("Option tout internet jusqu'à 1Go", "Oui");


            // Handset id "23" is the one value that marks no handset ordered. The model and price
            // fields below are still written from the same mobilePhone object.
            if (mobilePhone.MobilePhoneID.equals("23"))
                form.setField("Commande mobile", "Non");
            else
                form.setField("Commande mobile", "Oui");

            form.setField("Modèle mobile", mobilePhone.Model);
            // The commitment length selects which handset price to print. Only 1, 12 and 24 set
            // "Prix mobile"; any other number leaves it blank. A non-numeric NbMonth throws
            // NumberFormatException, as with the offer id.
            switch (Integer.parseInt(contract.NbMonth)) 
            {
                case 1:
                    form.setField("Prix mobile", mobilePhone.AmountWithTaxes);
                    break;
                case 12:
                    form.setField("Prix mobile", mobilePhone.AmountWithTaxes12);
                    break;
                case 24:
                    form.setField("Prix mobile", mobilePhone.AmountWithTaxes24);
                    break;
            }

            form.setField("RIP", contract.RIO);

            form.setField("Numéro de mobile actuel", contract.PhoneNumber);

            // "Conservation du numéro" is "Oui" only when PhoneNumber has at least one character.
            // An empty value writes "Non", and PhoneNumber must be non-null because isEmpty is
            // called on it.
            if (contract.PhoneNumber != "" && !contract.PhoneNumber.isEmpty())
                form.setField("Conservation du numéro", "Oui");
            else
                form.setField("Conservation du numéro", "Non");

            if (contract.PortabilityDate != "" && !contract.PortabilityDate.isEmpty()) {
                form.setField("Date portabilité", "Oui");
                // A non-empty portability date must contain at least two "/" separators. With
                // fewer pieces, index 1 or 2 throws ArrayIndexOutOfBoundsException, which none of
                // the catch blocks handle.
                String[] contentPortabilityDate = contract.PortabilityDate.split("/");

                form.setField("Jour", contentPortabilityDate[0].toString());

                form.setField("Mois", contentPortabilityDate[1].toString());

                form.setField("Année", contentPortabilityDate[2].toString());
            }
            else
                form.setField("Date portabilité", "Non");

            // Both billing flags follow the directory rule: exactly "1" means "Oui", and any other
            // value means "Non".
            if (contract.BillMonthly.equals("1")) 
                form.setField("Facture mensuelle", "Oui");
            else 
                form.setField("Facture mensuelle", "Non");

            if (contract.BillPaper.equals("1")) 
                form.setField("Facture papier", "Oui");
            else 
                form.setField("Facture papier", "Non");

            // The signing place is the customer's city, and the date is CreationDate copied as
            // text with no parsing, unlike the debit form, which re-parses it.
            form.setField("Lieu", customer.City);

            form.setField("date", contract.CreationDate);

            // Flattening must be set before close; it turns every field and free-text annotation
            // into fixed page content, so the output can no longer be edited as a form.
            stamper.setFormFlattening(true);
            stamper.setFreeTextFlattening(true);

            // close() writes the filled document to the stamper's output and ends the stamper;
            // result becomes true only when this call returns.
            stamper.close();
            result = true;
        }
		catch (DocumentException e) 
		{
            // Both iText failures are logged and reported as false; the stamper may be left
            // unclosed and its output incomplete.
            e.printStackTrace();
            result = false;
        }
		catch (IOException e) 
		{
            e.printStackTrace();
            result = false;
        }
		return result;
	}
	
	/**
	 * Fills the payer form on its own stamper, which is separate from the contract one. It chooses
	 * whose identity to print, writes the bank account and IBAN parts, derives day, month and
	 * two-digit year from CreationDate, then flattens and closes. It returns true after close, and
	 * false on IOException or DocumentException.
	 */
	public boolean GetPrelevementPdf(PdfStamper stamperPrel)
	{
		try 
		{
			// The field names here differ from the contract form's in places, such as "Numéro de
			// téléphone", but "Code postal", "Ville", "Lieu", "Jour", "Mois" and "Année" reuse the
			// same names on this separate template.
			AcroFields formPrel = stamperPrel.getAcroFields();
			
            // The customer's own details are used only when both debit names are empty strings; if
            // either one has text, all seven fields come from the debit-user set. Both names must
            // be non-null, because equals is called on them.
            if (contract.debitUserFirstName.equals("") && contract.debitUserLastName.equals("")) 
            {
                formPrel.setField("Nom Prénom", customer.CustomerName);

                formPrel.setField("Adresse 1", customer.AddressCity);

                formPrel.setField("Adresse 2", customer.ComplementaryAdress);

                formPrel.setField("Code postal", customer.Zipcode);

                formPrel.setField("Ville", customer.City);

                formPrel.setField("Numéro de téléphone", customer.PhoneNumber);

                formPrel.setField("Lieu", customer.City);
            }
            else 
            {
                // First name comes before last name here, whereas the customer branch prints
                // CustomerName as stored.
                formPrel.setField("Nom Prénom", contract.debitUserFirstName + " " + contract.debitUserLastName);

                formPrel.setField("Adresse 1", contract.debitUserAddress1);

                formPrel.setField("Adresse 2", contract.debitUserAddress2);

                formPrel.setField("Code postal", contract.debitUserZipcode);

                formPrel.setField("Ville", contract.debitUserCity);

                formPrel.setField("Numéro de téléphone", contract.debitUserPhoneNumber);

                formPrel.setField("Lieu", contract.debitUserCity);
            }

            // The four account parts are joined with no separators, in the order bank, branch,
            // account number, key; a null part appears as the text "null".
            String etablissement = contract.BankCode + contract.BranchCode + contract.AccountNumber + contract.AccountKey ;

            formPrel.setField("établissement", etablissement);

            // Only the first IBAN group gets the "FR" prefix; the other six groups and the BIC are
            // written unchanged.
            formPrel.setField("IBAN 1", "FR" + contract.iban1);

            formPrel.setField("IBAN 2", contract.iban2);

            formPrel.setField("IBAN 3", contract.iban3);

            formPrel.setField("IBAN 4", contract.iban4);

            formPrel.setField("IBAN 5", contract.iban5);

            formPrel.setField("IBAN 6", contract.iban6);

            formPrel.setField("IBAN 7", contract.iban7);

            formPrel.setField("BIC", contract.bic);

            // "MMM" parses a month name abbreviation in the device's default locale, so
            // CreationDate must use that locale's month names for the date fields to be filled.
            SimpleDateFormat sd = new SimpleDateFormat("dd MMM yyyy");

            try 
            {
            	// If parsing fails, the catch below skips all three date fields, and the form is
            	// still flattened and closed with them blank.
            	Date date = sd.parse(contract.CreationDate);
            	
            	Calendar calendar = new GregorianCalendar();
            	calendar.setTime(date);
            	
                // Characters 2 to 3 of the year keep its last two digits for a four-digit year; a
                // year with fewer than four digits makes substring throw
                // StringIndexOutOfBoundsException, which is not caught.
                String year = Integer.toString(calendar.get(Calendar.YEAR)).substring(2,4);

                // The day is written without zero padding, so the fifth of a month prints as "5",
                // not "05".
                formPrel.setField("Jour", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));

                // Calendar.MONTH counts from 0, so 1 is added: January is stored as 0 and written
                // as "1".
                formPrel.setField("Mois", Integer.toString((calendar.get(Calendar.MONTH))+1));

                formPrel.setField("Année", year);
            }
            catch (ParseException e) 
            {
                e.printStackTrace();
            }

            // As in the contract form, flattening is set before close so the payer form is saved
            // as fixed content.
            stamperPrel.setFormFlattening(true);
            stamperPrel.setFreeTextFlattening(true);

            stamperPrel.close();
            return true;
        } 
		catch (IOException e) 
        {
            e.printStackTrace();
            // A failure is logged and returned as false; the caller cannot tell whether the output
            // was partly written.
            return false;
        } 
		catch (DocumentException e) 
		{
            e.printStackTrace();
            return false;
        }
    }
}
