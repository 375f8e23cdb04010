/*
 * Draws one frame from an image holding a horizontal strip of equal-width frames; nextFrame
 * returns frame while it is within the strip, otherwise first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite
{
    public Image image;

    public int nextFrame(int frameWidth, int frame, int first)
    {
        return frame < image.getWidth() / frameWidth ? frame : first;
    }

    public void drawFrame(int frameWidth, int frame, int x, int y, int anchor, Graphics g)
    {
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, image.getHeight(), 0, x, y, anchor);
    }
}
