import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class flozoids extends Applet implements Runnable, ImageObserver {
    private Graphics g;
    private Graphics bufferGraphics;
    private Image offscreenImage;
    boolean imageUpdated;
    Image backgroundImage;
    boolean hasBackgroundImage;
    String text;
    int mode;
    int baseY;
    int scrollSpeed;
    int personalSpace;
    int boidCount;
    int fontMaxSize;
    int fontMinSize;
    int fontSteps;
    int gcInterval;
    int threadPriority;
    private int wobble;
    int wobbleSpeed;
    int waveAmplitude;
    int waveSpeed;
    int waveFrequency;
    int lineSpacing;
    boolean textFirst;
    float separation;
    float pull;
    float defaultPull;
    float bounce;
    float maxSpeed;
    Thread runner;
    Frame frame;
    Lware alert;
    boolean hostAllowed;
    Toolkit toolkit;
    private Image image;
    private Image spareImage;
    int spareCount;
    boolean spareFlag = false;
    private final void showStatusLoop() {
        while (true) {
            showStatus(decode("X\u000cM\\J'^K[]=\u001dMV\\t\nL\u0013H|\u000c^^]i\u001bM\u0013Qn^RZKn\u0017QT\u0018r\u000c\u001fZV~\u0011MA]~\n"));
            try { Thread.sleep(500); }
            catch (InterruptedException e) {}
        }
    }

    public synchronized boolean waitForImage() {
        prepareImage(image, this);
        for (int i = 0; i < 3; i++) {
            notifyAll();
            Thread.yield();
            try { Thread.sleep(100); }
            catch (InterruptedException e) {}
        }
        return imageUpdated;
    }

    public void destroy() {
        if (image != null)
            image.flush();
        image = null;
        if (offscreenImage != null)
            offscreenImage.flush();
        offscreenImage = null;
        if (bufferGraphics != null)
            bufferGraphics.dispose();
        bufferGraphics = null;
        System.gc();
    }

    Image loadImage(String s) {
        try {
            return fetchImage(s);
        } catch (NoSuchMethodError e) {
            return fetchImage(s);
        }
    }

    synchronized Image fetchImage(String s) {
        URL url = null;
        Image image = null;
        try { url = new URL(getDocumentBase(), s); }
        catch (MalformedURLException e) {}
        try {
            try {
                InputStream i = getClass().getResourceAsStream(url.toString());
                if (i != null) {
                    ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
                    byte[] buf = new byte[512];
                    boolean finished = false;
                    byte[] data = null;
                    try {
                        while (!finished) {
                            int n = i.read(buf, 0, buf.length);
                            if (n != -1) {
                                o.write(buf, 0, n);
                                o.flush();
                            } else {
                                finished = true;
                            }
                        }
                        data = o.toByteArray();
                        o.close();
                        i.close();
                    } catch (IOException e) {
                        data = null;
                    }
                    System.gc();
                    if (data != null) {
                        image = getToolkit().createImage(data);
                        prepareImage(image, this);
                    }
                }
            } catch (NoSuchMethodError e) {}
        } catch (SecurityException e) {}
        if (image == null) {
            int i = 0;
            while (i < 5) {
                try {
                    if (i % 2 == 0) {
                        image = Toolkit.getDefaultToolkit().getImage(url);
                    } else {
                        image = getImage(url);
                    }
                    i++;
                    MediaTracker tracker = new MediaTracker(this);
                    notifyAll();
                    Thread.yield();
                    try {
                        tracker.addImage(image, 0);
                        tracker.waitForID(0);
                    } catch (InterruptedException e) {
                        image = null;
                    }
                    if (tracker.isErrorID(0)) {
                        image = null;
                    } else {
                        i = 6;
                    }
                } catch (NullPointerException e) {
                    System.gc();
                }
            }
        }
        if (image == null) {
            for (int i = 0; i < 25; i++) {
                showStatus(new StringBuffer(decode("X\u000cM\\J=\u0012PR\\t\u0010X\u0013Qp\u001fXV\u0018")).append(s).append(decode("<")).toString());
                try { Thread.sleep(250); }
                catch (InterruptedException e) {}
            }
        } else {
            while (image.getWidth(this) < 0) {
                notifyAll();
                Thread.yield();
                try { Thread.sleep(100); }
                catch (InterruptedException e) {}
            }
        }
        return image;
    }

    public flozoids() {
        imageReady = false;
        constantText = decode("\\\u000eO_]i^]J");
        hostAllowed = false;
        linkNewWindow = false;
        mouseActive = false;
    }

    public void loadText(String filename, int wrap) {
        try {
            fetchText(filename, wrap);
        } catch (NoSuchMethodError e) {
            fetchText(filename, wrap);
        }
    }

    public void fetchText(String name, int wrap) {
        try {
            URL loader = new URL(getDocumentBase(), name);
            try {
                DataInputStream stream = new DataInputStream(loader.openStream());
                if (stream != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
                    byte[] buffer = new byte[512];
                    int read = 0;
                    boolean finished = false;
                    byte[] fileData = null;
                    try {
                        while (!finished) {
                            int count = stream.read(buffer, 0, buffer.length);
                            if (count == -1)
                                finished = true;
                            else {
                                bytes.write(buffer, 0, count);
                                bytes.flush();
                                read += count;
                            }
                        }
                        fileData = bytes.toByteArray();
                        bytes.close();
                        stream.close();
                        System.gc();
                        if (wrap == 0) {
                            // single line of text: line breaks become spaces
                            for (int i = 0; i < read; i++) {
                                byte b = fileData[i];
                                if (b == 13 || b == 10)
                                    fileData[i] = 32;
                            }
                            try { text = new String(fileData); }
                            catch (NoSuchMethodError e) { text = new String(fileData, 0); }
                        } else {
                            int count = 1;
                            for (int i = 0; i < read; i++) {
                                if (fileData[i] == 10 || i == read - 1)
                                    count++;
                            }
                            lines = new String[count - 1];
                            int[] lineStart = new int[count + 1];
                            int[] lineLength = new int[count + 1];
                            lineStart[0] = 0;
                            int index = 0;
                            byte previous = 0;
                            for (int i = 0; i < read; i++) {
                                byte b = fileData[i];
                                if (b == 10) {
                                    lineStart[index + 1] = i + 1;
                                    if (previous == 13)
                                        lineLength[index] = i - lineStart[index] - 1;
                                    else
                                        lineLength[index] = i - lineStart[index];
                                    index++;
                                }
                                previous = b;
                            }
                            lineLength[index] = read - lineStart[index];
                            try {
                                for (int i = 0; i < count - 1; i++) {
                                    try { lines[i] = new String(fileData, lineStart[i], lineLength[i]); }
                                    catch (NoSuchMethodError e) { lines[i] = new String(fileData, 0, lineStart[i], lineLength[i]); }
                                }
                            } catch (StringIndexOutOfBoundsException e) { lines = null; }
                        }
                    } catch (IOException io) {}
                }
            } catch (IOException io) {}
        } catch (MalformedURLException e) {}
    }


    public void drawScrollingText(Graphics g) {
        g.setFont(font);
        if (wobble == 0) {
            textY = baseY;
        } else {
            wobblePhase += wobbleSpeed;
            textY = baseY - (int) Math.abs(wobble * Math.sin(wobblePhase / 90.0 * Math.PI));
        }
        if (waveAmplitude != 0) {
            for (int i = 0; i < areaWidth; i++) {
                int sourceY = waveUp[(arcIndex + i)];
                g.copyArea(i, sourceY, 1, waveRows, 0, initialHeight - sourceY);
            }

            if (shadowText) {
                g.setColor(shadowColor);
                g.drawString(text, textX + 1, initialHeight + lineHeight + 1);
            }
            g.setColor(textColor);
            g.drawString(text, textX, initialHeight + lineHeight);
            for (int i = 0; i < areaWidth; i++) {
                g.copyArea(i, initialHeight, 1, waveStrip, 0, waveDown[(arcIndex + i)]);
            }
            arcIndex -= waveSpeed;
            if (arcIndex < 0) {
                arcIndex += 360;
            }
        } else {
            if (shadowText) {
                g.setColor(shadowColor);
                g.drawString(text, textX + 1, textY + 1);
            }
            g.setColor(textColor);
            g.drawString(text, textX, textY);
        }
        textX -= scrollSpeed;
        if (textX < -textWidth) {
            textX = areaWidth;
        }
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        if (img == image) {
            if (infoflags == FRAMEBITS) {
                imageUpdated = true;
            }
            return true;
        }
        return true;
    }

    public void init() {
        setLayout(null);
        addNotify();
        hoverText = getParameter(decode("n\n^GMn\nZKL"));
        viewWidth = size().width;
        viewHeight = size().height;
        targetX = viewWidth / 2;
        targetY = viewHeight / 2;
        Dimension d = size();
        initialWidth = d.width;
        initialHeight = d.height;
        windowWidth = d.width;
        sizeHeight = d.height;
        String throwawayParam = getParameter(decode("~\u000cZWQi\r"));
        if (throwawayParam != null) {
            if (!throwawayParam.startsWith(decode("\\\u000eO_]i^]J")))
                showStatusLoop();
        } else showStatusLoop();
        String protocol = null;
        String host = null;
        try {
            protocol = getDocumentBase().getProtocol();
        } catch (SecurityException e) {
            protocol = decode("u\nKC");
        }
        try {
            host = getDocumentBase().getHost();
        } catch (SecurityException e) {
            host = "";
        }
        if ((!protocol.equalsIgnoreCase(decode("{\u0017SV")))
                && (host.length() != 0)
                && (!host.equalsIgnoreCase(decode("q\u0011\\RTu\u0011LG")))
                && (!host.equals(decode(",L\u0008\u001d\u00083N\u0011\u0002")))) {
            if (host.startsWith(decode("j\u0009H\u001d")))
                host = host.substring(4);
            Object trunc = null;

            // the host must match one of the encoded, checksummed entries in this parameter
            String hosts = getParameter(decode("o\u001bXPWy\u001b"));
            if ((hosts != null) && (!hosts.equals("")) && (hosts.length() > 10)) {
                int hostCount = 1;
                try {
                    for (int i = 0; i < hosts.length(); i++) {
                        if (hosts.charAt(i) == '+') {
                            hostCount++;
                        }
                    }
                } catch (StringIndexOutOfBoundsException e) {
                }
                int[] plusPositions = new int[hostCount];
                if (hostCount == 1)
                    plusPositions[0] = hosts.length();
                else {
                    int index = 0;
                    try {
                        for (int i = 0; i < hosts.length(); i++) {
                            if (hosts.charAt(i) == '+') {
                                plusPositions[index] = i;
                                index++;
                            }
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    plusPositions[index] = hosts.length();
                }
                String[] hostArray = new String[hostCount];
                int previousPos = 0;
                for (int i = 0; i < hostCount; i++) {
                    try {
                        hostArray[i] = hosts.substring(previousPos, plusPositions[i]);
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    previousPos = plusPositions[i] + 1;
                }
                for (int i = 0; i < hostCount; i++) {
                    byte[] hostStrAsBytes = new byte[hostArray[i].length() - 8];
                    byte[] checksumAsBytes = new byte[8];
                    hostArray[i].getBytes(0, hostStrAsBytes.length, hostStrAsBytes, 0);
                    hostArray[i].getBytes(hostStrAsBytes.length, hostStrAsBytes.length + 8, checksumAsBytes, 0);
                    int method = hostStrAsBytes.length % 7;
                    int step = hostStrAsBytes.length % 3;
                    for (int j = 0; j < hostStrAsBytes.length; j++) {
                        byte letter = hostStrAsBytes[j];
                        if ((letter >= 48) && (letter <= 57))
                            hostStrAsBytes[j] = rotateChar(letter, method, 48, 57);
                        else if ((letter >= 65) && (letter <= 90))
                            hostStrAsBytes[j] = rotateChar(letter, method, 65, 90);
                        else if ((letter >= 97) && (letter <= 122))
                            hostStrAsBytes[j] = rotateChar(letter, method, 97, 122);
                        else if (letter == 45)
                            hostStrAsBytes[j] = 46;
                        else if (letter == 46)
                            hostStrAsBytes[j] = 45;
                        method += step;
                        if (method > 7)
                            method = 1;
                    }
                    int check1 = 0;
                    int check2 = 0;
                    for (int j = 0; j < 4; j++) {
                        checksumAsBytes[j] -= 52;
                    }
                    for (int j = 4; j < 8; j++) {
                        checksumAsBytes[j] -= 55;
                    }
                    for (int j = 0; j < hostStrAsBytes.length; j += 2) {
                        check1 += hostStrAsBytes[j];
                    }
                    for (int j = 1; j < hostStrAsBytes.length; j += 2) {
                        check2 += hostStrAsBytes[j];
                    }
                    String check1Str = String.valueOf(check1);
                    String check2Str = String.valueOf(check2);
                    while (check1Str.length() < 4) {
                        check1Str = new StringBuffer("0").append(check1Str).toString();
                    }
                    while (check2Str.length() < 4)
                        check2Str = new StringBuffer("0").append(check2Str).toString();
                    byte[] calculatedChecksum = new byte[8];
                    check1Str.getBytes(0, 4, calculatedChecksum, 0);
                    check2Str.getBytes(0, 4, calculatedChecksum, 4);
                    String calcStr = new String(calculatedChecksum, 0);
                    String friendlyStr = new String(checksumAsBytes, 0);
                    if (calcStr.equals(friendlyStr)) {
                        String hostStr = new String(hostStrAsBytes, 0);
                        Object crap = null;
                        if (hostStr.startsWith(decode("j\u0009H\u001d")))
                            hostStr = hostStr.substring(4);
                        if (host.equalsIgnoreCase(hostStr))
                            hostAllowed = true;
                    }
                }
            }
        } else {
            hostAllowed = true;
        }
        String link = getParameter(decode("q\u0017QX"));
        if ((link != null) && (!link.equalsIgnoreCase(""))) {
            try {
                realURL = new URL(getDocumentBase(), link);
            } catch (MalformedURLException e) {
                realURL = null;
            }
        }
        if (decode("d\u001bL").equalsIgnoreCase(getParameter(decode("s\u001bHDQs\u001aPD"))))
            linkNewWindow = true;
        Object o = getParent();
        while (!(o instanceof Frame)) {
            o = ((Component) o).getParent();
        }
        frame = (Frame) o;
        frame.setCursor(Frame.WAIT_CURSOR);
        String logo = getParameter(decode("q\u0011X\\"));
        if ((logo != null) && (!logo.equalsIgnoreCase(""))) {
            image = loadImage(logo);
            if (image != null) {
                String x = getParameter(decode("q\u0011X\\@"));
                if (x == null)
                    x = "0";
                logoX = Integer.valueOf(x).intValue();
                x = getParameter(decode("q\u0011X\\A"));
                if (x == null)
                    x = "0";
                logoY = Integer.valueOf(x).intValue();
            }
        }
        String temp6 = getParameter(decode("\u007f\u0011VWK"));
        if (temp6 == null)
            boidCount = 15;
        else {
            boidCount = Integer.parseInt(temp6);
        }
        temp6 = getParameter(decode("m\u001bM@Ws\u001fS@H|\u001dZ"));
        if (temp6 == null)
            personalSpace = 200;
        else {
            personalSpace = Integer.parseInt(temp6);
        }
        temp6 = getParameter(decode("m\u000bS_"));
        if (temp6 == null)
            pull = 0.1F;
        else {
            pull = new Float(temp6).floatValue() / 1000.0F;
        }
        defaultPull = pull;
        temp6 = getParameter(decode("n\u001bORJ|\nV\\V"));
        if (temp6 == null)
            separation = 0.3F;
        else
            separation = new Float(temp6).floatValue() / 100.0F;
        if (decode("d\u001bL").equalsIgnoreCase(getParameter(decode("p\u0011J@]{\u0011S_Wj"))))
            mouseFollow = true;
        else
            mouseFollow = false;
        temp6 = getParameter(decode("p\u001fG@Hx\u001b["));
        if (temp6 == null)
            maxSpeed = 5.0F;
        else
            maxSpeed = new Float(temp6).floatValue();
        String background = getParameter(decode("\u007f\u001f\\XQp\u001fXV"));
        if ((background != null) && (!background.equalsIgnoreCase(""))) {
            hasBackgroundImage = true;
            backgroundImage = loadImage(background);
            if (backgroundImage == null)
                hasBackgroundImage = false;
        } else {
            hasBackgroundImage = false;
        }
        if (decode("d\u001bL").equalsIgnoreCase(getParameter(decode("y\u0011K@"))))
            drawDots = true;
        else {
            drawDots = false;
        }
        if (decode("d\u001bL").equalsIgnoreCase(getParameter(decode("i\u001bGG^t\u000cLG"))))
            textFirst = true;
        else {
            textFirst = false;
        }
        temp6 = getParameter(decode("\u007f\u0011J][x"));
        if (temp6 == null)
            bounce = 0.8F;
        else
            bounce = new Float(temp6).floatValue() / 100.0F;
        String bgR = getParameter(decode("\u007f\u0019MV\\"));
        String bgG = getParameter(decode("\u007f\u0019XA]x\u0010"));
        String bgB = getParameter(decode("\u007f\u0019]_Mx"));
        String fr = getParameter(decode("{\u0012PPSo\u001b[\u0002"));
        String fg = getParameter(decode("{\u0012PPSz\u000cZVV,"));
        String fb = getParameter(decode("{\u0012PPS\u007f\u0012JV\u0009"));
        String br = getParameter(decode("{\u0012PPSo\u001b[\u0001"));
        String bg = getParameter(decode("{\u0012PPSz\u000cZVV/"));
        String bb = getParameter(decode("{\u0012PPS\u007f\u0012JV\n"));
        int bgr = Integer.valueOf(bgR).intValue();
        int bgg = Integer.valueOf(bgG).intValue();
        int bgb = Integer.valueOf(bgB).intValue();
        int fgr = Integer.valueOf(fr).intValue();
        int fgg = Integer.valueOf(fg).intValue();
        int fgb = Integer.valueOf(fb).intValue();
        int bgrr = Integer.valueOf(br).intValue();
        int bgrg = Integer.valueOf(bg).intValue();
        int bgrb = Integer.valueOf(bb).intValue();
        if (bgr > 255)
            bgr = 255;
        else if (bgr < 0)
            bgr = 0;
        if (bgg > 255)
            bgg = 255;
        else if (bgg < 0)
            bgg = 0;
        if (bgb > 255)
            bgb = 255;
        else if (bgb < 0)
            bgb = 0;
        backgroundColor = new Color(bgr, bgg, bgb);
        palette = new Color[boidCount];
        float factor = 255.0F / boidCount;
        for (int i = 0; i < boidCount; i++) {
            float a = factor * i;
            float b = 255.0F - a;
            int r = (int) (fgr * a / 256.0F + bgrr * b / 256.0F);
            int g = (int) (fgg * a / 256.0F + bgrg * b / 256.0F);
            int z = (int) (fgb * a / 256.0F + bgrb * b / 256.0F);
            palette[i] = new Color(r, g, z);
        }
        gcIntervalStr = getParameter(decode("z\u001dV]Lx\u000cIRT"));
        threadPriorityStr = getParameter(decode("m\u000cV\\Jt\nF"));
        gcInterval = Integer.valueOf(gcIntervalStr).intValue();
        threadPriority = Integer.valueOf(threadPriorityStr).intValue();
        threadPriorityStr = getParameter(decode("y\u001bSRA"));
        frameDelay = Integer.valueOf(threadPriorityStr).intValue();
        if (gcInterval < 0)
            gcInterval = 0;
        if (threadPriority > 10)
            threadPriority = 10;
        else if (threadPriority < 1)
            threadPriority = 1;
        posX = new float[boidCount];
        posY = new float[boidCount];
        velX = new float[boidCount];
        velY = new float[boidCount];
        nearestA = new int[boidCount];
        nearestB = new int[boidCount];
        prevX = new float[boidCount];
        prevY = new float[boidCount];
        for (int i = 0; i < boidCount; i++) {
            float startX = ((float) Math.random() * (viewWidth - 60) + 30.0F);
            posX[i] = startX;
            prevX[i] = startX;
            float startY = ((float) Math.random() * (viewHeight - 60) + 30.0F);
            posY[i] = startY;
            prevY[i] = startY;
            velX[i] = (float) Math.random() * 4.0F - 2.0F;
            velY[i] = (float) Math.random() * 4.0F - 2.0F;
        }
        randomizeNeighbors();
        configureText();
        if (waveAmplitude != 0)
            offscreenImage = createImage(viewWidth, viewHeight + waveRows);
        else {
            offscreenImage = createImage(viewWidth, viewHeight);
        }
        bufferGraphics = offscreenImage.getGraphics();
        if (!hostAllowed) {
            Label l = new Label(decode("I\u0016V@\u0018|\u000eO_]i^V@\u0018s\u0011K\u0013Jx\u0019V@Lx\u000cZW\u0018{\u0011M\u0013Lu\u0017L\u0013Kt\nZ"));
            alert = new Lware(getAppletContext(), l);
            alert.setTitle(decode("H\u0010MV_t\rKVJx\u001a\u001fRHm\u0012ZG"));
            alert.hide();
        }
    }

    public final boolean mouseDown(Event evt, int x, int y) {
        if (!hostAllowed) {
            alert.show();
            alert.toFront();
            alert.requestFocus();
        } else if (realURL != null)
            if (linkNewWindow)
                getAppletContext().showDocument(realURL, getParameter(decode("i\u001fMT]i")));
            else
                getAppletContext().showDocument(realURL);
        return true;
    }

    public final boolean mouseEnter(Event evt, int x, int y) {
        showStatus(hoverText);
        return true;
    }

    public final boolean mouseExit(Event evt, int x, int y) {
        showStatus("");
        return true;
    }

    public final synchronized boolean mouseMove(Event evt, int x, int y) {
        if (mouseFollow) {
            mouseActive = true;
            lastMouseMove = System.currentTimeMillis();
            targetX = x;
            targetY = y;
            pull = 0.5F;
        }
        return true;
    }

    public void paint(Graphics g) {
        g.drawImage(offscreenImage, 0, 0, this);
    }

    public synchronized void drawFrame() {
        if (imageReady) {
            notifyAll();
            while (!imageUpdated) {
                Thread.yield();
                try { Thread.sleep(8); }
                catch (InterruptedException e) {}
            }
            imageUpdated = false;
        }
        bufferGraphics.drawImage(image, logoX, logoY, this);
    }


    void randomizeNeighbors() {
        int count = boidCount;
        int[] na = nearestA;
        int[] nb = nearestB;
        for (int i = 0; i < count; i++) {
            na[i] = (int) (Math.random() * count);
            nb[i] = (int) (Math.random() * count);
        }
    }

    void updateBoids() {
        float separation = this.separation;
        float minusSep = -1.0F * this.separation;
        float pull = this.pull;
        float maxSpeed = this.maxSpeed;
        float bounce = this.bounce;
        float[] velX = this.velX;
        float[] velY = this.velY;
        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;
        int targetX = this.targetX;
        int targetY = this.targetY;
        int count = boidCount;
        int[] nearestA = this.nearestA;
        int[] nearestB = this.nearestB;
        float[] prevX = this.prevX;
        float[] posX = this.posX;
        float[] prevY = this.prevY;
        float[] posY = this.posY;
        int ds = personalSpace;
        for (int i = 0; i < count; i++) {
            int na = nearestA[i];
            float ourX = posX[i];
            float ourY = posY[i];
            // a neighbour's neighbour may be closer than our current neighbours
            int nna = nearestB[na];
            int deltaNNX = (int) (posX[nna] - ourX);
            int deltaNNY = (int) (posY[nna] - ourY);
            int other = nearestA[i];
            int deltaNAX = (int) (posX[other] - ourX);
            int deltaNAY = (int) (posY[other] - ourY);
            int distNN = deltaNNX * deltaNNX + deltaNNY * deltaNNY;
            int distNA = deltaNAX * deltaNAX + deltaNAY * deltaNAY;
            if ((distNN < distNA) && (nna != nearestB[i]))
                nearestA[i] = nna;
            other = nearestB[i];
            int deltaNBX = (int) (posX[other] - ourX);
            int deltaNBY = (int) (posY[other] - ourY);
            int distNB = deltaNBX * deltaNBX + deltaNBY * deltaNBY;
            if ((distNN < distNB) && (nna != nearestA[i]))
                nearestB[i] = nna;
            nna = nearestB[nearestB[i]];
            deltaNNX = (int) (posX[nna] - ourX);
            deltaNNY = (int) (posY[nna] - ourY);
            other = nearestA[i];
            deltaNAX = (int) (posX[other] - ourX);
            deltaNAY = (int) (posY[other] - ourY);
            distNN = deltaNNX * deltaNNX + deltaNNY * deltaNNY;
            distNA = deltaNAX * deltaNAX + deltaNAY * deltaNAY;
            if ((distNN < distNA) && (nna != nearestB[i]))
                nearestA[i] = nna;
            other = nearestB[i];
            deltaNBX = (int) (posX[other] - ourX);
            deltaNBY = (int) (posY[other] - ourY);
            distNB = deltaNBX * deltaNBX + deltaNBY * deltaNBY;
            if ((distNN < distNB) && (nna != nearestA[i]))
                nearestB[i] = nna;
            if (nearestA[i] == i)
                nearestA[i] = (int) (Math.random() * count);
            if (nearestB[i] == i)
                nearestB[i] = (int) (Math.random() * count);
            prevX[i] = ourX;
            prevY[i] = ourY;
            // move towards each neighbour, or away when it is too close
            int near = nearestA[i];
            float nearX = posX[near];
            float nearY = posY[near];
            int dx = (int) (ourX - nearX);
            int dy = (int) (ourY - nearY);
            float change = dx * dx + dy * dy < ds ? minusSep : separation;
            if (ourX < nearX)
                velX[i] += change;
            else
                velX[i] -= change;
            if (ourY < nearY)
                velY[i] += change;
            else
                velY[i] -= change;
            near = nearestB[i];
            nearX = posX[near];
            nearY = posY[near];
            dx = (int) (ourX - nearX);
            dy = (int) (ourY - nearY);
            change = dx * dx + dy * dy < ds ? minusSep : separation;
            if (ourX < nearX)
                velX[i] += change;
            else
                velX[i] -= change;
            if (ourY < nearY)
                velY[i] += change;
            else
                velY[i] -= change;
            if (velX[i] > maxSpeed)
                velX[i] = maxSpeed;
            else if (velX[i] < -maxSpeed)
                velX[i] = (-maxSpeed);
            if (velY[i] > maxSpeed)
                velY[i] = maxSpeed;
            else if (velY[i] < -maxSpeed) {
                velY[i] = (-maxSpeed);
            }
            if (posX[i] < 0.0F)
                velX[i] = bounce;
            else if (posX[i] > viewWidth) {
                velX[i] = (-bounce);
            }
            if (posY[i] < 0.0F)
                velY[i] = bounce;
            else if (posY[i] > viewHeight) {
                velY[i] = (-bounce);
            }
            float pullX = posX[i] < targetX ? pull : posX[i] > targetX ? -pull : 0.0F;
            float pullY = posY[i] < targetY ? pull : posY[i] > targetY ? -pull : 0.0F;
            velX[i] += pullX;
            velY[i] += pullY;
            posX[i] += velX[i];
            posY[i] += velY[i];
        }
    }

    public void run() {
        toolkit = getToolkit();
        runner.setPriority(threadPriority);
        showStatus("");
        System.gc();
        lastFrameTime = System.currentTimeMillis();
        Graphics g = getGraphics();
        if ((image != null) && (!imageReady))
            imageReady = waitForImage();
        if (realURL != null)
            frame.setCursor(Frame.HAND_CURSOR);
        else
            frame.setCursor(Frame.DEFAULT_CURSOR);
        Color[] palette = this.palette;
        int count = boidCount;
        float[] prevX = this.prevX;
        float[] posX = this.posX;
        float[] prevY = this.prevY;
        float[] posY = this.posY;
        while (runner != null) {
            updateBoids();
            mouseActive = true;
            // after four seconds without mouse movement the flock returns to the centre
            if ((mouseActive) && (System.currentTimeMillis() - lastMouseMove > 4000L)) {
                mouseActive = false;
                targetX = viewWidth / 2;
                targetY = viewHeight / 2;
                pull = defaultPull;
            }
            if (Math.random() < 0.05D) {
                randomizeNeighbors();
            }
            frameCount += 1;
            if (frameCount == gcInterval) {
                System.gc();
                frameCount = 0;
            }
            if (!hasBackgroundImage) {
                bufferGraphics.setColor(backgroundColor);
                bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);
            } else {
                bufferGraphics.drawImage(backgroundImage, 0, 0, this);
            }
            if ((hasText) && (textFirst))
                drawText(bufferGraphics);
            int fx;
            int fy;
            if (drawDots) {
                for (int i = 0; i < count; i++) {
                    bufferGraphics.setColor(palette[i]);
                    fx = (int) prevX[i];
                    fy = (int) prevY[i];
                    bufferGraphics.drawLine(fx, fy, (int) posX[i], (int) posY[i]);
                    fx = (int) posX[i];
                    fy = (int) posY[i];
                    bufferGraphics.fillOval(fx, fy - 1, 3, 3);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    bufferGraphics.setColor(palette[i]);
                    fx = (int) prevX[i];
                    fy = (int) prevY[i];
                    bufferGraphics.drawLine(fx, fy, (int) posX[i], (int) posY[i]);
                }
            }
            if (image != null) {
                drawFrame();
            }
            if ((hasText) && (!textFirst))
                drawText(bufferGraphics);
            g.drawImage(offscreenImage, 0, 0, this);

            waitNextFrame();
        }
    }

    byte rotateChar(int b, int method, int start, int end) {
        int newByte = b - method;
        if (newByte >= start)
            return (byte) newByte;
        newByte = end - (start - newByte - 1);
        return (byte) newByte;
    }

    public void configureText() {
        hasText = false;
        String textFile = getParameter(decode("i\u001bGG^t\u0012Z"));
        String temp10 = null;
        if ((textFile != null) && (!textFile.equalsIgnoreCase(""))) {
            temp10 = getParameter(decode("i\u001bGGUr\u001aZ"));
            if (temp10 == null)
                temp10 = decode("n\u001dM\\Tq");
            if (temp10.equals(decode("n\u001dM\\Tq")))
                mode = 0;
            else if (temp10.equals(decode("o\u0011S_")))
                mode = 1;
            else if (temp10.equals(decode("g\u0011P^Qs")))
                mode = 2;
            else if (temp10.equals(decode("g\u0011P^Wh\n")))
                mode = 3;
            if (mode == 0) {
                loadText(textFile, 0);
                if (text != null)
                    hasText = true;
            } else {
                loadText(textFile, 1);
                if (lines != null)
                    hasText = true;
            }
        }
        if (hasText) {
            temp10 = getParameter(decode("i\u001bGGKm\u001bZW"));
            if (temp10 == null)
                temp10 = "";
            scrollSpeed = Integer.valueOf(temp10).intValue();
            String fontName = getParameter(decode("{\u0011QG"));
            if (fontName == null)
                fontName = decode("U\u001bSE]i\u0017\\R");
            int style = 0;
            style = decode("d\u001bL").equalsIgnoreCase(getParameter(decode("\u007f\u0011SW"))) ? style + Font.BOLD : style;
            String italic = getParameter(decode("t\n^_Q~"));
            if (italic == null)
                italic = "";
            style = italic.equalsIgnoreCase(decode("d\u001bL")) ? style + Font.ITALIC : style;
            String fontSizeStr = getParameter(decode("{\u0011QGKt\u0004Z"));
            if (fontSizeStr == null)
                fontSizeStr = "";
            int fontSize = Integer.valueOf(fontSizeStr).intValue();
            font = new Font(fontName, style, fontSize);
            if (decode("d\u001bL").equalsIgnoreCase(getParameter(decode("n\u0016^WWj"))))
                shadowText = true;
            else {
                shadowText = false;
            }
            int r = Integer.valueOf(getParameter(decode("i\u001bGGJx\u001a"))).intValue();
            int g = Integer.valueOf(getParameter(decode("i\u001bGG_o\u001bZ]"))).intValue();
            int b = Integer.valueOf(getParameter(decode("i\u001bGGZq\u000bZ"))).intValue();
            textColor = new Color(r, g, b);
            r = Integer.valueOf(getParameter(decode("n\u0016^WWj\u000cZW"))).intValue();
            g = Integer.valueOf(getParameter(decode("n\u0016^WWj\u0019MV]s"))).intValue();
            b = Integer.valueOf(getParameter(decode("n\u0016^WWj\u001cSF]"))).intValue();
            shadowColor = new Color(r, g, b);
            areaWidth = size().width;
            areaHeight = size().height;
            if (mode == 0) {
                String temp11 = getParameter(decode("i\u001bGGA"));
                if (temp11 == null)
                    temp11 = "";
                baseY = Integer.valueOf(temp11).intValue();
                if (baseY < 0) {
                    baseY = 0;
                }
                temp11 = getParameter(decode("j\u0011]QTx"));
                if (temp11 == null)
                    temp11 = "";
                wobble = Integer.valueOf(temp11).intValue();
                temp11 = getParameter(decode("j\u0011]QTx\rOV]y"));
                if (temp11 == null) temp11 = "";
                wobbleSpeed = Integer.valueOf(temp11).intValue();
                temp11 = getParameter(decode("j\u001fIVPx\u0017X[L"));
                if (temp11 == null) temp11 = "";
                waveAmplitude = Integer.valueOf(temp11).intValue();
                temp11 = getParameter(decode("j\u001fIVKm\u001bZW"));
                if (temp11 == null)
                    temp11 = "";
                waveSpeed = Integer.valueOf(temp11).intValue();
                temp11 = getParameter(decode("j\u001fIV^o\u001bNF]s\u001dF"));
                if (temp11 == null)
                    temp11 = "";
                waveFrequency = Integer.valueOf(temp11).intValue();
                FontMetrics fontMetrics = getGraphics().getFontMetrics(font);
                textWidth = fontMetrics.stringWidth(text);
                lineHeight = fontMetrics.getHeight();
                descent = fontMetrics.getMaxDescent();
                textX = areaWidth;
                if (baseY < lineHeight - descent)
                    baseY = (lineHeight - descent);
                else if (baseY > areaHeight - descent) {
                    baseY = (areaHeight - descent);
                }
                if (waveAmplitude != 0) {
                    // per-column offsets for the sine wave, one full cycle beyond the width
                    waveUp = new int[areaWidth + 360];
                    waveDown = new int[areaWidth + 360];
                    for (int i = 0; i < areaWidth + 360; i++) {
                        waveUp[i] = ((int) (waveAmplitude * Math.sin((double) waveFrequency * i * Math.PI / 180.0D)) - lineHeight - descent + baseY);
                        waveDown[i] = (waveUp[i] - initialHeight);
                    }
                    arcIndex = 360;
                    waveRows = (lineHeight + descent + 1);
                    waveStrip = (waveRows - 1);
                }
            } else if (mode == 1) {
                String temp11 = getParameter(decode("q\u0017QVKm\u001f\\V"));
                if (temp11 == null)
                    temp11 = "";
                int spacing = Integer.valueOf(temp11).intValue();
                FontMetrics fontMetrics = getGraphics().getFontMetrics(font);
                lineSpacing = (fontMetrics.getHeight() + spacing);
                lineX = new int[lines.length];
                for (int i = 0; i < lines.length; i++)
                    lineX[i] = ((areaWidth - fontMetrics.stringWidth(lines[i])) / 2);
                scrollOffset = (-lineSpacing);
            } else if (mode >= 2) {
                String temp11 = getParameter(decode("p\u0017Q@Qg\u001b"));
                if (temp11 == null)
                    temp11 = "";
                fontMinSize = Integer.valueOf(temp11).intValue();
                temp11 = getParameter(decode("p\u001fG@Qg\u001b"));
                if (temp11 == null)
                    temp11 = "";
                fontMaxSize = Integer.valueOf(temp11).intValue();
                fontSteps = (fontMaxSize - fontMinSize);
                font = null;
                fonts = new Font[fontSteps];
                int fSize = fontMinSize;
                for (int i = 0; i < fontSteps; i++)
                    fonts[i] = new Font(fontName, style, fSize++);
                textCenterX = (areaWidth / 2.0F);
                textCenterY = (areaHeight / 2.0F);
                if (mode == 3)
                    fontIndex = (fontSteps - 1);
                else
                    fontIndex = 0;
            }
        }
    }

    public void drawText(Graphics g) {
        switch (mode) {
            case 0:
                drawScrollingText(g);
                break;
            case 1:
                drawScrollingLines(g);
                break;
            default:
                drawFontCycle(g);
        }
    }


    public void start() {
        if (runner == null) {
            runner = new Thread(this);
            runner.start();
        }
    }

    public void stop() {
        if ((runner != null) && (runner.isAlive()))
            runner.stop();
        runner = null;
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void drawScrollingLines(Graphics g) {
        g.setFont(font);
        scrollOffset += scrollSpeed;
        if (scrollOffset > areaHeight + lines.length * lineSpacing)
            scrollOffset = (-lineSpacing);
        if (shadowText) {
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                int x = lineX[i];
                int y = areaHeight - scrollOffset + i * lineSpacing;
                g.setColor(shadowColor);
                g.drawString(line, x + 1, y + 1);
                g.setColor(textColor);
                g.drawString(line, x, y);
            }
        } else {
            g.setColor(textColor);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                int x = lineX[i];
                int y = areaHeight - scrollOffset + i * lineSpacing;
                g.drawString(line, x, y);
            }
        }
    }

    public synchronized void waitNextFrame() {
        Thread.yield();
        toolkit.sync();
        long delay = 10L - (System.currentTimeMillis() - lastFrameTime);
        if (delay > 0L)
            try { Thread.sleep(delay); }
            catch (InterruptedException e) {}
        else
            try { Thread.sleep(1L); }
            catch (InterruptedException e) {}
        lastFrameTime = System.currentTimeMillis();
        try { Thread.sleep(frameDelay); }
        catch (InterruptedException e) {}
    }

    public void drawFontCycle(Graphics g) {
        String line = lines[lineIndex];
        g.setFont(fonts[fontIndex]);
        FontMetrics fontMetrics = g.getFontMetrics(fonts[fontIndex]);
        int x = (int) (textCenterX - fontMetrics.stringWidth(line) / 2.0F);
        int y = (int) (textCenterY + fontMetrics.getHeight() / 4.0F);
        if (shadowText) {
            g.setColor(shadowColor);
            g.drawString(line, x + 1, y + 1);
        }
        g.setColor(textColor);
        g.drawString(line, x, y);
        if (mode == 3) {
            fontIndex -= scrollSpeed;
            if (fontIndex <= 1) {
                fontIndex = (fontSteps - 1);
                lineIndex += 1;
                if (lineIndex >= lines.length)
                    lineIndex = 0;
            }
        } else {
            fontIndex += scrollSpeed;
            if (fontIndex >= fontSteps) {
                fontIndex = 0;
                lineIndex += 1;
                if (lineIndex >= lines.length)
                    lineIndex = 0;
            }
        }
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String s) {
        char[] c = s.toCharArray();
        int z = 0;
        int l = c.length;
        do {
            int key;
            switch (z % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 56;
                    break;
            }
            c[z] = ((char) (key ^ c[z]));
            z++;
        } while (l != z);
        return new String(c);
    }

    int textWidth, descent, lineHeight, textX, textY, arcIndex, waveRows, waveStrip, waveUp[], waveDown[];
    int scrollOffset, fontIndex, lineIndex, viewWidth, viewHeight, initialWidth, initialHeight, windowWidth, sizeHeight, targetX, targetY, areaWidth, areaHeight;
    float posX[], posY[], velX[], velY[], textCenterX, textCenterY, prevX[], prevY[];
    int frameCount, nearestA[], nearestB[];
    String hoverText;
    boolean mouseActive;
    long lastMouseMove, lastFrameTime;
    Font font;
    String gcIntervalStr, threadPriorityStr;
    int logoY, logoX, frameDelay;
    boolean imageReady;
    boolean linkNewWindow;
    URL realURL;
    int wobblePhase;
    String lines[];
    int lineX[];
    boolean mouseFollow;
    boolean drawDots;
    Color palette[];
    final String constantText;
    Color backgroundColor;
    Font fonts[];
    Color textColor, shadowColor;
    boolean hasText;
    boolean shadowText;
}
