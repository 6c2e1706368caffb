/*
 * Drives a collected chat text through its whole life against the stub server. collected() posts a
 * save request with the login token and reads back the new collect id. The test then hands an
 * imCollect link carrying that id to the my-collection page's web client and builds the detail
 * screen from the intent the page starts. It clicks the header action twice: the first click must
 * clear the activity's collected flag and drop the text from the stub data, and the second must
 * store the text again under the same id.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.stubserver.Stubs;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A collected chat text picked on the my-collection page opens its detail screen, which removes the
 * collection on the server and collects it again.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectDetailActivityTest {
    /**
     * The rule gives BaseApplication a login before each test, and collected() reads its token
     * from that login.
     */
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /** The user collected a chat item earlier (as the chat screen posts it); returns its collect id. */
    static String collected(String resType, String resUrl) throws Exception {
        // This is a plain form POST; the JSON reply's b object carries the collectId that the
        // later link and stub-data checks refer to.
        HttpURLConnection c = (HttpURLConnection) new URL("https://apps.example/member/v3/user/collect/save").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("auth_token", BaseApplication.getLogin().getToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // resType is sent as both collectType and resType, and resUrl is URL-encoded so its
            // non-ASCII text survives the form body.
            out.write(("handleType=1&collectType=" + resType + "&resType=" + resType + "&resUrl=" + URLEncoder.encode(resUrl, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getJSONObject("b").getString("collectId");
    }

    @Test
    public void collectedTextOpensAndIsRemovedAndCollectedAgain() throws Exception {
        String id = collected("6", "会议改到下午三点");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class)
                .putExtra("url", "https://apps.sample.example/app-https/5.4.5/#/myCollection").putExtra("mark", "myCollection");
        MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class, page).setup().get();

        // A true return shows that the page's client took over the epipe link instead of loading
        // it; the data JSON repeats the id from collected(), so the removal targets the record
        // saved above.
        assertTrue(shadowOf(collections.webView).getWebViewClient().shouldOverrideUrlLoading(collections.webView,
                "epipe://?mark=imCollect&data={\"collectId\":\"" + id + "\",\"resType\":\"6\",\"resUrl\":\"会议改到下午三点\","
                        + "\"source\":\"李四\",\"collectTime\":\"2026-12-14 10:00\"}"));
        Intent opened = shadowOf(collections).getNextStartedActivity();
        assertEquals(CollectDetailActivity.class.getName(), opened.getComponent().getClassName());
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class, opened).setup().get();
        TextView text = detail.findViewById(R.id.tv_collect_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("会议改到下午三点", text.getText().toString());

        detail.findViewById(R.id.head_collect_action).performClick();
        // The removal is not finished when the click returns, so waitFor polls the private
        // collected field until it turns false.
        assertTrue(AppTestSupport.waitFor(() -> !ReflectionHelpers.<Boolean>getField(detail, "collected")));
        assertFalse(Stubs.dataJson().contains("会议改到下午三点"));

        detail.findViewById(R.id.head_collect_action).performClick();
        // Matching a key equal to the original id followed by an object requires the stub data to
        // reuse that id, not merely to contain the text again.
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"" + id + "\":{") && Stubs.dataJson().contains("会议改到下午三点")));
    }
}
