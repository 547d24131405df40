/*
 * Lists the playback speeds from ModuleUtil.getSpeeds as rows and marks in orange the row whose
 * speed equals mCurSpeed. The highlight follows the speed value rather than a position, so
 * setCurSpeed can be given a rate and the matching row lights up on the next bind. A click on a
 * different speed updates mCurSpeed and reports the bean with its position to the listener.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.bean.SpeedBean;
import com.gardavex.oxeplayer.util.ModuleUtil;

import java.util.List;

public class SpeedAdapter extends BaseAdapter {
    private Context mContext;
    private List<SpeedBean> mSourceData = ModuleUtil.getSpeeds();
    private onSelectListener mListener;
    /**
     * Starts at 1; a value that matches no bean's speed leaves every row white.
     */
    private float mCurSpeed = 1f;

    public SpeedAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mSourceData.size();
    }

    @Override
    public Object getItem(int i) {
        return mSourceData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_select_item, null);
            holder.textView = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final SpeedBean bean = mSourceData.get(i);
        holder.textView.setText(bean.getName());
        holder.textView.setTag(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Holder holder = (Holder) view.getTag();
                int curIndex = (Integer) holder.textView.getTag();
                // Speeds are compared with exact float equality, so 1.5f only matches a bean whose
                // speed is exactly 1.5f; re-tapping the selected speed returns without a callback.
                if (mCurSpeed == bean.getSpeed()) {
                    return;
                }
                // Only the tapped row is recoloured here; the previously selected one turns white
                // when getView binds it again.
                holder.textView.setTextColor(Color.parseColor("#FF9F0A"));
                mCurSpeed = bean.getSpeed();
                if (mListener != null) {
                    mListener.onClick(mSourceData.get(curIndex), curIndex);
                }
            }
        });
        if (mCurSpeed == bean.getSpeed()) {
            holder.textView.setTextColor(Color.parseColor("#FF9F0A"));
        } else {
            holder.textView.setTextColor(Color.WHITE);
        }
        return view;
    }

    public void setCurSpeed(float curSpeed) {
        this.mCurSpeed = curSpeed;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.mListener = listener;
    }

    public interface onSelectListener {
        void onClick(SpeedBean bean, int index);
    }

    class Holder {
        private TextView textView;

    }
}
