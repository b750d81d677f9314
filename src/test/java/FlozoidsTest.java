/*
 * Drives the flozoids applet through Host and AppletViewer windows: each test writes a page with
 * its param tags into its own temporary subdirectory, starts it, then reads painted frames back to
 * check colours, centroids, text motion, images, link clicks and the credit check. The pixel
 * helpers (flock, hasBlock, count and Host.box) scan whole frames, so assertions rest on colour
 * sets, bounding boxes and centroids rather than on exact pixels. Two tests redirect System.out to
 * catch the host's printed showDocument lines, and close() puts the stream back and disposes the
 * windows opened with Host.start. Pages expected to halt in init() go through startHalting, so the
 * test thread is never blocked.
 */
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlozoidsTest {
    /**
     * BACKGROUND is the colour the settings ask for: bgred 0, bggreen 40 and bgblue 0 pack to
     * 0x002800. W and H match the width and height params and are used to place mouse events and
     * judge centroids.
     */
    static final int BACKGROUND = 0x002800, WHITE = 0xffffff, W = 200, H = 160;
    @TempDir Path dir;
    final Host host = new Host();
    /**
     * Collects System.out while a test redirects it, since the AppletViewer host reports each
     * showDocument call only as a printed line; stdout keeps the original stream for close().
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;

    @AfterEach
    void close() {
        // Restoring the stream first means a redirect made by a failing test cannot leak into the
        // next test's output.
        System.setOut(stdout);
        host.close();
    }

    /** newwindow, mousefollow, dots, textfirst, bold and shadow are left out: each is off when absent. */
    static Map<String, String> settings() {
        // A LinkedHashMap keeps the params in this order in the written page; link, logo and
        // backimage are empty here and tests put real values when needed. Tests mutate the
        // returned map, so every call builds a fresh one.
        return Host.params("width", "" + W, "height", "" + H, "credits", "Applet by the tests",
                "statustext", "over the flock", "link", "", "target", "_blank", "logo", "",
                "logox", "0", "logoy", "0", "backimage", "", "boids", "10", "personalspace", "200", "pull", "100",
                "separation", "30", "maxspeed", "5", "bounce", "80", "bgred", "0", "bggreen", "40", "bgblue", "0",
                "flockred1", "255", "flockgreen1", "0", "flockblue1", "0", "flockred2", "0", "flockgreen2", "0",
                "flockblue2", "255", "gcinterval", "0", "priority", "5", "delay", "10", "font", "Dialog",
                "italic", "no", "fontsize", "20", "textred", "255", "textgreen", "255", "textblue", "255",
                "shadowred", "0", "shadowgreen", "0", "shadowblue", "0", "textspeed", "2", "texty", "80",
                "wobble", "0", "wobblespeed", "0", "waveheight", "0", "wavespeed", "0", "wavefrequency", "0",
                "linespace", "4", "minsize", "8", "maxsize", "60");
    }

    AppletViewer start(String name, Map<String, String> settings) throws Exception {
        // Each name gets its own subdirectory, so pages and their relative files such as text.txt
        // or next.html don't clash; reusing a name rewrites that page in place, and
        // createDirectories accepts an existing directory.
        return host.start(Host.page(Files.createDirectories(dir.resolve(name)), "flozoids", settings));
    }

    /** The flock's pixels: all that is not the background colour. */
    static Set<Integer> flock(BufferedImage image, int[] centre) {
        Set<Integer> colours = new HashSet<>();
        // x, y and n sum the coordinates and count of non-background pixels, so the centroid is
        // their integer mean: pixels at (10,5) and (20,15) give centre (15,10).
        long x = 0, y = 0, n = 0;
        for (int j = 0; j < image.getHeight(); j++)
            for (int i = 0; i < image.getWidth(); i++) {
                // Masking drops the alpha byte that getRGB returns, so comparisons are against
                // plain 24-bit colours.
                int rgb = image.getRGB(i, j) & 0xffffff;
                if (rgb != BACKGROUND) {
                    colours.add(rgb);
                    x += i;
                    y += j;
                    n++;
                }
            }
        // The centroid is written only when asked for and when some flock pixel exists, which
        // avoids dividing by zero and leaves the previous centre in place for an empty frame.
        if (centre != null && n > 0) {
            centre[0] = (int) (x / n);
            centre[1] = (int) (y / n);
        }
        return colours;
    }

    static void running(AppletViewer viewer) throws InterruptedException {
        // Polls painted frames until one holds more than three distinct non-background colours,
        // which the tests take as the flock being drawn.
        Host.waitFor("the flock", () -> flock(Host.frame(viewer), null).size() > 3);
    }

    static boolean hasBlock(BufferedImage image) {
        // The bounds stop one short of each edge so that i + 1 and j + 1 stay inside the image; it
        // looks for any 2x2 square of one non-background colour.
        for (int j = 0; j + 1 < image.getHeight(); j++)
            for (int i = 0; i + 1 < image.getWidth(); i++) {
                int rgb = image.getRGB(i, j);
                if ((rgb & 0xffffff) != BACKGROUND && image.getRGB(i + 1, j) == rgb
                        && image.getRGB(i, j + 1) == rgb && image.getRGB(i + 1, j + 1) == rgb)
                    return true;
            }
        return false;
    }

    @Test
    void flockIsDrawnInBlendedColoursOnTheBackground() throws Exception {
        Map<String, String> settings = settings();
        AppletViewer lines = start("lines", settings);
        // The lines page is already written when dots is added, so only the second applet is
        // started with dots.
        settings.put("dots", "yes");
        AppletViewer dots = start("dots", settings);
        running(lines);
        BufferedImage image = Host.frame(lines);
        for (int rgb : flock(image, null)) {
            // flockred1 is 255 and flockblue2 is 255 with all greens 0, so each accepted colour
            // has g 0 and r + b between 250 and 255, for example 0x7f0080 (127 + 128 = 255).
            int r = rgb >> 16, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
            assertTrue(g == 0 && r + b >= 250 && r + b <= 255, Integer.toHexString(rgb));
        }
        assertEquals(BACKGROUND, image.getRGB(W / 2, 0) & 0xffffff);
        // The line-drawn flock must hold no 2x2 block of one colour, while the dots applet is
        // waited on until it paints one.
        assertFalse(hasBlock(image));
        running(dots);
        Host.waitFor("dots", () -> hasBlock(Host.frame(dots)));
    }

    @Test
    void flockFollowsTheMouseThenGoesBackToTheMiddle() throws Exception {
        Map<String, String> settings = settings();
        settings.put("mousefollow", "yes");
        // without "pull", its default must still bring the flock back once the mouse rests for four seconds
        settings.remove("pull");
        // A maximum speed of 1 makes the centroid move slowly enough for each wait to catch the
        // flock at the corner and then in the middle.
        settings.put("maxspeed", "1");
        AppletViewer viewer = start("follow", settings);
        running(viewer);
        // Moves the mouse to (195, 155), near the bottom-right corner.
        Host.mouse(viewer, MouseEvent.MOUSE_MOVED, W - 5, H - 5);
        int[] centre = new int[2];
        Host.waitFor("the flock in the corner", () -> {
            flock(Host.frame(viewer), centre);
            // Three quarters of the frame means x above 150 and y above 120.
            return centre[0] > W * 3 / 4 && centre[1] > H * 3 / 4;
        });
        Host.waitFor("the flock back in the middle", () -> {
            flock(Host.frame(viewer), centre);
            // Near the middle means within W/8 = 25 and H/8 = 20 of (100, 80).
            return Math.abs(centre[0] - W / 2) < W / 8 && Math.abs(centre[1] - H / 2) < H / 8;
        });
        // For about three seconds (30 samples 100 ms apart) the centroid must stay within the
        // looser W/4 = 50 and H/4 = 40, so the flock is held in the middle rather than merely
        // passing through it.
        for (int n = 0; n < 30; n++) {
            flock(Host.frame(viewer), centre);
            assertTrue(Math.abs(centre[0] - W / 2) < W / 4 && Math.abs(centre[1] - H / 2) < H / 4,
                    "held in the middle " + Arrays.toString(centre));
            Thread.sleep(100);
        }
    }

    /**
     * Writes text.txt into the mode's directory; textmode strips digits, so "scroll2" is a second
     * scroll-mode page in a directory of its own. more must hold an even count of name and value
     * strings.
     */
    AppletViewer textApplet(String mode, String text, String... more) throws Exception {
        Files.createDirectories(dir.resolve(mode));
        Files.writeString(dir.resolve(mode).resolve("text.txt"), text);
        Map<String, String> settings = settings();
        settings.put("textfile", "text.txt");
        settings.put("textmode", mode.replaceAll("[0-9]", ""));
        for (int i = 0; i < more.length; i += 2)
            settings.put(more[i], more[i + 1]);
        return start(mode, settings);
    }

    /** Counts how often the text's height grows and shrinks over successive frames. */
    static int[] changes(AppletViewer viewer) throws InterruptedException {
        // counts[0] counts frames whose white box is taller than the one before and counts[1]
        // shorter ones; equal heights count in neither, so heights 10, 12, 12, 9 give {1, 1}.
        int[] counts = new int[2];
        int last = -1;
        for (int n = 0; n < 40; n++) {
            // Host.box waits for a frame holding white, so every one of the 40 samples has a
            // height.
            int[] box = Host.box(viewer, WHITE);
            int height = box[3] - box[1];
            if (last >= 0 && height != last)
                counts[height > last ? 0 : 1]++;
            last = height;
            Thread.sleep(15);
        }
        return counts;
    }

    @Test
    void textModes() throws Exception {
        AppletViewer scroll = textApplet("scroll", "MMMMMMMM\n");
        AppletViewer wave = textApplet("scroll2", "MMMMMMMM\n", "waveheight", "10", "wavespeed", "3", "wavefrequency", "3");
        AppletViewer roll = textApplet("roll", "MMMM\nMMMM");
        AppletViewer zoomIn = textApplet("zoomin", "MMMM", "textspeed", "1");
        AppletViewer zoomOut = textApplet("zoomout", "MMMM\n", "textspeed", "1");

        // The text colour params (255, 255, 255) equal WHITE, so Host.box finds the text; the left
        // edge must shrink within 200 ms.
        int left = Host.box(scroll, WHITE)[0];
        Thread.sleep(200);
        assertTrue(Host.box(scroll, WHITE)[0] < left, "moved left");
        int[][] line = new int[2][];
        // Waits until the line's left edge is inside the left quarter (x under 50) so that the
        // whole line is on screen before heights are compared; the array carries the box out of
        // the lambda.
        Host.waitFor("the whole line", () -> (line[0] = Host.box(Host.frame(scroll), WHITE)) != null && line[0][0] < W / 4);
        Host.waitFor("the whole waved line", () -> (line[1] = Host.box(Host.frame(wave), WHITE)) != null && line[1][0] < W / 4);
        // The wave settings must make the line's box more than 5 pixels taller than the flat
        // line's.
        assertTrue(line[1][3] - line[1][1] > line[0][3] - line[0][1] + 5, "bent");

        // Roll mode must lift the text's top row within 200 ms.
        int top = Host.box(roll, WHITE)[1];
        Thread.sleep(200);
        assertTrue(Host.box(roll, WHITE)[1] < top, "rolled up");

        int[] in = changes(zoomIn), out = changes(zoomOut);
        // Growth must outnumber shrinking by more than twice plus three: {20, 8} passes since 20 >
        // 19, {18, 8} fails. zoomout is checked the other way round.
        assertTrue(in[0] > 2 * in[1] + 3, "zoomin grows " + Arrays.toString(in));
        assertTrue(out[1] > 2 * out[0] + 3, "zoomout shrinks " + Arrays.toString(out));
    }

    /**
     * Counts pixels exactly equal to rgb once alpha is masked off.
     */
    static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int j = 0; j < image.getHeight(); j++)
            for (int i = 0; i < image.getWidth(); i++)
                if ((image.getRGB(i, j) & 0xffffff) == rgb)
                    n++;
        return n;
    }

    /**
     * A single solid colour lets the test find the drawn image by its exact RGB.
     */
    static void gif(Path file, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "gif", file.toFile());
    }

    @Test
    void imagesUnderAndOverTheFlock() throws Exception {
        Files.createDirectories(dir.resolve("images"));
        gif(dir.resolve("images/back.gif"), W, H, 0x336699);
        gif(dir.resolve("images/logo.gif"), 10, 10, 0x00ff00);
        Map<String, String> settings = settings();
        settings.put("backimage", "back.gif");
        settings.put("logo", "logo.gif");
        settings.put("logox", "20");
        settings.put("logoy", "30");
        AppletViewer viewer = start("images", settings);
        // The background image must cover over 90% of the 200x160 frame, more than 28,800 of
        // 32,000 pixels, leaving room for the flock and logo over it.
        Host.waitFor("the background image", () -> count(Host.frame(viewer), 0x336699) > W * H * 9 / 10);
        // A 10x10 logo at logox 20 and logoy 30 gives the inclusive box [20, 30, 29, 39].
        assertEquals("[20, 30, 29, 39]", Arrays.toString(Host.box(viewer, 0x00ff00)));
        // Without logox the logo is expected at x 0; the page in the "images" directory is
        // rewritten and started again.
        settings.remove("logox");
        assertEquals("[0, 30, 9, 39]", Arrays.toString(Host.box(start("images", settings), 0x00ff00)));

        settings.put("logo", "nothere.gif");
        // Launched on its own daemon thread so the test goes on whether or not init() returns; the
        // status must end with the file name and "!", and the flock must still be drawn.
        AppletViewer missing = host.startHalting(Host.page(Files.createDirectories(dir.resolve("missing")), "flozoids", settings));
        Host.waitFor("the image error", () -> missing.status.getText().endsWith(" nothere.gif!"));
        running(missing);
    }

    @Test
    void clickOpensTheLinkAndStatusTextFollowsTheMouse() throws Exception {
        // Autoflush puts each showDocument line into printed as soon as it is written.
        System.setOut(new PrintStream(printed, true));
        Map<String, String> settings = settings();
        settings.put("link", "next.html");
        AppletViewer same = start("same", settings);
        // newwindow is added after the first page is written, so only the second applet has it.
        settings.put("newwindow", "yes");
        AppletViewer other = start("other", settings);
        running(same);
        running(other);

        // Host.mouse waits for the event queue to drain, so any printed line is in place before
        // the checks.
        Host.mouse(same, MouseEvent.MOUSE_PRESSED, 10, 10);
        Host.mouse(other, MouseEvent.MOUSE_PRESSED, 10, 10);
        // The link resolves against the second page's URL, giving a file: URL inside its
        // directory.
        String url = dir.resolve("other/next.html").toUri().toURL().toString();
        assertTrue(printed.toString().contains("showDocument " + url + " _blank"), printed.toString());
        // Splitting on the marker yields one more piece than there are matches, so "a showDocument
        // b showDocument c" gives 3 pieces and 2 calls.
        assertEquals(2, printed.toString().split("showDocument").length - 1);

        // statustext must appear when the mouse enters and be cleared when it leaves.
        Host.mouse(same, MouseEvent.MOUSE_ENTERED, 10, 10);
        assertEquals("over the flock", same.status.getText());
        Host.mouse(same, MouseEvent.MOUSE_EXITED, 10, 10);
        assertEquals("", same.status.getText());
    }

    @Test
    void unregisteredSiteShowsTheAlertInsteadOfTheLink() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(dir.resolve(exchange.getRequestURI().getPath().substring(1)));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setOut(new PrintStream(printed, true));
            Map<String, String> settings = settings();
            settings.put("link", "next.html");
            // Both pages are written before loading: "none" has no regcode and "wrong" has one.
            Host.page(Files.createDirectories(dir.resolve("none")), "flozoids", settings);
            settings.put("regcode", "nowhere.example12345678");
            Host.page(Files.createDirectories(dir.resolve("wrong")), "flozoids", settings);
            String site = "http://127.0.0.2:" + server.getAddress().getPort() + "/";
            for (String page : new String[] {"none", "wrong"}) {
                AppletViewer viewer = host.start(site + page + "/flozoids.html");
                Host.mouse(viewer, MouseEvent.MOUSE_PRESSED, 10, 10);
            }
            // Frame.getFrames includes the Lware alert windows, and one visible alert is expected
            // per click.
            Host.waitFor("two alerts", () -> Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Lware && f.isVisible()).count() == 2);
            // No link may be opened for either page.
            assertFalse(printed.toString().contains("showDocument"), printed.toString());
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void creditLineMustBeGiven() throws Exception {
        Map<String, String> settings = settings();
        settings.remove("credits");
        AppletViewer none = host.startHalting(Host.page(Files.createDirectories(dir.resolve("none")), "flozoids", settings));
        settings.put("credits", "Made by someone else");
        AppletViewer wrong = host.startHalting(Host.page(Files.createDirectories(dir.resolve("wrong")), "flozoids", settings));
        // Both pages are launched on daemon threads since init() is expected to halt; the wait
        // ends once both show a status.
        Host.waitFor("the error status", () -> !none.status.getText().isEmpty() && !wrong.status.getText().isEmpty());
        // The pause lets any later status settle before the two messages are compared: a missing
        // and a wrong credit line must give the same non-empty message.
        Thread.sleep(1000);
        assertEquals(none.status.getText(), wrong.status.getText());
        assertNotEquals("", wrong.status.getText());
    }
}
