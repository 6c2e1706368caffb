/*
 * Fetches an AEC configuration for this device's model and brand through a form-encoded POST. It
 * stores the returned delay and native AEC support flag both in preferences and in static
 * SelroBexCore fields, then reports through the callback. A status of 1 gives true with the raw
 * JSON, and any other status gives false with the raw body. A non-200 response or any caught
 * exception gives false with a short reason string.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class SelroBexCore$18 implements Runnable {
    final IStarCallback callback;

    SelroBexCore$18(IStarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        StringBuffer sbBuffer = new StringBuffer();
        try {
            String data = "model=" + DeviceUtils.getModel() + "&brand=" + DeviceUtils.getBrand();
            StarLog.d("reportDelayOnline", "====== getDelayOnline url======http://203.0.113.10/agent_api/se/aec/config.php?" + data);
            HttpURLConnection urlConn = (HttpURLConnection) new URL("http://203.0.113.10/agent_api/se/aec/config.php").openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            PrintWriter out = new PrintWriter(urlConn.getOutputStream());
            out.print(data);
            out.flush();
            // getResponseCode sends the request and waits for the status. Only a 200 leads to
            // reading the body.
            int responseCode = urlConn.getResponseCode();
            String retStr;
            if (responseCode == 200) {
                BufferedReader read = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                while (true) {
                    String line = read.readLine();
                    if (line == null) {
                        break;
                    }
                    sbBuffer.append(line);
                }
                retStr = sbBuffer.toString();
                StarLog.d("reportDelayOnline", "======getDelayOnline  retStr======" + retStr);
                // The body must be a JSON object with an int status. When status is 1, it also
                // needs a data object holding int delay, source and native_aec_support. A missing
                // key throws JSONException, which reports false.
                JSONObject obj = new JSONObject(retStr);
                int status = obj.getInt("status");
                if (status == 1) {
                    obj = obj.getJSONObject("data");
                    int stunCacheTime = obj.getInt("delay");
                    // source is read and discarded, but the key must still be present as an int.
                    obj.getInt("source");
                    int nativeAECSupport = obj.getInt("native_aec_support");
                    // Each value is written both to a preference and to the static field the core
                    // uses.
                    SelroBexCore.saveIntPref("AECConfigDelay", stunCacheTime);
                    SelroBexCore.audioProcessAECDelay = stunCacheTime;
                    SelroBexCore.saveIntPref("AECNativeSuport", nativeAECSupport);
                    // Any nonzero native_aec_support enables audioProcessAECEnable; for example, 2
                    // enables it and 0 disables it.
                    SelroBexCore.audioProcessAECEnable = nativeAECSupport != 0;
                    this.callback.onResult(true, "", retStr);
                    return;
                }
                this.callback.onResult(false, "", retStr);
                return;
            } else {
                StarLog.d("reportDelayOnline", "====== getDelayOnline responseCode======" + responseCode);
                // This path reports the literal text "responseCode", not the numeric code, which
                // is only logged just above.
                this.callback.onResult(false, "", "responseCode");
                return;
            }
        } catch (ProtocolException e1) {
            e1.printStackTrace();
            this.callback.onResult(false, "", "ProtocolException");
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            this.callback.onResult(false, "", "MalformedURLException");
        } catch (IOException e3) {
            e3.printStackTrace();
            this.callback.onResult(false, "", "IOException");
        } catch (JSONException e4) {
            e4.printStackTrace();
            this.callback.onResult(false, "", "JSONException");
        }
    }
}
