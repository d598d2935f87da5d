/*
 * Bottom sheet that lists rider roles and stores the chosen one. The caller's list of labels feeds
 * a RiderBusinessAdapter in a RecyclerView. A row tap maps its label to an accountType code in the
 * "RiderCookie" SharedPreferences, closes the dialog and posts an "accountTypeCheck" EventBus
 * message, so subscribers can re-read the stored type. The close icon goes only to the
 * RiderBusinessListener, which handles closing.
 */
package com.mirelor.schoolrider.myui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.adapter.RiderBusinessAdapter;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 骑手业务选择
 */
public class RiderBusinessDialog extends Dialog implements View.OnClickListener {
    private RiderBusinessListener listener;

    private RecyclerView dialog_rv;
    private ImageView dialog_close;
    private RiderBusinessAdapter adapter;
    private List<String> data;

    private Context context;
    private SharedPreferences sharedPreferences;
    public RiderBusinessDialog(Context context, List<String> data, RiderBusinessListener listener) {
        super(context);
        setContentView(R.layout.dialog_rider_business);
        Window window = this.getWindow();
        this.setCanceledOnTouchOutside(false);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Sets the window to the full default display width so the sheet spans the bottom edge.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(params);
        this.context = context;
        this.data = data;
        this.listener = listener;
        // Private preferences file also written by the row handler below; whoever reads
        // accountType must use the same file name.
        sharedPreferences = context.getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {

        dialog_rv = (RecyclerView) findViewById(R.id.dialog_rv);
        dialog_close = (ImageView) findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(this);
        adapter = new RiderBusinessAdapter(context, data);
        dialog_rv.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter.setOnItemClickListener(new RiderBusinessAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.item_rider_business_root) {
                    Toast.makeText(context , data.get(position) , Toast.LENGTH_SHORT).show();

                    // Maps labels to codes: 配送骑手 gives "1", 分餐员 gives "2" and 末端配送 gives "0".
                    // commit() writes synchronously, so the value is stored before the event below
                    // is posted. Any other label leaves the stored value as it was but still
                    // dismisses and posts.
                    if (data.get(position).equals("配送骑手")){
                        sharedPreferences.edit().putString("accountType" , "1").commit();

                    }else if (data.get(position).equals("分餐员")){
                        sharedPreferences.edit().putString("accountType" , "2").commit();
                    }else if (data.get(position).equals("末端配送")){
                        sharedPreferences.edit().putString("accountType" , "0").commit();
                    }
                    // Dismisses before posting, so anything the event triggers runs after the
                    // sheet has closed.
                    dismiss();
                    EventBus.getDefault().post(MessageWrap.getInstance("accountTypeCheck"));

                }

            }
        });
        dialog_rv.setAdapter(adapter);
    }


    /**
     * Only dialog_close is wired to this handler; row taps never reach the listener.
     */
    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    public interface RiderBusinessListener {
        public void onClick(View view);
    }
}
