/*
 * Looks up one contact by the id in the first argument and returns it as a JSON string, or "{}"
 * when the context is unavailable.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;
import com.elsarix.extension.contacts.utils.Errors;

public class GetContactDetailsFunction implements FREFunction
{
	public static String TAG = "GetContactDetailsFunction";

	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject r = null;
		try
		{
			// The id is read before the availability check, so a bad argument throws even when the
			// context is unavailable. The int is widened to long for getContactDetails.
			long contactId = args[0].getAsInt();
			
			String result = "{}";
			
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
				Contact contact = c.controller().getContactDetails(contactId);
				// Any exception from the lookup or the conversion leaves r null, not "{}".
				result = ContactsJSONHelper.convertContactToJSONString( contact );
			}
			
			r = FREObject.newObject(result);
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return r;
	}

}
