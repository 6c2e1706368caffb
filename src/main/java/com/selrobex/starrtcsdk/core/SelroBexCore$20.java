/*
 * Sends an updated AEC setting for this device (delay, source and native AEC support) to a remote
 * update endpoint, together with device id, brand, model and OS version fields. Success means a
 * 200 response whose JSON body has status 1, and the callback then gets true with empty strings.
 * Any other status gives false with empty strings. A non-200 code gives false with "responseCode",
 * and each caught exception type gives false with its class name.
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

final class SelroBexCore$20 implements Runnable {
    final IStarCallback callback;
    final int delay;
    final int nativeAecSupport;
    final int source;

    SelroBexCore$20(int delay, int source, int nativeAecSupport, IStarCallback callback) {
        this.delay = delay;
        this.source = source;
        this.nativeAecSupport = nativeAecSupport;
        this.callback = callback;
    }

    @Override
    public void run() {
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // All values are joined into one form-encoded body. appContext must be set before the
            // task runs, because the device id is read from it.
            String data = "uuid=" + DeviceUtils.getDeviceID(SelroBexCore.appContext) + "&brand=" + DeviceUtils.getBrand() + "&model=" + DeviceUtils.getModel() + "&version=" + DeviceUtils.getSystemVersionInfo() + "&level=" + DeviceUtils.getSystemVersion() + "&delay=" + this.delay + "&source=" + this.source + "&native_aec_support=" + this.nativeAecSupport;
            StarLog.d("reportDelayOnline", "====== url======http://203.0.113.10/agent_api/se/aec/update.php?" + data);
            HttpURLConnection urlConn = (HttpURLConnection) new URL("http://203.0.113.10/agent_api/se/aec/update.php").openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            PrintWriter out = new PrintWriter(urlConn.getOutputStream());
            out.print(data);
            out.flush();
            // getResponseCode sends the POST and blocks until the status arrives, so this runnable
            // is meant for a background thread.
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
                // Status is parsed before logging. A body that is not a JSON object with an int
                // status therefore skips the log line and reports JSONException.
                int status = new JSONObject(retStr).getInt("status");
                StarLog.d("reportDelayOnline", "====== reportDelayOnline retStr======" + retStr);
                if (status == 1) {
                    // Unlike the config fetch, no response body is passed on; both outcomes pass
                    // empty strings.
                    this.callback.onResult(true, "", "");
                    return;
                } else {
                    this.callback.onResult(false, "", "");
                    return;
                }
            } else {
                StarLog.d("reportDelayOnline", "====== reportDelayOnline responseCode======" + responseCode);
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
