/*
 * Shows the nearby-study start menu with host and guest buttons and reports the choice to the
 * attached activity. onAttach casts the activity to MainMenuListener. The host and guest click
 * listeners read that field and call onModeSelected with "HOST" or "GUEST". onDetach clears the
 * field.
 */
package com.pelrarel.kangaroo.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;

public class MainMenuFragment extends Fragment {
	public interface MainMenuListener {
		public void onModeSelected(String mode);
	};

	/**
	 * Package-private so the click listeners can reach it; it is null before onAttach and after
	 * onDetach.
	 */
	MainMenuListener listener;

	public static MainMenuFragment newInstance() {
		return new MainMenuFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (MainMenuListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No parent is passed, so the layout parameters declared on the layout's root are not
		// applied.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.study_nearby_main_screen, null);
		Button hostButton = (Button) view.findViewById(R.id.host_button);
		hostButton.setOnClickListener(new HostClickListener(this));

		Button guestButton = (Button) view.findViewById(R.id.guest_button);
		guestButton.setOnClickListener(new GuestClickListener(this));

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
