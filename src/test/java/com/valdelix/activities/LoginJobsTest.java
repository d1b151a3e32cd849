/*
 * Robolectric tests drive the login screen against a local bank server given by BankServerRule,
 * typing credentials, clicking buttons and following the activities each click starts. They cover
 * the first-run feature pages, a typed login on a verified device, and the one-time code step for
 * an unverified device. That step can be passed by typed code or incoming SMS, and is also tested
 * with a wrong code, a closed dialog and a late answer. Field validation and the quick-mode
 * support and about screens are also covered. Verification state lives in the app preferences
 * under "verified_user", which the tests set, remove and read back.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.fragment.AuthenticateFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.helpers.URLHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.testing.App;
import com.valdelix.testing.BankServerRule;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Gives each test its own bank server; tests read the code it last issued through
     * getServer().getLastOtp() and point URLHelper at its base address.
     */
    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    /**
     * Returns null when the key is absent, which the tests use to prove a device stayed
     * unverified.
     */
    private static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(App.PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Each call starts a new LoginActivity, so marks, toasts and dialogs asserted afterwards
     * belong to the returned instance only.
     */
    private static LoginActivity typeAndLogin(String user, String password) {
        LoginActivity login = App.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        App.click(login, R.id.btnLogin);
        return login;
    }

    /**
     * Fails with the "authenticate dialog" message when no dialog is shown, as after a login that
     * went straight through; the code fragment sits in the dialog's own child fragment manager
     * under the same tag as the dialog.
     */
    private static AuthenticateFragment authenticateDialog(LoginActivity login) {
        BasicDialogFragment dialog = (BasicDialogFragment) login.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
        assertNotNull("authenticate dialog", dialog);
        assertEquals("احراز هویت", ((TextView) dialog.getView().findViewById(R.id.lblTitle)).getText().toString());
        return (AuthenticateFragment) dialog.getChildFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
    }

    @Test
    public void firstRunOpensTheLoginPageAndTheFiveNewFeaturePages() {
        // Checked before any activity is started, so the app font must already replace the serif
        // family by then.
        assertEquals("fonts/main_font.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        LoginActivity login = App.start(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtUserName).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtPassword).getVisibility());

        // On a first run the login screen starts the feature pages itself; App.next picks up that
        // started activity.
        NewFeaturesActivity features = App.next(login, NewFeaturesActivity.class);
        ViewPager pager = features.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        int[] gifs = {R.raw.lamp, R.raw.feature_transfer, R.raw.feature_new_face, R.raw.feature_wifi, R.raw.feature_technology};
        int[] titles = {R.string.frag_1_main_title, R.string.frag_2_main_title, R.string.frag_3_main_title, R.string.frag_4_main_title, R.string.frag_5_main_title};
        // Pages are checked by index against the gifs and titles arrays; waiting after each jump
        // lets the page's view exist before its title is read.
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i, false);
            App.waitForTasks();
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(gifs[i], page.getArguments().getInt("gif_id"));
            assertEquals(features.getString(titles[i]), ((TextView) page.getView().findViewById(R.id.lblMainTitle)).getText().toString());
        }
        // A non-zero width shows the indicator was laid out.
        assertTrue(features.findViewById(R.id.pager_indicator).getWidth() > 0);
        features.findViewById(R.id.btnDismiss).performClick();
        assertTrue(features.isFinishing());

        // A second start must not reopen the feature pages, so dismissing them has to persist the
        // first-run state; the loop drains every intent the new screen started.
        login = App.start(LoginActivity.class, new Intent());
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; )
            assertNotEquals(new ComponentName(login, NewFeaturesActivity.class), started.getComponent());
    }

    @Test
    public void typedLoginOnAVerifiedDeviceOpensTheMainPageAndLogsNoReceivedPassword() {
        // Marks the device as verified so the typed login skips the code step.
        App.verifiedDevice();
        LoginActivity login = typeAndLogin("1", "111");
        assertMainPageOfClientOne(App.next(login, MainActivity.class));
        // The password is encrypted the same way the app does, so the next two checks require at
        // least one response log line and that none of them carries the encrypted password.
        String password = Utility.getEncryptedPassword("1", "111");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Response from url")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.startsWith("Response from url") && log.msg.contains(password)));
    }

    /**
     * Checks both the global state set by the login and the client name shown on the main page.
     */
    private static void assertMainPageOfClientOne(MainActivity main) {
        assertEquals("1", GlobalVar.UserName);
        assertEquals(1, GlobalVar.getClientId());
        assertEquals("علی رضایی", ((TextView) main.findViewById(R.id.lblClientFullName)).getText().toString());
    }

    /**
     * Starts from a verified device and removes only "verified_user", so the rest of the setup
     * stays and the login must ask for a code.
     */
    private static LoginActivity newDeviceLogin() {
        App.verifiedDevice();
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREFS, Context.MODE_PRIVATE).edit().remove("verified_user").commit();
        return typeAndLogin("1", "111");
    }

    @Test
    public void newDeviceIsVerifiedWithTheTypedCode() {
        LoginActivity login = newDeviceLogin();
        AuthenticateFragment otp = authenticateDialog(login);
        assertEquals("کد تایید به شماره 0912***4567 ارسال شد", ShadowToast.getTextOfLatestToast());
        // One second into the countdown the label reads 2:59, i.e. a three-minute window minus one
        // second.
        App.advance(1000);
        assertEquals("2:59", ((TextView) otp.getView().findViewById(R.id.otpRemainTime)).getText().toString());

        ((EditText) otp.getView().findViewById(R.id.txtOTP)).setText(bankServer.getServer().getLastOtp());
        otp.getView().findViewById(R.id.btnConfirm).performClick();
        App.waitForTasks();
        assertEquals("ورود با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        // The verified user is stored as the user name and the mobile number joined by a comma.
        assertEquals("1,09121234567", prefs("verified_user"));
        assertMainPageOfClientOne(App.next(login, MainActivity.class));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheDeviceStaysUnverified() {
        LoginActivity login = newDeviceLogin();
        AuthenticateFragment otp = authenticateDialog(login);
        ((EditText) otp.getView().findViewById(R.id.txtOTP)).setText("1");
        otp.getView().findViewById(R.id.btnConfirm).performClick();
        App.waitForTasks();
        assertEquals("کد تایید اشتباه است", ShadowToast.getTextOfLatestToast());
        assertNull(prefs("verified_user"));
        assertNull(login.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG));
        assertNothingStarted(login);
    }

    @Test
    public void theCodeSmsFromTheBranchPanelValidatesTheDevice() {
        LoginActivity login = newDeviceLogin();
        AuthenticateFragment otp = authenticateDialog(login);
        // The body is the issued code followed by fixed text; the same body is sent from two
        // senders.
        String text = bankServer.getServer().getLastOtp() + " کد ورود شما به موبایل بانک";
        // From an ordinary mobile sender the code must not be filled in, so the receiver filters
        // by sender.
        receiveSms("9123334444", text);
        assertEquals("", ((TextView) otp.getView().findViewById(R.id.txtOTP)).getText().toString());

        // From this sender the device is verified and the main page opens without pressing
        // confirm.
        receiveSms("300012345", text);
        assertEquals("1,09121234567", prefs("verified_user"));
        assertMainPageOfClientOne(App.next(login, MainActivity.class));
    }

    @Test
    public void aCodeSmsAfterTheDialogWasClosedIsIgnored() {
        LoginActivity login = newDeviceLogin();
        BasicDialogFragment dialog = (BasicDialogFragment) login.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
        // Closes the dialog with its back button before the SMS arrives.
        dialog.getView().findViewById(R.id.btnBack).performClick();
        App.waitForTasks();
        receiveSms("300012345", bankServer.getServer().getLastOtp() + " کد ورود شما به موبایل بانک");
        assertNull(prefs("verified_user"));
        assertNothingStarted(login);
    }

    @Test
    public void aDeviceVerifiedWhenTheUserHadNoMobileNumberAsksForTheCodeAgain() {
        App.verifiedDevice();
        // A stored pair with an empty mobile part must not count as verified, so the code dialog
        // appears again.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREFS, Context.MODE_PRIVATE).edit().putString("verified_user", "1,").commit();
        authenticateDialog(typeAndLogin("1", "111"));
    }

    private static void receiveSms(String sender, String body) {
        // Shaped like a platform SMS_RECEIVED broadcast: a "pdus" array holding one PDU plus its
        // "format" extra.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(sender, body)})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Lets the receiver's follow-up work run before the caller asserts.
        App.waitForTasks();
    }

    /** A GSM SMS-DELIVER PDU from a national number, with a UCS-2 body. */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        // The address length counts digits, not octets.
        out.write(sender.length());
        out.write(0x81);
        // Digits are packed two per octet with the pair swapped; an odd count is padded with F.
        // For "300012345": "30000123 45F" gives pairs 30, 00, 12, 34, 5F written as 0x03, 0x00,
        // 0x21, 0x43, 0xF5.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0);
        out.write(0x08);
        byte[] time = {0x52, 0x10, 0x21, 0x01, 0x00, 0x00, 0x00};
        out.write(time, 0, time.length);
        // UCS-2 text is two bytes per character, so the length octet written next is the byte
        // count.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequestAndAWrongPasswordMarksBoth() {
        // An empty user name is refused with a toast and the field is marked.
        LoginActivity login = typeAndLogin("", "111");
        assertEquals("نام کاربری را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertMarked(login, R.id.txtUserName);
        // A password of one space is refused like an empty one.
        login = typeAndLogin("1", " ");
        assertEquals("رمز عبور را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertMarked(login, R.id.txtPassword);
        // Exactly two toasts so far, so neither refusal caused another message.
        assertEquals(2, ShadowToast.shownToastCount());

        // A wrong password marks both fields and opens no code dialog.
        login = typeAndLogin("1", "999");
        assertEquals("نام کاربری یا کلمه عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        assertMarked(login, R.id.txtUserName);
        assertMarked(login, R.id.txtPassword);
        assertNull(login.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG));
    }

    /**
     * A field counts as marked when a TranslateAnimation was applied to it and its background was
     * made from the red rounded shape.
     */
    private static void assertMarked(LoginActivity login, int field) {
        View view = login.findViewById(field);
        assertTrue(shadowOf(view).getAnimations().stream().anyMatch(a -> a instanceof TranslateAnimation));
        assertEquals(R.drawable.shape_rounded_rectange_red, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static void assertNothingStarted(LoginActivity login) {
        assertNull(shadowOf(login).getNextStartedActivity().getComponent());
    }

    @Test
    public void quickLoginLogsInAsUserOne() {
        // App.loginAsUser1 must land on the main page of client 1.
        assertMainPageOfClientOne(App.loginAsUser1());
    }

    @Test
    public void supportAndAboutOpenInQuickModeOnceTheBranchInfoIsThere() {
        App.verifiedDevice();
        // Port 1 on localhost is unreachable, so the branch info cannot load and support must wait
        // with a toast.
        URLHelper.setBaseAddress("https://localhost:1/MobileBankService/");
        LoginActivity login = App.start(LoginActivity.class, new Intent());
        App.click(login, R.id.btnSupport);
        assertEquals("در انتظار بارگزاری اطلاعات صندوق...", ShadowToast.getTextOfLatestToast());
        assertNothingStarted(login);

        // With the real server the branch info loads on start, and support and about both open in
        // quick mode.
        URLHelper.setBaseAddress(bankServer.getServer().getBaseAddress());
        login = App.start(LoginActivity.class, new Intent());
        App.click(login, R.id.btnSupport);
        assertQuickMode(App.next(login, SupportActivity.class));
        App.click(login, R.id.btnAbout);
        assertQuickMode(App.next(login, AboutActivity.class));
    }

    /**
     * Quick mode hides the notify action, shows the back icon, locks the drawer closed, and back
     * finishes the screen.
     */
    private static void assertQuickMode(Activity screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.action_notify).getVisibility());
        ImageButton back = screen.findViewById(R.id.action_back);
        assertEquals(R.drawable.ic_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCodeStartingWithZeroIsTakenAsSent() {
        LoginActivity login = newDeviceLogin();
        AuthenticateFragment otp = authenticateDialog(login);
        // Asks for new codes, at most 500 times, until the server issues one starting with "0", so
        // the typed code must be matched with its leading zero intact.
        for (int i = 0; i < 500 && !bankServer.getServer().getLastOtp().startsWith("0"); i++)
            App.click(otp.getView(), R.id.btnSendOtp);
        ((EditText) otp.getView().findViewById(R.id.txtOTP)).setText(bankServer.getServer().getLastOtp());
        App.click(otp.getView(), R.id.btnConfirm);
        assertEquals("1,09121234567", prefs("verified_user"));
    }

    @Test
    public void closingTheDialogBeforeANewCodeIsSentKeepsTheLoginScreen() throws InterruptedException {
        LoginActivity login = newDeviceLogin();
        BasicDialogFragment dialog = (BasicDialogFragment) login.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in the list instead of run, so the code request is still pending
        // when the dialog closes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        App.click(dialog.getView(), R.id.btnSendOtp);
        App.click(dialog.getView(), R.id.btnBack);
        // The held request, the first task queued, runs on its own thread; waitForTasks then
        // delivers its result, which must neither reopen the dialog nor start an activity.
        Thread answer = new Thread(held.get(0));
        answer.start();
        answer.join();
        App.waitForTasks();
        assertNull(login.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG));
        assertNothingStarted(login);
    }
}
