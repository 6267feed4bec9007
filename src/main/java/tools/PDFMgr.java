/*
 * Builds a progress dialog that fills four PDF contract documents in a background task, then
 * reports where they were written. A separate helper appends bundled pages to a client file.
 * show_createPdf_dialog stores the dialog views in fields and starts Task_generate_pdf, and that
 * task reads those fields again in onPostExecute, so the dialog must be built before the task
 * finishes. The task writes each document under the external storage folder
 * Akeo/Clients/(CustomerID) CustomerName/CreationDatePDF and publishes one progress step per
 * document written. The count of steps then decides between a success message and an error
 * message. concatPDFs stands apart and merges a given file with an asset into one output.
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
import dal.Pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every method uses the Activity passed to the constructor, not this instance, for resources,
 * assets, storage access and starting other activities.
 */
public class PDFMgr extends Activity
{
	/**
	 * Variables
	 */
	private LinearLayout Lin_detail;
	private Activity activity;
	/**
	 * Held as a field so that the finally block in concatPDFs can close the stream even when
	 * merging stops partway through.
	 */
	private FileOutputStream outputStream;
	/**
	 * Set by show_createPdf_dialog and hidden by the task once it finishes.
	 */
	private TextView txt_hunder_header;
	
	/**
	 * Stores the host Activity that every method here uses as its context.
	 */
	public PDFMgr(Activity activity) 
	{
		super();
		this.activity = activity;
	}

	/**
	 * Shows a full-height dialog and starts generating the documents at once, with the OK button
	 * bar hidden until the task ends. The button then closes the dialog and, when the host is
	 * Accueil, replaces its content with a new contract list.
	 */
	public void show_createPdf_dialog() {
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
	    dialog.setContentView(R.layout.dialog_progress_ok);
	    TextView txt_header 	  = (TextView) dialog.findViewById(R.id.id_txt_header);	
	    txt_hunder_header 		  = (TextView) dialog.findViewById(R.id.id_txt_onCard);
	    Lin_detail                = (LinearLayout) dialog.findViewById(R.id.id_lin_img);
  
	    final TextView  txt_msg   = (TextView)dialog.findViewById(R.id.id_txt_AddContact);	
	    final ProgressBar progress= (ProgressBar)dialog.findViewById(R.id.progressBar1);
	    // Starts hidden; onPreExecute makes it visible as soon as the task is executed.
	    progress.setVisibility(View.INVISIBLE);
	    txt_header.setText(activity.getString(R.string.createPdf));
	    txt_hunder_header.setText("");
	    txt_msg.setText(activity.getString(R.string.createPdfNow));
	  
	    final RelativeLayout rel_button = (RelativeLayout) dialog.findViewById(R.id.id_rel_bottom);
	    Button btn_ok = (Button) dialog.findViewById(R.id.id_btn_ok);
	    
	    /* Task to generate the pdf */
	    final Task_generate_pdf task = new Task_generate_pdf(activity,
																													 progress, 
																													 txt_msg,
																													 rel_button,
																													 AkeoLib.customer,
																													 AkeoLib.contract,
																													 AkeoLib.adviser,
																													 AkeoLib.app_MobilePhone);
	    // The customer, contract, adviser and phone are read from the static AkeoLib fields when
	    // the task is built, so later reassignments of those fields do not reach this run.
	    task.execute();
	    
	    btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				/* Return to contract list */		
				Fragment mContent = new GetContractList();

				// Only an Accueil host can switch content; with any other host, pressing OK just
				// closes the dialog.
				if(activity != null && activity instanceof Accueil){
					Accueil fca = (Accueil)activity;
					fca.switchContent(mContent);
				}
			}				
	    });
	    
	    // AsyncTask.execute runs onPreExecute synchronously on this thread, so the button bar is
	    // already hidden and the bar shown before the dialog first appears.
	    dialog.show();
	}
		
	/**
	 * Writes the four documents off the UI thread and reports each finished one through
	 * publishProgress, so the dialog can show a title and advance the bar.
	 */
	private class Task_generate_pdf extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Messages shown after each completed document, in the order the documents are written;
		 * index picks the next one.
		 */
		private final int[] titles = {	R.string.createCustomerPdf,
																	R.string.createAdviserPdf, 
																	R.string.createAkeoPdf,
																	R.string.createPrelevementPdf };
		/**
		 * Progress increments paired with titles. They sum to 200, the bar maximum, so after the
		 * four steps the bar reads 20, 60, 120 and then 200.
		 */
		private final int[] progr  = {20, 40, 60, 80};
		/**
		 * Counts the steps published so far; onPostExecute also uses it as the success test.
		 */
		private int index;
		
		private final Activity parent;
		private final ProgressBar progress;
	    private final TextView textview;
	    private final RelativeLayout relativeLayout;
	    
	    private Customer customer;
	    private Contract contract;
			private Adviser adviser;
			private MobilePhone mobilePhone;
			
	    
	    public Task_generate_pdf(Activity parent,
	                               ProgressBar progress, 
	                               TextView textview,
	                               RelativeLayout rel_bottom,
	                               Customer customer,
	                               Contract contract,
	                               Adviser adviser,
																 MobilePhone mobilePhone)
	    {
	        this.parent = parent;
	        this.progress = progress;
	        this.textview = textview;
	        this.relativeLayout = rel_bottom;
	        this.customer = customer;
					this.contract = contract;
					this.adviser  = adviser;
					this.mobilePhone = mobilePhone;
	    }
	    
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // Hiding the button bar keeps the user from leaving until onPostExecute shows it
	        // again.
	        this.relativeLayout.setVisibility(View.INVISIBLE);
	        this.progress.setVisibility(View.VISIBLE);
	        this.textview.setText(R.string.createPdfNow);
	        int max = 0;
	        for (int p : this.progr) 
	        	max += p;
	        // With the increments 20, 40, 60 and 80 the maximum is 200, so the last step fills the
	        // bar exactly.
	        this.progress.setMax(max);
	        this.index = 0;
	    }
	    
	    @Override
			protected Void doInBackground(Void... params) 
	    {
	    	// Any I/O or PDF error skips all remaining documents at once. The exception is only
	    	// printed, and onPostExecute reports the failure through the missing published steps.
	    	try
	    	{
	    		/**
	    		 * Document customerPDF
	    		 * PdfReader, PdfStamper.
	    		 */
	    		File pathCustomer;
			    StringBuilder sbDirectoryCustomer = new StringBuilder();
			    sbDirectoryCustomer.append("Akeo/Clients/");
			    // With CustomerID 12, CustomerName Name and CreationDatePDF value D, the folder
			    // becomes Akeo/Clients/(12) Name/D relative to external storage.
			    sbDirectoryCustomer.append("("+ customer.CustomerID+") "+customer.CustomerName + "/" + contract.CreationDatePDF);
			    
			    /* Create directory akeoDirectory on sdCard */
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) 
				{
					pathCustomer = new File(Environment.getExternalStorageDirectory(),
							sbDirectoryCustomer.toString());
				} 
				else
				{
					// When external storage is not mounted the cache folder is used here instead,
					// but the output streams below are built from the external storage path in
					// either case.
					pathCustomer = activity.getCacheDir();
				}
				
				if (!pathCustomer.exists()) 
				{	
					// The folder must exist before any FileOutputStream below opens a file in it;
					// mkdirs also creates any missing parent folders.
					pathCustomer.mkdirs();
				}
					
				/*Define directory to pdfCustomer*/
		        StringBuilder sbPdfClient = new StringBuilder();
		        sbPdfClient.append("Client_");
		        // Each file name is a role prefix plus the contract date, for example
		        // Client_D.pdf. A rerun for the same contract truncates and rewrites the earlier
		        // files.
		        sbPdfClient.append(contract.CreationDatePDF+".pdf");
			    /**
			     * Load pdf from assets
			     */
		        PdfReader readerClient 		    = new PdfReader(activity.getAssets().open("Contract2015.pdf"));
		    		// The stamper writes a copy of the bundled template to the output file. Pdf
		    		// receives the stamper and the role name, and its boolean result decides
		    		// whether this step counts.
		    		PdfStamper stamperClient 	    = new PdfStamper(readerClient, new FileOutputStream(
						    Environment.getExternalStorageDirectory()+ File.separator +"Akeo"+File.separator+"Clients"+File.separator+ 
						    "("+ customer.CustomerID+") "+customer.CustomerName + File.separator + contract.CreationDatePDF
						    + File.separator + sbPdfClient.toString()));
		    		
  			  Pdf pdfClient = new Pdf(customer, contract, adviser, mobilePhone);
		    	// A false result publishes nothing, which leaves index short and turns the final
		    	// message into the error text.
		    	if(pdfClient.GetContractPdf(stamperClient, "Client"))
		    		publishProgress();
		    		
		    	//Close pdf
		        readerClient.close();
			    
			    /**
			     * Document adviserPdf
			     * PdfReader, PdfStamper.
			     */
			    StringBuilder sbPdfConseiller = new StringBuilder();
			    sbPdfConseiller.append("Conseiller_");
			    sbPdfConseiller.append(contract.CreationDatePDF+".pdf");
	    
        // Each document opens its own reader and stamper on a fresh asset stream.
        PdfReader readerConseiller 	= new PdfReader(activity.getAssets().open("Contract2015.pdf"));        
        PdfStamper stamperConseiller= new PdfStamper(readerConseiller, new FileOutputStream(
			    		Environment.getExternalStorageDirectory()+File.separator+"Akeo"+File.separator+"Clients"+File.separator+
			    		"("+ customer.CustomerID+") "+customer.CustomerName + File.separator + contract.CreationDatePDF
								+ File.separator + sbPdfConseiller.toString()));  	
				Pdf pdfAdviser = new Pdf(customer, contract, adviser, mobilePhone);	
				// Same template as the client copy, but written for the Conseiller role.
				if(pdfAdviser.GetContractPdf(stamperConseiller, "Conseiller")){
				    publishProgress();
				}
			    		
				// Close pdf
				readerConseiller.close();
			    
			    /**
			     * Document AkeoPdf
			     * PdfReader, PdfStamper.
			     */
			    StringBuilder sbPdfAkeo= new StringBuilder();
			    sbPdfAkeo.append("AKEO_");
			    sbPdfAkeo.append(contract.CreationDatePDF+".pdf");
			    
			    PdfReader readerAkeo 		= new PdfReader(activity.getAssets().open("Contract2015.pdf"));
			    PdfStamper stamperAkeo 	= new PdfStamper(readerAkeo, new FileOutputStream(
			    		Environment.getExternalStorageDirectory()+File.separator +"Akeo"+File.separator+"Clients"+File.separator+
			    		"("+ customer.CustomerID+") "+customer.CustomerName	+ File.separator + contract.CreationDatePDF
					    + File.separator + sbPdfAkeo.toString()));
	    		
					Pdf pdfAkeo = new Pdf(customer, contract, adviser, mobilePhone);	
					// Third copy of the same template, written for the Akeo role.
					if(pdfAkeo.GetContractPdf(stamperAkeo, "Akeo")){
						publishProgress();
					}
						
					// Close pdf
					readerAkeo.close();	    
				    
				/**
				 * 
				 * Document PrelevementPdf
				 * PdfReader, PdfStamper.
				 */
				StringBuilder sbPdfPrel= new StringBuilder();
				sbPdfPrel.append("Autorisation_");
				sbPdfPrel.append(contract.CreationDatePDF+".pdf");
					
				// The authorisation document uses a different template and calls
				// GetPrelevementPdf, which takes no role argument.
				PdfReader readerPrel 	  = new PdfReader(activity.getAssets().open("Autorisation2.pdf"));
				PdfStamper stamperPrel 	= new PdfStamper(readerPrel, new FileOutputStream(
			    		Environment.getExternalStorageDirectory()+File.separator +"Akeo"+File.separator+"Clients"+File.separator+
			    		"("+ customer.CustomerID+") "+customer.CustomerName	+ File.separator + contract.CreationDatePDF
					    + File.separator + sbPdfPrel.toString()));
				
				Pdf pdfPrel = new Pdf(customer, contract,adviser,mobilePhone);	
				if(pdfPrel.GetPrelevementPdf(stamperPrel)){
					publishProgress();
				}
					
				//Close pdf
				readerPrel.close();
			    
	    	} 
	    	catch (FileNotFoundException e) 
	    	{
	    		e.printStackTrace();
			} 
	    	catch (DocumentException e) 
	    	{
	    		e.printStackTrace();
			}
	    	catch (IOException e) 
	    {
	    	e.printStackTrace();
	    }
	    	
	    	// Always returns null; results reach the UI through publishProgress and the index
	    	// field.
	    	return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    	// Runs on the UI thread once per publishProgress call. index moves in step with the
	    	// documents, so the first call shows the customer title and adds 20 to the bar.
	    	this.textview.setText(this.titles[this.index]);
	    	this.progress.incrementProgressBy(this.progr[this.index]);

	    	this.index++;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	    	super.onPostExecute(result);
	    	
	    	// Rebuilds the client file path from the same parts doInBackground used. It must match
	    	// that path exactly for the check and the viewer to find the file.
	    	File fileCustomer = new File(Environment.getExternalStorageDirectory()+File.separator +
	  				"Akeo"+File.separator+"Clients"+	File.separator+"(" + customer.CustomerID+ ") " +customer.CustomerName+
	  				File.separator+ contract.CreationDatePDF + File.separator + "Client_"+contract.CreationDatePDF+".pdf");	
	    	
	    		// The viewer is started whenever the client file exists, whatever happened to the
	    		// later documents.
	    		if(fileCustomer.exists())
	    		{
	    			try
	    			{
	    				Uri path = Uri.fromFile(fileCustomer);
	    				Intent i = new Intent();
	    				i.setAction(android.content.Intent.ACTION_VIEW);
	    				i.setData(path);
	    				// Targets one fixed viewer component. If that app is absent, startActivity
	    				// throws ActivityNotFoundException and a toast is shown instead.
	    				i.setComponent(new ComponentName("com.adobe.reader","com.adobe.reader.AdobeReader"));
	    				activity.startActivity(i);
	    			}
	    			catch (ActivityNotFoundException e) 
	    			{            
	    				Toast.makeText(activity, "ACROBAT READER n'est pas installé.", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    	// Each of the four documents publishes once when written, so fewer updates mean a failure.
	    	if (index < titles.length)
	    		textview.setText(R.string.errorMessage);
	    	else
	        textview.setText("Pdf créé dans :" + fileCustomer.getAbsolutePath().toString()+
	        		"\n\nATTENTION: n'oubliez pas de synchroniser votre contrat."+
	        		"\n\nAfin de valider votre contrat, merci de nous retourner les pièces suivantes:"+
	        		"\n\n-Contrat signé"+ 
	        		"\n-Chèque du montant du terminal choisi"+							
	        		"\n-Rib\n-Mandat de prélèvement signée"+
	        		"\n-Pièce d’identité du Titulaire de la ligne");
	        
	        // Sets the detail area to a fixed 375, in pixels, since LayoutParams heights are given
	        // in pixels.
	        ViewGroup.LayoutParams params = Lin_detail.getLayoutParams();
			params.height = 375;
			Lin_detail.setLayoutParams(params);
			
			// Lin_detail and txt_hunder_header are outer-class fields set in
			// show_createPdf_dialog, which is why that method must build the dialog before the
			// task ends.
			txt_hunder_header.setVisibility(View.GONE);
			this.progress.setVisibility(View.GONE);
	        // Showing the button bar again lets the user press OK and go back to the contract
	        // list.
	        this.relativeLayout.setVisibility(View.VISIBLE);
	    }  
	}
	
	/**
	 * Concatenate all descriptive documents of a client in one pdf
	 * @param customerFile client
	 * @param AkeoFile     Empty
	 */
	public void concatPDFs(File customerFile, File AkeoFile){
		// Merges customerFile, followed by the bundled Autorisation.pdf, into
		// Akeo/Clients/Client_Merge.pdf, with one output page per source page.
		Document document 		      = new Document();
		// The name is fixed, so each call replaces the previous merged file.
		String mergeName = "Client_"+"Merge.pdf";
		
		try 
		{
			File extStore    = Environment.getExternalStorageDirectory();
			List<InputStream> pdfs = new ArrayList<InputStream>();
			pdfs.add(new FileInputStream(customerFile));
			
			// The order in which streams are added sets the page order: customer pages first, then
			// the asset's pages.
			pdfs.add(activity.getAssets().open("Autorisation.pdf"));
			
			// The Akeo/Clients folder must already exist, because FileOutputStream does not create
			// missing folders.
			File file = new File(Environment.getExternalStorageDirectory()+ File.separator +"Akeo"+File.separator+
					"Clients"+File.separator+mergeName);
			// Create the outputstream
			outputStream = new FileOutputStream(file);
			List<PdfReader> readers = new ArrayList<PdfReader>();
			int totalPages = 0;
			Iterator<InputStream> iteratorPDFs = pdfs.iterator();
			
			// Create Readers for the pdfs.
			while (iteratorPDFs.hasNext()) 
			{
				InputStream pdf = iteratorPDFs.next();
				// Each stream is parsed in full here, so an unreadable input fails before the
				// output document is opened.
				PdfReader pdfReader = new PdfReader(pdf);
				readers.add(pdfReader);
				totalPages += pdfReader.getNumberOfPages();
			}
			// Create a writer for the outputstream
			PdfWriter writer = PdfWriter.getInstance(document, outputStream);
			// Open document.
			document.open();
			BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252, false);
			// Contain the pdf data.
			PdfContentByte cb = writer.getDirectContent();
			PdfImportedPage page; 
			int currentPageNumber = 0;
			int pageOfCurrentReaderPDF = 0;
	
			// Loop through the PDF files and add to the output.
			Iterator<PdfReader> iteratorPDFReader = readers.iterator();
			// Source page numbers start at 1, so the counter is raised before each import. With 3
			// customer pages and 2 asset pages, pages 1 to 3 and then 1 to 2 are imported, giving
			// 5 output pages.
			while (iteratorPDFReader.hasNext()) 
			{
				PdfReader pdfReader = iteratorPDFReader.next();
				// Create a new page in the target for each source page.
				while (pageOfCurrentReaderPDF < pdfReader.getNumberOfPages())
				{
					// newPage starts a blank target page and addTemplate draws the imported page
					// at the origin, so the output page size follows the Document default, not the
					// source page.
					document.newPage();
					pageOfCurrentReaderPDF++;
					currentPageNumber++;
					page = writer.getImportedPage(pdfReader,pageOfCurrentReaderPDF);
					cb.addTemplate(page, 0, 0);
				}
				// Reset so that the next reader is read again from its first page.
				pageOfCurrentReaderPDF = 0;
			}
			// Flushing before closing the document pushes all written page data into the file.
			outputStream.flush();
			document.close();
			outputStream.close();
		} 
		
		catch (Exception e) 
		{
			// Any failure is printed and not rethrown; the finally block still closes whatever was
			// opened.
			e.printStackTrace();
		} 
		finally
		{
			// Closes the document only when the try block failed before its own close.
			if (document.isOpen())
				document.close();
			
			try 
			{
				if (outputStream != null)
					outputStream.close();
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
		}
	}
}
