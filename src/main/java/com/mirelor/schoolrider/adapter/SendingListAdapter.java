/*
 * Binds delivery order beans to order cards that show the order number, payment time, fee, pickup
 * shop and a masked recipient contact, and tints cards whose payment is more than 30 minutes old.
 * Several controls on each card report taps through one OnItemClickListener as the tapped view
 * plus its layout position, so the listener tells actions apart by view. The listener comes either
 * directly from setOnItemClickListener or, through setItemClickListener, as an adapter around
 * OnItemClikListener. Whichever setter runs last wins, because both write the same field.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.StringUtils;

import java.util.List;

public class SendingListAdapter extends RecyclerView.Adapter<SendingListAdapter.ViewHolder> {
    private Context mContext;
    private List<DistributionListBean.DataBean> mList;
    /**
     * This is a shared field, not a local. It is overwritten on every bind and holds only the most
     * recently bound item, so click handlers must use the reported position instead of this field.
     */
    private DistributionListBean.DataBean data;
    private CheckDialog mCheckDialog;
    private SharedPreferences sharedPreferences;

    private OnItemClickListener mOnItemClickListener;

    /**
     * The caller's list is kept by reference, so it must be mutated together with the matching
     * notify calls.
     */
    public SendingListAdapter(Context context, List<DistributionListBean.DataBean> list) {
        this.mContext = context;
        this.mList = list;
        sharedPreferences =   mContext.getSharedPreferences("RiderCookie",Context.MODE_PRIVATE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sendding_list, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        data = mList.get(position);
        holder.code_btn_iv.setImageResource(R.mipmap.code_icon);
        holder.shop_order_number_tv.setText("#" + data.getShopOrderNumber());

        // substring(5, 16) keeps the 11 characters at indices 5 through 15. A non-empty payment
        // date shorter than 16 characters makes it throw.
        if (!StringUtils.isEmpty(data.getOrder().getPaymentDate())) {
            holder.delivery_time_tv.setText(data.getOrder().getPaymentDate().substring(5, 16));
        } else {
            holder.delivery_time_tv.setText("");
        }

        holder.delivery_fee_tv.setText("¥" + data.getOrder().getDeliveryFee());

        if (data.getOrder().getShop().getCanteen() != null && !StringUtils.isEmpty(data.getOrder().getShop().getCanteen().getName())) {
            holder.take_shop_name_tv.setText(data.getOrder().getShop().getName() + "(" + data.getOrder().getShop().getCanteen().getName() + ")");
        } else {
            // The empty-string concatenation turns a null shop name into the text "null" rather
            // than failing.
            holder.take_shop_name_tv.setText("" + data.getOrder().getShop().getName());
        }

        holder.take_shop_summary_tv.setText("" + data.getOrder().getShop().getAddress());

        // Only delivery mode value 4 shows the extra section. The explicit GONE branch clears it
        // on recycled holders.
        if (data.getOrder().getDeliveryMode() == 4) {
            holder.sending_item_professional.setVisibility(View.VISIBLE);
        } else {
            holder.sending_item_professional.setVisibility(View.GONE);
        }

        // The first order receipt entry is preferred when the list is non-null and non-empty.
        // Otherwise the first entry of the meal receipt list is used, which must then be present
        // and non-empty.
        if (data.getOrder().getOrderReceiptInfoList() != null&&data.getOrder().getOrderReceiptInfoList().size() >= 1) {
            if (data.getOrder().getOrderReceiptInfoList().get(0).getSex() == 1) {
                // Shows the name's first character (the name must be non-empty), a title literal
                // chosen by sex value 1 versus any other value, and the phone number. The regex
                // masks the middle four digits of each 11-digit run, so "12345678901" becomes
                // "123****8901". A phone with fewer than 11 consecutive digits is left unchanged.
                holder.send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0, 1) + "先生  " + data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            } else {
                holder.send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0, 1) + "女士  " + data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }
            // Province, city, area and address are joined with no separators, and any null part
            // appears as "null".
            holder.send_address_tv.setText(data.getOrder().getOrderReceiptInfoList().get(0).getProvince()+data.getOrder().getOrderReceiptInfoList().get(0).getCity()+data.getOrder().getOrderReceiptInfoList().get(0).getArea()+data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
        }else {
            if (data.getOrder().getMealOrderReceiptInfoList().get(0).getSex() == 1) {
            holder.send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0, 1) + "先生  " + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            holder.send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0, 1) + "女士  " + data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
            // The meal-point address is the meal point followed directly by the address.
            holder.send_address_tv.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint()+data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
        }


        // The threshold is 30 × 60 × 1000 = 1,800,000 ms. Cards older than that get the tinted
        // background, and the else branch restores the plain one on recycled holders.
        if ((System.currentTimeMillis() - DateFormatUtils.str2Long(data.getOrder().getPaymentDate(), true)) > 30 * 60 * 1000) {
            holder.shop_order_root.setBackgroundResource(R.drawable.seach_all_radius_ffa99d_noline);
        } else {
            holder.shop_order_root.setBackgroundResource(R.drawable.seach_all_radius_white_noline);
        }
        // This listener is attached whether or not a listener is registered, so one must be set
        // before the contact control is tapped.
        holder.contact_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder.contact_user_btn, layoutPosition);
            }
        });


        // The remaining three controls are wired only if a listener exists at bind time. A
        // listener set later reaches them only after the rows are bound again.
        if (null != mOnItemClickListener) {
            holder.confirm_take_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.confirm_take_btn, layoutPosition);
                }
            });

            holder.code_btn_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.code_btn_iv, layoutPosition);
                }
            });

            holder.shop_order_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.shop_order_root, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Caches every card view once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout shop_order_root;
        private LinearLayout sending_item_professional;
        private TextView shop_order_number_tv;
        private TextView delivery_fee_tv;
        private TextView take_shop_name_tv;
        private TextView take_shop_summary_tv;
        private TextView send_address_tv;
        private TextView contact_user_btn;
        private TextView confirm_take_btn;
        private TextView delivery_time_tv;
        private ImageView code_btn_iv;
        private TextView send_phone;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shop_order_root = itemView.findViewById(R.id.shop_order_root);
            sending_item_professional = itemView.findViewById(R.id.sending_item_professional);
            shop_order_number_tv = itemView.findViewById(R.id.shop_order_number_tv);
            delivery_fee_tv = itemView.findViewById(R.id.delivery_fee_tv);
            take_shop_name_tv = itemView.findViewById(R.id.take_shop_name_tv);
            take_shop_summary_tv = itemView.findViewById(R.id.take_shop_summary_tv);
            send_address_tv = itemView.findViewById(R.id.send_address_tv);
            contact_user_btn = itemView.findViewById(R.id.contact_user_btn);
            confirm_take_btn = itemView.findViewById(R.id.confirm_take_btn);
            delivery_time_tv = itemView.findViewById(R.id.delivery_time_tv);
            code_btn_iv = itemView.findViewById(R.id.code_btn_iv);
            send_phone = itemView.findViewById(R.id.send_phone);
        }
    }


    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }


    /**
     * Wraps the given listener so that only onItemClik is forwarded. This adapter never calls
     * onItemLongClik, and the wrapper replaces any listener set earlier.
     */
    public void setItemClickListener(OnItemClikListener listener) {
        mOnItemClickListener = listener::onItemClik;
    }


    /**
     * A second callback shape that setItemClickListener adapts to OnItemClickListener.
     */
    public interface OnItemClikListener {
        void onItemClik(View v, int pos);
        void onItemLongClik(View v, int pos);
    }

}
