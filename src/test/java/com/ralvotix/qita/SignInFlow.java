/*
 * Helpers shared by the sign-in tests, built on Host and Play. start() leaves the app launched,
 * initialised and past the agreement; login() drives the login dialog through a chosen entry and
 * the real-name page; codes() and toast() read back what the game and user saw. Each step runs one
 * Play script line, such as "tap name" or "type name text", and then idles the main looper so its
 * effects are visible before the next step.
 */
package com.ralvotix.qita;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.fenletix.supremesdk.manager.ToastManager;

import java.util.List;

/** Steps the sign-in tests share: the start up to an accepted agreement, the real-name page, results. */
final class SignInFlow {
    private SignInFlow() {
    }

    /** Launch, the game's init, the agreement accepted. */
    static Activity start() throws Exception {
        Activity activity = Host.launch();
        Host.init();
        step(activity, "tap btn_accept");
        Host.idle(500);
        return activity;
    }

    static void step(Activity activity, String line) throws Exception {
        Play.step(activity, line);
        // idle(0) runs only what is already posted, so steps that start slow work still need an
        // explicit longer idle.
        Host.idle(0);
    }

    /** The login dialog, the privacy box ticked, that entry tapped, the real name given. */
    static void login(Activity activity, String entry) throws Exception {
        Host.call("platform", "login", "{}");
        step(activity, "tap supreme_all_privacy_checkbox");
        // entry is a view name as Play.step reads it, for example "supreme_shanyan_login_button".
        step(activity, "tap " + entry);
        Host.idle(1000);
        realName(activity);
    }

    /** A new account answers the real-name page first. */
    static void realName(Activity activity) throws Exception {
        step(activity, "type supreme_real_name_name_edittext 张三");
        step(activity, "type supreme_real_name_id_edittext 110101199001011234");
        step(activity, "tap supreme_real_name_login_button");
        // The wait lets the real-name submission finish and the login answer reach the game.
        Host.idle(1500);
    }

    /** The codes of the game's callbacks for that method, in order. */
    static String codes(String wrapper, String method) {
        StringBuilder sb = new StringBuilder();
        List<String> results = Host.callbacks(wrapper, method);
        for (String r : results) {
            // The codes are joined by single spaces, for example "0" or "1201 0"; with no answers
            // the result is "".
            sb.append(sb.length() == 0 ? "" : " ").append(JSON.parseObject(r).getIntValue("code"));
        }
        return sb.toString();
    }

    /** The toast shown last, if one is showing. */
    static String toast() {
        // Returns null when no toast is showing, even if one was shown earlier.
        return ToastManager.getInstance().isToastShowing() ? ToastManager.getInstance().getContent() : null;
    }
}
