/*
 * Shows one ViewPager page per MobilePhone in the supplied list, inflating mobile_pager_item for
 * each page and filling it with a remote thumbnail, the model name, two descriptions and a price.
 * The price column is chosen from the month count in the shared AkeoLib.contract, so that contract
 * must be set before the pager builds pages. Each page view is added to the pager when
 * instantiated, used directly as the page key, and removed again in destroyItem.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import application.AkeoLib;

import com.akeo.akeolib2.R;

import dal.MobilePhone;

import java.util.ArrayList;

import tools.Tools;
import tools.cache.image.ImageLoader;

public class MobilePagerAdapter extends PagerAdapter {

	private Activity activity;
	/**
	 * Static, so every constructor call replaces it and all instances of this adapter share the
	 * inflater from the most recent activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	private ArrayList<MobilePhone> mobilePhoneList;

	public MobilePagerAdapter(Activity a, ArrayList<MobilePhone> _mobilePhoneList) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mobilePhoneList = _mobilePhoneList;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return mobilePhoneList.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View vi = inflater.inflate(R.layout.mobile_pager_item, null);
		MobilePhone mobilePhone = mobilePhoneList.get(position);
		ImageView img_mobile = (ImageView) vi.findViewById(R.id.id_img_mobile);
		TextView txt_Model = (TextView) vi.findViewById(R.id.id_txt_model);
		TextView txt_ShortDescription = (TextView) vi
				.findViewById(R.id.id_txt_shortDescription);
		TextView txt_Description = (TextView) vi
				.findViewById(R.id.id_txt_description);
		TextView txt_AmountWithTaxes = (TextView) vi
				.findViewById(R.id.id_txt_awt12);
		
		// Builds the thumbnail file name from SupplierModel with spaces turned into underscores,
		// e.g. "Galaxy S3" becomes "Galaxy_S3" and the URL is the urlthumbnails string followed by
		// "Galaxy_S3.png".
		String img = mobilePhone.SupplierModel.replace(" ", "_");
		imageLoader.DisplayImage(activity.getString(R.string.urlthumbnails)
				+ img + ".png", img_mobile);
		txt_Model.setText(mobilePhone.Model);
		txt_ShortDescription.setText(mobilePhone.ShortDescription);
		// Description is first passed through Tools.bbcode and then read as HTML by Html.fromHtml.
		txt_Description.setText(Html.fromHtml(Tools
				.bbcode(mobilePhone.Description)));
		// NbMonth is text and parseInt throws NumberFormatException if it is null or not numeric;
		// for any value other than 1, 12 or 24 the price view keeps whatever text the layout gave
		// it.
		switch (Integer.parseInt(AkeoLib.contract.NbMonth)) {
		case 1:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes + "€");
			break;
		case 12:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes12 + "€");
			break;
		case 24:
			txt_AmountWithTaxes.setText(mobilePhone.AmountWithTaxes24 + "€");
			break;
		default:
			break;
		}
		((ViewPager) collection).addView(vi, 0);
		// The returned view is the key object: isViewFromObject compares it by identity and
		// destroyItem removes it as a View.
		return vi;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		MobilePhone mobilePhone = mobilePhoneList.get(position);
		return mobilePhone.Model;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * No pager state is saved, and restoreState ignores whatever it receives.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

}
