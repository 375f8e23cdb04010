/*
 * Starts the game. The MIDlet creates one GameController on its first start, runs it on a thread
 * of its own as the game loop and shows it as the current display. Later starts only show it
 * again, and destroyApp saves the settings. Static helpers give inclusive random numbers and play
 * one looping MIDI tune at a time.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class FoofaMidlet extends MIDlet
{
    /**
     * Set by the constructor, so the static sound helpers can load resources through the running
     * MIDlet.
     */
    public static FoofaMidlet instance;
    private static final Random random = new Random();
    private static Player player;
    private GameController controller;

    public FoofaMidlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        // A restart after a pause reuses the existing controller, so a second game-loop thread is
        // never started.
        if (controller == null)
        {
            controller = new GameController(this);
            new Thread(controller).start();
        }

        Display.getDisplay(this).setCurrent(controller);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        GameController.saveSettings();
    }

    /**
     * Both ends are inclusive: getRandom(-1, 1) calls nextInt(3), which gives 0 to 2, so the
     * result is -1, 0 or 1.
     */
    public static int getRandom(int min, int max)
    {
        return min + random.nextInt(max - min + 1);
    }

    public static void playSound(int id)
    {
        // Closing the current player first means only one tune plays at a time.
        stopSound();

        try
        {
            player = Manager.createPlayer(instance.getClass().getResourceAsStream("/sound/" + id + ".mid"), "audio/midi");
            // A loop count of -1 repeats the tune until stopSound closes it.
            player.setLoopCount(-1);
            player.start();
        }
        catch (Exception ex)
        {
            // no audio device: the game goes on silent
        }
    }

    public static void stopSound()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
