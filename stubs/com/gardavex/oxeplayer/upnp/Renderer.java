// 替身：模拟一台 DLNA 电视（MediaRenderer），供手工运行和测试使用，不属于插件本身。
// 运行：java stubs/com/gardavex/oxeplayer/upnp/Renderer.java <udp 端口> <名称>
// 只在 127.0.0.1 上应答单播 M-SEARCH，提供描述文件，并记住各控制动作的状态。
package com.gardavex.oxeplayer.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Renderer implements AutoCloseable {
    private static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final Pattern ARG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final String mName;
    private final String mUdn;
    private final DatagramSocket mUdp;
    private final HttpServer mHttp;
    private volatile String mUri;
    private volatile String mState = "NO_MEDIA_PRESENT";
    private volatile String mPosition = "0:00:00";
    private volatile int mVolume = 50;
    private volatile int mSearches;
    private volatile int mDescriptions;

    public Renderer(int udpPort, String name) throws IOException {
        mName = name;
        mUdn = "uuid:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mUdp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mHttp.createContext("/description.xml", this::description);
        mHttp.createContext("/control/", this::control);
        mHttp.start();
        Thread ssdp = new Thread(this::answer, "renderer-ssdp");
        ssdp.setDaemon(true);
        ssdp.start();
    }

    public static void main(String[] args) throws IOException {
        Renderer renderer = new Renderer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "Renderer");
        System.out.println("SSDP 127.0.0.1:" + renderer.getUdpPort() + ", LOCATION " + renderer.location());
    }

    public int getUdpPort() {
        return mUdp.getLocalPort();
    }

    public String getUri() {
        return mUri;
    }

    public String getState() {
        return mState;
    }

    public String getPosition() {
        return mPosition;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getSearches() {
        return mSearches;
    }

    public int getDescriptions() {
        return mDescriptions;
    }

    @Override
    public void close() {
        mUdp.close();
        mHttp.stop(0);
    }

    private String location() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/description.xml";
    }

    // 应答 M-SEARCH，像许多电视一样每次应答两遍
    private void answer() {
        byte[] buf = new byte[2048];
        while (!mUdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                mUdp.receive(packet);
                // Any datagram starting with M-SEARCH gets a reply whatever its ST header says; a
                // real device answers only when the search target matches ssdp:all,
                // upnp:rootdevice, its UDN or one of its types.
                if (!new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) {
                    continue;
                }
                mSearches++;
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                        + "\r\nSERVER: Java UPnP/1.0 Renderer/1.0\r\nST: " + TYPE + "\r\nUSN: " + mUdn + "::" + TYPE
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < 2; i++) {
                    mUdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // close() 后结束
            }
        }
    }

    private void description(HttpExchange exchange) throws IOException {
        mDescriptions++;
        String xml = "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + TYPE + "</deviceType><friendlyName>" + escape(mName) + "</friendlyName>"
                + "<UDN>" + mUdn + "</UDN>"
                + "<serviceList>" + service("AVTransport") + service("RenderingControl") + "</serviceList>"
                + "</device></root>";
        reply(exchange, 200, xml);
    }

    /**
     * Each service here has only serviceType and controlURL; UPnP device descriptions also carry
     * serviceId, SCPDURL and eventSubURL, so no service description or eventing is offered.
     */
    private static String service(String name) {
        return "<service><serviceType>urn:schemas-upnp-org:service:" + name + ":1</serviceType>"
                + "<controlURL>/control/" + name + "</controlURL></service>";
    }

    // SOAP 控制：记下状态并打印动作与参数
    private void control(HttpExchange exchange) throws IOException {
        String[] soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "").split("#");
        String service = soapAction[0];
        String action = soapAction[soapAction.length - 1];
        Map<String, String> args = new LinkedHashMap<>();
        Matcher m = ARG.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            args.put(m.group(1), unescape(m.group(2)));
        }
        System.out.println(mName + ": " + action + " " + args);
        String out = "";
        switch (action) {
            case "SetAVTransportURI":
                mUri = args.get("CurrentURI");
                mState = "STOPPED";
                break;
            case "Play":
            case "Pause":
            case "Stop":
                mState = Map.of("Play", "PLAYING", "Pause", "PAUSED_PLAYBACK", "Stop", "STOPPED").get(action);
                break;
            case "Seek":
                // Target is stored whatever the Unit, and the position never advances while
                // PLAYING, unlike a real renderer whose playback clock moves.
                mPosition = args.get("Target");
                break;
            case "SetVolume":
                mVolume = Integer.parseInt(args.get("DesiredVolume"));
                break;
            case "GetVolume":
                out = "<CurrentVolume>" + mVolume + "</CurrentVolume>";
                break;
            default:
                // This fault has only a faultstring; a real UPnP control fault also carries
                // faultcode and a detail/UPnPError with an errorCode such as 401 Invalid Action.
                reply(exchange, 500, envelope("<s:Fault><faultstring>UPnPError</faultstring></s:Fault>"));
                return;
        }
        reply(exchange, 200, envelope("<u:" + action + "Response xmlns:u=\"" + service + "\">" + out
                + "</u:" + action + "Response>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
