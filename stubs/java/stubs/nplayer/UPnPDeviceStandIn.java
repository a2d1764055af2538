package stubs.nplayer;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * UPnPDevice's native side: fetches the device description at the URL in the background, reads
 * the root device's fields and its services' control URLs, then calls onComplete(), or
 * onError(url, code, description) when the description cannot be had.
 */
public class UPnPDeviceStandIn {
    public static class Device {
        String url, xml, baseUrl;
        final HashMap<String, String> fields = new HashMap<String, String>();
        /** service type -> absolute control URL */
        final HashMap<String, String> controls = new HashMap<String, String>();
        volatile boolean cancelled;

        public String control(String serviceKind) {
            for (String type : controls.keySet()) {
                if (type.contains(":" + serviceKind + ":")) return controls.get(type);
            }
            return null;
        }
    }

    public static Object newNativeContext(final Object thiz, Object[] a) {
        final Device d = new Device();
        d.url = (String) a[0];
        Thread t = new Thread(new Runnable() {
            public void run() {
                int code = -1;
                String error;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(d.url).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    code = c.getResponseCode();
                    if (code == 200) {
                        d.xml = new String(StandIns.readAll(c.getInputStream()), "UTF-8");
                        parse(d);
                        if (!d.cancelled) StandIns.callback(thiz, "onComplete");
                        return;
                    }
                    error = "HTTP " + code;
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                if (!d.cancelled) StandIns.callback(thiz, "onError", d.url, code, error);
            }
        }, "UPnPDevice");
        t.setDaemon(true);
        t.start();
        return StandIns.put(d);
    }

    static void parse(Device d) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(d.xml.getBytes("UTF-8"))).getDocumentElement();
        String base = text(root, "URLBase");
        d.baseUrl = base != null ? base : d.url;
        Element device = (Element) root.getElementsByTagName("device").item(0);
        for (Node n = device.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) d.fields.put(n.getNodeName(), n.getTextContent().trim());
        }
        NodeList services = device.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element s = (Element) services.item(i);
            d.controls.put(text(s, "serviceType"), new URL(new URL(d.baseUrl), text(s, "controlURL")).toString());
        }
    }

    static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    static Device device(Object thiz) {
        return (Device) StandIns.of(thiz);
    }

    static Object field(Object thiz, String name) {
        Device d = device(thiz);
        return d == null ? null : d.fields.get(name);
    }

    public static Object getHandleNative(Object thiz, Object[] a) { return StandIns.context(thiz); }
    public static Object newNativeFromNativeContext(Object thiz, Object[] a) { return StandIns.put(StandIns.get((Long) a[0])); }
    public static Object releaseNativeContext(Object thiz, Object[] a) { StandIns.remove(StandIns.context(thiz)); return null; }
    public static Object cancelNative(Object thiz, Object[] a) {
        Device d = device(thiz);
        if (d != null) d.cancelled = true;
        return null;
    }
    public static Object getBaseUrlNative(Object thiz, Object[] a) { Device d = device(thiz); return d == null ? null : d.baseUrl; }
    public static Object getUrlNative(Object thiz, Object[] a) { Device d = device(thiz); return d == null ? null : d.url; }
    public static Object getXmlNative(Object thiz, Object[] a) { Device d = device(thiz); return d == null ? null : d.xml; }
    public static Object getFriendlyNameNative(Object thiz, Object[] a) { return field(thiz, "friendlyName"); }
    public static Object getManufacturerNative(Object thiz, Object[] a) { return field(thiz, "manufacturer"); }
    public static Object getManufacturerUrlNative(Object thiz, Object[] a) { return field(thiz, "manufacturerURL"); }
    public static Object getModelDescriptionNative(Object thiz, Object[] a) { return field(thiz, "modelDescription"); }
    public static Object getModelNameNative(Object thiz, Object[] a) { return field(thiz, "modelName"); }
    public static Object getModelNumberNative(Object thiz, Object[] a) { return field(thiz, "modelNumber"); }
    public static Object getModelUrlNative(Object thiz, Object[] a) { return field(thiz, "modelURL"); }
    public static Object getPresentationNative(Object thiz, Object[] a) { return field(thiz, "presentationURL"); }
    public static Object getTypeNative(Object thiz, Object[] a) { return field(thiz, "deviceType"); }
    public static Object getUdnNative(Object thiz, Object[] a) { return field(thiz, "UDN"); }
    public static Object getUpcNative(Object thiz, Object[] a) { return field(thiz, "UPC"); }
}
