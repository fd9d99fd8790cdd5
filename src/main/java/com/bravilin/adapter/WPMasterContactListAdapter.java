/*
 * Base adapter for contact lists that mix letter section headers with contacts. A subclass fills
 * mContactList and calls populateRows, which walks the contacts in order. It builds mRowList with
 * a Section before each change of first letter, and two indexes: mAlphabet holds a letter with its
 * first and last row, and mSections maps a letter to its first row. The base count, item and view
 * methods return empty values, and subclasses supply the real ones. Subclass getView reads the
 * send-to-all flag and the add-button listener stored here.
 */
package com.bravilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravilin.models.WPContact;
import com.bravilin.view.ContactPhoneAdapterViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class WPMasterContactListAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Row> mRowList;
    /**
     * Each entry is {letter, first row, last row}; both row indexes are inclusive and count the
     * header row.
     */
    protected List<Object[]> mAlphabet = new ArrayList<Object[]>();
    /**
     * Maps a letter to the row index of its section header.
     */
    protected HashMap<String, Integer> mSections = new HashMap<String, Integer>();
    protected LayoutInflater mInflater;
    protected List<WPContact> mContactList;
    protected boolean mIsChallengeToBeSendToAllMyWPFriends = false;
    protected ContactPhoneAdapterViewHolder.OnWPContactAddBtnClickListener mOnWPContactAddBtnClickListener;

    public WPMasterContactListAdapter(Context context, List<Row> rows) {
        mRowList = rows;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Contacts are added to mRowList directly, so the contact type is a Row as well.
     */
    public static abstract class Row {
    }

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;

    }

    public List<Object[]> getAlphabetList() {
        return mAlphabet;
    }

    public HashMap<String, Integer> getSectionList() {
        return mSections;
    }

    /**
     * Sections follow the order of mContactList, and a new section starts whenever the first
     * letter differs from the previous contact's. So Ann, Bob, Amy gives sections A, B, A, and
     * mSections keeps the later A.
     */
    public void populateRows() {
        // A null contact list leaves the rows and both indexes unchanged.
        if ((mContactList != null)) {
            String lastLetter = null;
            int start = 0;
            int end;
            Object[] tmpIndexItem = null;
            Row row;
            String letter;
            Pattern numberPattern = Pattern.compile("[0-9]"); // for numbers
            mRowList = new ArrayList<WPMasterContactListAdapter.Row>();
            mAlphabet.clear();
            mSections.clear();
            for (WPContact contactPhone : mContactList) {
                // An empty display name makes substring throw here.
                letter = contactPhone.getDisplayName().substring(0, 1);
                // Any leading digit is grouped under #, and other first characters are uppercased
                // with the default locale.
                if (numberPattern.matcher(letter).matches())
                    letter = "#";
                else
                    letter = letter.toUpperCase();

                // Fill alphabet array
                if (lastLetter != null && !letter.equals(lastLetter)) {
                    // For Ann, Amy, Bob the rows are A(0), Ann(1), Amy(2), so on reaching Bob end
                    // is 2 and the A entry becomes [A, 0, 2].
                    end = mRowList.size() - 1;
                    tmpIndexItem = new Object[3];
                    tmpIndexItem[0] = lastLetter.toUpperCase();
                    tmpIndexItem[1] = start;
                    tmpIndexItem[2] = end;
                    mAlphabet.add(tmpIndexItem);

                    // start moves to the index where the next section header will be added, 3 in
                    // the example above.
                    start = end + 1;
                }

                // Put in rows
                if (!letter.equals(lastLetter)) {
                    row = new WPMasterContactListAdapter.Section(letter);
                    mRowList.add(row);
                    // start equals the index of the header just added, because it was set to the
                    // row count right before.
                    mSections.put(letter, start);
                }

                mRowList.add(contactPhone);

                lastLetter = letter;

            }

            // add the last letter to alphabet
            if (lastLetter != null) {
                // The loop closes a range only when the letter changes, so the final letter's
                // range is closed here, giving [B, 3, 4] in the example.
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = lastLetter.toUpperCase(Locale.UK);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = mRowList.size() - 1;
                mAlphabet.add(tmpIndexItem);
            }
        }
    }

    /**
     * Only the rows are replaced; mAlphabet and mSections keep their old values.
     */
    public void setRows(List<Row> rows) {
        mRowList = rows;
    }

    /**
     * The flag is stored first, so any rows that rebind on the refresh read the new value; a
     * subclass override of notifyDataSetChanged also runs.
     */
    public void notifyDataSetChanged(boolean challengeToBeSendToAllMyWPFriends) {
        mIsChallengeToBeSendToAllMyWPFriends = challengeToBeSendToAllMyWPFriends;
        notifyDataSetChanged();
    }

    /**
     * The listener is only stored here; the subclass attaches it to each contact row when that row
     * binds.
     */
    public void setOnWPContactAddBtnClickListener(ContactPhoneAdapterViewHolder.OnWPContactAddBtnClickListener onWPContactAddBtnClickListener) {
        mOnWPContactAddBtnClickListener = onWPContactAddBtnClickListener;
    }


}
