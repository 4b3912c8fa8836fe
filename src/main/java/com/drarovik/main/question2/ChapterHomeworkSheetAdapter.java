/*
 * Lists the questions of an answer sheet as numbered cells, one per item, reusing recycled cells
 * through a view holder kept in each cell's tag. Each cell gets style1 with white text or style3
 * with black_back text, decided by the item's own select flag or, for type "6" items, by their
 * children's flags; the cell at selectedPosition is then restyled with style2.
 */
package com.drarovik.main.question2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.List;

/**
 * 答题卡列表Adapter
 */
public class ChapterHomeworkSheetAdapter extends BaseAdapter {
    private Context context;
    /**
     * No method here changes it, so highlighting a different cell takes a new adapter.
     */
    private int selectedPosition;
    private List<ChapterHomeworkResult> items;

    public ChapterHomeworkSheetAdapter(Context context, List<ChapterHomeworkResult> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ChapterHomeworkResult paperResult = items.get(position);
        // A recycled cell carries its holder in its tag, so the TextView lookup happens once per
        // inflated cell.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topic_sheet_item, null);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For a group question the cell uses style1 only when it has children and none of them has
        // select flag "1"; null or empty children give style3.
        if("6".equals(paperResult.type)){
            boolean isSelect = false;
            if(paperResult.children!=null && paperResult.children.size()>0){
                isSelect = hasNoChildSelected(paperResult.children);
            }
            if (isSelect) {
                viewHolder.numberText.setBackgroundResource(R.drawable.chapter_sheet_style1);
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.numberText.setBackgroundResource(R.drawable.chapter_sheet_style3);
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.black_back));
            }
        }else {
            // Other questions use style1 exactly when their own flag is "0"; any other value, null
            // included, gives style3.
            if ("0".equals(paperResult.getIsSelect())) {
                viewHolder.numberText.setBackgroundResource(R.drawable.chapter_sheet_style1);
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.numberText.setBackgroundResource(R.drawable.chapter_sheet_style3);
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.black_back));
            }
        }
        // Runs after the style choice, so the current question's highlight wins over either state.
        if (selectedPosition == position) {
            viewHolder.numberText.setBackgroundResource(R.drawable.chapter_sheet_style2);
            viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Cells are numbered from 1, so position 0 shows "1".
        viewHolder.numberText.setText((position + 1) + "");
        return convertView;
    }

    class ViewHolder {
        TextView numberText;
    }

    /**
     * Returns false at the first child whose flag is "1", true otherwise; for example flags
     * "0","1" give false, and an empty list gives true.
     */
    private boolean hasNoChildSelected(List<ChapterHomeworkResult.Children> children){
        for(ChapterHomeworkResult.Children c : children){
            if("1".equals(c.getIsSelect())){
                return false;
            }
        }
        return true;
    }
}
