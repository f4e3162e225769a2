/*
 * Base for Robolectric tests that feed script steps to the example host and read back what it
 * prints. Each test gets a fresh host from start(); run() returns only the lines its own steps
 * added, and event() and result() pick one line from that batch and parse it.
 */
package com.elsarix.extension.contacts;

import com.elsarix.extension.contacts.example.ContactsHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Tests that drive the extension through the example's host, a script step at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase
{
    /**
     * A step that calls addContact with every kind of field filled: names, an organisation, and
     * one email, phone and address entry.
     */
    static final String ANN = "call addContact {\"contactId\":0, \"firstName\":\"Ann\", \"lastName\":\"Lee\", \"middleName\":null,"
            + " \"fullName\":\"Ann Lee\", \"organisation\":{\"name\":\"Acme\", \"title\":\"Engineer\"},"
            + " \"emailAddresses\":[{\"isPrimary\":true, \"label\":\"home\", \"value\":\"ann@example.com\"}],"
            + " \"phoneNumbers\":[{\"isPrimary\":false, \"label\":\"mobile\", \"value\":\"555 0100\"}],"
            + " \"addresses\":[{\"properties\":[{\"isPrimary\":false, \"label\":\"city\", \"value\":\"Leeds\"}]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ContactsHost host;

    @Before
    public void start() throws Exception
    {
        host = new ContactsHost().start();
    }

    /** Runs the steps and returns what they printed. */
    List<String> run( String... steps ) throws Exception
    {
        int from = host.output.size();
        for (String step : steps) host.run( step );
        // This is a view onto host.output, not a copy, so read it before later steps add more
        // lines.
        return host.output.subList( from, host.output.size() );
    }

    /** The payload of the event that the step sent. */
    String event( String step, String code ) throws Exception
    {
        for (String line : run( step ))
        {
            // The offset skips "event ", the code and one space; for code "X1" the payload starts
            // at index 2 + 7 = 9.
            if (line.startsWith( "event " + code + " " )) return line.substring( code.length() + 7 );
        }
        throw new AssertionError( "no event " + code );
    }

    JSONObject result( String step ) throws Exception
    {
        // Only the first printed line is read; a step that prints nothing throws
        // IndexOutOfBoundsException.
        String line = run( step ).get( 0 );
        // For "call x -> {}" the marker is at index 6, so parsing starts at 10, the opening brace.
        return new JSONObject( line.substring( line.indexOf( " -> " ) + 4 ) );
    }

    void grantAccess() throws Exception
    {
        run( "call requestAccess", "grant" );
    }
}
