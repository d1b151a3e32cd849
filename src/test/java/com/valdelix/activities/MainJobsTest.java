/*
 * Robolectric tests check the main screen after logging in as user 1 against the local bank
 * server. They cover the accounts and loans pages of a ViewPager, the summary fragment that
 * follows the page, swipe-to-refresh, the chart's marker and refresh button, the welcome dialog,
 * drawer navigation and exit confirmation. Native graphics mode lets helpers draw views into
 * bitmaps and read pixel colours, and the fixed screen size keeps touch coordinates stable. drag
 * synthesises gestures while advancing the clock, and frames steps animations by redrawing the
 * window. Tests that turn on real view animations rely on the @After method to turn them off
 * again.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.data.LineData;
import com.valdelix.fragment.AccountSummaryFragment;
import com.valdelix.fragment.LoanSummaryFragment;
import com.valdelix.fragment.WaitingDialogFragment;
import com.valdelix.fragment.WelcomeDialogFragment;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.Loan;
import com.valdelix.models.TransferRequest;
import com.valdelix.testing.App;
import com.valdelix.testing.BankServerRule;
import com.valdelix.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class MainJobsTest {
    /**
     * Opaque ARGB value expected at the current page's indicator dot.
     */
    private static final int TURQUOISE = 0xFF1ABC9C;

    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    @Before
    public void freshStart() {
        // Dates and times on the welcome pages are rendered in the default zone, so it is fixed
        // before each test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void plainAnimations() {
        // The setting is static, so it must be reset after tests that switch it on.
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Logs in as user 1 with the welcome dialog switched off in the settings, unless asked for. */
    private static MainActivity login(boolean welcome) {
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREFS, 0).edit()
                .putBoolean("show_welcome_dialog", welcome).commit();
        return App.loginAsUser1();
    }

    /**
     * Draws the whole view into an ARGB bitmap and samples column x on the vertical middle; the
     * view must be laid out, since a zero-size bitmap cannot be created.
     */
    private static int colourAt(View v, int x) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, v.getHeight() / 2);
    }

    private static int colourOf(View v) {
        return colourAt(v, v.getWidth() / 2);
    }

    /** The colour of the page indicator's dot for the given page (of two). */
    private static int dot(MainActivity main, int page) {
        View indicator = main.findViewById(R.id.pager_indicator);
        // With two dots, their centres sit at a quarter and three quarters of the width; for a
        // width of 80, page 0 samples x = 20 and page 1 samples x = 60.
        return colourAt(indicator, indicator.getWidth() * (2 * page + 1) / 4);
    }

    /** A finger pressed on the view at (x1, y1), moved in steps to (x2, y2) and lifted after pressMillis in all. */
    private static void drag(View v, float x1, float y1, float x2, float y2, long pressMillis) {
        // Ten moves interpolate linearly, then the finger lifts. Each of the eleven pauses is
        // pressMillis / 11 in integer steps, so 300 gives 27 ms and 297 ms in all. Equal start and
        // end points make a press in place, used for taps and long presses.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            App.advance(pressMillis / 11);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        App.advance(pressMillis / 11);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        App.waitForTasks();
    }

    private static View page(ViewPager pager, int position) {
        // The adapter's fragment at that position, whose view holds the page's lists.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View summary(MainActivity main) {
        return main.findViewById(R.id.summary_fragment_container);
    }

    @Test
    public void accountsPageShowsCardsAndOpensActiveAccounts() {
        MainActivity main = login(false);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WelcomeDialogFragment.TAG));
        RecyclerView list = page(main.findViewById(R.id.main_list_viewPager), 0).findViewById(R.id.recycleListView);

        // Client 1 has three accounts; the indicator colours tell active, second-type and blocked
        // accounts apart by pixel.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("1-00-011000001-1", text(first, R.id.txtAccNo));
        assertEquals("85,450,000", text(first, R.id.txtDebit));
        assertEquals("85,350,000", text(first, R.id.txtTakeAmount));
        assertEquals("جاری", text(first, R.id.txtAccType));
        assertEquals(ContextCompat.getColor(main, R.color.bluish), colourOf(first.findViewById(R.id.acc_status_indicator)));
        assertEquals("قرض الحسنه", text(list.getChildAt(1), R.id.txtAccType));
        assertEquals(ContextCompat.getColor(main, R.color.turquoise), colourOf(list.getChildAt(1).findViewById(R.id.acc_status_indicator)));
        assertEquals(ContextCompat.getColor(main, R.color.gray_70), colourOf(list.getChildAt(2).findViewById(R.id.acc_status_indicator)));

        // Drains earlier started intents so the null check below sees only what the blocked
        // account's click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The third account is blocked, so clicking it shows a toast and starts nothing.
        list.getChildAt(2).performClick();
        assertEquals("مسدود است", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        first.performClick();
        AccountActivity account = App.next(main, AccountActivity.class);
        // The list shows the number with dashes, while the passed Account holds it without.
        assertEquals("1000110000011", ((Account) account.getIntent().getSerializableExtra("account")).getAccNo());
    }

    @Test
    public void swipeRefreshReloadsAccountsAndTheSummaryTotal() {
        MainActivity main = login(false);
        // Meanwhile 5,000,000 leaves the first account for client 2's account.
        TransferRequest transfer = new TransferRequest("1", Utility.getEncryptedPassword("1", "111"),
                "1000110000011", "1000120000044", 5000000, "", "");
        new ServiceHelper.Transfer(null, transfer).execute();
        App.waitForTasks();

        View accounts = page(main.findViewById(R.id.main_list_viewPager), 0);
        // The spinner reports the refresh when its view animation ends, which only real animations (drawn in frames) do.
        ShadowView.setUseRealViewAnimations(true);
        // Pulls down from y = 20 to y = 420 over 300 ms to trigger the refresh; frames then runs
        // the spinner animation, and the waits let the reload finish.
        drag(accounts.findViewById(R.id.swipeRefreshLayout), 100, 20, 100, 420, 300);
        frames(main);
        App.waitForTasks();
        App.advance(100);

        RecyclerView list = accounts.findViewById(R.id.recycleListView);
        assertEquals("80,450,000", text(list.getChildAt(0), R.id.txtDebit));
        assertEquals("321,650,000", text(summary(main), R.id.lblTotalDebit));
    }

    @Test
    public void accountsSummaryShowsClientTotalAndChartWithMarkerAndRefreshButton() {
        MainActivity main = login(false);
        View summary = summary(main);
        assertEquals("علی رضایی", text(summary, R.id.lblClientFullName));
        assertEquals("10001", text(summary, R.id.lblCustomerNo));
        // The summary total is the sum over the client's accounts.
        assertEquals("326,650,000", text(summary, R.id.lblTotalDebit));
        View chart = summary.findViewById(R.id.chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.txt_loading).getVisibility());

        App.advance(1500);
        // A tap at the chart's right edge highlights the last point, whose marker starts with the
        // current total.
        drag(chart, chart.getWidth() - 1, 40, chart.getWidth() - 1, 40, 50);
        frames(main);
        View marker = markerOf(chart);
        assertTrue(text(marker, R.id.tvContent).startsWith("326,650,000"));

        View refresh = summary.findViewById(R.id.btn_refresh);
        assertEquals(View.GONE, refresh.getVisibility());
        // Holding past the long-press timeout reveals the refresh button; clicking it hides the
        // button again and the chart gets a new marker object.
        drag(chart, 50, 40, 50, 40, ViewConfiguration.getLongPressTimeout() + 200);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        App.waitForTasks();
        assertEquals(View.GONE, refresh.getVisibility());
        assertTrue(markerOf(chart) != marker);
    }

    @Test
    public void leavingTheMainScreenWhileItsAccountsRefreshFails() {
        MainActivity main = login(false);
        // A second main screen is built from the same intent, so it can be destroyed while its
        // refresh is pending.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        App.waitForTasks();
        ShadowView.setUseRealViewAnimations(true);
        drag(page(screen.get().findViewById(R.id.main_list_viewPager), 0).findViewById(R.id.swipeRefreshLayout), 100, 20, 100, 420, 300);
        // The network is slow, then down: the refresh started by the swipe ends after the screen is gone.
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // execute() uses AsyncTask's serial executor, so while this task waits on the latch, work
        // queued after it waits too. The refresh reported when frames finish the spinner then runs
        // only after the server is stopped and the screen destroyed.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                try {
                    slowNetwork.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        bankServer.getServer().stop();
        frames(screen.get());
        screen.pause().stop().destroy();
        // Clears earlier toasts so the final check sees only what the failed refresh might show.
        ShadowToast.reset();
        slowNetwork.countDown();
        App.waitForTasks();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The chart's marker (a MyMarkerView), as set by the summary fragment. */
    private static View markerOf(View chart) {
        // Read by reflection so tests can compare marker identity before and after a refresh.
        return ReflectionHelpers.getField(chart, "marker");
    }

    @Test
    public void loansPageShowsOpenLoansSettledOnesBehindExpandAndOpensLoans() {
        MainActivity main = login(false);
        ViewPager pager = main.findViewById(R.id.main_list_viewPager);
        // Loans are the second page; the wait lets its fragment view be built.
        pager.setCurrentItem(1);
        App.waitForTasks();
        View loans = page(pager, 1);

        RecyclerView open = loans.findViewById(R.id.recycleListView);
        RecyclerView settled = loans.findViewById(R.id.recyclerAdjustedLoan);
        assertEquals(2, open.getAdapter().getItemCount());
        assertEquals("2-00-030000001-1", text(open.getChildAt(0), R.id.lblLoanNo));
        assertEquals("50,000,000", text(open.getChildAt(0), R.id.lblLoanAmount));
        assertEquals("20,000,000", text(open.getChildAt(0), R.id.lblLoanRemain));
        assertEquals("2-00-030000002-2", text(open.getChildAt(1), R.id.lblLoanNo));
        View expand = loans.findViewById(R.id.btnExpand);
        // Settled loans start collapsed at zero height; after expand and 1.5 s the group has
        // height and the button shows the close text.
        assertEquals(0, loans.findViewById(R.id.group1).getHeight());
        expand.performClick();
        App.advance(1500);
        assertTrue(loans.findViewById(R.id.group1).getHeight() > 0);
        assertEquals("2-00-030000003-3", text(settled.getChildAt(0), R.id.lblLoanNo));
        assertEquals(main.getString(R.string.close_adjusted_loans), ((TextView) expand).getText().toString());

        open.getChildAt(0).performClick();
        LoanActivity loan = App.next(main, LoanActivity.class);
        // As with accounts, the passed Loan holds the number without dashes.
        assertEquals("2000300000011", ((Loan) loan.getIntent().getSerializableExtra("loan")).getLoanNo());
    }

    @Test
    public void swipingThePagerSwitchesTitleIndicatorAndSummary() {
        MainActivity main = login(false);
        ViewPager pager = main.findViewById(R.id.main_list_viewPager);
        // A right-to-left swipe across the pager moves to page 1, and the wait lets it settle.
        drag(pager, pager.getWidth() - 20, 100, 20, 100, 200);
        App.advance(1000);
        App.waitForTasks();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(TURQUOISE, dot(main, 1));
        assertEquals(main.getString(R.string.loan_title), text(main, R.id.toolbarTitle));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.summary_fragment_container) instanceof LoanSummaryFragment);
        View summary = summary(main);
        assertEquals("98,000,000", text(summary, R.id.lblTotalDebit));
        // In the loan summary this label carries an amount; 47,000,000 matches the last chart
        // value.
        assertEquals("47,000,000", text(summary, R.id.lblCustomerNo));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.chart).getVisibility());
        LineData loansByDate = ReflectionHelpers.getField(summary.findViewById(R.id.chart), "data");
        // Expected chart values in millions, compared exactly against each entry's Y.
        int[] millions = {6, 4, 2, 36, 33, 80, 72, 67, 62, 57, 52, 47};
        for (int i = 0; i < millions.length; i++)
            assertEquals(millions[i] * 1e6f, loansByDate.getDataSets().get(0).getEntries().get(i).getY(), 0);

        // A left-to-right swipe returns to page 0 and the account summary.
        drag(pager, 20, 100, pager.getWidth() - 20, 100, 200);
        App.advance(1000);
        App.waitForTasks();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(TURQUOISE, dot(main, 0));
        assertEquals(main.getString(R.string.account_title), text(main, R.id.toolbarTitle));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.summary_fragment_container) instanceof AccountSummaryFragment);
        assertEquals("326,650,000", text(summary(main), R.id.lblTotalDebit));
    }

    @Test
    public void welcomeDialogShowsLastLoginAndLastTransactionPages() {
        MainActivity main = login(true);
        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(WelcomeDialogFragment.TAG);
        ViewPager pages = welcome.getView().findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        View login = page(pages, 0);
        assertEquals(main.getString(R.string.last_login), text(login, R.id.lblTitle));
        assertEquals(1, ((TextView) login.findViewById(R.id.lblTitle)).getLineCount());
        // The pattern accepts one or two days, so the check holds whatever time the test runs.
        assertTrue(text(login, R.id.lblFieldValue).matches("[12] روز پیش"));
        assertTrue(text(login, R.id.lblDate).startsWith("ساعت 19:40:00 "));

        View transaction = page(pages, 1);
        assertEquals(main.getString(R.string.last_transaction), text(transaction, R.id.lblTitle));
        assertEquals("انتقالی ساتنا/پایا 2,000,000 تومان", text(transaction, R.id.lblFieldValue));
        // Today's 00:20 bill: before 00:20 the server dates it now.
        assertTrue(text(transaction, R.id.lblDate).startsWith("ساعت 00:"));
        // The waiting dialog must be gone once both pages are loaded.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG));

        welcome.getView().findViewById(R.id.btnDismiss).performClick();
        App.waitForTasks();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WelcomeDialogFragment.TAG));
    }

    @Test
    public void welcomeDialogShowsTheLastLoginWhenTheLastTransactionCannotBeHad() {
        // With this call failing, only the last-login page is shown and no waiting dialog is left
        // open.
        bankServer.getServer().fail("GetLastTransactionDate");
        MainActivity main = login(true);
        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(WelcomeDialogFragment.TAG);
        ViewPager pages = welcome.getView().findViewById(R.id.viewPager);
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(main.getString(R.string.last_login), text(page(pages, 0), R.id.lblTitle));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToMain() {
        MainActivity main = login(false);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // On the main screen the back action opens the drawer; frames runs its slide.
        App.click(main, R.id.action_back);
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Choosing loans closes the drawer and switches the page title.
        App.click(main, R.id.btnLoan);
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(main.getString(R.string.loan_title), text(main, R.id.toolbarTitle));
        App.click(main, R.id.action_back);
        App.click(main, R.id.btnAccount);
        frames(main);
        assertEquals(main.getString(R.string.account_title), text(main, R.id.toolbarTitle));

        // A 0 for the icon skips the selected-icon check for screens whose button shows no marked
        // state.
        open(main, R.id.btnTransfer, TransferActivity.class, 0);
        open(main, R.id.btnSettings, SettingsActivity.class, R.drawable.ic_setting_n);
        open(main, R.id.btnSupport, SupportActivity.class, R.drawable.ic_support_n);
        open(main, R.id.btnSandugh, AboutActivity.class, R.drawable.ic_about_n);
        open(main, R.id.btn_valdelix, AboutValdelixActivity.class, 0);
        open(main, R.id.btnHelp, HelpActivity.class, 0);

        // From another screen, loans go back to the main screen on the loans page.
        App.click(main, R.id.btnSettings);
        SettingsActivity settings = App.next(main, SettingsActivity.class);
        App.click(settings, R.id.btnLoan);
        MainActivity again = App.next(settings, MainActivity.class);
        assertEquals(main.getString(R.string.loan_title), text(again, R.id.toolbarTitle));
    }

    /** Lets the clock run while the screen is drawn frame by frame, as view animations and the drawer's slide need. */
    private static void frames(Activity a) {
        // Twenty steps of 50 ms let one second pass.
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            App.advance(50);
            // The drawing time that child animations are evaluated against is set to the advanced
            // clock before each draw.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(b));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void open(MainActivity main, int item, Class<? extends Activity> type, int marked) {
        App.click(main, R.id.action_back);
        App.click(main, item);
        Activity screen = App.next(main, type);
        ImageButton button = screen.findViewById(item);
        // The chosen item's button on the new screen shows its marked icon over the selected
        // circle background.
        if (marked != 0) {
            assertEquals(marked, shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.shape_circle_selected, shadowOf(button.getBackground()).getCreatedFromResId());
        }
        // Back on any drawer screen starts MainActivity and finishes the current screen.
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnMainAsksToConfirmExit() {
        MainActivity main = login(false);
        // Back on the main screen asks for confirmation; the negative button keeps the screen and
        // the positive one finishes it.
        main.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.waitForTasks();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitForTasks();
        assertTrue(main.isFinishing());
    }
}
