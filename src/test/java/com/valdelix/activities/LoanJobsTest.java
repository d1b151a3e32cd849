/*
 * Drives user 1's loans under Robolectric against the server from `BankServerRule`. It opens loan
 * screens from the main screen's loans page and pays instalments through the loan service dialog.
 * It reads the transaction list and checks the server's records after each action. `loansPage`
 * sets the `main` field, which `openLoan` then needs to find the started `LoanActivity`. Server
 * reads go through `ServiceHelper` with `waitForTasks`, so the answer is in the list before it is
 * read.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdelix.components.CircleChart;
import com.valdelix.fragment.LoanInsPayGetInfoFragment;
import com.valdelix.fragment.LoanInsPaySummaryFragment;
import com.valdelix.fragment.LoanListFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.fragment.LoanTransactionsFragment;
import com.valdelix.fragment.ResultDialogFragment;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.Loan;
import com.valdelix.testing.App;
import com.valdelix.testing.BankServerRule;
import com.valdelix.utilities.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoanJobsTest {
    /**
     * Unit suffix that amounts carry wherever they are shown with their unit.
     */
    private static final String RIAL = " ریال";

    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    private MainActivity main;

    /** Before the rule starts the server, so the server's days are Tehran's too. */
    public LoanJobsTest() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    private LoanListFragment loansPage() {
        // Logs in anew each time, so each call gives a fresh main screen.
        main = App.loginAsUser1();
        ((ViewPager) main.findViewById(R.id.main_list_viewPager)).setCurrentItem(1);
        App.waitForTasks();
        // The loans page is found by its class among the main screen's fragments; if none is
        // there, the test fails with an `AssertionError`.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof LoanListFragment)
                return (LoanListFragment) f;
        throw new AssertionError("no loans page");
    }

    /** Taps the loan card at that position of a list of the loans page. */
    private static void tapCard(View page, int listId, int position) {
        RecyclerView list = page.findViewById(listId);
        // `getChildAt` counts laid-out children, so it matches the adapter position only while the
        // list shows its top.
        list.getChildAt(position).findViewById(R.id.card_view).performClick();
        App.waitForTasks();
    }

    private LoanActivity openLoan(int position) {
        tapCard(loansPage().getView(), R.id.recycleListView, position);
        return App.next(main, LoanActivity.class);
    }

    /** Taps the loan screen's service card (0 instalment payment, 1 transactions). */
    private static LoanServiceDialogFragment service(LoanActivity loan, int position) {
        RecyclerView cards = loan.findViewById(R.id.recyclerLoanService);
        // Uses the child index, like `tapCard`, so it relies on the cards being laid out from the
        // start.
        cards.getChildAt(position).performClick();
        App.waitForTasks();
        return (LoanServiceDialogFragment) loan.getSupportFragmentManager().findFragmentByTag(LoanServiceDialogFragment.TAG);
    }

    /** A finger tap on the view, through its window, so only a view that takes touches gets it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, where the root's hit-testing picks the
        // view that receives the touch.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 10 ms after down, so the pair counts as a tap, not a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        App.waitForTasks();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, in layout order. */
    private static List<String> texts(View view, List<String> into) {
        // Only shown views are collected, so hidden labels never match; an `EditText` is a
        // `TextView` and counts too.
        if (view instanceof TextView && view.isShown())
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    /** Persian date of the day offset from today at 10:00 (how the server dates loan rows). */
    private static String persianDay(int offset) {
        // Built in the default zone, which the constructor set to Tehran, so the day matches the
        // server's.
        return Utility.toPersianDate(Date.from(LocalDate.now().plusDays(offset).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant()));
    }

    private static Loan loanOnServer(String loanNo) {
        List<Loan> answer = new ArrayList<>();
        // No `get()` here: `waitForTasks` has to run both the task and its callback before
        // `get(0)`.
        new ServiceHelper.GetLoanInfo(answer::add, loanNo).execute();
        App.waitForTasks();
        return answer.get(0);
    }

    private static long balanceOnServer(String accNo) {
        List<Account> answer = new ArrayList<>();
        new ServiceHelper.GetAccountInfo(answer::add, accNo).execute();
        App.waitForTasks();
        return answer.get(0).getDebit();
    }

    private static LoanInsPayGetInfoFragment payForm(DialogFragment dialog) {
        return (LoanInsPayGetInfoFragment) dialog.getChildFragmentManager().findFragmentByTag(LoanInsPayGetInfoFragment.TAG);
    }

    private static void typeAmountAndNext(DialogFragment dialog, String amount) {
        // The form is found by tag, so it stays reachable even after the container has moved on.
        View form = payForm(dialog).getView();
        ((EditText) form.findViewById(R.id.txtTransferAmount)).setText(amount);
        form.findViewById(R.id.btnNext).performClick();
        App.waitForTasks();
    }

    @Test
    public void loanPagesShowTheOverdueLoan() {
        // Loan at position 1 is the overdue one.
        LoanActivity loan = openLoan(1);

        assertEquals("2-00-030000002-2", text(loan.findViewById(R.id.toolbar), R.id.toolbarTitle));
        assertEquals("27,000,000", text(loan.findViewById(R.id.pagerLoanInfo), R.id.lblLoanRemain));
        assertEquals("12", text(loan.findViewById(R.id.pagerLoanInfo), R.id.lblTotalIns));
        assertEquals("3", text(loan.findViewById(R.id.pagerLoanInfo), R.id.lblPayedIns));
        assertEquals("5", text(loan.findViewById(R.id.pagerLoanInfo), R.id.lblDelayCount));
        // 5 overdue × 3,000,000 per instalment (36,000,000 / 12) = 15,000,000, and 36,000,000 − 3
        // × 3,000,000 gives the 27,000,000 remain.
        assertEquals("15,000,000", text(loan.findViewById(R.id.pagerLoanInfo), R.id.lblDelayAmount));
        // Paid 3 + overdue 5 + remaining 4 = 12 instalments in total.
        assertArrayEquals(new int[]{3, 5, 4}, ((CircleChart) loan.findViewById(R.id.insChart)).getValues());

        ((ViewPager) loan.findViewById(R.id.pagerLoanInfo)).setCurrentItem(1);
        App.waitForTasks();
        View page2 = loan.findViewById(R.id.pagerLoanInfo);
        assertEquals("2-00-030000002-2", text(page2, R.id.lblLoanNo));
        assertEquals("36,000,000", text(page2, R.id.lblLoanAmount));
        // The test expects the settle day 12 instalments of 30 days after day −250, and the next
        // due day after the 4th, since 3 are paid.
        assertEquals(persianDay(-250 + 12 * 30), text(page2, R.id.lblSettleDate));
        assertEquals("300000022", text(page2, R.id.lbl_loan_payment_id));
        assertEquals(persianDay(-250 + 4 * 30), text(page2, R.id.lblNextInsDate));
    }

    @Test
    public void payingAnInstalmentFromTheLoanScreen() {
        LoanActivity loan = openLoan(0);
        // Card 0 opens the payment form with the screen's loan already shown, so there is nothing
        // to look up.
        LoanServiceDialogFragment dialog = service(loan, 0);

        View form = payForm(dialog).getView();
        View shownLoan = form.findViewById(R.id.top_section_layout);
        assertEquals("2-00-030000001-1", text(shownLoan, R.id.lbl_account_no));
        assertEquals("5,000,000" + RIAL, text(shownLoan, R.id.lbl_account_debit));
        Spinner sources = form.findViewById(R.id.bottom_section_layout).findViewById(R.id.spinner);
        // The source spinner lists the user's accounts and selects the first one.
        assertEquals(3, sources.getAdapter().getCount());
        assertEquals("1000110000011", ((Account) sources.getSelectedItem()).getAccNo());
        assertEquals("5,000,000", ((EditText) form.findViewById(R.id.txtTransferAmount)).getText().toString());

        form.findViewById(R.id.btnNext).performClick();
        App.waitForTasks();
        Fragment summary = dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(summary instanceof LoanInsPaySummaryFragment);
        View sv = summary.getView();
        assertEquals("1-00-011000001-1", text(sv, R.id.lblAccNo));
        assertEquals("85,450,000" + RIAL, text(sv, R.id.lblAccountDebit));
        assertEquals("2-00-030000001-1", text(sv, R.id.lblLoanNo));
        assertEquals("5,000,000" + RIAL, text(sv, R.id.lblTransferAmount));
        // 85,450,000 − 5,000,000.
        assertEquals("80,450,000" + RIAL, text(sv, R.id.lblFinalDebit));

        sv.findViewById(R.id.btn_confirm).performClick();
        App.waitForTasks();
        // Confirming closes the service dialog, and a receipt dialog takes its place.
        assertNull(loan.getSupportFragmentManager().findFragmentByTag(LoanServiceDialogFragment.TAG));
        DialogFragment receipt = (DialogFragment) loan.getSupportFragmentManager().findFragmentByTag(ResultDialogFragment.TAG);
        List<String> shown = texts(receipt.getView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(loan.getString(R.string.loan_ins_payment_reciept)));
        assertTrue(shown.toString(), shown.contains("5,000,000" + RIAL));
        assertTrue(shown.toString(), shown.contains("2000300000011"));
        // 20,000,000 − 5,000,000 on the loan, and the account loses the same 5,000,000.
        assertEquals(15000000, loanOnServer("2000300000011").getRemain());
        assertEquals(80450000, balanceOnServer("1000110000011"));
    }

    @Test
    public void aDoubleTapOnConfirmPaysTheInstalmentOnce() {
        LoanActivity loan = openLoan(0);
        LoanServiceDialogFragment dialog = service(loan, 0);
        typeAmountAndNext(dialog, "5000000");
        View confirm = dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.btn_confirm);
        confirm.performClick();
        // The second click must not pay again: the test expects only one payment's effect on the
        // server.
        confirm.performClick();
        App.waitForTasks();
        assertEquals(15000000, loanOnServer("2000300000011").getRemain());
        assertEquals(80450000, balanceOnServer("1000110000011"));
    }

    @Test
    public void paymentFormSaysSoWhenTheAccountsCannotBeHad() {
        LoanActivity loan = openLoan(0);
        // The accounts call is made to fail before the form opens, so the form loads no source
        // account.
        bankServer.getServer().fail("GetUserAccounts");
        LoanServiceDialogFragment dialog = service(loan, 0);
        assertEquals(loan.getString(R.string.error_update_accounts_error), ShadowToast.getTextOfLatestToast());
        typeAmountAndNext(dialog, "5000");
        // With no source account, next is refused before the amount matters.
        assertEquals(loan.getString(R.string.error_null_des_account_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentRefusesZeroAmountAndOneAboveTheBalance() {
        LoanActivity loan = openLoan(0);
        LoanServiceDialogFragment dialog = service(loan, 0);

        typeAmountAndNext(dialog, "0");
        assertEquals(loan.getString(R.string.error_transfer_amount), ShadowToast.getTextOfLatestToast());
        // One rial above the 85,450,000 balance.
        typeAmountAndNext(dialog, "85450001");
        assertEquals(loan.getString(R.string.error_not_enough_money), ShadowToast.getTextOfLatestToast());
        // Neither amount moves the dialog on to the summary.
        assertTrue(dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoanInsPayGetInfoFragment);
    }

    @Test
    public void loanTransactionsAreGroupedByDayAndShared() {
        LoanActivity loan = openLoan(0);
        LoanServiceDialogFragment dialog = service(loan, 1);

        Fragment transactions = dialog.getChildFragmentManager().findFragmentByTag(LoanTransactionsFragment.TAG);
        RecyclerView list = transactions.getView().findViewById(R.id.transactionList);
        assertEquals(14, list.getAdapter().getItemCount());
        // Child 0 is the newest day's header, and child 1 is that day's first transaction.
        View header = list.getChildAt(0), newest = list.getChildAt(1);
        assertTrue(text(header, R.id.lblDate).endsWith(" " + persianDay(-20)));
        assertEquals("پرداخت قسط", text(newest, R.id.lblTransactionTitle));
        assertEquals("5,000,000" + RIAL, text(newest, R.id.lblAmount));
        assertEquals("10:00:00", text(newest, R.id.lblTime));
        assertEquals(loan.getString(R.string.loan_on_time), text(newest, R.id.lblDelayDays));
        // The transaction at child 3 is shown as paid early.
        assertEquals(loan.getString(R.string.loan_early_pay), text(list.getChildAt(3), R.id.lblDelayDays));

        // Expanding the card makes the share button shown.
        newest.findViewById(R.id.card_view).performClick();
        App.waitForTasks();
        // A real touch, not `performClick`, so the share button must be shown and take touches to
        // respond.
        tap(newest.findViewById(R.id.btnShare));
        Intent chooser = shadowOf(loan).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("پرداخت قسط: 5,000,000" + RIAL));
        assertTrue(shared, shared.contains(loan.getString(R.string.date) + ": " + persianDay(-20)));
        // The shared row reports the loan's remain after this payment.
        assertTrue(shared, shared.contains(loan.getString(R.string.remain) + ": 20,000,000" + RIAL));
        assertTrue(shared, shared.contains(loan.getString(R.string.label_b_delay_days) + ": " + loan.getString(R.string.loan_on_time)));
    }

    @Test
    public void aSettledLoanOpensOnlyItsTransactions() {
        LoanListFragment loans = loansPage();
        View page = loans.getView();
        // Expanding animates the settled-loans list into view; advancing 1500 ms lets the
        // animation finish before the tap.
        page.findViewById(R.id.btnExpand).performClick();
        App.advance(1500);
        tapCard(page, R.id.recyclerAdjustedLoan, 0);

        // Drains every intent that the tap started; none may name a component, so no loan screen
        // was opened.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
            assertNull(started.getComponent());
        // The transactions open as a dialog under the loans page itself.
        DialogFragment dialog = (DialogFragment) loans.getChildFragmentManager().findFragmentByTag(LoanTransactionsFragment.TAG);
        assertNotNull(dialog);
        RecyclerView list = dialog.getView().findViewById(R.id.transactionList);
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("2,000,000" + RIAL, text(list.getChildAt(1), R.id.lblAmount));
    }
}
