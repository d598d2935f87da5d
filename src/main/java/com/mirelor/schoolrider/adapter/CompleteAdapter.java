/*
 * Lists completed deliveries from TerminalListBean, one row per entry with order number, rider or
 * shop name, masked phone numbers, delivery address and completion time. Each value is read
 * through the chain of distribution, order and their nested beans, so every entry needs a non-null
 * distribution and order. Taps on a row's root layout go to an OnItemClickLitener registered by
 * the owner, along with the holder's current adapter position.
 */
package com.mirelor.schoolrider.adapter;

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
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.StringUtils;

import java.util.List;

public class CompleteAdapter extends RecyclerView.Adapter<CompleteAdapter.ViewHolder> {


    /**
     * Callback for row taps. The view is the row's root layout, and the position is the holder's
     * adapter position at tap time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }

    private OnItemClickLitener mOnItemClickLitener;


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private Context mContext;
    private List<TerminalListBean.DataBean> mList;
    /**
     * Last bound entry, reassigned at the start of every bind.
     */
    private TerminalListBean.DataBean data;
    private SharedPreferences sharedPreferences;

    public CompleteAdapter(Context context, List<TerminalListBean.DataBean> list) {
        mContext = context;
        mList = list;
        sharedPreferences = context.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_build_complete_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CompleteAdapter.ViewHolder holder, int position) {
        data = mList.get(position);
        holder.shop_order_number_tv.setText("订单编号："+data.getDistribution().getOrder().getOrderNumber());
        // A rider with a non-empty nickname is shown as "骑手-" (rider) plus the nickname. Otherwise
        // the shop's name is shown.
        if (data.getDistribution().getOrder().getRiderAccount()!=null&&!StringUtils.isEmpty(data.getDistribution().getOrder().getRiderAccount().getNickname())){
            holder.complete_rider_tv.setText("骑手-"+data.getDistribution().getOrder().getRiderAccount().getNickname());
        }else {
            holder.complete_rider_tv.setText(""+data.getDistribution().getOrder().getShop().getName());
        }
        if (data.getDistribution().getOrder().getRiderAccount() != null) {
            // Masks the middle four digits of any eleven-digit run, so 13812345678 becomes
            // 138****5678. Any rider account present must carry a non-null phone.
            holder.complete_rider_phone_tv.setText(""+data.getDistribution().getOrder().getRiderAccount().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            holder.complete_rider_phone_tv.setText("");
        }
        // Prefers the first meal receipt, showing meal point and address joined with no separator.
        // Otherwise it falls back to the first order receipt, so that list must then hold at least
        // one entry.
        if (data.getDistribution().getOrder().getMealOrderReceiptInfoList() != null && data.getDistribution().getOrder().getMealOrderReceiptInfoList().size() > 0) {
            holder.complete_address_tv.setText(data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
            // Name and masked phone are separated by two spaces, and the same eleven-digit masking
            // applies.
            holder.complete_address_phone_tv.setText(data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getName() + "  " + data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

        } else {
            holder.complete_address_tv.setText(""+data.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getAddress());
            holder.complete_address_phone_tv.setText(data.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getName() + "  " + data.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
        // The completion date is shown exactly as the bean returns it.
        holder.complete_time_tv.setText(data.getCompleteDate());
        // A fresh listener replaces any earlier one on each bind. It reads getAdapterPosition when
        // tapped, so the index stays current after rows move without being rebound. Nothing fires
        // while no listener is registered.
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
        // There is no null check, so the list passed to the constructor must be non-null.
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item_complete_root;//全部布局

        private TextView shop_order_number_tv;//店铺订单编号
        private TextView complete_rider_tv;//骑手名或商家名
        private TextView complete_rider_phone_tv;//骑手电话

        private TextView complete_address_tv;//收货人地址
        private TextView complete_address_phone_tv;//收货人信息

        private TextView contact_user_btn;//联系顾客
        private TextView confirm_send_btn;//确认送达

        private TextView shop_order_state_tv;//订单状态
        private TextView complete_time_tv;

        public ViewHolder(View itemView) {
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
    private void showDialog(Context context,String s) {

    }

}
