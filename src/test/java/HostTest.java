import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

// key codes of the host's default device: -1 UP, -2 DOWN, -3 LEFT, -4 RIGHT, -5 FIRE, -6 / -7 soft keys, -8 clear
// starts the real MIDlet in MicroEmulator's headless host, in this JVM, and drives it by keys
public abstract class HostTest
{
    static GameController controller;
    static SkiJumpCanvas menu;
    static Graphics screen;

    @BeforeClass
    public static void start() throws Exception
    {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system", "FoofaMidlet", "--propertiesjad", "skijump.jad" });

        for (int wait = 0; wait < 200 && (SkiJumpCanvas.controller == null || SkiJumpCanvas.introPlaying); ++wait)
        {
            Thread.sleep(50);
        }

        controller = SkiJumpCanvas.controller;
        menu = controller.menu;
        screen = Image.createImage(240, 320).getGraphics();
        paint();
    }

    // paints enough frames for the menu's animations to end
    static void paint()
    {
        for (int frame = 0; frame < 30; ++frame)
        {
            controller.paint(screen);
        }
    }

    static void press(int... keyCodes)
    {
        for (int i = 0; i < keyCodes.length; ++i)
        {
            controller.keyPressed(keyCodes[i]);
            paint();
        }
    }
}
