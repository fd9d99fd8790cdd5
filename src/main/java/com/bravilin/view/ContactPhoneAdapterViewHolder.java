/*
 * Inflates one contact row from the wp_contact_cell layout once, in the constructor, and rebinds
 * it to a WPContact on each setData call. Contacts typed "account_fb" show no SMS or mail button
 * and, only when sending from a quiz, an add button whose taps go to the listener from
 * setOnWPContactAddBtnClickListener. Their picture is fetched by URL through a Volley ImageLoader
 * shared by every holder. Other contacts get SMS and mail buttons for their first phone number and
 * email, and their image URI is used as a contacts data row id whose photo blob queryContactBitmap
 * reads and decodes.
 */
package com.bravilin.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPContact;
import com.bravilin.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactPhoneAdapterViewHolder {

    /**
     * Receives the contact bound to the row whose add button was tapped.
     */
    public interface OnWPContactAddBtnClickListener {
        void OnWPContactAddBtnClick(WPContact contact);
    }

    private static ImageLoader imageLoader = null;

    /**
     * Stays null until a listener is set; taps on the add button then do nothing.
     */
    private OnWPContactAddBtnClickListener mOnWPContactAddBtnClickListener;

    static {
        // Fetched once when the class loads, so the application instance must already exist before
        // the first holder is created.
        imageLoader = BraviLinApplication.getInstance().getImageLoader();
    }

    private View view;
    private Context mcontext;
    private TextView mDisplaynameTxt;
    private ImageView mProfileImg;
    private ImageButton mSendMsgBtn;
    private ImageButton mSendMailBtn;
    private ImageButton mAddBtn;

    public ContactPhoneAdapterViewHolder(LayoutInflater inflater,
                                         ViewGroup parent, Context context) {
        mcontext = context;
        buildView(inflater, parent);
    }

    private void buildView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and whoever calls
        // getDisplayView attaches the row.
        view = inflater.inflate(R.layout.wp_contact_cell, parent, false);
        mDisplaynameTxt = (TextView) view.findViewById(R.id.contact_name_txt);
        mProfileImg = (ImageView) view.findViewById(R.id.contact_profile_img);
        mSendMsgBtn = (ImageButton) view.findViewById(R.id.contact_send_msg_btn);
        mSendMailBtn = (ImageButton) view.findViewById(R.id.contact_send_mail_btn);
        mAddBtn = (ImageButton) view.findViewById(R.id.contact_add_btn);
    }

    public View getDisplayView() {
        return view;
    }

    /**
     * A null contact leaves every view as it was last bound. isFromQuizSend must not be null,
     * because it is unboxed at the first check.
     */
    public void setData(final WPContact contact, Boolean isFromQuizSend, boolean isChallengeToBeSendToAllMyWPFriends) {

        if (contact != null) {
            mDisplaynameTxt.setText(contact.getDisplayName());

            // Putting the literal first means a null contact type never throws; it simply falls
            // into the phone contact branch.
            if ("account_fb".equals(contact.getmContactType())) {
                // manage fb contact
                mSendMsgBtn.setVisibility(View.GONE);
                mSendMailBtn.setVisibility(View.GONE);

                // The message and mail buttons are already GONE here, so their zero weights only
                // keep stale weights from an earlier phone binding from taking space. The name
                // gets 0.8 and the add button 0.2 of the row.
                if (isFromQuizSend) {
                    // manage the add btn
                    mAddBtn.setVisibility(View.VISIBLE);

                    // display view
                    mSendMailBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.0f));
                    mSendMsgBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.0f));
                    mDisplaynameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));

                    mAddBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(30), 0.2f));
                    // Sending to all friends marks every row as selected, whatever the selected
                    // list holds.
                    if (isChallengeToBeSendToAllMyWPFriends) {
                        mAddBtn.setImageResource(R.drawable.icon_amis_selected);
                    } else {
                        List<WPContact> slectedContact = WPFriendsManager.getsSelectedContactList();
                        // Membership relies on WPContact.equals, so a selected contact must
                        // compare equal to the one bound here.
                        if (slectedContact != null && slectedContact.contains(contact)) {
                            mAddBtn.setImageResource(R.drawable.icon_amis_selected);
                        } else {
                            mAddBtn.setImageResource(R.drawable.icon_ad_freinds);
                        }
                    }
                    // The handler captures this bind's contact, and a later setData replaces it.
                    // It reads the listener field at tap time, so the listener may be set before
                    // or after binding.
                    mAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnWPContactAddBtnClickListener != null) {
                                mOnWPContactAddBtnClickListener.OnWPContactAddBtnClick(contact);
                            }
                        }
                    });
                } else {
                    // manage the add btn
                    mAddBtn.setVisibility(View.GONE);
                }

                // get contact profile
                if (!TextUtils.isEmpty(contact.getmImgUri())) {
                    // The placeholder drawable is shown while loading and again if the request
                    // fails. An empty URI leaves the image view untouched.
                    imageLoader.get(contact.getmImgUri(), ImageLoader.getImageListener(mProfileImg, R.drawable.icon_profil_orange_claire, R.drawable.icon_profil_orange_claire));

                }


            } else {
                // Phone contacts never offer the add button.
                mAddBtn.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(contact.getmImgUri())) {
                    // The content provider is queried on the calling thread. A null bitmap, when
                    // no row or bytes are found, clears the image.
                    mProfileImg.setImageBitmap(queryContactBitmap(contact.getmImgUri()));
                } else {
                    mProfileImg.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.icon_profil_orange_claire));
                }
                // Only the first entry is checked, so a list whose first element is null counts as
                // having no phone.
                Boolean phoneExist = (contact.getmPhoneList() != null && contact.getmPhoneList().size() > 0 && contact.getmPhoneList().get(0) != null);
                Boolean mailExist = (contact.getmEmailList() != null && contact.getmEmailList().size() > 0 && contact.getmEmailList().get(0) != null);

                if (phoneExist) {
                    mSendMsgBtn.setVisibility(View.VISIBLE);
                    mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list is read again when the button is tapped, so it sends to
                            // whatever is first in the list at that moment.
                            WPAccountManager.getInstance().sendSMS(mcontext, contact.getmPhoneList().get(0), mcontext.getResources().getString(R.string.wp_phone_contact_message_body_txt));
                        }
                    });
                } else {
                    // INVISIBLE keeps the view in layout; the weights set below decide how much
                    // width it actually takes.
                    mSendMsgBtn.setVisibility(View.INVISIBLE);
                }

                if (mailExist) {
                    mSendMailBtn.setVisibility(View.VISIBLE);
                    mSendMailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WPAccountManager.getInstance().sendEmail(mcontext, contact.getmEmailList().get(0), mcontext.getResources().getString(R.string.wp_phone_contact_message_subject_txt), mcontext.getResources().getString(R.string.wp_phone_contact_message_body_txt));
                        }
                    });
                } else {
                    mSendMailBtn.setVisibility(View.INVISIBLE);
                }

                // manage view
                if (phoneExist && !mailExist) {
                    mSendMsgBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.1f));
                    mSendMailBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.0f));
                    mDisplaynameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
                } else if (!phoneExist && mailExist) {
                    mSendMailBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.1f));
                    mSendMsgBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.0f));
                    mDisplaynameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));

                } else if (!phoneExist && !mailExist) {
                    // This case sets no layout params, so the weights from the previous binding of
                    // this row stay in effect.
                    mSendMailBtn.setVisibility(View.INVISIBLE);
                    mSendMsgBtn.setVisibility(View.INVISIBLE);
                } else {
                    mSendMailBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.1f));
                    mSendMsgBtn.setLayoutParams(new LinearLayout.LayoutParams(0, Utils.dpToPx(20), 0.1f));
                    mDisplaynameTxt.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
                }
            }

        }
    }

    /**
     * Decodes a contact photo off the main thread with queryContactBitmap. It applies the result
     * only if the image view has not been collected and the bitmap is not null.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Keeps the id passed to the last doInBackground call.
         */
        private String data = null;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];
            return queryContactBitmap(data);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap keeps whatever image the view already shows.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Selects the PHOTO column of the ContactsContract data row whose _id equals photoId and
     * decodes the first matching row's blob.
     */
    private Bitmap queryContactBitmap(String photoId) {
        // query the photo data row with the given id
        Cursor cursor = mcontext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,

                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},

                "_id=?",
                new String[]{photoId}, null
        );

        // This stays null when no row matches the id, the row holds no bytes or they cannot be
        // decoded.
        Bitmap thumbnail = null;

        // if the query returns 1 or more photos
        if (cursor.moveToFirst()) {
            // get the bytes for the first (0 index) photo and decode them
            byte[] thumbnailBytes = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            // A row with no stored bytes yields null without calling the decoder.
            if (thumbnailBytes != null)
                thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
        }
        // Closed after the first row has been read, whether or not any row matched.
        cursor.close();
        return thumbnail;
    }

    /**
     * The listener is used only by add buttons, which appear on "account_fb" rows bound with
     * isFromQuizSend true.
     */
    public void setOnWPContactAddBtnClickListener(OnWPContactAddBtnClickListener listener) {
        mOnWPContactAddBtnClickListener = listener;
    }
}
