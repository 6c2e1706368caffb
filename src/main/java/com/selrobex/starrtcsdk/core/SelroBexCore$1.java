/*
 * Uploads the local star.rtc log file to a remote log endpoint, tagged with the core's userId. The
 * task reads pushUrl and userId from the shared core only when it runs, so both must be set before
 * it executes.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.utils.PostHttpFile;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class SelroBexCore$1 implements Runnable {
    final SelroBexCore core;

    SelroBexCore$1(SelroBexCore selroBexCore) {
        this.core = selroBexCore;
    }

    @Override
    public void run() {
        String str = "UploadLogs";
        // The log is looked for directly under pushUrl. When it is absent, nothing is sent and
        // only an error is logged.
        File file = new File(this.core.pushUrl + "/star.rtc");
        if (file.exists()) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("fileName", this.core.userId + "@" + file.getName());
            try {
                StarLog.d(str, this.core.userId + "@" + file.getName());
                // The boolean from postFile is reduced to Success or Failed for the debug log. Any
                // exception thrown by the upload goes to the catch below instead.
                String result = PostHttpFile.postFile(new StringBuilder("http://api.media-service.example/public/upload_log.php?userid=").append(this.core.userId).toString(), file) ? "Success" : "Failed";
                StarLog.d(str, result);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                String str2 = "Failed:";
                StringBuilder stringBuilder = new StringBuilder();
                StarLog.e(str, stringBuilder.append(str2).append(e.getMessage()).toString());
                return;
            }
        }
        StarLog.e(str, "Failed:log file not found");
    }
}
