/*
 * Acts as the full-screen canvas and the game loop. run ticks the current GameScreen, repaints,
 * and sleeps so that each frame takes about 66 ms. Key presses, repeats and paint are forwarded to
 * the same screen, and they hold the same lock as the tick. Settings are kept as record 1 of the
 * "settings" record store. The constructor reads the language int first, and loadSettings then
 * reads the rest of the stream in the order that saveSettings writes it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameController extends Canvas implements Runnable
{
    /**
     * Static so that other classes can load resources and read application properties through it.
     */
    public static MIDlet context;
    /**
     * Set only when no settings were saved yet and more than one language exists, so the menu can
     * ask for one first.
     */
    public static boolean languageRequired = false;
    public static int promoState = 0;
    public static boolean openUrlOnExit = false;
    public static String exitUrl;
    public static Image splashImage;
    public static Image[] promoImages;
    public JumpScreen gameScreen;
    public SkiJumpCanvas menu;
    public boolean promoEnabled = false;
    public int promoIndex = 0;
    public int promoCount = 0;
    public String[] promoUrls;
    /**
     * Receives ticks, keys and paint calls. setScreen changes it, so the exit and enter hooks
     * always run around a switch.
     */
    private GameScreen screen;
    /**
     * quit clears this, which ends the run loop after its current frame.
     */
    private boolean running = true;

    public GameController(MIDlet midlet)
    {
        setFullScreenMode(true);
        context = midlet;
        // Stays null when the store has no record, and the end of the constructor then takes the
        // first-run branch.
        DataInputStream saved = null;

        try
        {
            RecordStore store = RecordStore.openRecordStore("settings", true);

            if (store.getNumRecords() > 0)
            {
                saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            }

            store.closeRecordStore();
            // Only the language int is read here, which leaves the stream at the sound toggle for
            // loadSettings. Any failure in opening or reading falls back to language 0.
            TextUtil.loadLanguage(context, saved == null ? 0 : saved.readInt());
        }
        catch (Exception ex)
        {
            TextUtil.loadLanguage(context, 0);
        }

        splashImage = loadImage(context, "/img/splash.png");
        gameScreen = new JumpScreen();
        menu = new SkiJumpCanvas(this);
        screen = menu;
        SkiJumpCanvas.loadTile();

        if (saved != null)
        {
            loadSettings(saved);
        }
        else if (TextUtil.languageCount() > 1)
        {
            languageRequired = true;
            SkiJumpCanvas.listMode = true;
        }

        SkiJumpCanvas.introPlaying = true;
    }

    /**
     * Returns null when the resource is absent or cannot be decoded, so callers receive a null
     * image rather than an exception.
     */
    public static Image loadImage(Object context, String path)
    {
        try
        {
            return Image.createImage(context.getClass().getResourceAsStream(path));
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Reads four toggles, then name, colour and taking-part flag for 8 slots, then name and
     * "distance points" strings for 14 hills × 5 places, then 4 unlock flags. A failed read stops
     * there and keeps the values already set.
     */
    private static void loadSettings(DataInputStream in)
    {
        try
        {
            SkiJumpCanvas.soundToggle.value = in.readInt();
            SkiJumpCanvas.vibrationToggle.value = in.readInt();
            SkiJumpCanvas.lightToggle.value = in.readInt();
            SkiJumpCanvas.windToggle.value = in.readInt();

            for (int slot = 0; slot < 8; ++slot)
            {
                SkiJumpCanvas.jumperNames[slot] = in.readUTF();
                SkiJumpCanvas.jumperColors[slot] = in.readInt();
                SkiJumpCanvas.takesPart[slot] = in.readBoolean();
            }

            for (int hill = 0; hill < 14; ++hill)
            {
                for (int place = 0; place < 5; ++place)
                {
                    SkiJumpCanvas.hiscores[hill][place][0] = in.readUTF();
                    SkiJumpCanvas.hiscores[hill][place][1] = in.readUTF();
                }
            }

            for (int hill = 0; hill < 4; ++hill)
            {
                SkiJumpCanvas.unlockFlags[hill] = in.readBoolean();
                // Unlock flag k enables hill item 10 + k, the same mapping that unlockAfterWin
                // uses when it sets a flag.
                SkiJumpCanvas.hillItems[10 + hill].enabled = SkiJumpCanvas.unlockFlags[hill];
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The language comes first because the constructor reads it before the other settings
            // are loaded.
            out.writeInt(TextUtil.language);
            out.writeInt(SkiJumpCanvas.soundToggle.value);
            out.writeInt(SkiJumpCanvas.vibrationToggle.value);
            out.writeInt(SkiJumpCanvas.lightToggle.value);
            out.writeInt(SkiJumpCanvas.windToggle.value);

            for (int slot = 0; slot < 8; ++slot)
            {
                out.writeUTF(SkiJumpCanvas.jumperNames[slot]);
                out.writeInt(SkiJumpCanvas.jumperColors[slot]);
                out.writeBoolean(SkiJumpCanvas.takesPart[slot]);
            }

            for (int hill = 0; hill < 14; ++hill)
            {
                for (int place = 0; place < 5; ++place)
                {
                    out.writeUTF(SkiJumpCanvas.hiscores[hill][place][0]);
                    out.writeUTF(SkiJumpCanvas.hiscores[hill][place][1]);
                }
            }

            for (int hill = 0; hill < 4; ++hill)
            {
                out.writeBoolean(SkiJumpCanvas.unlockFlags[hill]);
            }

            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("settings", true);

            // In RMS the first record added gets ID 1, which is why later saves overwrite record 1
            // in place.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    // the splash image centred at x with its top at y, and a loading bar below it showing frame of frames
    public static void drawSplash(Graphics g, int frame, int frames, int x, int y)
    {
        g.drawImage(splashImage, x, y, Graphics.HCENTER | Graphics.TOP);
        int width = splashImage.getWidth();
        int barY = y + splashImage.getHeight() + 8;
        g.setColor(0xffffff);
        g.drawRect(x - width / 2, barY, width, 6);
        // The fill grows with progress: for frame 3 of 12 and a 120 px splash, it is 120 × 3 / 12
        // = 30 px. Math.min keeps a frame beyond frames at full width.
        g.fillRect(x - width / 2, barY, width * Math.min(frame, frames) / frames, 6);
    }

    public void setScreen(GameScreen next)
    {
        // The old screen's onExit runs before the field changes, and the new screen's onEnter runs
        // after it.
        screen.onExit();
        screen = next;
        screen.onEnter();
    }

    // promo pictures and addresses from the JAD: more games are offered when it names MoreGames
    public void preparePromo()
    {
        promoEnabled = context.getAppProperty("MoreGames") != null;
        // Three promo slots are filled: images /img/promo0 to promo2 and properties Promo-1 to
        // Promo-3. A missing image gives null and a missing property gives null.
        promoCount = 3;
        promoImages = new Image[promoCount];
        promoUrls = new String[promoCount];

        for (int i = 0; i < promoCount; ++i)
        {
            promoImages[i] = loadImage(context, "/img/promo" + i + ".png");
            promoUrls[i] = context.getAppProperty("Promo-" + (i + 1));
        }
    }

    public void quit()
    {
        // Settings are saved and the music stopped before the loop ends and the MIDlet is
        // destroyed. The optional platformRequest for exitUrl comes just before notifyDestroyed.
        saveSettings();
        FoofaMidlet.stopSound();
        running = false;

        if (openUrlOnExit)
        {
            try
            {
                context.platformRequest(exitUrl);
            }
            catch (Exception ex)
            {
            }
        }

        context.notifyDestroyed();
    }

    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();

            // Key and paint handlers are synchronized on this same object, so a tick never runs
            // while a key is handled or a frame is painted.
            synchronized (this)
            {
                screen.tick();
            }

            repaint();
            // serviceRepaints blocks until paint has run, so the timing below includes drawing.
            serviceRepaints();
            // If tick and paint took 20 ms, the thread sleeps 46 ms. If they took 66 ms or more,
            // it still sleeps 1 ms so other threads get to run.
            long wait = 66 - (System.currentTimeMillis() - start);

            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    private int virtualKey(int keyCode)
    {
        if (keyCode == -6 || keyCode == -7 || keyCode == -8)
        {
            // Maps key codes -6, -7 and -8 to 304, 305 and 306. JumpScreen treats 304 like fire
            // and 305 as leaving.
            return 298 - keyCode;
        }

        int action = 0;

        try
        {
            action = getGameAction(keyCode);
        }
        catch (IllegalArgumentException ex)
        {
        }

        switch (action)
        {
        // The five game actions become virtual codes 299 to 303. Every other key becomes 0, which
        // the screens do not act on.
        case FIRE:
            return 299;
        case UP:
            return 300;
        case DOWN:
            return 301;
        case LEFT:
            return 302;
        case RIGHT:
            return 303;
        default:
            return 0;
        }
    }

    protected synchronized void keyPressed(int keyCode)
    {
        // The raw key code is passed along with the virtual one, for screens that need the actual
        // key.
        screen.handleKey(virtualKey(keyCode), keyCode);
    }

    protected synchronized void keyRepeated(int keyCode)
    {
        screen.handleRepeat(virtualKey(keyCode));
    }

    protected synchronized void paint(Graphics g)
    {
        screen.paint(g);
    }
}
