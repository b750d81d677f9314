/*
 * Scrolls a list of text lines vertically inside an applet, with optional drop shadow, alignment,
 * background image and a row-weighted fade. init calls configure, which reads each setting from
 * the page parameters first and then from a downloaded file decoded by loadVac, and then allocates
 * the off-screen image and the fade table. start launches a thread whose run loop redraws every
 * item into the off-screen image each frame, optionally fades it, and hands it to paint through
 * the NewImg flag. The mouse handlers change the shared direction field, which run reads on each
 * frame.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class upscroll extends Applet
   implements Runnable
{
   /**
    * Filled by configure from settings item0, item1 and so on, stopping at the first missing
    * number.
    */
   String[] items;
   private int
      blendRed,
      blendGreen,
      blendBlue,
      shadeRed,
      shadeGreen,
      shadeBlue,
      backgroundValue,
      Toff,
      Ioff,
      step,
      space,
      SleepCount = 100,
      fontSize = 24;
   private Font font;
   private Graphics g, gg;
   /**
    * Pixel buffer of width*height ARGB ints, refilled each frame by the PixelGrabber in run and
    * then rewritten in place by fadeImage.
    */
   int[] rgb;
   private boolean fade,
      RightAligned,
      MidAligned,
      NewImg,
      shadow,
      hasbacklayer,
      licensed = false;
   private Color
      textcolor,
      backcolor,
      shadcolor;
   private Image thumbnail, img;
   private Image backimg;
   private Dimension r;
   private long
      tempsleep,
      last_sleep,
      MilliSleep;
   private int
      ItemLoop,
      ItemCount,
      ShadowOffset,
      direction = 4;
   private double sinStep;
   /**
    * Per-row weight in percent (0..100) of the rendered frame against the background, used by
    * fadeImage.
    */
   private int[] bSin;
   private boolean interactive;
   private int seed;
   private int[] vact1;
   private int[] vact2;
   private Hashtable h;
   private Hashtable sets;
   private Vector pvtvect;
   private Vector arrays;
   
   public void init() {
      super.init();
      setLayout(null);
      addNotify();

      configure();
      img = createImage(r.width, r.height);
      g = this.getGraphics();
      gg = img.getGraphics();
      gg.setFont(font);
      rgb = new int[r.width * r.height];
      // The sine argument spans 0..3 radians down the applet. With height 100, row 50 gives
      // sin(1.5) = 0.997, so 99, and row 99 gives sin(2.97) = 0.17, so 17. The middle shows mostly
      // text and the top edge shows only background.
      sinStep = 3.0D / r.height;
      bSin = new int[r.height + 1];
      for (int i = 0; i < r.height; i++) {
         bSin[i] = (int) (100.0D * Math.sin(sinStep * i));
         if (bSin[i] <= 0)
            bSin[i] = 0;
      }
   }

   public int my_random() {
      // Linear congruential step kept to 16 bits: from seed 4 the next values are 21, then 106.
      seed = ((seed * 5) + 1) & 0x0000ffff;
      return seed;
   }

   public void setMyRnd(int c) {
      seed = c;
   }

   // Builds a seeded byte permutation and its reverse lookup table
   public void buildvac(int c) {
      vact1 = new int[256];
      vact2 = new int[256];
      for (int i = 0; i < 256; i++) {
	 vact1[i] = i;
	 vact2[i] = i;
      }
      setMyRnd(Math.abs(c));
      // Makes 500 swaps of two distinct vact2 entries. Swapping keeps vact2 a permutation of
      // 0..255.
      for (int i = 0; i < 500; i++){
	 // 255*rnd/65535 lies in 0..255, so the index is 1..256. The value 256 is folded to 0 below.
	 int VACIndex1 = 255*my_random()/65535+1;
	 int VACIndex2 = 255*my_random()/65535+1;
	 while(VACIndex2 == VACIndex1)
	     VACIndex2 = 255*my_random()/65535+1;
	 if(VACIndex1 > 255) VACIndex1 = 0;
	 if(VACIndex2 > 255) VACIndex2 = 0;
	 int temp = vact2[VACIndex1];
	 int temp2 = vact2[VACIndex2];
	 vact2[VACIndex1] = temp2;
	 vact2[VACIndex2] = temp;
      }
      // Maps each value in vact2 back to its position. This is the inverse permutation that dovac
      // looks up, and it holds all 256 keys, so lookups there always succeed.
      h = new Hashtable(258);
      for (int i = 0; i < 256; i++) {
	 h.put(new Integer(vact2[i]),new Integer(i));
      }
   }

   public String dovac(String s) {
      int l = s.length();
      byte[] mybuffer = new byte[l];
      byte[] mybuffer2 = new byte[l];
      // This getBytes form keeps the low 8 bits of each char, which undoes the sign extension
      // applied when loadVac built the string.
      s.getBytes(0,l,mybuffer,0);
      for (int i = 0; i < l; i++) {
	  int lookup = 0;
	  // Turns the signed byte into 0..255, so -1 becomes 255.
	  if(mybuffer[i]<0) lookup = mybuffer[i]+256;
	  else lookup = mybuffer[i];
	  Integer t = (Integer)h.get(new Integer(lookup));
	  int npos = t.intValue();
	  // Adds a shift of 0..10 from the random sequence, wrapped modulo 256. The result for each
	  // byte therefore depends on its position in the stream.
	  npos+=(10*my_random())/65535;
	  if(npos>255) npos=npos-256;
	  mybuffer2[i] = (byte)npos;
      }
      // The high byte 0 gives each char a value of 0..255.
      return new String(mybuffer2,0);
   }
   
   public synchronized void loadVac(int seed) {
      String vacfile;
      String vacstr;
      vacfile = getParameter("vacfile");
      // With no file, sets stays empty, so getSetting answers only from page parameters.
      if (vacfile == null) {
          sets = new Hashtable();
          verifyLicense();
          return;
      }
      vacstr = "";
      showStatus("Reading Vac File...");
      try {
         BufferedInputStream stream = new BufferedInputStream(new URL(getCodeBase(),vacfile).openStream(),16*1024);
         byte buf[] = new byte[1];
         Vector arr = new Vector();
         int a = 0;
         // Reads one byte at a time until read returns -1. Casting the byte to char sign-extends
         // values of 128 and above, and dovac strips that again.
         while (a != -1) {
            a = stream.read();
            buf[0] = (byte)(0xff & a);
            if (a != -1) arr.addElement(new Character((char)buf[0]));
         }
         for (int i = 0; i < arr.size(); i++)
            vacstr = vacstr + arr.elementAt(i);
         stream.close();
      }
      catch (Exception e) {
         // showFatalError loops without returning, so the null assignment and everything after it
         // are not reached on this path.
         showFatalError("ERROR! VAC file not found in server!");
         vacstr = null;
      }
      showStatus("");
      if (vacstr == null) {
          verifyLicense();
          return;
      }

      // Build tables for decryption
      buildvac(seed);
      // Resets the generator after buildvac's draws, so the per-byte shifts in dovac restart from
      // the same seed. With seed 4 the first shift is 10*21/65535 = 0.
      this.seed = seed;

      vacstr = dovac(vacstr);

      sets = new Hashtable();
      String l_param = "";
      String l_value = "";
      String l_entry = "";
      // Splitting on CR and LF drops empty lines. Each entry is cut at its first '=', so values
      // may contain '='. Lines without '=' are ignored.
      StringTokenizer vacstk = new StringTokenizer(vacstr,"\r\n");
      while(vacstk.hasMoreTokens()) {
        l_entry = vacstk.nextToken();
        int ind = l_entry.indexOf("=",0);
        if (ind != -1) {
            l_param = l_entry.substring(0,ind);
            l_value = l_entry.substring(ind+1);
        } else {
            l_param = null;
            l_value = null;
        }
        if (l_param != null && l_value != null)
            sets.put(l_param,l_value);
      }
      if (sets.isEmpty())
          showFatalError("ERROR! VAC contains no parameters. May be corrupted.");
      verifyLicense();
   }

   public String getSetting(String s) {
      String retval;
      retval = getParameter(s);
      if (retval != null) {
          return retval;
      }
      // Page parameters override file entries, and the result is null if neither has the key. sets
      // must already exist, so loadVac has to run first.
      return (String)sets.get(s);
   }
   
   public void showFatalError(String s) {
       licensed = false;
       // Clears licensed and reposts the message every 200 ms forever. The calling thread stays in
       // this loop.
       while (true) {
           showStatus(s);
           try { Thread.sleep(200); }
           catch (InterruptedException e) {
           }
       }
   }

   public void verifyLicense() {
       String dem;
       if ((getParameter("demicron") != null)) {
           dem = getParameter("demicron");
           // Compares case-insensitively against a fixed text. Any other value, or no value, ends
           // in showFatalError.
           if (dem.equalsIgnoreCase("Developed by Example Vendor - http://www.vendor.example")) {
               licensed = true;
           } else showFatalError("ERROR! The demicron parameter is incorrect!");
       } else showFatalError("ERROR! The demicron parameter must be specified!");
   }
   
   public void configure() {
      // Must run before any getSetting call, because it creates the sets table that getSetting
      // reads.
      loadVac(4);

      resize(getIntParam("width", 10), getIntParam("height", 10));
      r = size();
      fontSize = getIntParam("fontsize", 10);
      // substring(0, 1) requires these settings to be present and non-empty, and only the first
      // letter counts.
      boolean italic = getSetting("italic").substring(0, 1).equalsIgnoreCase("y");
      boolean bold = getSetting("bold").substring(0, 1).equalsIgnoreCase("y");
      SleepCount = getIntParam("sleeptime", 10);
      step = getIntParam("step", 10);
      // direction starts at step, and mouseExit restores it to that value.
      direction = step;
      font = new Font(getSetting("font"), (bold ? Font.BOLD : Font.PLAIN)
         + (italic ? Font.ITALIC : Font.PLAIN), fontSize);
      space = getIntParam("space", 10);
      ShadowOffset = getIntParam("displace", 10);
      RightAligned = getSetting("talign").substring(0, 1).equalsIgnoreCase("r");
      MidAligned = getSetting("talign").substring(0, 1).equalsIgnoreCase("c");
      interactive = getSetting("userinteraction").substring(0, 1).equalsIgnoreCase("y");
      // Colours are parsed as hex, so "FF0000" gives 16711680, which is red.
      shadcolor = new Color(getIntParam("shadowcolor", 16));
      textcolor = new Color(getIntParam("foreground", 16));
      backgroundValue = getIntParam("background", 16);
      backcolor = new Color(backgroundValue);
      fade = getSetting("fade").substring(0, 1).equalsIgnoreCase("y");
      shadow = getSetting("shadow").substring(0, 1).equalsIgnoreCase("y");

      ItemCount = 0;
      // Counts consecutive items from item0. Given item0, item1 and item3, the count is 2.
      while (getSetting("item" + ItemCount) != null)
         ItemCount++;
      items = new String[ItemCount];
      for (int i = 0; i < ItemCount; i++)
         items[i] = getSetting("item" + i);

      String imgname = getSetting("backgroundimage");
      if (imgname != null)
         if ((imgname.toUpperCase().indexOf(".JPG") > -1) || (imgname.toUpperCase().indexOf(".GIF") > -1)) {
         backimg = getImage(getDocumentBase(), imgname);
         MediaTracker mt = new MediaTracker(this);
         mt.addImage(backimg, 0);
         hasbacklayer = true;
         showStatus("Loading background image");
         try {
            mt.waitForAll();
         }
         catch (InterruptedException e) {
         }
         showStatus("Finished loading background image");
         scaleBackground(backimg, r.width, r.height);
      }
   }

   public void run() {
      FontMetrics fm = gg.getFontMetrics(font);
      // LineOff is the top of the text block. It is a local, so each new thread starts the block
      // just below the bottom edge.
      int LineOff = r.height;
      while (true) {
         LineOff-=direction;
         // Wraps once the whole block has left the top. With height 100, 3 items, fontSize 20 and
         // space 10, the reset happens below -190. The next branch mirrors this for downward
         // motion.
         if ((LineOff < -(r.height +
            (ItemCount * (fontSize + space)))) && (direction > 0))
            LineOff = r.height;
         if ((LineOff > r.height) && (direction < 0))
            LineOff = -(r.height + (ItemCount * (fontSize + space)));

         // Records the frame start. timeFrame(-1) later sleeps only for the rest of SleepCount ms.
         timeFrame(SleepCount);
         // Any paint that arrives while the frame is being drawn draws nothing.
         NewImg = false;
         if (!hasbacklayer) {
            gg.setColor(backcolor);
            gg.fillRect(0, 0, r.width, r.height);
         } else
            gg.drawImage(backimg, 0, 0, this);
         for (int i = 0; i < ItemCount; i++) {
            int WriteOffset = 0;
            // Centred text has a 2-pixel offset, and left-aligned text stays at x = 0.
            if (MidAligned)
               WriteOffset = ((r.width - fm.stringWidth(items[i]))) / 2 - 2;
            else if (RightAligned)
               WriteOffset = r.width - fm.stringWidth(items[i]) - 2;
            if (shadow) {
               gg.setColor(shadcolor);
               // The shadow is drawn first so the text covers it. Each baseline is LineOff +
               // fontSize + i*(fontSize + space).
               gg.drawString(items[i], WriteOffset + ShadowOffset,
                  LineOff + ShadowOffset + fontSize
                  + (i * (fontSize + space)));
            }
            gg.setColor(textcolor);
            gg.drawString(items[i], WriteOffset, LineOff + fontSize
               + (i * (fontSize + space)));
         }
         if (fade) {
            if (thumbnail != null) {
               // Releases the previous faded image's resources before a new one replaces it.
               thumbnail.flush();
            }
            PixelGrabber PG = new PixelGrabber(img, 0, 0, r.width, r.height, rgb, 0,
               r.width);
            try {
               PG.grabPixels();
            }
            catch (InterruptedException e) {
            }
            thumbnail = fadeImage();
         }
         NewImg = true;
         timeFrame(-1);
         update(g);
      }
   }

   // Blends each row of the rendered text with the background, weighted by the sine table
   public Image fadeImage() {
      int fg;
      for (int i = 0; i < r.height; i++) {
         // Each channel becomes text*w/100 + background*(100-w)/100, where w = bSin[row]. With w =
         // 50, text 200 and background 100, the result is 150. Neither term can exceed 255, so the
         // channels never carry into each other. A plain background is the same along a row, so it
         // is computed once per row.
         if (!hasbacklayer) {
            shadeRed = ((backgroundValue & 16711680) >> 16);
            shadeRed = shadeRed * (100 - bSin[i]) / 100;
            shadeGreen = ((backgroundValue & 65280) >> 8);
            shadeGreen = shadeGreen * (100 - bSin[i]) / 100;
            shadeBlue = (backgroundValue & 255);
            shadeBlue = shadeBlue * (100 - bSin[i]) / 100;
            shadeRed = shadeRed << 16;
            shadeGreen = shadeGreen << 8;
         }
         for (int j = 0; j < r.width; j++) {
            fg = i * r.width + j;
            if (hasbacklayer) {
               // Uses the scaled background pixel at the same position as the frame pixel.
               shadeRed = ((backrgb[fg] & 16711680) >> 16);
               shadeRed = shadeRed * (100 - bSin[i]) / 100;
               shadeGreen = ((backrgb[fg] & 65280) >> 8);
               shadeGreen = shadeGreen * (100 - bSin[i]) / 100;
               shadeBlue = (backrgb[fg] & 255);
               shadeBlue = shadeBlue * (100 - bSin[i]) / 100;
               shadeRed = shadeRed << 16;
               shadeGreen = shadeGreen << 8;
            }
            blendBlue = (rgb[fg] & 255);
            blendBlue = blendBlue * bSin[i] / 100;
            blendRed = ((rgb[fg] & 16711680) >> 16);
            blendRed = blendRed * bSin[i] / 100;
            blendGreen = ((rgb[fg] & 65280) >> 8);
            blendGreen = blendGreen * bSin[i] / 100;
            blendRed = blendRed << 16;
            blendGreen = blendGreen << 8;
            // -16777216 sets the opaque alpha byte
            rgb[fg] = blendRed + blendGreen + blendBlue - 16777216
               + shadeRed + shadeGreen + shadeBlue;
         }
      }
      return createImage(new MemoryImageSource(r.width, r.height, rgb, 0,
         r.width));
   }

   public synchronized void paint(Graphics g) {
      // Draws only complete frames, choosing the faded copy when fade is on.
      if (NewImg) {
         if (fade) {
            g.drawImage(thumbnail, 0, 0, this);
         } else
            g.drawImage(img, 0, 0, this);
      }
   }

   public synchronized void update(Graphics g) {
      paint(g);
   }

   public boolean mouseMove(Event evt, int x, int y) {
      if (interactive)
         direction = (r.height / 2 - y) / 5;
      return true;
   }

   public boolean mouseExit(Event evt, int x, int y) {
      if (interactive)
         direction = step;
      return true;
   }

   public boolean handleEvent(Event event)
   {
      return super.handleEvent(event);
   }

   private Thread upscroller;

   public void start() {
      // A null field means no thread is running. stop clears it so that the next start creates a
      // new thread.
      if (upscroller == null) {
         upscroller = new Thread(this);
         upscroller.start();
      }
   }

   public void stop() {
      if ((upscroller != null) && upscroller.isAlive())
         upscroller.stop();
      upscroller = null;
   }

   public void timeFrame(int TimeFrame) {
      if (TimeFrame > -1) {
         last_sleep = System.currentTimeMillis();
         MilliSleep = TimeFrame;
         return;
      }
      try {
         // Sleeps for at least 4 ms even when drawing took longer than the frame time.
         Thread.sleep(Math.max(MilliSleep - (System.currentTimeMillis() -
            last_sleep), 4));
      }
      catch (InterruptedException e) {
      }
   }

   public int getIntParam(String par, int base) {
      int answer = 0;
      try {
         // Input that does not parse, including a missing setting, which makes parseInt throw,
         // yields 0.
         answer = Integer.parseInt(getSetting(par), base);
      }
      catch (NumberFormatException e) {
         answer = 0;
      }
      return answer;
   }
   
   private int[] backrgb;

   public void scaleBackground(Image img, int neww, int newh) {
      // The size is read directly, so the image must already be loaded, which configure ensures.
      int oldw = img.getWidth(this),
         oldh = img.getHeight(this);
      int[] rgb = new int[oldw * oldh];
      PixelGrabber PG = new PixelGrabber(img, 0, 0, oldw, oldh, rgb, 0, oldw);
      try {
         PG.grabPixels();
      }
      catch (InterruptedException e) {
      }
      backrgb = new int[neww * newh];
      // Nearest-neighbour scaling: shrinking 200 wide to 100, column 3 takes source column
      // 3*200/100 = 6. backrgb is kept for fadeImage, and backimg is replaced by the scaled image.
      for (int i = 0; i < neww; i++)
         for (int j = 0; j < newh; j++)
            backrgb[i + (j * neww)] = rgb[((i * oldw) / neww)
               + ((j * oldh) / newh) * oldw];
      backimg = this.createImage(new MemoryImageSource(neww, newh, backrgb, 0,
         neww));
   }
}
