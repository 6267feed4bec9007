/*
 * Binds Contract objects to contract_list_item rows in the same way as ContractListAdapter, but it
 * never sets row backgrounds, so a recycled row keeps whatever background it already had. Each
 * getView call reuses or inflates a row and fills the ID, customer, offer, model and date text. It
 * then loads a thumbnail through the ImageLoader and picks the status text from bit 0x10 of
 * BinValue.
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
import android.widget.TextView;

import com.akeo.akeolib2.R;

import dal.Contract;

import java.util.ArrayList;

import tools.Tools;
import tools.cache.image.ImageLoader;

/**********************************************************************************************************
 * GESTION DES CONTRATS
 * ***********************************************************************************************************
 *
 */

public class ContractListAdapter_SM extends BaseAdapter {

    private Activity activity;
    private ArrayList<Contract> contractList;
    /**
     * Static and shared by all instances, and each constructor call overwrites it with an inflater
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    private String[] data;

    public ContractListAdapter_SM(Activity a, ArrayList<Contract> d) {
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
        // Gives back the position itself, not the Contract at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Recycled rows arrive still holding the previous contract's values, so each text and
        // image field is set again below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.contract_list_item, null);

        final Contract contract = contractList.get(position);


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


        // Null or empty UrlImgModel falls back to no_image. Otherwise spaces become underscores
        // before urlthumbnails and .png are added, so "New Model" loads New_Model.png.
        if (contract.UrlImgModel != null && !contract.UrlImgModel.isEmpty()) {

            String img = contract.UrlImgModel.replace(" ", "_");
            imageLoader.DisplayImage(activity.getString(R.string.urlthumbnails) + img + ".png", img_mobile);

        } else img_mobile.setImageResource(R.drawable.no_image);

        // add statut
        int binValue = Integer.parseInt(contract.BinValue);
        // BinValue must be a decimal integer string, otherwise parseInt above throws. For example,
        // 48 & 0x10 is 16, which shows Annulé, while 32 & 0x10 is 0 and uses Status.
        if ((binValue & 0x10) == 16) {
            // cancelled contract flag
            txt_status.setText("Annulé");
        } else {
            // A non-empty Status is rendered from Tools.bbcode output as HTML. A null or empty
            // Status shows the waitSynchro text.
            if (contract.Status != null && !contract.Status.isEmpty())
                txt_status.setText(Html.fromHtml(Tools.bbcode(contract.Status)));
            else txt_status.setText(activity.getString(R.string.waitSynchro));
        }

        return vi;
    }



}
