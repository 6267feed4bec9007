/*
 * Fills PDF form templates from the app's assets with the current customer, contract, adviser and
 * mobile phone, writes the results into a per-customer, per-contract folder on external storage,
 * and reports progress in a dialog. show_createPdf_dialog builds the dialog, stores two of its
 * views in fields, and starts Task_generate_pdf with the objects held statically on AkeoLib. The
 * task stamps two copies of one contract template and then a direct debit authorization, in that
 * order. It then opens the first copy in an external viewer and reveals the OK button. The OK
 * button dismisses the dialog and, when the host is an Accueil, swaps in a GetContractList
 * fragment. concatPDFs is a separate entry point that appends an asset's pages to a given PDF; the
 * task never calls it.
 */
package tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import com.akeo.akeolib2.R;
import com.dorretor.akeolib.Accueil;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import contract.GetContractList;

import dal.Adviser;
import dal.Contract;
import dal.Customer;
import dal.MobilePhone;

import harmony.java.awt.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Although the class extends Activity, it is built with a plain constructor and every context call
 * goes through the activity passed in, so it works as a helper object rather than as a started
 * screen with its own lifecycle.
 */
public class PDFMgr_bak extends Activity {
	/**
	 * Source of every context call here: dialog creation, string and asset lookups, and starting
	 * the viewer; the inner task also reads this outer field when it opens its template assets.
	 */
	private Activity activity;
	/**
	 * Kept as a field so the finally block in concatPDFs can still reach and close it after an
	 * exception; each call to concatPDFs replaces it with a new stream.
	 */
	private FileOutputStream outputStream;
	/**
	 * Assigned in show_createPdf_dialog and hidden by the task's onPostExecute, so the task must
	 * be started from that method, or onPostExecute finds this null and throws.
	 */
	private TextView txt_hunder_header;
	/**
	 * Assigned in show_createPdf_dialog; onPostExecute resizes it after generation, which has the
	 * same dependency on the dialog having been built first.
	 */
	private LinearLayout Lin_detail;

	/**
	 * Only stores the activity; no Activity lifecycle method ever runs for this object, so nothing
	 * else is initialised here.
	 */
	public PDFMgr_bak(Activity a) {
		this.activity = a;
	}

	/**
	 * Builds and shows the progress dialog and starts generation at once. AsyncTask.execute() runs
	 * onPreExecute synchronously on this UI thread before returning, so the button bar is already
	 * hidden and the progress bar visible by the time dialog.show() runs below.
	 */
	public void show_createPdf_dialog() {

		// The FullHeightDialog style and the dialog_progress_ok layout must provide every id
		// looked up below; a missing id gives null and the next call on that view throws
		// NullPointerException.
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_progress_ok);

		TextView txt_header = (TextView) dialog.findViewById(R.id.id_txt_header);
		txt_hunder_header = (TextView) dialog.findViewById(R.id.id_txt_onCard);
		Lin_detail = (LinearLayout) dialog.findViewById(R.id.id_lin_img);
		// This message view is handed to the task, which overwrites it with step titles during the
		// run and with the final result or error text at the end.
		TextView txt_msg = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		// Starts hidden here; onPreExecute makes it visible inside execute(), and onPostExecute
		// removes it with GONE when the work ends.
		progress.setVisibility(View.INVISIBLE);
		txt_header.setText(activity.getString(R.string.createPdf));
		// Cleared here, then removed from the layout entirely by onPostExecute so the detail area
		// can take its space.
		txt_hunder_header.setText("");
		txt_msg.setText(activity.getString(R.string.createPdfNow));

		// Container of the OK button; the task hides it while working and shows it afterwards, so
		// OK cannot be pressed while files are still being written.
		RelativeLayout rel_button = (RelativeLayout) dialog.findViewById(R.id.id_rel_bottom);

		Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);

		// The four AkeoLib objects are read once here and their references are passed into the
		// task, so reassigning those static fields afterwards does not reach a running task. All
		// four must be non-null, because doInBackground dereferences fields of each without a null
		// check.
		new PDFMgr_bak.Task_generate_pdf(activity, progress, txt_msg, rel_button, AkeoLib.customer, AkeoLib.contract,
				AkeoLib.adviser, AkeoLib.app_MobilePhone).execute();



		/**
		 * handler du boutton ok
		 */


		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first; the fragment switch below then happens on the
				// host activity after the dialog is gone.
				dialog.dismiss();
				// The fragment is created even when the host is not an Accueil; in that case it is
				// simply dropped and only the dismiss takes effect.
				Fragment mContent = new GetContractList();
				// instanceof is already false for a null reference, so the explicit null test adds
				// nothing and the cast below only ever runs on an Accueil host.
				if (activity != null && activity instanceof Accueil) {
					Accueil fca = (Accueil) activity;
					fca.switchContent(mContent);
				}
			}
		});

		dialog.show();
	}
	/**
	 * Writes Akeo/Clients/Client_Merge.pdf with every page of the customer file followed by every
	 * page of the Autorisation.pdf asset. Each source page is placed at 0,0 on a new page of a
	 * default-size Document and is not rescaled. Errors are only printed, and whatever was already
	 * written is left on disk.
	 */
	public void concatPDFs(File customerFile,File adviserFile){

		// Uses the library's default page size; every output page gets this size whatever the size
		// of the source page placed on it.
		Document document = new Document();

		try

		{
			File root = Environment.getExternalStorageDirectory();
			List<InputStream> pdfs = new ArrayList<InputStream>();
			// The order of this list is the page order of the output: all pages of customerFile
			// first, then all pages of the authorization asset.
			pdfs.add(new FileInputStream(customerFile));
			pdfs.add(activity.getAssets().open("Autorisation.pdf"));

			// The output name is fixed, so each call truncates and replaces the previous merge.
			// The Clients folder must already exist; otherwise FileOutputStream throws
			// FileNotFoundException, which the catch below only prints.
			File file = new File(Environment.getExternalStorageDirectory()+File.separator + "Akeo"+File.separator+"Clients"+File.separator+"Client_"
					+"Merge.pdf");
			outputStream = new FileOutputStream(file);
			List<PdfReader> readers = new ArrayList<PdfReader>();
			int totalPages = 0;
			Iterator<InputStream> iteratorPDFs = pdfs.iterator();

			// First pass: a PdfReader is built over every input before the writer is attached, so
			// an unreadable input fails here, leaving only the empty output file created just
			// above.
			while (iteratorPDFs.hasNext())

			{
				InputStream pdf = iteratorPDFs.next();
				// PdfReader reads the whole input stream into memory here, so both inputs are
				// fully loaded before any page is written to the output.
				PdfReader pdfReader = new PdfReader(pdf);
				readers.add(pdfReader);
				totalPages += pdfReader.getNumberOfPages();
			}

			// The writer has to be attached to the document before open(); open() is what allows
			// content to be added, and close() later finishes the file.
			PdfWriter writer = PdfWriter.getInstance(document, outputStream);
			document.open();
			BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,
					BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
			// The direct content layer sits above any page content, and the writer resets this
			// same object on each newPage(), so one reference serves every output page.
			PdfContentByte cb = writer.getDirectContent();
			// Page counter for the current reader: it starts at 0 and is incremented before use
			// because getImportedPage numbers pages from 1. A 3-page reader imports pages 1, 2 and
			// 3 and then the counter is reset to 0.
			int currentPageNumber = 0;
			int pageOfCurrentReaderPDF = 0;
			Iterator<PdfReader> iteratorPDFReader = readers.iterator();

			// Loop through the PDF files and add to the output.

			while (iteratorPDFReader.hasNext())

			{
				// Second pass over the same readers in list order, so the output order matches the
				// input list built above.
				PdfReader pdfReader = iteratorPDFReader.next();

				// Create a new page in the target for each source page.

				while (pageOfCurrentReaderPDF < pdfReader.getNumberOfPages())

				{
					// newPage() on a page that has nothing on it yet is not emitted as a blank
					// page, so calling it before the very first import does not add an empty
					// leading page.
					document.newPage();
					pageOfCurrentReaderPDF++;
					currentPageNumber++;
					// Imports the page as a template tied to this writer; addTemplate below draws
					// it at the origin, unscaled. Example: a 3-page customer file and a 1-page
					// asset give 4 output pages.
					PdfImportedPage page = writer.getImportedPage(pdfReader, pageOfCurrentReaderPDF);
					cb.addTemplate(page, 0, 0);

				}
				// Reset so the next reader starts at its own page 1; without it the next while
				// test would compare against a count already past that reader's pages and import
				// nothing.
				pageOfCurrentReaderPDF = 0;

			}
			outputStream.flush();
			// Closing the document is what writes the end of the PDF into the stream, so it has to
			// come before outputStream.close().
			document.close();
			outputStream.close();

		}

		catch (Exception e)

		{
			// Any exception from the steps above is only printed; the method returns normally and
			// the caller cannot tell whether the merge worked.
			e.printStackTrace();
		}

		finally

		{
			// Also runs after a successful try; isOpen() keeps close() from being called twice,
			// and closing an already closed FileOutputStream has no further effect.
			if (document.isOpen())
				document.close();
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();

			}
		}
	}



	/**
	 * Runs the stamping on a background thread and drives the dialog on the UI thread. Each
	 * publishProgress() call in doInBackground advances index by one, which shows titles[index]
	 * and adds progr[index] to the bar; doInBackground makes eleven such calls, five per contract
	 * copy and one for the authorization. The result is always null: success or failure travels
	 * through the failed field and through whether the first copy exists on disk. As an inner
	 * class it also reads the outer activity, Lin_detail and txt_hunder_header.
	 */
	private class Task_generate_pdf extends AsyncTask<Void, Integer, Void> {
		/**
		 * These hold references, not copies, so any change to these objects while the task runs
		 * shows up in the PDFs written after that change.
		 */
		private Customer customer;
		private Contract contract;
		private Adviser adviser;
		private MobilePhone mobilePhone;
		/**
		 * The dialog's button bar: made invisible in onPreExecute, made visible again at the end
		 * of onPostExecute.
		 */
		private final RelativeLayout relativeLayout;
		private final Activity parent;
		private final ProgressBar progress;
		/**
		 * Shows the current step title during the run and the final success or error text
		 * afterwards.
		 */
		private final TextView textview;
		/**
		 * One title per publishProgress call, consumed in call order: calls 1 to 5 show
		 * createCustomerPdf, calls 6 to 9 createAdviserPdf, calls 10 and 11 createAkeoPdf; entries
		 * 11 to 15 are only reached if more calls are added.
		 */
		private final int[] titles = { R.string.createCustomerPdf , R.string.createCustomerPdf,R.string.createCustomerPdf,R.string.createCustomerPdf,
				R.string.createCustomerPdf, R.string.createAdviserPdf,R.string.createAdviserPdf,R.string.createAdviserPdf,R.string.createAdviserPdf,
				R.string.createAkeoPdf,R.string.createAkeoPdf,R.string.createAkeoPdf,R.string.createAkeoPdf,R.string.createAkeoPdf ,
				R.string.createPrelevementPdf,R.string.createPrelevementPdf};
		/**
		 * Bar increment per call, parallel to titles and of the same length, 16 entries; the two
		 * arrays must stay aligned, since onProgressUpdate indexes both with the same index.
		 */
		private final int[] progr = {10,20,30,40,50,60,70,72,75,80,85,86,89,90,95,100};
		/**
		 * Next slot in titles and progr; only read and written on the UI thread, in onPreExecute
		 * and onProgressUpdate, so it needs no synchronization.
		 */
		private int index;
		/** Set when an error stopped the generation. */
		private boolean failed;

		/**
		 * parent is stored, but the asset and viewer calls below use the outer activity field;
		 * when the task is started from show_createPdf_dialog both refer to the same object.
		 */
		public Task_generate_pdf(Activity parent, ProgressBar progress, TextView textview,
								 RelativeLayout rel_bottom, Customer customer, Contract contract,
				Adviser adviser, MobilePhone mobilePhone) {
			super();
			this.parent = parent;
			this.progress = progress;
			this.textview = textview;
			this.relativeLayout = rel_bottom;
			this.customer = customer;
			this.contract = contract;
			this.adviser = adviser;
			this.mobilePhone = mobilePhone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hiding the bar keeps OK out of reach until onPostExecute shows it again.
			relativeLayout.setVisibility(View.INVISIBLE);
			this.progress.setVisibility(View.VISIBLE);
			// setText(int) resolves the string resource, replacing the text set when the dialog
			// was built.
			this.textview.setText(R.string.createPdfNow);
			// The maximum is the sum of all 16 progr entries:
			// 10+20+30+40+50+60+70+72+75+80+85+86+89+90+95+100 = 1052, so each increment is a
			// share of 1052; the first call adds 10 of 1052.
			int max=0;
			for(int p:progr)
			{
				max+=p;
			}
			this.progress.setMax(max);

			// Start at the first title and increment; an AsyncTask instance can only execute once,
			// so this runs once per task.
			index=0;

		}

		/**
		 * Stamps three PDFs in a fixed order: the first contract copy, the second contract copy,
		 * then the direct debit authorization. All steps share one try, so an IOException or
		 * DocumentException stops the run at that point, leaves files already closed on disk,
		 * skips the rest, and sets failed. Other exceptions, such as NullPointerException or
		 * NumberFormatException caused by the data, match none of these handlers.
		 */
		protected Void doInBackground(Void... V) {

			try {

				// Opens a separate template asset only to print its field names to standard
				// output; nothing read from it reaches the written files.
				PdfReader o_IS_Reader = new PdfReader(activity.getAssets().open("Contract2015.pdf"));
				AcroFields form = o_IS_Reader.getAcroFields();
				Set<String> fields = form.getFields().keySet();
				for (String fieldKey : fields) {
					System.out.println(fieldKey);
				}


				///////////////////////////////////////////////CONSEILLER///////////////////////////////////////////////////
				StringBuilder sbDirectoryCustomer = new StringBuilder();
				// Relative folder: the top-level folder, then Clients, then "(CustomerID)
				// CustomerName", then CreationDatePDF. The stamper paths below rebuild the same
				// folder by concatenation, so a change here must be repeated there; a slash inside
				// CustomerName or CreationDatePDF adds an extra folder level.
				sbDirectoryCustomer.append("Akeo/Clients/")
				.append("(" + customer.CustomerID + ")" + " " + customer.CustomerName + "/" + contract.CreationDatePDF);


				StringBuilder sbPdf = new StringBuilder().append("Client_");
				sbPdf.append(contract.CreationDatePDF).append(".pdf");

				File cacheDir;
				// The folder is created under external storage only when it is mounted; otherwise
				// the app's cache directory is used for the existence check and mkdirs.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					cacheDir = new File(
							Environment.getExternalStorageDirectory(),
							sbDirectoryCustomer.toString());
				else
					cacheDir = activity.getCacheDir();
				// mkdirs creates every missing parent in one call; the output streams below need
				// their folder to exist, or FileOutputStream throws FileNotFoundException.
				if (!cacheDir.exists())
					cacheDir.mkdirs();



				// File name Conseiller_<CreationDatePDF>.pdf; onPostExecute rebuilds exactly this
				// name to find and open the file, so the two must change together.
				StringBuilder sbPdfConseiller = new StringBuilder().append("Conseiller_");
				sbPdfConseiller.append(contract.CreationDatePDF).append(".pdf");
				try {

					// Each copy gets its own PdfReader over the template asset, because each
					// stamper works on its own reader and writes its own output.
					PdfReader readerConseiller = new PdfReader(activity.getAssets().open("Contract2013.pdf"));

					// Creating the stamper opens and truncates the output file, so running again
					// for the same contract replaces the earlier copy.
					PdfStamper stamper_Conseiller = new PdfStamper(readerConseiller,
							new FileOutputStream(Environment.getExternalStorageDirectory()+File.separator + "Akeo"+File.separator+"Clients"+File.separator+"(" + customer.CustomerID + ") " + customer.CustomerName+File.separator+contract.CreationDatePDF+File.separator+sbPdfConseiller.toString()));
					// Every name passed to setField below has to match a field in the template
					// exactly, accents and spacing included; for a name the template lacks,
					// setField returns false and the page is unchanged.
					AcroFields form_Coneiller = stamper_Conseiller.getAcroFields();


					// The adviser phone field is always written as an empty string.
					form_Coneiller.setField("Numéro_Conseiller", adviser.AdviserID);
					form_Coneiller.setField("Nom_Conseiller", adviser.Name);
					form_Coneiller.setField("Numéro_Téléphone_Conseiller", "");
					// The Exemplaire label is the only field whose value differs from the second
					// copy, which writes its own label at the same point.
					form_Coneiller.setField("Exemplaire", "CONSEILLER");
					// First progress step: shows titles[0] and adds 10.
					publishProgress();


      /*Check if client already exist*/
					if (customer.SynchroID == 0) {
						// A customer SynchroID of 0 is treated as an existing customer: the
						// customer number is printed as text, and only the contract number may
						// need a barcode.
						form_Coneiller.setField("Déjà client AKEO", "Oui");
						form_Coneiller.setField("Numéro client", customer.CustomerID);
						// Unless contract.SynchroID is 2, the contract number field is left empty
						// and the number is drawn as a barcode instead; with 2 it is printed as
						// plain text and no barcode is drawn.
						if (contract.SynchroID != 2)
						{
							form_Coneiller.setField("Numéro contrat", "");
							// getOverContent(1) draws on page 1 above the template's own content,
							// so the white box hides whatever the template shows in that strip.
							PdfContentByte cb2 = stamper_Conseiller.getOverContent(1);
							// Set color to white
							cb2.setRGBColorFill(255, 255, 255);
							// Draw a white rectangle
							// Lower corner on x axis, Lower corner on y axis, Width, Height
							cb2.rectangle(395, 0, 180, 30);
							// Fills the strip from x 395 to 575 and y 0 to 30, in points from the
							// page's lower-left corner; the barcode then covers the same strip
							// exactly.
							cb2.fill();

							Barcode128 code128Contract = new Barcode128();

							// Code 128 encodes the ContractID string exactly as stored; the image
							// below carries both the bars and the human-readable text.
							code128Contract.setCode(contract.ContractID);
							// Set color to black so barcode is visible
							Image image2 = code128Contract.createImageWithBarcode(cb2, Color.BLACK, Color.BLACK);
							// Same origin and size as the white box; scaleAbsolute stretches the
							// barcode to 180 by 30 points whatever its natural width, so a longer
							// ID gets narrower bars.
							image2.setAbsolutePosition(395, 0);
							// set size
							image2.scaleAbsolute(180, 30);
							cb2.addImage(image2);
							cb2.saveState();
						}
						else
						{
							// Contract number printed as text in its field, with nothing drawn
							// over the page.
							form_Coneiller.setField("Numéro contrat", contract.ContractID);
						}

					}
					else
					{
						// Any nonzero customer SynchroID counts as a new customer: both number
						// fields are cleared and both IDs are drawn on page 1 as barcodes instead.
						form_Coneiller.setField("Déjà client AKEO", "Non");
						form_Coneiller.setField("Numéro client", "");
						form_Coneiller.setField("Numéro contrat", "");

						// The customer barcode takes the upper strip, y 30 to 60, directly above
						// the contract strip at y 0 to 30, both starting at x 395 and 180 points
						// wide.
						PdfContentByte cb = stamper_Conseiller.getOverContent(1);
						// Set color to white
						cb.setRGBColorFill(255, 255, 255);
						// Draw a white rectangle
						// Lower corner on x axis, Lower corner on y axis, Width, Height
						cb.rectangle(395, 30, 180, 30);
						cb.fill();
						Barcode128 code128 = new Barcode128();
						// CustomerID is encoded as stored; unlike the existing-customer path, it
						// appears only as a barcode, not in the text field.
						code128.setCode(customer.CustomerID);
						// Set color to black so barcode is visible
						Image image = code128.createImageWithBarcode(cb, Color.BLACK, Color.BLACK);
						image.setAbsolutePosition(395,30);
						// set size
						image.scaleAbsolute(180,30);
						cb.addImage(image);
						cb.saveState();

						// A second getOverContent(1) call draws on the same page-1 layer, after
						// the customer barcode, so the two strips stack without overlapping.
						PdfContentByte cb2 = stamper_Conseiller.getOverContent(1);
						// Set color to white
						cb2.setRGBColorFill(255, 255, 255);
						// Draw a white rectangle
						// Lower corner on x axis, Lower corner on y axis, Width, Height
						cb2.rectangle(395, 0, 180, 30);
						cb2.fill();

						Barcode128 code128Contract = new Barcode128();

						code128Contract.setCode(contract.ContractID);
						// Set color to black so barcode is visible
						Image image2 = code128Contract.createImageWithBarcode(cb2, Color.BLACK, Color.BLACK);
						image2.setAbsolutePosition(395, 0);
						// set size
						image2.scaleAbsolute(180, 30);
						cb2.addImage(image2);
						cb2.saveState();

					}

					// CivilityID values 1, 2 and 3 tick Mr, Mme and Mlle; any other value ticks
					// none of them, and a null value throws NullPointerException at equals.
					if (customer.CivilityID.equals("1")) {
						form_Coneiller.setField("Mr", "Oui");
					}
					if (customer.CivilityID.equals("2")) {
						form_Coneiller.setField("Mme", "Oui");
					}
					if (customer.CivilityID.equals("3")) {
						form_Coneiller.setField("Mlle", "Oui");
					}


					// checkbox Professionnel
					if (customer.CustomerTypeID.equals("2") || customer.CustomerTypeID.equals("3") || customer.CustomerTypeID.equals("5")) {
						// Customer types 2, 3 and 5 are marked professional; every other value,
						// including an unknown type, gets Non.
						form_Coneiller.setField("Professionnel", "Oui");
					} else {
						form_Coneiller.setField("Professionnel", "Non");
					}
					// Name, VAT and RCS values are copied straight from the customer with no
					// formatting.
					form_Coneiller.setField("Nom Client", customer.LastName);
					form_Coneiller.setField("Prénom Client", customer.FirstName);
					form_Coneiller.setField("Numéro TVA", customer.VatNumber);
					form_Coneiller.setField("RCS", customer.RcsNumber);

					// AddressCity and ComplementaryAdress are joined with one space into a single
					// field, so an empty complement leaves a trailing space.
					form_Coneiller.setField("Adresse Client", customer.AddressCity +" "+ customer.ComplementaryAdress);
					form_Coneiller.setField("Code postal", customer.Zipcode);
					form_Coneiller.setField("Ville", customer.City);

					// parse() serves only as a format check: on ParseException the three birth
					// fields stay blank and the rest of the form continues. When it parses, the
					// split copies the parts exactly as typed, so a day written without a leading
					// zero is printed that way.
					try {
						String birtday = customer.BirthDay;
						// Log.e is given BirthDay directly; a null BirthDay throws
						// NullPointerException here, which the ParseException handler below does
						// not catch.
						Log.e("DATE ANNIVERSAIRE",birtday);
						SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
						Date date;
						date = originalFormat.parse(birtday);
						Log.e("DATE ANNIVERSAIRE",date.toString());
						// The dd/MM/yyyy pattern requires two literal slashes for parse to
						// succeed, so the split yields at least three parts and indexes 0 to 2
						// exist.
						String[] contentBirthday = birtday.split("/");
						form_Coneiller.setField("Jour de naissance", contentBirthday[0].toString());
						form_Coneiller.setField("Mois de naissance", contentBirthday[1].toString());
						form_Coneiller.setField("Année de naissance", contentBirthday[2].toString());

					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Contact phone is copied as stored; the authorization form later reuses the
					// same customer phone when no debit user is given.
					form_Coneiller.setField("Numéro de téléphone de contact", customer.PhoneNumber);

					// An empty Email leaves both mail fields blank. Appending "@" guarantees at
					// least two parts: "a@b" becomes "a@b@" and split with limit -1 gives "a",
					// "b", ""; a value without "@" gives its whole text, then "". Only the text
					// between the first and second "@" reaches Mail 2.
					if(!customer.Email.isEmpty()){
						String[] mailcut = (customer.Email + "@").split("@", -1);
						form_Coneiller.setField("Mail", mailcut[0].toString());
						form_Coneiller.setField("Mail 2", mailcut[1].toString());
					}

					// Sponsor and user names are copied straight from the contract, with no check
					// for empty values.
					form_Coneiller.setField("Numéro client parrain", contract.SponsorID);
					form_Coneiller.setField("N de téléphone du parrain", contract.SponsorPhoneNumber);
					form_Coneiller.setField("Nom Parrain", contract.SponsorName);
					form_Coneiller.setField("Nom Utilisteur", contract.UserLastName);
					form_Coneiller.setField("Prénom Utilisateur", contract.UserFirstName);
					// A Directory value of "1" ticks Oui; anything else gives Non.
					if (contract.Directory.equals("1")) {
						form_Coneiller.setField("Inscription à l'annuaire", "Oui");
					} else {
						form_Coneiller.setField("Inscription à l'annuaire", "Non");
					}
					// Second step: titles[1], adding 20 (30 of 1052 so far).
					publishProgress();

					// The offer is chosen by independent ifs, each parsing CommercialOfferModelID
					// again; no ID appears in two tests, so at most one block runs, and an ID
					// absent from every test ticks no plan. Non-numeric text throws
					// NumberFormatException, which is not one of the caught types.
					if (Integer.parseInt(contract.CommercialOfferModelID) == 35) {
						// In each plan family three IDs tick the no-phone plan: the first alone,
						// the second also ticks the 12-month no-phone box, the third the 1-month
						// box. Example: 36 ticks the 30 min plan and the 12-month no-phone box.
						form_Coneiller.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 36) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 37) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");

					}
					// IDs 62 to 67 are the with-phone variants of this plan, alternating 24 and 12
					// months while stepping from base to premium to super premium.
					if (Integer.parseInt(contract.CommercialOfferModelID) == 62) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 63) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 64) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 65) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 66) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 67) {
						form_Coneiller.setField("Forfait 30 min + 500 SMS avec mobile super premium engagement 12 mois", "Oui");
					}

					//	Forfait 1 heure + SMS illimités
					if (Integer.parseInt(contract.CommercialOfferModelID) == 38) {

						// The 1h plan follows the same pattern: 38 to 40 without a phone, 68 to 73
						// with one.
						form_Coneiller.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 39) {
						form_Coneiller.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 40) {
						form_Coneiller.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 68) {
						form_Coneiller.setField("Forfait 1h + SMS illimités avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 69) {
						form_Coneiller.setField("Forfait 1h + SMS illimités avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 70) {
						form_Coneiller.setField("Forfait 1h + SMS illimités avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 71) {
						form_Coneiller.setField("Forfait 1h + SMS illimités avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 72) {
						form_Coneiller.setField("Forfait 1h + SMS illimités avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 73) {
						form_Coneiller.setField("Forfait 1h + SMS illimités avec mobile super premium engagement 12 mois", "Oui");
					}


					//Forfait 1 heure + SMS illimités + Tout internet
					if (Integer.parseInt(contract.CommercialOfferModelID) == 41) {
						// In this family 75 and 77 are not in the usual order: 75 ticks the
						// premium 12-month field and 77 the base 12-month field, while 74, 76, 78
						// and 79 follow the pattern.
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 42) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 43) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 74) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 75) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 76) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 77) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 78) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 79) {
						form_Coneiller.setField("Forfait 1h + SMS illimités + Tout internet avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait Tout internet jusqu'à 200Mo
					if (Integer.parseInt(contract.CommercialOfferModelID) == 56) {
						// IDs 56 to 58 tick a field whose own name includes premium even though
						// they are the no-phone IDs; 104 to 109 are the with-phone variants.
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");

					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 57) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 58) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 104) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 105) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 106) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 107) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 108) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 109) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 200Mo avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait Tout internet jusqu'à 1Go
					if (Integer.parseInt(contract.CommercialOfferModelID) == 59) {
						// The 1 Go family uses 59 to 61 without a phone and 110 to 115 with one.
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 60) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 61) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 110) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 111) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 112) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 113) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 114) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 115) {
						form_Coneiller.setField("Forfait Tout internet jusqu'à 1Go avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait 45 min + 45 min
					if (Integer.parseInt(contract.CommercialOfferModelID) == 44) {
						// The 45 min plan uses 44 to 46 without a phone and 80 to 85 with one.
						form_Coneiller.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 45) {
						form_Coneiller.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 46) {
						form_Coneiller.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 80) {
						form_Coneiller.setField("Forfait 45 min + 45 min avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 81) {
						form_Coneiller.setField("Forfait 45 min + 45 min avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 82) {
						form_Coneiller.setField("Forfait 45 min + 45 min avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 83) {
						form_Coneiller.setField("Forfait 45 min + 45 min avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 84) {
						form_Coneiller.setField("Forfait 45 min + 45 min avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 85) {
						form_Coneiller.setField("Forfait 45 min + 45 min avec mobile super premium engagement 12 mois", "Oui");
					}


					//Forfait 2h + 45 min
					if (Integer.parseInt(contract.CommercialOfferModelID) == 47) {
						// The 2h plan uses 47 to 49 without a phone and 86 to 91 with one.
						form_Coneiller.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 48) {
						form_Coneiller.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 49) {
						form_Coneiller.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 86) {
						form_Coneiller.setField("Forfait 2h + 45 min avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 87) {
						form_Coneiller.setField("Forfait 2h + 45 min avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 88) {
						form_Coneiller.setField("Forfait 2h + 45 min avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 89) {
						form_Coneiller.setField("Forfait 2h + 45 min avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 90) {
						form_Coneiller.setField("Forfait 2h + 45 min avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 91) {
						form_Coneiller.setField("Forfait 2h + 45 min avec mobile super premium engagement 12 mois", "Oui");
					}


					//Forfait 4h + 2h
					if (Integer.parseInt(contract.CommercialOfferModelID) == 50) {
						// The 4h plan uses 50 to 52 without a phone and 92 to 97 with one.
						form_Coneiller.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 51) {
						form_Coneiller.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 52) {
						form_Coneiller.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 92) {
						form_Coneiller.setField("Forfait 4h + 2h avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 93) {
						form_Coneiller.setField("Forfait 4h + 2h avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 94) {
						form_Coneiller.setField("Forfait 4h + 2h avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 95) {
						form_Coneiller.setField("Forfait 4h + 2h avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 96) {
						form_Coneiller.setField("Forfait 4h + 2h avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 97) {
						form_Coneiller.setField("Forfait 4h + 2h avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait appels illimités vers tous les fixes et mobiles
					if (Integer.parseInt(contract.CommercialOfferModelID) == 53) {
						// The unlimited calls plan uses 53 to 55 without a phone and 98 to 103
						// with one.
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 54) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 55) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 98) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 99) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 100) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 101) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 102) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 103) {
						form_Coneiller.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait Tout illimité
					if (Integer.parseInt(contract.CommercialOfferModelID) == 124) {
						// Here the no-phone IDs run downwards: 124 alone, 123 adds the 12-month
						// box, 122 the 1-month box, and 125 to 130 are the with-phone variants.
						// IDs 116 to 121 appear in no test and tick nothing.
						form_Coneiller.setField("Forfait Tout illimité engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 123) {
						form_Coneiller.setField("Forfait Tout illimité engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 122) {
						form_Coneiller.setField("Forfait Tout illimité engagement 24 mois", "Oui");
						form_Coneiller.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 125) {
						form_Coneiller.setField("Forfait Tout illimité avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 126) {
						form_Coneiller.setField("Forfait Tout illimité avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 127) {
						form_Coneiller.setField("Forfait Tout illimité avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 128) {
						form_Coneiller.setField("Forfait Tout illimité avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 129) {
						form_Coneiller.setField("Forfait Tout illimité avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 130) {
						form_Coneiller.setField("Forfait Tout illimité avec mobile super premium engagement 12 mois", "Oui");
					}
					// Third step: titles[2], adding 30 (60 so far).
					publishProgress();

					//Option
					if (contract.Opt1_IIM != null && !contract.Opt1_IIM.isEmpty()) {
						// Each option is ticked when its contract value is non-null and non-empty;
						// the value itself is never printed, and any combination of the four can
						// be ticked.
						form_Coneiller.setField("Option SMS illimités", "Oui");
					}
					if (contract.Opt2_IIM != null && !contract.Opt2_IIM.isEmpty()) {
						form_Coneiller.setField("Option SMS et MMS illimités", "Oui");
					}
					if (contract.Opt3_IIM != null && !contract.Opt3_IIM.isEmpty()) {
						form_Coneiller.setField("Option tout internet jusqu'à 200Mo", "Oui");
					}
					if (contract.Opt4_IIM != null && !contract.Opt4_IIM.isEmpty()) {
						form_Coneiller.setField("Option tout internet jusqu'à 1Go", "Oui");
					}
					// Fourth step: titles[3], adding 40 (100 so far).
					publishProgress();

					// MobilePhoneID "23" means no phone ordered; any other ID gives Oui. The model
					// name is written in both cases.
					if (mobilePhone.MobilePhoneID.equals("23"))
						form_Coneiller.setField("Commande mobile", "Non");
					else
						form_Coneiller.setField("Commande mobile", "Oui");

					form_Coneiller.setField("Modèle mobile", mobilePhone.Model);

					// NbMonth selects the price column: 1, 12 or 24; any other number leaves Prix
					// mobile blank, and non-numeric text throws NumberFormatException.
					switch (Integer.parseInt(contract.NbMonth)) {
						case 1:
							form_Coneiller.setField("Prix mobile", mobilePhone.AmountWithTaxes);
							break;
						case 12:
							form_Coneiller.setField("Prix mobile", mobilePhone.AmountWithTaxes12);
							break;
						case 24:
							form_Coneiller.setField("Prix mobile", mobilePhone.AmountWithTaxes24);
							break;

					}

					// The contract's RIO value goes into the field the template names RIP.
					form_Coneiller.setField("RIP", contract.RIO);
					form_Coneiller.setField("Numéro de mobile actuel", contract.PhoneNumber);
					// set conservation du numéro
					if (contract.PhoneNumber != "" && !(contract.PhoneNumber.isEmpty()) ) {
						// A non-empty PhoneNumber means the number is kept; a null PhoneNumber
						// passes the first test and then throws NullPointerException at isEmpty().
						form_Coneiller.setField("Conservation du numéro", "Oui");
					} else {
						form_Coneiller.setField("Conservation du numéro", "Non");
					}
					if (contract.PortabilityDate != "" && !(contract.PortabilityDate.isEmpty()) ) {
						// A non-empty PortabilityDate is split on "/" into day, month and year,
						// copied as typed; it needs at least three parts, or
						// ArrayIndexOutOfBoundsException is thrown, which none of the handlers
						// catch.
						form_Coneiller.setField("Date portabilité", "Oui");
						String[] contentPortabilityDate = contract.PortabilityDate.split("/");
						form_Coneiller.setField("Jour", contentPortabilityDate[0].toString());
						form_Coneiller.setField("Mois", contentPortabilityDate[1].toString());
						form_Coneiller.setField("Année", contentPortabilityDate[2].toString());
					} else
						form_Coneiller.setField("Date portabilité", "Non");

					// For both billing flags, "1" ticks Oui and any other value gives Non.
					if(contract.BillMonthly.equals("1"))
					{
						form_Coneiller.setField("Facture mensuelle", "Oui" );
					}
					else
					{
						form_Coneiller.setField("Facture mensuelle", "Non" );
					}
					if(contract.BillPaper.equals("1"))
					{
						form_Coneiller.setField("Facture papier", "Oui" );
					}
					else
					{
						form_Coneiller.setField("Facture papier", "Non");
					}
					form_Coneiller.setField("Lieu", customer.City);
					// CreationDate is written here unchanged, while the authorization form below
					// parses the same string into day, month and two-digit year.
					form_Coneiller.setField("date", contract.CreationDate);
					// Fifth step: titles[4], adding 50; the first copy's five steps bring the bar
					// to 150 of 1052.
					publishProgress();
					readerConseiller.close();

					// Flattening turns the filled fields and free-text annotations into fixed page
					// content, so the saved copy is no longer an editable form; both flags have to
					// be set before close().
					stamper_Conseiller.setFormFlattening(true);
					stamper_Conseiller.setFreeTextFlattening(true);
					// close() writes the stamped document to its output stream; only after this
					// call is the first copy complete on disk.
					stamper_Conseiller.close();
					/////////////////////////////PDF AKEO////////////////////////////////////////
					StringBuilder sbPdfAkeo = new StringBuilder().append("Akeo_");
					// The second copy's name uses its own prefix and CreationDatePDF and goes into
					// the same folder as the first copy.
					sbPdfAkeo.append(contract.CreationDatePDF).append(".pdf");


					// From here until stamper_Akeo is closed, the first copy's steps repeat with
					// form_Akeo, apart from the Exemplaire label; any mapping change has to be
					// made in both blocks for the copies to match.
					PdfReader readerAkeo = new PdfReader(activity.getAssets().open("Contract2013.pdf"));
					PdfStamper stamper_Akeo = new PdfStamper(readerAkeo, new FileOutputStream(Environment.getExternalStorageDirectory()+File.separator + "Akeo"+File.separator+"Clients"+File.separator+"("+customer.CustomerID+") "+customer.CustomerName + File.separator+contract.CreationDatePDF+File.separator+ sbPdfAkeo.toString()));
					AcroFields form_Akeo = stamper_Akeo.getAcroFields();


					form_Akeo.setField("Numéro_Conseiller", adviser.AdviserID);
					form_Akeo.setField("Nom_Conseiller", adviser.Name);
					form_Akeo.setField("Numéro_Téléphone_Conseiller", "");
					form_Akeo.setField("Exemplaire", "AKEO");


					// Sixth step: titles[5], adding 60 (210 so far).
					publishProgress();
        /*Check if client already exist*/
					if (customer.SynchroID == 0) {
						// Same barcode rules as the first copy: an existing customer, with
						// SynchroID 0, has its number printed as text, and the contract number
						// becomes a barcode unless contract.SynchroID is 2.
						form_Akeo.setField("Déjà client AKEO", "Oui");
						form_Akeo.setField("Numéro client", customer.CustomerID);
						if (contract.SynchroID != 2)
						{
							form_Akeo.setField("Numéro contrat", "");
							PdfContentByte cb2 = stamper_Akeo.getOverContent(1);
							// Set color to white
							cb2.setRGBColorFill(255, 255, 255);
							// Draw a white rectangle
							// Lower corner on x axis, Lower corner on y axis, Width, Height
							cb2.rectangle(395, 0, 180, 30);
							cb2.fill();

							Barcode128 code128Contract = new Barcode128();

							code128Contract.setCode(contract.ContractID);
							// Set color to black so barcode is visible
							Image image2 = code128Contract.createImageWithBarcode(cb2, Color.BLACK, Color.BLACK);
							image2.setAbsolutePosition(395, 0);
							// set size
							image2.scaleAbsolute(180, 30);
							cb2.addImage(image2);
							cb2.saveState();
						}
						else
						{
							form_Akeo.setField("Numéro contrat", contract.ContractID);
						}

					}
					else
					{
						// New customer: both number fields are cleared, and both IDs are drawn on
						// page 1 as stacked barcodes, the customer's at y 30 and the contract's at
						// y 0.
						form_Akeo.setField("Déjà client AKEO", "Non");
						form_Akeo.setField("Numéro client", "");
						form_Akeo.setField("Numéro contrat", "");

						PdfContentByte cb = stamper_Akeo.getOverContent(1);
						// Set color to white
						cb.setRGBColorFill(255, 255, 255);
						// Draw a white rectangle
						// Lower corner on x axis, Lower corner on y axis, Width, Height
						cb.rectangle(395, 30, 180, 30);
						cb.fill();
						Barcode128 code128 = new Barcode128();
						code128.setCode(customer.CustomerID);
						// Set color to black so barcode is visible
						Image image = code128.createImageWithBarcode(cb, Color.BLACK, Color.BLACK);
						image.setAbsolutePosition(395,30);
						// set size
						image.scaleAbsolute(180,30);
						cb.addImage(image);
						cb.saveState();

						PdfContentByte cb2 = stamper_Akeo.getOverContent(1);
						// Set color to white
						cb2.setRGBColorFill(255, 255, 255);
						// Draw a white rectangle
						// Lower corner on x axis, Lower corner on y axis, Width, Height
						cb2.rectangle(395, 0, 180, 30);
						cb2.fill();

						Barcode128 code128Contract = new Barcode128();

						code128Contract.setCode(contract.ContractID);
						// Set color to black so barcode is visible
						Image image2 = code128Contract.createImageWithBarcode(cb2, Color.BLACK, Color.BLACK);
						image2.setAbsolutePosition(395, 0);
						// set size
						image2.scaleAbsolute(180, 30);
						cb2.addImage(image2);
						cb2.saveState();

					}

					// The civility and professional checks map the same values as in the first
					// copy.
					if (customer.CivilityID.equals("1")) {
						form_Akeo.setField("Mr", "Oui");
					}
					if (customer.CivilityID.equals("2")) {
						form_Akeo.setField("Mme", "Oui");
					}
					if (customer.CivilityID.equals("3")) {
						form_Akeo.setField("Mlle", "Oui");
					}


					// checkbox Professionnel
					if (customer.CustomerTypeID.equals("2") || customer.CustomerTypeID.equals("3") || customer.CustomerTypeID.equals("5")) {
						form_Akeo.setField("Professionnel", "Oui");
					} else {
						form_Akeo.setField("Professionnel", "Non");
					}
					form_Akeo.setField("Nom Client", customer.LastName);
					form_Akeo.setField("Prénom Client", customer.FirstName);
					form_Akeo.setField("Numéro TVA", customer.VatNumber);
					form_Akeo.setField("RCS", customer.RcsNumber);

					form_Akeo.setField("Adresse Client", customer.AddressCity +" "+ customer.ComplementaryAdress);
					form_Akeo.setField("Code postal", customer.Zipcode);
					form_Akeo.setField("Ville", customer.City);

					// Birth date is handled as in the first copy; a ParseException leaves these
					// three fields blank and the form continues.
					try {
						String birtday = customer.BirthDay;
						Log.e("DATE ANNIVERSAIRE",birtday);
						SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
						Date date;
						date = originalFormat.parse(birtday);
						Log.e("DATE ANNIVERSAIRE",date.toString());
						String[] contentBirthday = birtday.split("/");
						form_Akeo.setField("Jour de naissance", contentBirthday[0].toString());
						form_Akeo.setField("Mois de naissance", contentBirthday[1].toString());
						form_Akeo.setField("Année de naissance", contentBirthday[2].toString());

					} catch (ParseException e) {
						e.printStackTrace();
					}

					form_Akeo.setField("Numéro de téléphone de contact", customer.PhoneNumber);

					if(!customer.Email.isEmpty()){
						// Mail is split as in the first copy: "a@b" gives Mail "a" and Mail 2 "b".
						String[] mailcut = (customer.Email + "@").split("@", -1);
						form_Akeo.setField("Mail", mailcut[0].toString());
						form_Akeo.setField("Mail 2", mailcut[1].toString());
					}

					form_Akeo.setField("Numéro client parrain", contract.SponsorID);
					form_Akeo.setField("N de téléphone du parrain", contract.SponsorPhoneNumber);
					form_Akeo.setField("Nom Parrain", contract.SponsorName);
					form_Akeo.setField("Nom Utilisteur", contract.UserLastName);
					form_Akeo.setField("Prénom Utilisateur", contract.UserFirstName);
					if (contract.Directory.equals("1")) {
						form_Akeo.setField("Inscription à l'annuaire", "Oui");
					} else {
						form_Akeo.setField("Inscription à l'annuaire", "Non");
					}
					// Seventh step: titles[6], adding 70 (280 so far).
					publishProgress();

					// The offer mapping repeats the first copy ID for ID, including the reversed
					// 122 to 124 order and the unmatched IDs 116 to 121.
					if (Integer.parseInt(contract.CommercialOfferModelID) == 35) {
						form_Akeo.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 36) {
						form_Akeo.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 37) {
						form_Akeo.setField("Forfait 30 min + 500 SMS engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");

					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 62) {
						form_Akeo.setField("Forfait 30 min + 500 SMS avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 63) {
						form_Akeo.setField("Forfait 30 min + 500 SMS avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 64) {
						form_Akeo.setField("Forfait 30 min + 500 SMS avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 65) {
						form_Akeo.setField("Forfait 30 min + 500 SMS avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 66) {
						form_Akeo.setField("Forfait 30 min + 500 SMS avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 67) {
						form_Akeo.setField("Forfait 30 min + 500 SMS avec mobile super premium engagement 12 mois", "Oui");
					}

					//	Forfait 1 heure + SMS illimités
					if (Integer.parseInt(contract.CommercialOfferModelID) == 38) {

						form_Akeo.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 39) {
						form_Akeo.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 40) {
						form_Akeo.setField("Forfait 1h + SMS illimités engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 68) {
						form_Akeo.setField("Forfait 1h + SMS illimités avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 69) {
						form_Akeo.setField("Forfait 1h + SMS illimités avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 70) {
						form_Akeo.setField("Forfait 1h + SMS illimités avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 71) {
						form_Akeo.setField("Forfait 1h + SMS illimités avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 72) {
						form_Akeo.setField("Forfait 1h + SMS illimités avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 73) {
						form_Akeo.setField("Forfait 1h + SMS illimités avec mobile super premium engagement 12 mois", "Oui");
					}


					//Forfait 1 heure + SMS illimités + Tout internet
					if (Integer.parseInt(contract.CommercialOfferModelID) == 41) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 42) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 43) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 74) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 75) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 76) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 77) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 78) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 79) {
						form_Akeo.setField("Forfait 1h + SMS illimités + Tout internet avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait Tout internet jusqu'à 200Mo
					if (Integer.parseInt(contract.CommercialOfferModelID) == 56) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");

					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 57) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 58) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo premium engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 104) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 105) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 106) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 107) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 108) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 109) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 200Mo avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait Tout internet jusqu'à 1Go
					if (Integer.parseInt(contract.CommercialOfferModelID) == 59) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 60) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 61) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go premium engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 110) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 111) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 112) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 113) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 114) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 115) {
						form_Akeo.setField("Forfait Tout internet jusqu'à 1Go avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait 45 min + 45 min
					if (Integer.parseInt(contract.CommercialOfferModelID) == 44) {
						form_Akeo.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 45) {
						form_Akeo.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 46) {
						form_Akeo.setField("Forfait 45 min + 45 min engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 80) {
						form_Akeo.setField("Forfait 45 min + 45 min avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 81) {
						form_Akeo.setField("Forfait 45 min + 45 min avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 82) {
						form_Akeo.setField("Forfait 45 min + 45 min avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 83) {
						form_Akeo.setField("Forfait 45 min + 45 min avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 84) {
						form_Akeo.setField("Forfait 45 min + 45 min avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 85) {
						form_Akeo.setField("Forfait 45 min + 45 min avec mobile super premium engagement 12 mois", "Oui");
					}


					//Forfait 2h + 45 min
					if (Integer.parseInt(contract.CommercialOfferModelID) == 47) {
						form_Akeo.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 48) {
						form_Akeo.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 49) {
						form_Akeo.setField("Forfait 2h + 45 min engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 86) {
						form_Akeo.setField("Forfait 2h + 45 min avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 87) {
						form_Akeo.setField("Forfait 2h + 45 min avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 88) {
						form_Akeo.setField("Forfait 2h + 45 min avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 89) {
						form_Akeo.setField("Forfait 2h + 45 min avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 90) {
						form_Akeo.setField("Forfait 2h + 45 min avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 91) {
						form_Akeo.setField("Forfait 2h + 45 min avec mobile super premium engagement 12 mois", "Oui");
					}


					//Forfait 4h + 2h
					if (Integer.parseInt(contract.CommercialOfferModelID) == 50) {
						form_Akeo.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 51) {
						form_Akeo.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 52) {
						form_Akeo.setField("Forfait 4h + 2h engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 92) {
						form_Akeo.setField("Forfait 4h + 2h avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 93) {
						form_Akeo.setField("Forfait 4h + 2h avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 94) {
						form_Akeo.setField("Forfait 4h + 2h avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 95) {
						form_Akeo.setField("Forfait 4h + 2h avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 96) {
						form_Akeo.setField("Forfait 4h + 2h avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 97) {
						form_Akeo.setField("Forfait 4h + 2h avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait appels illimités vers tous les fixes et mobiles
					if (Integer.parseInt(contract.CommercialOfferModelID) == 53) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 54) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 55) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 98) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 99) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 100) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 101) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 102) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 103) {
						form_Akeo.setField("Forfait appels illimités vers tous les fixes et mobiles avec mobile super premium engagement 12 mois", "Oui");
					}

					//Forfait Tout illimité
					if (Integer.parseInt(contract.CommercialOfferModelID) == 124) {
						form_Akeo.setField("Forfait Tout illimité engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 123) {
						form_Akeo.setField("Forfait Tout illimité engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 122) {
						form_Akeo.setField("Forfait Tout illimité engagement 24 mois", "Oui");
						form_Akeo.setField("Forfait sans mobile ou sans tablette engagement 1 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 125) {
						form_Akeo.setField("Forfait Tout illimité avec mobile engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 126) {
						form_Akeo.setField("Forfait Tout illimité avec mobile engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 127) {
						form_Akeo.setField("Forfait Tout illimité avec mobile premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 128) {
						form_Akeo.setField("Forfait Tout illimité avec mobile premium engagement 12 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 129) {
						form_Akeo.setField("Forfait Tout illimité avec mobile super premium engagement 24 mois", "Oui");
					}
					if (Integer.parseInt(contract.CommercialOfferModelID) == 130) {
						form_Akeo.setField("Forfait Tout illimité avec mobile super premium engagement 12 mois", "Oui");
					}
					// Eighth step: titles[7], adding 72 (352 so far).
					publishProgress();

					//Option
					if (contract.Opt1_IIM != null && !contract.Opt1_IIM.isEmpty()) {
						form_Akeo.setField("Option SMS illimités", "Oui");
					}
					if (contract.Opt2_IIM != null && !contract.Opt2_IIM.isEmpty()) {
						form_Akeo.setField("Option SMS et MMS illimités", "Oui");
					}
					if (contract.Opt3_IIM != null && !contract.Opt3_IIM.isEmpty()) {
						form_Akeo.setField("Option tout internet jusqu'à 200Mo", "Oui");
					}
					if (contract.Opt4_IIM != null && !contract.Opt4_IIM.isEmpty()) {
						form_Akeo.setField("Option tout internet jusqu'à 1Go", "Oui");
					}
					// Ninth step: titles[8], adding 75 (427 so far).
					publishProgress();

					if (mobilePhone.MobilePhoneID.equals("23"))
						form_Akeo.setField("Commande mobile", "Non");
					else
						form_Akeo.setField("Commande mobile", "Oui");

					form_Akeo.setField("Modèle mobile", mobilePhone.Model);

					// The price column follows NbMonth exactly as in the first copy; any other
					// month count leaves the price blank.
					switch (Integer.parseInt(contract.NbMonth)) {
						case 1:
							form_Akeo.setField("Prix mobile", mobilePhone.AmountWithTaxes);
							break;
						case 12:
							form_Akeo.setField("Prix mobile", mobilePhone.AmountWithTaxes12);
							break;
						case 24:
							form_Akeo.setField("Prix mobile", mobilePhone.AmountWithTaxes24);
							break;

					}

					form_Akeo.setField("RIP", contract.RIO);
					form_Akeo.setField("Numéro de mobile actuel", contract.PhoneNumber);

					if (contract.PhoneNumber != "" && !(contract.PhoneNumber.isEmpty()) ) {
						form_Akeo.setField("Conservation du numéro", "Oui");
					} else {
						form_Akeo.setField("Conservation du numéro", "Non");
					}

					// A non-empty PortabilityDate again needs three slash-separated parts for the
					// Jour, Mois and Année fields.
					if (contract.PortabilityDate != "" && !(contract.PortabilityDate.isEmpty()) ) {
						form_Akeo.setField("Date portabilité", "Oui");

						String[]contentPortabilityDate = contract.PortabilityDate.split("/");
						form_Akeo.setField("Jour", contentPortabilityDate[0].toString());
						form_Akeo.setField("Mois", contentPortabilityDate[1].toString());
						form_Akeo.setField("Année", contentPortabilityDate[2].toString());
					} else
						form_Akeo.setField("Date portabilité", "Non");

					if(contract.BillMonthly.equals("1"))
					{
						form_Akeo.setField("Facture mensuelle", "Oui" );
					}
					else
					{
						form_Akeo.setField("Facture mensuelle", "Non" );
					}

					if(contract.BillPaper.equals("1"))
					{
						form_Akeo.setField("Facture papier", "Oui" );
					}
					else
					{
						form_Akeo.setField("Facture papier", "Non");
					}
					form_Akeo.setField("Lieu", customer.City);
					form_Akeo.setField("date", contract.CreationDate);
					// Tenth step: titles[9], adding 80 (507 so far).
					publishProgress();
					readerAkeo.close();

					stamper_Akeo.setFormFlattening(true);
					stamper_Akeo.setFreeTextFlattening(true);
					// Second copy written; the authorization form is built next, from a different
					// template asset.
					stamper_Akeo.close() ;


					//AUTORISATION DE PRELEVEMENT

					PdfReader readerPrel = new PdfReader(activity.getAssets().open("Autorisation2.pdf"));
					// The authorization template's field names are printed first; the same reader
					// is then passed to the stamper.
					AcroFields prel= readerPrel.getAcroFields();
					Set<String> fieldsPrel = prel.getFields().keySet();
					for ( String fieldKey:fieldsPrel )
					{
						System.out.println(fieldKey);
					}
					// Named Autorisation_<CreationDatePDF>.pdf and written into the same folder as
					// the two contract copies.
					StringBuilder sbPdfPrel = new StringBuilder().append("Autorisation_");
					sbPdfPrel.append(contract.CreationDatePDF).append(".pdf");
					PdfStamper stamperPrel = new PdfStamper(readerPrel, new FileOutputStream(Environment.getExternalStorageDirectory()+File.separator + "Akeo"+File.separator+"Clients"+File.separator+"(" +
							customer.CustomerID + ") " + customer.CustomerName + File.separator + contract.CreationDatePDF + File.separator + sbPdfPrel.toString()));
					AcroFields formPrel = stamperPrel.getAcroFields();

					// Payer details come from the customer only when both debit-user names are
					// exactly empty strings; if either one is set, all seven fields come from the
					// debit-user values, blank ones included. A null debit name throws
					// NullPointerException here.
					if (contract.debitUserFirstName.equals("") && contract.debitUserLastName.equals(""))
					{
						// CustomerName fills Nom Prénom in this branch, whereas the other branch
						// joins first and last name with a space.
						formPrel.setField("Nom Prénom", customer.CustomerName);
						formPrel.setField("Adresse 1", customer.AddressCity);
						formPrel.setField("Adresse 2", customer.ComplementaryAdress);
						formPrel.setField("Code postal", customer.Zipcode);
						formPrel.setField("Ville", customer.City);
						formPrel.setField("Numéro de téléphone", customer.PhoneNumber);
						// Lieu repeats the payer's city in both branches.
						formPrel.setField("Lieu", customer.City);
					}
					else
					{
						formPrel.setField("Nom Prénom", contract.debitUserFirstName + " " + contract.debitUserLastName);
						formPrel.setField("Adresse 1", contract.debitUserAddress1);
						formPrel.setField("Adresse 2", contract.debitUserAddress2);
						formPrel.setField("Code postal", contract.debitUserZipcode);
						formPrel.setField("Ville", contract.debitUserCity);
						formPrel.setField("Numéro de téléphone", contract.debitUserPhoneNumber);
						formPrel.setField("Lieu", contract.debitUserCity);
					}

					// Bank code, branch code, account number and key are joined with no separator
					// into a single field.
					String etablissement =contract.BankCode+contract.BranchCode+contract.AccountNumber+contract.AccountKey;
					formPrel.setField("établissement", etablissement);
					// Only the first IBAN group gets the "FR" prefix; groups 2 to 7 and the BIC
					// are copied as stored.
					formPrel.setField("IBAN 1","FR" +  contract.iban1);
					formPrel.setField("IBAN 2", contract.iban2);
					formPrel.setField("IBAN 3", contract.iban3);
					formPrel.setField("IBAN 4", contract.iban4);
					formPrel.setField("IBAN 5", contract.iban5);
					formPrel.setField("IBAN 6", contract.iban6);
					formPrel.setField("IBAN 7", contract.iban7);
					formPrel.setField("BIC", contract.bic);

					// Expects day, abbreviated month name and four-digit year separated by spaces,
					// parsed in the device's default locale, so the month text must be in that
					// locale's form.
					SimpleDateFormat sd=new SimpleDateFormat("dd MMM yyyy");
					Date date;
					try {
						// On ParseException the three date fields stay blank and the form is still
						// written.
						date = sd.parse(contract.CreationDate);
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(date);
						String year = Integer.toString(calendar.get(Calendar.YEAR));
						// Needs a year string of at least four characters; a four-digit year keeps
						// its last two digits.
						year = year.substring(2, 4);

						// The day is printed without a leading zero; the month is Calendar.MONTH
						// plus one because Calendar counts months from 0.
						formPrel.setField("Jour", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
						formPrel.setField("Mois", Integer.toString((calendar.get(Calendar.MONTH)+1)));
						formPrel.setField("Année", year);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Eleventh and last step: titles[10], adding 85, for 592 of 1052.
					publishProgress();
					readerPrel.close();
					// Flattening is applied to the authorization too, so all three output files
					// contain no editable fields.
					stamperPrel.setFormFlattening(true);
					stamperPrel.setFreeTextFlattening(true);
					// Last file closed; reaching here means none of the handlers below ran and
					// failed stays false.
					stamperPrel.close();


				} catch (FileNotFoundException e) {
					// FileNotFoundException is caught ahead of IOException because it is a
					// subclass. All three handlers print the error and set failed, which makes
					// onPostExecute show the error text; files already closed stay on disk.
					e.printStackTrace();
					failed = true;
				} catch (DocumentException e) {
					e.printStackTrace();
					failed = true;
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;

				}

			} catch (IOException e1) {
				// Reached only when the first template asset cannot be opened or read, before any
				// output file has been created.
				e1.printStackTrace();
				failed = true;
			}

			// This always returns null, and onPostExecute runs whether or not the files were
			// written. That is why it checks that the file exists before opening it, and failed.
			return null;

		}

		/**
		 * The values argument is ignored: each call takes the next title and increment, so
		 * publishProgress must not be called more than 16 times, the length of both arrays.
		 */
		protected void onProgressUpdate(Integer... values) {

			// setText(int) resolves the resource id from titles.
			this.textview.setText(titles[index]);
			this.progress.incrementProgressBy(progr[index]);
			// The increment happens after both arrays are read, so the first call uses slot 0.
			index++;

		}


		/**
		 * Runs on the UI thread after doInBackground, whether it succeeded or not. It opens the
		 * first copy if it exists, then writes the final message and swaps the progress views for
		 * the button bar.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// This rebuilds the folder path used in doInBackground and looks for
			// Conseiller_<CreationDatePDF>.pdf, the first copy written, in it. The two paths must
			// stay identical for the file to be found.
			File fileCustomer = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Akeo" + File.separator + "Clients"
					+ File.separator + "("+customer.CustomerID+") "+customer.CustomerName + File.separator
					+contract.CreationDatePDF +File.separator +"Conseiller_"+contract.CreationDatePDF+".pdf");

			// Only existence decides whether the viewer opens, so it also opens when a later step
			// failed after this copy was closed.
			if(fileCustomer.exists() )
			{
				try {
					// Builds a file URI and addresses the intent to one specific external viewer
					// component; if that component is not installed, startActivity throws
					// ActivityNotFoundException and a short toast says so instead.
					Uri path = Uri.fromFile(fileCustomer);
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(path);
					i.setComponent(new ComponentName("com.adobe.reader","com.adobe.reader.AdobeReader"));
					activity.startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "ACROBAT READER n'est pas installé.",Toast.LENGTH_SHORT).show();
				}

			}

			// failed picks the message: the error string, or the first copy's absolute path
			// followed by the reminder and the list of documents to send back.
			if (failed)
				this.textview.setText(R.string.errorMessage);
			else
			this.textview.setText("Pdf créé dans :"+fileCustomer.getAbsolutePath().toString()
					+"\n\n"+"ATTENTION: n'oubliez pas de synchroniser votre contrat."+"\n\n"+"Afin de valider votre contrat, merci de nous retourner les pièces suivantes:"+
					"\n\n"+"-Contrat signé"+"\n"+"-Chèque du montant du terminal choisi"+"\n"+"-Rib"+"\n"+"-Autorisation de prélèvement signée"+"\n"+"-Pièce d’identité du Titulaire de la ligne");

			// LayoutParams height is in pixels, so 375 gives a different on-screen size depending
			// on density; Lin_detail is the outer field set in show_createPdf_dialog.
			ViewGroup.LayoutParams params = Lin_detail.getLayoutParams();
			params.height =375;
			Lin_detail.setLayoutParams(params);
			// GONE removes the sub-header and progress bar from the layout so they take no space;
			// showing the button bar last is what makes OK reachable.
			txt_hunder_header.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);

		}
	}
}
