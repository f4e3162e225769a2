// Stand-in for the AIR runtime's extension API: an ActionScript value, which is a Boolean, an
// int, a Number, a String, null, or an Object with named properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject
{
    private final Object _value;
    private final Map<String, FREObject> _properties;

    FREObject( Object value, Map<String, FREObject> properties )
    {
        _value = value;
        _properties = properties;
    }

    public static FREObject newObject( boolean value ) throws FREWrongThreadException
    {
        return new FREObject( value, null );
    }

    public static FREObject newObject( int value ) throws FREWrongThreadException
    {
        return new FREObject( value, null );
    }

    public static FREObject newObject( double value ) throws FREWrongThreadException
    {
        return new FREObject( value, null );
    }

    public static FREObject newObject( String value ) throws FREWrongThreadException
    {
        return new FREObject( value, null );
    }

    /**
     * An instance of an ActionScript class; every class here is a plain Object with properties.
     */
    public static FREObject newObject( String className, FREObject[] constructorArgs ) throws FREWrongThreadException
    {
        // Ignores className and constructorArgs and gives an empty property map, unlike AIR, which
        // constructs the named ActionScript class.
        return new FREObject( null, new LinkedHashMap<String, FREObject>() );
    }

    /**
     * The Java value: Boolean, Integer, Double, String, a Map of properties, or null.
     */
    public Object getValue()
    {
        return _properties != null ? _properties : _value;
    }

    public boolean getAsBool()
    {
        return (Boolean) _value;
    }

    public int getAsInt()
    {
        // A value that is not a Number fails with ClassCastException here, where AIR throws
        // FRETypeMismatchException.
        return ((Number) _value).intValue();
    }

    public double getAsDouble()
    {
        return ((Number) _value).doubleValue();
    }

    public String getAsString()
    {
        return (String) _value;
    }

    /**
     * An undefined property reads as null, as in ActionScript.
     */
    public FREObject getProperty( String name )
    {
        FREObject property = properties().get( name );
        return property != null ? property : new FREObject( null, null );
    }

    public void setProperty( String name, FREObject value )
    {
        properties().put( name, value );
    }

    private Map<String, FREObject> properties()
    {
        if (_properties == null)
        {
            throw new IllegalStateException( "not an Object: " + _value );
        }
        return _properties;
    }
}
