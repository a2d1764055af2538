package stubs.webhook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the crash-log webhooks (Jandi, Slack): a small HTTP receiver on loopback that keeps
 * every request it gets and answers 200. Point a reporter at it with the system property
 * jandi.webhook.url or slack.webhook.url set to url("/...").
 */
public class WebhookReceiver implements HttpHandler {

    /** One received request. */
    public static class Request {
        public String method;
        public String path;
        public String contentType;
        public String accept;
        public String body;
    }

    public HttpServer server;
    public LinkedBlockingQueue<Request> received = new LinkedBlockingQueue<Request>();

    public WebhookReceiver start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next request received within the timeout, else null. */
    public Request next(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        r.accept = exchange.getRequestHeaders().getFirst("Accept");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        r.body = out.toString("UTF-8");
        byte[] answer = "ok".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
        received.add(r);
    }
}
