/*
 * Converts each contact in the controller's current map to an FRE object and returns them together
 * as one array.
 */
package com.elsarix.extension.contacts.functions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.ContactsContext;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsFREObjectHelper;
import com.elsarix.extension.contacts.utils.Errors;
import com.elsarix.extension.contacts.utils.Logger;

import java.util.HashMap;

/**
 *  An array of contacts
 *  
 */
public class GetLoadedContactsFunction implements FREFunction
{
	public static String TAG = "GetLoadedContactsFunction";


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		FREArray r = null;
		
		// This runs outside the try, so an exception here goes to the runtime instead of Errors.
		HashMap<String, Contact> contacts = ( (ContactsContext) context ).controller().getContacts();
		int idx = 0;
		try
		{
			// Starts at length zero and grows by one slot per converted contact, so null
			// conversions leave no gaps. With three contacts and one null, the array has length 2.
			r = FREArray.newArray(idx);
			// Iteration follows HashMap key order, so the array is not sorted by id or name.
			for (String k : contacts.keySet())
			{
				FREObject fo = ContactsFREObjectHelper.convertContactToFREObject( contacts.get(k) );
				if (fo != null)
				{
					r.setLength(idx+1);
					r.setObjectAt( idx, fo );
					idx++;
				}
			}
		}
		catch (Exception e)
		{
			// On a failure partway through the loop, r still holds the entries added so far and is
			// returned.
			Errors.handleException( context, e );
		}
		return r;
	}

}
