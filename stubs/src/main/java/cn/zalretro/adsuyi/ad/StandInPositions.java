// Part of the ADSuyi SDK stand-in (an ad service, not served; no ad network is contacted): the ad
// positions it serves, read from the asset adsuyi_positions.json (position id -> "splash" or
// "native_express"). It answers why a load fails, or null when it loads.
package cn.zalretro.adsuyi.ad;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;

public class StandInPositions {
    public static ADSuyiError loadError(Context context, String posId, String type, String onlySupportPlatform) {
        if (onlySupportPlatform != null && !onlySupportPlatform.equals("stand-in")) {
            return new ADSuyiError(-1001, "no ad of platform " + onlySupportPlatform);
        }
        try (InputStream in = context.getAssets().open("adsuyi_positions.json")) {
            JSONObject positions = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (posId != null && type.equals(positions.optString(posId))) return null;
        } catch (Exception e) {
            return new ADSuyiError(-1003, "positions not read: " + e);
        }
        return new ADSuyiError(-1002, "unknown " + type + " position: " + posId);
    }
}
