/*
 * Runs the account screens from the launcher: login, registration and password reset through the
 * verification-code screens, activation with a key, the hidden server switch and logout from
 * settings. Each test types and clicks through real screens built from the intents they start.
 * Results are checked through the next started intent, toasts, the request and answer lines
 * HttpUtil logs, and the values MySampleDate keeps. Verification codes come from the shared
 * server's lastCode, and newPhone gives each registration a number that no earlier call has used.
 */
package com.norrolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.register.RegForget1;
import com.norrolor.activity.register.RegisterThird;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.SecretClick;
import com.norrolor.sub_activity.AboutActivity;
import com.norrolor.sub_activity.SetActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

public class AccountTest extends AccountBase {
    /**
     * Static and only ever incremented, so it is shared by every test in the class and numbers
     * never repeat within a run.
     */
    private static int phones = 0;

    private static String newPhone() {
        // Eleven digits, "137" followed by the counter zero-padded to eight, so the third call
        // gives 13700000003.
        return String.format("137%08d", ++phones);
    }

    /** From the login screen's button through RegForget1 (code from the server) to RegisterThird with the password twice. */
    private static RegisterThird codeAndPassword(LoginActivity login, int button, String account, String password) {
        // The same two screens serve registration and reset; which login button is passed picks
        // the flow.
        login.findViewById(button).performClick();
        RegForget1 first = open(login, RegForget1.class);
        type(first, R.id.RegForget_1_editAccount, account);
        first.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
        // Waiting for the success toast ensures the server has issued a code before lastCode reads
        // it.
        toast(first.getString(R.string.sendVerificationSuccess));
        type(first, R.id.RegForget_1_editAccountVeri, server.lastCode(account));
        first.findViewById(R.id.RegForget_1_submitBt).performClick();
        RegisterThird third = open(first, RegisterThird.class);
        type(third, R.id.thirdChange_etPassword, password);
        type(third, R.id.thirdChange_etAgainPassword, password);
        // The caller checks the outcome, the registration or the reset toast, after this submit.
        third.findViewById(R.id.thirdChange_btSubmit).performClick();
        return third;
    }

    @Test
    public void rememberedLoginOpensTheMainScreenFromTheSplash() throws Exception {
        // loggedIn passes through the splash with a remembered login, and the LoginSuccess action
        // marks that path on the main screen's intent.
        HnActivity main = loggedIn();
        assertEquals("LoginSuccess", main.getIntent().getAction());
        assertFalse(MySampleDate.get().getToKen().isEmpty());
    }

    @Test
    public void skippingTheSplashBeforeTheLoginAnswersStillOpensTheMainScreen() throws Exception {
        activated();
        MySampleDate user = MySampleDate.get();
        user.saveStringValue("LoginAccount", newAccount());
        user.saveStringValue("Password", "secret1");
        user.saveBooleanValue("RememberPassword", true);
        IndexActivity index;
        synchronized (server) {// the server answers nothing until the skip is tapped
            index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            index.findViewById(R.id.skip).performClick();
        }
        // The main screen is looked for only after the lock is released, when the login answer can
        // finally arrive.
        assertEquals("LoginSuccess", nextStarted(index, HnActivity.class).getAction());
    }

    @Test
    public void unactivatedAppAsksForTheCompanyKeyAndStaysUnactivated() {
        LoginActivity login = loginScreen();
        // Without activation the login screen hides its button row and starts the scanner with the
        // activation title.
        assertEquals(View.GONE, login.findViewById(R.id.button_layout).getVisibility());
        Intent scan = nextStarted(login, CaptureActivity.class);
        assertEquals(login.getString(R.string.activation_title), scan.getStringExtra("titleText"));
        // AB12 is refused as a key: the failure toast shows, the submit button turns into the
        // get-back action and appKey stays empty.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "AB12").putExtra("input", true));
        toast(login.getString(R.string.activation_fail_code));
        assertEquals(login.getString(R.string.activation_get_back), text(login, R.id.login_tvSubmitBt));
        assertEquals("", MySampleDate.getI(login, "set").getStringValue("appKey"));
        assertFalse(ComBase.isActivation);
        // A new login screen starts the scanner again, so the unactivated state outlives the
        // screen.
        nextStarted(loginScreen(), CaptureActivity.class);
    }

    @Test
    public void getBackActivationChecksTheKeyAndSendsIt() {
        String account = newAccount();
        LoginActivity login = loginScreen();
        // Result code 1 with no data leaves the scanner without a key, so logging in then opens
        // ActivationActivity.
        shadowOf(login).receiveResult(nextStarted(login, CaptureActivity.class), 1, null);
        login(login, account, "secret1");
        ActivationActivity activation = open(login, ActivationActivity.class);
        // An empty key gives the failure toast.
        activation.findViewById(R.id.next).performClick();
        toast(activation.getString(R.string.activation_fail_code));
        type(activation, R.id.action, "A/12");
        activation.findViewById(R.id.next).performClick();
        // A key containing "/" is refused on the phone: no oem/identification request is logged.
        assertEquals(0, requests("oem/identification"));
        type(activation, R.id.action, "AB12");
        activation.findViewById(R.id.next).performClick();
        // The well-formed AB12 reaches the server, which answers 1004; the screen stays open and
        // stores no key.
        answered("oem/identification -> 1004");
        assertFalse(activation.isFinishing());
        assertEquals("", MySampleDate.getI(activation, "set").getStringValue("appKey"));
    }

    @Test
    public void loginSavesTheTokenSyncsEzvizAndOpensTheMainScreen() throws Exception {
        // ezvizOpened for the account comes before the login, and IsSyncAccount must end true
        // after it.
        activated();
        String account = newAccount();
        ezvizOpened(account);
        LoginActivity login = loginScreen();
        login(login, account, "secret1");
        assertEquals("LoginSuccess", nextStarted(login, HnActivity.class).getAction());
        assertFalse(MySampleDate.get().getToKen().isEmpty());
        assertEquals(account, MySampleDate.get().getStringValue("RememberAccount"));
        assertTrue(MySampleDate.get().getBooleanValue("IsSyncAccount"));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordsAndOtherCompanies() throws Exception {
        activated();
        String account = newAccount();
        LoginActivity login = loginScreen();
        // An empty account is caught on the phone, with a toast and no "login" request.
        login(login, "", "secret1");
        toast(login.getString(R.string.accountNotNull));
        assertEquals(0, requests("login"));
        // A fresh login screen is used for the wrong password; toast reads the latest toast of any
        // screen, so the string from the first screen still matches.
        login(loginScreen(), account, "wrong1");
        toast(login.getString(R.string.UserLoginError));
        String other = newPhone();
        // The user belongs to a different company code: after confirm(null) the app starts the
        // activation scanner and the stored appKey ends empty.
        server.addUser(other, "secret1", CloudServer.COMPANY_CODE + 1);
        login = loginScreen();
        login(login, other, "secret1");
        confirm(null);
        assertEquals(login.getString(R.string.activation_title), nextStarted(login, CaptureActivity.class).getStringExtra("titleText"));
        assertEquals("", MySampleDate.getI(login, "set").getStringValue("appKey"));
    }

    @Test
    public void registerWithACodeThenLogInAutomatically() throws Exception {
        activated();
        String phone = newPhone();
        // After the success toast, the login screen that RegisterThird starts logs in by itself
        // and opens the main screen as the new phone.
        RegisterThird third = codeAndPassword(loginScreen(), R.id.login_tvRegisterBt, phone, "fresh12");
        toast(third.getString(R.string.registerSuccess));
        assertEquals("LoginSuccess", nextStarted(open(third, LoginActivity.class), HnActivity.class).getAction());
        assertEquals(phone, MySampleDate.get().getStringValue("LoginAccount"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        activated();
        String account = newAccount();
        RegisterThird third = codeAndPassword(loginScreen(), R.id.login_tvForgotPasswordBt, account, "renewed1");
        toast(third.getString(R.string.modifyPassSuccess));
        assertEquals("LoginSuccess", nextStarted(open(third, LoginActivity.class), HnActivity.class).getAction());
        // The reset password replaces the saved Password value.
        assertEquals("renewed1", MySampleDate.get().getStringValue("Password"));
    }

    @Test
    public void registerRefusesTakenAccountsWrongCodesAndUnequalPasswords() throws Exception {
        activated();
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_tvRegisterBt).performClick();
        RegForget1 first = open(login, RegForget1.class);
        type(first, R.id.RegForget_1_editAccount, newAccount());
        first.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
        // newAccount already exists on the server, so asking it for a code is refused with
        // alreadyRegister.
        toast(first.getString(R.string.alreadyRegister));
        String phone = newPhone();
        type(first, R.id.RegForget_1_editAccount, phone);
        first.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
        toast(first.getString(R.string.sendVerificationSuccess));
        String code = server.lastCode(phone);
        // Types six digits that always differ from the real code: if the server sent 000000,
        // 111111 is typed instead.
        type(first, R.id.RegForget_1_editAccountVeri, code.equals("000000") ? "111111" : "000000");
        first.findViewById(R.id.RegForget_1_submitBt).performClick();
        // The server answers the wrong code with 3003, and no screen is started.
        answered("checkregcode -> 3003");
        assertNull(shadowOf(first).peekNextStartedActivity());
        type(first, R.id.RegForget_1_editAccountVeri, code);
        first.findViewById(R.id.RegForget_1_submitBt).performClick();
        RegisterThird third = open(first, RegisterThird.class);
        type(third, R.id.thirdChange_etPassword, "fresh12");
        type(third, R.id.thirdChange_etAgainPassword, "fresh13");
        third.findViewById(R.id.thirdChange_btSubmit).performClick();
        toast(third.getString(R.string.passwordNotEqual));
        // The unequal passwords stop on the phone; the trailing space limits the count to lines
        // whose path ends in /register.
        assertEquals(0, requests("/register "));
    }

    @Test
    public void hiddenTapsSwitchTheServerAndEnableTheSecretClicks() throws Exception {
        activated();
        LoginActivity login = loginScreen();
        // Both server URLs are kept so the swaps below can be checked against them.
        String first = HttpUtil.mUrl, second = HttpUtil.mUrl2;
        // With "0" in the password field, ten taps on the icon swap mUrl and mUrl2 and toast the
        // new address; ten more swap them back.
        type(login, R.id.login_etPassword, "0");
        tap(login.findViewById(R.id.icon), 10);
        assertEquals(second, HttpUtil.mUrl);
        assertEquals(first, HttpUtil.mUrl2);
        toast(second);
        tap(login.findViewById(R.id.icon), 10);
        assertEquals(first, HttpUtil.mUrl);
        // Thirteen taps on the About icon show no dialog while secret clicks are off.
        tap(Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.icon), 13);
        assertNull(ShadowDialog.getLatestDialog());
        // With 7355608 in the password field, ten icon taps turn SecretClick.ENABLE_SECRET on.
        type(login, R.id.login_etPassword, "7355608");
        tap(login.findViewById(R.id.icon), 10);
        assertTrue(SecretClick.ENABLE_SECRET);
        tap(Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.icon), 13);
        // The static flag is reset straight after the taps so later tests start with it off; the
        // dialog those taps opened is still awaited.
        SecretClick.ENABLE_SECRET = false;
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void logoutFromTheSettingsClearsTheLoginAndOpensLogin() throws Exception {
        HnActivity main = loggedIn();
        // The ME tab's settings entry starts SetActivity, whose cancel button and confirmation set
        // the OPERATE_CANCEL result.
        meTab(main).findViewById(R.id.set_set).performClick();
        Intent settings = nextStarted(main, SetActivity.class);
        SetActivity set = Robolectric.buildActivity(SetActivity.class, settings).setup().get();
        set.findViewById(R.id.set_cancel).performClick();
        confirm(null);
        assertEquals(HnActivity.OPERATE_CANCEL, shadowOf(set).getResultCode());
        // Handing that result back makes the main screen start login and send logout; its 201
        // answer is awaited before the token, password and remember flag are checked cleared.
        shadowOf(main).receiveResult(settings, shadowOf(set).getResultCode(), null);
        nextStarted(main, LoginActivity.class);
        answered("logout -> 201");
        assertEquals("", MySampleDate.get().getToKen());
        assertEquals("", MySampleDate.get().getStringValue("Password"));
        assertFalse(MySampleDate.get().getBooleanValue("RememberPassword"));
    }
}
