/*
 * Finds media renderers on the local network by SSDP. startDiscovery opens a fresh UDP socket and
 * searches on a background thread, which sends an M-SEARCH three times over about five seconds and
 * collects the LOCATION of each reply. The description at each new location is loaded, and each
 * renderer with a new UDN is added. After every addition the listener gets a copy of the whole
 * list on the main thread. stopDiscovery closes the socket, and the search thread ends on the
 * resulting exception.
 */
package com.gardavex.oxeplayer.upnp.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SSDP 搜索局域网内的渲染设备
 */
public class DLNADeviceManager {
    private static final String TAG = "DLNADeviceManager";
    private static final String ST = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * A prefix match accepts any renderer version, while the search target asks for version 1.
     */
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:";
    // 搜索共约 5 秒，分 3 轮发出
    private static final int WINDOW = 5000;
    private static final int ROUNDS = 3;

    private static DLNADeviceManager sInstance;
    /**
     * Socket of the current search; startDiscovery closes the previous one before it creates a new
     * one.
     */
    private DatagramSocket mSocket;

    public interface OnDeviceListener {
        void onDevices(List<Device> devices);
    }

    public static synchronized DLNADeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DLNADeviceManager();
        }
        return sInstance;
    }

    //开始搜索
    public synchronized void startDiscovery(OnDeviceListener listener) {
        stopDiscovery();
        try {
            mSocket = new DatagramSocket();
        } catch (Exception e) {
            Log.e(TAG, "startDiscovery", e);
            return;
        }
        // The thread gets this local reference, so a later start that replaces the field never
        // hands its socket to an older thread.
        final DatagramSocket socket = mSocket;
        new Thread(() -> search(socket, listener), "dlna-search").start();
    }

    //结束搜索
    public synchronized void stopDiscovery() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    private void search(DatagramSocket socket, OnDeviceListener listener) {
        List<Device> devices = new ArrayList<>();
        Set<String> locations = new HashSet<>();
        try {
            // 搜索地址可由系统属性 oxeplayer.ssdp 指定
            String address = System.getProperty("oxeplayer.ssdp", "239.255.255.250:1900");
            int colon = address.lastIndexOf(':');
            InetAddress host = InetAddress.getByName(address.substring(0, colon));
            int port = Integer.parseInt(address.substring(colon + 1));
            byte[] msg = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\nST: " + ST + "\r\n\r\n").getBytes("UTF-8");
            byte[] buf = new byte[2048];
            for (int i = 0; i < ROUNDS; i++) {
                socket.send(new DatagramPacket(msg, msg.length, host, port));
                // Each round listens for WINDOW / ROUNDS = 1666 ms by integer division, which is
                // 4998 ms over the three rounds.
                long end = System.currentTimeMillis() + WINDOW / ROUNDS;
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    // The timeout is the time left in the round, so a stream of replies can't
                    // stretch it. left is always positive here, which matters because a timeout of
                    // 0 would mean waiting forever.
                    socket.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        // A timeout ends only this round, and the next round sends the search
                        // again.
                        break;
                    }
                    // 每个 LOCATION 只读取一次描述
                    String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
                    // Locations are recorded before loading, so one that fails to load or isn't a
                    // renderer is never tried again.
                    if (location == null || !locations.add(location)) {
                        continue;
                    }
                    if (add(devices, location)) {
                        final List<Device> copy = new ArrayList<>(devices);
                        // A copy is posted because the search thread keeps changing the original
                        // list.
                        new Handler(Looper.getMainLooper()).post(() -> listener.onDevices(copy));
                    }
                }
            }
        } catch (Exception e) {
            // stopDiscovery 关闭 socket 后到此结束
            Log.d(TAG, "search end: " + e);
        } finally {
            socket.close();
        }
    }

    //读取描述，新的渲染设备加入列表
    private boolean add(List<Device> devices, String location) {
        try {
            Device device = Device.load(location);
            if (device.getDeviceType() == null || !device.getDeviceType().startsWith(RENDERER)) {
                return false;
            }
            for (Device d : devices) {
                if (d.getUdn() != null && d.getUdn().equals(device.getUdn())) {
                    return false;
                }
            }
            devices.add(device);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "load " + location, e);
            return false;
        }
    }

    /**
     * Returns the trimmed value of the first header whose name matches, ignoring case, or null if
     * there is none. Only the first colon splits name from value, so 'LOCATION: a:b' gives 'a:b'.
     */
    private static String header(String response, String name) {
        for (String line : response.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
