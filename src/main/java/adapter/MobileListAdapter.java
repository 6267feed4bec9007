/*
 * Binds MobilePhone objects to mobile_list_item rows showing a thumbnail, the model, a short
 * description and a price. The price field is chosen by the month count of the global
 * AkeoLib.contract, so every row shows the price for that same duration. AkeoLib.contract and its
 * NbMonth must therefore be set before the list is drawn.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import application.AkeoLib;

import com.akeo.akeolib2.R;

import dal.MobilePhone;

import java.util.ArrayList;

import tools.cache.image.ImageLoader;

/*****************************************************************************************************************************************************************
 * GESTION DES ARTICLES                                                                                                                                           *
 ******************************************************************************************************************************************************************
 *
 *
 */
public class MobileListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<MobilePhone> mobilePhoneList;
    /**
     * Static, so all instances share it, and each constructor call replaces it with one from its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public MobileListAdapter(Activity a, ArrayList<MobilePhone> d) {
        activity = a;
        mobilePhoneList = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return mobilePhoneList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MobilePhone.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Inflated only when there is no recycled row, and the fields below are rewritten on each
        // bind.
        if (convertView == null)
            vi = inflater.inflate(R.layout.mobile_list_item, null);

        MobilePhone mobilePhone = mobilePhoneList.get(position);

        ImageView img_mobile = (ImageView) vi.findViewById(R.id.id_img_mobile);
        TextView txt_Model = (TextView) vi.findViewById(R.id.id_txt_model);
        TextView txt_ShortDescription = (TextView) vi.findViewById(R.id.id_txt_shortDescription);
        TextView txt_AmountWithTaxes = (TextView) vi.findViewById(R.id.id_txt_awt);

        // SupplierModel must be non-null. Spaces become underscores, so "Model A 2" loads
        // urlthumbnails followed by Model_A_2.png.
        String img = mobilePhone.SupplierModel.replace(" ", "_");
        imageLoader.DisplayImage(activity.getString(R.string.urlthumbnails) + img + ".png", img_mobile);
        txt_Model.setText(mobilePhone.Model);
        txt_ShortDescription.setText(mobilePhone.ShortDescription);
        // price depends on the contract length in months
        switch (Integer.parseInt(AkeoLib.contract.NbMonth)) {
            // NbMonth is parsed as a decimal int, so a non-numeric value throws. A value of 1 uses
            // AmountWithTaxes and 12 or 24 use the matching fields, so "12" shows
            // AmountWithTaxes12 followed by €. Any other count sets no price text in this call.
            case 1:
                txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes + "€");
                break;
            case 12:
                txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes12 + "€");
                break;
            case 24:
                txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes24 + "€");
                break;
        }

        return vi;
    }

}
