/*
 * Builds transparent runtime bitmap data the size of an Android Bitmap and fills it with that
 * bitmap's pixels.
 */
package com.elsarix.extension.contacts.utils;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;

import java.nio.ByteOrder;

/**
 * Converts Android images into the runtime's bitmap data.
 */
public class FREImageUtils
{

	/**
	 * Copies the bitmap's ARGB pixels into new bitmap data of the same size.
	 */
	public static FREBitmapData bitmapToFREBitmapData( Bitmap bitmap ) throws Exception
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The row stride is width, so the rows are packed with no gaps.
		int[] pixels = new int[ width * height ];
		bitmap.getPixels( pixels, 0, width, 0, 0, width, height );

		FREBitmapData bitmapData = FREBitmapData.newBitmapData( width, height, true, new Byte[] { 0, 0, 0, 0 } );
		bitmapData.acquire();
		// The bits are touched only between acquire and release; written little-endian, each ARGB
		// int lands as blue, green, red, alpha bytes.
		bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN ).asIntBuffer().put( pixels );
		bitmapData.release();
		return bitmapData;
	}

}
