/*
 * Holds a postal address as a list of labelled ContactProperty parts, empty at first.
 */
package com.elsarix.extension.contacts.objects;

import java.util.ArrayList;

/**
 * A postal address, as labelled parts such as street, city and zip.
 */
public class Address
{

	public ArrayList<ContactProperty> properties = new ArrayList<ContactProperty>();

}
