/*
 * Binds a list of AuditionScidResult.Old entries to rows showing a name, a formatted duration, a
 * teacher and an icon, and tracks one selected row by index. getView reuses a ViewHolder kept in
 * the row's tag, fills the text, then picks the background, icon and name color from allFree, the
 * item's FreeTF flag and selectedPosition. Tapping the icon of another playable row makes it the
 * selected row and calls notifyDataSetChanged, so every visible row is redrawn with the new
 * highlight. setSelectedPosition also changes the selection but does not refresh the list.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AuditionScidResult;
import com.drarovik.main.retrofit.result.PlayRecord;
import com.drarovik.main.utils.DurationFormatter;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class AuditionAdapter extends BaseAdapter {
    /**
     * Static, so this one list is shared by every instance of this adapter and its subclasses.
     */
    protected static List<PlayRecord> playRecords = new ArrayList<>();
    /**
     * Teacher name shown for rows whose own TeacherName is empty.
     */
    private String defaultTeacher = "";
    /**
     * When true, rows are drawn as playable whatever their FreeTF value.
     */
    private boolean allFree = false;
    /**
     * -1 means no row is selected; while it is -1 no row gets the play icon or a listener on its
     * icon.
     */
    private int selectedPosition = -1;

    /**
     * Leaves selectedPosition at -1 and allFree false.
     */
    public AuditionAdapter(Context context, List<AuditionScidResult.Old> auditions,String teacher) {
        this.context = context;
        this.auditions = auditions;
        this.defaultTeacher = teacher;
    }

    public boolean isAllFree() {
        return allFree;
    }

    public AuditionAdapter(Context context, List<AuditionScidResult.Old> auditions, String teacher, int selectedPosition, boolean allFree) {
        this.context = context;
        this.auditions = auditions;
        this.defaultTeacher = teacher;
        this.selectedPosition = selectedPosition;
        this.allFree = allFree;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list to show the change.
     */
    public void setSelectedPosition(int pos){
        this.selectedPosition = pos;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return auditions == null ? 0 : auditions.size();
    }

    @Override
    public Object getItem(int position) {
        return auditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AuditionScidResult.Old item = auditions.get(position);
        ViewHolder holder = null;
        // The first use of a row inflates the layout and caches its child views in a holder stored
        // as the tag; a recycled row takes the holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_audition_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.teacherView = (TextView) convertView.findViewById(R.id.tv_teach);
            holder.iconView = (ImageView) convertView.findViewById(R.id.is_play);
            holder.layoutView = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row drops the icon listener of the position it showed before.
        holder.iconView.setOnClickListener(null);
        holder.iconView.setClickable(false);

        holder.nameView.setText(item.CnName);
        // TimeLen must hold a whole number, because Long.parseLong throws NumberFormatException on
        // null or non-numeric text.
        long timeLen = Long.parseLong(item.TimeLen);
        holder.timeView.setText(DurationFormatter.format(timeLen));
        // The item's own teacher comes first, then defaultTeacher; with neither, the view is made
        // INVISIBLE, so it keeps its space in the layout.
        if (!StringUtils2.isEmpty(item.TeacherName)) {
            holder.teacherView.setVisibility(View.VISIBLE);
            holder.teacherView.setText("" + item.TeacherName);
        } else if (!StringUtils2.isEmpty(defaultTeacher)) {
            holder.teacherView.setVisibility(View.VISIBLE);
            holder.teacherView.setText("" + defaultTeacher);
        } else {
            holder.teacherView.setVisibility(View.INVISIBLE);
        }

        Log.i("position == number", position + "" + selectedPosition);
        // In allFree mode every row looks playable, but the click handler below still checks
        // FreeTF, so tapping a row whose FreeTF is not "1" does not move the selection.
        if(allFree){
            holder.layoutView.setBackgroundResource(R.color.white);
            holder.iconView.setImageResource(R.drawable.audition_icon);
            if (selectedPosition != -1) {
                // The selected row gets the play icon and a red name and no icon listener, so
                // tapping the current row does nothing.
                if (position == selectedPosition) {
                    holder.iconView.setImageResource(R.drawable.play);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.red1));
                } else {
                    holder.iconView.setImageResource(R.drawable.audition_icon);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.black_back));
                    holder.iconView.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Example: selectedPosition is 2 and the user taps row 5, whose FreeTF
                            // is "1"; selectedPosition becomes 5 and the refresh gives row 5 the
                            // play icon while row 2 goes back to the audition icon.
                            if ("1".equals(item.FreeTF) && selectedPosition != position) {
                                selectedPosition = position;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }else{
            // Outside allFree mode, FreeTF "1" marks a playable row and "0" a locked one; any
            // other value leaves the background and icon as the recycled view last had them.
            if ("1".equals(item.FreeTF)) {
                holder.layoutView.setBackgroundResource(R.color.white);
                holder.iconView.setImageResource(R.drawable.audition_icon);
                if (selectedPosition != -1) {
                    if (position == selectedPosition) {
                        holder.iconView.setImageResource(R.drawable.play);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.red1));
                    } else {
                        holder.iconView.setImageResource(R.drawable.audition_icon);
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.black_back));
                        holder.iconView.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                if ("1".equals(item.FreeTF) && selectedPosition != position) {
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            } else if ("0".equals(item.FreeTF)) {
                // Locked rows get a white3 background and a lock icon, and no listener, since the
                // icon listener was cleared above.
                holder.layoutView.setBackgroundResource(R.color.white3);
                holder.iconView.setImageResource(R.drawable.lockthe);
            }
        }
        return convertView;
    }

    private List<AuditionScidResult.Old> auditions;
    private Context context;

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView teacherView;
        ImageView iconView;
        LinearLayout layoutView;
    }
}
