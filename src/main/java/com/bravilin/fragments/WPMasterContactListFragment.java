/*
 * Base fragment for the contact lists, holding the list view, progress bar, letter side index and
 * adapter that subclasses fill in. updateList draws a column of letters from the adapter's
 * alphabet list, thinning it to fit the column height. displayListItem maps a touch or drag
 * position on that column to an alphabet entry and scrolls the list to that entry's section. The
 * touch coordinates live in static fields, so every instance shares them.
 */
package com.bravilin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.adapter.WPMasterContactListAdapter;

import java.util.HashMap;
import java.util.List;

public class WPMasterContactListFragment extends Fragment {

    /**
     * Running touch position on the side index. It is set on touch, then shifted by each scroll
     * delta.
     */
    protected static float sSideIndexX;
    protected static float sSideIndexY;
    protected ListView mContactListView;
    protected ProgressBar mProgressBar;
    protected LinearLayout mSideIndex;
    /**
     * Size of the full alphabet list, not the number of letters drawn; displayListItem divides the
     * column height by it.
     */
    protected int mIndexListSize;
    protected WPMasterContactListAdapter mContactListAdapter;
    protected GestureDetector mGestureDetector;
    protected int mSideIndexHeight;


    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to deliver the scroll events that
            // follow.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the last position minus the current one, so subtracting
            // them moves the stored point with the finger.
            WPMasterContactListFragment.sSideIndexX = WPMasterContactListFragment.sSideIndexX - distanceX;
            WPMasterContactListFragment.sSideIndexY = WPMasterContactListFragment.sSideIndexY - distanceY;
            if (WPMasterContactListFragment.sSideIndexX >= 0 && WPMasterContactListFragment.sSideIndexY >= 0)
                displayListItem();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclasses override this with their own layouts.
        return null;
    }

    public void displayListItem() {
        mSideIndexHeight = mSideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) mSideIndexHeight / mIndexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sSideIndexY / pixelPerIndexItem);

        // Example: a 520 px column with 26 entries gives 20 px per entry, so y = 45 selects entry
        // 2 and the list jumps to the start of that entry's section. Positions at or past the list
        // size are ignored.
        List<Object[]> alphabet = mContactListAdapter.getAlphabetList();
        HashMap<String, Integer> sections = mContactListAdapter.getSectionList();
        if (itemPosition < alphabet.size()) {
            int subitemPosition = sections.get(alphabet.get(itemPosition)[0]);
            mContactListView.setSelection(subitemPosition);
        }

    }


    //to update list letters
    public void updateList() {
        mSideIndex.removeAllViews();
        List<Object[]> alphabet = mContactListAdapter.getAlphabetList();
        mIndexListSize = alphabet.size();

        if (mIndexListSize >= 1) {
            // Thinning example: 26 entries in a 200 px column allow 10 labels. Halving gives 13
            // and then 6, integer division gives a delta of 4, and i = 1, 5, …, 25 draws 7
            // letters. If the height is still 0, halving ends at 0, delta becomes 1, and every
            // letter is drawn.
            int indexMaxSize = (int) Math.floor(mSideIndex.getHeight() / 20);
            int tmpIndexListSize = mIndexListSize;
            while (tmpIndexListSize > indexMaxSize) {
                tmpIndexListSize = tmpIndexListSize / 2;
            }
            double delta;
            if (tmpIndexListSize > 0)
                delta = mIndexListSize / tmpIndexListSize;
            else
                delta = 1;

            TextView tmpTV;
            for (double i = 1; i <= mIndexListSize; i += delta) {
                String tmpLetter = alphabet.get((int) i - 1)[0].toString();
                tmpTV = new TextView(getActivity());
                tmpTV.setText(tmpLetter);
                tmpTV.setGravity(Gravity.CENTER);
                tmpTV.setTextColor(getResources().getColor(R.color.orange));
                tmpTV.setTextSize(12);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tmpTV.setLayoutParams(lp);
                mSideIndex.addView(tmpTV);
            }

            mSideIndexHeight = mSideIndex.getHeight();

            // Returning false does not consume the event, so the column's own touch handling still
            // runs.
            mSideIndex.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    sSideIndexX = event.getX();
                    sSideIndexY = event.getY();
                    displayListItem();
                    return false;
                }
            });
        }
    }

}
