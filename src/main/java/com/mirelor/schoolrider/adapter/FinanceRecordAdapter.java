/*
 * Shows finance transaction records from a caller-owned list as rows of the
 * item_finance_record_list layout. Each row gives the transaction number, the update date, and the
 * real money with a plus sign in front. Row taps reach an OnItemClickListener, which can be set
 * directly or built by setItemClickListener from an OnItemClikListener. The listener must be
 * registered before rows are bound, because binding attaches a click handler only when a listener
 * is present.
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
import com.mirelor.schoolrider.myui.CheckDialog;
import com.mirelor.schoolrider.pojo.FinanceRecordListBean;

import java.util.List;

public class FinanceRecordAdapter extends RecyclerView.Adapter<FinanceRecordAdapter.ViewHolder> {

    private Context mContext;
    private List<FinanceRecordListBean.DataBean> mList;
    /**
     * Overwritten on each bind with the current entry, although the text below reads the list
     * again instead of this field.
     */
    private FinanceRecordListBean.DataBean data;
    private OnItemClickListener mOnItemClickListener;
    private CheckDialog mCheckDialog;
    private SharedPreferences sharedPreferences;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout finance_list_order_root;
        private TextView finance_list_order_id;
        private TextView finance_list_order_realMoney;
        private TextView finance_list_order_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            finance_list_order_root = itemView.findViewById(R.id.finance_list_order_root);
            finance_list_order_id = itemView.findViewById(R.id.finance_list_order_id);
            finance_list_order_realMoney = itemView.findViewById(R.id.finance_list_order_realMoney);
            finance_list_order_time = itemView.findViewById(R.id.finance_list_order_time);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public FinanceRecordAdapter(Context mContext, List<FinanceRecordListBean.DataBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.sharedPreferences = mContext.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_finance_record_list, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        data = mList.get(position);
        // The captions are order-number and order-date labels. Values are concatenated as
        // returned, so a null value shows as the text null.
        holder.finance_list_order_id.setText("订单编号：" + mList.get(position).getTransactionNumber());
        holder.finance_list_order_time.setText("订单日期：" +mList.get(position).getUpdateDate());
        // realMoney is printed as returned, with a plus sign always placed in front.
        holder.finance_list_order_realMoney.setText("+" + mList.get(position).getRealMoney());


        // With no listener set, this bind attaches no handler, and a recycled row keeps whatever
        // handler an earlier bind gave it.
        if (mOnItemClickListener != null) {
            holder.finance_list_order_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, so it gives the row's
                    // place as currently laid out rather than the position it was bound at.
                    final int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.finance_list_order_root, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Wraps the two-method interface as the single-method one through a method reference. Only
     * onItemClik is forwarded, and this replaces any listener set earlier through
     * setOnItemClickListener.
     */
    public void setItemClickListener(OnItemClikListener listener) {
        mOnItemClickListener = listener::onItemClik;
    }

    public interface OnItemClikListener {
        public void onItemClik(View v, int pos);

        public void onItemLongClik(View v, int pos);
    }
}
