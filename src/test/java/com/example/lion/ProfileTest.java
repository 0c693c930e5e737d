/*
 * Robolectric tests for the profile area: nickname and address, avatar upload, the comment tab,
 * company details and identity certification. Started screens are usually built through next(),
 * which keeps an ActivityController so back() can run a full pause, stop, restart and resume
 * cycle. Test images are single-colour PNG files written by png(). They are chosen either by
 * answering the album intent or by walking the ImgFileListActivity and ImgsActivity pickers in
 * pick(). Uploads are checked by comparing the copy saved under LionManage.ImagePath with the
 * bytes that served() fetches from the server.
 */
package com.example.lion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.lion.entity.User;
import com.example.lion.http.HttpTool;
import com.example.lion.logic.ImgFileListActivity;
import com.example.lion.logic.ImgsActivity;
import com.example.lion.manage.LionManage;
import com.yz.view.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileSavesNicknameAndPickedAddressAndUploadsAvatar() throws Exception {
		// With no logged-in user, the profile screen finishes during onCreate.
		User.user = null;
		assertTrue(Robolectric.buildActivity(UserInfoActivity.class).create().get().isFinishing());
		MainActivity main = App.register();
		String phone = User.user.getTelphone();
		App.click(main, R.id.LinearLayout_user_info);
		ActivityController<UserInfoActivity> ctl = next(main);
		UserInfoActivity info = ctl.get();
		// The profile loads asynchronously. A fresh account shows "用户" plus the last four digits
		// of its 11-digit phone, score 0, 100% prestige, not certified, and an empty company name.
		Wait.until(() -> "VIP 1".equals(App.text(info, R.id.tv_vip)));
		assertEquals("用户" + phone.substring(7), App.text(info, R.id.et_user_name));
		assertEquals("0", App.text(info, R.id.tv_score));
		assertEquals("100%", App.text(info, R.id.tv_prestige_f));
		assertEquals("未认证", App.text(info, R.id.tv_certification));
		assertEquals("", App.text(info, R.id.tv_corporation_name));

		// The address is added on the server first, so the picker has exactly one row to choose.
		PlacesTest.postAddress("浙江省 温州市 瑞安市 万松路88号");
		App.click(info, R.id.LinearLayout_adderss);
		ActivityController<AddressListActivity> list = next(info);
		ListView lv = (ListView) list.get().findViewById(R.id.content_view);
		Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		assertTrue(list.get().isFinishing());
		// Returning to the profile shows the city of the picked address, which is held in the
		// static UserInfoActivity.address.
		back(ctl);
		String city = UserInfoActivity.address.getCity();
		assertEquals(city, App.text(info, R.id.tv_adderss));

		// Saving stores both the nickname and the picked city on User.user. The main screen shows
		// the new nickname after its onStart runs.
		App.type(info, R.id.et_user_name, "h7新昵称");
		App.click(info, R.id.ok);
		App.awaitToast("修改成功");
		Wait.until(() -> "h7新昵称".equals(User.user.getNickName()));
		assertEquals(city, User.user.getAddress());
		assertEquals("h7新昵称", App.text(info, R.id.et_user_name));
		main.onStart();
		assertEquals("h7新昵称", App.text(main, R.id.tv_nickName));

		// avatar from the album: a cancelled pick changes nothing, a picked image is saved and uploaded
		Intent pick = album(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancelled pick writes no file; the avatar would be saved as "<userId>_logoName.png".
		shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, null);
		File saved = new File(LionManage.ImagePath, User.user.getUserId() + "_logoName.png");
		assertFalse(saved.exists());
		File png = png("avatar.png", 24, 0x33aa55);
		// A 24×24 image returned as a file Uri is saved, uploaded and set as logoImg. The saved
		// bytes must match what the server serves, and the nickname must stay unchanged.
		shadowOf(info).receiveResult(album(info), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		App.awaitToast("上传成功");
		Wait.until(() -> !User.user.getLogoImg().isEmpty());
		assertTrue(saved.exists());
		assertArrayEquals(Files.readAllBytes(saved.toPath()), served(User.user.getLogoImg()));
		assertEquals("h7新昵称", User.user.getNickName());
	}

	@Test
	public void commentTabRefreshesLoadsMoreAndOpensBothRatings() throws Exception {
		MainActivity main = App.login();
		App.click(main, R.id.LinearLayout_user_info);
		UserInfoActivity info = App.next(main);
		// The logged-in account shows its Alipay account and VIP 2.
		assertEquals("13800000000 VIP 2", App.text(info, R.id.tv_alipay) + " " + App.text(info, R.id.tv_vip));
		// The comment tab shows the pull-to-refresh list and hides the save button.
		App.click(info, R.id.menu_comment);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) info.findViewById(R.id.refresh_view);
		assertEquals(View.VISIBLE, ptrl.getVisibility());
		assertEquals(View.INVISIBLE, info.findViewById(R.id.ok).getVisibility());
		ListView lv = (ListView) info.findViewById(R.id.content_view);
		Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		pull(ptrl, 500);
		Wait.until(() -> "刷新成功".equals(((TextView) ptrl.getChildAt(1)).getText().toString()));
		int n = lv.getAdapter().getCount();
		// Load-more finds nothing new: the count stays at the value after refresh, and a second
		// pull shows 没有更多数据 at once.
		pull(ptrl, -500);
		TextView foot = (TextView) ptrl.getChildAt(2);
		Wait.until(() -> "加载成功".equals(foot.getText().toString()));
		assertEquals(n, lv.getAdapter().getCount());
		pull(ptrl, -500);
		assertEquals("没有更多数据", foot.getText().toString());

		int p = 0;
		while (!"机主付款爽快，配合很好".equals(((TextView) lv.getAdapter().getView(p, null, lv).findViewById(R.id.content)).getText().toString())) {
			p++;
		}
		// The matching comment opens its details, where both sides' texts and all five ratings are
		// shown.
		lv.performItemClick(null, p, p);
		CommentDetailsActivity d = App.next(info);
		assertEquals("张先生", App.text(d, R.id.user_name));
		assertEquals("师傅技术好，来得很快", App.text(d, R.id.maintainerContent));
		assertEquals("机主付款爽快，配合很好", App.text(d, R.id.memberContent));
		assertFalse(App.text(d, R.id.maintainer_name).isEmpty());
		int[] bars = { R.id.rb_serviceTec, R.id.rb_serviceAtt, R.id.rb_serviceEff, R.id.rb_paySpe, R.id.rb_serviceCoo };
		// Stars are listed in the same order as bars, so rb_serviceEff is the only 4.
		float[] stars = { 5, 5, 4, 5, 5 };
		for (int i = 0; i < bars.length; i++) {
			assertEquals(stars[i], ((RatingBar) d.findViewById(bars[i])).getRating(), 0);
		}
	}

	@Test
	public void companyRefusesEmptyFieldsThenSubmitsAndKeepsImageOnEdit() throws Exception {
		MainActivity main = App.register();
		App.click(main, R.id.LinearLayout_user_info);
		ActivityController<UserInfoActivity> info = next(main);
		App.click(info.get(), R.id.LinearLayout_corporation);
		ActivityController<CorporationActivity> ctl = next(info.get());
		CorporationActivity c = ctl.get();
		// Each refusal names the first empty field, in the order boss name, position, company
		// name, address, area code, fax, phone, image.
		refused(c, R.id.ok, "法人不能为空");
		App.type(c, R.id.et_artificialPersonName, "王法人");
		refused(c, R.id.ok, "职位不能为空");
		App.click(c, R.id.iv_position);
		Dialog choice = ShadowDialog.getLatestDialog();
		((ListView) choice.findViewById(R.id.lv_list)).performItemClick(null, 3, 3);
		assertEquals("总经理", App.text(c, R.id.et_position));
		refused(c, R.id.ok, "公司名称不能为空");
		App.type(c, R.id.et_name, "h7机械");
		refused(c, R.id.ok, "地址不能为空");
		App.click(c, R.id.iv_address);
		MapActivity map = App.next(c);
		// The map screen's name has a space once the address has been resolved, and OK copies it
		// into et_address.
		Wait.until(() -> App.text(map, R.id.name).contains(" "));
		String place = App.text(map, R.id.name);
		App.click(map, R.id.ok);
		assertTrue(map.isFinishing());
		back(ctl);
		assertEquals(place, App.text(c, R.id.et_address));
		refused(c, R.id.ok, "区号不能为空");
		App.type(c, R.id.et_area_code, "0577");
		refused(c, R.id.ok, "传真不能为空");
		App.type(c, R.id.et_fax, "88886666");
		refused(c, R.id.ok, "电话不能为空");
		App.type(c, R.id.et_tel, "13912345678");
		refused(c, R.id.ok, "请上传图片");
		App.click(c, R.id.business_license);
		pick(c, png("licence.png", 32, 0x2255cc));
		App.click(c, R.id.ok);
		App.awaitToast("提交成功");
		assertTrue(c.isFinishing());
		back(info);
		Wait.until(() -> "h7机械".equals(App.text(info.get(), R.id.tv_corporation_name)));
		// Area code and fax are stored joined as "0577-88886666".
		User.Company company = User.user.getCompany();
		assertEquals("王法人 总经理 " + place + " 0577-88886666 13912345678",
				company.getBossName() + " " + company.getPost() + " " + company.getAddress() + " " + company.getFax() + " " + company.getPhone());
		String img = company.getCompanyImg();
		// The licence is saved locally as businessPath_.png, and the uploaded image must match it
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(LionManage.ImagePath, "businessPath_.png").toPath()), served(img));

		App.click(info.get(), R.id.LinearLayout_corporation);
		CorporationActivity edit = App.next(info.get());
		assertEquals("0577", App.text(edit, R.id.et_area_code));
		assertEquals("88886666", App.text(edit, R.id.et_fax));
		assertEquals("总经理", App.text(edit, R.id.et_position));
		// Submitting an edit without choosing a new image keeps the same stored image name.
		App.type(edit, R.id.et_name, "h7机械二厂");
		App.click(edit, R.id.ok);
		Wait.until(edit::isFinishing);
		back(info);
		Wait.until(() -> "h7机械二厂".equals(App.text(info.get(), R.id.tv_corporation_name)));
		assertEquals(img, User.user.getCompany().getCompanyImg());
	}

	@Test
	public void certificationNeedsNameCodeAndBothCardsThenWaitsAndRetriesAfterFailedReview() throws Exception {
		MainActivity main = App.register();
		App.click(main, R.id.LinearLayout_user_info);
		ActivityController<UserInfoActivity> info = next(main);
		App.click(info.get(), R.id.LinearLayout_certification);
		CertificationActivity c = App.next(info.get());
		// Save is refused until name, code and both card images are set; the back card alone is
		// not enough.
		refused(c, R.id.save_button, "姓名不能为空");
		App.type(c, R.id.et_identityName, "张三");
		refused(c, R.id.save_button, "证件号码不能为空");
		App.type(c, R.id.et_identityCode, "330302199001011234");
		refused(c, R.id.save_button, "请上传证件图片");
		App.click(c, R.id.id_card_back);
		pick(c, png("back.png", 30, 0x3366cc));
		refused(c, R.id.save_button, "请上传证件图片");
		App.click(c, R.id.id_card_front);
		pick(c, png("front.png", 40, 0xcc6633));
		App.click(c, R.id.save_button);
		// A successful save opens ExamineActivity in review state with the retry button GONE.
		ExamineActivity wait = App.awaitNext(c);
		assertEquals("资料已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("您的资料已提交，请耐心等待我们工作人员的审核。", App.text(wait, R.id.tv_remark));
		assertEquals("审核中", App.text(wait, R.id.tv_status));
		assertEquals(View.GONE, wait.findViewById(R.id.but_ret).getVisibility());

		back(info);
		App.click(info.get(), R.id.LinearLayout_certification);
		// While under review, the certification screen finishes at once and opens the next screen
		// instead.
		CertificationActivity again = App.next(info.get());
		assertTrue(again.isFinishing());
		App.next(again);

		// AuStatus 3 with a reason is shown as 审核失败, with that reason as the remark.
		App.server.setAuStatus(User.user.getUserId(), 3, "证件照片不清晰");
		App.click(main, R.id.LinearLayout_user_info);
		UserInfoActivity info2 = App.next(main);
		Wait.until(() -> User.user.getMemberAu() != null && User.user.getMemberAu().getAuStatus() == 3);
		// Both card images were saved locally under fixed names and must match what the server
		// serves.
		assertArrayEquals(Files.readAllBytes(new File(LionManage.ImagePath, "frontPath_.png").toPath()), served(User.user.getMemberAu().getFrontImg()));
		assertArrayEquals(Files.readAllBytes(new File(LionManage.ImagePath, "backPath_.png").toPath()), served(User.user.getMemberAu().getBehindImg()));
		App.click(info2, R.id.LinearLayout_certification);
		ExamineActivity failed = App.next(App.next(info2));
		assertEquals("审核失败", App.text(failed, R.id.tv_status));
		assertEquals("证件照片不清晰", App.text(failed, R.id.tv_remark));
		// Retry closes the review screen and opens a certification form that stays open, with the
		// earlier name and code filled in.
		App.click(failed, R.id.but_ret);
		assertTrue(failed.isFinishing());
		CertificationActivity retry = App.next(failed);
		assertFalse(retry.isFinishing());
		assertEquals("张三", App.text(retry, R.id.et_identityName));
		assertEquals("330302199001011234", App.text(retry, R.id.et_identityCode));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		// A one-element array lets the lambda keep the intent it found. The intent must name an
		// explicit component so its class can be loaded and built with setup().
		Intent[] i = new Intent[1];
		Wait.until(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity((Class<T>) Class.forName(i[0].getComponent().getClassName()), i[0]).setup();
	}

	/** The user leaves the screen and comes back to it. */
	private static void back(ActivityController<?> c) {
		// Unlike a bare onStart call, this also runs onRestart and onResume.
		c.pause().stop().restart().resume();
	}

	private static void refused(Activity a, int ok, String message) {
		// Validation toasts appear synchronously, so the latest toast is read without waiting.
		App.click(a, ok);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static Intent album(UserInfoActivity info) {
		// The avatar opens a dialog whose album button starts the pick intent. The intent is
		// returned so the test can answer it with receiveResult.
		App.click(info, R.id.iv_logoName);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	/** Picks {@code png} through the two picker screens that {@code from} started. */
	private static void pick(Activity from, File png) throws Exception {
		ImgFileListActivity dirs = App.next(from);
		ListView lv = (ListView) dirs.findViewById(R.id.lv_file);
		int i = 0;
		// Directory rows are File objects, matched by absolute path against the image's parent
		// folder.
		while (!png.getParent().equals(((File) lv.getAdapter().getItem(i)).getAbsolutePath())) {
			i++;
		}
		lv.performItemClick(null, i, i);
		ImgsActivity imgs = App.next(dirs);
		GridView grid = (GridView) imgs.findViewById(R.id.grid_view);
		int j = 0;
		// Grid items are absolute path strings. Pressing OK after selecting one must finish the
		// picker.
		while (!png.getAbsolutePath().equals(grid.getAdapter().getItem(j))) {
			j++;
		}
		grid.performItemClick(null, j, j);
		App.click(imgs, R.id.ok);
		assertTrue(imgs.isFinishing());
	}

	private static File png(String name, int size, int rgb) throws Exception {
		// Files go under "h7/" on external storage; mkdirs creates that folder on first use.
		File f = new File(Environment.getExternalStorageDirectory(), "h7/" + name);
		f.getParentFile().mkdirs();
		// Every pixel gets the same colour, so images of different sizes or colours produce
		// different bytes.
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The image the server serves under {@code name}. */
	private static byte[] served(String name) throws Exception {
		URLConnection c = new URL(HttpTool.ImagePath + name).openConnection();
		// The buffer is sized from the Content-Length header, and readFully fills it exactly.
		byte[] b = new byte[c.getContentLength()];
		new DataInputStream(c.getInputStream()).readFully(b);
		return b;
	}

	/** Drags the list down (dy > 0, refresh) or up (dy < 0, load more). */
	private static void pull(PullToRefreshLayout ptrl, float dy) {
		// Events start at y 600 and end at 600 + dy, with event times 0, 10 and 20.
		float y = 600;
		ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}
}
