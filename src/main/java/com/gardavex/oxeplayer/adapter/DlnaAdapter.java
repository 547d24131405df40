/*
 * Supplies a list view with one row per Device, showing each device's friendly name in a recycled
 * row layout. setDevices installs the list and getView binds a row and wires its click. When a
 * listener is registered, a click first records the device as current on the OxDlnaManager
 * singleton and then passes the device to the listener.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.util.ArrayList;
import java.util.List;

public class DlnaAdapter extends BaseAdapter {
    private List<Device> mDevices = new ArrayList<>();
    private Context mContext;
    private onDlnaListener mListener;

    public DlnaAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list itself; it must not be null, because getCount calls size on it, and
     * rows only redraw once the caller triggers notifyDataSetChanged.
     */
    public void setDevices(List<Device> devices) {
        this.mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_dlna_item, null);
            holder.textView = view.findViewById(R.id.dlna_textView);
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();

        }
        final Device device = mDevices.get(i);
        holder.textView.setText(device.getFriendlyName());
        holder.textView.setTag(i);
        // A new listener is attached on every bind so a recycled row always reports the device it
        // shows now, not the one it was first created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    OxDlnaManager.getInstance().setmCurDevice(device);
                    mListener.onClick(device);

                }
            }
        });
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dkplayer_translucent_color));
        return view;
    }

    public void setOnDlnaListener(onDlnaListener listener) {
        this.mListener = listener;
    }

    public interface onDlnaListener {
        void onClick(Device device);
    }

    class Holder {
        private TextView textView;

    }
}
