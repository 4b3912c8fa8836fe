/*
 * Drives the entries of the fourth main tab (index 3): messages, feedback, FAQ, about and share,
 * and the update check, each test opening fresh main tabs through fromTab and following the screen
 * the entry starts. Results are checked on screen, in toasts and dialogs, and in the in-process
 * server's stores. The server is static and started once per class, so its seed is shared by every
 * test here. A test that changes the seed must put it back, either in a finally block or in the
 * @After step.
 */
package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.SettingAct;
import com.drarovik.main.utils.update.UpdateUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 28-32: messages, feedback, FAQ, about and share, update check. */
public class InfoJobsTest extends JobTestBase {

	/**
	 * checkForUpdate raises apk_version to "2"; resetting it after each test keeps later tests
	 * from meeting an update dialog on the main screen.
	 */
	@After
	public void resetVersion() {
		server.seed().getAsJsonObject("version").addProperty("apk_version", "1");
	}

	@Test
	public void readMessages() {
		Activity list = fromTab(3, R.id.bt_msglist);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("课程更新通知"));
		assertTrue(shown.toString(), shown.contains("考试报名提醒"));
		pick((ListView) list.findViewById(R.id.notes_list), 0);
		Activity info = follow(list);
		List<String> detail = texts(info);
		assertTrue(detail.toString(), detail.contains("消息详情"));
		assertTrue(detail.toString(), detail.contains("初级会计实务精讲班已更新第三讲。"));
	}

	@Test
	public void sendFeedback() {
		Activity suggest = fromTab(3, R.id.ll_suggest);
		// The count taken first shows that the refused empty submit stores nothing, and it gives
		// the index where the accepted entry lands.
		int before = server.store("feedback").size();
		click(suggest.findViewById(R.id.tv_suggest_submit));
		assertEquals("您还未描述情况！", toast());
		assertEquals(before, server.store("feedback").size());
		((EditText) suggest.findViewById(R.id.et_suggest_content)).setText(" 视频偶尔卡顿 ");
		((EditText) suggest.findViewById(R.id.et_suggest_phone)).setText("13800000123");
		click(suggest.findViewById(R.id.tv_suggest_submit));
		assertEquals("您的宝贵意见已提交成功！", toast());
		assertTrue(suggest.isFinishing());
		JsonObject kept = server.store("feedback").get(before).getAsJsonObject();
		// The content was typed as " 视频偶尔卡顿 " and is expected back without the outer spaces.
		assertEquals("视频偶尔卡顿", kept.get("content").getAsString());
		assertEquals("13800000123", kept.get("mobile").getAsString());
	}

	@Test
	public void readFaq() {
		// a group the server sends without questions
		JsonObject empty = new JsonObject();
		empty.addProperty("title", "其他");
		// The group must be in the seed before the screen opens, because the screen loads the
		// groups as it starts.
		server.seed().getAsJsonArray("faq").add(empty);
		Activity faq;
		try {
			faq = fromTab(3, R.id.ll_user_center_customer);
		} finally {
			// Removing it in finally keeps a failed open from leaving the extra group in the
			// shared seed.
			server.seed().getAsJsonArray("faq").remove(empty);
		}
		List<String> shown = texts(faq);
		assertTrue(shown.toString(), shown.contains("其他"));
		assertTrue(shown.toString(), shown.contains("课程相关"));
		assertTrue(shown.toString(), shown.contains("忘记密码怎么办？"));
		// An answer stays hidden until its question is tapped.
		assertFalse(shown.toString(), shown.contains("自开通之日起一年。"));
		click(withText(faq.getWindow().getDecorView(), "课程有效期多久？"));
		assertTrue(texts(faq).contains("自开通之日起一年。"));
	}

	@Test
	public void aboutUsAndShare() {
		Activity about = fromTab(3, R.id.ll_about_us);
		List<String> shown = texts(about);
		// The intro is expected as the third shown text in layout order.
		assertTrue(shown.toString(), shown.get(2).startsWith("我们专注职业资格考试在线教育，提供课程、题库与答疑服务。"));
		assertTrue(shown.toString(), shown.contains("课程咨询热线：400-000-0000"));
		// Expected toasts by share-grid position 0 to 3. Each pick closes the dialog, so every
		// round taps the share button again.
		String[] expected = {"分享到QQ好友出错", "分享到QQ好友出错", "您没有安装微信,无法进行分享！", "您没有安装微信,无法进行分享！"};
		for (int i = 0; i < expected.length; i++) {
			click(about.findViewById(R.id.tv_share));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			pick((GridView) dialog.findViewById(R.id.gv_share), i);
			assertEquals(expected[i], toast());
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void checkForUpdate() {
		// the same version: nothing on the main screen, "up to date" in Settings
		SettingAct setting = fromTab(3, R.id.bt_setting);
		assertEquals(View.GONE, setting.findViewById(R.id.check_update).getVisibility());
		click(setting.findViewById(R.id.update_check));
		// The check answers from another thread, so the looper is run until a toast exists.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已经是最新版本", toast());
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a newer one: the main screen's dialog shows its log and size, confirming installs it
		server.seed().getAsJsonObject("version").addProperty("apk_version", "2");
		// Fresh main tabs run their own check against the raised version, which is what brings up
		// the dialog.
		setting = fromTab(3, R.id.bt_setting);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("1K") && message.contains("修复已知问题"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstalled();
		// the installer's clean-up broadcast removes the APK
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.packageinstaller.CLEAR_CACHE"));
		settle();
		assertFalse(UpdateUtil.getApkFile().exists());
		// Settings marks it and downloads at once
		assertEquals(View.VISIBLE, setting.findViewById(R.id.check_update).getVisibility());
		click(setting.findViewById(R.id.update_check));
		assertInstalled();
		boolean told = false;
		// Every dialog shown is scanned, since the "downloading" notice need not be the latest
		// one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			told |= d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("新版本正在下载");
		}
		assertTrue(told);
	}

	/** Waits for the downloaded APK to be handed to the installer. */
	private static void assertInstalled() {
		// A one-element array lets the lambda keep the Intent it polls for, because
		// getNextStartedActivity hands each started Intent out once.
		Intent[] install = new Intent[1];
		await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// a content:// Uri the installer may read (a file:// one throws on a device)
		assertEquals("content", install[0].getData().getScheme());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		android.app.Application app = RuntimeEnvironment.getApplication();
		try {
			// Reading one byte shows that the Uri resolves to a readable, non-empty APK.
			assertTrue(app.getContentResolver().openInputStream(install[0].getData()).read() >= 0);
			// The installer only takes the APK if the manifest requests REQUEST_INSTALL_PACKAGES.
			assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.REQUEST_INSTALL_PACKAGES"));
		} catch (Exception e) {
			// Checked exceptions become an AssertionError, so they fail the test like any other
			// assertion.
			throw new AssertionError(e);
		}
	}
}
