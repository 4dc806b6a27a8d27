// Stand-in for the dialog-ad server that jp.b.a talks to (an ad service, not rebuilt here): a
// small HTTP server on this machine answering what the client asks. getsess/g issues a session
// key; <media>/mbget.cgi lists one content made from the idx asked for, whose image is a PNG for
// an idx of 50 and above (a client's first content) and a two-frame GIF below;
// <media>/click.cgi answers a 302 to the landing page of that idx; <media>/mbshown.cgi records
// the showing; <media>/jump.cgi redirects to url.
// Run it alone with: java standin.AdServer <port>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class AdServer implements HttpHandler {
    /** Width and height of every content image. */
    public static final int IMAGE_WIDTH = 120;
    public static final int IMAGE_HEIGHT = 100;
    /** Delay of each GIF frame, in hundredths of a second. */
    public static final int GIF_DELAY = 50;

    private final HttpServer server;
    private final Set<String> sessionKeys = new HashSet<String>();
    private final List<String> requests = new ArrayList<String>();

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new AdServer(port);
        System.out.println("ad server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths and queries asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + query);
        }
        Map<String, String> params = parseQuery(query);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.equals("/getsess/g")) {
                String key = UUID.randomUUID().toString().replace("-", "");
                synchronized (this) {
                    sessionKeys.add(key);
                }
                send(exchange, 200, "text/plain", key.getBytes("UTF-8"));
            } else if (path.startsWith("/img/")) {
                int idx = Integer.parseInt(path.substring(5, path.lastIndexOf('.')));
                boolean gif = isGif(idx);
                send(exchange, 200, gif ? "image/gif" : "image/png", gif ? gifImage(idx) : pngImage(idx));
            } else if (!isSession(params.get("ucd"))) {
                send(exchange, 403, "text/plain", "unknown session".getBytes("UTF-8"));
            } else if (path.endsWith("/mbget.cgi")) {
                int idx = Integer.parseInt(params.get("idx"));
                send(exchange, 200, "text/xml", contentList(base, idx).getBytes("UTF-8"));
            } else if (path.endsWith("/click.cgi")) {
                redirect(exchange, base + "lp/" + Integer.parseInt(params.get("idx")));
            } else if (path.endsWith("/mbshown.cgi")) {
                send(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
            } else if (path.endsWith("/jump.cgi")) {
                redirect(exchange, params.get("url"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized boolean isSession(String key) {
        return key != null && sessionKeys.contains(key);
    }

    static String contentList(String base, int idx) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<contents>\n"
                + "<imgbase href=\"" + base + "img/\"/>\n"
                + "<content idx=\"" + idx + "\" key=\"c" + idx + "\">\n"
                + "<path>" + idx + (isGif(idx) ? ".gif" : ".png") + "</path>\n"
                + "<text>App " + idx + "</text>\n"
                + "</content>\n"
                + "</contents>\n";
    }

    static boolean isGif(int idx) {
        return idx < 50;
    }

    private static BufferedImage frame(int idx, int frame) {
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(((idx * 37 + frame * 180) % 360) / 360f, 0.8f, 0.9f);
        for (int y = 0; y < IMAGE_HEIGHT; y++) {
            for (int x = 0; x < IMAGE_WIDTH; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        return image;
    }

    static byte[] pngImage(int idx) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(frame(idx, 0), "png", out);
        return out.toByteArray();
    }

    static byte[] gifImage(int idx) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.prepareWriteSequence(null);
        for (int i = 0; i < 2; i++) {
            BufferedImage image = frame(idx, i);
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("delayTime", String.valueOf(GIF_DELAY));
            control.setAttribute("transparentColorIndex", "0");
            root.appendChild(control);
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
        }
        writer.endWriteSequence();
        ios.close();
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
