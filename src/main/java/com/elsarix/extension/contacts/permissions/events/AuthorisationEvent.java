/*
 * Holds the authorisation event name and builds its JSON payload. For example,
 * formatForEvent("denied") yields {"status":"denied"}, and a JSON failure yields an empty string.
 */
package com.elsarix.extension.contacts.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{

	public static final String CHANGED = "authorisation:changed";
	
	
	/** 
	 * @param status
	 * @return
	 */
	public static String formatForEvent(String status)
	{
		String result = "";
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("status", status);

			result = json.toString();
		}
		catch (Exception e)
		{}
		
		return result;
	}
	
}
