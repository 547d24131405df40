package com.gardavex.oxeplayer.hls.server;

import fi.iki.elonen.NanoHTTPD;

public class EncryptM3U8Server extends NanoHTTPD {
    public EncryptM3U8Server() {
        super("127.0.0.1", 8686);
    }

    public String createLocalHttpUrl(String path) {
        return null; // SKELETON
    }

    public void decrypt() {
    }

    public void encrypt() {
    }
}
