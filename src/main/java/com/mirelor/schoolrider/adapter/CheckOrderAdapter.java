/*
 * Fills rows for the items of one order drawn from DistributionListBean, showing each item's name,
 * specification, line total and quantity. The item list comes in through the constructor and is
 * kept as given. getItemCount reads its size with no null check, so a null list throws on the
 * first layout pass.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.DistributionListBean;
import com.mirelor.schoolrider.util.StringUtils;

import java.util.List;

public class CheckOrderAdapter extends RecyclerView.Adapter<CheckOrderAdapter.ViewHolder> {


    private Context mContext;
    private List<DistributionListBean.DataBean.OrderBean.OrderDetailListBean> mList;
    /**
     * Reassigned to the current row at the start of each bind. Nothing outside onBindViewHolder
     * reads it.
     */
    private DistributionListBean.DataBean.OrderBean.OrderDetailListBean data;

    public CheckOrderAdapter(Context context, List<DistributionListBean.DataBean.OrderBean.OrderDetailListBean> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckOrderAdapter.ViewHolder holder, int position) {
        data = mList.get(position);
        holder.item_order_goods_name.setText(data.getName());

        // Prefixing "" maps a null spec to "null". That value and an empty one both display "无规格"
        // (no specification); any other value displays as "规格:" plus the value.
        String skuvalue =""+ data.getSkuvalue();
        if (TextUtils.isEmpty(skuvalue) || skuvalue.toLowerCase().equals("null")) {
            skuvalue = "无规格";

        } else {
            skuvalue="规格:"+skuvalue;
        }
        holder.tvLabel.setText(skuvalue);
        // The line total, unit price times quantity, goes through StringUtils.moneyFormat before
        // the ¥ sign is added.
        holder.item_order_goods_price.setText("¥" + StringUtils.moneyFormat((data.getUnitPrice()*data.getNumber())));
        holder.item_order_goods_num.setText("x" + data.getNumber());
        // Sets only the strike-through flag on the old-price view, keeping any flags already
        // present. Its text is not touched here.
        holder.item_order_goods_price_old.getPaint().setFlags(holder.item_order_goods_price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel,item_order_goods_name,item_order_goods_price,item_order_goods_price_old,item_order_goods_num;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            item_order_goods_name = itemView.findViewById(R.id.item_order_goods_name);
            item_order_goods_price = itemView.findViewById(R.id.item_order_goods_price);
            item_order_goods_price_old = itemView.findViewById(R.id.item_order_goods_price_old);
            item_order_goods_num = itemView.findViewById(R.id.item_order_goods_num);

        }
    }
}
