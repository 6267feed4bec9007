/*
 * Feeds a spinner with a customer list that starts with a placeholder row whose only content is a
 * prompt label. Row 0 shows just that label, and every later row shows the customer name followed
 * by its ID in parentheses. Each call builds a new black TextView and does not reuse the view
 * passed in.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dal.Customer;

import java.util.ArrayList;

public class SpinnerCustomerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Customer> customerList;

    public SpinnerCustomerAdapter(Context context, int textViewResourceId,
    		ArrayList<Customer> customerList) {
    	this.context = context;
    	
    	// Copies into a new list so the caller's list is not changed; the placeholder sits at
    	// index 0, so 3 customers give 4 rows and real customers start at position 1.
    	ArrayList<Customer> commpleteArray = new ArrayList<Customer>();
    	Customer custom = new Customer();
    	custom.CustomerName = "Liste de vos clients";
    	commpleteArray.add(custom);
    	commpleteArray.addAll(customerList);
        this.customerList = commpleteArray;
    }

    public int getCount(){
       return customerList.size();
    }

    /**
     * Returns the position itself, not the Customer at that position.
     */
    public Object getItem(int i){
    	return i;
    }

    public long getItemId(int i){
       return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
    	Customer customer = customerList.get(i);
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        // Row 0 is the placeholder, whose CustomerID is never set here, so it is shown without the
        // parenthesized ID.
        if (i == 0)
        	label.setText(customer.CustomerName);
        else
        	label.setText(customer.CustomerName+ " ("+customer.CustomerID+")");
       return label;
    }

    public View getDropDownView(int position, View view, ViewGroup viewgroup) {
    	Customer customer = customerList.get(position);
    	TextView label;
        // Drop-down rows get a fixed height of 40 pixels with text centered vertically, unlike the
        // collapsed view built in getView.
        if (position == 0){
        	label = new TextView(context);
            label.setTextColor(Color.BLACK);
            label.setHeight(40);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setText(customer.CustomerName);
        }else{
    	customer = customerList.get(position);
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setHeight(40);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(customer.CustomerName + " ("+customer.CustomerID+")");
        }
       return label;
    }
}
