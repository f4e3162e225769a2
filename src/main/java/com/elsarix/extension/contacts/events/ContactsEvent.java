/*
 * Holds the string codes for contact events and turns a loaded contact map into the text carried
 * with them. The codes fall into groups for list loading, access, picker outcomes and image
 * saving. formatForEvent wraps the array built by ContactsJSONHelper under a single "contacts"
 * key.
 */
package com.elsarix.extension.contacts.events;

import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.utils.ContactsJSONHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactsEvent
{

	public static String	GET_CONTACTS			= "contacts:get:contacts:basic";
	public static String	GET_CONTACTS_EXTENDED	= "contacts:get:contacts:extended";
	public static String	GET_CONTACTS_MODIFIED	= "contacts:get:contacts:modified";

	public static String	GET_CONTACTS_ERROR		= "contacts:get:contacts:error";

	public static String	ACCESS_GRANTED			= "contacts:access:granted";
	public static String	ACCESS_DENIED			= "contacts:access:denied";

	public static String	CONTACT_SELECTED		= "contacts:contact:selected";

	public static String	CONTACTPICKER_CLOSED	= "contacts:contactpicker:closed";
	public static String	CONTACTPICKER_ERROR		= "contacts:contactpicker:error";
	public static String	CONTACTPICKER_CANCEL	= "contacts:contactpicker:cancel";

	public static String	SAVE_IMAGES_COMPLETE	= "contacts:save:images:complete";
	public static String	SAVE_IMAGES_ERROR		= "contacts:save:images:error";


	/**
	 * Returns an object string of the form {"contacts":[...]}, so listeners read the array from
	 * that key, unlike ContactsJSONEvent, which sends the bare array. Any exception from the
	 * helper passes to the caller.
	 */
	public static String formatForEvent( HashMap<String, Contact> contacts ) throws Exception
	{
		JSONObject obj = new JSONObject();
		obj.put( "contacts", ContactsJSONHelper.contactsToJSONArray( contacts ) );
		return obj.toString();
	}


}
