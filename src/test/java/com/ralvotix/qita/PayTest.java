/*
 * Plays the cashier against the local backend through one long test. The test opens the cashier
 * again and again and checks pay types, signatures, orders and app-pay results under the flags set
 * on PayTask and WXAPIFactory. It also covers QR pay with polling and decoding, a bad price,
 * logout and an empty type list. The helpers always take the newest pay callback from Host and the
 * newest order from BillingRoutes, so each pay must end before the next starts. Tests run in name
 * order, so the product query test comes second.
 */
package com.ralvotix.qita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvotix.qita.backend.Backend;
import com.ralvotix.qita.backend.BillingRoutes;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Pay: the cashier with app and QR pay, the product query. Single pay: PaySingleTest. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {
    /**
     * PAY is a JSON object left open: callers append "}" or another field and the brace. Its price
     * of 600 shows as ￥6.00 and is sent as amount 6.00.
     */
    static final String PAY = "{\"price\":\"600\",\"productId\":\"p1\",\"productName\":\"Gems\",\"extension\":\"ext1\"";

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Starts the app, accepts the agreement and logs in through the one-click and real-name pages.
     * The SDK keeps its state and its activity in singletons, and dialogs it shows in a later test
     * of the same process are not in that test's windows, so each class has one such test.
     */
    static Activity loggedIn() throws Exception {
        Activity game = Host.launch();
        Host.init();
        Play.find(game, "btn_accept").performClick();
        Host.idle(500);
        Host.call("platform", "login", "{}");
        Host.idle(1500);
        Play.find(game, "supreme_all_privacy_checkbox").performClick();
        Play.find(game, "supreme_shanyan_login_button").performClick();
        Host.idle(1500);
        ((TextView) Play.find(game, "supreme_real_name_name_edittext")).setText("张三");
        ((TextView) Play.find(game, "supreme_real_name_id_edittext")).setText("110101199001011234");
        Play.find(game, "supreme_real_name_login_button").performClick();
        Host.idle(2000);
        // Only the first login callback is checked, and its code must be 0.
        assertEquals(0, new JSONObject(Host.callbacks("platform", "login").get(0)).getInt("code"));
        return game;
    }

    /**
     * Reads the code of the newest pay callback; with none yet, get(-1) throws, so callers wait
     * first.
     */
    static int lastPayCode() throws Exception {
        List<String> pay = Host.callbacks("platform", "pay");
        return new JSONObject(pay.get(pay.size() - 1)).getInt("code");
    }

    /**
     * The digest is printed as lowercase hex padded to twice its byte count, so a 16-byte MD5 uses
     * "%032x" and keeps leading zero bytes; signum 1 makes BigInteger read the bytes as unsigned.
     */
    static String hex(String algorithm, String text) throws Exception {
        byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
    }

    /** Sorted k=v pairs without separators, then the secret (the client's scheme). */
    static String signed(Map<String, String> params, String drop, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals(drop)) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb + secret;
    }

    /** Picks the n-th pay type of the cashier (after "other options" when only the last is listed). */
    static void choose(Activity game, int row) throws Exception {
        ListView list = (ListView) Play.find(game, "supreme_pay_type_list");
        if (list.getCount() == 1) {
            Play.find(game, "supreme_pay_others_parent").performClick();
            // Host.idle(0) runs before find, which only collects shown views, so the expanded rows
            // can be found.
            Host.idle(0);
        }
        Play.find(game, "supreme_pay_type_item_parent#" + row).performClick();
    }

    @Test
    public void cashierAppPayAndQrPayReportEachAnswerAndTheSignaturesHold() throws Exception {
        Activity game = loggedIn();
        Host.call("platform", "pay", PAY + "}");
        Host.idle(1500);
        ListView list = (ListView) Play.find(game, "supreme_pay_type_list");
        // Of the four rows, rows 1, 2 and 3 create orders below with pay_type 1010, 1015 and 1016.
        assertEquals(4, list.getCount());
        assertEquals("￥6.00", ((TextView) Play.find(game, "supreme_pay_amount_details_text")).getText().toString());

        // The pay-type signature: SHA-512 of the sorted query plus the pay key.
        Backend.Call types = Backend.received("/get/paytype/v2").get(0);
        Map<String, String> query = new TreeMap<>();
        // Each pair is split at its first "=" only, so a value holding "=" stays whole, then
        // URL-decoded into the sorted map that signed reads.
        for (String pair : types.query.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("6.00", query.get("totalAmount"));
        // The signature is computed over every other field; its own field is dropped from the
        // signed text.
        assertEquals(hex("SHA-512", signed(query, "signature", "YOUR_PAY_SIGN_KEY")), query.get("signature"));

        // Alipay (recommended, chosen first): the stand-in cancels.
        Play.find(game, "supreme_pay_last_button").performClick();
        Host.idle(1000);
        assertEquals(1800, lastPayCode());
        // params is the form the backend got with the newest createOrder; its hash is checked with
        // the same scheme under MD5 without the hash field.
        Map<String, String> order = BillingRoutes.order(BillingRoutes.lastOrderId()).params;
        assertEquals("1011", order.get("pay_type"));
        assertEquals("6.00", order.get("amount"));
        assertTrue(order.get("pay_params").contains("\"ex_params\":\"ext1\""));
        // The createOrder hash: MD5 of the sorted form plus the order key.
        assertEquals(hex("MD5", signed(order, "hash", "YOUR_HASH_SECRET_KEY")), order.get("hash"));

        // A second pay is not ignored: WeChat app pay, the stand-in fails.
        WXAPIFactory.failed = true;
        try {
            Host.call("platform", "pay", PAY + "}");
            Host.idle(1500);
            choose(game, 1);
            Play.find(game, "supreme_pay_last_button").performClick();
            Host.idle(1000);
            // The cashier shows the failure; its button now closes it.
            Play.find(game, "supreme_pay_last_button").performClick();
        } finally {
            WXAPIFactory.failed = false;
        }
        // Two callbacks: the second pay, started while the first had just ended, was handled and
        // not dropped.
        assertEquals(2, Host.callbacks("platform", "pay").size());
        assertEquals(1801, lastPayCode());
        assertEquals("1010", BillingRoutes.order(BillingRoutes.lastOrderId()).params.get("pay_type"));

        // Alipay again, paid this time.
        PayTask.paid = true;
        try {
            Host.call("platform", "pay", PAY + "}");
            Host.idle(1500);
            choose(game, 0);
            Play.find(game, "supreme_pay_last_button").performClick();
            Host.idle(1000);
            // The cashier shows the success; its button now closes it.
            Play.find(game, "supreme_pay_last_button").performClick();
        } finally {
            PayTask.paid = false;
        }
        // Code 0 comes only with PayTask.paid set; with it cleared the same app pay gave 1800.
        assertEquals(0, lastPayCode());

        // QR pay: Alipay QR.
        Host.call("platform", "pay", PAY + "}");
        Host.idle(1500);
        choose(game, 2);
        Play.find(game, "supreme_pay_last_button").performClick();
        Host.idle(1500);
        String orderId = BillingRoutes.lastOrderId();
        assertEquals("1015", BillingRoutes.order(orderId).params.get("pay_type"));

        // The code on the page decodes back to the order link the backend gave.
        Bitmap qr = ((BitmapDrawable) Play.find(game, "supreme_pay_qrcode_im").getBackground()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("stub-pay-qr:" + orderId, link);

        TextView time = (TextView) Play.find(game, "supreme_pay_qrcode_show_time_tv");
        String before = time.getText().toString();
        int polls = Backend.received("/pay/queryOrderInfo").size();
        Host.idle(2500);
        // Within 2.5 s the countdown text changes and the backend is polled again while the order
        // is unpaid and no callback is sent.
        assertNotEquals(before, time.getText().toString());
        assertTrue(Backend.received("/pay/queryOrderInfo").size() > polls);
        int pays = Host.callbacks("platform", "pay").size();

        // Once the backend marks the order paid, the next poll ends the pay with exactly one
        // callback holding code 0.
        BillingRoutes.markPaid(orderId);
        Host.idle(2500);
        assertEquals(pays + 1, Host.callbacks("platform", "pay").size());
        assertEquals(0, lastPayCode());
        Play.find(game, "supreme_pay_qrcode_result_button").performClick();

        // WeChat QR, closed: the page asks first, then reports cancel.
        Host.call("platform", "pay", PAY + "}");
        Host.idle(1500);
        choose(game, 3);
        Play.find(game, "supreme_pay_last_button").performClick();
        Host.idle(1500);
        assertEquals("1016", BillingRoutes.order(BillingRoutes.lastOrderId()).params.get("pay_type"));
        Play.find(game, "supreme_pay_qrcode_close_rl").performClick();
        Host.idle(300);
        assertEquals("是否放弃本次支付？", ((TextView) Play.find(game, "supreme_exit_dialog_content_text")).getText().toString());
        // While the confirm dialog shows, no callback has been sent; the result comes only after
        // the left button.
        assertEquals(pays + 1, Host.callbacks("platform", "pay").size());
        Play.find(game, "supreme_exit_dialog_left_button").performClick();
        Host.idle(500);
        assertEquals(1800, lastPayCode());
        pays = Host.callbacks("platform", "pay").size();

        // A price that doesn't parse: one failure, no order.
        int orders = Backend.received("/v2/createOrder").size();
        // The price 12.5元 does not parse, so exactly one callback names the value and createOrder
        // is never called.
        Host.call("platform", "pay", "{\"price\":\"12.5元\",\"productId\":\"p1\"}");
        Host.idle(1000);
        assertEquals(pays + 1, Host.callbacks("platform", "pay").size());
        // Index pays is the first callback this call added.
        assertTrue(Host.callbacks("platform", "pay").get(pays).contains("价格参数格式不正确: 12.5元"));
        assertEquals(orders, Backend.received("/v2/createOrder").size());

        // Logged out (the toast: PaySingleTest): no order and no pay left in flight; logged in
        // again, the cashier opens.
        LoginSteps.run(game, "call platform logout {}", "tap supreme_exit_dialog_right_button", "wait 1000");
        Host.call("platform", "pay", PAY + "}");
        assertEquals(orders, Backend.received("/v2/createOrder").size());
        // The second login goes through the history page's button, after which a pay opens the
        // cashier again.
        LoginSteps.run(game, "call platform login {}", "wait 300", "tap supreme_history_login_button", "wait 2000");
        Host.call("platform", "pay", PAY + "}");
        Host.idle(1500);
        Play.find(game, "supreme_pay_last_button").performClick();
        Host.idle(1000);
        assertEquals(pays + 2, Host.callbacks("platform", "pay").size());
        assertEquals(1800, lastPayCode());
        pays = Host.callbacks("platform", "pay").size();

        // An empty pay-type list: only its toast (the pay stays in flight, so this comes last).
        String all = BillingRoutes.payTypes;
        // payTypes is static on BillingRoutes; finally restores the full list whatever happens.
        BillingRoutes.payTypes = "[]";
        try {
            Host.call("platform", "pay", PAY + "}");
            Host.idle(1000);
        } finally {
            BillingRoutes.payTypes = all;
        }
        // The toast is read from the window tree, and the callback count stays at pays because no
        // result is sent.
        assertEquals("暂无法支付,如有问题请联系客服。", ((TextView) Play.find(game, "supreme_toast_content_tv")).getText().toString());
        assertEquals(pays, Host.callbacks("platform", "pay").size());
    }

    @Test
    public void queryProductDetailsAnswersUnsupportedUnderItsOwnMethod() throws Exception {
        // Only launch and init: the query is answered with code 1001 under queryProductDetails
        // without a login, and no pay callback is added.
        Host.launch();
        Host.init();
        Host.call("platform", "queryProductDetails", "{\"products\":[\"p1\"]}");
        assertEquals(1001, new JSONObject(Host.callbacks("platform", "queryProductDetails").get(0)).getInt("code"));
        assertEquals(0, Host.callbacks("platform", "pay").size());
    }
}
