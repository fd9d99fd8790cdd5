/*
 * Builds a footer bar from an inflated layout with a title text and a right-side image, and turns
 * a tap anywhere on that layout into one callback to the registered listener. Both constructors
 * run the same setup, so the child views and the animation exist before any setter is called.
 */
package com.bravilin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.utils.Utils;

public class WPMainSendQuizFooterView extends RelativeLayout{

    private ImageView mRightImg;
    private Animation mRightImgAnimation;
    private TextView mTitleTxt;
    private View mview;
    private OnWPMainSendQuizFooterViewClickListener mWPMainSendQuizFooterViewClickListener;

	public interface OnWPMainSendQuizFooterViewClickListener{
		public void OnWPMainSendQuizFooterViewClick();
	}
	
	public WPMainSendQuizFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initUI();
	}

	public WPMainSendQuizFooterView(Context context) {
    	super(context);
    	initUI();
	}
	
	private void initUI(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // Inflating without a parent drops the layout root's own size attributes, so the addView
        // call below sets the size instead.
        mview = inflater.inflate(R.layout.win_pic_send_quiz_footer, null);
        // Height is fixed at 45 dp, whatever the layout file declares.
        addView(mview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(45)));
        
        mRightImg = (ImageView)mview.findViewById(R.id.wp_send_quiz_footer_right_image);
        mRightImgAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_to_right);
        mTitleTxt = (TextView) mview.findViewById(R.id.wp_send_quiz_footer_txt);
        mview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that arrive before a listener is registered are ignored.
				if(mWPMainSendQuizFooterViewClickListener != null){
					mWPMainSendQuizFooterViewClickListener.OnWPMainSendQuizFooterViewClick();
				}
			}
		});
	}

	public void setWPMainSendQuizFooterTitle(String title){
		// A null or empty title keeps the previous text, so the title can't be blanked through
		// this method.
		if(!TextUtils.isEmpty(title)){
			mTitleTxt.setText(title);
		}
	}
	
	public void setOnWPMainSendQuizFooterViewClickListener(OnWPMainSendQuizFooterViewClickListener WPMainSendQuizFooterViewClickListener){
		// Only one listener is kept; a later call replaces it, and null stops click forwarding.
		mWPMainSendQuizFooterViewClickListener = WPMainSendQuizFooterViewClickListener;
	}
	
	public void startRightImgAnimation(){
		if(mRightImgAnimation != null && mRightImg != null){
			// Each start reuses the single Animation loaded in initUI.
			mRightImg.startAnimation(mRightImgAnimation);
		}
	}
	
	public void stopRightImgAnimation(){
		if(mRightImgAnimation != null && mRightImg != null){
			mRightImg.clearAnimation();
		}
	}
}
