/*
 * Reports a measured AEC delay for this device to a remote report endpoint as a fire-and-forget
 * POST. It sends the device id along with brand, model, OS version info, level and the delay. The
 * response is only logged, and there is no callback. Network exceptions are printed and swallowed,
 * so callers learn nothing of the outcome.
 */
package com.selrobex.starrtcsdk.core;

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

final class SelroBexCore$19 implements Runnable {
    final int stunDelayTime;

    SelroBexCore$19(int stunDelayTime) {
        this.stunDelayTime = stunDelayTime;
    }

    @Override
    public void run() {
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // appContext must already be set, because the device id is read from it when the task
            // runs.
            String data = "uuid=" + DeviceUtils.getDeviceID(SelroBexCore.appContext) + "&brand=" + DeviceUtils.getBrand() + "&model=" + DeviceUtils.getModel() + "&version=" + DeviceUtils.getSystemVersionInfo() + "&level=" + DeviceUtils.getSystemVersion() + "&delay=" + this.stunDelayTime;
            StarLog.d("reportDelayOnline", "====== url======http://203.0.113.10/agent_api/se/aec/report.php?" + data);
            int responseCode;
            HttpURLConnection urlConn = (HttpURLConnection) new URL("http://203.0.113.10/agent_api/se/aec/report.php").openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            PrintWriter out = new PrintWriter(urlConn.getOutputStream());
            out.print(data);
            out.flush();
            // A 200 response has its body joined line by line, with line breaks dropped. Any other
            // code is logged as is.
            responseCode = urlConn.getResponseCode();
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
                retStr = "====== reportDelayOnline retStr======" + sbBuffer.toString();
            } else {
                retStr = "====== reportDelayOnline responseCode======" + responseCode;
            }
            // Logging is the only use of the outcome; the body is never parsed.
            StarLog.d("reportDelayOnline", retStr);
        } catch (ProtocolException e1) {
            e1.printStackTrace();
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }
}
