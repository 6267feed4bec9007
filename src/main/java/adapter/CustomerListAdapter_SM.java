/*
 * Binds Customer objects to customer_list_item rows with no click handlers or filtering, and
 * records on each Customer whether it is a phonebook contact. getView sets the badge and calls
 * QuickContactHelper.addThumbnail_SM for ten-character numbers. It writes isContact as 0 for
 * synchro id 1 rows and for other number lengths, 2 when addThumbnail_SM returns true, and 1 when
 * it returns false. Because isContact is written during binding, only customers whose rows have
 * been drawn carry a current value.
 */
package adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.akeo.akeolib2.R;

import dal.Customer;

import java.util.ArrayList;

import tools.QuickContactHelper;

/**********************************************************************************************************
 * GESTION DES CLIENTS
 * **********************************************************************************************************
 *
 */

public class CustomerListAdapter_SM extends BaseAdapter {
    private Activity activity;
    private ArrayList<Customer> customerList, customerListdeBase;
    private static LayoutInflater inflater = null;
    private String contactid;
    private ContentResolver contentResolver;

    public CustomerListAdapter_SM(Activity a, ArrayList<Customer> d) {
        activity = a;
        customerListdeBase = d;
        // Both fields start as the same list object, and nothing in this class reassigns either of
        // them.
        customerList = customerListdeBase;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the customer's database id, not the position.
        return customerList.get(position).getBddID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.customer_list_item, null);

        LinearLayout lin_contact = (LinearLayout) vi.findViewById(R.id.id_lin_contact);
        LinearLayout lin_info = (LinearLayout) vi.findViewById(R.id.id_lin_info);
        LinearLayout lin_blank = (LinearLayout) vi.findViewById(R.id.id_lin_blank);

        TextView txt_customerID = (TextView) vi.findViewById(R.id.id_txt_customerID);
        TextView txt_customerName = (TextView) vi.findViewById(R.id.id_txt_customer_name);
        TextView txt_adressCity = (TextView) vi.findViewById(R.id.id_txt_adressCity);
        TextView txt_phoneNumber = (TextView) vi.findViewById(R.id.id_txt_phoneNumber);
        QuickContactBadge badge = (QuickContactBadge) vi.findViewById(R.id.id_badge);

        final Customer customer = customerList.get(position);
        // Synchro id 1 hides the badge and sets isContact to 0. The else branch makes the badge
        // visible again, since a recycled row may have hidden it.
        if (customer.getSynchroID() == 1) {
            badge.setVisibility(View.GONE);
            customer.isContact = 0;
        } else {

            badge.setVisibility(View.VISIBLE);

            // Exactly ten characters is required for the phonebook check, and PhoneNumber must not
            // be null here.
            if (customer.PhoneNumber.length() == 10) {
                // Null is passed for both panels, so the helper gets only the activity, the badge
                // and the number.
                QuickContactHelper quickContactHelper = new QuickContactHelper(activity, badge, customer.PhoneNumber, null, null);
                if (quickContactHelper.addThumbnail_SM(activity))
                    customer.isContact = 2;
                else customer.isContact = 1;
            } else {
                // For other lengths the default contact picture is decoded from resources on every
                // bind.
                badge.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_contact_picture));
                customer.isContact = 0;
            }
        }

        txt_customerID.setText("(" + customer.getCustomerID() + ")");
        txt_customerName.setText(customer.getCustomerName());
        // Street and complement go on the first line, and zip and city on a second line after the
        // line break.
        txt_adressCity.setText(customer.getAddressCity() + " " + customer.ComplementaryAdress + "\n" + customer.Zipcode + " " + customer.City);
        txt_phoneNumber.setText(customer.PhoneNumber);

        return vi;
    }

}
