/*
 * Holds one instant messaging account: the service name and the user name.
 */
package com.elsarix.extension.contacts.objects;

/**
 * An instant messaging account of a contact: the service's name and the user name on it.
 */
public class InstantMessageService
{

	public String service;
	public String username;

}
