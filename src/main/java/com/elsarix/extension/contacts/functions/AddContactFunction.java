/*
 * Builds a Contact from the object passed as the first argument, asks the context's controller to
 * add it and returns the outcome as a boolean. Names, organisation, emails, phones and addresses
 * are copied one field at a time. The list fields are filled through ContactsFREObjectHelper into
 * the lists the new Contact already holds.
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

public class AddContactFunction implements FREFunction
{
	public static final String  TAG = "AddContactFunction";


	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREObject result = null;
		try
		{
            // Stays false when the context is unavailable, so in that case the caller gets false
            // and the argument is never read.
            boolean   addSuccess = false;
			ContactsContext c = (ContactsContext) context;
			if (c.isAvailable)
			{
                Contact       contact   = new Contact();
                // contactId is read as an int and stored as its decimal text, so 42 becomes "42".
                contact.id = Integer.toString(args[0].getProperty("contactId").getAsInt());

                contact.firstName = args[0].getProperty("firstName").getAsString();
                contact.lastName = args[0].getProperty("lastName").getAsString();
                contact.middleName = args[0].getProperty("middleName").getAsString();
                contact.fullName = args[0].getProperty("fullName").getAsString();

                // title and name are read from this value as from an object. Any exception here
                // ends in the catch, and the function returns null.
                FREObject freOrg = args[0].getProperty("organisation");
                contact.organisationTitle = freOrg.getProperty("title").getAsString();
                contact.organisationName = freOrg.getProperty("name").getAsString();

                // The helper receives contact.emails to fill, and its return value is not used.
                FREArray a = (FREArray)args[0].getProperty("emailAddresses");
                ContactsFREObjectHelper.convertPropertyArray(a, contact.emails );

                a = (FREArray)args[0].getProperty("phoneNumbers");
                ContactsFREObjectHelper.convertPropertyArray(a, contact.phones );

                FREArray addresses = (FREArray)args[0].getProperty("addresses");
                ContactsFREObjectHelper.convertAddressArray(addresses, contact.addresses );

                addSuccess = c.controller().addContact(contact);
			}
			
			result = FREObject.newObject(addSuccess);
		}
		catch (Exception e)
		{
			// On any failure result stays null, so the caller receives null instead of a boolean.
			Errors.handleException( context, e );
		}
		return result;
	}

}
