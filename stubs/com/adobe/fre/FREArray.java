// Stand-in for the AIR runtime's extension API: an ActionScript Array.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
    private final List<FREObject> _elements = new ArrayList<FREObject>();

    private FREArray()
    {
        super( null, null );
    }

    /**
     * Never throws FREWrongThreadException in this stub, unlike AIR, which throws it when called
     * off the runtime's thread.
     */
    public static FREArray newArray( int length ) throws FREWrongThreadException
    {
        FREArray array = new FREArray();
        array.setLength( length );
        return array;
    }

    @Override
    public Object getValue()
    {
        return _elements;
    }

    public long getLength()
    {
        return _elements.size();
    }

    /**
     * Grows with null elements, or drops elements from the end.
     */
    public void setLength( long length )
    {
        while (_elements.size() < length) _elements.add( null );
        while (_elements.size() > length) _elements.remove( _elements.size() - 1 );
    }

    public FREObject getObjectAt( long index )
    {
        return _elements.get( (int) index );
    }

    public void setObjectAt( long index, FREObject value )
    {
        if (index >= _elements.size()) setLength( index + 1 );
        _elements.set( (int) index, value );
    }
}
