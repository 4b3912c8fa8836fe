/*
 * Builds the home screen: it inflates and caches one root view and wires tiles that open practice,
 * exam, offline, record, collection and order screens, sending users with an empty uid to login
 * first. It also fills a free-class list and an exam-type dropdown from two background requests.
 * LoadTestTypesTask fills testTypes, which cityAdapter shows inside the popup built by
 * showCityPopup, and LoadHomeListTask fills freeClasses, which freeClassAdapter shows. A
 * TextPairState event, handled on the main thread, closes the popup, takes the chosen name into
 * cityName and reloads the free classes. The fragment registers with EventBus when its view is
 * created and unregisters when the view is destroyed.
 */
package com.drarovik.main.question;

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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.adapter.HomeFreeclassAdapter;
import com.drarovik.main.adapter.TextTypeAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.TextPairState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.retrofit.result.AdvtisementResult;
import com.drarovik.main.retrofit.result.HomeListResult;
import com.drarovik.main.retrofit.result.TheTestTypeResult;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.FullScreenPopup;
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
 * 首页。
 */
public class MainQuestionFragment extends Fragment {
    /**
     * Kept across view recreations so the same inflated tree is reused; onCreateView detaches it
     * from any old parent before returning it.
     */
    private View rootView;
    private LinearLayout moreLayout, chapterLayout, simulationLayout, questionsLayout, offlineLayout, problemRecordLayout, collectionLayout, cityLayout;
    private ImageView logIcon, orderIcon, arrowIcon;
    private TextView emptyText, cityText;
    /**
     * Label of the selected exam type; starts empty, is loaded from ConfigStore in onCreateView
     * and replaced by TextPairState events.
     */
    private String cityName = "";
    /**
     * The list instance handed to cityAdapter is never reassigned; LoadTestTypesTask clears and
     * refills it and then notifies the adapter.
     */
    private List<TheTestTypeResult> testTypes = new ArrayList<>();
    /**
     * Rows of the free-class list, also passed whole to ChapterPracticeAct on a click; only
     * LoadHomeListTask changes it, and it does so on the main thread.
     */
    private List<HomeListResult.Freeclass> freeClasses = new ArrayList<>();
    private List<AdvtisementResult> advertisements = new ArrayList<>();
    private HomeFreeclassAdapter freeClassAdapter;
    private NonScrollListView listView;
    private TextTypeAdapter cityAdapter;// 类型适配器
    /**
     * Null when no dropdown exists; showCityPopup replaces any earlier one, and mapEvent dismisses
     * it and nulls it after a selection.
     */
    private FullScreenPopup popupWindow;         // 类型选择弹出框

    /**
     * Event:切换页面。
     *
     * @param event 事件信息。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mapEvent(TextPairState event) {
        // Events with flag false are ignored; with flag true the popup always closes, even when
        // first is empty and nothing else changes.
        if (event.flag) {
            if (popupWindow != null) {
                //销毁类型弹出框
                popupWindow.dismiss();
                // Nulling after dismiss makes the next tap on the city bar take the opening branch
                // and build a fresh popup.
                popupWindow = null;
            }
            // An empty first carries no selection, so only a non-empty name updates the label and
            // starts a reload of the free classes.
            if (!"".equals(event.first)) {
                cityName = event.first;
                cityText.setText(cityName);
                new LoadHomeListTask().execute();//获取数据
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so each recreated view
        // registers again; the check avoids a second register if one is still active.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflating with a null parent leaves the root unattached, which lets the cached tree be
        // re-added on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_main_question, null);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        /*标题部分*/
        moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more);                                //消息更多
        emptyText = (TextView) rootView.findViewById(R.id.lv_show);                                    //空数据
        chapterLayout = (LinearLayout) rootView.findViewById(R.id.ll_chapter);                        //章节练习
        simulationLayout = (LinearLayout) rootView.findViewById(R.id.ll_simulation);                //模拟考试
        questionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_questions);                    //易错题练习
        offlineLayout = (LinearLayout) rootView.findViewById(R.id.ll_offline);                        //离线下载
        problemRecordLayout = (LinearLayout) rootView.findViewById(R.id.ll_problem_record);            //做题记录
        collectionLayout = (LinearLayout) rootView.findViewById(R.id.ll_collection);                    //我的收藏
        logIcon = (ImageView) rootView.findViewById(R.id.iv_log);
        orderIcon = (ImageView) rootView.findViewById(R.id.iv_order);                                    //订单
        cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_city);                                //选择城市
        cityText = (TextView) rootView.findViewById(R.id.business_city);                                //城市名称
        arrowIcon = (ImageView) rootView.findViewById(R.id.img_jiantou);                                //标识下拉的图标
        // testTypes is empty until LoadTestTypesTask finishes, so a popup opened before then shows
        // no rows until the adapter is notified.
        cityAdapter = new TextTypeAdapter(getActivity(), testTypes, "2");                                            //绑定数据

        // App.iconsEnabled decides whether the log and order icons are shown now, and also whether
        // they are hidden while the popup is open and restored when it closes.
        if (App.iconsEnabled) {
            logIcon.setVisibility(View.VISIBLE);
            orderIcon.setVisibility(View.VISIBLE);
        } else {
            if ("zzwl".equals("jsxt") || "xxwx".equals("jsxt") || "zongtong".equals("jsxt") || "jsxt".equals("jsxt")
                    || "wxhl".equals("jsxt")) {
                logIcon.setVisibility(View.VISIBLE);
                orderIcon.setVisibility(View.VISIBLE);
            } else {
                logIcon.setVisibility(View.GONE);
                orderIcon.setVisibility(View.GONE);
            }
        }


        /*中间免费试听*/
        listView = (NonScrollListView) rootView.findViewById(R.id.listView);                            //列表
        freeClassAdapter = new HomeFreeclassAdapter(getActivity(), freeClasses);                                    //绑定数据
        listView.setAdapter(freeClassAdapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击后的背景色
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes freeClasses directly; the Serializable cast succeeds
                // because the field holds an ArrayList.
                HomeListResult.Freeclass freeclass = freeClasses.get(position);
                Intent intent = new Intent(getActivity(), ChapterPracticeAct.class);
                intent.putExtra("id", freeclass.id);
                intent.putExtra("freecList", (Serializable) freeClasses);
                startActivity(intent);
            }
        });
        /*城市选择*/
        cityLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Tapping the bar while the popup is visible only dismisses it; the dismiss
                // listener then plays the reverse rotation, so the rotation below runs only when
                // opening.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Turns the arrow 0 to 180 degrees about its own centre; fillAfter keeps it
                    // turned until the dismiss listener rotates it from 180 back to 0.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//创建旋转动画.
                    rotateAnimation.setDuration(500);//设置旋转时间.
                    rotateAnimation.setFillAfter(true);//设置是否停留在终止位置.
                    arrowIcon.startAnimation(rotateAnimation);//开始播放.
                    showCityPopup(v);
                    // Icons are hidden only under iconsEnabled, and the dismiss listener restores
                    // them under the same test.
                    if (App.iconsEnabled) {
                        logIcon.setVisibility(View.GONE);
                        orderIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Both loads run off the main thread, and their results are applied through onPostExecute
        // on the main thread, so neither can arrive before this method returns and the stored
        // label below is set.
        new LoadTestTypesTask().execute();//获取考试类型
        new LoadHomeListTask().execute();
        // When the stored value is empty, the label keeps its layout text; the free-class request
        // uses App.getExamId(), not this name.
        cityName = ConfigStore.getInstance(getActivity()).getString("com.drarovik.main.jsxtthetype");
        if (!"".equals(cityName)) {
            cityText.setText(cityName);
        }

        /*消息更多(暂无)*/
        moreLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
            }
        });
        /*章节练习*/
        chapterLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Each tile uses the same gate: an empty uid from App opens LoginAct instead of
                // the target screen.
                if (StringUtils2.isEmpty(App.getUid())) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MeChapterPracticeAct.class);
                    startActivity(intent);
                }
            }
        });

        /*模拟考试*/
        simulationLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (StringUtils2.isEmpty(App.getUid())) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SimulationAct.class);
                    // SimulationAct serves two tiles, told apart by the type extra: "2" here and
                    // "1" for the error-prone questions tile below.
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
            }
        });
        /*易错题*/
        questionsLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (StringUtils2.isEmpty(App.getUid())) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SimulationAct.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
            }
        });
        /*在线下载离线*/
        offlineLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (StringUtils2.isEmpty(App.getUid())) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OfflineAct.class);
                    startActivity(intent);
                }
            }
        });
        /*答题记录*/
        problemRecordLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (StringUtils2.isEmpty(App.getUid())) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ProblemRecordAct.class);
                    startActivity(intent);
                }
            }
        });

        /*我的收藏*/
        collectionLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (StringUtils2.isEmpty(App.getUid())) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MyCollectionAct.class);
                    startActivity(intent);
                }
            }
        });
        /*订单中心的监听*/
        orderIcon.setOnClickListener(new ClickListener() {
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
        // Unregistering with the view rather than with the fragment means events posted while the
        // view is gone are not delivered to widgets that are no longer shown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 展示考试类型
     */
    private void showCityPopup(View anchor) {
        // A new popup and layout are built on every open; the caller reaches this only when the
        // old popup is null or not showing, and that old popup is then dropped.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.layout_home_pop_type, null);
        ListView cityListView = (ListView) view.findViewById(R.id.listview_city);
        // 使listview绑定考试类型适配器
        cityListView.setAdapter(cityAdapter);

        popupWindow = new FullScreenPopup(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        //设置VIEW响应KEY
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //如果菜单pop是点击显示出来的。那么需要对pop里的view添加一个key的监听，否则按菜单键无法销毁pop
                if ((keyCode == KeyEvent.KEYCODE_MENU) && popupWindow.isShowing()) {
                    popupWindow.dismiss();

                    return true;
                }
                return false;
            }
        });


        // Touches that no child consumes, such as taps on the area around the list, reach this
        // listener and close the popup; returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Runs on each listed way out (a selection event, a tap on the bar, the menu key, or an
        // outside or background touch), so the arrow and icons are restored in one place.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//创建旋转动画.
                rotateAnimation.setDuration(500);//设置旋转时间.
                rotateAnimation.setFillAfter(true);//设置是否停留在终止位置.
                arrowIcon.startAnimation(rotateAnimation);//开始播放.
                if (App.iconsEnabled) {
                    logIcon.setVisibility(View.VISIBLE);
                    orderIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setFocusable(true);
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup opens below the view passed in, which is the city bar.
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * 加载数据。
     */
    private class LoadHomeListTask extends AsyncTask<String, Integer, HomeListResult> {
        private String message = "";

        @Override
        protected HomeListResult doInBackground(String... params) {
            return loadHomeList(params);
        }

        @Override
        protected void onPostExecute(HomeListResult result) {
            showHomeList(result);
        }

        /**
         * 加载数据。
         */
        @SuppressWarnings("unchecked")
        protected HomeListResult loadHomeList(String... params) {
            // Returns null when the network is down, the response reports failure or anything
            // throws, and showHomeList treats all three the same way.
            try {
                // getActivity() is read on the worker thread; if the fragment is detached it is
                // null, and the resulting exception is caught below, giving null.
                App app = (App) getActivity().getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    LogUtil.log("网络不可用!");
                    return null;
                }

                Map<String, Object> parameters = new HashMap<String, Object>();

                // The exam id is the only parameter, so the result depends on that global value
                // and not on the chosen label.
                parameters.put("examid", App.getExamId());//考试类型id

                APIUtils.RequestBuilder<HomeListResult> builder = new APIUtils.RequestBuilder<>(null, HomeListResult.class);
                JSONCallback<HomeListResult> callback = builder.request(getResources(), R.string.api_home_list_url, parameters, getActivity());

                // On failure only the message is logged; nothing is shown to the user for it.
                if (callback.getSuccess()) {
                    return callback.getData();
                } else {
                    LogUtil.log(callback.getSuccess() + "/" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.log("获取免费试听异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 显示数据。
         */
        protected void showHomeList(HomeListResult datas) {
            LogUtil.log("前台数据处理...");
            if (StringUtils.isNotBlank(message)) {
                ToastUtil.show("" + message);
            }
            // On a null result the old rows stay in freeClasses and the adapter is not notified,
            // but the empty text is made visible.
            if (datas != null) {
                // A non-null result always drops the old rows, so an empty or missing freeclass
                // list leaves the list empty with the empty text shown.
                if (freeClasses.size() > 0) {
                    freeClasses.clear();
                }
                if (datas.freeclass != null) {
                    if (datas.freeclass.size() > 0) {
                        freeClasses.addAll(datas.freeclass);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                freeClassAdapter.notifyDataSetChanged();
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 异步线程下载数据。
     */
    @SuppressWarnings("rawtypes")
    private class LoadTestTypesTask extends AsyncTask {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
         * worker step visible to the main-thread step.
         */
        private String errorMessage = "";

        @Override
        protected List<TheTestTypeResult> doInBackground(Object[] params) {
            List<TheTestTypeResult> infos = null;
            try {
                LogUtil.log("异步线程下载数据...");
                App app = (App) getActivity().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.log("获取上下文失败或网络不可用!");
                    return null;
                }

                // The exam-type list is requested with an empty parameter map, so no filter is
                // sent.
                Map<String, Object> parameters = new HashMap<String, Object>();
                APIUtils.RequestBuilder<TheTestTypeResult[]> builder = new APIUtils.RequestBuilder<>(null, TheTestTypeResult[].class);
                JSONCallback<TheTestTypeResult[]> callback = builder.request(getResources(), R.string.api_the_test_type_url, parameters, getActivity());
                if (callback.getSuccess()) {
                    // A null data array makes Arrays.asList throw; the catch below logs it, and
                    // infos stays null.
                    infos = Arrays.asList(callback.getData());
                } else {
                    errorMessage = callback.getMsg();
                    LogUtil.log("下载网络异常:" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.log("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return infos;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            // The raw AsyncTask hands back an Object, so the list is cast back here; a null result
            // passes through the cast and empties the types.
            showTestTypes((List<TheTestTypeResult>) result);
        }

        /**
         * 前台数据处理。
         *
         */
        private void showTestTypes(List<TheTestTypeResult> infos) {
            LogUtil.log("前台数据处理...");
            if (StringUtils.isNotBlank(errorMessage)) {
                ToastUtil.show("" + errorMessage);
            }

            // Cleared in every case, so a failed load empties the dropdown rather than keeping the
            // old types.
            testTypes.clear();
            if (null != infos && infos.size() > 0) {
                testTypes.addAll(infos);
            }
            cityAdapter.notifyDataSetChanged();
        }
    }
}
