/*
 * Login screen that hides the action bar, binds its views, and routes taps to registration, the
 * legal terms, Facebook login, the app tour or a logo animation. initUI fills the tour image list
 * before building the dot row and the pager, because both depend on that list: the row gets one
 * button per image, and the page listener relights the dot whose index matches the selected page.
 * The email and password form is checked locally, and only input that passes both checks is handed
 * to the WPAccountManager singleton.
 */
package com.bravilin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bravilin.R;
import com.bravilin.adapter.AppTourPagerAdapter;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WPLoginActivity extends WPMasterLoginActivity implements View.OnClickListener
{
	//Constance pour bundle
	public static final String BRAVILIN_FB_IS_CREATED_ACCOUNT_EXTRA = "BRAVILIN_FB_IS_CREATED_ACCOUNT_EXTRA";
	/**
	 * Receivers must read this extra by its string value, which is spelled differently from the
	 * constant name.
	 */
	public static final String BRAVILIN_FB_IS_ACCES_ACCOUNT_EXTRA = "BRAVILIN_FB_IS_ACCESS_ACCOUNT_EXTRA";
	private static final String TAG = WPLoginActivity.class.getName();

	// Elements dans le Layout
	private CheckBox mLegalValidationRBtn;
	private TextView mTxtFBLogin;
	private TextView mLegalTermsTxt;
	private TextView mTxtGPlusLogin;
	private ImageView mWPLoginImg;
	private EditText mEdtEmail;
	private EditText mEdtPwd;
	private TextView mTxtRegister;
	private TextView mAppTourTxt;
	/**
	 * ViewPager de l'application
	 */
	private ViewPager mViewPager;
	private LinearLayout mPageControl;
	private PagerAdapter mAdapter;

	// Variables membres et divers d'android e.g. Toast, ect...
	private Animation mWPLoginImgAnimation;

	/**
	 * The images shown on the app
	 */
	private final List<Integer> imagesResources = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.win_pic_login);

		Bundle extras = null;

		// L'état sauvegardé est prioritaire sur les extras de l'intent
		if (savedInstanceState != null)
		{
			extras = savedInstanceState;
		}
		else
		{
			extras = getIntent().getExtras();
		}

		initUI();
		restoreFromBundle(extras);
		initNotification(false, true);
	}

	private void restoreFromBundle(Bundle extras)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerMangerNotifications();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Initialiser l'interface de l'utilisateur
	 */
	private void initUI()
	{
		getActionBar().hide();
		mLegalValidationRBtn = (CheckBox) findViewById(R.id.wp_legal_validation_btn);
		mTxtFBLogin = (TextView) findViewById(R.id.wp_login_facebook_txt);
		mLegalTermsTxt = (TextView) findViewById(R.id.wp_legal_terms_validation_txt);
		mWPLoginImg = (ImageView) findViewById(R.id.wp_login_img);
	    mAppTourTxt = (TextView) findViewById(R.id.wp_app_tour_txt);
		mEdtEmail = (EditText) findViewById(R.id.wp_login_email_edt);
		mEdtPwd = (EditText) findViewById(R.id.wp_login_pwd_edt);
		mTxtRegister = (TextView) findViewById(R.id.wp_login_register_txt);

		// The order here sets the page order and the number of dots, four in this case.
		imagesResources.add(R.drawable.app_tour_1);
		imagesResources.add(R.drawable.app_tour_2);
		imagesResources.add(R.drawable.app_tour_3);
		imagesResources.add(R.drawable.app_tour_4);
		
		// Gestion du pager
		mPageControl = (LinearLayout) findViewById(R.id.app_tour_page_control);
		// This must come after the images are added, because the number of dots is taken from
		// imagesResources.size().
		fillPageControlLayout();

		mViewPager = (ViewPager) findViewById(R.id.singleapp_apptour_viewpager);
		mViewPager.setOnPageChangeListener(onPageChangeLister);
		mAdapter = new AppTourPagerAdapter(this, imagesResources);
		mViewPager.setAdapter(mAdapter);
		// Page 0's dot is already lit by fillPageControlLayout, so the display stays correct even
		// if no selection event fires for the initial item.
		mViewPager.setCurrentItem(0);

		mWPLoginImgAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_corner);

		mTxtFBLogin.setOnClickListener(this);
		mLegalTermsTxt.setOnClickListener(this);
		mWPLoginImg.setOnClickListener(this);
		mAppTourTxt.setOnClickListener(this);
		mTxtRegister.setOnClickListener(this);

		// The box starts checked, so Facebook login is allowed until the user unchecks it. The
		// listener below reacts to nothing.
		mLegalValidationRBtn.setChecked(true);
		mLegalValidationRBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            }
        });
	}
	
	/**
	 * Permet de définir les bouton du Page control de l'app tour (premier bouton "allumé" et les autres "éteint")
	 */
	private void fillPageControlLayout()
	{
		// The first button uses the lit drawable and every later one uses the unlit drawable. With
		// four images that gives one lit dot and three unlit ones. Button.setWidth and setHeight
		// take pixels, not dp.
		Button firstBtn = new Button(this);
		firstBtn.setBackgroundResource(R.drawable.app_tour_pager);
		firstBtn.setWidth(30);
		firstBtn.setHeight(30);
		mPageControl.addView(firstBtn);
		
		for (int i = 1; i < imagesResources.size(); ++i)
		{
		    Button currentBtn = new Button(this);
		    currentBtn.setBackgroundResource(R.drawable.app_tour_pager_fill);
		    currentBtn.setWidth(30);
		    currentBtn.setHeight(30);
		    mPageControl.addView(currentBtn);
		}
	}
	
	/**
	 * L'event sur les pages, celui-ci permet de gérer le page control
	 */
	private ViewPager.OnPageChangeListener onPageChangeLister = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{            
			// The loop clears every dot and then lights only the selected one. It relies on
			// mPageControl having at least one child per image, since getChildAt returns null for
			// a missing index.
			for (int i = 0; i < imagesResources.size(); ++i)
			{
				mPageControl.getChildAt(i).setBackgroundResource(R.drawable.app_tour_pager_fill);
			}
			
			mPageControl.getChildAt(position).setBackgroundResource(R.drawable.app_tour_pager);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

	public void goToWPLoginGPlusActivity()
	{
		Intent intent = new Intent(this, WPLoginGPlusActivity.class);
		startActivity(intent);
	}

	public void goToWPLoginFacebookActivity(Boolean isCreateAccount, Boolean isAccessAccount)
	{
		Intent intent = new Intent(this, WPLoginFacebookActivity.class);
		intent.putExtra(BRAVILIN_FB_IS_CREATED_ACCOUNT_EXTRA, isCreateAccount);
		intent.putExtra(BRAVILIN_FB_IS_ACCES_ACCOUNT_EXTRA, isAccessAccount);
		startActivity(intent);
	}

	public void goToWPRegisterActivity()
	{
		Intent intent = new Intent(this, WPRegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * Nothing is validated or sent unless checkConnectivity returns true.
	 */
	public void validateAndSendAccessForms(View view)
	{
		if (checkConnectivity())
		{
			Boolean valid = true;

			// Validation de l'email...
			String email = mEdtEmail.getText().toString();

            // TextUtils.isEmpty is tested first, so Utils.isValidEmail never receives an empty
            // string.
            if (TextUtils.isEmpty(email) || !Utils.isValidEmail(email))
            {
		        mEdtEmail.setError("Email non conforme");
                valid = false;
            }

			// Validation du mot de passe : seule la longueur est vérifiée
			String pwd = mEdtPwd.getText().toString();

            // The password only needs a length of at least 3, so "ab" is rejected and "abc"
            // passes. Both fields are checked on every call, so both errors can show at the same
            // time.
            if (TextUtils.isEmpty(pwd) || pwd.length() < 3)
            {
			    mEdtPwd.setError("PWD non conforme");
                valid = false;
            }
		    
			// The account call is made only when neither check cleared valid.
			if (valid)
			{
				WPAccountManager.getInstance().accessWPAccount(email, pwd);
			}
	    }
	}

	@Override
	public void onClick(View v)
	{
		// View ids that are not listed here fall through and do nothing.
		switch (v.getId())
		{
    		case R.id.wp_login_register_txt:
    			goToWPRegisterActivity();
    			break;
    		case R.id.wp_legal_terms_validation_txt:
    			goToWPLegalTermsWebView();
    			break;
    		case R.id.wp_login_img:
    		    // Each tap restarts the rotate_corner animation on the logo.
    		    mWPLoginImg.startAnimation(mWPLoginImgAnimation);
    		    break;
    		case R.id.wp_login_facebook_txt:
    		    // Facebook login needs the legal checkbox. Without it, only a toast with the
    		    // validation message is shown.
    		    if (mLegalValidationRBtn.isChecked())
    		    {
    		        loginToFacebook(true, this);
    		    }
    		    else
    		    {
    		        Toast.makeText(this, getResources().getString(R.string.wp_login_legal_mention_validation_txt), Toast.LENGTH_SHORT).show();
    		    }
    		    break;
    		case R.id.wp_app_tour_txt:
    			goToWPAppTourActivity();
    			break;
		}
	}

	/**
	 * Permet d'ouvrir les termes légaux dans une application externe
	 */
	protected void goToWPLegalTermsWebView()
	{
		Uri webpage = Uri.parse(getString(R.string.legal_term_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		// When no installed app can handle the legal-terms URL, this returns null and the tap does
		// nothing. Calling startActivity without this check would throw ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(intent);
		}
	}
	
	/**
	 * Permet d'ouvrir l'app tour
	 */
	protected void goToWPAppTourActivity()
	{
	    // Opens the app tour as its own activity, separate from the tour pager on this screen.
	    Intent intent = new Intent(this, WPAppTourActivity.class);
	    startActivity(intent);
	}
}
