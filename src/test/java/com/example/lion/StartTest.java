/*
 * Robolectric test that logs in, waits until the main screen shows the logged-in user's nickname
 * and its menu grid holds more than three items, opens each side-menu row in turn and goes back,
 * then switches the buy, sell and index tabs and checks that at least three fragments exist.
 */
package com.example.lion;

import android.widget.GridView;

import com.example.lion.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loginShowsMainScreenAndEverySideMenuScreenOpens() throws Exception {
		MainActivity main = App.login();
		Wait.until(() -> User.user != null && App.text(main, R.id.tv_nickName).equals(User.user.getNickName()));
		GridView menu = (GridView) main.findViewById(R.id.grid_view_menu);
		Wait.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 3);
		int[] rows = { R.id.LinearLayout_user_info, R.id.LinearLayout_my_machine, R.id.LinearLayout_help,
				R.id.LinearLayout_collect, R.id.LinearLayout_settings };
		for (int row : rows) {
			App.click(main, row);
			App.next(main);
		}
		App.click(main, R.id.rad_buy);
		App.click(main, R.id.rad_sell);
		App.click(main, R.id.rad_index);
		// Runs what the tab clicks queued on the main looper before the fragments are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().getFragments().size() >= 3);
	}
}
