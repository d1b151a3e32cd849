/*
 * Robolectric tests that drive the settings, support, help, about-branch and about-app screens
 * against the server held by BankServerRule, checking labels, toasts, started intents and what the
 * server keeps afterwards. Most tests log in as user 1 and follow a drawer button through open.
 * clickCard is the common way to press a list card: it scrolls, lets the list lay out, clicks,
 * then drains pending work. Dialog-based screens are inspected through dialogPage, which reads the
 * page inside a BasicDialogFragment's fragment_container. Expectations that depend on the wall
 * clock are recomputed from the current Asia/Tehran time instead of being fixed.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valdelix.components.AnalogClock;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ChangePasswordFragment;
import com.valdelix.fragment.GeneralSettingsFragment;
import com.valdelix.fragment.HelpContainerFragment;
import com.valdelix.fragment.LostCardFragment;
import com.valdelix.fragment.RawHelpPageFragment;
import com.valdelix.fragment.SimpleNotesFragment;
import com.valdelix.fragment.WelcomeDialogFragment;
import com.valdelix.mobilebank.R;
import com.valdelix.testing.App;
import com.valdelix.testing.BankServerRule;
import com.valdelix.utilities.GlobalVar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsSupportHelpAboutJobsTest {
    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    @Before
    public void setUp() {
        // Pins the default zone before each test so that code reading the default zone agrees with
        // the ZoneId.of("Asia/Tehran") times the support and about tests compute their expected
        // status labels from.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    /** Logs in as user 1 and opens the screen of the given drawer button. */
    private static <T extends Activity> T open(int drawerButton, Class<T> type) {
        MainActivity main = App.loginAsUser1();
        App.click(main, drawerButton);
        // App.next returns the screen of type T that main moved to after the click, so the caller
        // gets the activity and not main.
        return App.next(main, type);
    }

    private static void clickCard(Activity activity, int recyclerId, int position) {
        clickCard(activity.getWindow().getDecorView(), recyclerId, position);
    }

    private static void clickCard(View root, int recyclerId, int position) {
        RecyclerView list = root.findViewById(recyclerId);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so without this scroll and the short advance below, a card off screen would make the
        // click throw NullPointerException.
        list.scrollToPosition(position);
        App.advance(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Drains the work the click started, so callers can assert on the dialog or intent it
        // produced right away.
        App.waitForTasks();
    }

    /** The fragment shown in the BasicDialogFragment opened with the given tag. */
    private static Fragment dialogPage(FragmentActivity activity, String tag) {
        BasicDialogFragment dialog = (BasicDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Failing here gives a clear assertion error when no dialog carries the tag, instead of a
        // NullPointerException on the next line.
        assertNotNull(dialog);
        // Returns whichever page the dialog shows at that moment; the same dialog swaps pages in
        // this container, so callers call this again after each navigation step.
        return dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void generalSettingsSwitchDecidesTheWelcomeDialog() {
        MainActivity main = App.loginAsUser1();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(WelcomeDialogFragment.TAG));
        App.click(main, R.id.btnSettings);
        SettingsActivity settings = App.next(main, SettingsActivity.class);

        clickCard(settings, R.id.recycler_view, 0);
        Fragment page = dialogPage(settings, SettingsActivity.TAG);
        assertTrue(page instanceof GeneralSettingsFragment);
        Switch showWelcome = page.getView().findViewById(R.id.switch_show_welcome);
        assertTrue(showWelcome.isChecked());
        showWelcome.performClick();
        // The back button belongs to the parent fragment, the dialog that hosts the settings page,
        // so pressing it closes the whole dialog.
        page.getParentFragment().getView().findViewById(R.id.btnBack).performClick();
        App.waitForTasks();

        MainActivity next = App.start(MainActivity.class, new Intent());
        assertNull(next.getSupportFragmentManager().findFragmentByTag(WelcomeDialogFragment.TAG));
        // The settings screen opened before is reused here, so the unchecked switch shows that the
        // choice was kept and not just drawn.
        clickCard(settings, R.id.recycler_view, 0);
        Switch shown = dialogPage(settings, SettingsActivity.TAG).getView().findViewById(R.id.switch_show_welcome);
        assertFalse(shown.isChecked());
    }

    @Test
    public void changePasswordRefusesBadInputAndChangesTheServersPassword() {
        SettingsActivity settings = open(R.id.btnSettings, SettingsActivity.class);
        clickCard(settings, R.id.recycler_view, 1);
        Fragment page = dialogPage(settings, SettingsActivity.TAG);
        assertTrue(page instanceof ChangePasswordFragment);
        View form = page.getView();

        // Each row holds the current, new and confirmation passwords, then the expected toast: a
        // current password other than 111, an empty new one, a three-character new one, and a
        // confirmation that differs from the new one.
        String[][] refused = {
                {"112", "2222", "2222", "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0641\u0639\u0644\u06cc \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a"},
                {"111", "", "", "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062c\u062f\u06cc\u062f \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f"},
                {"111", "222", "222", "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062c\u062f\u06cc\u062f \u0628\u0627\u06cc\u062f \u062d\u062f\u0627\u0642\u0644 4 \u062d\u0631\u0641 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u062f"},
                {"111", "2222", "2223", "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0628\u0627 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062c\u062f\u06cc\u062f \u0645\u0637\u0627\u0628\u0642\u062a \u0646\u062f\u0627\u0631\u062f"}};
        for (String[] input : refused) {
            fill(form, input[0], input[1], input[2]);
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
            // The dialog must still be there after each refusal, so the user can correct the form.
            assertNotNull(settings.getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG));
        }

        fill(form, "111", "2222", "2222");
        assertEquals("کلمه عبور با موفقیت تغییر کرد", ShadowToast.getTextOfLatestToast());
        // Only a successful change closes the dialog, which is why the tag is no longer found.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(SettingsActivity.TAG));
        // The session now holds the new password: a second change starts from it.
        clickCard(settings, R.id.recycler_view, 1);
        fill(dialogPage(settings, SettingsActivity.TAG).getView(), "2222", "3333", "3333");
        assertEquals("کلمه عبور با موفقیت تغییر کرد", ShadowToast.getTextOfLatestToast());

        // The server must now refuse the first password and accept only the latest one, 3333,
        // which leads on to MainActivity.
        login("111");
        assertEquals("نام کاربری یا کلمه عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        App.next(login("3333"), MainActivity.class);
    }

    /** Types user 1's name and the password on the login screen and presses login. */
    private static LoginActivity login(String password) {
        // Each call starts a new login screen, so the two attempts below do not share typed text
        // or state.
        LoginActivity login = App.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txtUserName)).setText("1");
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        App.click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void updateShowsWhetherTheServersVersionDiffersAndOpensTheUpdateAddress() {
        SettingsActivity settings = open(R.id.btnSettings, SettingsActivity.class);
        assertEquals("1.0.961216.0", text(settings.getWindow().getDecorView(), R.id.lbl_current_version));
        assertEquals("موجود نیست", text(settings.getWindow().getDecorView(), R.id.lbl_update));
        View value = settings.findViewById(R.id.lbl_current_version);
        // Takes the label as the first child of the value's parent row.
        View label = ((ViewGroup) value.getParent()).getChildAt(0);
        assertTrue(value.getLeft() > label.getRight());
        settings.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Lets the right-to-left change relayout the views before their positions are compared
        // again.
        App.waitForTasks();
        assertTrue(label.getLeft() > value.getRight());
        clickCard(settings, R.id.recycler_view, 2);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.valdelix.ir/app", browser.getDataString());

        // Changes the shared GlobalVar.BranchInfo and starts a new SettingsActivity, so the
        // version comparison runs again with a value that differs from the app's.
        GlobalVar.BranchInfo.setCurrentVersion("1.0.970101.0");
        settings = App.start(SettingsActivity.class, new Intent());
        assertEquals("موجود است", text(settings.getWindow().getDecorView(), R.id.lbl_update));
    }

    @Test
    public void supportShowsHoursAndCallsMessagesOrReportsALostCard() {
        SupportActivity support = open(R.id.btnSupport, SupportActivity.class);
        View screen = support.getWindow().getDecorView();
        assertEquals("08:00 الی 22:00", text(screen, R.id.lbl_support_time));
        LocalTime now = LocalTime.now(ZoneId.of("Asia/Tehran"));
        // Both ends count as active because of !isBefore and !isAfter: at 22:00:00 active is true,
        // at 22:00:01 it is false.
        boolean active = !now.isBefore(LocalTime.of(8, 0)) && !now.isAfter(LocalTime.of(22, 0));
        assertEquals(active ? "فعال" : "غیر فعال", text(screen, R.id.lbl_support_status));
        AnalogClock clock = support.findViewById(R.id.analog_clock);
        // activeRangeStart and activeRangeEnd are read by reflection, so renaming those clock
        // fields breaks this test at run time rather than at compile time.
        assertEquals(8, (int) ReflectionHelpers.getField(clock, "activeRangeStart"));
        assertEquals(22, (int) ReflectionHelpers.getField(clock, "activeRangeEnd"));

        // Clears any activity already queued, so the null check below shows that the refused call
        // started nothing.
        shadowOf(support).clearNextStartedActivities();
        clickCard(support, R.id.recyclerView, 0);
        assertEquals("شما به برنامه اجازه برقراری تماس تلفنی را نداده اید.", ShadowToast.getTextOfLatestToast());
        // Without the permission the click must only show the toast and start no activity.
        assertNull(shadowOf(support).getNextStartedActivity());
        shadowOf(support.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickCard(support, R.id.recyclerView, 0);
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02188776655", call.getDataString());

        clickCard(support, R.id.recyclerView, 1);
        Intent sms = shadowOf(support).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS number travels in the "address" extra, and the intent's MIME type is set rather
        // than its data.
        assertEquals("300012345", sms.getStringExtra("address"));

        clickCard(support, R.id.recyclerView, 2);
        Fragment lostCard = dialogPage(support, SupportActivity.TAG);
        assertTrue(lostCard instanceof LostCardFragment);
        assertEquals("02188776655", text(lostCard.getView(), R.id.lblLostCardTel));
        assertEquals("300012345", text(lostCard.getView(), R.id.lblLostCardSms));
    }

    @Test
    public void helpTutorialsOpenAsPagesAndPassingThemFillsTheStars() {
        HelpActivity help = open(R.id.btnHelp, HelpActivity.class);
        View screen = help.getWindow().getDecorView();
        assertEquals("0", text(screen, R.id.lbl_tutorial_count));
        assertEquals("00:00:00", text(screen, R.id.lbl_help_time));

        clickCard(help, R.id.recyclerView, 0);
        // The same dialog hosts first the topic list and then the pages, so it is looked up once
        // and reused to read its title and press back.
        BasicDialogFragment dialog = (BasicDialogFragment) help.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
        assertTrue(dialogPage(help, BasicDialogFragment.TAG) instanceof SimpleNotesFragment);
        clickCard(dialogPage(help, BasicDialogFragment.TAG).getView(), R.id.recyclerView, 0);
        Fragment pages = dialogPage(help, BasicDialogFragment.TAG);
        assertTrue(pages instanceof HelpContainerFragment);
        // Opening a topic must change the dialog title to that topic's name, and one back press
        // must restore the list title.
        assertEquals(help.getString(R.string.simple_note_frag_home), text(dialog.getView(), R.id.lblTitle));
        ViewPager pager = pages.getView().findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Reads the text from the first page's view, so this relies on the adapter returning the
        // page fragment already on screen.
        RawHelpPageFragment first = (RawHelpPageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(help.getString(R.string.help_home_page_1), text(first.getView(), R.id.text));
        // These 3000 ms become the viewing time shown as 00:00:03 once the dialog closes.
        App.advance(3000);
        back(dialog);
        assertEquals(help.getString(R.string.help_service_simple_notes), text(dialog.getView(), R.id.lblTitle));
        back(dialog);
        assertEquals("1", text(screen, R.id.lbl_tutorial_count));
        assertEquals("00:00:03", text(screen, R.id.lbl_help_time));
        assertEquals(40, stars(help)[0]);

        passAll(help, 0, 7);
        assertEquals("6", text(screen, R.id.lbl_tutorial_count));
        passAll(help, 1, 6);
        assertEquals("12", text(screen, R.id.lbl_tutorial_count));
        assertArrayEquals(new int[] {100, 100, 100, 100, 100}, stars(help));
    }

    /** Opens each topic of the help card at the given position, then goes back to the help screen. */
    private static void passAll(HelpActivity help, int card, int topics) {
        // In each round the help card is clicked, the given topic is chosen, the pager page is
        // checked, and back is pressed twice: once to the topic list, once to close the dialog.
        for (int topic = 0; topic < topics; topic++) {
            clickCard(help, R.id.recyclerView, card);
            // Fetched before the topic click, because both back presses below need the dialog
            // after its page has changed.
            BasicDialogFragment dialog = (BasicDialogFragment) help.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG);
            clickCard(dialogPage(help, BasicDialogFragment.TAG).getView(), R.id.recyclerView, topic);
            assertTrue(dialogPage(help, BasicDialogFragment.TAG) instanceof HelpContainerFragment);
            back(dialog);
            back(dialog);
        }
    }

    private static void back(BasicDialogFragment dialog) {
        // Uses the back button in the dialog's own view, which steps back one page or closes the
        // dialog when the list is showing.
        dialog.getView().findViewById(R.id.btnBack).performClick();
        App.waitForTasks();
    }

    private static int[] stars(HelpActivity help) {
        int[] ids = {R.id.star_view_1, R.id.star_view_2, R.id.star_view_3, R.id.star_view_4, R.id.star_view_5};
        int[] values = new int[5];
        for (int i = 0; i < 5; i++)
            values[i] = ReflectionHelpers.getField(help.findViewById(ids[i]), "value");
        return values;
    }

    /** The map stand-in's text: the camera and the marker on the branch (its coordinates pass through float). */
    private static final String MAP = "camera: 35.757500, 51.409302, zoom 12.0\nصندوق قرض الحسنه ولدلیکس: 35.757500, 51.409302";

    @Test
    public void aboutTheBranchShowsItsDetailsAndPutsItOnTheMap() {
        AboutActivity about = open(R.id.btnSandugh, AboutActivity.class);
        View screen = about.getWindow().getDecorView();
        assertEquals("صندوق قرض الحسنه ولدلیکس", text(screen, R.id.lblTitle));
        assertEquals("شعبه مرکزی", text(screen, R.id.lblSubtitle));
        assertEquals("تهران، خیابان ولیعصر، بالاتر از میدان ونک، پلاک ۱۲۰", text(screen, R.id.lblAddress));
        assertEquals("02188776655", text(screen, R.id.lblTel));
        assertEquals("02188776656", text(screen, R.id.lblFax));
        assertEquals("www.valdelix.ir", text(screen, R.id.lblWebsite));
        assertEquals("info@valdelix.ir", text(screen, R.id.lblEmail));
        assertEquals("ساعت کاری شنبه تا چهارشنبه:07:30 الی 14:00", text(screen, R.id.lblMainWorkTime));
        assertEquals("ساعت کاری پنجشنبه:07:30 الی 12:00", text(screen, R.id.lblThursdayWorkTime));
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Tehran"));
        // Closing time is 12:00 on Thursday and 14:00 on any other day, with both ends inclusive:
        // Thursday 13:00 gives closed, Saturday 13:00 gives open, and 07:29 on any day gives
        // closed.
        LocalTime close = now.getDayOfWeek() == DayOfWeek.THURSDAY ? LocalTime.of(12, 0) : LocalTime.of(14, 0);
        boolean open = !now.toLocalTime().isBefore(LocalTime.of(7, 30)) && !now.toLocalTime().isAfter(close);
        assertEquals("هم اکنون " + (open ? "باز" : "بسته") + " است", text(screen, R.id.lblStatus));

        // The map fragment's view is a TextView here, so its text holds the camera and marker
        // lines to compare.
        TextView map = (TextView) about.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(MAP, map.getText().toString());
        App.click(about, R.id.btnLogo);
        // The logo click appends a second line for the same branch marker after the first two
        // lines.
        assertEquals(MAP + "\nصندوق قرض الحسنه ولدلیکس: 35.757500, 51.409302", map.getText().toString());
    }

    @Test
    public void aboutTheBranchInQuickModeFetchesTheBranch() {
        LoginActivity login = App.start(LoginActivity.class, new Intent());
        // Clearing the global before the click is what makes the screen fetch the branch rather
        // than reuse one already held.
        GlobalVar.BranchInfo = null;
        App.click(login, R.id.btnAbout);
        AboutActivity about = App.next(login, AboutActivity.class);
        assertEquals("صندوق قرض الحسنه ولدلیکس", text(about.getWindow().getDecorView(), R.id.lblTitle));
        // The map may be ready before the branch arrives; its camera and last marker follow the branch.
        String map = ((TextView) about.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        // Checks only the camera line at the start and a branch marker at the end. The text is
        // passed as the message, so a failure prints the whole map text.
        assertTrue(map, map.startsWith(MAP.split("\n")[0]) && map.endsWith(MAP.split("\n")[1]));
    }

    @Test
    public void aboutValdelixOpensTheContactsAndSendsTheRating() {
        AboutValdelixActivity valdelix = open(R.id.btn_valdelix, AboutValdelixActivity.class);
        assertEquals("https://example.com", started(valdelix, R.id.btn_website).getDataString());
        assertEquals("https://instagram.com/example", started(valdelix, R.id.btn_instagram).getDataString());
        assertEquals("https://t.me/example", started(valdelix, R.id.btn_telegram).getDataString());
        Intent mail = started(valdelix, R.id.btn_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.com", mail.getDataString());
        assertEquals("geo:34.569745,50.809158", started(valdelix, R.id.btn_location).getDataString());
        shadowOf(valdelix.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = started(valdelix, R.id.btn_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02100000000", call.getDataString());

        ((RatingBar) valdelix.findViewById(R.id.rate_bar)).setRating(4);
        App.click(valdelix, R.id.btn_submit);
        assertEquals("امتیاز شما ثبت شد", ShadowToast.getTextOfLatestToast());
    }

    private static Intent started(Activity activity, int button) {
        App.click(activity, button);
        // Returns the activity the click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fills the three password fields of the change-password form and confirms.
     */
    private static void fill(View form, String current, String newPass, String confirm) {
        ((EditText) form.findViewById(R.id.txt_current_pass)).setText(current);
        ((EditText) form.findViewById(R.id.txt_new_pass)).setText(newPass);
        ((EditText) form.findViewById(R.id.txt_confirm_pass)).setText(confirm);
        form.findViewById(R.id.btn_confirm).performClick();
        // Drains the server request and the resulting toast or dialog change, so the caller can
        // assert on them right away.
        App.waitForTasks();
    }
}
