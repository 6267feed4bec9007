/*
 * Shows one month of an agenda as a grid of 42 day cells, with Monday as the first column, and
 * lists that month's events in a legend below the grid. initAgenda drives each refresh. It blanks
 * the grid, numbers the days from the weekday of the 1st and stores the month and year in data. It
 * then loads events from the server through CommonTask, or, when offline, from the last array
 * cached by RequestMgr. Both paths end in Exploit_json, which colours the event cells, adds legend
 * rows and caches server arrays. The drawing depends on onCreateView renumbering the cells 1 to
 * 42, and on startDay, data and cellColor being shared fields.
 */
package talneNo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AkeoLib;

import bdd.RequestMgr;

import com.akeo.akeolib2.R;
import com.androidquery.AQuery;
import com.dorretor.akeolib.Accueil;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome;
import com.dorretor.akeolib.Welcome_smart;

import dal.Request;

import alreRen.Dialog_Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cysaLia.I_CommonTask;
import cysaLia.I_Dialog_Common;

import myTask.CommonTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Tools;

/**
 * Acts as the I_CommonTask callback for its own server request, so doPreExecute, onResult, onBdd
 * and onError are how a CommonTask run reports back to this fragment.
 */
public class GetAgenda extends Fragment  implements I_CommonTask {
	
	
	
	private ImageView img_calendrier;
	/**
	 * Request payload built by initAgenda. Its month is 1-based (the Calendar month plus one) and
	 * its year has four digits. Exploit_json reads it back to keep only events of the displayed
	 * month, so a reply arriving after another month was picked is matched against the newer
	 * month.
	 */
	private JSONObject data;
	/**
	 * Begin year of the last event parsed by Exploit_json. It keeps its previous value when the
	 * array is empty, and it decides both whether a server array is cached and whether the offline
	 * warning appears.
	 */
	private int year;
	static final int DATE_DIALOG_ID = 100;
	/**
	 * Spinner shown by doPreExecute and hidden by onResult, onBdd, Exploit_json and the error path
	 * of Exploit_json.
	 */
	private ProgressBar Loading;
	/**
	 * Application context taken in onCreateView; it is used for the network checks and for some
	 * toasts.
	 */
	private Context context;
	private String urlApi;
	private SharedPreferences preferences;
	private AQuery aq;
	/**
	 * Copies of data's year and month, refreshed for every event in Exploit_json. yearToCheck is
	 * also compared with year in the offline branch.
	 */
	private int yearToCheck; 	
	private int monthToCheck;
	private ImageView btn_FullScreen;
	
	/**
	 * Number of blank cells before day 1: 0 when the 1st is a Monday, up to 6 when it is a Sunday.
	 * Day d sits in cell d + startDay. The value is set by initAgenda and reused by Exploit_json,
	 * so events must be drawn after the grid of the same month.
	 */
	private int startDay;
	/**
	 * Shared colour buffer. It holds the header background while cells are reset, then white for
	 * the days of the month, then the colour of the latest event type seen. The legend swatch uses
	 * whatever it holds at that moment.
	 */
	private int cellColor;	
	
	private View view;
	private LinearLayout lin_search;
	private LinearLayout lin_include;
	private LinearLayout lin_detail_calendar;
	private LinearLayout lin_calendar;
	/**
	 * Layout toggled by the weekday switch in initAgenda. It is made visible only when the month's
	 * last day lands on cell 36 or beyond.
	 */
	private LinearLayout lin_6;
	/**
	 * Holds one legend row per drawn event. It is looked up in onActivityCreated and emptied at
	 * the start of every initAgenda.
	 */
	private LinearLayout lin_legende;
	/**
	 * Day cells txt_1 to txt_42, in grid order, seven per week. Each one receives its own number
	 * as view id in onCreateView.
	 */
	private TextView txt_1;
	private TextView txt_2;
	private TextView txt_3;
	private TextView txt_4;
	private TextView txt_5;
	private TextView txt_6;
	private TextView txt_7;
	private TextView txt_8;
	private TextView txt_9;
	private TextView txt_10;
	private TextView txt_11;
	private TextView txt_12;
	private TextView txt_13;
	private TextView txt_14;
	private TextView txt_15;
	private TextView txt_16;
	private TextView txt_17;
	private TextView txt_18;
	private TextView txt_19;
	private TextView txt_20;
	private TextView txt_21;
	private TextView txt_22;
	private TextView txt_23;
	private TextView txt_24;
	private TextView txt_25;
	private TextView txt_26;
	private TextView txt_27;
	private TextView txt_28;
	private TextView txt_29;
	private TextView txt_30;
	private TextView txt_31;
	private TextView txt_32;
	private TextView txt_33;
	private TextView txt_34;
	private TextView txt_35;
	private TextView txt_36;
	private TextView txt_37;
	private TextView txt_38;
	private TextView txt_39;
	private TextView txt_40;
	private TextView txt_41;
	private TextView txt_42;

	
	 @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 // The calendar menu is added only because onCreate calls setHasOptionsMenu(true).
		 super.onCreateOptionsMenu(menu, inflater);
	        inflater.inflate(R.menu.calendar, menu);
	    }
	    
	   
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	       
	        // Handle action bar item clicks here.
	        boolean rep = false;
	        // The calendar item is consumed by opening the month picker. Any other item goes to
	        // the default handling, and that result is returned.
	        switch (item.getItemId()) {
	        case R.id.menu_calendar:
	        	ShowCalendar();
            	rep = true;
	        	break;
	        default:
	        	rep = super.onOptionsItemSelected(item);
	        	break;
	        }	
	        return rep;
	    }
	    
	    
	    private void ShowCalendar(){
	    	// The picker opens on year1/month1, which initAgenda keeps equal to the month
	    	// currently displayed.
	    	DatePickerDialog datePickerDialog=customDatePicker();
            datePickerDialog.show();
	    }
	  //definition de la date d'origine
	 	private int year1=2013,month1=12,day1=1;
	 	/**
	 	 * Stores the picked date with the month still zero-based, the form Calendar uses, so it
	 	 * can be passed straight to initAgenda. The grid is rebuilt only while the picker view
	 	 * passed in is shown. Otherwise only year1, month1 and day1 change.
	 	 */
	 	private DatePickerDialog.OnDateSetListener	mDateSetListener= new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {			
			year1 = selectedYear;
			month1 = selectedMonth;
			day1 = selectedDay;
			if (view.isShown())
			{
				initAgenda(selectedYear, selectedMonth);		
			}
		}
	};
	private TextView txt_titre;
    
    // Sélecteur de date sans le jour (mois et année seulement)
    private DatePickerDialog customDatePicker() {
        // The dialog reports through mDateSetListener and starts on the stored year1, month1 and
        // day1.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                mDateSetListener, year1, month1, day1);
        // Any reflection failure, such as a field that does not exist, is swallowed. The dialog is
        // then returned with the day column still visible.
        try {
            // getDeclaredFields only lists fields declared by the dialog's runtime class itself.
            // The mDatePicker field is looked up there, and the day field inside that picker is
            // then hidden.
            java.lang.reflect.Field[] datePickerDialogFields = dpd.getClass()
                    .getDeclaredFields();
            for (java.lang.reflect.Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField
                            .get(dpd);
                    java.lang.reflect.Field[] datePickerFields = datePickerDialogField
                            .getType().getDeclaredFields();
                    for (java.lang.reflect.Field datePickerField : datePickerFields) {
                        // Either field name is accepted; whichever exists is hidden with GONE, so
                        // only the month and year columns remain.
                        if ("mDayPicker".equals(datePickerField.getName())
                                || "mDaySpinner".equals(datePickerField
                                        .getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (Exception ex) {
        }
        return dpd;
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called at all.
		setHasOptionsMenu(true);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
   	 // Target URL for every CommonTask this fragment starts.
   	 urlApi = getString(R.string.urlApi);
   	 preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        //vue principale du fragment
       view = inflater.inflate(R.layout.common_list, container, false);
       
	   // Title comes from the agenda string resource, upper-cased.
	   getActivity().getActionBar().setTitle(getActivity().getString(R.string.agenda).toUpperCase());
	 	getActivity().getActionBar().setDisplayShowHomeEnabled(false);
	 	getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.menutab_8)));
	 	// lin_include, which holds the agenda item layout with the grid cells, starts hidden. It
	 	// is shown once events have been processed.
	 	lin_include = (LinearLayout) view.findViewById(R.id.id_lin_include);
	 	Loading = (ProgressBar) view.findViewById(R.id.id_progress_loading);
	 	context = getActivity().getApplicationContext(); 
	 	//init layouts
	 	lin_search = (LinearLayout) view.findViewById(R.id.lin_search);
	 	lin_search.setVisibility(View.GONE);
	 	LinearLayout lin_submenu = (LinearLayout) view.findViewById(R.id.id_lin_submenu);
	 	lin_submenu.setVisibility(View.GONE);	
	 	 LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	 	lin_calendar = (LinearLayout)view.findViewById(R.id.id_lin_calendar);
	 	
	 	//affichage du layout du calendrier
	 	 View calendar = li.inflate(R.layout.calendar, container, false);
		 // The calendar layout is attached and then hidden at once. The day cells are looked up in
		 // the whole view tree.
		 lin_calendar.addView(calendar);
		 lin_detail_calendar = (LinearLayout)lin_calendar.findViewById(R.id.id_lin_detail_calendar);
		 lin_calendar.setVisibility(View.GONE);
	 	//affichage du layout de la liste
	 	 View agenda = li.inflate(R.layout.agenda_list_item, container, false);
		 lin_include.addView(agenda);
 
		  
		 lin_6 = (LinearLayout)view.findViewById(R.id.id_lin_6);
			txt_1 = (TextView)view.findViewById(R.id.id_txt_d1);
			txt_1.setText("");
			// setId(n) gives cell n the id n, the key that initAgenda and Exploit_json pass to
			// findViewById. After this call the R.id.id_txt_dN lookups no longer match these
			// cells. The numbering must stay 1 to 42 in grid order for the day arithmetic to hold.
			txt_1.setId(1);
			txt_2 = (TextView)view.findViewById(R.id.id_txt_d2);
			txt_2.setText("");
			txt_2.setId(2);
			txt_3 = (TextView)view.findViewById(R.id.id_txt_d3);
			txt_3.setText("");
			txt_3.setId(3);
			txt_4 = (TextView)view.findViewById(R.id.id_txt_d4);
			txt_4.setText("");
			txt_4.setId(4);
			txt_5 = (TextView)view.findViewById(R.id.id_txt_d5);
			txt_5.setText("");
			txt_5.setId(5);
			txt_6 = (TextView)view.findViewById(R.id.id_txt_d6);
			txt_6.setText("");
			txt_6.setId(6);
			txt_7 = (TextView)view.findViewById(R.id.id_txt_d7);
			txt_7.setText("");
			txt_7.setId(7);	
			txt_8 = (TextView)view.findViewById(R.id.id_txt_d8);
			txt_8.setText("");
			txt_8.setId(8);
			txt_9 = (TextView)view.findViewById(R.id.id_txt_d9);
			txt_9.setText("");
			txt_9.setId(9);
			txt_10 = (TextView)view.findViewById(R.id.id_txt_d10);
			txt_10.setText("");
			txt_10.setId(10);
			txt_11 = (TextView)view.findViewById(R.id.id_txt_d11);
			txt_11.setText("");
			txt_11.setId(11);
			txt_12 = (TextView)view.findViewById(R.id.id_txt_d12);
			txt_12.setText("");
			txt_12.setId(12);
			txt_13 = (TextView)view.findViewById(R.id.id_txt_d13);
			txt_13.setText("");
			txt_13.setId(13);	
			txt_14 = (TextView)view.findViewById(R.id.id_txt_d14);
			txt_14.setText("");
			txt_14.setId(14);
			txt_15 = (TextView)view.findViewById(R.id.id_txt_d15);
			txt_15.setText("");
			txt_15.setId(15);
			txt_16 = (TextView)view.findViewById(R.id.id_txt_d16);
			txt_16.setText("");
			txt_16.setId(16);
			txt_17 = (TextView)view.findViewById(R.id.id_txt_d17);
			txt_17.setText("");
			txt_17.setId(17);
			txt_18 = (TextView)view.findViewById(R.id.id_txt_d18);
			txt_18.setText("");
			txt_18.setId(18);
			txt_19 = (TextView)view.findViewById(R.id.id_txt_d19);
			txt_19.setText("");
			txt_19.setId(19);	
			txt_20 = (TextView)view.findViewById(R.id.id_txt_d20);
			txt_20.setText("");
			txt_20.setId(20);
			txt_21 = (TextView)view.findViewById(R.id.id_txt_d21);
			txt_21.setText("");
			txt_21.setId(21);
			txt_22 = (TextView)view.findViewById(R.id.id_txt_d22);
			txt_22.setText("");
			txt_22.setId(22);
			txt_23 = (TextView)view.findViewById(R.id.id_txt_d23);
			txt_23.setText("");
			txt_23.setId(23);
			txt_24 = (TextView)view.findViewById(R.id.id_txt_d24);
			txt_24.setText("");
			txt_24.setId(24);
			txt_25 = (TextView)view.findViewById(R.id.id_txt_d25);
			txt_25.setText("");
			txt_25.setId(25);	
			txt_26 = (TextView)view.findViewById(R.id.id_txt_d26);
			txt_26.setText("");
			txt_26.setId(26);
			txt_27 = (TextView)view.findViewById(R.id.id_txt_d27);
			txt_27.setText("");
			txt_27.setId(27);
			txt_28 = (TextView)view.findViewById(R.id.id_txt_d28);
			txt_28.setText("");
			txt_28.setId(28);
			txt_29 = (TextView)view.findViewById(R.id.id_txt_d29);
			txt_29.setText("");
			txt_29.setId(29);
			txt_30 = (TextView)view.findViewById(R.id.id_txt_d30);
			txt_30.setText("");
			txt_30.setId(30);
			txt_31 = (TextView)view.findViewById(R.id.id_txt_d31);
			txt_31.setText("");
			txt_31.setId(31);	
			txt_32 = (TextView)view.findViewById(R.id.id_txt_d32);
			txt_32.setText("");
			txt_32.setId(32);
			txt_33 = (TextView)view.findViewById(R.id.id_txt_d33);
			txt_33.setText("");
			txt_33.setId(33);
			txt_34 = (TextView)view.findViewById(R.id.id_txt_d34);
			txt_34.setText("");
			txt_34.setId(34);
			txt_35 = (TextView)view.findViewById(R.id.id_txt_d35);
			txt_35.setText("");
			txt_35.setId(35);
			txt_36 = (TextView)view.findViewById(R.id.id_txt_d36);
			txt_36.setText("");
			txt_36.setId(36);	
			txt_37 = (TextView)view.findViewById(R.id.id_txt_d37);
			txt_37.setText("");
			txt_37.setId(37);
			txt_38 = (TextView)view.findViewById(R.id.id_txt_d38);
			txt_38.setText("");
			txt_38.setId(38);
			txt_39 = (TextView)view.findViewById(R.id.id_txt_d39);
			txt_39.setText("");
			txt_39.setId(39);
			txt_40 = (TextView)view.findViewById(R.id.id_txt_d40);
			txt_40.setText("");
			txt_40.setId(40);
			txt_41 = (TextView)view.findViewById(R.id.id_txt_d41);
			txt_41.setText("");
			txt_41.setId(41);
			txt_42 = (TextView)view.findViewById(R.id.id_txt_d42);
			txt_42.setText("");
			txt_42.setId(42);
	 	
	 	
		//***************************************************************************
   		// on rends invisible le layout de la liste
   		//***************************************************************************

	 	lin_include.setVisibility(View.GONE);
	
	return view;
   
  		     		
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.i("GET", "***********************************************************************************************");
		Log.i("GET", "On Activity CREATE");
		Log.i("GET", "***********************************************************************************************");
    	super.onActivityCreated(savedInstanceState);
       	// Must be found before initAgenda runs, because initAgenda empties it first.
       	lin_legende = (LinearLayout) view.findViewById(R.id.id_lin_legende);
        final Calendar initCal = Calendar.getInstance();
		
     
        // The first load shows the current month. Calendar.MONTH is zero-based, as initAgenda
        // expects.
        initAgenda(initCal.get(Calendar.YEAR), initCal.get(Calendar.MONTH));
	
    }
    
    
    
    /**
     * Redraws the grid for a year and a zero-based month, then starts loading that month's events.
     * Example: initAgenda(2014, 2) draws March 2014 and sends month 3, year 2014.
     */
    private void initAgenda(int initYear , int initMonth){
    	
    	Log.e("PARAM CALENDRIER", "INITYEAR: "+initYear+" INITMONTH: "+initMonth);
    	// Old legend rows are removed here because Exploit_json only appends.
    	lin_legende.removeAllViews();
    	// ** remettre a blanc le calendrier **
    	
    	for(int i = 1 ; i <= 42 ;i++)
		{
    		cellColor =	getActivity().getResources().getColor(R.color.sousEnteteBackground);
			// Works only because onCreateView gave the cells the ids 1 to 42. Every cell,
			// including those outside the month, goes back to empty text, black text and the
			// header background.
			TextView txt_initTextView = (TextView)view.findViewById(i);
    		txt_initTextView.setText("");
    		txt_initTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
    		txt_initTextView.setBackgroundColor(cellColor);
		}
    	    
    			
		//********************************************************************************************************************************************
		// **************   date du 1er du mois pour récupérer le jour de la semaine correspondant  *************** 
        //********************************************************************************************************************************************
    	  Calendar initCalendar = Calendar.getInstance();
          // The calendar is set to the 1st of the month, because the 1st's weekday fixes the
          // column offset.
          initCalendar.set(initYear, initMonth, 1);
           
          Log.e("INITIALISATION CALENDRIER",initCalendar.get(Calendar.YEAR)+" "+initCalendar.get(Calendar.MONTH));
    	
          SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
          SimpleDateFormat day_date = new SimpleDateFormat("EEEEE");
          
          
          
          StringBuilder titleMonthSb = new StringBuilder(month_date.format(initCalendar.getTime()));
          // The month name comes from the default locale; only its first letter is upper-cased,
          // and the rest is kept as formatted.
          titleMonthSb.setCharAt(0, Character.toUpperCase(titleMonthSb.charAt(0)));
          String	titleMonth= titleMonthSb.toString();
          
          // *** mise a jour de la vue mois en cours ***
          TextView txt_month = (TextView) view.findViewById(R.id.id_txt_month);
          txt_month.setText(titleMonth+" "+initCalendar.get(Calendar.YEAR));
          Log.e("TITLE MONTH", titleMonth);
          System.out.println(new SimpleDateFormat("MMMM").format(initCalendar.getTime()));
          
          // Number of days in the month, 28 to 31. It bounds the numbering loop and decides
          // whether lin_6 is shown.
          int numDays = initCalendar.getActualMaximum(Calendar.DATE);
          
          
          
          Calendar cal = (Calendar) initCalendar.clone();
          Log.e("CALENDRIER", cal.get(Calendar.YEAR)+" "+cal.get(Calendar.MONTH));
          // White marks the cells that belong to the displayed month. Both the switch and the
          // numbering loop use it.
          cellColor =	getActivity().getResources().getColor(R.color.white);
          cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
	      int day = cal.get(Calendar.DAY_OF_WEEK);
	  
	   
	      startDay = 0 ;
	      
	      // The weekday of the 1st gives startDay, from 0 for Monday to 6 for Sunday. A month
	      // needs more than 35 cells only when 31 days start on a Saturday (31 + 5 = 36) or at
	      // least 30 days start on a Sunday (30 + 6 = 36). In every other case the last day fits
	      // by cell 35.
	      switch (day) {
	   
	      case Calendar.MONDAY:
	      	txt_1.setText("1");
	      	txt_1.setBackgroundColor(cellColor);
	       	startDay = 0;
	       	 lin_6.setVisibility(View.GONE);
	        	break;
	       
	      case Calendar.TUESDAY:
	      	txt_2.setText("1");
	      	txt_2.setBackgroundColor(cellColor);
	       	startDay = 1;
	       	 lin_6.setVisibility(View.GONE);
	       	break;
	       
	      case Calendar.WEDNESDAY:
	      	txt_3.setText("1");
	      	txt_3.setBackgroundColor(cellColor);
	       	startDay = 2;
	       	 lin_6.setVisibility(View.GONE);
	       	break;
	       
	      case Calendar.THURSDAY:
	      	txt_4.setText("1");
	      	txt_4.setBackgroundColor(cellColor);
	       	startDay = 3;
	       	 lin_6.setVisibility(View.GONE);
	       	break;
	       
	      case Calendar.FRIDAY:
	      	txt_5.setText("1");
	      	txt_5.setBackgroundColor(cellColor);
	       	startDay = 4;
	       	 lin_6.setVisibility(View.GONE);
	       	break;
	       
	      case Calendar.SATURDAY:
	      	txt_6.setText("1");
	      	txt_6.setBackgroundColor(cellColor);
	       	startDay = 5;
	      	if(numDays > 30)
	       		lin_6.setVisibility(View.VISIBLE);
	      	else
	      		 lin_6.setVisibility(View.GONE);
	      	break;
	       
	      case Calendar.SUNDAY:
	      	txt_7.setText("1");
	      	txt_7.setBackgroundColor(cellColor);
	      	startDay = 6;
	      	if(numDays > 29)
		       		lin_6.setVisibility(View.VISIBLE);
		      else
		      		 lin_6.setVisibility(View.GONE);
	      	break;

	      }
	      
	      // Day 1 was placed by the switch, so filling starts at day 2. cellColor still holds white
	      // here.
	      for (int i = 2; i < numDays + 1; i++) {
	         
	      	  try{
		         
		          	  // Day i goes to cell i + startDay. For a month starting on a Wednesday
		          	  // (startDay 2), day 15 lands in cell 17. The highest cell ever reached is 31
		          	  // + 6 = 37.
		          	  TextView txt_initTextView = (TextView)view.findViewById(i+startDay);
		              txt_initTextView.setText(String.valueOf(i));
		              txt_initTextView.setBackgroundColor(cellColor);
		      		}catch (Exception e) {
				
		    			e.printStackTrace();
				}
	      	  
	      	
	         
	      }	
    	
	      // Keeps the picker's starting date in step with the month now displayed.
	      year1=initYear;
	      month1=initMonth;
	      day1=1;	      

  		//********************************************************************************************************************************************
  		// ***************************************  Recherche des informations de l'agenda sur le serveur  ************************************
  		//********************************************************************************************************************************************
  		
  		data = new JSONObject();
  		
  		
  		try
  		{
  			// The month is stored 1-based so that it matches the month Exploit_json derives from
  			// event dates.
  			data.put("month", month1+1);
  			data.put("year", year1);
  					
  		} catch (JSONException e) {
			
			e.printStackTrace();
		}  		
  		
  		// The data source is chosen once, here. Online, the data comes from the server. Offline,
  		// it comes from the cached array. Both paths end in Exploit_json.
  		if (Tools.isNetworkConnected(context))
  		{	
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info du serveur");
			Log.i("GET", "***********************************************************************************************");

  			GetAgendaListToWeb();
  		}
  		else
  		{
			Log.i("GET", "***********************************************************************************************");
			Log.i("GET", "On recupere les info de la BDD");
			Log.i("GET", "***********************************************************************************************");

  			GetAgendaListToBdd();
  		}
    }
    
    //*******************************************************************************************************************************
	//*********************************************** cherche a récupérer les informations de l'agenda en BDD ****************************
	//*******************************************************************************************************************************
    /**
     * * ********************************************************************************************************
     * 
     * 						AGENDA BDD
     * 
     * ********************************************************************************************************
     */
  
	private void GetAgendaListToBdd() {
		
		// On instancie notre classe
	    RequestMgr requestMgr = new RequestMgr(getActivity());
	    // On ouvre la base de données
	    requestMgr.Open();  
	    // on récupère la dernière requête enregistrée via le Mgr
	    Request request = requestMgr.getLastRequestByRequestID("GetAgendaEventByYear", AkeoLib.adviser.AdviserID);
	    // The database is closed right after the read; the code below only uses the returned
	    // Request.
	    requestMgr.Close();
	    
	    // null means nothing is cached yet for this adviser under this request name. The user then
	    // gets a warning dialog instead of events.
	    if (request != null)
	    {		
			try {
    		    		// The cached text is the array that Exploit_json saved, so it goes through
    		    		// the same filtering by displayed month.
    		    		JSONArray jArray = new JSONArray(request.Result);
    		    		Exploit_json(jArray);
					} catch (JSONException e) {
    			
						e.printStackTrace();
    			
						// **** Changement de vue si jamais erreur ****	
					
						Fragment mContent = new Welcome();
		        		
				        // The switch to Welcome happens only when the host is Accueil; in any
				        // other activity the parse error is only printed.
				        if (getActivity() != null && getActivity() instanceof Accueil) {
				            Accueil fca = (Accueil) getActivity();
				            fca.switchContent(mContent);
				        }	    			
	    			
					}
	    }
	    else
	    {
			// Only the OK button acts, and only when the host is Accueil_smart: it then switches
			// to Welcome_smart. The yes and no buttons do nothing.
			new Dialog_Common(getActivity(), "Récupération des données.", getString(R.string.getToWeb), R.drawable.warning, R.color.orange, true, false, false, new I_Dialog_Common() {

				@Override
				public void doBtnYes() {
	
				}

				@Override
				public void doBtnOk() {

					// **** Changement de vue vers le Welcome	
					Fragment mContent = new Welcome_smart();
			        
			        if (getActivity() != null && getActivity() instanceof Accueil_smart) {
			            Accueil_smart fca = (Accueil_smart) getActivity();
			            fca.switchContent(mContent);
			        }
				}

				@Override
				public void doBtnNo() {

				}
			}).show_dialog();
	    }	
	}

    //*******************************************************************************************************************************
	//*********************************************** cherche a récupérer les informations de l'agenda en web *****************************
	//*******************************************************************************************************************************
    /**
     * * ********************************************************************************************************
     * 
     * 						AGENDA WEB
     * 
     * ********************************************************************************************************
     */
  
	private void GetAgendaListToWeb() {
		
		// **** on lance la requête **** 
  	    
  	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
  		
  		// **** on modifie le tableau attendu en parametre de l'appel de la tache en fonction de nos besoins ****
  			
  		nameValuePairs.add(new BasicNameValuePair("action","GetAgendaEventByYear"));
  	    // DATA carries the month/year JSON from initAgenda, so initAgenda must run before this
  	    // request.
  	    nameValuePairs.add(new BasicNameValuePair("DATA", data.toString()));
  	    // The adviser ID, token and version number come from the shared AkeoLib state.
  	    nameValuePairs.add(new BasicNameValuePair("L", AkeoLib.adviser.AdviserID));
  	    nameValuePairs.add(new BasicNameValuePair("SID", AkeoLib.token));
  	    nameValuePairs.add(new BasicNameValuePair("V", Integer.toString(AkeoLib.versionNumber)));
  		
  		// **** CommonTask méthode par défaut avec appel de JSON ****
  			
  	    CommonTask commonTask=new CommonTask(GetAgenda.this, urlApi, nameValuePairs, "GetAgendaEventByYear" , getActivity());
  	    // The task gets this fragment as its I_CommonTask callback, together with
  	    // GetAgendaEventByYear as the request name.
  	    commonTask.execute();
		
	}
    
  //******************************************************************************************************************
	//  **** cette methode est appelée au début pour afficher la roue de chargement ****
  //******************************************************************************************************************
	 @Override
	public void doPreExecute() {

	   	// **** affichage de la roue de chargement****	
	   	 Loading.setVisibility(View.VISIBLE);
		// **** Invisibilité des infos ****			
	  	lin_include.setVisibility(View.GONE);
	  	
	 }
 //******************************************************************************************************************
	// **** cette methode est appelée avec le JSON renvoyé par le serveur ****
 //******************************************************************************************************************
	@Override
	public void onResult(JSONArray jArray) {
	  		   	// *** On rend invisible la roue de chargement ****
		   	Loading.setVisibility(View.GONE);
	    	// Exploit_json shows the list and hides the spinner again when the device is online.
	    	Exploit_json(jArray);	//methode dediée a extraire les informations situées dans le JSON récupéré
	}
//***************************************************************************************************************************************************
	  //***** Dans le cas ou il y a lieu, on va chercher en BDD ****		
//***************************************************************************************************************************************************
	@Override
	public void onBdd() {
	 	// *** On rend invisible la roue de chargement ****

	   	Loading.setVisibility(View.GONE);
        
		// Falls back to the cached array. When nothing is cached, the warning dialog of
		// GetAgendaListToBdd appears.
		GetAgendaListToBdd();		

	}
//***************************************************************************************************************************************************
		  //***** Dans le cas ou il y a eu une erreur et qu'il n'y a pas de résultat****		
//***************************************************************************************************************************************************

	@Override
	public void onError(String msgError) {
		
			// The toast uses the application context. The switch to Welcome happens only when the
			// host is Accueil.
			Toast.makeText(context, msgError, Toast.LENGTH_SHORT).show();

				// **** Changement de vue si jamais erreur ****		
				Fragment mContent = new Welcome();
        
		        if (getActivity() != null && getActivity() instanceof Accueil) {
		            Accueil fca = (Accueil) getActivity();
		            fca.switchContent(mContent);
		        }		
		
	}
	
//***************************************************************************************************************************************************
	  // ***** Extraire les informations situées dans le JSON récupéré *****	
//***************************************************************************************************************************************************
		

	public void Exploit_json(JSONArray detailJArray)
	{
		// Any exception in this block, from bad JSON or an unparsable date, stops the remaining
		// events and the caching step. The catch below then hides the spinner and shows the
		// network error, while cells already coloured keep their colour.
		try {
			for (int j = 0; j < detailJArray.length(); j++) 
			{
				JSONObject detailJObject = detailJArray.getJSONObject(j);
				
				
				// Dates arrive as day/month/year with a time. Example: "05/03/2014 10:00:00" gives
				// day 5 and month 3 (getMonth is zero-based, hence the +1). cal1 then gives the
				// year 2014.
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
			    SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy");
			    
			    Date beginDate = format.parse(detailJObject.getString("BeginDate"));
			    Date endDate = format.parse(detailJObject.getString("EndDate"));
			    int day = beginDate.getDate();
			    int month = beginDate.getMonth()+1;
			    Calendar cal1 = Calendar.getInstance();
				cal1.setTime(beginDate);
				// Overwritten for each event, so after the loop the field holds the last event's
				// year.
				year = cal1.get(Calendar.YEAR);
			    
			    Log.e("DATE", "DATE : "+beginDate.toString()+" day : "+day+" month : "+month+" year : "+cal1.get(Calendar.YEAR));
			   					  	
			    //****************************************************************************************************************
			    // ***** on teste si l'évènement est dans le mois affiché **** ****
					
				monthToCheck = data.getInt("month");	
				yearToCheck = data.getInt("year");
			    
			    // Only events that begin in the displayed month are drawn. An event starting on
			    // the 28th of the previous month and running into this one is skipped entirely,
			    // legend included.
			    if((month == monthToCheck) && (year==yearToCheck))
			    {
			    	int duration = detailJObject.getInt("Duration");
	
			    	
			    	// Marks Duration consecutive cells from the start day, up to the month's last
			    	// day. Example: day 10 with Duration 3 colours days 10, 11 and 12. Zero or a
			    	// negative Duration marks no cell.
			    	for(int i = 0 ; i< duration && day+i <= cal1.getActualMaximum(Calendar.DATE);i++)
					{
			    		int dayToMark =  day+i;
			    		// The cell for day d is d + startDay, as laid out by initAgenda. Example:
			    		// with startDay 4, day 10 is cell 14.
			    		TextView txt_temp = (TextView)view.findViewById(startDay + dayToMark);
	
			    		  	
                        // Event types 1..7 each have a colour. Any other type keeps the colour
                        // left in cellColor by the previous event, or the white set by initAgenda.
                        switch (detailJObject.getInt("ID_AgendaEventType")) {
                        case 1:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_1);

                            break;
                        case 2:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_2);

                            break;
                        case 3:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_3);

                            break;
                        case 4:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_4);

                            break;
                        case 5:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_5);

                            break;
                        case 6:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_6);

                            break;
                        case 7:
                        	cellColor =	getActivity().getResources().getColor(R.color.eventType_7);

                            break;
                        default:
                            break;
                        }
                        
                		//*****************************************************************************************************************************
						// ***** Coloration du jour de l'évènement (s'il est dans la grille) ****
						//*****************************************************************************************************************************
	
                		if (txt_temp != null) {
                			// White text on the event colour. The next initAgenda restores black
                			// text and the header colour.
                			txt_temp.setBackgroundColor(cellColor);
                			txt_temp.setTextColor(getActivity().getResources().getColor(R.color.white));
                		}
					}
			    	//*****************************************************************************************************************************
					// ***** Creation du layout contenant la legende a afficher ****
					//*****************************************************************************************************************************				
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 80); 
					// Each legend row is full width and 80 px high, with its content centred
					// vertically.
					llp.weight=1;
					llp.gravity=Gravity.CENTER_VERTICAL; 
					LinearLayout lin = new LinearLayout(getActivity());
					lin.setOrientation(LinearLayout.HORIZONTAL);
					lin.setLayoutParams(llp);
					
					//*****************************************************************************************************************************
					// ***** Creation de la couleur du point de la legende ****				
					//*****************************************************************************************************************************
					TextView tv2 = new TextView(getActivity());
					// The 60 x 60 px swatch takes cellColor as the marking loop left it. It
					// matches the event's cells whenever that loop ran at least once.
					tv2.setWidth(60);
					tv2.setHeight(60);
					tv2.setBackgroundColor(cellColor);
					lin.addView(tv2);
	
					//*****************************************************************************************************************************
					// ***** Creation du layout pour le texte à afficher pour la legende  ****				
					//*****************************************************************************************************************************
					LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
					// Leaves a 2 px gap between the swatch and the text.
					llp3.setMargins(2, 0, 0, 0);
			
					//*****************************************************************************************************************************
					// ***** Remplissage du texte de la legende ****				
					//*****************************************************************************************************************************
					StringBuilder sb = new StringBuilder();
					
					// Example: Title "Meeting", Duration 1, beginning 05/03/2014, gives "Meeting
					// Le: 05/03/2014". With Duration 3 the text is "Meeting du : 05/03/2014 au :
					// 07/03/2014", and the end is taken from EndDate, not computed from Duration.
					if(duration == 1)
					{
						sb.append(detailJObject.getString("Title")+ " ");	 
						sb.append("Le: "+simpleDate.format(beginDate));
					}
					else
					{
						sb.append(detailJObject.getString("Title")+ " ");	 
						sb.append("du : " + simpleDate.format(beginDate));
						sb.append(" au : "+ simpleDate.format(endDate));
					}
					
					//*****************************************************************************************************************************
					// ***** Creation du texte de la legende ****				
					//*****************************************************************************************************************************				
					TextView tv3 = new TextView(getActivity());
					tv3.setLayoutParams(llp3);
					tv3.setText(sb.toString());
					tv3.setGravity(Gravity.CENTER_VERTICAL);
					tv3.setTextAppearance(getActivity(), R.style.txt_15B_black);
					lin.addView(tv3);
					// Rows are appended in array order, one per drawn event.
					lin_legende.addView(lin);
			    }
		    	
			}
			
		    // The network is checked again here instead of reusing the earlier result. Being
		    // online at this point decides the branch, whichever source the array came from.
		    if(Tools.isNetworkConnected(context))
	    	{
		    		// **** affichage de la liste ****	
		    		
				 	lin_include.setVisibility(View.VISIBLE);
					// **** masquage de la roue de chargement****	
			   		 Loading.setVisibility(View.GONE);
		    	
			   		//***************************************************************************
			   		// ***** Ajout des informations reçues du serveur dans notre BDD ****
			   		//***************************************************************************
			   		Calendar baseCal = Calendar.getInstance();
					int baseYear = baseCal.get(Calendar.YEAR); 
			    // Only an array whose last parsed event begins in the current calendar year is
			    // cached. An empty array leaves year as the previous call set it.
			    if ( year==baseYear)
			    {
					// On instancie notre classe
					RequestMgr requestMgr = new RequestMgr(getActivity());
					// On ouvre la base de données pour écrire dedans
					requestMgr.Open();
					try
					{
						// Removes the earlier entry for this request name and adviser. A failure
						// is printed, and the insert still goes ahead.
						requestMgr.clear("GetAgendaEventByYear",AkeoLib.adviser.AdviserID);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					
					Request request = new Request();
					request.AdviserID = AkeoLib.adviser.AdviserID;
					request.RequestID = "GetAgendaEventByYear";
					request.Request = "";
					// The whole array is stored as received, and GetAgendaListToBdd reads it back
					// unchanged.
					request.Result  = detailJArray.toString();			
					Date cDate = new Date();
					// Both dates get the same timestamp, formatted with a 24-hour clock.
					request.CreationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cDate);
					request.ModificationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cDate);				 
					requestMgr.insertRequest(request);
					requestMgr.Close();
			    }
		    }
		    else
		    {	    
		    	//sans connexion, seule l'année enregistrée en BDD est disponible
		    	
		    	if (year != yearToCheck)
		    	{
		    		// Offline, a mismatch between the last event's year and the displayed year
		    		// only shows this warning; the list stays hidden.
		    		Toast.makeText(getActivity(), "Seul l'année en cours est disponible sans connexion.", Toast.LENGTH_SHORT).show();
		    	}
		    	else
		    	{
			    	// **** affichage de la liste ****	
			    		
					 	lin_include.setVisibility(View.VISIBLE);
						// **** masquage de la roue de chargement****	
				   		 Loading.setVisibility(View.GONE);
		    	}
		    		

		    }
			
		} catch (Exception e)
		{
			e.printStackTrace();

			Loading.setVisibility(View.GONE);
			
			// Every failure in the block, date parsing included, is reported with the network
			// error string.
			Toast.makeText(context, getString(R.string.networkError), Toast.LENGTH_SHORT).show();
		}

	}
	
}
