/*
 * Builds a side navigation menu with a home entry and four collapsible submenus for contracts,
 * order tracking, customers and planning. onCreateView inflates the layout, binds every widget to
 * a field, collapses the submenus, hides the arrow markers and gets the analytics tracker. The
 * single onClick then either toggles a submenu so that at most one stays open, or marks the
 * clicked entry with its arrow, sends an analytics event and asks the host activity to show a new
 * content fragment. onCreateView must run first, because onClick and init_arrow use the fields it
 * fills.
 */
package panel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.dorretor.akeolib.Accueil_smart;
import com.dorretor.akeolib.Welcome_smart;

import pridaDex.GetIndispoProductList;
import pridaDex.GetStopProductList;

import selsaTix.GetContractList;

import lorneVan.GetCustomerList;

import jalbeRix.CustomerPosition;

import talneNo.GetAgenda;
import talneNo.GetReunion;

import tools.Tools;

/**
 * The fragment is its own click listener, so onClick tells apart every registered widget by
 * comparing the clicked view against the fields.
 */
public class PanelFragment extends Fragment implements View.OnClickListener  {
			/**
			 * Top-level headers; clicking one of the last four opens its submenu and closes the
			 * others, while home closes all of them.
			 */
			private TextView menu_accueil;
			private TextView menu_contract;
			private TextView menu_suivicommande;
			private TextView menu_customer;
			private TextView menu_planning;
			
			/**
			 * Submenu containers start GONE, and onClick keeps at most one of them visible.
			 */
			private LinearLayout ss_menu_contract;
			private LinearLayout ss_menu_suivicommande;
			private LinearLayout ss_menu_customer;
			private LinearLayout ss_menu_planning;
			
			private TextView add_contract;
			
			/**
			 * Submenu entries; each click opens one content screen.
			 */
			private TextView ss_unavailable;
			private TextView ss_stopped;
			
			/**
			 * Arrow markers beside entries; init_arrow runs before each is shown, so at most one
			 * is visible at a time.
			 */
			private RelativeLayout arrow_unavailable;
			private RelativeLayout arrow_stopped;
			
			private TextView ss_get_customer;
			private TextView ss_map;
			private TextView ss_get_contract;
			private TextView ss_calendar;
			private TextView ss_agenda;
			
			private RelativeLayout arrow_getCustomer;
			private RelativeLayout arrow_map;
			private RelativeLayout arrow_getContract;
			private RelativeLayout arrow_calendar;
			private RelativeLayout arrow_agenda;
			
			private TextView ss_add_customer;
			/**
			 * Set in onCreateView and null before it; onClick uses it for every navigation event.
			 */
			private Tracker tracker;
		
			
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{
				// attachToRoot is false because the fragment framework attaches the returned view
				// to the container itself.
				View view = inflater.inflate(R.layout.panel_control, container,false);
												
				
				//accueil
				this.menu_accueil = (TextView) view.findViewById(R.id.id_menu_accueil);
				this.menu_accueil.setOnClickListener(this);
				//contract
				this.menu_contract = (TextView) view.findViewById(R.id.id_menu_contract);
				this.ss_menu_contract = (LinearLayout) view.findViewById(R.id.id_submenu_contract);
				// Starting collapsed means the first header click takes the expand branch in
				// onClick.
				this.ss_menu_contract.setVisibility(View.GONE);
				this.add_contract = (TextView) view.findViewById(R.id.id_txt_add_contract); 
				
				this.menu_contract.setOnClickListener(this);
				this.ss_menu_contract.setOnClickListener(this);
					
				//suivi de commande
				this.menu_suivicommande = (TextView) view.findViewById(R.id.id_menu_suivicommande);
				this.ss_menu_suivicommande = (LinearLayout) view.findViewById(R.id.id_submenu_suivicommande);
				this.ss_menu_suivicommande.setVisibility(View.GONE);
				this.ss_unavailable = (TextView) view.findViewById(R.id.id_txt_unavailable);
				this.ss_stopped = (TextView) view.findViewById(R.id.id_txt_stopped);
				
				this.menu_suivicommande.setOnClickListener(this);
				this.ss_unavailable.setOnClickListener(this);
				this.ss_stopped.setOnClickListener(this);
				//purge arrow suivi de commande
				this.arrow_unavailable = (RelativeLayout) view.findViewById(R.id.id_arrow_unavaible);
				this.arrow_stopped = (RelativeLayout) view.findViewById(R.id.id_arrow_stopped);
				
				//customer
				this.menu_customer = (TextView) view.findViewById(R.id.id_menu_customer);
				this.ss_menu_customer = (LinearLayout) view.findViewById(R.id.id_submenu_customer);
				this.ss_menu_customer.setVisibility(View.GONE);
				this.ss_get_customer = (TextView) view.findViewById(R.id.id_txt_get_customer);
				this.ss_map = (TextView) view.findViewById(R.id.id_txt_map);
				this.ss_get_contract = (TextView) view.findViewById(R.id.id_txt_get_contract);
				
				
				this.menu_customer.setOnClickListener(this);
				this.ss_get_customer.setOnClickListener(this);
				this.ss_map.setOnClickListener(this);
				this.ss_get_contract.setOnClickListener(this);
				//purge arrow customer
				this.arrow_getCustomer = (RelativeLayout) view.findViewById(R.id.id_arrow_getCustomer);
				this.arrow_map = (RelativeLayout) view.findViewById(R.id.id_arrow_map);
				this.arrow_getContract = (RelativeLayout) view.findViewById(R.id.id_arrow_getContract);
				
				//planning
				this.menu_planning = (TextView) view.findViewById(R.id.id_menu_planning);
				this.ss_menu_planning = (LinearLayout) view.findViewById(R.id.id_submenu_planning);
				this.ss_menu_planning.setVisibility(View.GONE);
				this.ss_calendar = (TextView) view.findViewById(R.id.id_txt_calendar);
				this.ss_agenda = (TextView) view.findViewById(R.id.id_txt_agenda);
				this.menu_planning.setOnClickListener(this);
				this.ss_calendar.setOnClickListener(this);
				this.ss_agenda.setOnClickListener(this);
				//purge arrow planning
				this.arrow_calendar = (RelativeLayout) view.findViewById(R.id.id_arrow_calendar);
				this.arrow_agenda = (RelativeLayout) view.findViewById(R.id.id_arrow_agenda);
				
				// This call comes after all the arrow lookups, since init_arrow dereferences every
				// arrow field; it starts the menu with no entry marked.
				init_arrow();
				
				//initiate analythics
				EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
				this.tracker = EasyTracker.getTracker();
				return view;
				
				 				
			}
			
			@Override
			public void onSaveInstanceState(Bundle outState) {
				// Adds nothing to the bundle beyond what the superclass stores; open submenus and
				// arrows are not saved, and a rebuilt view starts collapsed.
				super.onSaveInstanceState(outState);
				        
				
				
			}
			
			@Override
			public void onClick(View v) {
				
				// Cancels any animation still attached to a submenu before its visibility changes
				// below, so a panel being hidden is not left animating.
				this.ss_menu_contract.clearAnimation();
				this.ss_menu_suivicommande.clearAnimation();
				this.ss_menu_customer.clearAnimation();
				this.ss_menu_planning.clearAnimation();
				
				// The branches are separate if statements that compare references, so a click runs
				// the branch whose field holds that exact view.
				if(v==menu_accueil)
				{
					// Home collapses every submenu but leaves the arrows as they were, so the last
					// chosen entry stays marked.
					this.ss_menu_contract.setVisibility(View.GONE);
					this.ss_menu_suivicommande.setVisibility(View.GONE);
					this.ss_menu_customer.setVisibility(View.GONE);
					this.ss_menu_planning.setVisibility(View.GONE);
					try {
						// The arguments are category, action, label and value; the label names the
						// screen, and the value is always zero.
						this.tracker.sendEvent("Menu_smart", "click", "accueil", 0L);
			    		Fragment myFragment = new Welcome_smart();
			    		// If the host is any other activity, the event is still sent but the
			    		// content does not change.
			    		if (getActivity() instanceof Accueil_smart) {
			                Accueil_smart fca = (Accueil_smart) getActivity();
			                fca.switchContent(myFragment);
			            }		            			    	
			    	}
			    	catch (Exception e) {
						// Failures are reported as non-fatal through a freshly fetched tracker and
						// printed; the message may be null if the exception has none.
						Tracker myTracker = EasyTracker.getTracker();
		            	myTracker.sendException(e.getMessage(), false);
		            	e.printStackTrace();
		            	
		            }
				}
				
				//page contrat
				if(v==menu_contract)
				{
					// Accordion behaviour: the other three submenus close first, then this one
					// toggles. For example, with customers open, tapping contracts hides customers
					// and shows contracts; tapping contracts again hides it.
					this.ss_menu_suivicommande.setVisibility(View.GONE);	
					this.ss_menu_customer.setVisibility(View.GONE);
					this.ss_menu_planning.setVisibility(View.GONE);
					
					if(this.ss_menu_contract.getVisibility()==View.VISIBLE)
					{
						this.ss_menu_contract.setVisibility(View.GONE);																					
					}
					else{
				
						this.ss_menu_contract.setVisibility(View.VISIBLE);
						// The animation runs only when the submenu expands; collapsing is
						// immediate.
						Tools.anime(getActivity(),this.ss_menu_contract);
					}
				}
				
				if(v==menu_suivicommande)
				{
				
					
					this.ss_menu_contract.setVisibility(View.GONE);
					this.ss_menu_customer.setVisibility(View.GONE);
					this.ss_menu_planning.setVisibility(View.GONE);
					
					// Same toggle as the contract header; the visibility read here is taken after
					// the other submenus were hidden, which does not affect this one.
					if(this.ss_menu_suivicommande.getVisibility()==View.VISIBLE)
					{																						
						this.ss_menu_suivicommande.setVisibility(View.GONE);					}
					else{
				
						this.ss_menu_suivicommande.setVisibility(View.VISIBLE);
						Tools.anime(getActivity(),this.ss_menu_suivicommande);
					}
				}
				
							
				if(v==menu_customer)
				{
					
					this.ss_menu_contract.setVisibility(View.GONE);
					this.ss_menu_suivicommande.setVisibility(View.GONE);
					this.ss_menu_planning.setVisibility(View.GONE);
					
					// Same toggle rule for the customer submenu.
					if(this.ss_menu_customer.getVisibility()==View.VISIBLE)
					{
						this.ss_menu_customer.setVisibility(View.GONE);						
					}
					else{
				
						this.ss_menu_customer.setVisibility(View.VISIBLE);
						Tools.anime(getActivity(),this.ss_menu_customer);
					}
				
				}
				
				
				if(v==menu_planning)
				{
					
					this.ss_menu_contract.setVisibility(View.GONE);
					this.ss_menu_suivicommande.setVisibility(View.GONE);
					this.ss_menu_customer.setVisibility(View.GONE);
					
					
					// Same toggle rule for the planning submenu.
					if(this.ss_menu_planning.getVisibility()==View.VISIBLE)
					{
						this.ss_menu_planning.setVisibility(View.GONE);						
					}
					else{
				
						this.ss_menu_planning.setVisibility(View.VISIBLE);
						Tools.anime(getActivity(),this.ss_menu_planning);
					}
				
				}
				
				
				
				//ss_menu customer
				if(v==ss_get_customer)
				{
					// Clearing all arrows and then showing this one leaves exactly this entry
					// marked; the submenu itself stays open.
					init_arrow();
					this.arrow_getCustomer.setVisibility(View.VISIBLE);
					try {
						this.tracker.sendEvent("Menu_smart", "click", "GetCustomer", 0L);
						// A new fragment is created on every click, so no state from an earlier
						// visit to this screen is carried over.
						Fragment myFragment = new GetCustomerList();
			    		if (getActivity() instanceof Accueil_smart) {
			                Accueil_smart fca = (Accueil_smart) getActivity();
			                fca.switchContent(myFragment);
			            }			            	                		    	
			    	}
			    	catch (Exception e) {
						Tracker myTracker = EasyTracker.getTracker();
		            	myTracker.sendException(e.getMessage(), false);
		            	e.printStackTrace();
		            	
		            }
					
				}
				
				
				if(v==ss_map)
				{
					init_arrow();
					this.arrow_map.setVisibility(View.VISIBLE);
					try {
						this.tracker.sendEvent("Menu_smart", "click", "CustomerPosition", 0L);
						 // Same pattern as the other entries: mark the arrow, log the event, then
						 // switch content if the host is Accueil_smart.
						 Fragment myFragment = new CustomerPosition();			            
						    if (getActivity() instanceof Accueil_smart) {
						        Accueil_smart fca = (Accueil_smart) getActivity();
						        fca.switchContent(myFragment);				        
						    }
			    		
					}
			    	catch (Exception e) {
						Tracker myTracker = EasyTracker.getTracker();
		            	myTracker.sendException(e.getMessage(), false);
		            	e.printStackTrace();
		            	
		            }
				}
								
				
				if(v==ss_get_contract)
				{
					init_arrow();
					this.arrow_getContract.setVisibility(View.VISIBLE);
					try {
						// The label GetContractList lets analytics separate this entry from the
						// customer list entry in the same submenu.
						this.tracker.sendEvent("Menu_smart", "click", "GetContractList", 0L);
				    	Fragment myFragment = new GetContractList();
			    		if (getActivity() instanceof Accueil_smart) {
			                Accueil_smart fca = (Accueil_smart) getActivity();
			                fca.switchContent(myFragment);
			            }			            	                		    	
			    	}
			    	catch (Exception e) {
						Tracker myTracker = EasyTracker.getTracker();
		            	myTracker.sendException(e.getMessage(), false);
		            	e.printStackTrace();
		            	
		            }
					
					
					
				}
				
				
				//ss menu commande
				
												
				if(v==ss_unavailable)
				{
					// Order-tracking entries follow the customer entries: reset the arrows, show
					// their own arrow and switch content.
					init_arrow();
					this.arrow_unavailable.setVisibility(View.VISIBLE);
					try {
						// Event labels match the class of the fragment opened, which keeps
						// analytics reports in line with screens.
						this.tracker.sendEvent("Menu_smart", "click", "GetIndispoProductList", 0L);
					Fragment myFragment = new GetIndispoProductList();
		    		if (getActivity() instanceof Accueil_smart) {
		                Accueil_smart fca = (Accueil_smart) getActivity();
		                fca.switchContent(myFragment);
		            }			            	                		    	
		    	}
		    	catch (Exception e) {
					Tracker myTracker = EasyTracker.getTracker();
	            	myTracker.sendException(e.getMessage(), false);
	            	e.printStackTrace();
	            	
	            }				
				}
				
				
				if(v==ss_stopped)
				{
					init_arrow();
					this.arrow_stopped.setVisibility(View.VISIBLE);
					try {

						// A failure while building or switching GetStopProductList is caught
						// below, so the menu stays usable and the arrow stays shown.
						this.tracker.sendEvent("Menu_smart", "click", "GetStopProductList", 0L);
							Fragment myFragment = new GetStopProductList();
					    		if (getActivity() instanceof Accueil_smart) {
					                Accueil_smart fca = (Accueil_smart) getActivity();
					                fca.switchContent(myFragment);
					            }			            	                		    	
					    	}
					    	catch (Exception e) {
								Tracker myTracker = EasyTracker.getTracker();
				            	myTracker.sendException(e.getMessage(), false);
				            	e.printStackTrace();
				            	
				            }
				}
				
				
				//ss menu planning
				
												
				if(v==ss_calendar)
				{
					// Planning entries use the same sequence; here the calendar entry opens
					// GetReunion, not a class named after the calendar.
					init_arrow();
					this.arrow_calendar.setVisibility(View.VISIBLE);
					try {
						this.tracker.sendEvent("Menu_smart", "click", "GetReunion", 0L);
							Fragment myFragment = new GetReunion();
					    		if (getActivity() instanceof Accueil_smart) {
					                Accueil_smart fca = (Accueil_smart) getActivity();
					                fca.switchContent(myFragment);
					            }			            	                		    	
					    	}
					    	catch (Exception e) {
								Tracker myTracker = EasyTracker.getTracker();
				            	myTracker.sendException(e.getMessage(), false);
				            	e.printStackTrace();
				            	
				            }					
				}
				
				
				if(v==ss_agenda)
				{
					init_arrow();
					this.arrow_agenda.setVisibility(View.VISIBLE);
					try {
						// As in every branch, the event is sent before the fragment is built, so
						// it is logged even if creating or switching the fragment throws.
						this.tracker.sendEvent("Menu_smart", "click", "GetAgenda", 0L);
							Fragment myFragment = new GetAgenda();
					    		if (getActivity() instanceof Accueil_smart) {
					                Accueil_smart fca = (Accueil_smart) getActivity();
					                fca.switchContent(myFragment);
					            }			            	                		    	
					    	}
					    	catch (Exception e) {
								Tracker myTracker = EasyTracker.getTracker();
				            	myTracker.sendException(e.getMessage(), false);
				            	e.printStackTrace();
				            	
				            }
				}
				
			}
			
			
			/**
			 * Hides all seven arrow markers; it is public, but calling it before onCreateView has
			 * bound the arrows would dereference null fields.
			 */
			public void init_arrow() {
				this.arrow_unavailable.setVisibility(View.GONE);
				this.arrow_stopped.setVisibility(View.GONE);
				this.arrow_getCustomer.setVisibility(View.GONE);
				this.arrow_map.setVisibility(View.GONE);
				this.arrow_getContract.setVisibility(View.GONE);
				this.arrow_calendar.setVisibility(View.GONE);
				this.arrow_agenda.setVisibility(View.GONE);
			}
			
			
	}
