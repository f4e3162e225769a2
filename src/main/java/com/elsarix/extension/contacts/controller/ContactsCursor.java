/*
 * Reads rows of contact data from a cursor into Contact objects held in a caller-supplied map
 * keyed by contact id. Each row carries a contact id and a MIME type, and the MIME type picks
 * which fields of that Contact the row fills. The basic pass reads names, counts phones and
 * emails, and takes the birthday and photo size. The extended pass also builds the phone, email,
 * date, address, website and messaging lists, and records raw-contact ids. Neither pass closes the
 * cursor, and failures go to Errors.handleException instead of reaching the caller.
 */
package com.elsarix.extension.contacts.controller;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.ContactsContract;

import com.elsarix.extension.contacts.ContactsExtension;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactDate;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.objects.InstantMessageService;
import com.elsarix.extension.contacts.utils.Errors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ContactsCursor
{
    public final static String TAG = "ContactsCursor";


    /**
     * Light pass over the cursor: it fills name fields, the birthday and the image size, and only
     * counts phone and email rows without reading their values.
     */
    public static void processBasicContacts(Cursor contacts, HashMap<String,Contact> map)
    {
        try
        {
            // The do-while body runs on the first row before any moveToNext call, and the loop
            // stops when moveToNext reports there is no next row.
            contacts.moveToFirst();
            do
            {
                // This per-row try lets one bad row be reported while the loop carries on with the
                // next row; the outer try only catches failures outside a row, such as in
                // moveToFirst or moveToNext.
                try
                {
                    String cid    = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID ) );
                    String mime   = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.MIMETYPE ) );
                    // The same map is passed on every row, so it is the only state shared between
                    // rows, and it is how several rows with one contact id build up a single
                    // Contact.
                    Contact contact = ContactsController.getContact( cid, map );

                    // A row holds one kind of data, so exactly one of these branches runs per row,
                    // and rows of any other MIME type are skipped.
                    if (mime.equals( ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ))
                    {
                        contact.prefix = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PREFIX ) );
                        contact.fullName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME ) );
                        contact.firstName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME ) );
                        contact.middleName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME ) );
                        contact.lastName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME ) );
                        contact.suffix = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.SUFFIX ) );
                    }
                    else if (mime.equals( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE ))
                    {
                        // Adds one for each phone row of this contact, so three phone rows raise
                        // the count by three; the number itself isn't read in this pass.
                        contact.phoneCount++;
                    }
                    else if (mime.equals( ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE ))
                    {
                        contact.emailCount++;
                    }
                    else if (mime.equals( ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE ))
                    {
                        int eventType = contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.TYPE ) );
                        // Only the birthday is kept here; other event types are dropped in this
                        // pass.
                        switch (eventType)
                        {
                            case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                                contact.birthday = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.START_DATE ) );
                                break;
                        }
                    }
                    else if (mime.equals( ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE ))
                    {
                        // A row with no photo bytes leaves hasImage and the stored size as they
                        // were; when a contact has several photo rows, the last one with bytes
                        // sets the size.
                        byte[] photo = contacts.getBlob( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Photo.PHOTO ) );
                        if (photo != null)
                        {
                            contact.hasImage = true;

                            InputStream isThumb = new ByteArrayInputStream( photo );

                            // Only the image dimensions are read, not the pixels
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // With inJustDecodeBounds set, no bitmap is returned; only outHeight
                            // and outWidth are filled, and both are -1 if the bytes can't be
                            // decoded.
                            BitmapFactory.decodeStream( isThumb, null, options );
                            contact.imageHeight = options.outHeight;
                            contact.imageWidth = options.outWidth;
                        }
                    }
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                }
            }
            while (contacts.moveToNext());
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

    }


    /**
     * Full pass over the cursor, filling every supported field and list. The lint suppression
     * covers ContactsContract constants newer than the minimum API level, and the timestamp column
     * is guarded at run time below. Labels are built from the activity's resources, so
     * ContactsExtension.context must have an activity.
     */
    @SuppressLint("InlinedApi")
    public static void processExtendedContacts(Cursor contacts, HashMap<String,Contact> map, ContentResolver contentResolver)
    {
        try
        {
            // There is no per-row try here, so an exception on any row ends the whole pass: the
            // remaining rows are not read, and contacts already filled keep their data.
            contacts.moveToFirst();

            do
            {
                String cid = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID ) );
                // The raw-contact id of this row is added to the contact at the end of every
                // iteration.
                String lid = contacts.getString( contacts.getColumnIndex( ContactsContract.Data.RAW_CONTACT_ID ) );
                String mime   = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.MIMETYPE ) );


                Contact contact = ContactsController.getContact( cid, map );

                if (mime.equals( ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ))
                {
                    contact.prefix = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PREFIX ) );
                    contact.fullName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME ) );
                    contact.firstName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME ) );
                    contact.middleName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME ) );
                    contact.lastName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME ) );
                    contact.suffix = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.SUFFIX ) );

                    // The last-updated timestamp column exists only from API 18 (JELLY_BEAN_MR2),
                    // so on older devices modificationDate keeps whatever value it had.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        contact.modificationDate = contacts.getLong( contacts.getColumnIndex( ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP ) );
                    }
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE ))
                {
                    // If a contact has several nickname rows, the last one read wins; the
                    // organisation and note branches overwrite in the same way.
                    contact.nickName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Nickname.NAME ) );
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE ))
                {
                    // IS_PRIMARY is read as text and parsed, so "1" marks the number as primary
                    // and "0" does not.
                    int primary       = Integer.parseInt( contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Phone.IS_PRIMARY ) ) );
                    int typeCode      = contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE ) );
                    String customCode = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Phone.LABEL ) );

                    // For standard type codes this returns the platform's localized label, and for
                    // the custom type it returns customCode.
                    CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel( ContactsExtension.context.getActivity().getResources(), typeCode, customCode );

                    ContactProperty item = new ContactProperty();
                    item.value = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) );

                    item.label     = label.toString();
                    item.isPrimary = (primary != 0);

                    contact.phones.add( item );
                    // The count is reset to the list length, not incremented, so it always equals
                    // the number of phones added to this Contact.
                    contact.phoneCount = contact.phones.size();
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE ))
                {
                    int primary       = Integer.parseInt( contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Email.IS_PRIMARY ) ) );
                    int typeCode      = contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Email.TYPE ) );
                    String customCode = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Email.LABEL ) );

                    CharSequence label = ContactsContract.CommonDataKinds.Email.getTypeLabel( ContactsExtension.context.getActivity().getResources(),typeCode, customCode );

                    ContactProperty item = new ContactProperty();
                    item.value = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Email.ADDRESS ) );
                    item.label     = label.toString();
                    item.isPrimary = (primary != 0);

                    contact.emails.add( item );
                    contact.emailCount = contact.emails.size();
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE ))
                {
                    int typeCode      = contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.TYPE ) );
					// A birthday goes into the single birthday field, and every other event type
					// is added to the dates list with its own label.
					switch (typeCode)
					{
						case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
		                    contact.birthday = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.START_DATE ) );
							break;
							
						default:
							ContactDate date = new ContactDate();
							// TYPE is read again here and equals typeCode, so the label helper
							// sees the same code the switch did.
							date.label 		= event_getTypeLabel(contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.TYPE ) ), contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.LABEL ) ));
							date.dateString = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Event.START_DATE ) );
							
							contact.dates.add( date );
							break;
					}
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE ))
                {
                    contact.organisationName = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Organization.COMPANY ) );
                    contact.organisationTitle = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Organization.TITLE ) );
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE ))
                {
                    Address address = new Address();
					// Every address gets these five properties in this fixed order, and a
					// property's value is null when its column is empty.
					address.properties.add( new ContactProperty("street", (contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.STREET ) )     )) );
					address.properties.add( new ContactProperty("city", (contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.CITY ) )    )) );
					address.properties.add( new ContactProperty("zip", (contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE ) ) )) );
					address.properties.add( new ContactProperty("country", (contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY ) )     )) );
					address.properties.add( new ContactProperty("formatted_address", (contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS ) )     )) );

                    contact.addresses.add( address );
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE ))
                {
                    byte[] photo = contacts.getBlob( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Photo.PHOTO ) );
                    // The !hasImage test means only the first photo row with bytes sets the size,
                    // and later photo rows for the same contact are ignored.
                    if (photo != null && !contact.hasImage)
                    {
                        contact.hasImage = true;

                        InputStream isThumb = new ByteArrayInputStream( photo );

                        // Only the image dimensions are read, not the pixels
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream( isThumb, null, options );
                        contact.imageHeight = options.outHeight;
                        contact.imageWidth = options.outWidth;
                    }
                }
                else if (mime.equals( ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE ))
                {
                    ContactProperty item = new ContactProperty();
					// The helper turns the type code into an English word, or the row's own label
					// for the custom type.
					item.label 		= website_getTypeLabel( contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Website.TYPE )), contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Website.LABEL ))  );
					item.value 		= contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Website.URL ));
					// Parsed the same way as the phone and email IS_PRIMARY values, where nonzero
					// means primary.
					int primary = Integer.parseInt( contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Website.IS_PRIMARY ) ) );
                    item.isPrimary = (primary != 0);

					contact.websites.add( item );
				}
				else if (mime.equals( ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE ))
				{
					InstantMessageService service = new InstantMessageService();
					// For the custom protocol code the label comes from CUSTOM_PROTOCOL; otherwise
					// it is the platform's name for the protocol.
					service.service  = ContactsContract.CommonDataKinds.Im.getProtocolLabel( ContactsExtension.context.getActivity().getResources(), contacts.getInt( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Im.PROTOCOL )), contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL ))  ).toString();
					service.username = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Im.DATA )   );
					contact.instantMessaging.add( service );
				}
				else if (mime.equals( ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE ))
				{
					contact.note = contacts.getString( contacts.getColumnIndex( ContactsContract.CommonDataKinds.Note.NOTE ) );
				}
				// This runs for every row, whatever its MIME type and even with no branch matched,
				// so each raw contact seen for this contact id is passed to addLinkedId.
				contact.addLinkedId( lid );
			}
			while (contacts.moveToNext());
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
	}
	
	


	
	/**
	 * Maps an event type code to a fixed English label, so TYPE_ANNIVERSARY gives "Anniversary".
	 * The custom type returns the caller's label, which may be null, and unknown codes fall back
	 * to "Other", as TYPE_OTHER does.
	 */
	private static String event_getTypeLabel( int type, String label )
	{
		switch (type)
		{
			case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:			return "Anniversary";
			case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY: 				return "Birthday";
			case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM: 				return label;
			case ContactsContract.CommonDataKinds.Event.TYPE_OTHER: 				return "Other";
		}
		return "Other";
	}
	
	/**
	 * Maps a website type code to a fixed English label, so TYPE_FTP gives "FTP". The custom type
	 * returns the row's label, which may be null, and any unlisted code gives "Other".
	 */
	private static String website_getTypeLabel( int type, String label )
	{
		switch (type)
		{
			case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:         		return "Blog";
			case ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM: 		        return label;
			case ContactsContract.CommonDataKinds.Website.TYPE_FTP: 		        return "FTP";
			case ContactsContract.CommonDataKinds.Website.TYPE_HOME: 		        return "Home";
			case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE: 		    return "Homepage";
			case ContactsContract.CommonDataKinds.Website.TYPE_OTHER: 		        return "Other";
			case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE: 		    return "Profile";
			case ContactsContract.CommonDataKinds.Website.TYPE_WORK: 		        return "Work";
		}
		return "Other";
	}

}
