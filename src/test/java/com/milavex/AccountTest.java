/*
 * Drives the account screens under Robolectric against the local test backend. Each test checks
 * what a screen shows and what lands in prefs "Baby" and the backend's account records. Every test
 * makes its own account through loggedIn or newPhone, so tests share no users. Helpers read codes
 * the backend recorded, wait on toasts and started activities, and compare displayed field text.
 * Direct logins are judged by the reply code: "1000" is an accepted login and "1004" a refused
 * password.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.milavex.Accountandpassword.Forget;
import com.milavex.Accountandpassword.MainActivity;
import com.milavex.Accountandpassword.Register;
import com.milavex.Accountandpassword.SetPassword;
import com.milavex.Accountandpassword.UserNameChange;
import com.milavex.Accountandpassword.changepassowrd;
import com.milavex.baby.Loading;
import com.milavex.baby.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The account screens against the backend stand-in: log in, register, reset, rename, change password. */
public class AccountTest extends AppTestBase {

    /**
     * Finds the backend's stored account record by phone number, or null when none was registered;
     * refused registrations are checked this way.
     */
    private Map<String, Object> account(String phone) {
        for (Map<String, Object> a : backend.records("accounts")) {
            if (phone.equals(a.get("phoneNo"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Logs in directly against the backend, bypassing the screens, and answers only the reply
     * code.
     */
    private String loginCode(String phone, String password) {
        Map<String, Object> login = new HashMap<>();
        login.put("phoneNo", phone);
        login.put("password", password);
        login.put("platType", 1);
        return call("POST", "/ydy-account/accountInfo/login", null, login).get("code").getAsString();
    }

    /** What the field shows: its text through its transformation method. */
    private String shown(Activity activity, int id) {
        EditText field = activity.findViewById(id);
        // Comparing this with the typed text is how the eye test tells masked from shown.
        return field.getTransformationMethod().getTransformation(field.getText(), field).toString();
    }

    /** Clicks and answers the toast that follows. */
    private String toastOnClick(Activity screen, int id) {
        // Clearing first keeps an older toast from answering awaitToast before the click's own
        // toast appears.
        ShadowToast.reset();
        click(screen, id);
        return awaitToast();
    }

    /** Requests an SMS code from the screen and answers the code the stand-in "sent". */
    private String requestCode(Activity screen, String phone) {
        type(screen, R.id.phone, phone);
        click(screen, R.id.checkpress);
        // The code arrives asynchronously, so this polls until the backend has recorded one for
        // this phone.
        await(() -> backend.lastCode(phone) != null);
        return backend.lastCode(phone);
    }

    private int confirmColor(Register screen) {
        // Throws ClassCastException if the button's background is not a plain ColorDrawable.
        return ((ColorDrawable) screen.findViewById(R.id.confirm).getBackground()).getColor();
    }

    private void fillRegister(Register screen, String phone, String code, String password, String confirm) {
        type(screen, R.id.phone, phone);
        type(screen, R.id.checkid, code);
        type(screen, R.id.password, password);
        type(screen, R.id.passwordconfirm, confirm);
    }

    @Test
    public void logInStoresTheSessionAndGoesToLoading() {
        // a holds {phone, password, token, accountNo}. Prefs are cleared so nothing stored by
        // loggedIn reaches the login screen.
        String[] a = loggedIn();
        int baby = addBaby(a[2], "Bao", "1");
        prefs().edit().clear().commit();
        MainActivity login = start(MainActivity.class);
        // The wrong password 654321 (loggedIn uses 123456) must show the warning row instead of
        // leaving the screen.
        type(login, R.id.phone, a[0]);
        type(login, R.id.password, "654321");
        click(login, R.id.OK);
        await(() -> login.findViewById(R.id.warn).getVisibility() == View.VISIBLE);
        assertEquals("您输入的手机号码或者密码有误", text(login.getWindow().getDecorView(), R.id.warntext));

        type(login, R.id.password, a[1]);
        click(login, R.id.OK);
        assertEquals(Loading.class.getName(), awaitStarted().getComponent().getClassName());
        String token = prefs().getString("token", null);
        // The screen logs in again, so its token differs from loggedIn's yet is still accepted by
        // the backend.
        assertNotEquals(a[2], token);
        assertEquals("1000", call("GET", "/ydy-account/userInfo/all", token, null).get("code").getAsString());
        assertEquals(a[3], prefs().getString("accountNo", null));
        // The stored name is "user" plus the phone's last four digits, the name loggedIn
        // registered.
        assertEquals("user" + a[0].substring(7), prefs().getString("username", null));
        assertEquals(baby, prefs().getInt("babyid", 0));
        assertEquals(1, prefs().getInt("usernum", 0));
        // The stored password must be MainActivity.digest of it, not the plain text.
        assertEquals(MainActivity.digest(a[1]), prefs().getString("passwordString", null));
        assertNotEquals(a[1], prefs().getString("passwordString", null));
        assertEquals(app(), MainActivity.getContext());
    }

    @Test
    public void autoLoginFetchesTheBabiesWithTheStoredToken() {
        String[] a = loggedIn();
        addBaby(a[2], "Bao", "2");
        addBaby(a[2], "Bei", "1");
        // loginflag 1 with a stored phone and password makes MainActivity log in on its own.
        // usernum starts at 0, so the final 2 shows the count was refetched from the two babies
        // added.
        prefs().edit().putInt("loginflag", 1).putString("phoneString", a[0]).putString("passwordString", a[1])
                .putInt("usernum", 0).commit();
        start(MainActivity.class);
        assertEquals(Loading.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(2, prefs().getInt("usernum", 0));
    }

    @Test
    public void registerWithTheSmsCode() {
        Register screen = start(Register.class);
        type(screen, R.id.phone, "1370013");
        click(screen, R.id.cancel); // 清除 a half-typed number
        String phone = newPhone();
        String code = requestCode(screen, phone);
        // After a code request the button counts down from 60 seconds. Idling the looper 61
        // seconds runs the countdown out, which re-enables the button with the resend text.
        assertFalse(screen.findViewById(R.id.checkpress).isEnabled());
        assertEquals("还剩60秒", text(screen.getWindow().getDecorView(), R.id.checkpress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(screen.getWindow().getDecorView(), R.id.checkpress));
        assertTrue(screen.findViewById(R.id.checkpress).isEnabled());

        fillRegister(screen, phone, code, "abc123", "abc123");
        // With all four fields filled, confirm shows the active colour; emptying the phone turns
        // it back.
        assertEquals(app().getColor(R.color.colorcanpress), confirmColor(screen));
        type(screen, R.id.phone, ""); // the whole number selected and deleted at once
        assertEquals(app().getColor(R.color.colorcantpress), confirmColor(screen));
        type(screen, R.id.phone, phone);
        assertEquals(app().getColor(R.color.colorcanpress), confirmColor(screen));
        click(screen, R.id.confirm);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("注册成功", awaitToast());
        // Registration names the account "用户_" plus the last four phone digits.
        assertEquals("用户_" + phone.substring(7), account(phone).get("username"));
        assertEquals("1000", loginCode(phone, "abc123"));
    }

    @Test
    public void registerRefusesAWrongCodeABadPhoneAndDifferentPasswords() {
        Register screen = start(Register.class);
        String phone = newPhone();
        String code = requestCode(screen, phone);
        // Picks a code that differs from the one sent: 000000, or 111111 when 000000 is the real
        // code.
        fillRegister(screen, phone, code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
        assertEquals("验证码错误", toastOnClick(screen, R.id.confirm));
        // A refused code must create no account record.
        assertNull(account(phone));

        type(screen, R.id.passwordconfirm, "abc124");
        assertEquals("两次输入的密码应相同", toastOnClick(screen, R.id.confirm));

        // Eleven digits but a leading 2, so the screen's phone check must reject it both on
        // confirm and on the code request.
        String bad = "23800000000";
        type(screen, R.id.phone, bad);
        assertEquals("请输入正确的11位电话号码", toastOnClick(screen, R.id.confirm));
        // A fresh screen ensures no countdown from the earlier request is disabling the code
        // button.
        Register fresh = start(Register.class);
        type(fresh, R.id.phone, bad);
        assertEquals("请输入正确的11位电话号码", toastOnClick(fresh, R.id.checkpress));
        assertTrue(fresh.findViewById(R.id.checkpress).isEnabled());
        // No code may have been sent for the rejected number.
        assertNull(backend.lastCode(bad));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String[] a = loggedIn();
        // Clearing prefs shows that resetting a password needs no session.
        prefs().edit().clear().commit();
        Forget forget = start(Forget.class);
        String code = requestCode(forget, a[0]);
        assertFalse(forget.findViewById(R.id.checkpress).isEnabled());
        type(forget, R.id.checkid, code);
        click(forget, R.id.confirm);
        Intent next = awaitStarted();
        assertEquals(SetPassword.class.getName(), next.getComponent().getClassName());

        // The intent Forget started is passed on, so SetPassword receives what Forget put in it.
        SetPassword set = start(SetPassword.class, next);
        type(set, R.id.password, "new789");
        type(set, R.id.passwordconfirm, "new780");
        assertEquals("请两次输入相同的密码", toastOnClick(set, R.id.confirm));
        type(set, R.id.passwordconfirm, "new789");
        click(set, R.id.confirm);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("修改成功", awaitToast());
        // Both checks go straight to the backend, so they test the stored password, not the
        // screen.
        assertEquals("1000", loginCode(a[0], "new789"));
        assertEquals("1004", loginCode(a[0], a[1]));
    }

    @Test
    public void resetRefusesAWrongSmsCode() {
        String[] a = loggedIn();
        Forget forget = start(Forget.class);
        String code = requestCode(forget, a[0]);
        // Builds SetPassword's intent directly with a code other than the one sent, so the refusal
        // must come when SetPassword submits it.
        Intent next = new Intent(app(), SetPassword.class).putExtra("phone", a[0])
                .putExtra("checkid", code.equals("000000") ? "111111" : "000000");
        SetPassword set = start(SetPassword.class, next);
        type(set, R.id.password, "new789");
        type(set, R.id.passwordconfirm, "new789");
        assertEquals("验证码错误", toastOnClick(set, R.id.confirm));
        // After the refusal the screen must stay open, and the old password must still log in.
        assertFalse(set.isFinishing());
        assertEquals("1000", loginCode(a[0], a[1]));
    }

    @Test
    public void changeUserNameWithTheStoredToken() {
        String[] a = loggedIn();
        UserNameChange screen = start(UserNameChange.class);
        type(screen, R.id.username, "小明爸爸");
        click(screen, R.id.confirm);
        // Waiting on isFinishing covers the asynchronous request; both prefs and the backend
        // record must then hold the new name.
        await(screen::isFinishing);
        assertEquals("小明爸爸", prefs().getString("username", null));
        assertEquals("小明爸爸", account(a[0]).get("username"));
    }

    @Test
    public void changePasswordWithTheStoredToken() {
        String[] a = loggedIn();
        // Seeds the stored digest the way a login leaves it, since loggedIn stores no password.
        prefs().edit().putString("passwordString", MainActivity.digest(a[1])).commit();
        changepassowrd screen = start(changepassowrd.class);
        type(screen, R.id.passwordold, a[1]);
        type(screen, R.id.password, "abc789");
        type(screen, R.id.passwordconfirm, "abc789");
        click(screen, R.id.confirm);
        await(screen::isFinishing);
        assertEquals("密码修改成功", awaitToast());
        // The backend keeps the plain password, and prefs must move to the digest of the new one.
        assertEquals("abc789", account(a[0]).get("password"));
        assertEquals(MainActivity.digest("abc789"), prefs().getString("passwordString", null));
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndDifferentPasswords() {
        String[] a = loggedIn();
        prefs().edit().putString("passwordString", MainActivity.digest(a[1])).commit();
        changepassowrd screen = start(changepassowrd.class);
        type(screen, R.id.passwordold, "999999");
        type(screen, R.id.password, "abc789");
        type(screen, R.id.passwordconfirm, "abc789");
        // Both refusals must leave the backend password at a[1].
        assertEquals("旧密码错误", toastOnClick(screen, R.id.confirm));
        type(screen, R.id.passwordold, a[1]);
        type(screen, R.id.passwordconfirm, "abc780");
        assertEquals("请两次输入相同的密码", toastOnClick(screen, R.id.confirm));
        assertFalse(screen.isFinishing());
        assertEquals(a[1], account(a[0]).get("password"));

        // the server refuses an old password that only this phone still holds: the stored one stays
        prefs().edit().putString("passwordString", MainActivity.digest("999999")).commit();
        type(screen, R.id.passwordold, "999999");
        type(screen, R.id.passwordconfirm, "abc789");
        toastOnClick(screen, R.id.confirm);
        // The toast text is not checked here; only that neither the stored digest nor the backend
        // password changed.
        assertEquals(MainActivity.digest("999999"), prefs().getString("passwordString", null));
        assertEquals(a[1], account(a[0]).get("password"));
    }

    @Test
    public void anUnknownTokenClearsThePrefsButVersionAndReturnsToLogin() {
        loggedIn();
        // expired is a token the backend never issued. version is the one key the forced logout
        // must keep, so exactly one entry remains.
        prefs().edit().putString("token", "expired").putString("version", "2.0").commit();
        UserNameChange rename = start(UserNameChange.class);
        type(rename, R.id.username, "x");
        click(rename, R.id.confirm);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", awaitToast());
        assertEquals(1, prefs().getAll().size());
        assertEquals("2.0", prefs().getString("version", null));

        // The change-password screen must react to the expired token the same way.
        prefs().edit().putString("token", "expired").putString("passwordString", MainActivity.digest("123456")).commit();
        changepassowrd change = start(changepassowrd.class);
        type(change, R.id.passwordold, "123456");
        type(change, R.id.password, "abc789");
        type(change, R.id.passwordconfirm, "abc789");
        click(change, R.id.confirm);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(1, prefs().getAll().size());
        assertEquals("2.0", prefs().getString("version", null));

        // auto-login with a stale token stays on the login screen and says why
        prefs().edit().putInt("loginflag", 1).putString("phoneString", "13800000000")
                .putString("passwordString", "123456").putString("token", "expired").commit();
        // Reset so the toast checked comes from this auto-login and not the rename above.
        ShadowToast.reset();
        start(MainActivity.class);
        assertEquals("登录已过期，请重新登录", awaitToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void eachEyeShowsAndHidesItsPassword() {
        // Screens repeat once per eye they have: Register two, SetPassword two, changepassowrd
        // three. Each row of eyes pairs an eye button id with the field it toggles, by the same
        // index.
        Activity[] screens = {start(MainActivity.class), start(Register.class), start(Register.class),
                start(SetPassword.class), start(SetPassword.class),
                start(changepassowrd.class), start(changepassowrd.class), start(changepassowrd.class)};
        int[][] eyes = {{R.id.hide, R.id.password}, {R.id.hidepassword, R.id.password},
                {R.id.hidelc, R.id.passwordconfirm}, {R.id.hidel, R.id.password},
                {R.id.hideconfirm, R.id.passwordconfirm}, {R.id.hideold, R.id.passwordold},
                {R.id.hide, R.id.password}, {R.id.hidelc, R.id.passwordconfirm}};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = screens[i];
            type(screen, eyes[i][1], "ab12");
            type(screen, eyes[i][1], "ab12cd");
            // Six typed characters must display as six asterisks; the first click reveals them and
            // the second masks them again.
            assertEquals(screen + " masked", "******", shown(screen, eyes[i][1]));
            click(screen, eyes[i][0]);
            assertEquals(screen + " shown", "ab12cd", shown(screen, eyes[i][1]));
            click(screen, eyes[i][0]);
            assertEquals(screen + " masked again", "******", shown(screen, eyes[i][1]));
        }
    }
}
