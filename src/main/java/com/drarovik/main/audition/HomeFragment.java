/*
 * Builds the home screen: a grid of classes and a list of free classes filled by HomeListTask,
 * plus a full-screen popup opened from the city row that lists the test types loaded by
 * TestTypeTask. Both tasks start on every onCreateView. Each one fetches through APIUtils on a
 * background thread and then updates the shared lists and adapters on the main thread. A
 * TextPairState event with its flag set closes the popup; when the event also carries a name, the
 * fragment shows that name and reloads the home lists. The inflated root view is kept in rootView
 * and reused when the view is recreated, and the fragment is registered on the default EventBus
 * only while its view exists.
 */
package com.drarovik.main.audition;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovik.main.adapter.HomeClassAdapter;
import com.drarovik.main.adapter.HomeFreeclassAdapter;
import com.drarovik.main.adapter.TextTypeAdapter;
import com.drarovik.main.activity.AuditionDetailsAct;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.TextPairState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.question.ChapterPracticeAct;
import com.drarovik.main.retrofit.result.AdvtisementResult;
import com.drarovik.main.retrofit.result.HomeListResult;
import com.drarovik.main.retrofit.result.TheTestTypeResult;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.FullScreenPopup;
import com.drarovik.main.view.NonScrollGridView;
import com.drarovik.main.view.NonScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
@SuppressLint({"NewApi", "ValidFragment"}) public class HomeFragment extends Fragment{
	
	// Set by showCityPopup. mapEvent and the next call to showCityPopup dismiss it and set it back
	// to null, but a tap on the city row only dismisses it.
	private FullScreenPopup cityPopup;
	private LinearLayout classMoreLayout, freeMoreLayout, cityLayout;
	private TextView cityNameView,classEmptyView,freeEmptyView;
	private NonScrollGridView classGridView;
	private NonScrollListView freeListView;
	private HomeClassAdapter classAdapter;
	private ImageView logView,orderView,arrowView;
	private HomeFreeclassAdapter freeAdapter;
	private TextTypeAdapter cityAdapter;
	// Survives onDestroyView, so the same view tree is reused, while the adapters and click
	// handlers are set up again on each onCreateView.
	private View rootView;
	// Starts as the stored value under "com.drarovik.main.jsxtthetype" and is replaced by each
	// non-empty city from a TextPairState event.
	private String cityName = "";
	// Backs cityAdapter and is replaced as a whole by each TestTypeTask result.
	private List<TheTestTypeResult> testTypes = new ArrayList<TheTestTypeResult>();
	// classes and freeClasses back the grid and list adapters and are refilled by HomeListTask.
	// The click handlers index into them with the tapped position.
	private List<HomeListResult.Classs> classes = new ArrayList<HomeListResult.Classs>();
	private List<HomeListResult.Freeclass> freeClasses = new ArrayList<HomeListResult.Freeclass>();
	private List<AdvtisementResult> advertisements = new ArrayList<AdvtisementResult>();
	
	/**
	 * 接收选择结果并刷新首页数据
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void mapEvent(TextPairState event) {
		// Events with flag false are ignored. An event with an empty first still closes the popup,
		// but it keeps the current name and skips the reload.
		if (event.flag) {
			//消失弹出框
			if (cityPopup != null) {
				cityPopup.dismiss();
				cityPopup = null;
			}
			if (!"".equals(event.first)) {
				cityName = event.first;
				cityNameView.setText(cityName);
				// The reload's request carries only App.getExamId(); cityName is used here just
				// for the label.
				new HomeListTask().execute();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (rootView == null) {
			// 不重复加载布局
			rootView = inflater.inflate(R.layout.layout_main_home, null);
		}
		// 缓存的rootView需要判断是否已经被加了parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		classMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more);
		freeMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more1);
		classEmptyView = (TextView) rootView.findViewById(R.id.gv_show);
		freeEmptyView = (TextView) rootView.findViewById(R.id.lv_show);
		logView = (ImageView) rootView.findViewById(R.id.iv_log);
		orderView = (ImageView) rootView.findViewById(R.id.iv_order);
		cityLayout =  (LinearLayout) rootView.findViewById(R.id.ll_city);
		cityNameView = (TextView) rootView.findViewById(R.id.business_city);
		arrowView = (ImageView) rootView.findViewById(R.id.img_jiantou);
		cityAdapter = new TextTypeAdapter(getActivity(), testTypes, "2");
		// When showTopIcons is off, the next test compares fixed strings. Because
		// "jsxt".equals("jsxt") is true, the whole condition is false, and the last branch shows
		// both icons.
		if(App.showTopIcons){
			logView.setVisibility(View.VISIBLE);
			orderView.setVisibility(View.VISIBLE);
		}
		else if (!"zzwl".equals("jsxt") && !"xxwx".equals("jsxt")
				&& !"zongtong".equals("jsxt") && !"jsxt".equals("jsxt")
				&& !"wxhl".equals("jsxt")) {
			logView.setVisibility(View.GONE);
			orderView.setVisibility(View.GONE);
		} else {
			logView.setVisibility(View.VISIBLE);
			orderView.setVisibility(View.VISIBLE);
		}
		classGridView = (NonScrollGridView) rootView.findViewById(R.id.gridView);
		classAdapter = new HomeClassAdapter(getActivity(), classes);
		classGridView.setAdapter(classAdapter);
		classGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		classGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a class needs a logged-in user. An empty uid sends the user to LoginAct
				// instead.
				if (StringUtils2.isEmpty(App.getUid())){
					Intent intent=new Intent(getActivity(),LoginAct.class);
					startActivity(intent);
				}else{
					HomeListResult.Classs data = classes.get(position);
					Intent intent = new Intent(getActivity(),AuditionDetailsAct.class);
					// The tapped class is passed as the extra "classs", with "type" set to "home",
					// for AuditionDetailsAct.
					intent.putExtra("classs",data);
					intent.putExtra("type", "home");
					startActivity(intent);
				}
			}
		});
		freeListView = (NonScrollListView) rootView.findViewById(R.id.listView);
		freeAdapter = new HomeFreeclassAdapter(getActivity(), freeClasses);
		freeListView.setAdapter(freeAdapter);
		freeListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		freeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Free classes open without a login check. The whole list is passed along with the
				// tapped id; the cast works because freeClasses is an ArrayList, which is
				// Serializable.
				HomeListResult.Freeclass data = freeClasses.get(position);
				Intent intent = new Intent(getActivity(),ChapterPracticeAct.class);
				intent.putExtra("id",data.id);
				intent.putExtra("freecList", (Serializable)freeClasses);
				startActivity(intent);
			}
		});
		//选择城市
		cityLayout.setOnClickListener(new ClickListener() {
			
			@Override
			public void onViewClick(View v) {
				//判断是否显示
				if (cityPopup != null && cityPopup.isShowing()) {
					cityPopup.dismiss();
				} else {
					// Rotates the arrow half a turn about its centre over 500 ms. fillAfter keeps
					// the arrow at 180 degrees after the animation ends.
					RotateAnimation ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(500);
					ra.setFillAfter(true);
					arrowView.startAnimation(ra);
					showCityPopup(v);
					// The icons are hidden only when showTopIcons is on, which matches the dismiss
					// listener that shows them again under the same test.
					if (App.showTopIcons) {
						logView.setVisibility(View.GONE); 
						orderView.setVisibility(View.GONE); 
					}
				}
			}
		});
		/************************添加网络请求************************/
		new TestTypeTask().execute();
		new HomeListTask().execute();
		cityName = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtthetype");
		if (!"".equals(cityName)) {
			cityNameView.setText(cityName);
		}
		
		/************************添加事件************************/
		//班级类型的更多点击事件
		classMoreLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
			}
		});
		//免费试听的更多点击事件
		freeMoreLayout.setOnClickListener(new ClickListener()
		{	
			@Override
			public void onViewClick(View v) 
			{
			}
		});
		//订单中心
		orderView.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// The same login check as the class grid, applied before opening OrderCenterAct.
				if (StringUtils2.isEmpty(App.getUid())){
					Intent intent=new Intent(getActivity(),LoginAct.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), OrderCenterAct.class);
					startActivity(intent);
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
		// Pairs with the registration in onCreateView, so events stop once the view is gone and
		// resume when it is created again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	/**
	 * 显示城市选择窗口
	 * @param viewParent 弹出窗口的锚点
	 */
	private void showCityPopup(View viewParent){
		// Any earlier popup is dismissed and dropped, so each call builds a fresh popup around the
		// current cityAdapter.
		if(cityPopup != null){
			cityPopup.dismiss();
			cityPopup = null;
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.layout_home_pop_type, null);
		ListView cityListView = (ListView) menuView.findViewById(R.id.listview_city);
		cityListView.setAdapter(cityAdapter);
		//宽度设置
		cityPopup = new FullScreenPopup(menuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		//设置菜单键事件
		menuView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the menu key is handled, and only while the popup is showing. Every other
				// key returns false, so it is not consumed.
				if (keyCode == KeyEvent.KEYCODE_MENU){
					if (cityPopup.isShowing()) {
						cityPopup.dismiss();
						result = true;
					}
				}
				return result;
			}});
		//设置触摸点击事件
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Any touch that reaches the menu view itself closes the popup. Returning false
				// leaves the event unconsumed.
				if (cityPopup.isShowing()) {
					cityPopup.dismiss();
				}
				return result;
			}
		});
		//监听-当popupwindow消失的时候调用
		cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether it comes from the row, the menu key, a touch or
				// mapEvent, and undoes the opening animation by rotating the arrow from 180 back
				// to 0.
				RotateAnimation ra = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(500);
				ra.setFillAfter(true);
				arrowView.startAnimation(ra);
				if (App.showTopIcons) {
					logView.setVisibility(View.VISIBLE); 
					orderView.setVisibility(View.VISIBLE); 
				}
			}
		});
		cityPopup.setFocusable(true);
		cityPopup.setOutsideTouchable(true);
		// With focus, outside touches and a background drawable set, the popup takes key input and
		// can be closed by touches outside it.
		cityPopup.setBackgroundDrawable(new BitmapDrawable());
		// Shown anchored below the tapped city row.
		cityPopup.showAsDropDown(viewParent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 异步下载报考类型数据。
	 * 
	 */
	private class TestTypeTask extends AsyncTask<String, Integer, List<TheTestTypeResult>>{
		private String errorMsg = "";
		
		@Override
		protected List<TheTestTypeResult> doInBackground(String... params) {
			return loadTestTypes(params);
		}
		
		@Override
		protected void onPostExecute(List<TheTestTypeResult> result) {
			showTestTypes(result);
		}
		
		protected List<TheTestTypeResult> loadTestTypes(String... params){
			try{
				LogUtil.debug("异步线程下载数据...");
				App application = (App) getActivity().getApplicationContext();
				// Returns null without making a request when there is no application or no
				// network. errorMsg stays empty in that case, so no toast is shown.
				if((null == application) || !application.isNetworkAvailable()){
					LogUtil.debug("获取上下文失败或网络不可用!");
					return  null;
				}
				//请求参数
				Map<String, Object> map = new HashMap<String, Object>();
				final JSONCallback<TheTestTypeResult[]> callback = new APIUtils.RequestBuilder<TheTestTypeResult[]>(null, TheTestTypeResult[].class).request(getResources(), R.string.api_the_test_type_url, map, getActivity());
				if(callback.getSuccess()){
					// Arrays.asList wraps the returned array, and showTestTypes copies its entries
					// into testTypes.
					return Arrays.asList(callback.getData());
				}
				// Only a failed API call sets errorMsg. An exception is only logged and also ends
				// in a null result.
				errorMsg = callback.getMsg();
				LogUtil.error("下载网络异常:"+callback.getMsg());
			}catch(Exception e){
				LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
			}
			return null;
		}
		protected void showTestTypes(List<TheTestTypeResult> result){
			LogUtil.debug("前台数据处理...");
			if (StringUtils.isNotBlank(errorMsg)) {
				ToastUtil.show("" + errorMsg);
			}
			// The list is cleared even when result is null, so a failed load leaves the popup list
			// empty.
			testTypes.clear();
			if (result != null && result.size() > 0) {
				testTypes.addAll(result);
			}
			cityAdapter.notifyDataSetChanged();
		}
	}
	private class HomeListTask extends AsyncTask<String, Integer, HomeListResult>{
		private String errorMsg = "";
		
		@Override
		protected HomeListResult doInBackground(String... params) {
			return loadHomeList(params);
		}
		
		@Override
		protected void onPostExecute(HomeListResult result) {
			showHomeList(result);
		}
		
		protected HomeListResult loadHomeList(String... params){
			try{
				final App application = (App) getActivity().getApplicationContext();
				if(!application.isNetworkAvailable()){
					LogUtil.error("网络不可用!");
					return  null;
				}
				//请求参数
				Map<String, Object> parameters = new HashMap<String, Object>();
				// examid is the only request parameter.
				parameters.put("examid", App.getExamId());
				final JSONCallback<HomeListResult> callback = new APIUtils.RequestBuilder<HomeListResult>(null, HomeListResult.class).request(getResources(), R.string.api_home_list_url, parameters, getActivity());
				if(callback.getSuccess()){
					return callback.getData();
				}
				errorMsg = callback.getMsg();
				// getSuccess() is always false at this point, so the log line reads "false/"
				// followed by the message.
				LogUtil.error(callback.getSuccess() + "/" + callback.getMsg());
			}catch(Exception e){
				LogUtil.error("获取免费试听异常:" + e.getMessage(), e);
			}
			return null;
		}
		
		protected void showHomeList(HomeListResult result) {
			LogUtil.debug("前台数据处理...");
			if (StringUtils.isNotBlank(errorMsg)) {
				ToastUtil.show("" + errorMsg);
			}
			// On a null result both empty views are shown, but classes and freeClasses keep their
			// previous items and the adapters are not notified.
			if (result != null) {
				//清理数据
				if (classes.size() > 0) {
					classes.clear();
				}
				if (freeClasses.size() > 0) {
					freeClasses.clear();
				}
				// A null section and an empty section both show that section's empty view. The
				// list was already cleared above, so the grid ends up empty in either case.
				if (result.classs != null) {
					if (result.classs.size() > 0) {
						classes.addAll(result.classs);
						classEmptyView.setVisibility(View.GONE);
					} else {
						classEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					classEmptyView.setVisibility(View.VISIBLE);
				}
				classAdapter.notifyDataSetChanged();
				// The free-class section follows the same rule, with its own empty view and
				// adapter.
				if (result.freeclass != null) {
					if (result.freeclass.size() > 0) {
						freeClasses.addAll(result.freeclass);
						freeEmptyView.setVisibility(View.GONE);
					} else {
						freeEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					freeEmptyView.setVisibility(View.VISIBLE);
				}
				freeAdapter.notifyDataSetChanged();
			} else {
				classEmptyView.setVisibility(View.VISIBLE);
				freeEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}
