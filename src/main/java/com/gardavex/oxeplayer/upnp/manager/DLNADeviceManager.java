package com.gardavex.oxeplayer.upnp.manager;

public class DLNADeviceManager {
    public static DLNADeviceManager getInstance() {
        return null; // SKELETON
    }

    public void stopDiscovery() {
    }
}
