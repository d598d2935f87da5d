/*
 * Shows each completed distribution record as a row with its order number, a fixed completed
 * status, the pickup shop, the delivery address and the raw update date as completion time. The
 * address comes from the first campus receipt entry, else the first city receipt entry, else it is
 * blank. Taps on the call icon, the code icon and the row root reach one OnItemClickListener with
 * the holder's layout position. Those handlers are attached during binding only if a listener is
 * already set.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.StringUtils;

public class TodayOrderListAdapter extends RecyclerView.Adapter<TodayOrderListAdapter.ViewHolder> {
    private java.util.List<DistributionListBean.DataBean> mList;
    private android.content.Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private CheckDialog mCheckDialog;
    /**
     * Overwritten with the current item on each bind; the click handlers use the layout position,
     * not this field.
     */
    private DistributionListBean.DataBean data;
    private SharedPreferences sharedPreferences;

    public TodayOrderListAdapter(android.content.Context context, java.util.List<DistributionListBean.DataBean> list) {
        mContext = context;
        mList = list;
        sharedPreferences = mContext.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }

    public TodayOrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same completed-order layout, and RecyclerView attaches it later.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_today_order_list, parent, false);
        return new TodayOrderListAdapter.ViewHolder(view);
    }

    public void onBindViewHolder(final TodayOrderListAdapter.ViewHolder holder, final int position) {
        data = mList.get(position);
        // The icon is reset on each bind, so a recycled row always starts from the default image.
        holder.code_btn_iv.setImageResource(R.mipmap.code_icon);

        // The number comes from the record itself, while the shop and address fields below come
        // from its nested order, which must be non-null along with its shop.
        holder.order_number_tv.setText("订单编号：" + data.getShopOrderNumber());
        holder.delivery_state_tv.setText("已完成");
        // As with new tasks, the canteen name is added in parentheses only when a canteen exists
        // and its name is non-empty.
        if (data.getOrder().getShop().getCanteen() != null && !StringUtils.isEmpty(data.getOrder().getShop().getCanteen().getName())) {
            holder.take_shop_name_tv.setText(data.getOrder().getShop().getName() + "(" + data.getOrder().getShop().getCanteen().getName() + ")");
        } else {
            holder.take_shop_name_tv.setText("" + data.getOrder().getShop().getName());
        }
        holder.take_shop_summary_tv.setText("" + data.getOrder().getShop().getAddress());
        // Campus receipt info takes precedence over city receipt info. When both lists are null or
        // empty, the address view is cleared.
        if (null != data.getOrder().getMealOrderReceiptInfoList() && data.getOrder().getMealOrderReceiptInfoList().size() > 0) {
            //校区外卖地址
            holder.send_address_tv.setText(data.getOrder().getShop().getSchool().getName() + data.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
        } else if (null != data.getOrder().getOrderReceiptInfoList() && data.getOrder().getOrderReceiptInfoList().size() > 0) {
            //城市外卖地址
            holder.send_address_tv.setText(data.getOrder().getOrderReceiptInfoList().get(0).getProvince() + data.getOrder().getOrderReceiptInfoList().get(0).getCity() + data.getOrder().getOrderReceiptInfoList().get(0).getArea() + data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
        } else {
            holder.send_address_tv.setText("");
        }
        // The update date string is shown as returned, with no date formatting.
        holder.completion_time_tv.setText(data.getUpdateDate());
        // Call setOnItemClickListener before rows are bound. Rows bound while the listener is null
        // get no new handlers, and a listener set later reaches them only after they are rebound.
        if (mOnItemClickListener != null) {
            holder.call_btn_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at tap time, so it reflects where the row sits
                    // when tapped rather than the position it was bound at.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.call_btn_iv, pos);
                }
            });

            holder.code_btn_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.code_btn_iv, pos);
                }
            });


            holder.item_today_order_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.item_today_order_root, pos);
                }
            });
        }
    }

    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private android.widget.RelativeLayout item_today_order_root;
        //订单编号
        private TextView order_number_tv;
        //订单状态
        private TextView delivery_state_tv;
        //商铺名称
        private TextView take_shop_name_tv;
        //商铺地址
        private TextView take_shop_summary_tv;
        //送达地址
        private TextView send_address_tv;
        //完成时间
        private TextView completion_time_tv;
        private ImageView code_btn_iv;
        private ImageView call_btn_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            item_today_order_root = itemView.findViewById(R.id.item_today_order_root);
            order_number_tv = itemView.findViewById(R.id.order_number_tv);
            delivery_state_tv = itemView.findViewById(R.id.delivery_state_tv);
            take_shop_name_tv = itemView.findViewById(R.id.take_shop_name_tv);
            take_shop_summary_tv = itemView.findViewById(R.id.take_shop_summary_tv);
            send_address_tv = itemView.findViewById(R.id.send_address_tv);
            completion_time_tv = itemView.findViewById(R.id.completion_time_tv);
            code_btn_iv = itemView.findViewById(R.id.code_btn_iv);
            call_btn_iv = itemView.findViewById(R.id.call_btn_iv);
        }
    }

    /**
     * Takes effect only for rows bound after this call, since onBindViewHolder attaches handlers
     * only when the listener is non-null.
     */
    public void setOnItemClickListener(TodayOrderListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 条目点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
