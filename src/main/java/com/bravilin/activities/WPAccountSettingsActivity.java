/*
 * Shows an account form (nickname, email, birth day, month and year, password and confirmation)
 * for the current account. onCreate gets the current account once and wires up the views. onResume
 * refills nickname and email from that account. Tapping the validate button runs three checks.
 * Only if all of them pass are the fields copied into the same account object and handed to the
 * account manager for creation. The home action only finishes the screen.
 */
package com.bravilin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravilin.R;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.models.WPAccount;
import com.bravilin.utils.Utils;

public class WPAccountSettingsActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = WPAccountSettingsActivity.class.getName();

	/**
	 * Positions are fixed: 0 nickname, 1 email, 2 to 4 birth day, month and year, 5 password, 6
	 * confirmation. The check and fill methods read the fields by these indexes.
	 */
	private EditText[] mRegisterFormsEdtTabs = new EditText[7];
	private Button mRegisterBtn;

	/**
	 * Obtained once in onCreate. setUpData reads it, and fillCurrentWPAccount writes the form into
	 * this same object before it is passed to createNewWPAccount.
	 */
	private WPAccount mWpAccount;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_account_setting_activity);

		// get the wp account
		mWpAccount = WPAccountManager.getInstance().getCurrentWPAccount();

		// init the UI
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the refill runs on every resume rather than once in onCreate, any edits to
		// nickname or email are overwritten from the account each time the screen comes back.
		setUpData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initUI() {
		// setup the action bar
		setUpActionBar(getResources().getString(R.string.wp_as_title_txt));

		// intit the edittexts tabs
		mRegisterFormsEdtTabs[0] = (EditText) findViewById(R.id.wp_as_nick_name_edt);
		mRegisterFormsEdtTabs[1] = (EditText) findViewById(R.id.wp_as_mail_edt);
		mRegisterFormsEdtTabs[2] = (EditText) findViewById(R.id.wp_as_birthday_day_edt);
		mRegisterFormsEdtTabs[3] = (EditText) findViewById(R.id.wp_as_birthday_month_edt);
		mRegisterFormsEdtTabs[4] = (EditText) findViewById(R.id.wp_as_birthday_year_edt);
		mRegisterFormsEdtTabs[5] = (EditText) findViewById(R.id.wp_as_mdp_edt);
		mRegisterFormsEdtTabs[6] = (EditText) findViewById(R.id.wp_as_mdp_confirm_edt);

		mRegisterBtn = (Button) findViewById(R.id.wp_as_validate_btn);
		mRegisterBtn.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void setUpActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(false);

		mActionBar.setTitle(title);

	}

	private void setUpData() {
		// An account id of -1L, like a null account, leaves both fields untouched.
		if (mWpAccount != null && mWpAccount.getmAccountId() != -1L) {
			// set the display name
			mRegisterFormsEdtTabs[0].setText(mWpAccount
					.getmAccountDisplayname());
			// set the mail
			mRegisterFormsEdtTabs[1].setText(mWpAccount.getAccountEmail());

		}
	}

	private void validateAndSendRegisterForms() {
		// The && chain short-circuits. While any field is empty, the password and email checks
		// never run, so their specific errors appear only once every field is filled.
		if (checkAndValidateRegisterFormsEdts() && checkAndValidatePwd()
				&& checkEmail()) {
			fillCurrentWPAccount();
			WPAccountManager.getInstance().createNewWPAccount(mWpAccount);
		}
	}

	private Boolean checkAndValidateRegisterFormsEdts() {
		// The loop does not stop at the first empty field, so every empty field gets its own error
		// marker in one pass.
		boolean flag = true;
		for (int i = 0; i < mRegisterFormsEdtTabs.length; i++) {
			EditText edt = mRegisterFormsEdtTabs[i];
			String response = edt.getText().toString();
			if (TextUtils.isEmpty(response)) {
				edt.setError("Erreur");
				flag = false;
			}

		}
		return flag;
	}

	private Boolean checkEmail() {
		Boolean isValid = false;
		if (Utils.isValidEmail(mRegisterFormsEdtTabs[1].getText().toString())) {
			isValid = true;
		} else {
			String error = "Email non conforme";
			mRegisterFormsEdtTabs[1].setError(error);
		}
		return isValid;
	}

	private Boolean checkAndValidatePwd() {
		String pwd1 = mRegisterFormsEdtTabs[5].getText().toString();
		String pwd2 = mRegisterFormsEdtTabs[6].getText().toString();
		// For example, "abc" and "abc" pass. "abc" and "abd" fail, as do two empty strings, and in
		// either case both password fields are marked.
		Boolean flag = !TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2)
				&& pwd1.equals(pwd2);
		if (!flag) {
			String error = "MDP non conforme";
			mRegisterFormsEdtTabs[5].setError(error);
			mRegisterFormsEdtTabs[6].setError(error);
		}
		return flag;
	}

	private void fillCurrentWPAccount() {
		mWpAccount.setmAccountDisplayname(mRegisterFormsEdtTabs[0].getText()
				.toString());
		mWpAccount.setAccountMail(mRegisterFormsEdtTabs[1].getText().toString());
		mWpAccount.setAccountPwd(mRegisterFormsEdtTabs[5].getText().toString());
		// The date is joined as day-month-year with no range check, so inputs 5, 3 and 1990 give
		// "5-3-1990".
		String date = mRegisterFormsEdtTabs[2].getText().toString() + "-"
				+ mRegisterFormsEdtTabs[3].getText().toString() + "-"
				+ mRegisterFormsEdtTabs[4].getText().toString();
		mWpAccount.setmAccountBirthday(date);
		// Every account created from this form gets the fixed type "wp".
		mWpAccount.setCmAcountType("wp");

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// initUI registers this listener only on the validate button.
		case R.id.wp_as_validate_btn:
			validateAndSendRegisterForms();
			break;
		default:
			break;
		}
	}

}
