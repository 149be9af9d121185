// Stand-in for the support library's Fragment (shrunk names), on the framework Fragment: its callbacks are the letter methods.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		d(savedInstanceState);
	}

	public void d(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		u();
	}

	public void u() {
		super.onResume();
	}

	@Override
	public void onPause() {
		v();
	}

	public void v() {
		super.onPause();
	}

	@Override
	public void onStop() {
		w();
	}

	public void w() {
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		a(menu, inflater);
	}

	public void a(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void d(boolean hasMenu) {
		setHasOptionsMenu(hasMenu);
	}

	public String a(int resId) {
		return getString(resId);
	}

	public void a(View view) {
		registerForContextMenu(view);
	}

	public Context k() {
		return getContext();
	}

	public Activity l() {
		return getActivity();
	}

	public boolean q() {
		return isAdded();
	}
}
