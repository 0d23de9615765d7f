/*
 * Tests LoginActivity through its form. submit types the account and password and clicks sign-in,
 * and error reads the error text set on a field. The tests cover local field checks that stop the
 * request, server refusals shown on the matching field, a failed connection that leaves the form
 * usable for a retry, and a good login with remember-password that returns the user's name, writes
 * the logininfo preferences and prefills the next login screen.
 */
package com.telnorel.zhg.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.TestSupport;
import com.telnorel.zhg.reader.constants.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Logging in: the field checks, the server's answers and the remembered password (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the same activity, so callers can chain a check onto the submit.
     */
    private static LoginActivity submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    private static CharSequence error(LoginActivity login, int id) {
        // Returns null when the field shows no error.
        return ((EditText) login.findViewById(id)).getError();
    }

    @Test
    public void fieldChecksStopTheRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "", "abcd");
        assertEquals("请输入账号", String.valueOf(error(login, R.id.et_username)));
        // A four-character password is flagged as too short. Both fields get an error from one
        // submit, so the checks do not stop at the first failure.
        assertEquals("密码太短", String.valueOf(error(login, R.id.password)));
        submit(login, "reader", "");
        // The account error is cleared once the field is filled.
        assertNull(error(login, R.id.et_username));
        assertEquals("请输入密码", String.valueOf(error(login, R.id.password)));
        // The screen is still running, so no request was completed.
        assertFalse(login.isFinishing());
    }

    @Test
    public void unknownUserAndWrongPasswordShowTheServersMessage() throws Exception {
        TestSupport.server();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "nobody", "secret1");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error(login, R.id.et_username) != null;
            }
        });
        // The unknown-user answer is shown on the account field.
        assertEquals("用户不存在", String.valueOf(error(login, R.id.et_username)));
        submit(login, "reader", "wrong123");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error(login, R.id.password) != null;
            }
        });
        // The wrong-password answer is shown on the password field instead.
        assertEquals("密码错误", String.valueOf(error(login, R.id.password)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFailedRequestLetsTheUserTryAgain() throws Exception {
        TestSupport.server();
        // Saves the static URL so it can be restored, because changing API.loginUrl affects every
        // later test in the same process.
        String url = API.loginUrl;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Points the login request somewhere that cannot answer, so it fails and the empty-data
        // toast appears.
        API.loginUrl = "http://127.0.0.1:1/ReadPaper/userLoginMsg";
        try {
            submit(login, TestSupport.ACCOUNT, TestSupport.PASSWORD);
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "数据为空".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Restored in finally, so the next test still gets the real URL if the wait times out.
            API.loginUrl = url;
        }
        // The form is visible again after the failure, so the user can resubmit.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        // With the URL restored, the same credentials succeed and the screen finishes.
        submit(login, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    @Test
    public void goodLoginWithRememberPasswordFillsTheNextForm() throws Exception {
        TestSupport.server();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(true);
        submit(login, TestSupport.ACCOUNT, TestSupport.PASSWORD);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("张三", shadowOf(login).getResultIntent().getStringExtra("FULLNAME"));
        SharedPreferences sp = login.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        // After a good login, logininfo holds IS_SIGNOUT as true and a non-empty TOKEN.
        assertTrue(sp.getBoolean("IS_SIGNOUT", false));
        assertTrue(sp.getString("TOKEN", "").length() > 0);

        // A new login screen reads the saved account, password and checkbox state from
        // preferences.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TestSupport.ACCOUNT, ((EditText) next.findViewById(R.id.et_username)).getText().toString());
        assertEquals(TestSupport.PASSWORD, ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_remember_password)).isChecked());
    }
}
