/*
 * Stand-in for an applet host (a browser or an applet viewer), which these machines don't have.
 * It does the host's part and no more: it reads the first <applet> tag of an HTML page and its
 * <param> tags, puts the applet in a window with a status line under it, and runs init() and
 * start(). showDocument prints the URL and the target, since there is no browser.
 *
 *   java -cp target/classes AppletViewer PAGE     (PAGE: a path, or a file: or http: URL)
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    final Applet applet;
    final Label status = new Label();
    private final URL documentBase;
    private final URL codeBase;
    private final Map<String, String> parameters = new HashMap<>();

    public static void main(String[] args) throws Exception {
        open(args[0]).launch();
    }

    /** Reads the page, makes its applet and shows it in a window; launch() then starts it. */
    public static AppletViewer open(String page) throws Exception {
        URL url = page.matches("(?i)(file|https?):.*") ? new URL(page) : new File(page).getAbsoluteFile().toURI().toURL();
        String html;
        try (InputStream in = url.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher tag = APPLET.matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + url);
        AppletViewer viewer = new AppletViewer(url, attributes(tag.group(1)));
        int end = html.toLowerCase().indexOf("</applet>", tag.end());
        Matcher param = PARAM.matcher(html).region(tag.end(), end < 0 ? html.length() : end);
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            if (p.containsKey("name"))
                viewer.parameters.put(p.get("name").toLowerCase(), p.getOrDefault("value", ""));
        }
        viewer.setVisible(true);
        return viewer;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), value);
        }
        return map;
    }

    private AppletViewer(URL page, Map<String, String> tag) throws Exception {
        super(page.toString());
        documentBase = page;
        codeBase = new URL(page, tag.getOrDefault("codebase", "."));
        String code = tag.get("code").replaceFirst("\\.class$", "");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
        add(applet, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        pack();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
    }

    /** Calls init() and start() on the calling thread, as a host does. */
    public void launch() {
        applet.init();
        applet.start();
    }

    /**
     * Always true here; a browser reports an applet active only between start() and stop().
     */
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showStatus(String text) { status.setText(text); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    /**
     * Always null here; a browser gives a clip loaded from the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
