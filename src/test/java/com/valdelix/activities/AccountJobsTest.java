/*
 * Drives the account screen of user 1's first account end to end under Robolectric, against the
 * fake bank server that `BankServerRule` runs for each test. `@Before` logs in and opens the
 * account, and each test then taps service cards through `service`. The tests read what the
 * dialogs and pages show, and they check balances by asking the server again through
 * `ServiceHelper`. The `activity` field holds the current screen, and `content`, `service` and
 * `shared` all read it. After any recreate the field must be set to the new instance.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valdelix.fragment.ResultDialogFragment;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.Loan;
import com.valdelix.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.valdelix.testing.App;
import com.valdelix.testing.BankServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A fixed 360x640dp xhdpi screen gives views real sizes, so `assertReadable` can compare widths
 * and the list holders near the top exist without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {
    /**
     * Adapter positions of the service cards in the account screen's `RecyclerViewAccountService`
     * list; `service` scrolls to and taps the card at that position.
     */
    private static final int DETAILS = 0, TRANSFER = 1, RECENT = 2, STATEMENT = 3, INSTALMENT = 4;

    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    private AccountActivity activity;

    /** Logs in as user 1 and taps the first account's card (1000110000011) in the main screen's list. */
    @Before
    public void openTheFirstAccount() {
        // `persianDate` builds its expected day with the default zone, so the device side has to
        // count days in Tehran as well.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        MainActivity main = App.loginAsUser1();
        ((RecyclerView) main.findViewById(R.id.recycleListView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // `App.next` gives the `AccountActivity` that the card tap started; later helpers find
        // views through this field.
        activity = App.next(main, AccountActivity.class);
    }

    @Test
    public void accountPagesShowTheAccountAndShareItsNumbers() {
        // The header labels live outside the pager, so they are read from the whole window's decor
        // view.
        View root = activity.getWindow().getDecorView();
        assertEquals("1-00-011000001-1", text(root, R.id.toolbarTitle));
        assertEquals("85,450,000", text(root, R.id.lblAccountDebit));
        assertEquals("85,350,000", text(root, R.id.lblTakeDebit));
        assertEquals("جاری", text(root, R.id.lbl_acc_type));
        assertEquals(persianDate(-700), text(root, R.id.lbl_acc_create_date));

        ViewPager pager = activity.findViewById(R.id.pagerAccountInfo);
        // The second pager page shows the account number and payment id, and only while it is
        // current is the share action visible.
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_share).getVisibility());
        assertEquals("1000110000011", text(root, R.id.lblAccountNo));
        assertEquals("110000011", text(root, R.id.lblPaymentId));
        App.click(activity, R.id.action_share);
        // The shared text has two lines: the account number line, then the payment id line.
        assertEquals("شماره حساب: 1000110000011\nشناسه واریز: 110000011", shared());

        pager.setCurrentItem(0);
        assertEquals(View.GONE, activity.findViewById(R.id.action_share).getVisibility());
    }

    @Test
    public void detailsShowTheAccountThenItsOwnersAndTakers() {
        // Details opens a pager in the dialog: the account's own fields first, then its owner and
        // taker lists.
        View dialog = service(DETAILS);
        assertReadable(dialog.findViewById(R.id.detailFragmentsPager));
        assertEquals("1-00-011000001-1", text(dialog, R.id.lblAccountNo));
        assertEquals("فعال", text(dialog, R.id.lblStatus));
        assertEquals("100,000", text(dialog, R.id.lblMinDebit));

        ListView owners = dialog.findViewById(R.id.accOwnerList);
        assertEquals(1, owners.getAdapter().getCount());
        // `getView` with a null convert view builds a fresh row, so the row can be read without
        // the list being laid out.
        View owner = owners.getAdapter().getView(0, null, owners);
        assertEquals("علی رضایی", text(owner, R.id.lblOwnerName));
        assertEquals("100%", text(owner, R.id.lblShare));
        ListView takers = dialog.findViewById(R.id.accTakerList);
        assertEquals(1, takers.getAdapter().getCount());
        assertEquals("رضا رضایی", text(takers.getAdapter().getView(0, null, takers), R.id.lblName));
    }

    @Test
    public void recentTransactionsAreGroupedByDayNewestFirstAndShared() {
        RecyclerView list = service(RECENT).findViewById(R.id.statementlist);
        // The 19 items include the day headers as well as the bills.
        assertEquals(19, list.getAdapter().getItemCount());
        // View type 0 is a day header and 1 is a bill row: today's header, two bills, the next
        // day's header, then one more bill.
        int[] headerOrBill = {0, 1, 1, 0, 1};
        for (int i = 0; i < headerOrBill.length; i++)
            assertEquals(headerOrBill[i], list.getAdapter().getItemViewType(i));

        View newest = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("20,000,000 ریال", text(newest, R.id.lblAmount));
        assertEquals("انتقالی", text(newest, R.id.lblTransactionTitle));
        assertEquals("85,450,000 ریال", text(newest, R.id.lblRemain));
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.lblDate).endsWith(" " + persianDate(0)));
        // The older bill's balance is 85,450,000 + 20,000,000 = 105,450,000, because the newest
        // 20,000,000 transfer took the balance down to 85,450,000.
        assertEquals("105,450,000 ریال", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.lblRemain));

        // The first click expands the row so its share button can take the second click.
        newest.performClick();
        newest.findViewById(R.id.btnShare).performClick();
        assertTrue(shared().startsWith("انتقالی: 20,000,000 ریال\nتاریخ: " + persianDate(0) + "\n"));
    }

    @Test
    public void statementByDateListsTheChosenRangeAndSaysWhenItIsEmpty() {
        View dialog = service(STATEMENT);
        String today = persianDate(0);
        assertEquals(today, text(dialog, R.id.txtFromDate));
        assertEquals(today, text(dialog, R.id.txtToDate));

        dialog.findViewById(R.id.rdbByDate).performClick();
        pickYearBefore(dialog.findViewById(R.id.txtFromDate));
        // Only the year part changes: the first four characters of today's date become one year
        // less and the rest stays the same.
        assertEquals((Integer.parseInt(today.substring(0, 4)) - 1) + today.substring(4), text(dialog, R.id.txtFromDate));
        // A range from a year back up to today holds all 19 items the recent list showed.
        assertEquals(19, shownItems(dialog));

        App.click(dialog, R.id.btnBack);
        // Moving both ends a year back leaves a range with no transactions, so the list is empty
        // and a toast reports it.
        pickYearBefore(dialog.findViewById(R.id.txtFromDate));
        pickYearBefore(dialog.findViewById(R.id.txtToDate));
        assertEquals(0, shownItems(dialog));
        assertEquals("تراکنشی برای نمایش یافت نشد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statementByCountKeepsOnlyTheCheckedKindsUpTo999() {
        View dialog = service(STATEMENT);
        ((EditText) dialog.findViewById(R.id.txtCount)).setText("1000");
        App.click(dialog, R.id.btnShowBill);
        assertEquals("حداکثر تعداد تراکنش قابل مشاهده 999 می باشد.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog.findViewById(R.id.statementlist));

        ((EditText) dialog.findViewById(R.id.txtCount)).setText("30");
        // Unticking these two kinds leaves 8 items, and the first bill under the header is a
        // transfer.
        dialog.findViewById(R.id.chkTake).performClick();
        dialog.findViewById(R.id.chkSettle).performClick();
        assertEquals(8, shownItems(dialog));
        RecyclerView list = dialog.findViewById(R.id.statementlist);
        assertEquals("انتقالی", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.lblTransactionTitle));

        App.click(dialog, R.id.btnBack);
        // An empty count and one too long for an `int` are both refused with the same 999-limit
        // toast, not a crash.
        for (String count : new String[] {"", "12345678901"}) {
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.txtCount)).setText(count);
            App.click(dialog, R.id.btnShowBill);
            assertEquals("حداکثر تعداد تراکنش قابل مشاهده 999 می باشد.", ShadowToast.getTextOfLatestToast());
        }
        assertNull(dialog.findViewById(R.id.statementlist));
    }

    @Test
    public void transferFromThisAccountToATypedAccountOfTheFund() throws Exception {
        service(TRANSFER);
        RecyclerView menu = content().findViewById(R.id.listTransferServices);
        // Item 1 of the transfer menu opens the form for a typed destination account; the form is
        // loaded as a task.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        App.waitForTasks();
        View form = content();
        View destination = form.findViewById(R.id.bottom_section_layout);
        App.enter(destination, R.id.txt_no, "10001200");
        // Moving focus away from the number field triggers its check, so the short number is
        // refused at that point.
        form.findViewById(R.id.txtTransferAmount).requestFocus();
        assertEquals("شماره حساب اشتباه است", ShadowToast.getTextOfLatestToast());
        App.enter(destination, R.id.txt_no, "1000120000044");
        // Once accepted, the number is shown split by dashes.
        assertEquals("1-00-012000004-4", text(destination, R.id.txt_no));
        assertReadable(destination.findViewById(R.id.txt_no));
        // Typing the amount moves focus again, which looks up the destination and shows its
        // owner's name.
        App.enter(form, R.id.txtTransferAmount, "2000000");
        assertEquals("زهرا محمدی", text(destination, R.id.lbl_subtitle));

        App.click(form, R.id.btnNext);
        View summary = content();
        assertEquals("1-00-011000001-1", text(summary, R.id.lblAccNo));
        assertEquals("1-00-012000004-4", text(summary, R.id.lblDesAccountNo));
        App.click(summary, R.id.btnConfirm);
        assertTrue(receipt().startsWith("رسید انتقال وجه\n2,000,000 ریال\n"));
        // The source balance drops 85,450,000 − 2,000,000 = 83,450,000, and the destination gains
        // the same 2,000,000.
        assertEquals(83450000, account("1000110000011").getDebit());
        assertEquals(37000000, account("1000120000044").getDebit());
    }

    @Test
    public void instalmentOfATypedLoanIsPaidFromThisAccount() throws Exception {
        View form = service(INSTALMENT);
        // Looking up a typed loan shows its instalment, 5,000,000, and also fills the amount field
        // with it.
        View loan = lookUpLoan(form, "2000300000011");
        assertEquals("5,000,000 ریال", text(loan, R.id.lbl_subtitle));
        assertEquals("5,000,000", text(form, R.id.txtTransferAmount));

        App.click(form, R.id.btnNext);
        View summary = content();
        assertEquals("2-00-030000001-1", text(summary, R.id.lblLoanNo));
        assertEquals("علی رضایی", text(summary, R.id.lbl_loan_owner));
        // The final balance is 85,450,000 − 5,000,000.
        assertEquals("80,450,000 ریال", text(summary, R.id.lblFinalDebit));
        App.click(summary, R.id.btn_confirm);
        assertTrue(receipt().startsWith("رسید پرداخت قسط\n5,000,000 ریال\n"));
        assertEquals(80450000, account("1000110000011").getDebit());
        List<Loan> loans = new ArrayList<>();
        // `get()` waits for the background work, and `waitForTasks` then lets the callback add the
        // loan to the list.
        new ServiceHelper.GetLoanInfo(loans::add, "2000300000011").execute().get();
        App.waitForTasks();
        // The loan's remain after one 5,000,000 payment.
        assertEquals(15000000, loans.get(0).getRemain());
    }

    @Test
    public void unknownAndSettledLoansAreRefused() {
        View form = service(INSTALMENT);
        // An unknown loan number is refused at lookup, and the next button refuses it again.
        lookUpLoan(form, "2000300000099");
        assertEquals("شماره وام مورد نظر در سیستم یافت نشد", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("شماره وام نادرست است", ShadowToast.getTextOfLatestToast());

        // A loan that exists but is already settled passes lookup but is refused at the next
        // button.
        lookUpLoan(form, "2000300000033");
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("این وام تسویه شده است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningTheScreenKeepsTheOpenTransferForm() {
        ActivityController<AccountActivity> screen = turnableScreen();
        service(TRANSFER);
        ((RecyclerView) content().findViewById(R.id.listTransferServices)).findViewHolderForAdapterPosition(1).itemView.performClick();
        App.waitForTasks();

        // `recreate` replaces the activity, so the field is set to the new instance before
        // `content` reads it.
        screen.recreate();
        App.waitForTasks();
        activity = screen.get();
        assertNotNull(content().findViewById(R.id.txtTransferAmount));
        // Back on the restored form still returns to the transfer menu, so the child fragment back
        // stack survived.
        App.click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AccountActivity.TAG)).getView(), R.id.btnBack);
        assertNotNull(content().findViewById(R.id.listTransferServices));
    }

    @Test
    public void turningTheScreenKeepsTheOpenStatementList() {
        ActivityController<AccountActivity> screen = turnableScreen();
        shownItems(service(STATEMENT));
        screen.recreate();
        App.waitForTasks();
        activity = screen.get();
        assertNotNull(content().findViewById(R.id.statementlist));
    }

    /** This account's screen opened anew under a controller that can recreate it, as turning the device does. */
    private ActivityController<AccountActivity> turnableScreen() {
        // The screen from `@Before` has no controller that can recreate it, so the same intent is
        // started again under one.
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class, activity.getIntent()).setup();
        App.waitForTasks();
        activity = screen.get();
        return screen;
    }

    // ---- the user's steps

    /** Taps the service card and gives the view of the dialog it opened. */
    private View service(int position) {
        RecyclerView cards = activity.findViewById(R.id.RecyclerViewAccountService);
        // Scrolling first makes the card's holder exist; `findViewHolderForAdapterPosition` gives
        // null for a position that is not laid out.
        cards.scrollToPosition(position);
        App.waitForTasks();
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        App.waitForTasks();
        // Each service opens its dialog under the same `AccountActivity.TAG`, so whichever service
        // is open is found through it.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AccountActivity.TAG)).getView();
    }

    /** The page shown in the service dialog's container. */
    private View content() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AccountActivity.TAG);
        // The dialog's current step is the child fragment in `fragment_container`, so its content
        // changes as the user moves through the steps.
        return dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Types the loan number and leaves the field for the amount; gives the loan selector's view. */
    private static View lookUpLoan(View form, String loanNo) {
        View loan = form.findViewById(R.id.bottom_section_layout);
        App.enter(loan, R.id.txt_no, loanNo);
        // The lookup runs when focus leaves the number field, and `waitForTasks` lets its answer
        // arrive.
        form.findViewById(R.id.txtTransferAmount).requestFocus();
        App.waitForTasks();
        return loan;
    }

    /** Opens the Persian date picker from the field, turns its year one back and confirms. */
    private void pickYearBefore(View field) {
        field.performClick();
        App.waitForTasks();
        // The picker is a platform `DialogFragment` in the platform fragment manager, not the
        // support one.
        AlertDialog picker = (AlertDialog) ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("DatePickerDialog")).getDialog();
        // The year's `NumberPicker` is taken as the first child of the picker's view.
        NumberPicker year = (NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        year.setValue(year.getValue() - 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitForTasks();
    }

    private static int shownItems(View dialog) {
        // Tapping show either opens the list or leaves the form with a toast; in the second case
        // the lookup below fails, so callers use this only when a list is expected.
        App.click(dialog, R.id.btnShowBill);
        return ((RecyclerView) dialog.findViewById(R.id.statementlist)).getAdapter().getItemCount();
    }

    // ---- what the user sees, and what the server holds

    /** The view takes more than half the screen's width, so its lines hold whole words and numbers. */
    private void assertReadable(View view) {
        // Compares the view's width with half the window's width at the fixed screen size from
        // `@Config`.
        assertTrue(view.getWidth() > activity.getWindow().getDecorView().getWidth() / 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Persian date ("y/M/d") of today plus the given days. */
    private static String persianDate(int days) {
        PersianCalendar calendar = new PersianCalendar();
        // Adding days through the calendar also rolls the Persian month and year over.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The Persian month counts from 0, so 1 is added, and nothing is zero-padded.
        return calendar.getPersianYear() + "/" + (calendar.getPersianMonth() + 1) + "/" + calendar.getPersianDay();
    }

    private String shared() {
        // Each share starts a chooser whose wrapped intent carries the text; taking the next
        // started activity also removes it, so each share is read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The receipt's title and amount, then its rows as "title: value" lines. */
    private String receipt() {
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ResultDialogFragment.TAG)).getView();
        StringBuilder result = new StringBuilder(text(view, R.id.lblTitle) + "\n" + text(view, R.id.txtMessageTitle));
        ListView rows = view.findViewById(R.id.fieldList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so rows that are not on screen are counted
            // too.
            View row = rows.getAdapter().getView(i, null, rows);
            result.append("\n").append(text(row, R.id.lblFieldTitle)).append(": ").append(text(row, R.id.lblFieldValue));
        }
        return result.toString();
    }

    private static Account account(String accNo) throws Exception {
        List<Account> answers = new ArrayList<>();
        // Asks the server directly, so the balance checked is the stored one, not what a screen
        // shows.
        new ServiceHelper.GetAccountInfo(answers::add, accNo).execute().get();
        App.waitForTasks();
        // Throws if no answer was delivered.
        return answers.get(0);
    }
}
