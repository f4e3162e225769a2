/*
 * Holds one labelled contact value; isPrimary stays null unless set, and the two-argument
 * constructor fills in only label and value.
 */
package com.elsarix.extension.contacts.objects;

/**
 * A labelled value of a contact, such as a phone number, an email address or an address part.
 */
public class ContactProperty
{

	public String  label;
	public String  value;
	public Boolean isPrimary;


	public ContactProperty()
	{

	}


	public ContactProperty( String label, String value )
	{
		this.label = label;
		this.value = value;
	}

}
