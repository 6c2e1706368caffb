/*
 * Runs a voice search with no screen of its own. onCreate starts the system speech recogniser for
 * free-form speech. onActivityResult takes the first recognised phrase, URL-encodes it as the
 * keyword of the search page and opens that page through CommonWebViewActivity. The activity
 * finishes on every path: after a result, after a cancel, and when no recogniser is installed.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.albetia.youguang.util.AppCommonUtil;

import java.util.ArrayList;

/**
 * Search by voice: the system speech recogniser turns what is said into text, which opens the
 * search page with it.
 */
public class VoiceSearchActivity extends Activity {

    private static final int REQUEST_SPEECH = 1;

    public static void launch(Context context) {
        Intent intent = new Intent(context, VoiceSearchActivity.class);
        // NEW_TASK lets launch be called with a context that is not an activity, such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要搜索的内容");
        try {
            startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的语音识别", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition, or one with no data, falls through to finish without
        // opening the search page.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recogniser lists its candidates best match first, so only index 0 becomes the
            // keyword; an empty list opens nothing.
            if (results != null && !results.isEmpty()) {
                CommonWebViewActivity.launch(this, "https://apps.sample.example/app-https/5.4.5/#/homeSearch?keyword="
                        + AppCommonUtil.urlEncode(results.get(0)), "homeSearch");
            }
        }
        finish();
    }
}
