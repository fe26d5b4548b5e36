package unit;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to add all Assets Method
 */
public class AssetsClass {
	/**
	 * Get String from Assets File, such as xml, json or config or others without binary file
	 */
	public static String getStringFromAssetFile(String file, AssetManager am) throws IOException {
		InputStream is = am.open(file);
		try {
		    return convertStreamToString(is);
		} finally {
		    is.close();
		}
	}
	
	/**
	 * Convert String Assets stream to String, using a Byte Array Output Stream
	 */
	static String convertStreamToString(InputStream is) throws IOException {
		// Reads one byte at a time. toString decodes with the platform default charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = is.read();
		while(i != -1)
		{
		    baos.write(i);
		    i = is.read();
		}
		// The stream is closed here and again in the caller's finally block.
		is.close();
		String s = baos.toString();
		baos.close();
		return s;
	}
	
	/**
	 * Open a channel using InputStream
	 */
	public static InputStream getInputStream(String strName, AssetManager assetManager) throws IOException {
	    return assetManager.open(strName);
	}
}
