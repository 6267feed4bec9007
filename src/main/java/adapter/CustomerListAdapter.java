/*
 * Shows a filterable list of Customer rows and links each row to the device phonebook.
 * customerListdeBase holds the full list passed in, and customerList holds the rows on screen;
 * getFilter swaps customerList between a filtered list and the full one, then asks for a redraw.
 * getView fills each row and shows the contact panels only when the synchro id is not 1 and the
 * phone number has ten characters. It also wires two click handlers: one looks the number up in
 * the contacts provider and opens the match, and the other asks for confirmation and inserts the
 * customer as a new raw contact in one batch.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.akeo.akeolib2.R;

import dal.Customer;

import alreRen.Dialog_Information;

import java.util.ArrayList;

import tools.QuickContactHelper;

/**********************************************************************************************************
 * GESTION DES CLIENTS
 * **********************************************************************************************************
 *
 */

public class CustomerListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * customerListdeBase is the full list from the constructor and is never reassigned.
     * customerList is what the view shows, and it starts as that same object.
     */
    private ArrayList<Customer> customerList, customerListdeBase;
    private static LayoutInflater inflater = null;
    /**
     * Written by the row click handlers, so these fields hold only the most recent lookup and are
     * shared by every row.
     */
    private String contactid;
    private ContentResolver contentResolver;

    public CustomerListAdapter(Activity a, ArrayList<Customer> d) {
        activity = a;
        customerListdeBase = d;
        customerList = customerListdeBase;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Customer itself from the list currently shown, so after filtering a position
        // refers to the filtered list.
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the customer's database id, so it stays tied to the customer when
        // filtering changes the positions.
        return customerList.get(position).getBddID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows keep the visibility and background from their previous customer, which is
        // why both branches below set them explicitly.
        if (convertView == null)
            vi = inflater.inflate(R.layout.customer_list_item, null);

        LinearLayout rel_item = (LinearLayout) vi.findViewById(R.id.id_rel_item);
        LinearLayout lin_contact = (LinearLayout) vi.findViewById(R.id.id_lin_contact);
        LinearLayout lin_info = (LinearLayout) vi.findViewById(R.id.id_lin_info);
        LinearLayout lin_blank = (LinearLayout) vi.findViewById(R.id.id_lin_blank);


        TextView txt_customerID = (TextView) vi.findViewById(R.id.id_txt_customerID);
        TextView txt_customerName = (TextView) vi.findViewById(R.id.id_txt_customer_name);
        TextView txt_adressCity = (TextView) vi.findViewById(R.id.id_txt_adressCity);
        TextView txt_phoneNumber = (TextView) vi.findViewById(R.id.id_txt_phoneNumber);
        QuickContactBadge badge = (QuickContactBadge) vi.findViewById(R.id.id_badge);

        final Customer customer = customerList.get(position);
        // Synchro id 1 rows get the azurin background and hide the badge and all three panels. The
        // else branch makes the badge visible again, because a recycled row may have hidden it.
        if (customer.getSynchroID() == 1) {
            rel_item.setBackgroundResource(R.color.azurin);
            badge.setVisibility(View.GONE);
            lin_contact.setVisibility(View.GONE);
            lin_info.setVisibility(View.GONE);
            lin_blank.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            rel_item.setBackgroundResource(R.color.sousEnteteBackground);
            // Only a number of exactly ten characters gets the contact panel and a
            // QuickContactHelper, which receives the badge, the number and both panels. Any other
            // length shows the default contact picture and the blank panel instead. PhoneNumber
            // must not be null here.
            if (customer.PhoneNumber.length() == 10) {
                lin_blank.setVisibility(View.GONE);
                lin_contact.setVisibility(View.VISIBLE);
                lin_contact.setBackgroundResource(R.color.sousEnteteBackground);
                QuickContactHelper quickContactHelper = new QuickContactHelper(activity, badge, customer.PhoneNumber, lin_info, lin_contact);
                quickContactHelper.addThumbnail(activity);
            } else {
                badge.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_contact_picture));
                lin_contact.setVisibility(View.GONE);
                lin_info.setVisibility(View.GONE);
                lin_blank.setVisibility(View.VISIBLE);
            }

        }
        // The address joins street, complement, zip and city with single spaces, and string
        // concatenation turns a null part into the text null.
        txt_customerID.setText("(" + customer.getCustomerID() + ")");
        txt_customerName.setText(customer.getCustomerName());
        txt_adressCity.setText(customer.getAddressCity() + " " + customer.ComplementaryAdress + " " + customer.Zipcode + " " + customer.City);
        txt_phoneNumber.setText(customer.PhoneNumber);

            // A new listener is set on every bind and replaces the one left by the row's previous
            // customer, so a click always acts on the customer captured in this call.
            lin_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // contactid is one field shared by every row, so it is reset before each
                    // lookup. This keeps a previous row's id from being reused.
                    contentResolver = activity.getContentResolver();
                    // look up the phonebook contact for this customer's number
                    contactid = null;
                    // The number is percent-encoded before it is appended as a path segment of the
                    // phone lookup URI.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            android.net.Uri.encode(customer.PhoneNumber));
                    Cursor phones = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

                    // query can return null, in which case contactid stays null and the not-found
                    // path runs. When several contacts share the number, the loop keeps the _ID of
                    // the last one.
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            phones.getString(phones.
                                    getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                            contactid = phones.getString(phones.
                                    getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        }
                        phones.close();
                    }
                    // No match shows the add panel and hides the info panel, and a match does the
                    // opposite, so the row's panels follow the phonebook as of this click.
                    if(contactid==null){
                        lin_contact.setVisibility(View.VISIBLE);
                        lin_info.setVisibility(View.GONE);
                    }
                    else {
                        lin_contact.setVisibility(View.GONE);
                        lin_info.setVisibility(View.VISIBLE);

                    }
                    // There is no contact in phonebook
                    if(contactid==null){
                        Toast.makeText(activity, "No contact found associated with this number", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Opens the matched contact by appending its id to the Contacts content
                        // URI.
                        Intent intent_contacts = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactid)));
                        activity.startActivity(intent_contacts);
                    }
                }
            });
        lin_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog built from dialog_yes_no with the FullHeightDialog style,
                // and each button handler below dismisses it.
                final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_yes_no);
                TextView txt_question = (TextView) dialog.findViewById(R.id.id_txt_AddContact);
                txt_question.setText("Enregistrer ce client dans vos contacts?");
                Button btn_yes = (Button) dialog.findViewById(R.id.id_btn_yes);
                Button btn_no = (Button) dialog.findViewById(R.id.id_btn_no);
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create a list of ContentProviderOperation objects
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                        // new raw contact without account
                        int rawContactInsertIndex = ops.size();
                        // This insert is first in ops, so rawContactInsertIndex is 0. Each later
                        // insert back-references that index as RAW_CONTACT_ID, which attaches its
                        // data row to the contact created in the same batch, so this must stay the
                        // first operation.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                                .build()
                        );

                        // display name
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, customer.getCustomerName())
                                .build()
                        );

                        // postal address
                        ops.add(ContentProviderOperation.
                                newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, customer.getAddressCity() + " " + customer.ComplementaryAdress + " " + customer.Zipcode + " " + customer.City).build()
                        );

                        // phone number
                        ops.add(ContentProviderOperation.
                                newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, customer.PhoneNumber)
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build());

                        // email address
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Email.DATA, customer.Email)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, "2").build());

                        // applyBatch runs all five inserts against the contacts authority in one
                        // call. On success the yes/no dialog closes and an information dialog
                        // reports the import, while on either caught exception no message is
                        // shown.
                        try {
                            // Apply the operations
                            activity.getContentResolver().
                                    applyBatch(ContactsContract.AUTHORITY, ops);
                            dialog.dismiss();
                            Dialog_Information d_information = new Dialog_Information();
                            d_information.activity = activity;
                            d_information.title = "IMPORTATION";
                            d_information.message = "Importation contact réussie.";
                            d_information.visibilityBtnOk = true;
                            d_information.show_dialog();
                        } catch (RemoteException | OperationApplicationException e) {
                            // import failed: the dialog is just closed
                        }
                        // Runs after both the success and the exception path, so the confirmation
                        // dialog closes whether or not the batch succeeded.
                        dialog.dismiss();
                    }
                });
                // Declining only closes the dialog and writes nothing to the contacts provider.
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return vi;
    }

    /**
     * Each call builds a new Filter. By android.widget.Filter's contract, performFiltering runs on
     * a worker thread and publishResults on the UI thread, so customerList is replaced only on the
     * UI thread.
     */
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                Log.d("SEARCH", "**** PUBLISHING RESULTS for: " + constraint);

                ArrayList<Customer> myData = (ArrayList<Customer>) results.values;
                // An empty result restores the full list instead of showing no rows, so a search
                // like "zz" that matches nobody shows every customer again.
                if (myData.size() != 0) {

                    customerList = myData;
                } else {
                    customerList = customerListdeBase;
                }
                // Needed so the list view re-reads getCount and getView from the newly assigned
                // customerList.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("FILTER", "**** PERFORM FILTERING for: " + constraint);
                // Only results.values is filled, and publishResults reads nothing else.
                ArrayList<Customer> filteredResults = getFilteredResults(constraint);
                FilterResults results = new FilterResults();
                results.values = filteredResults;
                return results;
            }

            private ArrayList<Customer> getFilteredResults(CharSequence constraint) {

                // case-insensitive prefix match on the customer name

                ArrayList<Customer> customers = customerListdeBase;
                // A new list is built on each pass, so customerListdeBase is never changed by
                // filtering.
                ArrayList<Customer> filteredCustomers = new ArrayList<>();


                // Searches customerListdeBase, the full list, so a shorter or cleared search
                // widens the result again. Case is ignored on both sides: with "Martin", "Marie" and
                // "Dupont", "MA" keeps Martin and Marie. getCustomerName() must not return null.
                for (int i = 0; i < customers.size(); i++) {
                    if (customers.get(i).getCustomerName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filteredCustomers.add(customers.get(i));
                    }
                }
                return filteredCustomers;

            }

        };
    }
}
