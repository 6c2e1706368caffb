/*
 * Checks one round trip between two screens. Clicking the reason row on the field task form starts
 * EditTextActivity, and the test builds the editor from that same intent. It then types text,
 * presses the header's right button and expects the text in the form's reason view.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The field task's reason is typed in EditTextActivity and comes back to the task form.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateOutsideTaskActivityTest {

    @Test
    public void reasonTypedInTheEditorFillsTheForm() {
        CreateOutsideTaskActivity form = Robolectric.buildActivity(CreateOutsideTaskActivity.class).setup().get();
        form.findViewById(R.id.item_outside_reason).performClick();
        Intent editorIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), editorIntent.getComponent().getClassName());

        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, editorIntent).setup().get();
        ((ClearEditTextNew) editor.findViewById(R.id.cleanedit)).setText("拜访客户张总");
        editor.findViewById(R.id.head_right_view).performClick();
        // The answer reaches the form only through queued main-thread work, so the looper is idled
        // before the reason view is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("拜访客户张总", ((TextView) form.findViewById(R.id.reason)).getText().toString());
    }
}
