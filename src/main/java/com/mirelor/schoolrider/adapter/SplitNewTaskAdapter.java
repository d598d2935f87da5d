/*
 * Binds each split-distribution task to a new-order card showing the order number, payment time,
 * fee and pickup shop, plus the recipient address, a name initial and a masked phone. The
 * recipient details come from the first campus receipt entry or, failing that, the first city
 * receipt entry. The card background switches to the highlight drawable once more than 15 minutes
 * have passed since payment. The button set depends on the distributionMode int read from the
 * RiderCookie preferences. Taps on the card, the main button and (outside mode 1) the call button
 * all go to one OnItemClickLitener with the row's adapter position at tap time.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.StringUtils;

/**
 * Rows are built straight from mList; the adapter keeps the caller's list reference, so changes to
 * that list show only after the caller notifies the adapter.
 */
public class SplitNewTaskAdapter extends RecyclerView.Adapter<SplitNewTaskAdapter.ViewHolder> {
    private java.util.List<SplitDistributionListBean.DataBean> mList;
    private android.content.Context mContext;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Holds whichever item was bound last; each onBindViewHolder overwrites it, and the click
     * handlers do not read it but pass the holder's adapter position instead.
     */
    private SplitDistributionListBean.DataBean data;
    /**
     * Opened once in the constructor but read for distributionMode on every bind, so a changed
     * mode appears the next time a row is bound.
     */
    private SharedPreferences sharedPreferences;

    public SplitNewTaskAdapter(android.content.Context context, java.util.List<SplitDistributionListBean.DataBean> list) {
        mContext = context;
        mList = list;
        sharedPreferences = context.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }

    /**
     * May be set before or after rows are bound, because the handlers check mOnItemClickLitener
     * only when tapped; while it is null, taps do nothing.
     */
    public void setOnItemClickLitener(OnItemClickLitener onitemclicklitener) {
        mOnItemClickLitener = onitemclicklitener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the view itself; every row
        // uses this one layout whatever the viewType.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_order_list, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // getOrder() and getShop() are chained without null checks, so each bound item needs a
        // non-null order and shop; only the canteen and receipt lists are checked below.
        data = mList.get(position);
        viewHolder.shop_order_number_tv.setText("#" + data.getOrder().getShopOrderNumber());
        if (!StringUtils.isEmpty(data.getOrder().getPaymentDate())) {
            // Keeps characters 5 to 15, so a value shaped like yyyy-MM-dd HH:mm:ss shows as MM-dd
            // HH:mm. A value shorter than 16 characters throws StringIndexOutOfBoundsException.
            viewHolder.new_task_delivery_time_tv.setText(data.getOrder().getPaymentDate().substring(5, 16));
        } else {
            // Clearing the text keeps a recycled row from showing the previous order's time.
            viewHolder.new_task_delivery_time_tv.setText("");
        }
        viewHolder.delivery_fee_tv.setText("¥" + data.getOrder().getDeliveryFee());
        // The canteen name is appended in parentheses only when a canteen exists and its name is
        // non-empty, so shop A in canteen B shows as A(B).
        if (data.getOrder().getShop().getCanteen() != null && !StringUtils.isEmpty(data.getOrder().getShop().getCanteen().getName())) {
            viewHolder.take_shop_name_tv.setText(data.getOrder().getShop().getName() + "(" + data.getOrder().getShop().getCanteen().getName() + ")");
        } else {
            viewHolder.take_shop_name_tv.setText("" + data.getOrder().getShop().getName());
        }
        viewHolder.take_shop_summary_tv.setText("" + data.getOrder().getShop().getAddress());
        // Campus receipt info wins when its list has at least one entry; only the first entry is
        // shown, prefixed with the school name, so getSchool() must be non-null in this branch.
        if (null != data.getOrder().getMealOrderReceiptInfoList() && data.getOrder().getMealOrderReceiptInfoList().size() >= 1) {
            viewHolder.send_address_tv.setText(data.getOrder().getShop().getSchool().getName() + data.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint() + data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
            if (data.getOrder().getMealOrderReceiptInfoList().get(0).getSex() == 1) {
                // The label is the name's first character plus the title chosen by sex == 1, and
                // any other sex value gets the second title. The mask keeps 3 leading and 4
                // trailing digits of an 11-digit run, so 13812345678 becomes 138****5678. An empty
                // name throws StringIndexOutOfBoundsException.
                viewHolder.new_task_send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0, 1) + "先生  "
                        + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone()
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                viewHolder.new_task_send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0, 1) + "女士  "
                        + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone()
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        } else {
            // This fallback reads the first city receipt entry without checking the list, so that
            // list needs at least one entry; the school name is prefixed only when the shop has a
            // school.
            if (data.getOrder().getShop().getSchool() != null) {
                viewHolder.send_address_tv.setText(data.getOrder().getShop().getSchool().getName() + data.getOrder().getOrderReceiptInfoList().get(0).getProvince() + data.getOrder().getOrderReceiptInfoList().get(0).getCity() + data.getOrder().getOrderReceiptInfoList().get(0).getArea() + data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
            } else {
                viewHolder.send_address_tv.setText(data.getOrder().getOrderReceiptInfoList().get(0).getProvince() + data.getOrder().getOrderReceiptInfoList().get(0).getCity() + data.getOrder().getOrderReceiptInfoList().get(0).getArea() + data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
            }
            if (data.getOrder().getOrderReceiptInfoList().get(0).getSex() == 1) {
                viewHolder.new_task_send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0, 1) + "先生  "
                        + data.getOrder().getOrderReceiptInfoList().get(0).getPhone()
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                viewHolder.new_task_send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0, 1) + "女士  "
                        + data.getOrder().getOrderReceiptInfoList().get(0).getPhone()
                        .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
        }

        // Elapsed time is measured against the device clock via System.currentTimeMillis, using
        // the same payment date string as the time label.
        long payTime = DateFormatUtils.str2Long(data.getOrder().getPaymentDate(), true);
        long currentTime = System.currentTimeMillis();

        //支付超过15分钟的订单高亮显示
        if (currentTime - payTime > (15 * 1000 * 60)) {
            // 15 * 1000 * 60 is 900000 ms. An order paid 16 minutes ago gives 960000 > 900000 and
            // gets the highlight drawable, while exactly 15 minutes stays white.
            viewHolder.new_task_root.setBackgroundResource(R.drawable.seach_all_radius_ffa99d_noline);
        } else {
            viewHolder.new_task_root.setBackgroundResource(R.drawable.seach_all_radius_white_noline);
        }
        // A missing distributionMode key counts as 1, which hides the call button and gives the
        // main button the blue drawable and the accept label. Any other value shows the call
        // button and switches the main button to the other drawable and label.
        if (sharedPreferences.getInt("distributionMode", 1) == 1) {
            viewHolder.new_task_call_btn.setVisibility(View.GONE);
            viewHolder.new_task_confirm_accept_btn.setBackgroundResource(R.drawable.spec_all_radius_blue);
            viewHolder.new_task_confirm_accept_btn.setText("接单");
        } else {
            viewHolder.new_task_call_btn.setVisibility(View.VISIBLE);
            // The call listener is attached only in this branch; in mode 1 the button is GONE, so
            // a listener left on a recycled row cannot be tapped.
            viewHolder.new_task_call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(viewHolder.new_task_call_btn, viewHolder.getAdapterPosition());
                    }
                }
            });
            viewHolder.new_task_confirm_accept_btn.setBackgroundResource(R.drawable.spec_all_radius_fe7360);
            viewHolder.new_task_confirm_accept_btn.setText("确认取餐");
        }

        // Listeners are set anew on every bind so they capture this holder. getAdapterPosition()
        // is read at tap time, so the reported position follows inserts and removals made after
        // binding.
        viewHolder.new_task_confirm_accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(viewHolder.new_task_confirm_accept_btn, viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.new_task_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(viewHolder.new_task_root, viewHolder.getAdapterPosition());
                }
            }
        });
        // Visibility is set in both branches so a recycled row never keeps the previous item's
        // state; only deliveryMode 4 shows this layout.
        if (data.getOrder().getDeliveryMode() == 4) {
            viewHolder.item_new_order_professional.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_new_order_professional.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads mList on every call, so the count follows the shared list.
        return mList.size();
    }

    /**
     * Looks each view up once per inflated row, so later binds reuse the references instead of
     * calling findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 主布局
        private RelativeLayout new_task_root;
        private LinearLayout item_new_order_professional;
        //订单号
        private TextView shop_order_number_tv;
        //配送费
        private TextView delivery_fee_tv;
        //取餐商铺名称
        private TextView take_shop_name_tv;
        //取餐地址
        private TextView take_shop_summary_tv;
        //发餐校区、地址
        private TextView send_address_tv;
        private TextView new_task_confirm_accept_btn;
        private TextView new_task_delivery_time_tv;
        private TextView new_task_send_phone;
        private TextView new_task_call_btn;

        public ViewHolder(View itemView) {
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

    /**
     * One callback serves the card, the main button and the call button, so the view argument is
     * what tells them apart.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private void showDialog(Context context, String phone) {
    }
}
