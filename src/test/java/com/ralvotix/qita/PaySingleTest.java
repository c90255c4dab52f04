/*
 * Checks pay when the game names payType itself, skipping the cashier. Each type must create an
 * order with its pay_type and send one result. QR types go through a page that must be closed and
 * confirmed, and Url types return the link and its time in the callback. An unknown type reports
 * 1801 with a message, and after logout a pay only shows a toast. The pay callbacks grow by one
 * per pay, which the final counts rely on.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.BillingRoutes;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Single pay: the game names the pay type; and pay after logging out. */
@RunWith(RobolectricTestRunner.class)
public class PaySingleTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void singlePayRoutesEachPayTypeFailsAnUnknownOneAndAfterLogoutOnlyToasts() throws Exception {
        final Activity game = PayTest.loggedIn();
        // Each row holds the payType sent, the pay_type the order must carry, and the code the
        // last callback must hold; the Url rows expect 0 and the QR rows 1800 for the same
        // pay_type.
        String[][] cases = {
                {"aliPay", "1011", "1800"}, {"wechatPay", "1010", "1800"},
                {"aliPayQRUrl", "1015", "0"}, {"wechatPayQRUrl", "1016", "0"},
                {"aliPayQR", "1015", "1800"}, {"wechatPayQR", "1016", "1800"}};
        for (String[] c : cases) {
            // PAY is left open so the payType field and the closing brace can be appended, making
            // one JSON object.
            Host.call("platform", "pay", PayTest.PAY + ",\"payType\":\"" + c[0] + "\"}");
            Host.idle(1500);
            String orderId = BillingRoutes.lastOrderId();
            assertEquals(c[0], c[1], BillingRoutes.order(orderId).params.get("pay_type"));
            // "aliPayQRUrl" ends with "Url", not "QR", so only the two plain QR rows open the page
            // that must be closed.
            if (c[0].endsWith("QR")) {
                // The QR page is shown; closing it asks first.
                assertTrue(Play.find(game, "supreme_pay_qrcode_im").isShown());
                Play.find(game, "supreme_pay_qrcode_close_iv").performClick();
                Host.idle(300);
                Play.find(game, "supreme_exit_dialog_left_button").performClick();
                Host.idle(500);
            }
            assertEquals(c[0], Integer.parseInt(c[2]), PayTest.lastPayCode());
            if (c[0].endsWith("Url")) {
                List<String> pay = Host.callbacks("platform", "pay");
                JSONObject data = new JSONObject(pay.get(pay.size() - 1)).getJSONObject("data");
                // A Url pay returns the backend's link for the order and a QRTime of 600 in the
                // callback's data rather than showing the page.
                assertEquals("stub-pay-qr:" + orderId, data.getString("QRUrl"));
                assertEquals("600", data.getString("QRTime"));
            }
        }
        Host.call("platform", "pay", PayTest.PAY + ",\"payType\":\"bank\"}");
        Host.idle(1000);
        assertEquals(1801, PayTest.lastPayCode());
        List<String> pay = Host.callbacks("platform", "pay");
        assertEquals("未知的支付类型", new JSONObject(pay.get(pay.size() - 1)).getString("data"));
        // Six cases plus the unknown type make seven callbacks; a pay reported twice would raise
        // the count.
        assertEquals(cases.length + 1, pay.size());

        // Logged out: the toast only, no cashier and no result.
        Host.call("platform", "logout", "{}");
        Host.idle(300);
        // The right button of the exit dialog confirms the logout; the paytype count is read
        // afterwards so the pay below can be shown to fetch no types.
        Play.find(game, "supreme_exit_dialog_right_button").performClick();
        Host.idle(1000);
        int types = Backend.received("/get/paytype/v2").size();
        // The toast is caught as it is added: its 3.5 s may be over before the call returns.
        final List<String> toasts = new ArrayList<>();
        ((ViewGroup) game.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    // Every view added to the content view is read as a toast through its
                    // supreme_toast_content_tv text.
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        toasts.add(((TextView) child.findViewById(game.getResources().getIdentifier(
                                "supreme_toast_content_tv", "id", game.getPackageName()))).getText().toString());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        Host.call("platform", "pay", PayTest.PAY + "}");
        Host.idle(1000);
        // List.of compares the whole list, so exactly one toast with that text must have been
        // added.
        assertEquals(List.of("支付状态异常，请重新登录。"), toasts);
        assertEquals(types, Backend.received("/get/paytype/v2").size());
        // Still seven: the logged-out pay sends no callback.
        assertEquals(cases.length + 1, Host.callbacks("platform", "pay").size());
    }
}
