/*
 * Registration screen that gathers nickname, mail, birthday, password and gender into a WPAccount
 * and asks WPAccountManager to create it. onCreate fixes the base class to the create-account
 * flow, and each resume registers that flow's receivers, so the base class handles the progress
 * dialog, the result toasts and navigation. Tapping the register button runs three checks in a set
 * order; only when all pass are the fields copied into the account and the request sent.
 */
package com.bravilin.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravilin.R;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.models.WPAccount;
import com.bravilin.utils.Utils;

public class WPRegisterActivity extends WPMasterLoginActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final int BRAVILIN_Register_REQUEST = 1;
	private ProgressDialog mProgressDialog;
	private static final String TAG = WPRegisterActivity.class.getName();
	private Spinner mSexSpinner;
	private Button mRegisterBtn;
	/**
	 * Fixed slots that the validators and fillCurrentWPAccount rely on: 0 nickname, 1 mail, 2 to 4
	 * birthday day, month and year, 5 password, 6 confirmation.
	 */
	private EditText[] mRegisterFormsEdtTabs = new EditText[7];
	private WPAccount mWpAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_register_activity);
		initUI();
		this.mWpAccount = new WPAccount();
		// Create-only flow. Its receivers are registered in onResume and removed by the base
		// onPause.
		initNotification(true, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerMangerNotifications();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** Initialize UI elements */
	private void initUI() {
		setUpActionBar(getResources().getString(R.string.wp_register_title_txt));
		mSexSpinner = (Spinner) findViewById(R.id.wp_register_sex_spinner);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.wp_sex_array,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		mSexSpinner.setAdapter(adapter);
		mSexSpinner.setOnItemSelectedListener(this);

		mRegisterFormsEdtTabs[0] = (EditText) findViewById(R.id.wp_register_nick_name_edt);
		mRegisterFormsEdtTabs[1] = (EditText) findViewById(R.id.wp_register_mail_edt);
		mRegisterFormsEdtTabs[2] = (EditText) findViewById(R.id.wp_register_birthday_day_edt);
		mRegisterFormsEdtTabs[3] = (EditText) findViewById(R.id.wp_register_birthday_month_edt);
		mRegisterFormsEdtTabs[4] = (EditText) findViewById(R.id.wp_register_birthday_year_edt);
		mRegisterFormsEdtTabs[5] = (EditText) findViewById(R.id.wp_register_mdp_edt);
		mRegisterFormsEdtTabs[6] = (EditText) findViewById(R.id.wp_register_mdp_confirm_edt);
		mRegisterBtn = (Button) findViewById(R.id.wp_register_btn);
		mRegisterBtn.setOnClickListener(this);

	}

	/** Set up action bar */
	protected void setUpActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(false);

		mActionBar.setTitle(title);

	}

	/**
	 * Validate Forms and send request to create account
	 */
	private void validateAndSendRegisterForms() {
		// The && chain short-circuits: while any field is empty, the password and mail checks do
		// not run, so their errors only appear once every field is filled.
		if (checkAndValidateRegisterFormsEdts() && checkAndValidatePwd()
				&& checkEmail()) {
			fillCurrentWPAccount();
			WPAccountManager.getInstance().createNewWPAccount(mWpAccount);
		}
	}

	/**
	 * Go through forms and check if not empty
	 * 
	 * @return if all fields ok
	 */
	private Boolean checkAndValidateRegisterFormsEdts() {
		// The loop checks every field instead of stopping at the first empty one, so each empty
		// field gets its own error marker.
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

	/**
	 * Validate email format
	 * 
	 * @return ok or not
	 */
	private Boolean checkEmail() {
		if (Utils
				.isValidEmail(mRegisterFormsEdtTabs[1].getText().toString()) == true) {
			return true;
		} else {
			mRegisterFormsEdtTabs[1].setError("Email non conforme");
			return false;
		}
	}

	/**
	 * Validate pwd forms if conform and equal
	 * 
	 * @return ok or not
	 */
	private Boolean checkAndValidatePwd() {
		String pwd1 = mRegisterFormsEdtTabs[5].getText().toString();
		String pwd2 = mRegisterFormsEdtTabs[6].getText().toString();
		// Empty entries and unequal entries both fail; for example, "abc" and "abd" put an error
		// on both password fields.
		Boolean flag = (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && pwd1
				.equals(pwd2)) ? true : false;
		if (!flag) {
			mRegisterFormsEdtTabs[5].setError("MDP non conforme");
			mRegisterFormsEdtTabs[6].setError("MDP non conforme");
		}
		return flag;
	}

	/** Get data from forms and put them in {@link WPAccount} */
	private void fillCurrentWPAccount() {
		this.mWpAccount
				.setmAccountDisplayname(mRegisterFormsEdtTabs[0].getText()
						.toString());
		this.mWpAccount
				.setAccountMail(mRegisterFormsEdtTabs[1].getText().toString());
		this.mWpAccount
				.setAccountPwd(mRegisterFormsEdtTabs[5].getText().toString());
		// The birthday is joined exactly as typed, with no padding or range check: day 5, month 3
		// and year 1990 give "5-3-1990".
		String date = mRegisterFormsEdtTabs[2].getText().toString() + "-"
				+ mRegisterFormsEdtTabs[3].getText().toString() + "-"
				+ mRegisterFormsEdtTabs[4].getText().toString();
		this.mWpAccount.setmAccountBirthday(date);
		this.mWpAccount.setCmAcountType("wp");
	}

	@Override
	public void onClick(View view) {
		// Only the register button is handled; any other view id is ignored.
		switch (view.getId()) {
		case R.id.wp_register_btn:
			validateAndSendRegisterForms();
			break;
		default:
			// DO NOTHING
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Finishing returns to whichever activity lies below in the task.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Store the selected gender in the account
		mWpAccount.setAccountGender((String) parent.getItemAtPosition(pos));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// DO NOTHING
	}

}
