// Stand-in for the services config reader the app imports as cloud.config.app.services (a
// renamed config library, not served). It reads the app's services config file from its assets
// ("agconnect-services.json", the file that carries the push app id) and looks up a value by a
// path such as "client/app_id"; a missing file or key gives null.
package cloud.config.app.services;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ConfigManager {
    private static final String FILE = "agconnect-services.json";

    private final JSONObject config;

    private ConfigManager(JSONObject config) {
        this.config = config;
    }

    public static ConfigManager getInstance(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new ConfigManager(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return new ConfigManager(new JSONObject());
        }
    }

    public String getString(String path) {
        JSONObject node = config;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        return node.has(keys[keys.length - 1]) ? node.optString(keys[keys.length - 1]) : null;
    }
}
