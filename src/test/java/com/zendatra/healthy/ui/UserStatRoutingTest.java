/*
 * Each test drives the app under Robolectric from a login entry point and checks which screen the
 * app starts next for the account that logs in. The screens are chained through intents:
 * reportAfterLogin clicks the home tab's report entry, logs in on LoginActivity, then takes the
 * RegisterOtherInfo screen that follows. The login and typing helpers come from AccountFlowTest,
 * and launch, open, toasted and waitFor come from AppHost. The two report tests differ only in the
 * account used. The third test starts from the mine tab instead and inspects the intent that opens
 * the bookings list.
 */
package com.zendatra.healthy.ui;

import static com.zendatra.healthy.ui.AccountFlowTest.logIn;
import static com.zendatra.healthy.ui.AccountFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.healthreport.SearchReportByIdcardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Where the user's state (UserStat from the server) sends him: real-name form, report screen, bookings. */
@RunWith(RobolectricTestRunner.class)
public class UserStatRoutingTest extends AppHost {

    /** Logs in from the home tab's report entry, which then goes through RegisterOtherInfo. */
    private static RegisterOtherInfo reportAfterLogin(String phone, String password) throws Exception {
        launch().findViewById(R.id.health_report).performClick();
        logIn(open(LoginActivity.class), phone, password);
        RegisterOtherInfo realName = open(RegisterOtherInfo.class);
        // The "next" extra tells RegisterOtherInfo which screen follows it, so checking it here
        // makes both report tests fail at once if the report entry stops routing through this
        // form.
        assertEquals(SearchReportByIdcardActivity.class.getName(), realName.getIntent().getStringExtra("next"));
        return realName;
    }

    @Test
    public void boundUserGoesStraightOnToTheReport() throws Exception {
        RegisterOtherInfo realName = reportAfterLogin(AccountFlowTest.PHONE, "123456");
        open(SearchReportByIdcardActivity.class);
        // With this account RegisterOtherInfo forwards to the report by itself and finishes, so
        // the form is never filled in.
        assertTrue(realName.isFinishing());
    }

    @Test
    public void userWithoutRealNameFillsItInFirstThenReachesTheReport() throws Exception {
        RegisterOtherInfo realName = reportAfterLogin("15900001111", "654321");
        assertFalse(realName.isFinishing());
        // peekNextStartedActivity leaves the queue as it is; null shows the form stayed open
        // waiting for input instead of forwarding.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(realName, R.id.et_real_name, "赵小雨");
        type(realName, R.id.et_identy_id, "440304198811114520");
        realName.findViewById(R.id.btn_confirm).performClick();
        // The success toast must appear before the report screen is awaited; a rejected name or ID
        // number would stop the flow here.
        assertTrue(toasted("认证成功!"));
        open(SearchReportByIdcardActivity.class);
    }

    @Test
    public void bookingsLoginShowsTheEmptyListUnlessBound() throws Exception {
        Activity home = AccountFlowTest.mineTab();
        home.findViewById(R.id.lay_my_appointments).performClick();
        logIn(open(LoginActivity.class), "15900001111", "654321");
        Intent next = null;
        // waitFor blocks until an activity start is queued, then getNextStartedActivity removes
        // it; starts of other screens are dropped until the bookings list is found. Once waitFor
        // gives false the loop ends with next still null, and the check below then fails with a
        // NullPointerException rather than an assertion error.
        for (Intent i; waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)
                && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            if (i.getComponent().getClassName().equals(MyAppointmentsActivity.class.getName())) {
                next = i;
                break;
            }
        }
        // The flag asks the bookings screen to show its empty state, which is what this account is
        // expected to get.
        assertTrue(next.getBooleanExtra("show_null", false));
    }
}
