/*
 * Entry point the runtime uses to create the extension context. Each createContext call replaces
 * the static context, so code without a context reference, such as the picker activity, dispatches
 * events through the most recent one.
 */
package com.elsarix.extension.contacts;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ContactsExtension implements FREExtension
{

    public static       String    ID      = "com.elsarix.Contacts";
    public static FREContext context = null;

    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext( String contextType )
    {
        ContactsExtension.context = new ContactsContext();
        return ContactsExtension.context;
    }

    @Override
    public void dispose()
    {
        ContactsExtension.context = null;
    }

}
