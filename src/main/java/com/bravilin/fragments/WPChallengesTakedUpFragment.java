/*
 * Shows the stored taken-up challenge images from WPImageStorage in a two-column grid, or a text
 * message when there are none. Tapping an image opens WPChallengesTakedUpPagerActivity at that
 * position. The grid geometry is computed once in onCreateView. Each onResume builds a fresh
 * adapter from the current file paths and then toggles between grid and message.
 */
package com.bravilin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.activities.WPChallengesTakedUpPagerActivity;
import com.bravilin.adapter.WPChallengesUakedUpAdapter;
import com.bravilin.utils.Utils;
import com.bravilin.utils.WPImageStorage;

public class WPChallengesTakedUpFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	private TextView mNoWinkLyt;
	public static final int GRID_PADDING = 6; 
    public static final int NUM_OF_COLUMNS = 2; 
	private int columnHieght;
	protected WPChallengesUakedUpAdapter mWPChallengesUakedUpAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenge_teked_up,
				container, false);
		initUI(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter on each resume picks up images stored while the screen was away. updateUI
		// must run after it so that it sees the new count.
		setChallengesTakedUp();
		updateUI();
	}

	private void initUI(View rootView) {
		mNoWinkLyt = (TextView) rootView
				.findViewById(R.id.no_wink_teked_up_txt);
		mGridView = (GridView)rootView
				.findViewById(R.id.challenge_taked_up_grid_view);
		mGridView.setOnItemClickListener(this);
		// This runs in onCreateView, before the first onResume, so columnHieght is already set
		// when the adapter receives it.
		InitilizeGridLayout(getActivity());
	}

	private void updateUI() {
		// A null or empty adapter shows the message and hides the grid.
		if(mWPChallengesUakedUpAdapter != null && mWPChallengesUakedUpAdapter.getCount() > 0){
			mNoWinkLyt.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}else{
			mNoWinkLyt.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
		
	}

	protected void setChallengesTakedUp() {
		mWPChallengesUakedUpAdapter = new WPChallengesUakedUpAdapter(
				getActivity(), WPImageStorage.getWPTakedUpImgFilePaths(),columnHieght);
		mGridView.setAdapter(mWPChallengesUakedUpAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(getActivity() != null){
			Intent intent = new Intent(getActivity(),WPChallengesTakedUpPagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The pager activity receives the grid index under the "position" extra.
			intent.putExtra("position", position);
			getActivity().startActivity(intent);
		}	
	}
	
	private void InitilizeGridLayout(Context context){
		float padding = TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, getResources()
		                .getDisplayMetrics());
		// Subtracts three equal gaps from the screen width (one on each side and one between the
		// columns) and splits the rest in two. With 6dp at density 2.0 (12 px) on a 720 px screen:
		// (720 - 36) / 2 = 342 px. This one value is both the column width here and the cell
		// height passed to the adapter.
		columnHieght = (int) ((Utils.getScreenWidth(context) - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);
		mGridView.setNumColumns(NUM_OF_COLUMNS);
		mGridView.setColumnWidth(columnHieght);
		// NO_STRETCH keeps each column at exactly the computed width, so the outer padding and the
		// spacing stay equal to the gap used in the formula.
		mGridView.setStretchMode(GridView.NO_STRETCH);
		
		mGridView
		        .setPadding((int) padding, (int) padding, (int) padding,
		                (int) padding);

		mGridView.setHorizontalSpacing((int) padding);
		mGridView.setVerticalSpacing((int) padding);
	}

}
