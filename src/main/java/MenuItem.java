/*
 * Draws one menu row: the row background image, selected or plain, and its label. The label is
 * drawn into the shared buffer so that it is clipped to the buffer's width. The hill item's label
 * also names the selected hill.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem
{
    public static int textWidth;
    public static Image buffer;
    public static Graphics bufferGraphics;
    public static int textOffsetY;
    public static int textScroll = 0;
    public int textId;
    public int gap;
    public int height;
    /**
     * -1 when the row lies outside the visible rows. MenuScreen.activate sets it, and draw skips
     * such rows.
     */
    public int position = -1;
    public boolean enabled = true;

    public MenuItem(int textId, int gap, int height)
    {
        this.textId = textId;
        this.gap = gap;
        this.height = height;
    }

    public String label()
    {
        if (this == SkiJumpCanvas.hillItem)
        {
            return TextUtil.getText(textId, 0) + ": " + TextUtil.getText(34 + SkiJumpCanvas.selectedHill, 0);
        }

        return TextUtil.getText(textId, 0);
    }

    // the label is drawn through buffer: clipped to textWidth, and scrolling while selected when it is wider
    public void draw(Graphics g, boolean selected)
    {
        Image row = SkiJumpCanvas.assets.images[selected ? 7 : 6];
        g.drawImage(row, 0, 0, 0);
        String text = label();
        int width = TextUtil.stringWidth(text, 0, -1);
        // Only a selected label wider than the buffer scrolls. For a 300 px label with textScroll
        // 330, scroll is 330 % 320 = 10.
        int scroll = selected && width > buffer.getWidth() ? textScroll % (width + 20) : 0;
        // Redrawing the row image at -2 clears the previous text and lines the buffer's background
        // up with the row, since the buffer is drawn at x 2.
        bufferGraphics.drawImage(row, -2, 0, 0);
        TextUtil.drawString(text, -scroll, textOffsetY, 0, -1, bufferGraphics, 0);

        if (scroll > 0)
        {
            // A second copy follows 20 px after the end of the first, so the text wraps round with
            // a gap.
            TextUtil.drawString(text, width + 20 - scroll, textOffsetY, 0, -1, bufferGraphics, 0);
        }

        g.drawImage(buffer, 2, 0, 0);
    }
}
