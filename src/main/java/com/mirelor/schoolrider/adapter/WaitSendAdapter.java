/*
 * Shows one RecyclerView row, inflated from item_build_sendding_list, for each
 * TerminalListBean.DataBean in the given list. Each row is filled from the entry's distribution
 * and its order: shop order number, an HH:mm time, the rider or shop name, masked phone numbers
 * and a receipt address. onBindViewHolder does all of the reading. The three clickable views only
 * report back through one OnItemClickLitener, passing the tapped view and the row's position at
 * tap time, so the host screen decides what each tap does.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.TerminalListBean;
import com.mirelor.schoolrider.util.StringUtils;

import java.util.List;

public class WaitSendAdapter extends RecyclerView.Adapter<WaitSendAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so getItemCount and every bind read the caller's list directly; the
     * caller must notify the adapter after changing it.
     */
    private List<TerminalListBean.DataBean> mList;
    /**
     * Stays null until setOnItemClickLitener is called, and every click handler checks it first,
     * so taps before then do nothing.
     */
    private WaitSendAdapter.OnItemClickLitener mOnItemClickLitener;
    private SharedPreferences sharedPreferences;
    /**
     * Overwritten by each onBindViewHolder call, so it holds the most recently bound entry rather
     * than the one any given row shows.
     */
    private TerminalListBean.DataBean data;
    public WaitSendAdapter(Context mContext, List<TerminalListBean.DataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        sharedPreferences = mContext.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
    }
    public void setOnItemClickLitener(WaitSendAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    @NonNull
    @Override
    public WaitSendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own size params apply.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_build_sendding_list,parent,false);
        return new WaitSendAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull WaitSendAdapter.ViewHolder holder, int position) {
        data = mList.get(position);
        holder.shop_order_number_tv.setText("#"+data.getDistribution().getShopOrderNumber());
        // The arrive date is used when present, otherwise the update date. Either must have at
        // least 16 characters, and for text laid out as yyyy-MM-dd HH:mm:ss, characters 11 to 15
        // give just HH:mm.
        if(!StringUtils.isEmpty(data.getDistribution().getArriveDate())){
            holder.delivery_time_tv.setText(data.getDistribution().getArriveDate().substring(11,16));
        }else{
            holder.delivery_time_tv.setText(data.getDistribution().getUpdateDate().substring(11,16));
        }
        // A missing rider or an empty nickname shows the shop name instead; otherwise the row
        // reads "骑手-" followed by the nickname.
        if(data.getDistribution().getOrder().getRiderAccount()==null|| StringUtils.isEmpty(data.getDistribution().getOrder().getRiderAccount().getNickname())){
            holder.take_rider_name_tv.setText(""+data.getDistribution().getOrder().getShop().getName());
        }else{
            holder.take_rider_name_tv.setText("骑手-"+data.getDistribution().getOrder().getRiderAccount().getNickname());
        }
        // Both branches set visibility because rows are recycled: without the GONE case, a row
        // reused from a mode-4 order would keep showing item_build_professional.
        if(data.getDistribution().getOrder().getDeliveryMode()==4){
            holder.item_build_professional.setVisibility(View.VISIBLE);
        }else{
            holder.item_build_professional.setVisibility(View.GONE);
        }
        // The regex hides the middle four of eleven digits, so 13812345678 becomes 138****5678,
        // and shorter digit runs stay unchanged; with no rider the field is cleared.
        holder.take_rider_phone_tv.setText(data.getDistribution().getOrder().getRiderAccount() == null ? ""
                : ""+data.getDistribution().getOrder().getRiderAccount().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
        // The meal receipt list wins whenever it is non-empty, and the school name is then
        // prefixed to its address with no separator. Otherwise the order receipt list must hold at
        // least one entry, since get(0) is read unchecked.
        if (data.getDistribution().getOrder().getMealOrderReceiptInfoList()!=null&&data.getDistribution().getOrder().getMealOrderReceiptInfoList().size()>0){
            holder.send_address_phone_tv.setText(data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getName()+"  "+data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            holder.send_address_tv.setText(data.getDistribution().getOrder().getShop().getSchool().getName()+data.getDistribution().getOrder().getMealOrderReceiptInfoList().get(0).getAddress());
        }else{
            holder.send_address_phone_tv.setText(data.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getName()+"  "+data.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            holder.send_address_tv.setText(""+data.getDistribution().getOrder().getOrderReceiptInfoList().get(0).getAddress());
        }

        //联系骑手
        holder.contact_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null){
                    // The position is read at tap time, so the listener gets the row's current
                    // index after inserts or removals, or RecyclerView.NO_POSITION once the row is
                    // gone.
                    mOnItemClickLitener.onItemClick(holder.contact_user_btn,holder.getAdapterPosition());
                }
            }
        });
        //确认配送
        holder.confirm_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null){
                    // This shares the callback with the other two views; the listener tells the
                    // taps apart by the view argument.
                    mOnItemClickLitener.onItemClick(holder.confirm_send_btn,holder.getAdapterPosition());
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
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    private void showDialog(Context context, String tips){
    }
    public static class ViewHolder extends  RecyclerView.ViewHolder{
        //配送项
        private RelativeLayout shop_order_root;
        private LinearLayout item_build_professional;
        //配送订单号
        private TextView shop_order_number_tv;
        //接单骑手名称
        private TextView take_rider_name_tv;
        //接单骑手电话
        private TextView take_rider_phone_tv;
        //收货人手机号
        private TextView send_address_phone_tv;
        //收货地址
        private TextView send_address_tv;
        //联系骑手按钮
        private TextView contact_user_btn;
        //确认配送按钮
        private TextView confirm_send_btn;
        //配送时间
        private TextView delivery_time_tv;


        /**
         * Views are looked up once per inflated row, so later binds of a recycled holder reuse
         * them.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shop_order_root=itemView.findViewById(R.id.shop_order_root);
            item_build_professional=itemView.findViewById(R.id.item_build_professional);
            shop_order_number_tv=itemView.findViewById(R.id.shop_order_number_tv);
            take_rider_name_tv=itemView.findViewById(R.id.take_rider_name_tv);
            take_rider_phone_tv=itemView.findViewById(R.id.take_rider_phone_tv);
            send_address_phone_tv=itemView.findViewById(R.id.send_address_phone_tv);
            send_address_tv=itemView.findViewById(R.id.send_address_tv);
            contact_user_btn=itemView.findViewById(R.id.contact_user_btn);
            confirm_send_btn=itemView.findViewById(R.id.confirm_send_btn);
            delivery_time_tv=itemView.findViewById(R.id.delivery_time_tv);
        }
    }
    public interface OnItemClickLitener{
        /**
         * view is the contact button, the confirm button or the row root, and position is the
         * adapter position at tap time.
         */
        void onItemClick(View view, int position);
    }
}
