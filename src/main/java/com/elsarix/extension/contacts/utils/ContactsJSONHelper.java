/*
 * Serializes Contact objects with org.json. contactsToJSONArray converts each map value through
 * convertContactToJSONObject, which writes every field, including dates, websites, instant
 * messaging and linked ids. convertContactToJSONString turns one contact into a string and falls
 * back to "{}" on any failure.
 */
package com.elsarix.extension.contacts.utils;

import com.elsarix.extension.contacts.objects.Address;
import com.elsarix.extension.contacts.objects.Contact;
import com.elsarix.extension.contacts.objects.ContactDate;
import com.elsarix.extension.contacts.objects.ContactProperty;
import com.elsarix.extension.contacts.objects.InstantMessageService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsJSONHelper
{


    /**
     * Iterates the HashMap keys, so the array order follows the map's iteration order, not
     * insertion order. An invalid contact contributes a null entry.
     */
    public static JSONArray contactsToJSONArray(HashMap<String, Contact> contacts) throws Exception
    {
        JSONArray contactsJSONArray = new JSONArray();
        for (String key : contacts.keySet())
        {
            Contact c = contacts.get(key);
            contactsJSONArray.put(ContactsJSONHelper.convertContactToJSONObject(c));
        }
        return contactsJSONArray;
    }


    public static JSONObject convertContactToJSONObject(Contact contact) throws Exception
    {
        // If there is no valid data, return nothing
        if (!Contact.validContact(contact)) return null;

        JSONObject jsonContact = new JSONObject();
        jsonContact.put(Contact.CONTACT_ID, contact.id);

        // With org.json, putting a null value removes the key, so unset name fields are left out
        // of the JSON instead of being written as null.
        jsonContact.put(Contact.PREFIX, contact.prefix);
        jsonContact.put(Contact.FIRST_NAME, contact.firstName);
        jsonContact.put(Contact.MIDDLE_NAME, contact.middleName);
        jsonContact.put(Contact.LAST_NAME, contact.lastName);
        jsonContact.put(Contact.FULL_NAME, contact.fullName);
        jsonContact.put(Contact.NICKNAME, contact.nickName);
        jsonContact.put(Contact.SUFFIX, contact.suffix);
        jsonContact.put(Contact.BIRTHDAY, contact.birthday);

        // note defaults to an empty string, so this key is written unless a caller set the field
        // to null.
        jsonContact.put(Contact.NOTE, contact.note);

        jsonContact.put(Contact.PHONE_COUNT, contact.phoneCount);
        jsonContact.put(Contact.EMAIL_COUNT, contact.emailCount);

        JSONArray emails = new JSONArray();
        for (ContactProperty emailAddress : contact.emails)
        {
            JSONObject email = new JSONObject();
            // isPrimary is put as the boxed Boolean, so a null value leaves the key out here
            // rather than throwing.
            email.put("isPrimary", emailAddress.isPrimary);
            email.put("label", emailAddress.label);
            email.put("value", emailAddress.value);
            emails.put(email);
        }
        jsonContact.put(Contact.EMAILS, emails);

        JSONArray phones = new JSONArray();
        for (ContactProperty p : contact.phones)
        {
            JSONObject phone = new JSONObject();
            phone.put("isPrimary", p.isPrimary);
            phone.put("label", p.label);
            phone.put("value", p.value);
            phones.put(phone);
        }
        jsonContact.put(Contact.PHONES, phones);

        JSONObject orgObj = new JSONObject();
        orgObj.put("name", contact.organisationName);
        orgObj.put("title", contact.organisationTitle);
        jsonContact.put(Contact.ORGANISATION, orgObj);

        JSONArray addresses = new JSONArray();
        for (Address address : contact.addresses)
        {
            JSONObject addressObject = new JSONObject();
            for (ContactProperty property : address.properties)
            {
                // As in the FRE helper, address properties are keyed by label, and a repeated
                // label keeps the last value.
                addressObject.put(property.label, property.value);
            }
            addresses.put(addressObject);
        }
        jsonContact.put(Contact.ADDRESSES, addresses);

        JSONArray dates = new JSONArray();
        for (ContactDate date : contact.dates)
        {
            JSONObject dateObj = new JSONObject();
            // Dates expose their dateString under "value" and carry no isPrimary flag.
            dateObj.put("label", date.label);
            dateObj.put("value", date.dateString);
            dates.put(dateObj);
        }
        jsonContact.put(Contact.DATES, dates);

        JSONArray websites = new JSONArray();
        for (ContactProperty site : contact.websites)
        {
            JSONObject webObj = new JSONObject();
            webObj.put("isPrimary", site.isPrimary);
            webObj.put("label", site.label);
            webObj.put("value", site.value);
            websites.put(webObj);
        }
        jsonContact.put(Contact.WEBSITES, websites);

        JSONArray im = new JSONArray();
        for (InstantMessageService service : contact.instantMessaging)
        {
            JSONObject imObj = new JSONObject();
            imObj.put("service", service.service);
            imObj.put("username", service.username);
            im.put(imObj);
        }
        jsonContact.put(Contact.INSTANTMESSAGING, im);


        jsonContact.put(Contact.HASIMAGE, contact.hasImage);
        jsonContact.put(Contact.IMAGEWIDTH, contact.imageWidth);
        jsonContact.put(Contact.IMAGEHEIGHT, contact.imageHeight);

        // A timestamp of 0 is treated as unset and omitted, so consumers see the key only when it
        // was filled in.
        if (contact.creationDate != 0) jsonContact.put(Contact.CREATIONDATE, contact.creationDate);
        if (contact.modificationDate != 0) jsonContact.put(Contact.MODIFICATIONDATE, contact.modificationDate);

        JSONArray linkedIdsJSONArray = new JSONArray();
        for (String linkedId : contact.linkedIds)
        {
            linkedIdsJSONArray.put(linkedId);
        }
        jsonContact.put(Contact.LINKED_IDS, linkedIdsJSONArray);

        return jsonContact;
    }


    /**
     * @param contact
     * @return
     */
    public static String convertContactToJSONString(Contact contact)
    {
        try
        {
            // An invalid contact makes obj null, and obj.toString() then throws
            // NullPointerException, which is caught.
            JSONObject obj = convertContactToJSONObject(contact);
            return obj.toString();
        }
        catch (Exception e)
        {

        }

        // Returned both for invalid contacts and for any JSON error.
        return "{}";
    }


}
