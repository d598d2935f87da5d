/*
 * Lists new delivery tasks as cards in the item_new_order_list layout, filling each card from the
 * entry's order: shop order number, payment time, delivery fee, shop and canteen, destination
 * address and masked contact. onBindViewHolder also colours the card by how long ago the payment
 * was made. It switches the accept and call buttons according to the distributionMode value stored
 * in the RiderCookie preferences, and shows a label for delivery mode 4. Taps on the card, the
 * accept button and the call button all go to the one OnItemClickLitener, which tells them apart
 * by the view it receives.
 */
package com.mirelor.schoolrider.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.StringUtils;

import java.util.List;

public class NewTaskAdapter extends RecyclerView.Adapter<NewTaskAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept by reference; edits appear only after the caller notifies the
     * adapter.
     */
    private List<DistributionListBean.DataBean> mList;
    /**
     * Holds only the last bound entry; the delivery-mode check at the end of binding reads the
     * list again instead.
     */
    private DistributionListBean.DataBean data;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * distributionMode is read from these preferences on every bind, so a changed mode shows up as
     * rows are rebound.
     */
    private SharedPreferences sharedPreferences;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout new_task_root;
        private LinearLayout item_new_order_professional;
        private TextView shop_order_number_tv;
        private TextView delivery_fee_tv;
        private TextView take_shop_name_tv;
        private TextView take_shop_summary_tv;
        private TextView send_address_tv;
        private TextView new_task_confirm_accept_btn;
        private TextView new_task_delivery_time_tv;
        private TextView new_task_send_phone;
        private TextView new_task_call_btn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            new_task_root = itemView.findViewById(R.id.new_task_root);
            item_new_order_professional = itemView.findViewById(R.id.item_new_order_professional);
            shop_order_number_tv = itemView.findViewById(R.id.new_task_shop_order_number_tv);
            delivery_fee_tv = itemView.findViewById(R.id.new_task_delivery_fee_tv);
            take_shop_name_tv = itemView.findViewById(R.id.new_task_take_shop_name_tv);
            take_shop_summary_tv = itemView.findViewById(R.id.new_task_take_shop_summary_tv);
            send_address_tv = itemView.findViewById(R.id.new_task_send_address_tv);
            new_task_confirm_accept_btn = itemView.findViewById(R.id.new_task_confirm_accept_btn);
            new_task_delivery_time_tv = itemView.findViewById(R.id.new_task_delivery_time_tv);
            new_task_send_phone = itemView.findViewById(R.id.new_task_send_phone);
            new_task_call_btn = itemView.findViewById(R.id.new_task_call_btn);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public NewTaskAdapter(Context mContext, List<DistributionListBean.DataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // The preferences are opened once here, which requires a non-null context.
        this.sharedPreferences = mContext.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_order_list, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        data = mList.get(position);
        holder.shop_order_number_tv.setText("#" + data.getShopOrderNumber());
        // The empty-text branch is needed so that a recycled card does not keep another order's
        // time.
        if (!StringUtils.isEmpty(data.getOrder().getPaymentDate())) {
            // Keeps the eleven characters at indexes 5 through 15 of paymentDate. A value shorter
            // than 16 characters makes substring throw StringIndexOutOfBoundsException.
            holder.new_task_delivery_time_tv.setText(data.getOrder().getPaymentDate().substring(5, 16));
        } else {
            holder.new_task_delivery_time_tv.setText("");
        }
        holder.delivery_fee_tv.setText("¥" + data.getOrder().getDeliveryFee());
        // The canteen name is appended in parentheses only when a canteen exists and its name is
        // non-empty. Otherwise only the shop name is shown.
        if (data.getOrder().getShop().getCanteen() != null && !StringUtils.isEmpty(data.getOrder().getShop().getCanteen().getName())) {
            holder.take_shop_name_tv.setText(data.getOrder().getShop().getName() + "(" + data.getOrder().getShop().getCanteen().getName() + ")");
        } else {
            holder.take_shop_name_tv.setText("" + data.getOrder().getShop().getName());
        }

        holder.take_shop_summary_tv.setText("" + data.getOrder().getShop().getAddress());
        //其他配送服务
        if (data.getOrder().getOrderReceiptInfoList() != null && data.getOrder().getOrderReceiptInfoList().size() >= 1) {
            holder.send_address_tv.setText(data.getOrder().getOrderReceiptInfoList().get(0).getProvince() +
                    data.getOrder().getOrderReceiptInfoList().get(0).getCity() +
                    data.getOrder().getOrderReceiptInfoList().get(0).getArea() +
                    data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
            // Only a sex value of 1 gets the 先生 honorific; any other value, including 0, gets 女士.
            // Only the first character of the name is kept, so an empty name makes substring
            // throw.
            if (data.getOrder().getOrderReceiptInfoList().get(0).getSex() == 1) {
                holder.new_task_send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0, 1) + "先生  " + data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                holder.new_task_send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0, 1) + "女士  " + data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        } else {
            //外卖配送服务，优先使用收货信息中的学校名称，否则使用店铺所在学校
            if (data.getOrder().getMealOrderReceiptInfoList().get(0).getSchool() != null) {
                holder.send_address_tv.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getSchool().getName() + data.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
            } else {
                holder.send_address_tv.setText(data.getOrder().getShop().getSchool().getName() + data.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());

            }
            // Uses the same honorific rule and the same phone masking as the order-receipt branch
            // above, applied to the first meal receipt.
            if (data.getOrder().getMealOrderReceiptInfoList().get(0).getSex() == 1) {
                holder.new_task_send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0, 1) + "先生  " + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                holder.new_task_send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0, 1) + "女士  " + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        }
        //根据支付时间 超过30min 显示底色橙色  否则显示白色
        if (System.currentTimeMillis() - DateFormatUtils.str2Long(data.getOrder().getPaymentDate(), true) > 1800000L) {
            holder.new_task_root.setBackgroundResource(R.drawable.seach_all_radius_ffa99d_noline);
        } else {
            holder.new_task_root.setBackgroundResource(R.drawable.seach_all_radius_white_noline);
        }
        //根据配送模式设置按钮
        if (sharedPreferences.getInt("distributionMode", 1) == 1) {
            // A call-button listener set by an earlier bind stays attached, but it cannot be
            // tapped while the view is GONE.
            holder.new_task_call_btn.setVisibility(View.GONE);
            holder.new_task_confirm_accept_btn.setBackgroundResource(R.drawable.spec_all_radius_blue);
            holder.new_task_confirm_accept_btn.setText("接单");
        } else {
            holder.new_task_call_btn.setVisibility(View.VISIBLE);
            holder.new_task_call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(holder.new_task_call_btn, holder.getAdapterPosition());
                    }
                }
            });
            holder.new_task_confirm_accept_btn.setBackgroundResource(R.drawable.spec_all_radius_fe7360);
            holder.new_task_confirm_accept_btn.setText("确认取餐");
        }
        // Listeners are set anew on each bind and read getAdapterPosition at click time. They
        // report the current index, or NO_POSITION (-1) for a row that is being removed.
        holder.new_task_confirm_accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.new_task_confirm_accept_btn, holder.getAdapterPosition());
                }
            }
        });
        holder.new_task_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.new_task_root, holder.getAdapterPosition());
                }
            }
        });
        //是否为专业配送 根据配送模式展示专业配送关键字
        if (mList.get(position).getOrder().getDeliveryMode() == 4) {
            holder.item_new_order_professional.setVisibility(View.VISIBLE);
        } else {
            holder.item_new_order_professional.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list, which must not shrink between a
        // notify call and the bind it triggers.
        return mList.size();
    }

    private void showDialog(Context context, String message) {
    }

}
