/*
 * Holds the step helpers the login tests share. Every action goes through Play.step, followed by
 * Host.idle(0) after each step, before the next step or assertion runs. startAtAccountPage has to
 * open a test, because it launches and initializes the host that the other helpers act on.
 */
package com.ralvotix.qita;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** Shared steps of the login tests: each test class starts the app in its own JVM. */
final class LoginSteps {
    private LoginSteps() {
    }

    /** Plays steps as ./play does. */
    static void run(Activity a, String... steps) throws Exception {
        for (String s : steps) {
            Play.step(a, s);
            Host.idle(0);
        }
    }

    /** Starts the app, accepts the agreement, opens the login dialog and goes to the account page. */
    static Activity startAtAccountPage() throws Exception {
        Activity a = Host.launch();
        // After launch and init come the agreement tap, the login call and the account icon tap,
        // which leave the account page open with empty fields.
        Host.init();
        run(a, "tap btn_accept", "wait 500", "call platform login {}", "wait 800",
                "tap supreme_login_third_item_icon_iv", "wait 300");
        return a;
    }

    /**
     * Types both fields and taps login without touching the privacy box, so callers tick it
     * themselves; the 1500 wait covers the round trip.
     */
    static void login(Activity a, String user, String password) throws Exception {
        run(a, "type supreme_account_login_account_edittext " + user,
                "type supreme_account_login_password_edittext " + password,
                "tap supreme_account_login_button", "wait 1500");
    }

    static String text(Activity a, String id) {
        return ((TextView) Play.find(a, id)).getText().toString();
    }

    /**
     * Play.find throws IllegalStateException for a view it cannot resolve, and that counts as not
     * shown instead of failing the test.
     */
    static boolean shown(Activity a, String id) {
        try {
            return Play.find(a, id).getVisibility() == View.VISIBLE;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
