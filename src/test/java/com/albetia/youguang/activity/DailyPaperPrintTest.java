/*
 * Checks that DailyPaperActivity's print link calls PrintManager.print with the link's url
 * parameter as the job name. PrintService is a Robolectric shadow registered only for this test
 * through @Config, so the call is recorded in a static list and never reaches a real print
 * service. The stub server is started once for the class, before any page opens.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.albetia.youguang.stubserver.Stubs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * An office page's print link hands the page to the system's print service under the job name the page gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPaperPrintTest {

    /** The system's print service (a device: Robolectric has none); it keeps the names of the jobs it is given. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The list is static because Robolectric creates shadow instances itself; nothing clears
         * it, so with this single test it holds exactly one job.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            // null is returned as the PrintJob; nothing in this test reads it.
            return null;
        }
    }

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printLinkPrintsThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class)
                .putExtra("url", "https://apps.portal.example/app-https/5.4.5/#/payApplyDetails?payApplyId=7")
                .putExtra("mark", "payApplyDetails").putExtra("title", "付款申请详情").putExtra("data", "");
        DailyPaperActivity page = Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();

        assertTrue(shadowOf(page.webView).getWebViewClient()
                .shouldOverrideUrlLoading(page.webView, "epipe://?mark=print&url=付款申请-7"));

        // The job name must equal the url parameter verbatim, with no title or prefix added.
        assertEquals(List.of("付款申请-7"), PrintService.jobs);
    }
}
