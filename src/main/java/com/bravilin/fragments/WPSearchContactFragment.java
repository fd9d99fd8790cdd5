/*
 * Searches contacts when the user presses the keyboard search action, passes the query to
 * WPFriendsManager.searchContact, and shows the returned list through a new
 * ContactSearchListAdapter. onResume reruns the search for any text left in the field, and onPause
 * hides the keyboard. The search result is used directly in the calling method, so the progress
 * bar is shown and then hidden in the same call sequence.
 */
package com.bravilin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.adapter.ContactSearchListAdapter;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPContact;
import com.bravilin.utils.Utils;

import java.util.List;

public class WPSearchContactFragment extends Fragment {
	private ListView mContactListView;
	private ProgressBar mProgressBar;
	private EditText mEditText;
	private ContactSearchListAdapter mContactSearchListAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.wp_search_contact_fragment, container, false);
		initUI(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Text kept in the field when the fragment resumes triggers the same search again, so the
		// list reflects the current contacts.
		String searchText = mEditText.getText().toString();
		if(!TextUtils.isEmpty(searchText))
		{
			mProgressBar.setVisibility(View.VISIBLE);
			populateContactList(WPFriendsManager.getInstance().searchContact(searchText));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Utils.hideKeyboard(getActivity());
	}
	
	private void initUI(View view)
	{
		mContactListView=(ListView)view.findViewById(R.id.wp_search_contact_list);
		mProgressBar=(ProgressBar)view.findViewById(R.id.wp_search_contact_pb);
		mProgressBar.setVisibility(View.GONE);
		mEditText=(EditText)view.findViewById(R.id.wp_search_contact_edt);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other actions or empty text leaves the event to default
				// handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchText=v.getText().toString();
					if(!TextUtils.isEmpty(searchText))
					{
						mProgressBar.setVisibility(View.VISIBLE);
						populateContactList(WPFriendsManager.getInstance().searchContact(searchText));
						handled = true;
					}
				}
				return handled;
			}
		});
		
		// All three callbacks are empty, so typing alone never runs a search.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
		});
	}
	
	private void populateContactList(final List<WPContact> wpContactList)
	{
		// Both callers show the bar just before calling here, and it is hidden first whatever the
		// result.
		mProgressBar.setVisibility(View.GONE);
		// A null list or a detached fragment leaves the previous adapter and the keyboard as they
		// were.
		if(wpContactList!=null && getActivity()!=null)
		{
			// A new adapter is built for each search rather than updating the old one.
			mContactSearchListAdapter=new ContactSearchListAdapter(getActivity(), wpContactList);
			mContactListView.setAdapter(mContactSearchListAdapter);
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
