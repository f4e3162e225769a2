/*
 * Opens a contact's photo stream by the id in the first argument, decodes it with BitmapFactory
 * and returns it as FREBitmapData. The result is null when the context is unavailable, no stream
 * is returned, the bytes don't decode or any step throws.
 */
package com.elsarix.extension.contacts.functions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.utils.ContactsImageHelper;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.FREImageUtils;

import java.io.InputStream;

public class GetContactImageFunction implements FREFunction
{
	public static String TAG = GetContactImageFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREBitmapData bitmapData = null;
		try
		{
			ContactsContext c = (ContactsContext) context;
			if ( c.isAvailable )
			{
				int contactId = args[0].getAsInt();
				
				// The lookup uses the host activity's ContentResolver. A null stream skips
				// decoding and leaves the result null.
				InputStream is = ContactsImageHelper.openPhoto(contactId, context.getActivity().getContentResolver());
				if (is != null)
				{
					// decodeStream returns null for data it cannot decode, which the next check
					// catches.
					Bitmap b = BitmapFactory.decodeStream(is);
					if (b != null)
					{
						bitmapData = FREImageUtils.bitmapToFREBitmapData( b );
					}
				}
				
			}
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return bitmapData;
	}

}
