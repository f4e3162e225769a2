/*
 * Plain data holder for one contact, filled through its public fields and read by the JSON and FRE
 * helpers. The string constants are the property keys those helpers write. addLinkedId keeps
 * linked ids unique and distinct from the contact's own id. validContact decides whether a contact
 * is serialized at all: the helpers return null for a contact that fails it.
 */
package com.elsarix.extension.contacts.objects;

import java.util.ArrayList;

public class Contact
{
	
	public static final String TAG = "Contact";
	
	//
	// Static Properties
	//
	
	public static final String CONTACT_ID		= "contactId";		
	
	public static final String PREFIX 			= "prefix";
	public static final String FIRST_NAME		= "firstName";
	public static final String MIDDLE_NAME		= "middleName";
	public static final String LAST_NAME		= "lastName";
	public static final String FULL_NAME		= "fullName";
	public static final String NICKNAME			= "nickName";
	public static final String SUFFIX			= "suffix";
	public static final String BIRTHDAY 		= "birthday";
	public static final String NOTE 			= "note";
	
	/**
	 * Stored separately from the phones and emails lists and written out as set, so they need not
	 * match the list sizes.
	 */
	public static final String PHONE_COUNT		= "phoneCount";
	public static final String EMAIL_COUNT		= "emailCount";
	
	public static final String EMAILS			= "emailAddresses";
	public static final String PHONES			= "phoneNumbers";
	public static final String ADDRESSES 		= "addresses";
	public static final String ORGANISATION 	= "organisation";

	public static final String DATES			= "dates";
	public static final String WEBSITES			= "websites";	
	public static final String INSTANTMESSAGING	= "instantMessaging";
	
	public static final String HASIMAGE			= "hasImage";
	public static final String IMAGEWIDTH		= "imageWidth";
	public static final String IMAGEHEIGHT		= "imageHeight";
	
	public static final String CREATIONDATE		= "creationDate";
	public static final String MODIFICATIONDATE	= "modificationDate";
	
	public static final String ACCOUNT_NAME		= "accountName";
	public static final String LINKED_IDS		= "linkedIds";

	
	
	public String  id;
	
	public String  prefix;
	public String  firstName;
	public String  middleName;
	public String  lastName;
	public String  fullName;
	public String  nickName;
	public String  suffix;
	public String  birthday;
	/**
	 * The note and organisation fields default to an empty string, while the name fields default
	 * to null, so the serialized note and organisation values are strings unless a caller sets
	 * them to null.
	 */
	public String  note = "";
	
	public int phoneCount = 0;
	public int emailCount = 0;
	
	public String organisationName = "";
	public String organisationTitle = "";
	
	public boolean hasImage = false;
	public int imageWidth = 0;
	public int imageHeight = 0;
	
	/**
	 * Zero means unset: ContactsJSONHelper leaves either date out of the JSON when it is 0.
	 */
	public long creationDate = 0;
	public long modificationDate = 0;

	public ArrayList<ContactProperty> emails = new ArrayList<ContactProperty>();
	public ArrayList<ContactProperty> phones = new ArrayList<ContactProperty>();
	public ArrayList<Address> addresses = new ArrayList<Address>();
	public ArrayList<ContactDate> dates = new ArrayList<ContactDate>();
	public ArrayList<ContactProperty> websites = new ArrayList<ContactProperty>();
	public ArrayList<InstantMessageService> instantMessaging = new ArrayList<InstantMessageService>();
	/**
	 * Public, so only additions made through addLinkedId are checked for duplicates and for the
	 * contact's own id.
	 */
	public ArrayList<String> linkedIds = new ArrayList<String>();
	
	
	public Contact()
	{
		
	}
	
	
	/**
	 * Adds the id unless it is already linked or is this contact's own id
	 * @param id
	 */
	public void addLinkedId( String id )
	{
		// Linear scan over the existing ids, so each addition costs time in proportion to the list
		// length.
		boolean added = false;
		for (int i=0; i<linkedIds.size(); ++i)
		{
			// The id parameter must not be null, because id.equals is called on it.
			if (id.equals(linkedIds.get(i))) {
				added = true;
			}
		}
		if (!added)
		{
			// Skips the contact's own id. For example, with this.id "7", addLinkedId("7") adds
			// nothing, while "8" is added once and ignored on later calls.
			if (!id.equals(this.id))
			{
				linkedIds.add( id );
			}
		}
	}
	

	@Override
	public String toString()
	{
		return String.format("[Contact(%s,%s,%s)]", firstName, middleName, lastName);
	}
	
	
	/** 
	 * A contact is valid if it has a full, first or last name
	 * @return
	 */
	public static Boolean validContact( Contact contact )
	{
		// Empty strings count as missing. Example: fullName "", firstName null, lastName "Smith"
		// gives true, while a contact with only a middle name or nickname gives false.
		if (
				(contact.fullName != null && !contact.fullName.isEmpty())
			||	(contact.firstName != null && !contact.firstName.isEmpty())
			||	(contact.lastName != null && !contact.lastName.isEmpty())
			)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
}
