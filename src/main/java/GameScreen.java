/*
 * Defines a screen that GameController drives: virtual-code keys and repeats, a tick each frame,
 * painting, and enter and exit hooks.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
{
    public abstract void handleKey(int key, int keyCode);

    public abstract void tick();

    public abstract void handleRepeat(int key);

    public abstract void paint(Graphics g);

    public abstract void onEnter();

    public abstract void onExit();
}
