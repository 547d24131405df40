package com.gardavex.oxeplayer.upnp.upnp;

public class Device {
    public String getFriendlyName() {
        return null; // SKELETON
    }
}
