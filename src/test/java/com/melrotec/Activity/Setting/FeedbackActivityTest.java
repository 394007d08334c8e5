/*
 * Logs in, opens feedback from settings and checks that the contact field is prefilled with the
 * mobile. Sending empty content only shows a toast and stores nothing. Sending text closes the
 * screen and appends one record with that content and contact.
 */
package com.melrotec.Activity.Setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;

import java.util.List;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void feedbackIsKeptByTheBackendAndEmptyContentIsRefused() {
        Activity main = launchApp();
        login("13700137000");
        // Counts first, because the shared backend may already hold feedback of this user from
        // earlier tests.
        int before = backend.records("feedback", "13700137000").size();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_feedback).performClick();
        Activity feedback = next();
        assertEquals("13700137000", ((EditText) feedback.findViewById(R.id.Edit_contact)).getText().toString());

        feedback.findViewById(R.id.bar_Relative_Right).performClick();
        assertEquals("请给我们留点宝贵意见吧", lastToast());
        assertEquals(before, backend.records("feedback", "13700137000").size());

        ((EditText) feedback.findViewById(R.id.Edit_feedbackContent)).setText("希望增加指纹登录");
        feedback.findViewById(R.id.bar_Relative_Right).performClick();
        // The reply arrives asynchronously, so the test waits for the screen to finish before
        // reading the toast and records.
        waitFor("the screen to close", feedback::isFinishing);
        assertEquals("已发送，我们会及时处理您的反馈", lastToast());
        List<JsonObject> kept = backend.records("feedback", "13700137000");
        assertEquals(before + 1, kept.size());
        assertEquals("希望增加指纹登录", kept.get(kept.size() - 1).get("content").getAsString());
        assertEquals("13700137000", kept.get(kept.size() - 1).get("contact").getAsString());
    }
}
