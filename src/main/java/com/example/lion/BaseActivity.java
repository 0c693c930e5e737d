/*
 * Base activity that gives subclasses a short toast helper, a back action that finishes the
 * activity, and fragment add, show and hide helpers that work on a transaction the caller
 * supplies.
 */
package com.example.lion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void goBack() {
		finish();
	}

	public void addFragment(FragmentTransaction ft, int containerId, Fragment fragment, boolean addToBackStack) {
		ft.add(containerId, fragment).commit();
	}

	public void showFragment(FragmentTransaction ft, int containerId, Fragment fragment, boolean addToBackStack) {
		ft.show(fragment).commit();
	}

	/**
	 * Only queues the hide, and does nothing for a null fragment. Unlike add and show it does not
	 * commit, so the caller commits the transaction.
	 */
	public void hideFragment(FragmentTransaction ft, Fragment fragment) {
		if (fragment != null) {
			ft.hide(fragment);
		}
	}
}
