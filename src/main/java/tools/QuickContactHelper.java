/*
 * Looks up a phone number in the device contacts and shows the matched contact's photo, or a
 * default picture, on a QuickContactBadge. fetchThumbnailId finds the photo id of the first
 * contact matching the number, and fetchThumbnail turns that id into a bitmap. addThumbnail and
 * addThumbnail_SM choose between that bitmap and the bundled default picture, and addThumbnail
 * also switches which of two layouts is visible. getContactIDFromNumber is a separate static
 * lookup that returns a contact id as text.
 */
package tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;

import com.akeo.akeolib2.R;

public final class QuickContactHelper
{
	/**
	 * Single-column projections, so each query returns only the photo id or only the photo bytes.
	 */
	private static final String[] PHOTO_ID_PROJECTION =
		{ ContactsContract.Data.PHOTO_ID };
	private static final String[] PHOTO_BITMAP_PROJECTION = 
		{ ContactsContract.CommonDataKinds.Photo.PHOTO };
	private final ContentResolver contentResolver;
	private final QuickContactBadge badge;
	private final String phoneNumber;
	private LinearLayout lin_info;
	private LinearLayout lin_contact;

	/**
	 * The resolver is fetched once here and reused by every instance query.
	 */
	public QuickContactHelper(Context context,
		QuickContactBadge badge,
		String phoneNumber, LinearLayout lin_info,LinearLayout lin_contact)
	{
		this.badge = badge;
		this.phoneNumber = phoneNumber;
		this.lin_info = lin_info;
		this.lin_contact = lin_contact;
		/* Return the ContentResolver for this Context's package */
		this.contentResolver = context.getContentResolver();
	}

	public void addThumbnail(Context context)
	{
		// A non-null id means at least one contact row matched the number, even one without a
		// photo, and that alone decides which layout is shown.
		Integer thumbnailId = fetchThumbnailId();
		if (thumbnailId != null)
		{
			/* If there is a picture in this contact */
			Bitmap thumbnail = fetchThumbnail(thumbnailId.intValue());
			if (thumbnail != null)
			{
				/* if picture is different to null, put the picture in this place */
				this.badge.setImageBitmap(thumbnail);
			} 
			else
			{
				/* Else get this place the defaut picture */
				Bitmap defaultPicture = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.ic_contact_picture);
				this.badge.setImageBitmap(defaultPicture);
			}
			// For a matched contact the info layout is shown and the contact layout hidden; the
			// else branch does the reverse.
			lin_info.setVisibility(View.VISIBLE);
			lin_contact.setVisibility(View.GONE);
		} 
		else
		{
			/* if no picture in contact, put the defuat picture */
			Bitmap defaultPicture = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.ic_contact_picture);
			
			this.badge.setImageBitmap(defaultPicture);
			lin_info.setVisibility(View.GONE);
			lin_contact.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Checks if we have a image in contact
	 * @param context
	 */
	public boolean addThumbnail_SM(Context context)
	{
		// Returns true when a contact row matched the number, even if only the default picture
		// could be set. Unlike addThumbnail, it leaves both layouts unchanged.
		boolean IsImageContact = true;
		Integer thumbnailId = fetchThumbnailId();
		if (thumbnailId != null)
		{
			/* If there is a picture in this contact */
			Bitmap thumbnail = fetchThumbnail(thumbnailId.intValue());
			if (thumbnail != null)
			{
				/* if picture is different to null, put the picture in this place */
				this.badge.setImageBitmap(thumbnail);
			} 
			else
			{
				/* Else get this place the defaut picture */
				Bitmap defaultPicture = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.ic_contact_picture);
				this.badge.setImageBitmap(defaultPicture);
			}
		
		} 
		else
		{
			/* if no picture in contact, put the defuat picture */
			Bitmap defaultPicture = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.ic_contact_picture);
			this.badge.setImageBitmap(defaultPicture);	
			IsImageContact = false;
		}
		
		return  IsImageContact;
	}
	
	
    /**
     * Get the Contact ID from Contact Number
     */
    public static String getContactIDFromNumber(String contactNumber,Context context) 
    {
        // Encoding keeps characters such as + or spaces from breaking the appended URI path
        // segment.
        contactNumber = Uri.encode(contactNumber);
        String phoneContactID = "";
        Uri uri =  Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,contactNumber);
        Cursor cursor = context.getContentResolver().query(uri, 
                        new String[]{PhoneLookup.DISPLAY_NAME ,PhoneLookup._ID}, null, null, null);
        if (cursor != null) 
        {
            // Every row is walked and each one overwrites the id, so the last matching contact's
            // _ID wins. With no match, or a null cursor, the empty string is returned.
            while(cursor.moveToNext())
            {   
            	cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
            	phoneContactID = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
            }
            
        cursor.close();
        }            
        return phoneContactID ;
    }
    
	private Integer fetchThumbnailId()
	{
		final Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(this.phoneNumber));

	  // Rows are sorted by display name, so repeated lookups of the same number take the same
	  // first row and photo id.
	  final Cursor cursor = this.contentResolver.query(uri, QuickContactHelper.PHOTO_ID_PROJECTION, null,
			                                               null, "display_name ASC");     
		Integer thumbnailId = null;
	  try
		{
			if (cursor.moveToFirst())
			{
				// Only the first matching row is read; its PHOTO_ID becomes the key used by
				// fetchThumbnail.
				thumbnailId = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID)));
			 }
		 }
		 finally
		 {
			 // Closing in finally releases the cursor even when reading the column throws.
			 cursor.close();
		 }
		 return thumbnailId;
	} 

 final Bitmap fetchThumbnail(int thumbnailId)
 {    
   // The photo id is a row id in the Data table, so appending it addresses that single row.
   final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);  
   final Cursor cursor = this.contentResolver.query(uri, QuickContactHelper.PHOTO_BITMAP_PROJECTION, null, null,null);

	 Bitmap thumbnail = null;
	 try
	 {
		 if (cursor.moveToFirst())
		 {
			 // Column 0 is the only projected column, PHOTO. A null blob, or bytes BitmapFactory
			 // cannot decode, leave the result null, and callers then fall back to the default
			 // picture.
			 final byte[] thumbnailBytes = cursor.getBlob(0);
			 if (thumbnailBytes != null)
			 {
				 thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0,
						 thumbnailBytes.length);
				}
		 }
	 }
	 finally
	 {
		 cursor.close();
	 }
	 return thumbnail;
 }
}
