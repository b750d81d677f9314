/*
 * Runs the upscroll applet in AppletViewer windows from pages written into temporary directories,
 * then checks scrolling, alignment, fading, the scaled background image, mouse-driven reversal and
 * vac-file settings by scanning painted frames for exact colours. settings() gives a base of three
 * "MMMM" items in white on black with no fade, shadow or user interaction, and each test changes
 * only what it checks. close() disposes the windows started through the shared Host.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpscrollTest {
    /**
     * Matches the foreground param FFFFFF, so text pixels are found by this exact colour.
     */
    static final int WHITE = 0xffffff;
    @TempDir Path dir;
    final Host host = new Host();

    @AfterEach
    void close() {
        host.close();
    }

    /**
     * The demicron value must be present and exact, or init() halts with an error status, so every
     * test keeps it.
     */
    static Map<String, String> settings() {
        return Host.params("width", "200", "height", "160", "fontsize", "16", "italic", "no", "bold", "no",
                "sleeptime", "40", "step", "2", "font", "Dialog", "space", "4", "displace", "1", "talign", "left",
                "userinteraction", "no", "shadowcolor", "000000", "foreground", "FFFFFF", "background", "000000",
                "fade", "no", "shadow", "no", "item0", "MMMM", "item1", "MMMM", "item2", "MMMM",
                "demicron", "Developed by Example Vendor - http://www.vendor.example");
    }

    @Test
    void itemsScrollUpAligned() throws Exception {
        Map<String, String> settings = settings();
        settings.put("talign", "center");
        AppletViewer center = host.start(Host.page(Files.createDirectory(dir.resolve("c")), "upscroll", settings));
        settings.put("talign", "right");
        AppletViewer right = host.start(Host.page(Files.createDirectory(dir.resolve("r")), "upscroll", settings));

        int first = Host.box(center, WHITE)[1];
        Thread.sleep(300);
        int later = Host.topRow(Host.frame(center), WHITE);
        // topRow returns -1 when no white is drawn, so later must be at least 0 as well as above
        // the first top row.
        assertTrue(later >= 0 && later < first, "moved up from " + first + " to " + later);

        int[] c = Host.box(center, WHITE), r = Host.box(right, WHITE);
        // Centred text must have its box midpoint within 6 pixels of x 100 and start past x 30;
        // right-aligned text must end past x 190 and start right of the middle.
        assertTrue(Math.abs((c[0] + c[2]) / 2 - 100) < 6 && c[0] > 30, "centred: " + c[0] + ".." + c[2]);
        assertTrue(r[2] > 190 && r[0] > 100, "right: " + r[0] + ".." + r[2]);
    }

    @Test
    void fadeDimsTextAtTheEdges() throws Exception {
        Map<String, String> settings = settings();
        settings.put("fade", "yes");
        settings.put("step", "4");
        settings.put("sleeptime", "20");
        // Items 3 to 9 lengthen the list so text keeps passing both the top edge and the middle
        // during sampling.
        for (int i = 3; i < 10; i++)
            settings.put("item" + i, "MMMM");
        AppletViewer viewer = host.start(Host.page(dir, "upscroll", settings));
        int edge = 0, middle = 0;
        // Frames are sampled for two seconds, keeping the brightest red seen in the top five rows
        // and in rows 75 to 84. White text has red 255, so middle above 240 means nearly undimmed
        // and edge between 1 and 59 means text reached the top but dimmed.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            BufferedImage image = Host.frame(viewer);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 5; y++)
                    edge = Math.max(edge, new Color(image.getRGB(x, y)).getRed());
                for (int y = 75; y < 85; y++)
                    middle = Math.max(middle, new Color(image.getRGB(x, y)).getRed());
            }
            Thread.sleep(20);
        }
        assertTrue(middle > 240, "middle " + middle);
        assertTrue(edge > 0 && edge < 60, "edge " + edge);
    }

    @Test
    void backgroundImageIsScaledUnderTheText() throws Exception {
        // Four quadrant colours in a 2x2 GIF; scaled to 200x160, each fills a 100x80 quarter.
        BufferedImage gif = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        gif.setRGB(0, 0, 0xff0000);
        gif.setRGB(1, 0, 0x00ff00);
        gif.setRGB(0, 1, 0x0000ff);
        gif.setRGB(1, 1, 0xffff00);
        ImageIO.write(gif, "gif", dir.resolve("back.gif").toFile());
        Map<String, String> settings = settings();
        settings.put("backgroundimage", "back.gif");
        AppletViewer viewer = host.start(Host.page(dir, "upscroll", settings));
        Host.box(viewer, WHITE);
        BufferedImage image = Host.frame(viewer);
        // Each sample lies in one quarter: (101, 78) is just right of x 100 and above y 80, so
        // green, and (197, 81) is just below y 80 on the right, so yellow.
        assertEquals(0xff0000, image.getRGB(2, 2) & 0xffffff);
        assertEquals(0x00ff00, image.getRGB(197, 2) & 0xffffff);
        assertEquals(0x00ff00, image.getRGB(101, 78) & 0xffffff);
        assertEquals(0xffff00, image.getRGB(197, 81) & 0xffffff);
    }

    @Test
    void mouseNearTheBottomScrollsDownUntilItLeaves() throws Exception {
        Map<String, String> settings = settings();
        settings.put("userinteraction", "yes");
        AppletViewer viewer = host.start(Host.page(dir, "upscroll", settings));
        Host.box(viewer, WHITE);
        // Waits until the text's top is above y 80 so it has room to move down.
        Host.waitFor("text above the middle", () -> Host.topRow(Host.frame(viewer), WHITE) < 80);

        // y 120 lies in the lower quarter of the 160-pixel height; the top row must then grow over
        // 100 ms.
        Host.mouse(viewer, MouseEvent.MOUSE_MOVED, 100, 120);
        Thread.sleep(60);
        int a = Host.topRow(Host.frame(viewer), WHITE);
        Thread.sleep(100);
        int b = Host.topRow(Host.frame(viewer), WHITE);
        assertTrue(b > a, "moved down from " + a + " to " + b);

        // After the mouse leaves, the top row must shrink again over 200 ms.
        Host.mouse(viewer, MouseEvent.MOUSE_EXITED, 100, 120);
        Thread.sleep(60);
        int c = Host.topRow(Host.frame(viewer), WHITE);
        Thread.sleep(200);
        int d = Host.topRow(Host.frame(viewer), WHITE);
        assertTrue(d >= 0 && d < c, "moved up from " + c + " to " + d);
    }

    @Test
    void settingsComeFromTheVacFileUnlessThePageGivesThem() throws Exception {
        // The page keeps its green foreground but gives no background or items, so those must come
        // from the copied file: green text must be drawn, the corner pixel must be 0x0000ff, and
        // no 0xff0000 pixel may appear.
        Files.copy(getClass().getResourceAsStream("/settings.vac"), dir.resolve("settings.vac"));
        Map<String, String> settings = settings();
        settings.put("vacfile", "settings.vac");
        settings.put("foreground", "00FF00");
        settings.remove("background");
        settings.remove("item0");
        settings.remove("item1");
        settings.remove("item2");
        AppletViewer viewer = host.start(Host.page(dir, "upscroll", settings));
        Host.waitFor("the file's item in the page's colour", () -> Host.topRow(Host.frame(viewer), 0x00ff00) >= 0);
        BufferedImage image = Host.frame(viewer);
        assertEquals(0x0000ff, image.getRGB(199, 0) & 0xffffff);
        assertEquals(-1, Host.topRow(image, 0xff0000));
    }
}
