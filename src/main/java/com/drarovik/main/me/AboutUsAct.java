/*
 * Shows company information fetched in the background and lets the user share the company page to
 * QQ, Qzone, WeChat chats or WeChat Moments. onCreate starts AboutUsLoadTask, which fetches an
 * AboutUsReslut off the UI thread and hands it to showAboutUs to fill the text views and replace
 * the aboutUs field. The share view toggles a dialog built by showShareDialog, whose grid taps
 * call shareTo with the tapped name. Every share branch reads its title, text and link from
 * aboutUs. The WeChat branches also consume logoBitmap, which showShareDialog decodes again each
 * time the dialog opens.
 */
package com.drarovik.main.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.dialog.AboutUsShareDialog;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AboutUsReslut;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关于我们
 */
public class AboutUsAct extends BaseActivity {

	/**
	 * These views are looked up once in onCreate and filled only by showAboutUs after the
	 * background fetch returns.
	 */
	private RichText introduceView;
	private TextView hzTelView;
	private TextView addressView;
	private TextView domainView;
	private TextView shareView;
	/**
	 * Holds the most recently created share dialog; the share view's click toggles it, and
	 * showShareDialog dismisses any earlier instance before building a new one.
	 */
	private AboutUsShareDialog shareDialog;

	// 底部分享图标
	private int[] shareIcons = { R.drawable.share_qq, R.drawable.share_qq_room, R.drawable.share_weixin, R.drawable.share_friends};
	// 图标下方文字描述
	private String[] shareNames = { "QQ好友", "QQ空间", "微信好友", "朋友圈" };

	/**
	 * Starts as an empty result so that shareTo can read its fields before the fetch finishes; it
	 * is replaced only when the fetch returns a non-null result.
	 */
	private AboutUsReslut aboutUs = new AboutUsReslut();
	// 分享到微信时使用的缩略图
	private Bitmap logoBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 介绍内容
		introduceView = (RichText) findViewById(R.id.tv_us_introduce);
		// 热线电话
		hzTelView = (TextView) findViewById(R.id.tv_us_hztel);
		// 公司地址
		addressView = (TextView) findViewById(R.id.tv_us_addres);
		// 公司官网
		domainView = (TextView) findViewById(R.id.tv_domain);
		// 分享
		shareView = (TextView) findViewById(R.id.tv_share);
		// The fetch runs off the UI thread, so the text views stay blank until onPostExecute runs,
		// and they stay blank if the fetch returns null.
		new AboutUsLoadTask().execute();

		//返回按钮的点击事件
		this.findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				finish();
			}
		});
		shareView.setOnClickListener(new ClickListener() {
			@Override
			protected void onViewClick(View v) {
				// A tap while the dialog is visible closes it; otherwise a fresh dialog is built.
				if (null != shareDialog && shareDialog.isShowing()) {
					shareDialog.dismiss();
				} else {
					showShareDialog();
				}
			}
		});
	}

	/**
	 * 显示分享对话框
	 */
	private void showShareDialog() {
		// 加载出来之前移除原有的对象
		if (null != shareDialog) {
			shareDialog.dismiss();
			shareDialog = null;
		}
		// Decoded anew on every opening because the WeChat branches of shareTo recycle it through
		// toPngBytes; any grid tap dismisses the dialog, so each share gets a freshly decoded
		// bitmap.
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		shareDialog = new AboutUsShareDialog(this);
		shareDialog.show();
		Window window = shareDialog.getWindow();
		// 居中显示
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		// 宽度与屏幕一致
		wl.width = window.getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(wl);

		// Both views belong to the dialog's own layout, so they are looked up through shareDialog
		// rather than the activity.
		GridView gvShare = (GridView) shareDialog.findViewById(R.id.gv_share);
		ImageView ivCannel = (ImageView) shareDialog.findViewById(R.id.iv_share_cancel);

		// 生成动态数组，并且转入数据
		int size = shareIcons.length;
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Icons and names are paired by index, so both arrays must keep the same length and order;
		// shareTo matches on the exact name string, so renaming an entry here also requires
		// changing its case there.
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", shareIcons[i]);// 添加图像资源的ID
			map.put("ItemShare", shareNames[i]);// 按序号做ItemText
			lstImageItem.add(map);
		}
		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		final SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.layout_about_us_share_item,// 子项布局

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemShare" },

				// 子项布局里面的一个ImageView和一个TextView ID
				new int[] { R.id.iv_share_item, R.id.tv_share_item });
		// 添加并且显示
		gvShare.setAdapter(saImageItems);

		// 添加点击
		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != saImageItems) {
					// position indexes shareNames directly, which works because the grid rows were
					// built in that same order.
					shareTo(shareNames[position]);
				} else {
					ToastUtil.show("未获取到分享数据");
				}
				// The dialog closes after any tap, whichever branch ran.
				shareDialog.dismiss();
			}
		});
		// 取消按钮监听
		ivCannel.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * 分享到指定平台
	 *
	 * @param info 平台名称
	 */
	private void shareTo(String info) {
		// Dispatches on the exact name string; a string that matches no case falls through, and
		// nothing is shared.
		switch (info) {
			case "新浪":

				break;
			case "QQ好友":
				// Every value comes from aboutUs, so if the fetch has not succeeded, these values
				// come from the default object.
				final Bundle params = new Bundle();
				params.putInt("req_type", 6);// 设置分享的应用类型
				params.putString("title", aboutUs.abbr_cn);// 分享的标题
				params.putString("summary", aboutUs.content);// 分享的消息摘要
				params.putString("imageUrl", aboutUs.logo_icon);// 分享的图片URL
				params.putString("appName", aboutUs.abbr_cn);// 来源应用名称
				params.putString("targetUrl", aboutUs.domain);// 点击分享消息后跳转到的页面
				// The outcome arrives only through this listener, which shows a toast and writes a
				// log entry for each of the three results.
				App.tencent.shareToQQ(AboutUsAct.this, params, new com.tencent.tauth.IUiListener() {
					@Override
					public void onCancel() {
						ToastUtil.show("取消分享到QQ好友");
						Log.e("AboutUsAct", "onCancel: 取消分享到QQ好友");
					}

					@Override
					public void onError(com.tencent.tauth.UiError error) {
						ToastUtil.show("分享到QQ好友出错");
						Log.e("AboutUsAct", "onError: " + error.errorMessage);
					}

					@Override
					public void onComplete(Object response) {
						ToastUtil.show("分享到QQ好友完成");
						Log.d("AboutUsAct", "onComplete: " + response.toString());
					}
				});
				break;
			case "QQ空间":
				final Bundle paramsZ = new Bundle();
				paramsZ.putInt("req_type", 6);// 设置分享的应用类型
				paramsZ.putString("title", aboutUs.abbr_cn);// 分享的标题
				paramsZ.putString("summary", aboutUs.content);// 分享的消息摘要
				paramsZ.putString("imageUrl", aboutUs.logo_icon);// 分享的图片URL
				paramsZ.putString("appName", aboutUs.abbr_cn);// 来源应用名称
				paramsZ.putString("targetUrl", aboutUs.domain);// 点击分享消息后跳转到的页面
				// This cflag entry is the only difference between this bundle and the QQ friend
				// bundle above.
				paramsZ.putInt("cflag", 1);
				App.tencent.shareToQQ(AboutUsAct.this, paramsZ, new com.tencent.tauth.IUiListener() {
					@Override
					public void onCancel() {
						ToastUtil.show("取消分享到QQ好友");
						Log.e("AboutUsAct", "onCancel: 取消分享到QQ好友");
					}

					@Override
					public void onError(com.tencent.tauth.UiError error) {
						ToastUtil.show("分享到QQ好友出错");
						Log.e("AboutUsAct", "onError: " + error.errorMessage);
					}

					@Override
					public void onComplete(Object response) {
						ToastUtil.show("分享到QQ好友完成");
						Log.d("AboutUsAct", "onComplete: " + response.toString());
					}
				});
				break;
			case "微信好友":
				// This locally created API object is used only for the install check; the request
				// itself goes out through the shared App.wxApi.
				IWXAPI api = WXAPIFactory.createWXAPI(this, App.wxAppId);
				// 检测是否安装了微信
				boolean isWXAppInstalled = api.isWXAppInstalled();
				if (isWXAppInstalled) {
					// 分享的网页对象
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = aboutUs.domain;
					// 发送到微信的消息
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = aboutUs.abbr_cn;
					msg.description = aboutUs.content;
					// toPngBytes recycles logoBitmap after encoding it, so the bitmap cannot be
					// used again until showShareDialog decodes it anew.
					msg.thumbData = AboutUsAct.toPngBytes(logoBitmap, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// With the tag "share" and a clock reading of 123456 ms, the transaction is
					// "share123456".
					req.transaction = generateTransaction("share");
					req.message = msg;
					// The Moments branch below is identical to this one except that it sets
					// WXSceneTimeline instead of WXSceneSession.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					App.wxApi.sendReq(req);
				} else {
					ToastUtil.show("您没有安装微信,无法进行分享！");
				}
				break;
			case "朋友圈":
				IWXAPI apiFrd = WXAPIFactory.createWXAPI(this, App.wxAppId);
				// 检测是否安装了微信
				boolean isWXAppInstalledFrd = apiFrd.isWXAppInstalled();
				if (isWXAppInstalledFrd) {
					// 分享的网页对象
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = aboutUs.domain;
					// 发送到微信的消息
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = aboutUs.abbr_cn;
					msg.description = aboutUs.content;
					msg.thumbData = AboutUsAct.toPngBytes(logoBitmap, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = generateTransaction("share");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					App.wxApi.sendReq(req);
				} else {
					ToastUtil.show("您没有安装微信,无法进行分享！");
				}
				break;
		}
	}

	/**
	 * Encodes the bitmap as a PNG at quality 100 into memory. Recycling happens only after
	 * compress has finished, so the bytes are unaffected. A null bitmap throws a
	 * NullPointerException. A failure in close is only printed, because closing a
	 * ByteArrayOutputStream has no effect.
	 */
	public static byte[] toPngBytes(Bitmap pBitmap, boolean withRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (withRecycle)
			pBitmap.recycle();
		final byte[] ret = out.toByteArray();
		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * execute() is called with no arguments, so params is empty and fetchAboutUs does not use it.
	 */
	private class AboutUsLoadTask extends AsyncTask<String, Integer, AboutUsReslut> {
		@Override
		protected AboutUsReslut doInBackground(String... params) {
			return fetchAboutUs(params);
		}

		@Override
		protected void onPostExecute(AboutUsReslut result) {
			showAboutUs(result);
		}

		/**
		 * Returns null when the network is unavailable, when the API reports failure, or when any
		 * exception is thrown; showAboutUs treats null as nothing to display.
		 */
		protected AboutUsReslut fetchAboutUs(String... args) {
			try {
				if (!((App) getApplicationContext()).isNetworkAvailable()) {
					Log.e("AboutUsAct关于我们", "网络不可用!");
					return null;
				}
				APIUtils.RequestBuilder<AboutUsReslut> request = new APIUtils.RequestBuilder<>(null, AboutUsReslut.class);
				// This runs inside doInBackground, and the data is cast to AboutUsReslut, the
				// class given to the builder above.
				JSONCallback callback = request.request(getResources(), R.string.api_about_us_url, null, AboutUsAct.this);
				if (callback.getSuccess()) {
					return (AboutUsReslut) callback.getData();
				} else {
					Log.e("AboutUsAct关于我们", callback.getSuccess() + "/" + callback.getMsg());
				}
			} catch (Exception e) {
				Log.e("AboutUsAct关于我们", "获取关于我们信息异常:" + e.getMessage(), e);
			}
			return null;
		}

		/**
		 * Runs on the UI thread through onPostExecute; null content leaves both the views and
		 * aboutUs unchanged.
		 */
		protected void showAboutUs(AboutUsReslut content) {
			Log.d("AboutUsAct关于我们", "前台数据处理...");
			if (null != content) {
				aboutUs = content;
				// 介绍内容
				introduceView.setRichText(Html.fromHtml(content.Introduce).toString());
				// 热线电话
				hzTelView.setText("课程咨询热线：" + content.HZTel);
				// 公司地址
				addressView.setText("公司地址：" + content.Address);
				// 公司官网
				domainView.setText("公司官网：" + content.domain);
			}
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_about_us;
	}

	// 构造注册唯一标识
	private String generateTransaction(String tag) {
		// With the tag "share" and a time of 1000 ms this returns "share1000"; a null tag returns
		// only "1000".
		return (tag == null) ? String.valueOf(System.currentTimeMillis()) : tag + System.currentTimeMillis();
	}
}
