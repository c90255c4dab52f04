// Stand-in backend: the SupremeSDK sign-in routes (gaps/2 F.2: /authen/v2/* on loginDomain,
// /socialite/* on thirdLoginDomain). Accounts live in memory. It checks X-Signature (HMAC-SHA256 of
// the signed headers), the V2 body `sign` (MD5) and the V1 `hash` the way the client computes them,
// decrypts password/phone/name/ID card as EncryptUtilsV2 encrypts them (AES/ECB, key = MD5 of
// GS_APPKEY), prints every SMS code, answers new accounts with status 0 (real-name page) and gives
// each login the ticket "T-<sndaId>" and the anti-addiction part of the login data.
package com.ralvotix.qita.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignInRoutes {
    /** What /authen/v2/initialization answers: login 101 one-click, 102 SMS, 103 password, 312 QQ, 313 WeChat (in this order); register 103. */
    public static volatile String loginConfig = "{\"login\":[102,103,101,313,312],\"register\":[103]}";
    /** When set, every SMS code is this one instead of a random one. */
    public static volatile String fixedSmsCode;
    /** The last SMS code sent. */
    public static volatile String lastSmsCode;

    /** Secret of the /socialite hash (SdkManager.checkThirdAuth / bindThirdAuth). */
    static final String THIRD_AUTH_KEY = "YOUR_THIRD_AUTH_SIGN_KEY";
    /** The headers the client signs into X-Signature. */
    private static final String[] SIGNED_HEADERS = {"Accept-Language", "X-App-Id", "X-Channel-Id", "X-Channel-PackId",
            "X-Client-Device-Id", "X-Device-Brand", "X-Device-Id", "X-Device-Model", "X-Link-Id", "X-Net-Type",
            "X-Package-Name", "X-Request-Id", "X-S-OneId", "X-SDK-Version", "X-System-Type", "X-System-Version"};

    /** One account. */
    public static final class Account {
        public final String sndaId;
        public String userName;
        public String password;
        public String phone;
        public String realName;
        public String idCard;
        /** -1 until the real name is set. */
        public int age = -1;
        public String sessionKey;
        public int loginId;
        public String displayName;
        public final Set<String> boundCompanies = ConcurrentHashMap.newKeySet();

        Account(String sndaId) {
            this.sndaId = sndaId;
            this.sessionKey = "S-" + UUID.randomUUID();
        }
    }

    private static final AtomicInteger nextId = new AtomicInteger(10000001);
    private static final Map<String, Account> bySndaId = new ConcurrentHashMap<>();
    private static final Map<String, Account> byName = new ConcurrentHashMap<>();
    private static final Map<String, Account> byPhone = new ConcurrentHashMap<>();
    private static final Map<String, Account> byThird = new ConcurrentHashMap<>();
    private static final Map<String, Account> bySession = new ConcurrentHashMap<>();
    /** checkCodeSessionKey -> {phone, code}. */
    private static final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private SignInRoutes() {
    }

    /** The account with that sndaId (the userId of the ticket "T-<sndaId>"), or null. */
    public static Account account(String sndaId) {
        return sndaId == null ? null : bySndaId.get(sndaId);
    }

    /** Test hook: an adult account with a real name, as if registered earlier. */
    public static Account addAccount(String userName, String password) {
        Account a = create(userName);
        a.userName = userName;
        a.password = password;
        a.realName = "测试";
        a.idCard = "110101199001011234";
        a.age = 30;
        AntiRoutes.setUserAge(a.sndaId, 30);
        byName.put(userName, a);
        return a;
    }

    /** Makes the account's auto-login key invalid (autoLogin then answers -10515005). */
    public static void expireSession(String sndaId) {
        Account a = account(sndaId);
        if (a != null) {
            bySession.remove(a.sessionKey);
            a.sessionKey = "S-" + UUID.randomUUID();
            bySession.put(a.sessionKey, a);
        }
    }

    /** One V2 route: JSON body with `sign`. */
    private interface V2 {
        String answer(JSONObject body) throws Exception;
    }

    public static void install() {
        String login = Backend.hostPath("ykSdk", "loginDomain");
        String third = Backend.hostPath("ykSdk", "thirdLoginDomain");
        v2(login + "/authen/v2/initialization", b -> Backend.ok(JSON.parseObject(loginConfig)));
        v2(login + "/authen/v2/autoLogin", b -> {
            Account a = bySession.get(str(b, "autoLoginSessionKey"));
            return a == null ? Backend.fail(-10515005, "登录已失效，请重新登录") : login(a, a.loginId);
        });
        v2(login + "/authen/v2/staticLogin", b -> {
            String name = str(b, "inputUserId");
            Account a = byName.containsKey(name) ? byName.get(name) : byPhone.get(name);
            String password = decrypt(str(b, "password"));
            if (a == null || a.password == null || !a.password.equals(password)) {
                return Backend.fail(-10515001, "账号或密码错误");
            }
            return login(a, 103);
        });
        v2(login + "/authen/v2/register", b -> {
            String name = str(b, "inputUserId");
            String password = decrypt(str(b, "password"));
            if (name.isEmpty() || password == null || password.isEmpty()) {
                return Backend.fail(-10517001, "用户名或密码格式错误");
            }
            if (byName.containsKey(name)) {
                return Backend.fail(-10517005, "该用户名已被注册");
            }
            Account a = create(name);
            a.userName = name;
            a.password = password;
            byName.put(name, a);
            return login(a, 103);
        });
        v2(login + "/authen/v2/sendCode4login", b -> sendCode(decrypt(str(b, "inputUserId"))));
        v2(login + "/authen/v2/loginByPhoneCode", b -> {
            String phone = decrypt(str(b, "inputUserId"));
            if (!codeOk(phone, b)) {
                return Backend.fail(-10516003, "验证码错误");
            }
            return login(byPhone.computeIfAbsent(phone, p -> create(mask(p))), 102);
        });
        v2(login + "/authen/v2/pwdFreeLogin", b -> {
            String token = str(b, "token");
            if (!token.matches("shanyan-token-1\\d{10}")) {
                return Backend.fail(-10518001, "一键登录失败");
            }
            String phone = token.substring("shanyan-token-".length());
            return login(byPhone.computeIfAbsent(phone, p -> create(mask(p))), 101);
        });
        v2(login + "/authen/v2/appAuth", b -> {
            String company = str(b, "companyId");
            TreeMap<String, Object> who = new TreeMap<>(b);
            who.remove("sign");
            who.remove("companyId");
            who.remove("token");
            String id = "312".equals(company) ? str(b, "uid") : "313".equals(company) ? str(b, "code") : who.toString();
            if (company.isEmpty() || id.isEmpty()) {
                return Backend.fail(-10519001, "授权信息有误");
            }
            String label = "313".equals(company) ? "微信用户" : "312".equals(company) ? "QQ用户" : "用户";
            Account a = byThird.computeIfAbsent(company + ":" + id, k -> create(null));
            if (a.displayName == null) {
                a.displayName = label + a.sndaId.substring(a.sndaId.length() - 4);
            }
            a.boundCompanies.add(company);
            int loginId;
            try {
                loginId = Integer.parseInt(company);
            } catch (NumberFormatException e) {
                loginId = 0;
            }
            return login(a, loginId);
        });
        v2(login + "/authen/v2/sendCode", b -> {
            Account a = bySession.get(str(b, "autoLoginSessionKey"));
            String phone = decrypt(str(b, "inputUserId"));
            if (a == null) {
                return Backend.fail(-10515005, "登录已失效，请重新登录");
            }
            Account owner = phone == null ? null : byPhone.get(phone);
            if (owner != null && owner != a) {
                return Backend.fail(-10520001, "该手机号已绑定其他账号");
            }
            return sendCode(phone);
        });
        v2(login + "/authen/v2/bindPhoneValidCode", b -> {
            Account a = bySession.get(str(b, "autoLoginSessionKey"));
            String phone = decrypt(str(b, "inputUserId"));
            if (a == null) {
                return Backend.fail(-10515005, "登录已失效，请重新登录");
            }
            if (!codeOk(phone, b)) {
                return Backend.fail(-10516003, "验证码错误");
            }
            Account owner = byPhone.putIfAbsent(phone, a);
            if (owner != null && owner != a) {
                return Backend.fail(-10520001, "该手机号已绑定其他账号");
            }
            a.phone = phone;
            Backend.log("sign-in: account " + a.sndaId + " bound phone " + phone);
            return Backend.ok(new JSONObject());
        });
        v2(login + "/authen/v2/setRealName", b -> {
            Account a = bySession.get(str(b, "autoLoginSessionKey"));
            String name = decrypt(str(b, "realName"));
            String idCard = decrypt(str(b, "idCard"));
            if (a == null) {
                return Backend.fail(-10515005, "登录已失效，请重新登录");
            }
            int age = age(idCard);
            if (name == null || name.trim().isEmpty() || age < 0) {
                return Backend.fail(-10521001, "姓名或身份证号有误");
            }
            a.realName = name;
            a.idCard = idCard;
            a.age = age;
            AntiRoutes.setUserAge(a.sndaId, age);
            Backend.log("sign-in: account " + a.sndaId + " real name set, age " + age);
            return Backend.ok(loginData(a, a.loginId));
        });
        v1(third + "/socialite/getThirdAccountBindStatus", THIRD_AUTH_KEY, f -> {
            Account a = account(f.get("sndaId"));
            boolean bound = a != null && a.boundCompanies.contains(f.get("key1"));
            return "{\"return_code\":0,\"return_message\":\"ok\",\"data\":{\"status1\":" + (bound ? 1 : 0) + "}}";
        });
        v1(third + "/socialite/appBind", THIRD_AUTH_KEY, f -> {
            Account a = account(f.get("sndaId"));
            if (a == null || f.get("companyid") == null) {
                return "{\"code\":-1,\"message\":\"账号不存在\"}";
            }
            a.boundCompanies.add(f.get("companyid"));
            return "{\"code\":0,\"message\":\"绑定成功\"}";
        });
    }

    private static void v2(String path, V2 route) {
        Backend.route(path, call -> {
            if (!headerSignOk(call)) {
                return Backend.fail(-10000001, "请求签名错误");
            }
            JSONObject body = JSON.parseObject(call.body);
            TreeMap<String, Object> signed = new TreeMap<>(body);
            signed.remove("sign");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : signed.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            String sign = hex("MD5", sb + Backend.appKey());
            if (!sign.equals(body.getString("sign"))) {
                Backend.log("sign-in: bad sign on " + path + ", expected " + sign);
                return Backend.fail(-10000002, "参数签名错误");
            }
            return route.answer(body);
        });
    }

    /** One V1 route: multipart form with a `hash` under that secret. */
    static void v1(String path, String secret, V1 route) {
        Backend.route(path, call -> {
            if (!headerSignOk(call)) {
                return "{\"code\":-1,\"return_code\":-1,\"message\":\"请求签名错误\",\"return_message\":\"请求签名错误\"}";
            }
            Map<String, String> form = form(call);
            String hash = hash(form, secret);
            if (secret != null && !hash.equals(form.get("hash"))) {
                Backend.log("bad hash on " + path + ", expected " + hash);
                return "{\"code\":-1,\"return_code\":-1,\"message\":\"参数签名错误\",\"return_message\":\"参数签名错误\"}";
            }
            return route.answer(form);
        });
    }

    interface V1 {
        String answer(Map<String, String> form) throws Exception;
    }

    /** MD5 of the sorted "k=v" pairs but `hash`, then the secret (Utils.getSign + EncryptUtils.MD5). */
    static String hash(Map<String, String> params, String secret) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"hash".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return hex("MD5", sb + String.valueOf(secret));
    }

    /** X-Signature: Base64 HMAC-SHA256 (key GS_APPKEY) of the signed headers sorted by name, "name=value\n" each. */
    static boolean headerSignOk(Backend.Call call) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String name : SIGNED_HEADERS) {
            String v = call.header(name);
            sorted.put(name, v == null ? "null" : v.trim());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Backend.appKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(call.header("X-Signature"))) {
            Backend.log("bad X-Signature on " + call.path + ", expected " + expected);
            return false;
        }
        return true;
    }

    /** The fields of a multipart/form-data body (okhttp's MultipartBody). */
    static Map<String, String> form(Backend.Call call) {
        Map<String, String> out = new LinkedHashMap<>();
        String type = String.valueOf(call.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return out;
        }
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : call.body.split("--" + type.substring(at + 9).trim())) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) {
                String value = part.substring(split + 4);
                out.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return out;
    }

    /** The fields of a query string the client did not URL-encode. */
    static Map<String, String> query(Backend.Call call) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : String.valueOf(call.query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        return out;
    }

    private static String sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Backend.fail(-10516001, "手机号格式错误");
        }
        String code = fixedSmsCode != null ? fixedSmsCode : String.format("%06d", random.nextInt(1000000));
        String key = "C-" + UUID.randomUUID();
        smsCodes.put(key, new String[]{phone, code});
        lastSmsCode = code;
        Backend.log("SMS code for " + phone + ": " + code);
        JSONObject data = new JSONObject(true);
        data.put("checkCodeSessionKey", key);
        data.put("account", mask(phone));
        return Backend.ok(data);
    }

    /** The code matches the one sent to this phone under checkCodeSessionKey; a code is used once. */
    private static boolean codeOk(String phone, JSONObject b) {
        String[] sent = smsCodes.get(str(b, "checkCodeSessionKey"));
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(str(b, "checkCode"))) {
            return false;
        }
        smsCodes.remove(str(b, "checkCodeSessionKey"));
        return true;
    }

    private static Account create(String displayName) {
        Account a = new Account(String.valueOf(nextId.getAndIncrement()));
        a.displayName = displayName;
        bySndaId.put(a.sndaId, a);
        bySession.put(a.sessionKey, a);
        Backend.log("sign-in: new account " + a.sndaId);
        return a;
    }

    private static String login(Account a, int loginId) {
        a.loginId = loginId;
        return Backend.ok(loginData(a, loginId));
    }

    /** What parseLoginDataToUserModelV2 and the game read; status 0 sends the user to the real-name page. */
    private static JSONObject loginData(Account a, int loginId) {
        JSONObject d = new JSONObject(true);
        d.put("sndaId", a.sndaId);
        d.put("autoLoginSessionKey", a.sessionKey);
        d.put("ticket", "T-" + a.sndaId);
        d.put("token", "tok-" + a.sndaId);
        d.put("loginId", loginId);
        d.put("account", a.userName != null ? a.userName : a.displayName);
        d.put("status", a.idCard == null ? 0 : 1);
        d.put("realNameStatus", a.idCard == null ? "0" : "1");
        if (a.age >= 0) {
            d.put("userAge", a.age);
            d.put("isAdult", a.age >= 18 ? 1 : 0);
        }
        JSONObject anti = new JSONObject(true);
        anti.put("pass", true);
        anti.put("adult", a.age >= 18);
        anti.put("strategy_limit", 0);
        JSONObject extension = new JSONObject();
        extension.put("antiAddiction", anti);
        d.put("extension", extension);
        return d;
    }

    /** Age from an 18-character ID card number (birth date at 7-14), -1 if it isn't one. */
    private static int age(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String str(JSONObject b, String key) {
        String v = b.getString(key);
        return v == null ? "" : v;
    }

    /** A field as EncryptUtilsV2.encrypt wrote it, in plain text; null if it doesn't decrypt. */
    public static String decrypt(String value) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(Backend.appKey().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Backend.log("sign-in: field does not decrypt: " + value);
            return null;
        }
    }

    static String hex(String algorithm, String text) throws Exception {
        byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
    }
    /** Path part (no trailing '/') of mainBody.services.ykSdk.<key>, "" when unset. */
}
