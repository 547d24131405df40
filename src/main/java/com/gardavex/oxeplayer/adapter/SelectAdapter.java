/*
 * Lists VideoInfoModel entries as selectable rows, showing the one at mCurIndex in orange and all
 * others in white. getView decides each row's colour from mCurIndex. A row click moves mCurIndex
 * and notifies the listener with the chosen item and its position.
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
import com.ox.player.exo.player.VideoInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<VideoInfoModel> mSourceData = new ArrayList<>();
    private onSelectListener mListener;
    /**
     * Position of the highlighted row, starting at the first one; setCurIndex changes it without
     * redrawing.
     */
    private int mCurIndex = 0;

    public SelectAdapter(Context context) {
        this.mContext = context;
    }

    public void setSourceDatas(List<VideoInfoModel> sourceDatas) {
        this.mSourceData = sourceDatas;

    }

    public void setCurIndex(int index) {
        this.mCurIndex = index;
    }

    public List<VideoInfoModel> getSourceDatas() {
        return mSourceData;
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
        final VideoInfoModel model = mSourceData.get(i);
        holder.textView.setText(model.getIndex());
        // The position is stored on the text view so the click handler can read back which row the
        // recycled view shows now.
        holder.textView.setTag(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Holder holder = (Holder) view.getTag();
                int curIndex = (Integer) holder.textView.getTag();
                // Tapping the already selected row does nothing and sends no callback. Example:
                // with mCurIndex 0, tapping row 2 turns it orange, sets mCurIndex to 2 and passes
                // item 2 with index 2; tapping row 2 again returns here.
                if (mCurIndex == curIndex) {
                    return;
                }
                holder.textView.setTextColor(Color.parseColor("#FF9F0A"));
                mCurIndex = curIndex;
                if (mListener != null) {
                    mListener.onClick(mSourceData.get(curIndex), curIndex);
                }
            }
        });
        // Other rows lose their orange only when getView binds them again, for instance after
        // notifyDataSetChanged.
        if (mCurIndex == i) {
            holder.textView.setTextColor(Color.parseColor("#FF9F0A"));
        } else {
            holder.textView.setTextColor(Color.WHITE);
        }

        return view;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.mListener = listener;
    }

    public interface onSelectListener {
        void onClick(VideoInfoModel bean, int index);
    }

    class Holder {
        private TextView textView;

    }
}
