/*
 * Runs the sign-in screen: it prefills the form from the "logininfo" preferences, checks the
 * input, sends a login request through HttpManager and, on success, writes the returned user
 * profile back to those same preferences. onCreate finds the views, then restores saved values,
 * then routes both the keyboard action and the button into attemptLogin. attemptLogin validates
 * the fields and then calls showProgress and doLogin. The loggingIn flag is set in doLogin and
 * cleared in the response callback, which keeps a second request from starting while one is
 * pending. A successful login returns RESULT_OK with the user's name and head image and finishes
 * the activity.
 */
package com.telnorel.zhg.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.bean.LoginResponse;
import com.telnorel.zhg.reader.bean.User;
import com.telnorel.zhg.reader.constants.API;
import com.telnorel.zhg.reader.http.HttpManager;
import com.telnorel.zhg.reader.http.ICallBack;
import com.telnorel.zhg.reader.util.MD5Utils;
import com.telnorel.zhg.reader.util.SpHelper;
import com.telnorel.zhg.reader.view.PasswordEditText;

import java.io.UnsupportedEncodingException;

public class LoginActivity extends BaseActivity {

    private AutoCompleteTextView usernameField;
    private PasswordEditText passwordField;
    private EditText organizationField;
    private CheckBox rememberCheckBox;
    private Button signInButton;

    private ProgressBar progressBar;
    private View loginForm;
    /**
     * True from the start of doLogin until the callback receives any response; while it is set,
     * attemptLogin returns at once, so repeated taps send only one request.
     */
    private boolean loggingIn = false;
    /**
     * Values captured by attemptLogin at the time of the attempt; doLogin and its callback read
     * these fields, not the views, so the saved password is the trimmed value that was sent.
     */
    private String account;
    private String password;
    private String organization;
    private Context context;
    private TextView closeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initViews();
        // Must follow initViews because it writes into the fields that initViews looks up.
        restoreSavedLogin();

        // Set up the login form.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported for a hardware Enter key; returning true
                // consumes the event, and any other action falls through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void restoreSavedLogin() {
        // Reads the same preference file and keys that doLogin writes on success; the empty-string
        // defaults leave the fields blank on a first run.
        SpHelper sp = new SpHelper(context, "logininfo");
        String account = sp.getString("ACCOUNT", "");
        String organization = sp.getString("ORGANIZATION", "");
        if (!TextUtils.isEmpty(account)) {
            usernameField.setText(account);
        }
        if (!TextUtils.isEmpty(organization)) {
            organizationField.setText(organization);
        }
        // The saved password is only restored while REMEMBER_PSD is true, and the checkbox mirrors
        // that flag so the next successful login saves with the same choice.
        boolean isRemember = sp.getBoolean("REMEMBER_PSD", false);
        if (isRemember) {
            String password = sp.getString("PASSWORD", "");
            if (!TextUtils.isEmpty(password)) {
                passwordField.setText(password);
            }
        }
        rememberCheckBox.setChecked(isRemember);
    }

    private void initViews() {
        // Set up the login form.
        usernameField = (AutoCompleteTextView) findViewById(R.id.et_username);
        passwordField = (PasswordEditText) findViewById(R.id.password);
        organizationField = (EditText) findViewById(R.id.et_organization_name);
        rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember_password);
        signInButton = (Button) findViewById(R.id.sign_in_button);
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        loginForm = findViewById(R.id.login_form);
        closeView = (TextView) findViewById(R.id.tv_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Validates the form and starts the login request. If there are form errors
     * (invalid account, missing fields, etc.), the errors are presented and no actual login attempt
     * is made.
     */
    private void attemptLogin() {
        if (loggingIn) {
            return;
        }

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        account = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        organization = organizationField.getText().toString().trim();
        organization = "forbident";

        // Each failing check overwrites focusView, so focus lands on the last invalid field in
        // check order: if account and password are both empty, the password field gets focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid account.
        if (TextUtils.isEmpty(account)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        } else if (!isUsernameValid(account)) {
            usernameField.setError(getString(R.string.error_invalid_email));
            focusView = usernameField;
            cancel = true;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_password_required));
            focusView = passwordField;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        // Check for an organization.
        if (TextUtils.isEmpty(organization)) {
            organizationField.setError(getString(R.string.error_organization_required));
            focusView = organizationField;
            cancel = true;
        }


        // On any error no request is made, and loggingIn stays false so the user can retry.
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and start the login request.
            showProgress(true);
            doLogin();
        }
    }

    private boolean isUsernameValid(String account) {
        return account.length() > 0;
    }

    /**
     * Requires more than four characters: "abcd" is rejected and "abcde" is accepted.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use the platform's short animation duration.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is switched before the fade starts and set again in the end listener, so
            // the view is left in its final state once the animation completes.
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            loginForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The password is never sent as entered. The time string is the current millis digits followed
     * by the MD5 of a fixed prefix plus the password. That string is Base64-encoded, and the
     * encoded text is Base64-encoded again. Only the account and this result go to the server.
     */
    private void doLogin() {
        loggingIn = true;
        String username = account;
        String salt = "";
        String time = System.currentTimeMillis() + MD5Utils.md5("PASSWORD_SALT_PLACEHOLDER" + password);
        try {
            // Base64.DEFAULT wraps lines and appends a newline, so the outer encoding also covers
            // the inner encoding's line breaks.
            salt = Base64.encodeToString(Base64.encodeToString(time.getBytes("utf-8"), Base64.DEFAULT).getBytes("utf-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, salt stays "" and the request is still sent with the empty value.
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

        HttpManager manager = HttpManager.getInstance(context);
        manager.login(API.loginUrl, username, salt, new ICallBack<LoginResponse>() {

            @Override
            public void onResult(LoginResponse resp) {
                // A null response means no data came back, so the form is shown again and another
                // attempt is allowed.
                if (resp != null) {
                    int status = resp.getStatus();
                    String msg = resp.getMessage();
                    // A status of 1 means success: the user profile is persisted under
                    // "logininfo", the result is returned and the activity finishes, so the
                    // progress view is never hidden here.
                    if (status == 1) {
                        Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
                        User user = resp.getUser();
                        SpHelper sp = new SpHelper(context, "logininfo");
                        sp.putString("ID", user.getId());
                        sp.putString("ACCOUNT", user.getAccount());
                        sp.putString("FAILUERTIME", user.getFailuertime());
                        sp.putString("FULLNAME", user.getFullname());
                        sp.putString("HEADIMG", user.getHeadimg());
                        sp.putString("MAIL", user.getMail());
                        sp.putString("TELEPHONE", user.getTelephone());
                        sp.putString("TOKEN", user.getToken());
                        // The checkbox is read when the response arrives, not when the request was
                        // sent.
                        boolean isRemember = rememberCheckBox.isChecked();
                        if (isRemember) {
                            // When the box is unchecked the PASSWORD key is not written, but
                            // REMEMBER_PSD is set to false, so restoreSavedLogin will not prefill
                            // it.
                            sp.putString("PASSWORD", password);
                        }
                        sp.putBoolean("IS_AUTOLOGIN", isRemember);
                        sp.putBoolean("REMEMBER_PSD", isRemember);
                        // MainActivity reads IS_SIGNOUT as the logged-in flag that gates its mall
                        // tab.
                        sp.putBoolean("IS_SIGNOUT", true);//代表已登录
                        // MainActivity switches to the mall tab only when the result Intent
                        // carries extras, so these extras are needed as well as RESULT_OK.
                        Intent data = new Intent();
                        data.putExtra("FULLNAME", user.getFullname());
                        data.putExtra("HEADIMG", user.getHeadimg());
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (status == 0) {
                        showProgress(false);
                        if (msg.contains("account") && msg.contains("null")) {
                            usernameField.setError("帐号为空");
                            usernameField.requestFocus();
                        } else if (msg.contains("salt") && msg.contains("null")) {
                            passwordField.setError("密码为空");
                            passwordField.requestFocus();
                        } else if (msg.contains("field") && msg.contains("error")) {
                            usernameField.setError("用户不存在");
                            usernameField.requestFocus();
                        } else if (msg.contains("password") && msg.contains("error")) {
                            passwordField.setError("密码错误");
                            passwordField.requestFocus();
                        }
                    }
                    // Cleared for every non-null response, whatever the status, so a new attempt
                    // can start.
                    loggingIn = false;
                } else {
                    showProgress(false);
                    loggingIn = false;
                    Toast.makeText(context, "数据为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
