/*
 * Robolectric tests of the transfer screen reached from the drawer, run against the server held by
 * BankServerRule. They cover the online-transfer allowance and transfers between own accounts,
 * inside the fund and by IBAN. A test opens a service card with openService. That puts a form in
 * the BasicDialogFragment tagged TransferActivity.TAG; the form hosts TOP and BOTTOM selector
 * fragments. next replaces the form with a summary in the same container, and btnConfirm brings up
 * a ResultDialogFragment that receipt or errorShown reads. balance and lastBill ask the server
 * directly, so the results are checked apart from what the screen shows.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valdelix.components.CircleChart;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ResultDialogFragment;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.models.AccountBill;
import com.valdelix.testing.App;
import com.valdelix.testing.BankServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * Tags of the selector fragments inside a form: TOP picks the source account and BOTTOM the
     * destination, as the selections and account numbers checked in the tests show.
     */
    private static final String TOP = "top_section_fragment", BOTTOM = "bottom_section_fragment";

    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    private TransferActivity activity;

    @Before
    public void openTransferScreenFromTheDrawer() {
        MainActivity main = App.loginAsUser1();
        App.click(main, R.id.btnTransfer);
        activity = App.next(main, TransferActivity.class);
    }

    @Test
    public void allowanceShowsTodaysOnlineTransfersAgainstTheMaximum() {
        assertEquals("200,000,000 ریال", text(activity.findViewById(R.id.lbl_online_transfer_max_amount)));
        assertEquals("20,000,000 ریال", text(activity.findViewById(R.id.lbl_total_online_transfer)));
        assertArrayEquals(new int[]{180000000, 20000000}, ((CircleChart) activity.findViewById(R.id.circle_chart)).getValues());
    }

    @Test
    public void betweenOwnAccountsSummaryThenReceiptAndBothBalancesChange() throws Exception {
        View form = openService(TransferActivity.SERVICE_TRANSFER_SELFACCOUNT);
        select(BOTTOM, 1);
        App.enter(form, R.id.txtTransferAmount, "1500000");
        assertEquals("1,500,000", text(form.findViewById(R.id.txtTransferAmount)));
        // Collapses runs of whitespace so spacing inside the spelled-out amount does not affect
        // the comparison.
        assertEquals("یک میلیون و پانصد هزار ریال", text(form.findViewById(R.id.lblAmountStr)).replaceAll("\\s+", " "));
        form.findViewById(R.id.btnMore).performClick();
        App.enter(form, R.id.txtSourceComment, "اجاره آذر");
        // Moving focus to the destination comment is what copies the source comment into it.
        form.findViewById(R.id.txtDesComment).requestFocus();
        assertEquals("اجاره آذر", text(form.findViewById(R.id.txtDesComment)));

        View summary = next(form);
        assertEquals("1-00-011000001-1", text(summary.findViewById(R.id.lblAccNo)));
        assertEquals("1-00-012000002-2", text(summary.findViewById(R.id.lblDesAccountNo)));
        assertEquals("علی رضایی, زهرا محمدی", text(summary.findViewById(R.id.lblAccountOwner)));
        assertEquals("83,950,000 ریال", text(summary.findViewById(R.id.lblFinalDebit)));
        assertEquals("اجاره آذر", text(summary.findViewById(R.id.lblDesComment)));

        App.click(summary, R.id.btnConfirm);
        Map<String, String> receipt = receipt("رسید انتقال وجه", "1,500,000 ریال");
        AccountBill credit = lastBill("1000120000022");
        // The receipt's tracking number must equal the document number of the latest bill on the
        // destination account.
        assertEquals(String.valueOf(credit.getSanadNo()), receipt.get("شماره پیگیری"));
        assertEquals("اجاره آذر", credit.getComment());
        assertEquals(83950000, balance("1000110000011"));
        assertEquals(241500000, balance("1000120000022"));
    }

    @Test
    public void betweenOwnAccountsSameAccountZeroOrPastTheBalanceIsRefusedBeforeAnyRequest() {
        View form = openService(TransferActivity.SERVICE_TRANSFER_SELFACCOUNT);
        App.enter(form, R.id.txtTransferAmount, "1000");
        assertRefused(form, "حساب مبدأ و مقصد یکسان است");
        select(BOTTOM, 1);
        App.enter(form, R.id.txtTransferAmount, "0");
        assertRefused(form, "مبلغ انتقال نامعتبر است");
        App.enter(form, R.id.txtTransferAmount, "85450001");
        assertRefused(form, "موجودی حساب کافی نیست");
    }

    @Test
    public void insideTheFundTypedAccountIsLookedUpAndAnUnknownOneRefused() throws Exception {
        View form = openService(TransferActivity.SERVICE_TRANSFER_INTERABRANCH);
        View destination = child(BOTTOM).getView();
        App.enter(destination, R.id.txt_no, "1000120000099");
        App.enter(form, R.id.txtTransferAmount, "2000000");
        assertRefused(form, "شماره حساب مقصد در صندوق یافت نشد.");

        App.enter(destination, R.id.txt_no, "1000120000044");
        App.enter(form, R.id.txtTransferAmount, "2000000");
        assertEquals("زهرا محمدی", text(destination.findViewById(R.id.lbl_subtitle)));
        View summary = next(form);
        assertEquals("1-00-012000004-4", text(summary.findViewById(R.id.lblDesAccountNo)));
        assertEquals("زهرا محمدی", text(summary.findViewById(R.id.lblAccountOwner)));

        App.click(summary, R.id.btnConfirm);
        Map<String, String> receipt = receipt("رسید انتقال وجه", "2,000,000 ریال");
        assertEquals(String.valueOf(lastBill("1000120000044").getSanadNo()), receipt.get("شماره پیگیری"));
        assertEquals(83450000, balance("1000110000011"));
        assertEquals(37000000, balance("1000120000044"));
    }

    @Test
    public void satnaPayaByIbanReceiptIsSharedAndTheAllowanceReloadsOnReturn() throws Exception {
        View form = openService(TransferActivity.SERVICE_TRANSFER_SATNAPAYA);
        App.enter(form, R.id.txtDesAccountNo, "110170000000123456789001");
        App.enter(form, R.id.txtTransferAmount, "5000000");
        assertEquals("IR110170000000123456789001", text(form.findViewById(R.id.txtDesAccountNo)));
        View summary = next(form);
        assertEquals("IR110170000000123456789001", text(summary.findViewById(R.id.lblDesAccountNo)));
        assertEquals("مریم احمدی", text(summary.findViewById(R.id.lblAccountOwner)));
        assertEquals("80,450,000 ریال", text(summary.findViewById(R.id.lblFinalDebit)));

        App.click(summary, R.id.btnConfirm);
        Map<String, String> receipt = receipt("رسید انتقال وجه آنلاین", "5,000,000 ریال");
        assertEquals("بانک ملی ایران", receipt.get("نزد بانک"));
        assertEquals("مریم احمدی", receipt.get("به نام"));
        assertTrue(Long.parseLong(receipt.get("شماره پیگیری")) > 0);
        assertEquals(80450000, balance("1000110000011"));

        App.click(resultDialog().getView(), R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The shared text sits in the chooser's wrapped intent under EXTRA_INTENT, not in the
        // chooser itself.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("شماره پیگیری: " + receipt.get("شماره پیگیری")));
        assertTrue(shared, shared.contains("مبلغ انتقال: 5,000,000 ریال"));
        assertTrue(shared, shared.contains("نزد بانک: بانک ملی ایران"));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stopping, restarting and starting the screen is the return that triggers the allowance
        // reload checked below.
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        App.waitForTasks();
        assertEquals("25,000,000 ریال", text(activity.findViewById(R.id.lbl_total_online_transfer)));
    }

    @Test
    public void leavingWhileTheAllowanceLoadsStopsItsWaitingDotsUntilTheScreenIsBack() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnStop(activity);
        App.waitForTasks();
        App.advance(2000);
        assertEquals("20,000,000 ریال", text(activity.findViewById(R.id.lbl_total_online_transfer)));
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        App.advance(600);
        assertEquals(".", text(activity.findViewById(R.id.lbl_total_online_transfer)));
        App.waitForTasks();
        assertEquals("20,000,000 ریال", text(activity.findViewById(R.id.lbl_total_online_transfer)));
    }

    @Test
    public void satnaPayaWrongIbanRefusedBeforeAnyRequestAndServerRefusalsShowItsMessage() throws Exception {
        View form = openService(TransferActivity.SERVICE_TRANSFER_SATNAPAYA);
        App.enter(form, R.id.txtDesAccountNo, "110170000000123456789002");
        App.enter(form, R.id.txtTransferAmount, "5000000");
        assertEquals("شماره شبا نامعتبر است", ShadowToast.getTextOfLatestToast());
        assertRefused(form, "شماره حساب وارد نشده است");

        App.enter(form, R.id.txtDesAccountNo, "110170000000123456789001");
        App.enter(form, R.id.txtTransferAmount, "90000000");
        App.click(next(form), R.id.btnConfirm);
        assertEquals("موجودی قابل برداشت حساب کافی نیست", errorShown());

        // errorShown has closed the result dialog, so a new form is opened to try the second
        // account.
        form = openService(TransferActivity.SERVICE_TRANSFER_SATNAPAYA);
        select(TOP, 1);
        App.enter(form, R.id.txtDesAccountNo, "210560000000555566667777");
        App.enter(form, R.id.txtTransferAmount, "190000000");
        App.click(next(form), R.id.btnConfirm);
        assertEquals("مبلغ از سقف انتقال آنلاین روزانه بیشتر است", errorShown());
        assertEquals(240000000, balance("1000120000022"));
    }

    @Test
    public void satnaPayaIbanWhoseOwnerIsNotFoundIsRefused() {
        View form = openService(TransferActivity.SERVICE_TRANSFER_SATNAPAYA);
        App.enter(form, R.id.txtDesAccountNo, "810170000000123456789002");
        App.enter(form, R.id.txtTransferAmount, "5000000");
        assertRefused(form, "خطا در دریافت اطلاعات شماره شبا");
    }

    // ---- the user's steps

    /** Clicks the service's card and returns the form its dialog shows. */
    private View openService(int position) {
        // The service constant doubles as the card's adapter position.
        RecyclerView cards = activity.findViewById(R.id.recyclerView);
        cards.scrollToPosition(position);
        App.waitForTasks();
        // The click goes to the inner card_view rather than to the item view.
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
        App.waitForTasks();
        return content().getView();
    }

    private Fragment content() {
        BasicDialogFragment dialog = (BasicDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TransferActivity.TAG);
        // The dialog's current page: the form first, then the summary after next, both in the same
        // container.
        return dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Fragment child(String tag) {
        return content().getChildFragmentManager().findFragmentByTag(tag);
    }

    private void select(String selector, int position) {
        ((Spinner) child(selector).getView().findViewById(R.id.spinner)).setSelection(position);
        // Drains the work started by the selection change, so the form has taken the chosen
        // account before the next step.
        App.waitForTasks();
    }

    private View next(View form) {
        App.click(form, R.id.btnNext);
        // Returns the page now in the container, which is the summary when Next was accepted.
        return content().getView();
    }

    private void assertRefused(View form, String toast) {
        Fragment shown = content();
        App.click(form, R.id.btnNext);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // assertSame checks the same fragment instance, so a refusal that still replaced the page
        // would fail even if the toast matched.
        assertSame(shown, content());
    }

    // ---- what the user sees, and what the server holds

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ResultDialogFragment resultDialog() {
        return (ResultDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ResultDialogFragment.TAG);
    }

    /** The receipt's rows, label to value, after checking its title and amount. */
    @SuppressWarnings("unchecked")
    private Map<String, String> receipt(String title, String amount) {
        View view = resultDialog().getView();
        assertEquals(title, text(view.findViewById(R.id.lblTitle)));
        assertEquals(amount, text(view.findViewById(R.id.txtMessageTitle)));
        ListView rows = view.findViewById(R.id.fieldList);
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Builds every row through the adapter with no recycled view, so rows off screen are
            // read too. The LinkedHashMap keeps the rows in order, and a repeated label keeps its
            // last value.
            View row = rows.getAdapter().getView(i, null, rows);
            result.put(text(row.findViewById(R.id.lblFieldTitle)), text(row.findViewById(R.id.lblFieldValue)));
        }
        return result;
    }

    /** The error dialog's message, after which the dialog is closed. */
    private String errorShown() {
        ResultDialogFragment dialog = resultDialog();
        String message = text(dialog.getView().findViewById(R.id.lblErrorMessage));
        // Closes the error dialog so the next steps work on the transfer screen again.
        App.click(dialog.getView(), R.id.btnBack);
        return message;
    }

    private static long balance(String accNo) throws Exception {
        List<Account> answers = new ArrayList<>();
        // get() waits for the background request; idling the main looper afterwards lets the
        // callback add its answer, and without that answers would still be empty when read.
        new ServiceHelper.GetAccountInfo(answers::add, accNo).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getDebit is the balance value the tests compare.
        return answers.get(0).getDebit();
    }

    private static AccountBill lastBill(String accNo) throws Exception {
        List<TreeMap<Date, List<AccountBill>>> answers = new ArrayList<>();
        new ServiceHelper.GetAccountBill(new ServiceHelper.GetAccountBillListener() {
            public void onGetAccountBillStart() {
            }

            public void onGetAccountBillFinished(TreeMap<Date, List<AccountBill>> bills) {
                answers.add(bills);
            }
        }, accNo, 1).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // lastEntry is the latest date in the TreeMap, and the first bill in that date's list is
        // the one taken.
        return answers.get(0).lastEntry().getValue().get(0);
    }
}
