/*
 * Loads a default ad request into the given view unless the full version flag is set.
 */
package unit;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsClass {

    public static void initAd(AdView adView){
        if (!Settings.APP_FULL_VERSION) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }
}
