/*
 * Binds map-backed canteen items into rows showing a name, an uppercased group label and a check
 * mark. Rows come from setList. The chosen shops come from the constructor or from setItemCheck,
 * and a row is checked when its "shopId" equals one of theirs. A label shows only where "key"
 * changes from the previous row, so items should arrive grouped by key.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdCanteenItemList extends RecyclerView.Adapter<AdCanteenItemList.ViewHolder> {

    Context context;
    /**
     * selectedShopList may be null, which leaves every row unchecked.
     */
    List<Map> list,selectedShopList;
    View.OnClickListener click;
    public int pos;

    public AdCanteenItemList(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }
    public AdCanteenItemList(Context context,List<Map> selectedShopList) {
        this.context = context;
        list = new ArrayList<>();
        this.selectedShopList=selectedShopList;
    }


    public List<Map> getList() {
        return list;
    }

    /**
     * Keeps the passed list by reference and redraws every row. Null is accepted, and getItemCount
     * then reports zero.
     */
    public void setList(List<Map> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public Map getItem(int position) {
        return list.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_canteen_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Map item = getItem(position);
        String labelCur = Utils.getText(item, "key");
        boolean show;

        holder.tvLabel.setText(Utils.getText(item, "key").toUpperCase());
        holder.tv.setText(Utils.getText(item, "name"));
        // Mark the item as checked when its shop is in the selected shop list
        if (selectedShopList!=null&&selectedShopList.size()>0){
            // Stops at the first matching shop; if none match, the last pass clears the row. For
            // shops [7, 9], a row of shop 9 is checked on the second pass, and a row of shop 3 is
            // cleared on that same pass. Both outcomes are set explicitly because a recycled
            // holder keeps the previous row's state.
            for (int i = 0; i < selectedShopList.size(); i++) {
                if (selectedShopList.get(i).get("shopId").equals(Utils.getText(item,"shopId"))){
                    holder.itemView.setSelected (true);
                    holder.chkShop.setVisibility(View.VISIBLE);
                    break;
                }else if (i==selectedShopList.size()-1){
                    holder.itemView.setSelected (false);
                    holder.chkShop.setVisibility(View.GONE);
                    break;

                }
            }

        }else {
            holder.itemView.setSelected (false);
            holder.chkShop.setVisibility(View.GONE);
        }

        // Show the group label only for the first item of each key
        if (position==0){
            show=true;
        }else {
            // Compares with the previous row's key. For keys A, A, B, the label and divider show
            // at rows 0 and 2 and hide at row 1.
            String labelPre = Utils.getText(getItem(position - 1), "key");
            show = !labelCur.equals(labelPre);
        }

        holder.tvLabel.setVisibility(show ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(show ? View.VISIBLE : View.GONE);

        // The listener is attached only if setOnItemClick ran before binding. The tag gives the
        // shared listener the row index.
        if (click != null) {
            holder.itemView.setTag(R.id.item_pos, position);
            holder.itemView.setOnClickListener(click);
        }
    }
    /**
     * Swaps the chosen shops without notifying the adapter, so rows reflect the new list only when
     * they are next bound.
     */
    public void setItemCheck(List<Map> selectedShopList) {
        this.selectedShopList=selectedShopList;
    }

    public void setOnItemClick(View.OnClickListener click) {
        this.click = click;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View line;
        private ImageView iv,chkShop;
        private TextView tv, tvLabel;

        public ViewHolder(View view) {
            super(view);
            line = view.findViewById(R.id.line);
            iv = view.findViewById(R.id.iv);
            tv = view.findViewById(R.id.tv);
            tvLabel = view.findViewById(R.id.tvLabel);
            chkShop = view.findViewById(R.id.chkShop);

        }
    }
}
