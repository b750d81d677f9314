import java.applet.AppletContext;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

// flozoids' alert window, shown on a click when the applet is not registered for the site
public class Lware extends Frame {
    /**
     * Closing only hides the frame, so it stays in Frame.getFrames() and the test counts shown
     * alerts by visibility.
     */
    public Lware(AppletContext context, Label label) {
        add("Center", label);
        pack();
    }

    public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        }
        return super.handleEvent(evt);
    }
}
