/*
 * Holds the event codes for JSON contact results and formats a contact map as a bare JSON array
 * string, with no wrapping object.
 */
package com.elsarix.extension.contacts.events;

import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;

import java.util.HashMap;

public class ContactsJSONEvent
{

	public static String	GET_CONTACTS_JSON			= "contacts:get:contacts:json";
	public static String	GET_CONTACTS_JSON_ERROR		= "contacts:get:contacts:json:error";

	public static String	GET_CONTACTS_MODIFIED_JSON	= "contacts:get:contacts:modified:json";


	public static String formatForEvent( HashMap<String, Contact> contacts ) throws Exception
	{
		return ContactsJSONHelper.contactsToJSONArray( contacts ).toString();
	}


}
