/*
 * Shows one RecyclerView row, inflated from item_order_list, for each
 * DistributionListBean.DataBean. Each row shows the order number, payment time, delivery fee, shop
 * name and address, a receipt address and a masked, title-prefixed contact. Each bind also reads
 * the "distributionMode" preference to label the confirm button, and compares the payment time
 * with the clock to tint rows older than 30 minutes. Taps on the contact button, confirm button
 * and row background go to one OnItemClickLitener with the view and the current adapter position.
 * A tap on the code icon is handled here: it loads the entry's QR code URL with Glide into a
 * dialog.
 */
package com.mirelor.schoolrider.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.DateFormatUtils;
import com.mirelor.schoolrider.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class WaitTakeAdapter extends RecyclerView.Adapter<WaitTakeAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so getItemCount and every bind see the caller's list as it stands;
     * changes need an adapter notification to reach the screen.
     */
    private List<DistributionListBean.DataBean> mList;
    private WaitTakeAdapter.OnItemClickLitener mOnItemClickLitener;
    private SharedPreferences sharedPreferences;
    /**
     * Overwritten by every bind, so after several rows are bound it holds only the last one.
     */
    private DistributionListBean.DataBean data;
    public WaitTakeAdapter(Context mContext, List<DistributionListBean.DataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // The preferences are read again on every bind, so a changed "distributionMode" value
        // shows up as rows are rebound.
        sharedPreferences = mContext.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }
    public void setOnItemClickLitener(WaitTakeAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    @NonNull
    @Override
    public WaitTakeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_order_list,parent,false);
        return new WaitTakeAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull WaitTakeAdapter.ViewHolder holder, int position) {
        data = mList.get(position);
        // The icon is reset on each bind, so recycled rows always show code_icon.
        holder.code_btn_iv.setImageResource(R.mipmap.code_icon);
        holder.shop_order_number_tv.setText("#"+data.getShopOrderNumber());
        // For text laid out as yyyy-MM-dd HH:mm:ss, characters 5 to 15 give MM-dd HH:mm. A
        // non-empty date shorter than 16 characters throws, while an empty one clears the field so
        // a recycled row keeps no old time.
        if(!StringUtils.isEmpty(data.getOrder().getPaymentDate())){
            holder.delivery_time_tv.setText(data.getOrder().getPaymentDate().substring(5,16));
        }else{
            holder.delivery_time_tv.setText("");
        }
        holder.delivery_fee_tv.setText("¥"+data.getOrder().getDeliveryFee());
        // Without a canteen, or with an empty canteen name, only the shop name shows; otherwise
        // the canteen name follows in brackets, as in Shop(Canteen).
        if(data.getOrder().getShop().getCanteen()==null|| StringUtils.isEmpty(data.getOrder().getShop().getCanteen().getName())){
            holder.take_shop_name_tv.setText(""+data.getOrder().getShop().getName());
        }else{
            holder.take_shop_name_tv.setText(""+data.getOrder().getShop().getName()+"("+data.getOrder().getShop().getCanteen().getName()+")");
        }
        holder.take_shop_summary_tv.setText(""+data.getOrder().getShop().getAddress());
        // Both cases set visibility so a recycled row never keeps the professional layout from an
        // earlier mode-4 order.
        if(data.getOrder().getDeliveryMode()==4){
            holder.wait_take_item_professional.setVisibility(View.VISIBLE);
        }else{
            holder.wait_take_item_professional.setVisibility(View.GONE);
        }

        // The order receipt list is preferred, and the meal receipt list is read only when that
        // one is null or empty; its first entry must then exist. Meal addresses are meal point
        // plus address, and order addresses join province, city, area and address with no
        // separators.
        if(data.getOrder().getOrderReceiptInfoList()==null||data.getOrder().getOrderReceiptInfoList().size()<1){
            holder.send_address_tv.setText(""+data.getOrder().getMealOrderReceiptInfoList().get(0).getMealPoint()+data.getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
            //1男，其余为女
            if (data.getOrder().getMealOrderReceiptInfoList().get(0).getSex()==1){
                // Only the name's first character is kept, followed by "先生" for sex 1 and "女士"
                // otherwise, so the name must be non-empty. The phone is masked, so 13812345678
                // becomes 138****5678.
                holder.send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0,1)+"先生  "+data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            }else{
                holder.send_phone.setText(data.getOrder().getMealOrderReceiptInfoList().get(0).getName().substring(0,1)+"女士  "+data.getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            }
        }else{
            holder.send_address_tv.setText(""+data.getOrder().getOrderReceiptInfoList().get(0).getProvince()+data.getOrder().getOrderReceiptInfoList().get(0).getCity()+data.getOrder().getOrderReceiptInfoList().get(0).getArea()+data.getOrder().getOrderReceiptInfoList().get(0).getAddress());
            if (data.getOrder().getOrderReceiptInfoList().get(0).getSex()==1){
                holder.send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0,1)+"先生  "+data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            }else{
                holder.send_phone.setText(data.getOrder().getOrderReceiptInfoList().get(0).getName().substring(0,1)+"女士  "+data.getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            }
        }

        // A missing "distributionMode" counts as 1 and gives "确认取餐"; any other stored value gives
        // "开始配送".
        if(sharedPreferences.getInt("distributionMode",1)==1){
            holder.confirm_take_btn.setText("确认取餐");
        }else{
            holder.confirm_take_btn.setText("开始配送");
        }

        // 1800000 ms is 30 minutes. If now minus the payment time, as returned by
        // DateFormatUtils.str2Long, exceeds that, the row gets the ffa99d background, otherwise
        // the white one. It is set on every bind so recycled rows never keep the wrong tint.
        if(System.currentTimeMillis()-DateFormatUtils.str2Long(data.getOrder().getPaymentDate(),true)>1800000){
            holder.shop_order_root.setBackgroundResource(R.drawable.seach_all_radius_ffa99d_noline);
        }else{
            holder.shop_order_root.setBackgroundResource(R.drawable.seach_all_radius_white_noline);
        }

        //联系配送端用户
        holder.contact_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null){
                    // The position is read at tap time, so inserts or removals after binding are
                    // reflected, and NO_POSITION is passed once the row is gone.
                    mOnItemClickLitener.onItemClick(holder.contact_user_btn,holder.getAdapterPosition());
                }
            }
        });
        //确认取餐
        holder.confirm_take_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null){
                    // The same callback serves all three views; the listener tells them apart by
                    // the view argument, and the button's label does not change what is sent.
                    mOnItemClickLitener.onItemClick(holder.confirm_take_btn,holder.getAdapterPosition());
                }
            }
        });
        //整条样式
        holder.shop_order_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null){
                    mOnItemClickLitener.onItemClick(holder.shop_order_root,holder.getAdapterPosition());
                }
            }
        });
        //二维码，取本条目的数据而非最后绑定的条目
        final DistributionListBean.DataBean item = data;
        holder.code_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 占位图与加载失败图
                RequestOptions myOptions = new RequestOptions()
                        .placeholder(R.mipmap.logo)
                        .error(R.mipmap.logo);

                //创建dialog，用于展示大图
                final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
                // A new dialog using DialogTheme and dialog_image is built on every tap; nothing
                // is cached between taps.
                dialog.setContentView(R.layout.dialog_image);
                //得到大图控件
                ImageView iv_dialog_image = (ImageView) dialog.findViewById(R.id.iv_dialog_image);
                try {
                    // A malformed URL is only logged, so Glide is never called for it, but the
                    // dialog below is still shown. When Glide does load, logo serves as both
                    // placeholder and error image.
                    Glide.with(mContext).load(new URL(item.getQrcodeurl())).apply(myOptions).into(iv_dialog_image);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                //展示dialog
                dialog.show();
                // Touches outside the dialog dismiss it.
                dialog.setCanceledOnTouchOutside(true);
                // The window attributes are read after show(), then x is kept at 0 and y is offset
                // by 40, and onWindowAttributesChanged applies the changed params.
                WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
                lp.x=0;
                lp.y=40;
                dialog.onWindowAttributesChanged(lp);
            }
        });
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    private void showDialog(Context context, String tips){
    }

    public static class ViewHolder extends  RecyclerView.ViewHolder{
        //待接单项
        private RelativeLayout shop_order_root;
        private LinearLayout wait_take_item_professional;
        //接单订单号
        private TextView shop_order_number_tv;
        //接单配送费价格
        private TextView delivery_fee_tv;
        //接单商铺名称
        private TextView take_shop_name_tv;
        //接单商铺地址
        private TextView take_shop_summary_tv;
        //接单配送端地址
        private TextView send_address_tv;
        //接单配送端电话
        private TextView send_phone;
        //联系配送端按钮
        private TextView contact_user_btn;
        //确认取餐按钮
        private TextView confirm_take_btn;
        //配送码
        private ImageView code_btn_iv;
        //配送时间
        private TextView delivery_time_tv;


        /**
         * Views are looked up once per inflated row, so repeated binds of a recycled holder reuse
         * them.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shop_order_root=itemView.findViewById(R.id.shop_order_root);
            wait_take_item_professional=itemView.findViewById(R.id.wait_take_item_professional);
            shop_order_number_tv=itemView.findViewById(R.id.shop_order_number_tv);
            delivery_fee_tv=itemView.findViewById(R.id.delivery_fee_tv);
            take_shop_name_tv=itemView.findViewById(R.id.take_shop_name_tv);
            take_shop_summary_tv=itemView.findViewById(R.id.take_shop_summary_tv);
            send_address_tv=itemView.findViewById(R.id.send_address_tv);
            contact_user_btn=itemView.findViewById(R.id.contact_user_btn);
            confirm_take_btn=itemView.findViewById(R.id.confirm_take_btn);
            code_btn_iv=itemView.findViewById(R.id.code_btn_iv);
            delivery_time_tv=itemView.findViewById(R.id.delivery_time_tv);
            send_phone=itemView.findViewById(R.id.send_phone);
        }
    }
    public interface OnItemClickLitener{
        /**
         * view is the contact button, the confirm button or the row root; taps on the code icon
         * never reach this callback.
         */
        void onItemClick(View view, int position);
    }
}
