/*
 * Builds each model from JSON shaped like the server's and checks the parsed values and the null
 * returned when a required key is missing. It also checks derived text such as grouped numbers and
 * short transaction titles, branch opening hours, and how Features combines branch and user
 * permissions. The single-quoted JSON strings are accepted by org.json's lenient parser. The
 * default time zone is set to Asia/Tehran before each test, so date and hour checks do not depend
 * on the machine.
 */
package com.valdelix.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.URLHelper;
import com.valdelix.utilities.GlobalVar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The models as the app reads them from server-shaped JSON (keys and "/Date(ms)/" dates as BankData sends them). */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * Template account that tests copy and edit; CreateDate is a /Date(ms)/ value and
     * LastTransDate is JSON null, which the model reads as a null Date.
     */
    private static final String ACCOUNT = "{'AccNo':'1000110000011','AccStatus':1,'AccStatusTitle':'فعال','AccTypeID':1,"
            + "'AmountForTake':85350000,'SuspAmount':0,'Debit':85450000,'MinDebit':100000,'PaymentID':'110000011','BookId':11,"
            + "'CreateDate':'/Date(1520400000000)/','LastTransDate':null}";
    private static final String LOAN = "{'LoanNo':'2000300000011','Remain':36000000,'LoanAmount':60000000,'InsCount':12,"
            + "'InsAmount':5000000,'DelayAmount':0,'DelayCount':0,'InsPayCount':4,'LoanType':0,'PaymentID':'300000011',"
            + "'Owner':'علی رضایی','AdjustDate':null,'NextInsDate':'/Date(1600000000000)/','PayDate':'/Date(1620000000000)/'}";

    @Before
    public void tehran() {
        // This changes the default zone for the whole process, and the branch-hours test reads
        // Calendar.getInstance in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    /**
     * The loan flag is set after parsing because loan bills get different short titles, as the
     * last two assertions of the bill-type test show.
     */
    private static AccountBill bill(String title, long credit, long debit, boolean isLoan) throws Exception {
        AccountBill bill = AccountBill.fromJSON(billJson(title, credit, debit));
        bill.setIsLoan(isLoan);
        return bill;
    }

    /**
     * Varying fields are put last, and put replaces any existing key, so callers can override
     * other fields of this base bill the same way.
     */
    private static JSONObject billJson(String title, long credit, long debit) throws Exception {
        return new JSONObject("{'ActionID':3,'Comment':'','MediaID':2,'MediaTitle':'موبایل بانک','Remain':85450000,"
                + "'SanadNo':100021,'SerialNo':'100021','ApplyDate':null,'TransDate':'/Date(1600000000000)/'}")
                .put("ActionTitle", title).put("Credit", credit).put("Debit", debit);
    }

    @Test
    public void accountReadsAmountsAndDatesAndIsNullWhenAKeyIsMissing() throws Exception {
        Account account = Account.fromJSON(new JSONObject(ACCOUNT));
        assertEquals(85450000, account.getDebit());
        assertEquals(85350000, account.getAmountForTake());
        assertEquals(1520400000000L, account.getCreateDate().getTime());
        assertNull(account.getLastTransDate());
        // A date with a +0330 offset suffix still yields the same epoch millis, so the offset is
        // not added to the instant.
        String wcf = ACCOUNT.replace("/Date(1520400000000)/", "/Date(1520400000000+0330)/");
        assertEquals(1520400000000L, Account.fromJSON(new JSONObject(wcf)).getCreateDate().getTime());

        JSONObject noBookId = new JSONObject(ACCOUNT);
        noBookId.remove("BookId");
        // A missing BookId makes fromJSON return null rather than throw, which is how these models
        // report an incomplete object.
        assertNull(Account.fromJSON(noBookId));
    }

    @Test
    public void aUserWithoutAMobileNumberIsNullAndItsPasswordIsNotLogged() throws Exception {
        // Logging is turned on so the test can show that something was logged for the rejected
        // user while the password text appears in no message.
        LogHelper.enable();
        // The JSON has no mobile number key, so fromJSON returns null.
        assertNull(User.fromJSON(new JSONObject("{'ID':1,'Active':true,'ClientID':1,'UserName':'1','Password':'0ffe1abd',"
                + "'CreateUser':1,'CreateDate':null}")));
        assertFalse(ShadowLog.getLogs().isEmpty());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("0ffe1abd")));
    }

    @Test
    public void accountAndLoanNumbersAreGroupedOnlyFromTwelveCharacters() {
        // Thirteen digits group as 1-2-9-1, twelve digits drop the final group, and eleven or
        // fewer return null; loan numbers follow the same rule.
        assertEquals("1-00-011000001-1", Account.formatAccNo("1000110000011"));
        assertEquals("1-00-011000001", Account.formatAccNo("100011000001"));
        assertNull(Account.formatAccNo("10001100000"));
        assertEquals("2-00-030000001-1", Loan.formatLoanNo("2000300000011"));
        assertNull(Loan.formatLoanNo("20003"));
    }

    @Test
    public void billTypeComesFromATransferTitleFirstThenFromTheCredit() throws Exception {
        // The credit is 5000000 yet TRANSFER is chosen, so the transfer title is checked before
        // the credit.
        assertEquals(AccountBill.TransactionType.TRANSFER, bill("انتقالی", 5000000, 0, false).getType());
        // A title is cut to its leading keyword, so the transfer title with a suffix still gives
        // the bare transfer word.
        assertEquals("انتقالی", bill("انتقالی ساتنا/پایا", 0, 5000000, false).getShortActionTitle());
        assertEquals("واریز", bill("واریز نقدی", 5000000, 0, false).getShortActionTitle());
        assertEquals("برداشت", bill("برداشت نقدی", 0, 5000000, false).getShortActionTitle());
        assertEquals("پرداخت قسط", bill("پرداخت قسط", 5000000, 0, true).getShortActionTitle());
        assertEquals("واریز وام", bill("پرداخت وام", 0, 60000000, true).getShortActionTitle());
    }

    @Test
    public void loanBillKeepsItsDueDateApartFromItsApplyDateAndIsNullWithoutDelayDays() throws Exception {
        // DelayDays 3 and distinct PayDate and ApplyDate are added to a bill whose TransDate is
        // 1600000000000, so each of the three dates can be told apart.
        JSONObject json = billJson("پرداخت قسط", 5000000, 0).put("DelayDays", 3).put("PayDate", "/Date(1599000000000)/")
                .put("ApplyDate", "/Date(1598000000000)/");
        LoanBill paid = LoanBill.fromJSON(json);
        assertEquals(3, paid.getDelayDays());
        assertEquals(1599000000000L, paid.getPayDate().getTime());
        assertEquals(1598000000000L, paid.getApplyDate().getTime());
        assertEquals(1600000000000L, paid.getTransDate().getTime());
        // A JSON null PayDate gives a null date, but without DelayDays the whole bill is null: the
        // field is required while the date is optional.
        json.put("PayDate", JSONObject.NULL);
        assertNull(LoanBill.fromJSON(json).getPayDate());

        json.remove("DelayDays");
        assertNull(LoanBill.fromJSON(json));
    }

    @Test
    public void loanKeepsALongRemainIsAdjustedOnlyWithAnAdjustDateAndANullNumberMeansNotFound() throws Exception {
        Loan open = Loan.fromJSON(new JSONObject(LOAN));
        assertFalse(open.isAdjusted());
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so it comes back unchanged
        // only if the remaining amount is held as a long.
        assertEquals(3000000000L, Loan.fromJSON(new JSONObject(LOAN).put("Remain", 3000000000L)).getRemain());
        assertEquals("عادی", open.getLoanTypeTitle());

        // The settled loan adds an AdjustDate, which the assertions tie to isAdjusted, and
        // LoanType 1 gives a different type title than 0.
        Loan settled = Loan.fromJSON(new JSONObject(LOAN).put("Remain", 0).put("LoanType", 1)
                .put("AdjustDate", "/Date(1610000000000)/").put("NextInsDate", JSONObject.NULL));
        assertTrue(settled.isAdjusted());
        assertEquals("وجوه", settled.getLoanTypeTitle());

        // A null LoanNo stays null and makes the formatted number null too, which the test treats
        // as a loan that was not found.
        Loan notFound = Loan.fromJSON(new JSONObject(LOAN).put("LoanNo", JSONObject.NULL));
        assertNull(notFound.getLoanNo());
        assertNull(notFound.getFormattedLoanNo());
    }

    @Test
    public void branchHoursAreTehranMinutesAndOpenNowFollowsThem() throws Exception {
        // The current time of day in Tehran in minutes, e.g. 600 at 10:00.
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Before noon (720) the Thursday window starts an hour after now, otherwise two hours
        // before, so it never covers the current minute; at 600 it is 660 to 720, and at 900 it is
        // 780 to 840.
        int closedStart = minute < 720 ? minute + 60 : minute - 120;
        // The main window is now ±30 minutes clamped to 0..1439, so it always covers the current
        // minute; the assertions show that isOpenNow(true) uses the Thursday hours.
        BranchInfo branch = BranchInfo.fromJSON(new JSONObject("{'ID':1,'Title':' شعبه مرکزی ','Subtitle':'','Address':'',"
                + "'Tel':'02188776655','SmsPanel':'300012345','Fax':'','Website':'','Email':'','Longitude':51.4,'Latitude':35.7,"
                + "'SupportTimeStart':480,'SupportTimeEnd':1320,'CurrentVersion':'1.0.961216.0','UpdateUrl':''}")
                .put("MainWorkStart", Math.max(0, minute - 30)).put("MainWorkEnd", Math.min(1439, minute + 30))
                .put("ThursdayWorkStart", closedStart).put("ThursdayWorkEnd", closedStart + 60));
        assertTrue(branch.isOpenNow(false));
        assertFalse(branch.isOpenNow(true));
    }

    @Test
    public void aFeatureIsOnOnlyWhenBothTheBranchAndTheUserAllowIt() throws Exception {
        // The private constructor runs with a client set and a local base address, and the client
        // is cleared right after so it does not leak into other tests.
        URLHelper.setBaseAddress("https://localhost:1/MobileBankService/");
        GlobalVar.setClient(new Client(1, "علی", "رضایی", "0012345678", "محمد", "1001"));
        Constructor<Features> create = Features.class.getDeclaredConstructor();
        create.setAccessible(true);
        Features features = create.newInstance();
        GlobalVar.setClient(null);

        // By title, the branch allows features 1 and 2 but not 3, and the user allows 1 and 3.
        // Only SATNA/PAYA transfer is allowed by both, inter-branch transfer has no user entry,
        // card services is off for the branch, and quick loan instalment payment has no entry at
        // all.
        features.onGetBranchPermissionFinished(permissions("[{'ID':1,'UserID':0,'FeatureID':1,'FeatureTitle':'TransferSatnaPaya','Active':true},"
                + "{'ID':2,'UserID':0,'FeatureID':2,'FeatureTitle':'InterBranchTransfer','Active':true},"
                + "{'ID':3,'UserID':0,'FeatureID':3,'FeatureTitle':'CardServices','Active':false}]"));
        features.onGetUserPermissionsFinished(permissions("[{'ID':4,'UserID':1,'FeatureID':1,'FeatureTitle':'TransferSatnaPaya','Active':true},"
                + "{'ID':5,'UserID':1,'FeatureID':3,'FeatureTitle':'CardServices','Active':true}]"));
        assertTrue(features.isFeatureActive(Features.FEATURE_TRANSFER_SATNA_PAYA));
        assertFalse(features.isFeatureActive(Features.FEATURE_CARD_SERVICES));
        assertFalse(features.isFeatureActive(Features.FEATURE_INTERBRANCH_TRANSFER));
        assertFalse(features.isFeatureActive(Features.FEATURE_QUICK_LOAN_INS_PAYMENT));
        // A permission without an Active key parses to null.
        assertNull(Permission.fromJSON(new JSONObject("{'ID':6,'UserID':1,'FeatureID':4,'FeatureTitle':'CardServices'}")));
    }

    private static List<Permission> permissions(String array) throws Exception {
        // Converts each array element in order, keeping whatever fromJSON returns.
        JSONArray json = new JSONArray(array);
        List<Permission> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
            result.add(Permission.fromJSON(json.getJSONObject(i)));
        return result;
    }
}
