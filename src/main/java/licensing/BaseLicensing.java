/*
 * Starts one kind of license check, chosen by an integer, and holds the static flags that the
 * check callbacks write. The check begins in the constructor itself. Type 0, or any value other
 * than 1 or 2, starts nothing and leaves both flags false.
 */
package licensing;

import android.content.Context;

public class BaseLicensing {

	
	public static boolean BASE_LICENSING_CHEKED = false; 
	public static boolean BASE_LICENSING_RESULT = false; 

	private Context mContext;
	private AndroidPitLicensing uiAndroidPit;
	private ZirconiaLicensing uiZirconia;
	
	/**
	 * 
	 * @param context
	 * @param licensingType
	 *            0-no check
	 *            1-AndroidPIT
	 *            2-Zirconia
	 */
	
	public BaseLicensing(Context context, int licensingType){
		mContext = context;
		switch (licensingType) {
			case 0: {
	
				break;
			}
			case 1: {
				uiAndroidPit = new AndroidPitLicensing(mContext);
				uiAndroidPit.checkLicense();				
				break;
			}
			case 2: {
				uiZirconia = new ZirconiaLicensing(mContext);
				uiZirconia.checkLicense();				
				break;
			}
		}
	}


}
