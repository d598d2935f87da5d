/*
 * Renders a list of label strings as rows and highlights each row whose text matches the label
 * paired with the account type stored under "accountType" in the "RiderCookie" preferences.
 * onCreateViewHolder inflates a row, and onBindViewHolder sets its text and chooses highlighted or
 * plain styling. A tap on a row's root forwards that view and the row's current layout position to
 * the listener registered through setOnItemClickListener.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.util.Log;

import java.util.List;

public class RiderBusinessAdapter extends RecyclerView.Adapter<RiderBusinessAdapter.ViewHolder> {
    /**
     * The constructor assigns the caller's list without copying it, so getItemCount and binding
     * see whatever the list holds at that moment.
     */
    private List<String> mList;
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Read again on every bind, so a changed account type shows up the next time a row is bound.
     */
    private SharedPreferences sharedPreferences;


    public RiderBusinessAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
        sharedPreferences = context.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }


    /**
     * Register this before rows can be tapped, because the row click handler calls the listener
     * without checking for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rider_business, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Context.getColor(int) needs API 23, which this annotation records.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.item_rider_business_tv.setText(mList.get(position));
        Log.i("tyy1210",sharedPreferences.getString("accountType","1"));
        // Each stored type ("1", "0", "2") is paired with one label literal, and a row is
        // highlighted only when both match. For example, a stored "0" highlights only rows whose
        // text equals the second literal. A missing key defaults to "1".
        if (sharedPreferences.getString("accountType","1").equals("1") && mList.get(position).equals("配送骑手")) {
            holder.item_rider_business_tv.setTextColor(mContext.getColor(R.color.colorPrimary));
            holder.item_rider_business_iv.setVisibility(View.VISIBLE);
        } else if (sharedPreferences.getString("accountType","1").equals("0") && mList.get(position).equals("末端配送")) {
            holder.item_rider_business_tv.setTextColor(mContext.getColor(R.color.colorPrimary));
            holder.item_rider_business_iv.setVisibility(View.VISIBLE);
        }else if (sharedPreferences.getString("accountType","1").equals("2") && mList.get(position).equals("分餐员")) {
            holder.item_rider_business_tv.setTextColor(mContext.getColor(R.color.colorPrimary));
            holder.item_rider_business_iv.setVisibility(View.VISIBLE);
        } else {
            // Resetting both colour and icon is required because recycled holders otherwise keep
            // the highlight from the row they last showed.
            holder.item_rider_business_tv.setTextColor(mContext.getColor(R.color.colorBlack));
            holder.item_rider_business_iv.setVisibility(View.GONE);
        }
        holder.item_rider_business_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The position is read at click time instead of capturing the bind-time
                    // position, so the index stays correct after items shift without a rebind.
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.item_rider_business_root, layoutPosition);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item_rider_business_root;
        private ImageView item_rider_business_iv;
        private TextView item_rider_business_tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_rider_business_root = itemView.findViewById(R.id.item_rider_business_root);
            item_rider_business_tv = itemView.findViewById(R.id.item_rider_business_tv);
            item_rider_business_iv = itemView.findViewById(R.id.item_rider_business_iv);
        }
    }


    /**
     * Receives the clicked root view and its layout position within the adapter.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    private void showDialog(Context context, String message) {
    }


}
