/*
 * Binds completed split-delivery entries from a caller-owned list into rows of the
 * item_build_complete_list layout for a RecyclerView. RecyclerView calls onCreateViewHolder to
 * inflate a row and cache its views in a ViewHolder, then calls onBindViewHolder to fill that row
 * from the entry's order. Each row shows the order number, the shop name, masked phone numbers,
 * the first receipt address and the update time. A tap on a row's root goes to the listener
 * registered through setOnItemClickLitener, together with the row's current adapter position.
 */
package com.mirelor.schoolrider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;

import java.util.List;

public class CompleteSplitAdapter extends RecyclerView.Adapter<CompleteSplitAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is stored as given, not copied, so changes to it reach the screen only
     * after the caller notifies the adapter.
     */
    private List<SplitDistributionListBean.DataBean> mList;
    /**
     * Holds only the entry bound most recently, because onBindViewHolder overwrites it on every
     * call.
     */
    private SplitDistributionListBean.DataBean data;
    /**
     * May stay null; row taps are then ignored.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private SharedPreferences sharedPreferences;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item_complete_root;
        private TextView shop_order_number_tv;
        private TextView complete_rider_tv;
        private TextView complete_rider_phone_tv;
        private TextView complete_address_tv;
        private TextView complete_address_phone_tv;
        private TextView contact_user_btn;
        private TextView confirm_send_btn;
        private TextView shop_order_state_tv;
        private TextView complete_time_tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_complete_root = itemView.findViewById(R.id.item_complete_root);
            shop_order_number_tv = itemView.findViewById(R.id.shop_order_number_tv);
            complete_rider_tv = itemView.findViewById(R.id.complete_rider_tv);
            complete_rider_phone_tv = itemView.findViewById(R.id.complete_rider_phone_tv);
            complete_address_tv = itemView.findViewById(R.id.complete_address_tv);
            complete_address_phone_tv = itemView.findViewById(R.id.complete_address_phone_tv);
            contact_user_btn = itemView.findViewById(R.id.contact_user_btn);
            confirm_send_btn = itemView.findViewById(R.id.confirm_send_btn);
            shop_order_state_tv = itemView.findViewById(R.id.shop_order_state_tv);
            complete_time_tv = itemView.findViewById(R.id.complete_time_tv);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    /**
     * The context is used both to inflate rows and to open the RiderCookie preferences, so it must
     * be non-null.
     */
    public CompleteSplitAdapter(Context mContext, List<SplitDistributionListBean.DataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.sharedPreferences = mContext.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_build_complete_list, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Every entry needs a non-null order, and that order needs a non-null shop, or the chained
        // getters below throw a NullPointerException.
        data = mList.get(position);
        holder.shop_order_number_tv.setText("订单编号：" + data.getOrder().getOrderNumber());
        // String concatenation turns a null shop name into the text null instead of throwing.
        holder.complete_rider_tv.setText("" + data.getOrder().getShop().getName());
        // The regex masks the middle four digits of any run of eleven digits, so 13812345678
        // becomes 138****5678; a number with fewer than eleven consecutive digits passes through
        // unchanged. getPhone() must be non-null because replaceAll is called on it.
        holder.complete_rider_phone_tv.setText("" + data.getOrder().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // The meal receipt list takes precedence and the order receipt list is the fallback. When
        // both are null or empty, the two address views are cleared.
        if (data.getOrder().getMealOrderReceiptInfoList() != null && data.getOrder().getMealOrderReceiptInfoList().size() > 0) {
            holder.complete_address_tv.setText("" + data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
            // The receiver name and the masked phone are joined by two spaces, and the same
            // eleven-digit masking applies.
            holder.complete_address_phone_tv.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName() + "  " + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            if (data.getOrder().getOrderReceiptInfoList() != null && data.getOrder().getOrderReceiptInfoList().size() > 0) {
                holder.complete_address_tv.setText("" + data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
                holder.complete_address_phone_tv.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName() + "  " + data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                // Both views have to be cleared because rows are recycled and would otherwise keep
                // the previous entry's address.
                holder.complete_address_tv.setText("");
                holder.complete_address_phone_tv.setText("");
            }
        }
        holder.complete_time_tv.setText(data.getUpdateDate());

        // A fresh listener replaces the old one on every bind. getAdapterPosition is read at click
        // time rather than capturing position, so the index stays correct after items move. While
        // a row is being removed it returns RecyclerView.NO_POSITION (-1).
        holder.item_complete_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.item_complete_root, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads its size from the same list that binding indexes into, so the count and the bound
        // rows agree only if the list changes together with notify calls.
        return mList.size();
    }

    private void showDialog(Context context, String message) {
    }

}
