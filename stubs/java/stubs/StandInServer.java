package stubs;

import app.fix.UrlConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in for the ad service's cloud-control, upload, ping-back and log servers, which are not
 * rebuilt here: one HTTP server in-process on 127.0.0.1, on a free port. A GET on CONTROL_PATH
 * answers the cloud conf its caller set, with the status its caller set; every POST is answered
 * {"c":0,"m":"ok"}. Each request (method, path, query, URL-decoded body) is printed on a line and
 * kept, so that a caller can wait for it.
 */
public class StandInServer {

    public static final String CONTROL_PATH = "/qilin_control";

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public volatile String cloudConf = "{\"c\":0,\"m\":\"ok\"}";
    public volatile int controlStatus = 200;
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points the SDK's default control, upload and ping back URLs at this server. */
    public void pointSdkHere() {
        UrlConfig.controlUrl = url(CONTROL_PATH) + "?";
        UrlConfig.conversionUrl = url("/upload");
        UrlConfig.monitorUrl = url("/pingback");
    }

    /**
     * The first request that matches, waiting up to timeoutMillis for it; null if none came. It
     * counts sleeps, since Robolectric may hold the clock still.
     */
    public Request await(Predicate<Request> match, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; ; waited += 20) {
            for (Request request : requests) {
                if (match.test(request)) {
                    return request;
                }
            }
            if (waited >= timeoutMillis) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = URLDecoder.decode(readAll(exchange.getRequestBody()), "UTF-8");
        Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(), body);
        System.out.println("stand-in server got: " + request);
        requests.add(request);

        int status = 404;
        String answer = "";
        if ("POST".equals(method)) {
            status = 200;
            answer = "{\"c\":0,\"m\":\"ok\"}";
        } else if (CONTROL_PATH.equals(path)) {
            status = controlStatus;
            answer = cloudConf;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
