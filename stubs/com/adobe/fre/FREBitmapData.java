// Stand-in for the AIR runtime's extension API: an ActionScript BitmapData, a width, a height and
// a buffer of 32-bit pixels in the runtime's byte order (B, G, R, A).
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FREBitmapData extends FREObject
{
    private final int _width;
    private final int _height;
    private final ByteBuffer _bits;

    private FREBitmapData( int width, int height )
    {
        super( null, null );
        _width = width;
        _height = height;
        _bits = ByteBuffer.allocate( width * height * 4 ).order( ByteOrder.LITTLE_ENDIAN );
    }

    /**
     * fillColor holds the ARGB colour every pixel starts with.
     */
    public static FREBitmapData newBitmapData( int width, int height, boolean transparent, Byte[] fillColor ) throws FREWrongThreadException
    {
        FREBitmapData data = new FREBitmapData( width, height );
        int argb = 0;
        for (Byte b : fillColor) argb = (argb << 8) | (b & 0xFF);
        if (!transparent) argb |= 0xFF000000;
        while (data._bits.hasRemaining()) data._bits.putInt( argb );
        data._bits.rewind();
        return data;
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }

    /**
     * Does nothing in this stub, unlike AIR, where the bits may be used only between acquire and
     * release.
     */
    public void acquire()
    {
    }

    public ByteBuffer getBits()
    {
        return _bits;
    }

    public void release()
    {
    }
}
