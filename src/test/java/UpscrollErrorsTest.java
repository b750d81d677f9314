import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * upscroll halts in init() while holding its own lock, which its paint() needs, so a halted upscroll
 * blocks the event thread once it is asked to paint: these cases run in a JVM of their own.
 */
class UpscrollErrorsTest {
    @TempDir Path dir;
    final Host host = new Host();

    @Test
    void configurationErrorsHaltWithTheirMessage() throws Exception {
        Map<String, String> settings = UpscrollTest.settings();
        // Each case gets its own folder because every page is named upscroll.html.
        settings.remove("demicron");
        Host.waitForStatus(host.startHalting(Host.page(Files.createDirectory(dir.resolve("a")), "upscroll", settings)),
                "ERROR! The demicron parameter must be specified!");
        settings.put("demicron", "Developed by someone else");
        Host.waitForStatus(host.startHalting(Host.page(Files.createDirectory(dir.resolve("b")), "upscroll", settings)),
                "ERROR! The demicron parameter is incorrect!");
        // The wrong demicron is still set, so the missing VAC file must be reported ahead of it.
        settings.put("vacfile", "missing.vac");
        Host.waitForStatus(host.startHalting(Host.page(Files.createDirectory(dir.resolve("c")), "upscroll", settings)),
                "ERROR! VAC file not found in server!");
    }
}
