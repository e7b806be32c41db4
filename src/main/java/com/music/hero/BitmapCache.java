/*
 * Process-wide cache that keeps image bytes in a FileStore backed by app-private internal files,
 * keyed by a name turned into a Base64 file name. getInstance builds the single instance on its
 * first call from the Context given then, and later Contexts are ignored. put stores the raw
 * encoded bytes, getBitmap decodes them again, and contains only checks that the file exists.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCache extends CacheBase {
	
	private static final String TAG = BitmapCache.class.getName();
	
	private static BitmapCache instance = null;
	
	FileStore store = null;
	
	private BitmapCache(Context context) {
		this.store	= new InternalFileStorage ( context );
	}
	
	public static BitmapCache getInstance(Context context) {
		
		if(instance == null) instance = new BitmapCache(context);
		return instance;
	}
	
	public final Bitmap getBitmap(String imgName) {
		
		Bitmap bitmap = null;
		
		try {
			// Names are Base64-encoded to form the file name, in the URL-safe alphabet, which has
			// no '/' that these file names could not hold.
			String fileName = new String(Base64Encoder.encode(imgName.getBytes()));
			byte[] data = this.store.read ( fileName );
			// A missing file makes read return null, so data.length throws and the catch turns
			// that into a null result.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public final void put(String imgName, byte[] data) {
		String fileName = new String(Base64Encoder.encode(imgName.getBytes()));
		this.store.write ( fileName, data );
	}

	public final boolean contains(String imgName) {

		String fileName = new String(Base64Encoder.encode(imgName.getBytes()));
		return this.store.exists(fileName);
	}
}
