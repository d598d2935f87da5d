/*
 * Shows the goods lines of one order, each with its name, a spec label, the line total (unit price
 * × quantity), the quantity and an old-price view drawn with strike-through. onCreateViewHolder
 * inflates the goods row layout, and onBindViewHolder fills it from the detail bean at that
 * position.
 */
package com.mirelor.schoolrider.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.SplitDistributionListBean;
import com.mirelor.schoolrider.util.StringUtils;

import java.util.List;

public class SplitCheckOrderAdapter extends RecyclerView.Adapter<SplitCheckOrderAdapter.ViewHolder> {
    private Context mContext;
    private List<SplitDistributionListBean.DataBean.OrderBean.OrderDetailListBean> mList;
    /**
     * A shared field overwritten on each bind, holding only the last bound detail.
     */
    private SplitDistributionListBean.DataBean.OrderBean.OrderDetailListBean data;

    public SplitCheckOrderAdapter(Context context, List<SplitDistributionListBean.DataBean.OrderBean.OrderDetailListBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        data = mList.get(position);
        holder.item_order_goods_name.setText(data.getName());
        // Concatenating with "" turns a null sku value into the text "null". That is why the check
        // also rejects "null" case-insensitively, so both null and an empty value fall back to the
        // fixed no-spec label.
        String skuValue = "" + data.getSkuvalue();
        String labelText = "";
        if (!TextUtils.isEmpty(skuValue) && !skuValue.toLowerCase().equals("null")) {
            labelText = "规格:" + skuValue;
        } else {
            labelText = "无规格";
        }
        holder.tvLabel.setText(labelText);
        // Shows the line total rather than the unit price. For example, unit price 5 and number 3
        // give 15, which moneyFormat then formats after the currency sign.
        holder.item_order_goods_price.setText("¥" + StringUtils.moneyFormat(data.getUnitPrice() * data.getNumber()));
        holder.item_order_goods_num.setText("x" + data.getNumber());
        // Draws the old-price text with a strike-through line, keeping the paint's other flags.
        holder.item_order_goods_price_old.getPaint().setFlags(holder.item_order_goods_price_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * All five TextViews are looked up once per inflated row in the constructor below.
         */
        private TextView tvLabel, item_order_goods_name, item_order_goods_price,item_order_goods_price_old, item_order_goods_num;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            item_order_goods_name = itemView.findViewById(R.id.item_order_goods_name);
            item_order_goods_price = itemView.findViewById(R.id.item_order_goods_price);
            item_order_goods_price_old = itemView.findViewById(R.id.item_order_goods_price_old);
            item_order_goods_num = itemView.findViewById(R.id.item_order_goods_num);
        }
    }


}
