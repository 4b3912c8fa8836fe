/*
 * Shows one audition item's details (picture, name, price, lesson count and description) and, for
 * items that allow it, lets the user pick a class type and then a sub-item from a dialog at the
 * bottom of the screen. The details come from the serialized arguments. The list of types arrives
 * through AuditionTypeState events, which are received while the fragment is registered on the
 * default EventBus, between onCreateView and onDestroyView. Confirming a choice in the dialog
 * updates the label, stores the chosen positions in typeIndex and subIndex, and posts a new
 * AuditionTypeState, which this fragment also receives.
 */
package com.drarovik.main.audition;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.adapter.AuditionSubAdapter;
import com.drarovik.main.adapter.AuditionTypeAdapter;
import com.drarovik.main.dialog.AuditionDialog;
import com.drarovik.main.event.AuditionTypeState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AuditionDetailsResult;
import com.drarovik.main.retrofit.result.AuditionTypeResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.NonScrollGridView;
import com.drarovik.main.view.RichText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 详情页面
 */
@SuppressLint({"NewApi", "ValidFragment"}) public class AuditionDetailsFragment2 extends Fragment{
	
	private ImageView moreView,picView;
	private TextView nameView,priceView,classNumView,subNameView;
	private RichText descText;
	private LinearLayout moreLayout;
	// Replaced in onCreateView by the serialized copy whenever arguments exist, which includes
	// after the system recreates the fragment.
	private AuditionDetailsResult details = new AuditionDetailsResult();
	private String subName = "";
	// typeIndex and subIndex stay -1 until a choice is confirmed or reported by an event. With -1
	// the dialog opens on the first type's subs, and no type or sub is highlighted.
	private int typeIndex = -1;
	private int subIndex = -1;
	// Filled only by auditionEvent. Each event with a non-empty list appends to it, so after two
	// such events both lists' entries are here. The dialog opens only while this list has entries.
	private List<AuditionTypeResult> types = new ArrayList<AuditionTypeResult>();
	// One list shared with the dialog's sub adapter. It is cleared and refilled in place when the
	// dialog opens and whenever a type is tapped.
	private List<AuditionTypeResult.Sub> subTypes = new ArrayList<AuditionTypeResult.Sub>();
	// The details are kept in the arguments too, so a fragment the system recreates through the
	// no-argument constructor reads them back in onCreateView.
	public AuditionDetailsFragment2() {
	}

	public AuditionDetailsFragment2(AuditionDetailsResult details) {
		this.details = details;
		Bundle args = new Bundle();
		args.putSerializable("details", details);
		setArguments(args);
	}
	/**
	 * 选择班级类型信息
	 * @param event 选择结果
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void auditionEvent(AuditionTypeState event) {
		// A failed event still adds its type list below, but it leaves the current choice and the
		// label as they are.
		if (event.success) {
			subName = event.message;
			typeIndex = event.selectedId;
			subIndex = event.selectedIndex;
			subNameView.setText(subName);
		}
		if (event.types.size() > 0) {
			types.addAll(event.types);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			details = (AuditionDetailsResult) getArguments().getSerializable("details");
		}
		// The check stops a second onCreateView on the same instance from registering twice.
		// onDestroyView undoes the registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		View view = inflater.inflate(R.layout.layout_details, container, false);
		moreView = (ImageView) view.findViewById(R.id.iv_more);
		picView = (ImageView) view.findViewById(R.id.iv_pic);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		priceView = (TextView) view.findViewById(R.id.tv_price);
		classNumView = (TextView) view.findViewById(R.id.tv_class_num);
		subNameView = (TextView) view.findViewById(R.id.tv_sub_name);
		descText = (RichText) view.findViewById(R.id.tv_desc);
		//根据类型判断
		moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
		// Type "1" shows the arrow on the row. The click handler blocks only type "2", so other
		// types can open the dialog without the arrow.
		if ("1".equals(details.type)) {
			moreView.setVisibility(View.VISIBLE);
		}
		moreLayout.setOnClickListener(new ClickListener() {
			
			@Override
			public void onViewClick(View v) {
				// Type "2" never opens the dialog. Any other type opens it only once types has
				// entries; before that the tap does nothing.
				if ("2".equals(details.type)) {
					ToastUtil.show("套餐才可选择！");
				} else if (types.size() > 0) {
					//弹出dialog选择班级
					final AuditionDialog dialog = new AuditionDialog(getActivity());
					dialog.show();
					// Single-element arrays let the anonymous listeners change these values, since
					// captured locals must be final. They hold the choice made in this dialog,
					// starting from the current type, until it is confirmed.
					final int[] subPos = {-1};
					final int[] typePos = {typeIndex};
					final String[] scidHolder = {""};
					//班级类型显示
					NonScrollGridView typeView = (NonScrollGridView) dialog.findViewById(R.id.gv_banji_type);
					typeView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					final AuditionTypeAdapter typeAdapter = new AuditionTypeAdapter(getActivity(), types);
					typeView.setAdapter(typeAdapter);
					//班级子类型显示
					NonScrollGridView subView = (NonScrollGridView) dialog.findViewById(R.id.gv_sub);
					subView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					if (subTypes.size() > 0) {
						subTypes.clear();
					}
					// The row opens nothing until a type list has arrived, so types.get(0) has an
					// entry.
					if (typeIndex >= 0) {
						// Seeds the sub grid from the confirmed type, or from the first type when
						// none is confirmed. For example, with typeIndex 1 the grid shows
						// types.get(1).sub.
						subTypes.addAll(types.get(typeIndex).sub);
					} else {
						subTypes.addAll(types.get(0).sub);
					}
					final AuditionSubAdapter subAdapter = new AuditionSubAdapter(getActivity(), subTypes);
					subView.setAdapter(subAdapter);
					if (subIndex >= 0) {
						subAdapter.setSelectedPosition(subIndex);
					}
					subView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							AuditionTypeResult.Sub sub = subTypes.get(position);
							// subName changes as soon as a sub is tapped, before confirmation, and
							// onSelect checks this value.
							subAdapter.setSelectedPosition(position);
							subName = sub.SubName;
							// typePos keeps the current type unless a type is tapped in this dialog.
							subPos[0] = position;
							scidHolder[0] = sub.SCID;
						}
					});
					if (typeIndex >= 0) {
						typeAdapter.setSelectedPosition(typeIndex);
					}
					typeView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AuditionTypeResult type = types.get(position);
							typeAdapter.setSelectedPosition(position);
							if (subTypes.size() > 0) {
								subTypes.clear();
							}
							subTypes.addAll(type.sub);
							// The adapter is handed the same list again and then notified, so the
							// grid redraws with the newly tapped type's subs.
							subAdapter.setItems(subTypes);
							subAdapter.notifyDataSetChanged();
							typePos[0] = position;
						}
					});
					//dialog位置
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setGravity(Gravity.BOTTOM); 
					WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值 
					WindowManager windowManager = dialogWindow.getWindowManager();
					// The display width combined with bottom gravity makes the dialog a full-width
					// sheet at the bottom of the screen.
					lp.width = windowManager.getDefaultDisplay().getWidth();
		            dialogWindow.setAttributes(lp);
					// The back key does not close the dialog; only the select and cancel callbacks
					// dismiss it.
					dialog.setCancelable(false);
					dialog.setListener(new AuditionDialog.AuditionListener() {
						
						@Override
						public void onSelect() {
							//判断是否选择
							// Without a subject picked in this dialog the earlier choice stays and
							// the dialog just closes.
							if (subPos[0] < 0 && !"".equals(subName)) {
								dialog.dismiss();
								return;
							}
							// For example, a sub tapped in this dialog sets subPos and subName, so
							// this branch stores both positions and posts them. If nothing was
							// tapped and there was no earlier name, subName is empty and the toast
							// asks for a course.
							if (!"".equals(subName)) {
								subNameView.setText(subName);
								subIndex = subPos[0];
								typeIndex = typePos[0];
								AuditionTypeState state = new AuditionTypeState();
								state.success = true;
								state.message = subName;
								// selectedIndex and selectedId are the fields auditionEvent reads
								// back into subIndex and typeIndex. selectedName carries the
								// tapped sub's SCID.
								state.selectedIndex = subPos[0];
								state.selectedId = typePos[0];
								state.selectedName = scidHolder[0];
								// The fragment is still registered, so it receives this event too,
								// and its handler sets the same values again.
								EventBus.getDefault().post(state);
								dialog.dismiss();
							} else {
								ToastUtil.show("请选择课程！");
							}
						}
						@Override
						public void onCancel() {
							dialog.dismiss();
						}
					});
				}
			}
		});
		//判断类型
		if ("2".equals(details.type)) {
			classNumView.setVisibility(View.GONE);
			//显示SCName
			if (!"".equals(details.SCName)) {
				subNameView.setText(details.SCName);
			} else {
				subNameView.setText("");
			}
		} else {
			subNameView.setText("未选择");
		}
		if (!StringUtils2.isEmpty(details.Desc)) {
			// Html.fromHtml followed by toString strips the markup to plain text before the text
			// reaches RichText.
			descText.setRichText(Html.fromHtml(details.Desc).toString());
		} else {
			descText.setText("");
		}
		//加载图片
		Glide.with(getActivity())
			.load(details.PicPath)//图片路径
			.diskCacheStrategy(DiskCacheStrategy.ALL)//缓存所有图片，包括原始图和最终图
			.placeholder(R.drawable.holder_pic_shop_deta)
			.into(picView);//显示的IMAGVIEW
		//设置名称
		nameView.setText(details.SCName);
		priceView.setText("￥ " + details.Price);
		//判断课时
		if (!StringUtils2.isEmpty(details.ClassNum)) {
			classNumView.setVisibility(View.VISIBLE);
			classNumView.setText("课时: " + details.ClassNum);
		} else {
			classNumView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering together with the view keeps events from reaching views that are gone. The
		// next onCreateView registers again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
