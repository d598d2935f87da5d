/*
 * Shows canteen names as rows. Each map carries a "name" and a Boolean "selected" flag, which
 * drives a tick icon and the row's selected state. The owner replaces the data with setList and
 * handles taps through one shared listener that reads the row index from the view's tag.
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

public class AdCanteenList extends RecyclerView.Adapter<AdCanteenList.ViewHolder> {

    Context context;
    List<Map> list;
    View.OnClickListener click;
    public int pos;

    public AdCanteenList(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public List<Map> getList() {
        return list;
    }

    /**
     * A null list becomes an empty one, so later reads of list never see null.
     */
    public void setList(List<Map> list) {
        this.list = list == null ? new ArrayList<Map>() : list;
        notifyDataSetChanged();
    }

    public Map getItem(int position) {
        return list.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_canteen_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Map item = getItem(position);

        holder.tv.setText(Utils.getText(item, "name"));
        // Unboxes the flag directly, so every item map must hold a non-null Boolean under
        // "selected".
        boolean selected = (Boolean) item.get("selected");
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or not
        // a row is ticked.
        holder.iv.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setSelected(selected);

        if (click != null) {
            // Stores the position so the shared listener can pass it to getItem. This is set only
            // when setOnItemClick came before binding.
            holder.itemView.setTag(R.id.item_pos, position);
            holder.itemView.setOnClickListener(click);
        }
    }

    public void setOnItemClick(View.OnClickListener click) {
        this.click = click;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView tv;

        public ViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.iv);
            tv = view.findViewById(R.id.tv);
        }
    }
}
