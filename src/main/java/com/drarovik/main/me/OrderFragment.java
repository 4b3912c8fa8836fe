/*
 * Shows an order's purchased courses as an expandable list with up to two groups, package classes
 * and single-subject classes. onCreateView reads the order list given to the constructor and
 * rebuilds the groups list and childrenMap from it. It hands both to ExpandableCourseAdapter,
 * expands every group, and switches between the course list and an empty-cart layout. The
 * child-click listener also reads groups and childrenMap to find a course's detail id, then opens
 * OrderDetailsAct with it.
 */
package com.drarovik.main.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.drarovik.main.adapter.ExpandableCourseAdapter;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.ProductItem;
import com.drarovik.main.retrofit.StoreInfo;
import com.drarovik.main.retrofit.result.OrdersListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>description：订单班级列表</p>
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class OrderFragment extends Fragment {

	private List<StoreInfo> groups = new ArrayList<>();
	// Maps a group's id to its course rows; each group added in onCreateView gets exactly one
	// entry here.
	private Map<String, List<ProductItem>> childrenMap = new HashMap<>();
	private ExpandableCourseAdapter adapter;
	private ExpandableListView courseList;
	private LinearLayout emptyLayout;
	private View rootView;
	private List<OrdersListResult> orders = new ArrayList<>();
	// Keeps the caller's list itself, not a copy, so onCreateView sees whatever that list holds
	// when the view is built.
	public OrderFragment(List<OrdersListResult> order) {
		this.orders = order;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_order_switch,
				null);
		courseList=(ExpandableListView) rootView.findViewById(R.id.list_courses);
		emptyLayout=(LinearLayout)rootView.findViewById(R.id.layout_empty_shopcart);
		// The pager reuses this fragment after a reload, so the view is built again from the list.
		groups.clear();
		childrenMap.clear();
		if(orders.size()>1){
			// Only the element at index 1 (the purchased courses) is read; a list without it shows
			// the empty view.
			if(orders.get(1).taocan!=null || orders.get(1).classs!=null) {
				if (orders.get(1).taocan != null) {//套餐班级
					List<ProductItem> allNormal = new ArrayList<>();
					groups.add(new StoreInfo("0", "套餐班级"));
					for (int j = 0; j < orders.get(1).taocan.size(); j++) {
						// Row ids join the group prefix and the loop index, so the third package
						// course gets the id "0-2".
						allNormal.add(new ProductItem("0-" + j, orders.get(1).taocan.get(j).proname, Double.valueOf(orders.get(1).taocan.get(j).price),
								orders.get(1).taocan.get(j).picpath,orders.get(1).taocan.get(j).detailid,orders.get(1).taocan.get(j).classnum,orders.get(1).taocan.get(j).EndDate));
					}
					childrenMap.put(groups.get(0).getId(), allNormal);
				}
				if (orders.get(1).classs != null) {//单科班级
					List<ProductItem> allPrivate = new ArrayList<>();
					groups.add(new StoreInfo("1", "单科班级"));
					for (int j = 0; j < orders.get(1).classs.size(); j++) {
						allPrivate.add(new ProductItem("1-" + j, orders.get(1).classs.get(j).proname, Double.valueOf(orders.get(1).classs.get(j).price),
								orders.get(1).classs.get(j).picpath,orders.get(1).classs.get(j).detailid,orders.get(1).classs.get(j).classnum,orders.get(1).classs.get(j).EndDate));
					}
					// With both groups present, the single-subject group sits at index 1. Without
					// package classes it is the only group, at index 0. Either way the list is
					// keyed by the group that was just added.
					if (orders.get(1).taocan != null) {
						childrenMap.put(groups.get(1).getId(), allPrivate);
					} else {
						childrenMap.put(groups.get(0).getId(), allPrivate);
					}
				}
				courseList.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}else{
				courseList.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}else{
			courseList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// The adapter is built even when nothing was found; groups is then empty and the list has
		// no rows.
		adapter = new ExpandableCourseAdapter(groups, childrenMap, getActivity());
		courseList.setGroupIndicator(null);//去掉默认箭头
		courseList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {//点击展开
			
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		courseList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {//点击收齐
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
		courseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {//子条目点击事件
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				 // Finds the tapped course through its group's id in childrenMap, so it depends on
				 // the keys put above. The course's detail id goes to OrderDetailsAct under the
				 // "detailid" extra. Returning true marks the click as handled.
				 String detailid= childrenMap.get(groups.get(groupPosition).getId()).get(childPosition).getDetailId();
				Log.d("OrderFragment","点击子组件..."+detailid);
				 Intent intent=new Intent(getActivity(),OrderDetailsAct.class);
				intent.putExtra("detailid", detailid);
				startActivity(intent);
				return true;
			}
		});
		courseList.setAdapter(adapter);
		// Every group starts expanded, so all courses are visible without a tap.
		for (int i = 0; i <adapter.getGroupCount(); i++) {
			courseList.expandGroup(i);
		}
		return rootView;
	}
	
	

}
