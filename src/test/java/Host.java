import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Writes test pages and starts their applets through the host stand-in, as a user does. */
class Host {
    private final List<AppletViewer> viewers = new ArrayList<>();

    /**
     * Pairs keep their order; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> params(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Values are written between double quotes unchanged, so none may contain one; width and
     * height must be present.
     */
    static Path page(Path dir, String code, Map<String, String> params) throws IOException {
        StringBuilder html = new StringBuilder("<html><body>\n<applet code=\"" + code + ".class\" width=\""
                + params.get("width") + "\" height=\"" + params.get("height") + "\">\n");
        params.forEach((name, value) ->
                html.append("<param name=\"").append(name).append("\" value=\"").append(value).append("\">\n"));
        Path page = dir.resolve(code + ".html");
        Files.writeString(page, html.append("</applet>\n</body></html>\n"));
        return page;
    }

    AppletViewer start(Path page) throws Exception {
        return start(page.toString());
    }

    AppletViewer start(String page) throws Exception {
        AppletViewer viewer = AppletViewer.open(page);
        // Registered before launch() so close() disposes the window even if init() throws.
        viewers.add(viewer);
        viewer.launch();
        return viewer;
    }

    /** Starts an applet whose init() is expected never to return; its window is left open. */
    AppletViewer startHalting(Path page) throws Exception {
        AppletViewer viewer = AppletViewer.open(page.toString());
        // Daemon, so a launch() that never returns doesn't keep the JVM alive; not registered, so
        // close() leaves its window open.
        Thread thread = new Thread(viewer::launch);
        thread.setDaemon(true);
        thread.start();
        return viewer;
    }

    /** What the applet paints, taken again while it paints nothing over the marker colour. */
    static BufferedImage frame(AppletViewer viewer) {
        BufferedImage image = new BufferedImage(viewer.applet.getWidth(), viewer.applet.getHeight(), BufferedImage.TYPE_INT_RGB);
        long end = System.currentTimeMillis() + 15000;
        do {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for a painted frame");
            Graphics g = image.getGraphics();
            // Magenta at (0, 0) after paint() means the applet painted nothing yet, so the frame
            // is taken again.
            g.setColor(Color.MAGENTA);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            viewer.applet.paint(g);
            g.dispose();
        } while (image.getRGB(0, 0) == Color.MAGENTA.getRGB());
        return image;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    static void waitForStatus(AppletViewer viewer, String status) throws InterruptedException {
        waitFor("status " + status, () -> status.equals(viewer.status.getText()));
    }

    /** Posts a mouse event to the applet, as the window system does, and waits until it is handled. */
    static void mouse(AppletViewer viewer, int id, int x, int y) throws Exception {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new MouseEvent(viewer.applet, id, System.currentTimeMillis(), 0, x, y, 0, false));
        // Returns once every event queued before it, the mouse event included, has been
        // dispatched.
        EventQueue.invokeAndWait(() -> {});
    }

    /** Top-most row holding a pixel of this colour, or -1. */
    static int topRow(BufferedImage image, int rgb) {
        int[] box = box(image, rgb);
        return box == null ? -1 : box[1];
    }

    /** Bounding box {x0, y0, x1, y1} of a colour in the next frame that holds it: the applet may be mid-frame. */
    static int[] box(AppletViewer viewer, int rgb) throws InterruptedException {
        int[][] found = new int[1][];
        waitFor("colour " + Integer.toHexString(rgb), () -> (found[0] = box(frame(viewer), rgb)) != null);
        return found[0];
    }

    /** Bounding box {x0, y0, x1, y1} of a colour, or null. */
    static int[] box(BufferedImage image, int rgb) {
        // Starts empty; box[2] < 0 at the end means no pixel matched.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int j = 0; j < image.getHeight(); j++)
            for (int i = 0; i < image.getWidth(); i++)
                if ((image.getRGB(i, j) & 0xffffff) == rgb) {
                    box[0] = Math.min(box[0], i);
                    box[1] = Math.min(box[1], j);
                    box[2] = Math.max(box[2], i);
                    box[3] = Math.max(box[3], j);
                }
        return box[2] < 0 ? null : box;
    }

    /**
     * Closes the windows of the started applets. Their threads end with the test JVM: the applets'
     * stop() uses Thread.stop, which may leave AWT's lock held.
     */
    void close() {
        // Applets are not stopped: only windows are disposed.
        for (AppletViewer viewer : viewers)
            viewer.dispose();
    }
}
