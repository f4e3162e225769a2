/*
 * Checks the extension context on its own, bound to a bare Robolectric Activity with no event
 * listener. The info functions report support, version 4.0 and the Android implementation. A vV2
 * call answered with false changes authorisationStatus from not_determined to an empty string.
 */
package com.elsarix.extension.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsContextTest
{
    private FREContext context;

    @Before
    public void createContext()
    {
        context = new ContactsExtension().createContext( null );
        context.bind( Robolectric.buildActivity( Activity.class ).setup().get(), null );
    }

    /**
     * Calls a function by name with the given arguments and unwraps the runtime result, mapping a
     * null result to null.
     */
    private Object call( String name, FREObject... args )
    {
        FREObject result = context.getFunctions().get( name ).call( context, args );
        return result == null ? null : result.getValue();
    }

    @Test
    public void infoDescribesTheExtension()
    {
        assertEquals( true, call( "isSupported" ) );
        assertEquals( "4.0", call( "version" ) );
        assertEquals( "Android", call( "implementation" ) );
    }

    @Test
    public void refusedKeyCheckMakesTheContextUnavailable() throws Exception
    {
        assertEquals( "not_determined", call( "authorisationStatus" ) );
        assertEquals( false, call( "vV2", FREObject.newObject( "com.example.app" ), FREObject.newObject( 1 ) ) );
        assertEquals( "", call( "authorisationStatus" ) );
    }
}
