/*
 * Binds a list of Contract objects to rows built from the contract_list_item layout, one row per
 * list element. getView reuses a recycled row when it gets one and tints the row by the contract's
 * synchro id. It then fills the text fields, loads a model thumbnail through the ImageLoader, and
 * takes the status text from one bit of BinValue. The adapter keeps the list it was given rather
 * than a copy, so changes to that list appear once the adapter is refreshed.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akeo.akeolib2.R;

import dal.Contract;

import java.util.ArrayList;

import tools.Tools;
import tools.cache.image.ImageLoader;

/**********************************************************************************************************
 * GESTION DES CONTRATS
 * **********************************************************************************************************
 *
 */

public class ContractListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Contract> contractList;
    /**
     * Static, so all adapter instances share one inflater, and each constructor call replaces it
     * with one taken from its own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    private String[] data;

    public ContractListAdapter(Activity a, ArrayList<Contract> d) {
        activity = a;
        contractList = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return contractList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Contract, so callers get the index
        // back and must look the contract up themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row keeps whatever its previous bind set, so every field below is written on
        // each call to avoid stale data.
        if (convertView == null)
            vi = inflater.inflate(R.layout.contract_list_item, null);

        LinearLayout rel_item = (LinearLayout) vi.findViewById(R.id.id_rel_item);
        LinearLayout lin_status = (LinearLayout) vi.findViewById(R.id.id_lin_status);

        final Contract contract = contractList.get(position);
        // Both branches set both backgrounds, so a recycled row never keeps the previous
        // contract's tint. Synchro id 1 gets azurin and any other value gets the sub-header
        // colour.
        if (contract.getSynchroID() == 1) {
            rel_item.setBackgroundResource(R.color.azurin);
            lin_status.setBackgroundResource(R.color.azurin);
        } else {
            rel_item.setBackgroundResource(R.color.sousEnteteBackground);
            lin_status.setBackgroundResource(R.color.sousEnteteBackground);
        }

        ImageView img_mobile = (ImageView) vi.findViewById(R.id.id_img_mobile);
        TextView txt_customerID = (TextView) vi.findViewById(R.id.id_txt_customerID);
        TextView txt_customerName = (TextView) vi.findViewById(R.id.id_txt_customer_name);
        TextView txt_status = (TextView) vi.findViewById(R.id.id_txt_status);
        TextView txt_creationDate = (TextView) vi.findViewById(R.id.id_txt_creationDate);
        TextView txt_detailOffer = (TextView) vi.findViewById(R.id.id_txt_detailOffer);
        TextView txt_model = (TextView) vi.findViewById(R.id.id_txt_model);


        txt_customerID.setText("(" + contract.ContractID + ")");
        txt_customerName.setText(contract.CustomerName);
        txt_detailOffer.setText(Html.fromHtml(Tools.bbcode(contract.ForfaitTitle)));
        txt_model.setText(contract.Model);
        txt_creationDate.setText(contract.CreationDate);


        // A null or empty UrlImgModel shows the no_image drawable. Otherwise spaces become
        // underscores and the URL is the urlthumbnails string, then the name, then .png, so "Model
        // A" loads Model_A.png.
        if (contract.UrlImgModel != null && !contract.UrlImgModel.isEmpty()) {

            String img = contract.UrlImgModel.replace(" ", "_");
            imageLoader.DisplayImage(activity.getString(R.string.urlthumbnails) + img + ".png", img_mobile);

        } else img_mobile.setImageResource(R.drawable.no_image);

        // add statut
        int binValue = Integer.parseInt(contract.BinValue);
        // BinValue was parsed as a decimal int just above, so a null or non-numeric value throws
        // NumberFormatException. Bit 0x10 marks the contract cancelled: 17 & 0x10 is 16, which
        // shows Annulé, while 3 & 0x10 is 0 and falls through to the status text.
        if ((binValue & 0x10) == 16) {
            // cancelled contract flag
            txt_status.setText("Annulé");
        } else {
            // A non-empty Status is run through Tools.bbcode and rendered as HTML, while a null or
            // empty Status shows the waitSynchro string.
            if (contract.Status != null && !contract.Status.isEmpty())
                txt_status.setText(Html.fromHtml(Tools.bbcode(contract.Status)));
            else txt_status.setText(activity.getString(R.string.waitSynchro));
        }

        return vi;
    }
}
