/*
 * Converts between ActionScript objects, through the FRE API, and the Contact model. It reads
 * arrays of {isPrimary, label, value} objects into ContactProperty lists and builds a plain object
 * graph from a Contact. Any FRE failure propagates to the caller as an exception.
 */
package com.elsarix.extension.contacts.utils;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactProperty;

import java.util.ArrayList;

public class ContactsFREObjectHelper
{


    /**
     * @param array
     * @param output
     * @throws Exception
     */
    public static void convertPropertyArray(FREArray array, ArrayList<ContactProperty> output) throws Exception
    {
        // Appends to output without clearing it. Each element must expose isPrimary, label and
        // value properties.
        for (long i = 0; i < array.getLength(); ++i)
        {
            FREObject obj = array.getObjectAt(i);
            ContactProperty property = new ContactProperty();

            property.isPrimary = obj.getProperty("isPrimary").getAsBool();
            property.label = obj.getProperty("label").getAsString();
            property.value = obj.getProperty("value").getAsString();

            output.add(property);
        }
    }


    public static void convertAddressArray(FREArray array, ArrayList<Address> output) throws Exception
    {
        for (long i = 0; i < array.getLength(); ++i)
        {
            FREObject obj = array.getObjectAt(i);
            Address address = new Address();
            // Each address element must carry a "properties" array in the same
            // isPrimary/label/value shape, and it is cast to FREArray.
            convertPropertyArray((FREArray) obj.getProperty("properties"), address.properties);
            output.add(address);
        }
    }


    /**
     * @param contact
     * @return
     * @throws Exception
     */
    public static FREObject convertContactToFREObject(Contact contact) throws Exception
    {
        // A contact without a full, first or last name yields null instead of an object.
        if (!Contact.validContact(contact)) return null;

        FREObject freContact = FREObject.newObject("Object", null);
        freContact.setProperty(Contact.CONTACT_ID, FREObject.newObject(contact.id));
        freContact.setProperty(Contact.FULL_NAME, FREObject.newObject(contact.fullName));
        freContact.setProperty(Contact.FIRST_NAME, FREObject.newObject(contact.firstName));
        freContact.setProperty(Contact.MIDDLE_NAME, FREObject.newObject(contact.middleName));
        freContact.setProperty(Contact.LAST_NAME, FREObject.newObject(contact.lastName));
        freContact.setProperty(Contact.BIRTHDAY, FREObject.newObject(contact.birthday));
        // These are the stored count fields, not the sizes of the emails or phones lists.
        freContact.setProperty(Contact.PHONE_COUNT, FREObject.newObject(contact.phoneCount));
        freContact.setProperty(Contact.EMAIL_COUNT, FREObject.newObject(contact.emailCount));

        FREArray freEmails = FREArray.newArray(0);
        // The array is pre-sized to the list length, so setObjectAt fills indexes 0 to size-1 in
        // list order.
        freEmails.setLength(contact.emails.size());
        int i = 0;
        for (ContactProperty email : contact.emails)
        {
            FREObject freEmail = FREObject.newObject("Object", null);
            // isPrimary is unboxed here, so a property with a null isPrimary throws
            // NullPointerException.
            freEmail.setProperty("isPrimary", FREObject.newObject(email.isPrimary.booleanValue()));
            freEmail.setProperty("label", FREObject.newObject(email.label));
            freEmail.setProperty("value", FREObject.newObject(email.value));
            freEmails.setObjectAt(i, freEmail);
            i++;
        }
        freContact.setProperty(Contact.EMAILS, freEmails);

        FREArray freNos = FREArray.newArray(0);
        freNos.setLength(contact.phones.size());
        i = 0;
        for (ContactProperty phone : contact.phones)
        {
            FREObject freNo = FREObject.newObject("Object", null);
            freNo.setProperty("isPrimary", FREObject.newObject(phone.isPrimary.booleanValue()));
            freNo.setProperty("label", FREObject.newObject(phone.label));
            freNo.setProperty("value", FREObject.newObject(phone.value));
            freNos.setObjectAt(i, freNo);
            i++;
        }
        freContact.setProperty(Contact.PHONES, freNos);

        FREObject organisationObject = FREObject.newObject("Object", null);
        organisationObject.setProperty("name", FREObject.newObject(contact.organisationName));
        organisationObject.setProperty("title", FREObject.newObject(contact.organisationTitle));
        freContact.setProperty(Contact.ORGANISATION, organisationObject);

        FREArray freAddresses = FREArray.newArray(0);
        freAddresses.setLength(contact.addresses.size());
        i = 0;
        for (Address address : contact.addresses)
        {
            FREObject freAddress = FREObject.newObject("Object", null);
            for (int k = 0; k < address.properties.size(); ++k)
            {
                ContactProperty prop = address.properties.get(k);
                // Each address property becomes a key named by its label. A label "city" with
                // value "Leeds" gives freAddress.city = "Leeds", and a repeated label keeps only
                // the last value.
                freAddress.setProperty(prop.label, FREObject.newObject(prop.value));
            }
            freAddresses.setObjectAt(i, freAddress);
            i++;
        }
        freContact.setProperty(Contact.ADDRESSES, freAddresses);


        // Unlike the JSON form, this object carries no prefix, nickname, suffix, note, dates,
        // websites, instant messaging, timestamps or linked ids.
        freContact.setProperty(Contact.HASIMAGE, FREObject.newObject(contact.hasImage));
        freContact.setProperty(Contact.IMAGEWIDTH, FREObject.newObject(contact.imageWidth));
        freContact.setProperty(Contact.IMAGEHEIGHT, FREObject.newObject(contact.imageHeight));

        return freContact;
    }

}
