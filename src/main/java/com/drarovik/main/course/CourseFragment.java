/*
 * Shows the course tab: a grid of packages (taocan), a list of shifts (banci), a drop-down of test
 * types for choosing the shown city/type name, and shortcut entries to the user's courses, notes,
 * answer records, orders and downloads. onCreateView builds or reuses the cached root view, wires
 * the listeners and starts the loading AsyncTasks. Each task fetches on a worker thread, then on
 * the main thread refills one shared list in place and notifies its adapter. A TextPairState event
 * from the popup list closes the popup, shows the chosen name and reloads both lists. The entries
 * send a user without a uid to LoginAct, and the download entry also asks for storage permission.
 */
package com.drarovik.main.course;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.drarovik.main.activity.AuditionDetailsAct;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.adapter.CourseBanciAdapter;
import com.drarovik.main.adapter.CourseTaocanAdapter;
import com.drarovik.main.adapter.TextTypeAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.TextPairState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.MeCourseAct;
import com.drarovik.main.me.MeNotesAct;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.me.QuestionRecordAct;
import com.drarovik.main.retrofit.result.AdvtisementResult;
import com.drarovik.main.retrofit.result.CourseBanciResult;
import com.drarovik.main.retrofit.result.CourseTaocanResult;
import com.drarovik.main.retrofit.result.TheTestTypeResult;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.FullScreenPopup;
import com.drarovik.main.view.NonScrollGridView;
import com.drarovik.main.view.NonScrollListView;
import com.yyl.videolist.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

/**
 * 课程
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class CourseFragment extends Fragment implements PermissionCallbacks {

	// Inflated once and reused across onCreateView calls, so the views and the loaded lists
	// survive the fragment's view being destroyed and recreated.
	private View rootView;// 缓存界面
	// Non-null from showTypePopup until the event handler drops it; a popup closed by touch or key
	// stays referenced here, which is why callers check isShowing.
	private FullScreenPopup typePopup;// 弹出框
	private TextTypeAdapter typeAdapter;// 列表适配器
	private CourseTaocanAdapter taocanAdapter;// 套餐适配器
	private CourseBanciAdapter banciAdapter;// 班次适配器
	private NonScrollGridView taocanGridView;// 套餐列表
	private NonScrollListView banciListView;// 班次列表
	private TextView taocanEmptyView;// 无数据时显示的自定义视图
	private TextView banciEmptyView;
	private LinearLayout taocanLayout;// 套餐布局
	private LinearLayout moreLayout;// 更多布局
	private LinearLayout moreLayout1;// 更多布局1
	private LinearLayout cityLayout;// 地区布局
	private LinearLayout courseLayout;// 网课等布局
	private LinearLayout notesLayout;
	private LinearLayout recordLayout;// 答题记录
	private LinearLayout orderLayout;// 离线下载
	private TextView cityText;// 城市类型
	private ImageView arrowImage;// 标志
	private android.widget.ImageView logImage;
	private android.widget.ImageView orderImage;// 订单中心按钮
	// Only shown in cityText; set from the saved config and from TextPairState events, and never
	// sent with any request.
	private String cityName = "";
	// testTypes, taocanList and banciList are filled in place with clear then addAll, never
	// reassigned, because the adapters were built with these references and the click handlers
	// index into them by position.
	private List<TheTestTypeResult> testTypes = new ArrayList<>();
	private List<CourseTaocanResult> taocanList = new ArrayList<>();
	private List<CourseBanciResult> banciList = new ArrayList<>();
	private List<AdvtisementResult> advertisements = new ArrayList<>();

	// Runs on the main thread because it touches views. Only events with flag set are handled: any
	// open popup is closed and dropped, and a non-empty first value becomes the shown name and
	// starts fresh loads of both packages and shifts; an empty first value only closes the popup.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void mapEvent(TextPairState event) {
		if (event.flag) {
			if (typePopup != null) {
				typePopup.dismiss();
				typePopup = null;
			}
			if (!"".equals(event.first)) {
				cityName = event.first;
				cityText.setText(cityName);
				new CourseTaocanLoadTask().execute();
				new CourseBanciLoadTask().execute();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The guard stops a repeated onCreateView on the same instance from registering twice,
		// which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_main_course, null);
		}

		// 缓存的rootView需要判断是否已经被加载过parent， 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached view is detached from its old container
		// before the framework adds it to the new one.
		if (parent != null) {
			parent.removeView(rootView);
		}
		taocanLayout = (LinearLayout) rootView.findViewById(R.id.ll_taocan);
		moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more);
		moreLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_more1);
		taocanEmptyView = (TextView) rootView.findViewById(R.id.gv_show);
		banciEmptyView = (TextView) rootView.findViewById(R.id.lv_show);
		courseLayout = (LinearLayout) rootView.findViewById(R.id.ll_course);// 网课布局
		notesLayout = (LinearLayout) rootView.findViewById(R.id.ll_notes);// 笔记
		recordLayout = (LinearLayout) rootView.findViewById(R.id.ll_record);// 答题记录
		orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_order);// 离线下载
		logImage = (android.widget.ImageView) rootView
				.findViewById(R.id.iv_log);
		orderImage = (android.widget.ImageView) rootView
				.findViewById(R.id.iv_order);

		// 地区布局
		cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_city);
		cityText = (TextView) rootView.findViewById(R.id.business_city);
		arrowImage = (ImageView) rootView.findViewById(R.id.img_jiantou);
		// The popup adapter is created here but attached only when showTypePopup inflates the
		// popup; TestTypeLoadTask fills testTypes behind it.
		typeAdapter = new TextTypeAdapter(getActivity(), testTypes, "2");
		// 套餐列表
		taocanGridView = (NonScrollGridView) rootView
				.findViewById(R.id.gridView);
		taocanAdapter = new CourseTaocanAdapter(getActivity(), taocanList);
		taocanGridView.setAdapter(taocanAdapter);
		// A transparent selector removes the default highlight drawn on pressed items.
		taocanGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		taocanGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parentView, View view,
							int position, long id) {
						// Without a uid the tap opens login instead. Otherwise the package goes
						// under the "taocan" key, and the shift list below opens the same activity
						// with key "banci", so the "type" extra names which key carries the item.
						if (StringUtils2.isEmpty(App.getUid())) {
							Intent intent = new Intent(getActivity(), LoginAct.class);
							startActivity(intent);
						} else {
							CourseTaocanResult taocan = taocanList.get(position);
							Intent intent = new Intent(getActivity(),
									AuditionDetailsAct.class);
							intent.putExtra("taocan", taocan);
							intent.putExtra("type", "taocan");
							startActivity(intent);
						}

					}
				});
		// 优惠列表
		if (App.purchaseEnabled) {
			logImage.setVisibility(View.VISIBLE);
			orderImage.setVisibility(View.VISIBLE);
			taocanLayout.setVisibility(View.VISIBLE);
			new CourseTaocanLoadTask().execute();
		} else {
			// The literal "jsxt" equals one of the listed names, so this condition is false and
			// the else branch runs: both icons are shown and taocanLayout keeps the visibility set
			// by the layout file.
			if (!"jsxt".equals("zzwl") && !"jsxt".equals("xxwx")
					&& !"jsxt".equals("zongtong") && !"jsxt".equals("jsxt")
					&& !"jsxt".equals("wxhl")) {
				taocanLayout.setVisibility(View.GONE);
				logImage.setVisibility(View.GONE);
				orderImage.setVisibility(View.GONE);
			} else {
				logImage.setVisibility(View.VISIBLE);
				orderImage.setVisibility(View.VISIBLE);
			}
		}
		// 班次列表
		banciListView = (NonScrollListView) rootView
				.findViewById(R.id.listView);
		banciAdapter = new CourseBanciAdapter(getActivity(), banciList);
		banciListView.setAdapter(banciAdapter);
		banciListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		banciListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parentView, View view,
							int position, long id) {
						if (StringUtils2.isEmpty(App.getUid())) {
							Intent intent = new Intent(getActivity(), LoginAct.class);
							startActivity(intent);
						} else {
							CourseBanciResult banci = banciList.get(position);
							Intent intent = new Intent(getActivity(),
									AuditionDetailsAct.class);
							intent.putExtra("banci", banci);
							intent.putExtra("type", "banci");
							startActivity(intent);
						}
					}
				});
		// 显示类型
		cityLayout.setOnClickListener(new ClickListener() {
			public void onViewClick(View v) {
				if (typePopup != null && typePopup.isShowing()) {
					typePopup.dismiss();
				} else {
					RotateAnimation animation = new RotateAnimation(0, 180,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					arrowImage.startAnimation(animation);
					showTypePopup(v);
					if (App.purchaseEnabled) {
						logImage.setVisibility(View.GONE);
						orderImage.setVisibility(View.GONE);
					}

				}
			}
		});
		// Each task writes only its own list and views, so the order in which they finish does not
		// matter.
		new TestTypeLoadTask().execute();
		// 班次列表
		new CourseBanciLoadTask().execute();
		// Restores the last chosen name from ConfigStore; an empty value leaves the layout's
		// default text.
		cityName = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtthetype");
		if (!"".equals(cityName)) {
			cityText.setText(cityName);
		}
		moreLayout.setOnClickListener(new ClickListener() {
			// This Intent belongs to the listener and is reused on every click; setClass
			// overwrites its target each time.
			Intent intent = new Intent();

			public void onViewClick(View v) {
				// isBlank also treats a whitespace-only uid as logged out. A logged-in user with
				// an empty package list gets no reaction to the click.
				if (StringUtils.isBlank(App.getUid())) {
					intent.setClass(getActivity(), LoginAct.class);
					startActivity(intent);
				} else if (taocanList.size() > 0) {
					intent.setClass(getActivity(), CourseTacanAct.class);
					startActivity(intent);
				}
			}
		});
		moreLayout1.setOnClickListener(new ClickListener() {
			public void onViewClick(View v) {
				Intent intent = new Intent();
				// Same rule as the package entry: login first, and the full shift screen opens
				// only once at least one shift has loaded.
				if (StringUtils.isBlank(App.getUid())) {
					intent.setClass(getActivity(), LoginAct.class);
					startActivity(intent);
				} else if (banciList.size() > 0) {
					intent.setClass(getActivity(), CourseShiftAct.class);
					startActivity(intent);
				}
			}
		});
		// The order, course, notes and record entries follow one pattern: no uid opens LoginAct,
		// otherwise the matching screen opens.
		orderImage.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				if (StringUtils2.isEmpty(App.getUid())) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), OrderCenterAct.class);
					startActivity(intent);
				}
			}
		});
		courseLayout.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				if (StringUtils2.isEmpty(App.getUid())) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MeCourseAct.class);
					startActivity(intent);
				}
			}
		});
		notesLayout.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				if (StringUtils2.isEmpty(App.getUid())) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), MeNotesAct.class);
					startActivity(intent);
				}
			}
		});
		recordLayout.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				if (StringUtils2.isEmpty(App.getUid())) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), QuestionRecordAct.class);
					startActivity(intent);
				}
			}
		});
		orderLayout.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				if (StringUtils2.isEmpty(App.getUid())) {
					Intent intent = new Intent(getActivity(), LoginAct.class);
					startActivity(intent);
				} else {
					// Downloads go through the permission check rather than opening DownloadAct
					// directly.
					downloadWithStoragePermission();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so no event reaches the fragment while it
		// has no view; the cached rootView and lists remain for the next onCreateView.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 显示地区列表
	 * 
	 * @param parent
	 *            弹出框显示在此视图下方
	 */
	private void showTypePopup(View parent) {
		// A new popup is built each time it opens, and the previous instance is dismissed and
		// dropped first.
		if (typePopup != null) {
			typePopup.dismiss();
			typePopup = null;
		}
		// 根据popwindow 布局文件，获取视图
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup popview = (ViewGroup) inflater.inflate(
				R.layout.layout_home_pop_type, null);
		// 将popwindow 布局中的listview 设置相应的adapter
		ListView popList = (ListView) popview
				.findViewById(R.id.listview_city);
		// The same adapter instance is reused, so test types loaded earlier show at once.
		popList.setAdapter(typeAdapter);

		typePopup = new FullScreenPopup(popview,
				AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.MATCH_PARENT);
		// 点击菜单键或其他地方，自动让popwindow 消失
		popview.setOnKeyListener(new OnKeyListener() {
			// The menu key closes an open popup and is consumed; other keys are passed on.
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (typePopup.isShowing()) {
						typePopup.dismiss();
						flag = true;
					}
				}
				return flag;
			}
		});
		popview.setOnTouchListener(new OnTouchListener() {
			// Touches not taken by a child, such as on the backdrop around the list, reach this
			// listener and close the popup; returning false leaves the event unconsumed.
			public boolean onTouch(View v, MotionEvent event) {
				if (typePopup.isShowing()) {
					typePopup.dismiss();
				}
				return false;
			}
		});

		// Every way of closing the popup ends here: the arrow turns from 180 back to 0 and, with
		// purchasing enabled, the icons hidden on opening are shown again.
		typePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				RotateAnimation animation = new RotateAnimation(180, 0,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				arrowImage.startAnimation(animation);
				if (App.purchaseEnabled) {
					logImage.setVisibility(View.VISIBLE);
					orderImage.setVisibility(View.VISIBLE);
				}
			}
		});
		// 设置其他属性，防止找不到焦点等问题
		typePopup.setFocusable(true); // 加上这个popwindow 中的listview 才可以接收点击事件
		// 设置此参数获得焦点，否则无法点击
		typePopup.setOutsideTouchable(true);
		// A background drawable is set so that touches outside can close the popup; the empty
		// BitmapDrawable draws nothing.
		typePopup.setBackgroundDrawable(new BitmapDrawable());
		// 设置popwindow 出现的位置，在parent 的下面
		typePopup.showAsDropDown(parent);
	}

	/**
	 * 考试类型列表异步加载任务类
	 */
	private class TestTypeLoadTask extends AsyncTask<String, Void, List<TheTestTypeResult>> {
		private String errorMessage = "";

		@Override
		protected List<TheTestTypeResult> doInBackground(String... params) {
			return loadTestTypes(params);
		}

		@Override
		protected void onPostExecute(List<TheTestTypeResult> result) {
			showTestTypes(result);
		}

		/**
		 * 获取考试类型列表
		 */
		protected List<TheTestTypeResult> loadTestTypes(String... params) {
			try {
				LogUtil.log("异步线程下载数据...");

				// getActivity() is read on the worker thread; if the fragment has been detached it
				// returns null, the resulting exception is caught below and the task yields null.
				App app = (App) getActivity().getApplicationContext();
				// A null result means no network, a failed response or an exception; showTestTypes
				// treats it the same as an empty list.
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.log("获取上下文失败或网络不可用!");
					return null;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONCallback<TheTestTypeResult[]> json = new APIUtils.RequestBuilder<TheTestTypeResult[]>(
						null, TheTestTypeResult[].class).request(
						getResources(),
						R.string.api_the_test_type_url, map, getActivity());
				if (json.getSuccess()) {
					// Arrays.asList wraps the returned array in a fixed-size list, which is then
					// copied into testTypes by addAll on the main thread.
					return Arrays.asList(json.getData());
				}
				errorMessage = json.getMsg();
				LogUtil.log("下载网络异常:" + json.getMsg());
			} catch (Exception e) {
				LogUtil.log("异步线程下载数据异常:" + e.getMessage(), e);
			}
			return null;
		}

		/**
		 * 显示数据
		 * 
		 * @param data
		 *            API返回数据.
		 */
		protected void showTestTypes(List<TheTestTypeResult> data) {
			LogUtil.log("前台数据处理...");

			// Cleared before adding, so a failed reload empties the popup list instead of keeping
			// the previous types.
			testTypes.clear();
			if (data != null && data.size() > 0) {
				testTypes.addAll(data);
			}
			typeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 套餐列表异步加载任务类
	 */
	private class CourseTaocanLoadTask extends AsyncTask<String, Void, List<CourseTaocanResult>> {
		private String errorMessage = "";

		@Override
		protected List<CourseTaocanResult> doInBackground(String... params) {
			return loadTaocanList(params);
		}

		@Override
		protected void onPostExecute(List<CourseTaocanResult> result) {
			showTaocanList(result);
		}

		/**
		 * 获取套餐列表
		 */
		protected List<CourseTaocanResult> loadTaocanList(String... params) {
			try {
				LogUtil.log("异步线程下载数据...");

				App app = (App) getActivity().getApplicationContext();
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.log("获取上下文失败或网络不可用!");
					return null;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Packages are filtered by the exam id held in App, not by cityName.
				map.put("examid", App.getExamId());
				JSONCallback<CourseTaocanResult[]> json = new APIUtils.RequestBuilder<CourseTaocanResult[]>(
						null, CourseTaocanResult[].class).request(
						getResources(), R.string.api_course_taocan_list_url,
						map, getActivity());
				if (json.getSuccess()) {
					return Arrays.asList(json.getData());
				}
				errorMessage = json.getMsg();
				LogUtil.log("下载网络异常:" + json.getMsg());
			} catch (Exception e) {
				LogUtil.log("异步线程下载数据异常:" + e.getMessage(), e);
			}
			return null;
		}

		/**
		 * 显示数据
		 * 
		 * @param data
		 *            API返回数据.
		 */
		protected void showTaocanList(List<CourseTaocanResult> data) {
			LogUtil.log("前台数据处理...");
			// A server message hides the section, but the branch below sets its visibility again,
			// so the final state depends only on whether any data arrived.
			if (StringUtils.isNotBlank(errorMessage)) {
				taocanLayout.setVisibility(View.GONE);
			}
			if (taocanList.size() > 0) {
				taocanList.clear();
			}
			// Example: 3 packages returned leaves 3 in the list, hides the empty view and shows
			// the section; null or 0 empties the list, hides the section and shows the empty view.
			if (data != null && data.size() > 0) {
				taocanList.addAll(data);
				taocanEmptyView.setVisibility(View.GONE);
				taocanLayout.setVisibility(View.VISIBLE);
			} else {
				taocanLayout.setVisibility(View.GONE);
				taocanEmptyView.setVisibility(View.VISIBLE);

			}
			taocanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 班次列表异步加载任务类
	 */
	private class CourseBanciLoadTask extends AsyncTask<String, Void, List<CourseBanciResult>> {
		private String errorMessage = "";

		@Override
		protected List<CourseBanciResult> doInBackground(String... params) {
			return loadBanciList(params);
		}

		@Override
		protected void onPostExecute(List<CourseBanciResult> result) {
			showBanciList(result);
		}

		/**
		 * 获取班次列表
		 */
		protected List<CourseBanciResult> loadBanciList(String... params) {
			try {
				LogUtil.log("异步线程下载数据...");

				App app = (App) getActivity().getApplicationContext();
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.log("获取上下文失败或网络不可用!");
					return null;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("examid", App.getExamId());
				JSONCallback<CourseBanciResult[]> json = new APIUtils.RequestBuilder<CourseBanciResult[]>(
						null, CourseBanciResult[].class).request(
						getResources(), R.string.api_course_banci_list_url,
						map, getActivity());
				if (json.getSuccess()) {
					return Arrays.asList(json.getData());
				}
				errorMessage = json.getMsg();
				LogUtil.log("下载网络异常:" + json.getMsg());
			} catch (Exception e) {
				LogUtil.log("异步线程下载数据异常:" + e.getMessage(), e);
			}
			return null;
		}

		/**
		 * 显示数据
		 * 
		 * @param data
		 *            API返回数据.
		 */
		protected void showBanciList(List<CourseBanciResult> data) {
			LogUtil.log("前台数据处理...");
			// Cleared unconditionally, so a failed reload shows the empty view instead of stale
			// shifts.
			banciList.clear();
			if (data != null && data.size() > 0) {
				banciList.addAll(data);
				banciEmptyView.setVisibility(View.GONE);
			} else {
				banciEmptyView.setVisibility(View.VISIBLE);
			}
			banciAdapter.notifyDataSetChanged();
		}
	}

	// EasyPermissions calls this method again once request 10001 is granted, so both the
	// already-granted path and the grant path end by opening DownloadAct with page_index 1.
	@AfterPermissionGranted(10001)
	private void downloadWithStoragePermission() {
		if (EasyPermissions.hasPermissions(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Have permission, do the thing!
			Intent downloadIntent = new Intent(getActivity(), DownloadAct.class);
			downloadIntent.putExtra("page_index", 1);
			startActivity(downloadIntent);
		} else {
			// Ask for the storage permission
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
					10001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	// Android delivers permission results to the fragment; forwarding them lets EasyPermissions
	// call the annotated method or the two callbacks below, matched by request code.
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		LogUtils.i("onPermissionsGranted");
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}
}
