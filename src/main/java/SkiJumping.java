/*
 * Loads /img/<prefix><n>.png for n from first to first + 25 into into, or into a new 26-slot array
 * when into is null.
 */
import javax.microedition.lcdui.Image;

public class SkiJumping
{
    public Image[] images;

    public SkiJumping(Object context, String prefix, int first, Image[] into)
    {
        images = into == null ? new Image[26] : into;

        for (int i = 0; i < 26; ++i)
        {
            images[i] = GameController.loadImage(context, "/img/" + prefix + (first + i) + ".png");
        }
    }
}
