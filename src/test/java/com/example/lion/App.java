package com.example.lion;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lion.entity.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import gcs.GcsServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the real screens: the replacement server, logging in, following started screens. */
public class App {

	public static final GcsServer server = GcsServer.start();

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** The screen that {@code from} started last, opened. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return open(intent);
	}

	/** Waits until {@code from} starts a screen, then opens it. */
	public static <T extends Activity> T awaitNext(final Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		Wait.until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(intent[0]);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Waits until the last toast says {@code text}. */
	public static void awaitToast(final String text) throws Exception {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in through the launcher screen and opens the main screen, once it holds that member. */
	public static MainActivity login(String phone, String password) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.login_button);
		return member(awaitNext(login), phone);
	}

	private static MainActivity member(MainActivity main, String phone) throws Exception {
		Wait.until(() -> User.user != null && phone.equals(User.user.getTelphone()));
		return main;
	}

	public static String newPhone() {
		return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/** Registers a new member through 注册 on the launcher screen and opens the main screen. */
	public static MainActivity register(String phone) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register);
		ForgetOrRegister reg = next(login);
		type(reg, R.id.et_text, phone);
		click(reg, R.id.but_button);
		Wait.until(() -> "请输入验证码".equals(text(reg, R.id.tv_hint)));
		type(reg, R.id.et_text, server.captchaOf(phone));
		click(reg, R.id.but_button);
		for (int i = 0; i < 2; i++) {
			type(reg, R.id.et_pass, "abc123");
			click(reg, R.id.but_button);
		}
		return member(awaitNext(reg), phone);
	}

	public static MainActivity register() throws Exception {
		return register(newPhone());
	}

	public static MainActivity login() throws Exception {
		return login("13800000000", "abc123");
	}
}
