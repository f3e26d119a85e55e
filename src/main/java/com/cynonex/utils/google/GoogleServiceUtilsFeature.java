/*
 * Tells JavaScript whether Google Play services can be used. isAvailable asks
 * GoogleApiAvailabilityLight and always replies with OK, sending [1 or 0, raw status].
 */
package com.cynonex.utils.google;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleServiceUtilsFeature extends StandardFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger("GoogleServiceUtilsFeature");

    public void isAvailable(IWebview pWebview, JSONArray array) {
        String callBackId = array.optString(0);
        int result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(pWebview.getContext());
        boolean available = result == ConnectionResult.SUCCESS;
        LOGGER.info("" + available);
        JSONArray successArray = new JSONArray();
        // The flag is 1 only when the status equals ConnectionResult.SUCCESS. The raw status
        // follows so the caller can tell the other cases apart; success gives [1, 0].
        successArray.put(available ? 1 : 0);
        successArray.put(result);
        JSUtil.execCallback(pWebview, callBackId, successArray, JSUtil.OK, false);
    }

}
