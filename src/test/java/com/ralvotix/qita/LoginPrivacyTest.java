/*
 * Leaves the privacy box unchecked, so a login attempt sends nothing to the backend and shows the
 * privacy reconfirm dialog instead. The dialog's text must carry four clickable spans. The second
 * span is clicked and must start a VIEW intent for the privacy agreement on the local backend.
 * Agreeing through the dialog's button then completes the login with a code-0 callback.
 */
package com.ralvotix.qita;

import static com.ralvotix.qita.LoginSteps.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the privacy box unchecked, login asks again; the links open; agreeing logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPrivacyTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        SignInRoutes.addAccount("careful01", "secret123");
    }

    @Test
    public void reconfirmDialogLinksThenAgree() throws Exception {
        Activity a = LoginSteps.startAtAccountPage();
        LoginSteps.login(a, "careful01", "secret123");
        assertTrue(Backend.received("/authen/v2/staticLogin").isEmpty());

        TextView content = (TextView) Play.find(a, "supreme_login_privacy_dialog_center_content_text");
        // Collects the spans over the whole text; index 1 is taken as the privacy link, and the
        // intent assertions below check that choice.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        links[1].onClick(content);
        // Robolectric records started activities instead of launching them, so the next one is
        // read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:18765/agreement/privacy", opened.getDataString());

        // The fields typed before are still filled, so the dialog's button alone must agree and
        // log in, with no second login step.
        run(a, "tap supreme_login_privacy_dialog_center_button", "wait 1500");
        assertTrue(Host.callbacks("platform", "login").get(0).startsWith("{\"code\":0"));
    }
}
