/*
 * Checks, under Robolectric, that the GetUserAccounts task built with id 1 fetches the accounts
 * from the local server started by BankServerRule and passes them to its callback. It also checks
 * that the task leaves the process-wide HTTPS socket factory and hostname verifier as it found
 * them. The rule starts the server and points URLHelper at it before each test. The run helper
 * executes the task and then drains the main looper, so the callback's result is in a list the
 * test can read.
 */
package com.valdelix.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.valdelix.models.Account;
import com.valdelix.testing.BankServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {
    @Rule
    public final BankServerRule bankServer = new BankServerRule();

    /** Runs the task: doInBackground on its own thread, then onPostExecute on the main looper. */
    private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
        // get() blocks until doInBackground has returned, so onPostExecute is already posted when
        // the looper is idled; idling first could leave the callback unrun.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getUserAccountsReturnsTheClientsAccountsFromTheDataOverTheDefaultCertificateChecks() throws Exception {
        // The defaults are captured before the call, so the assertSame checks show that the task
        // put no factory or verifier of its own in their place.
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hosts = HttpsURLConnection.getDefaultHostnameVerifier();
        List<List<Account>> answers = new ArrayList<>();
        // answers::add is the callback; after run the list should hold one entry, which get(0)
        // reads and which throws if the callback never ran.
        run(new ServiceHelper.GetUserAccounts(answers::add, 1));
        assertSame(sockets, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(hosts, HttpsURLConnection.getDefaultHostnameVerifier());

        List<Account> accounts = answers.get(0);
        // Expected figures come from the data the server rule loads fresh for each test, so
        // changes made by other tests do not carry over.
        assertEquals(3, accounts.size());
        assertEquals("1000110000011", accounts.get(0).getAccNo());
        assertEquals(85450000, accounts.get(0).getDebit());
        assertEquals(85350000, accounts.get(0).getAmountForTake());
        assertEquals(1, accounts.get(0).getAccTypeID());
        assertEquals(2, accounts.get(1).getAccTypeID());
        assertTrue(accounts.get(1).isActive());
        assertFalse(accounts.get(2).isActive());
        // Only the date's presence is checked, which keeps this assertion independent of the time
        // zone.
        assertNotNull(accounts.get(0).getLastTransDate());
    }
}
