/*
 * Describes one UPnP device from the XML description at its LOCATION URL. load fetches and
 * pull-parses that document, keeps the first deviceType, friendlyName and UDN it meets, and pairs
 * each controlURL with the serviceType read before it to find the AVTransport and RenderingControl
 * endpoints. Any field that isn't matched stays null.
 */
package com.gardavex.oxeplayer.upnp.upnp;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络上找到的一台渲染设备，信息读自它的描述文件
 */
public class Device {
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private String mFriendlyName;
    private String mUdn;
    private String mDeviceType;
    private String mAVTransportUrl;
    private String mRenderingControlUrl;

    //读取 LOCATION 处的描述文件
    public static Device load(String location) throws Exception {
        URL base = new URL(location);
        HttpURLConnection conn = (HttpURLConnection) base.openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        Device device = new Device();
        try (InputStream in = conn.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Holds the last serviceType seen, relying on it coming before the controlURL inside
            // each service element.
            String serviceType = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // 只取根设备的名称、类型与 UDN
                String name = parser.getName();
                // The first value of each field wins, so values met later in the document can't
                // overwrite it.
                if ("deviceType".equals(name) && device.mDeviceType == null) {
                    device.mDeviceType = parser.nextText().trim();
                } else if ("friendlyName".equals(name) && device.mFriendlyName == null) {
                    device.mFriendlyName = parser.nextText().trim();
                } else if ("UDN".equals(name) && device.mUdn == null) {
                    device.mUdn = parser.nextText().trim();
                } else if ("serviceType".equals(name)) {
                    serviceType = parser.nextText().trim();
                } else if ("controlURL".equals(name)) {
                    // 控制地址相对 LOCATION 解析
                    String url = new URL(base, parser.nextText().trim()).toString();
                    // Control URLs of other services are read but dropped.
                    if (AV_TRANSPORT.equals(serviceType)) {
                        device.mAVTransportUrl = url;
                    } else if (RENDERING_CONTROL.equals(serviceType)) {
                        device.mRenderingControlUrl = url;
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        return device;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getUdn() {
        return mUdn;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getAVTransportUrl() {
        return mAVTransportUrl;
    }

    public String getRenderingControlUrl() {
        return mRenderingControlUrl;
    }
}
