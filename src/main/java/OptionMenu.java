/*
 * Shows one text entry as wrapped, centred lines that scroll in steps of lineHeight + gap, and
 * returns to its parent on a leave key. The entry's lines are joined with '\n' and passed to
 * TextUtil.drawWrapped: without Graphics to count the lines, and with it to draw them. textScroll,
 * a pixel offset at or below zero, moves the text up, and draw reports both scroll directions in
 * SkiJumpCanvas flags.
 */
import javax.microedition.lcdui.Graphics;

public class OptionMenu extends MenuScreen
{
    public int textId;
    public int lineHeight;
    public int textWidth;
    public int maxHeight;
    public int textScroll = 0;

    public OptionMenu(int width, int textId, int lineHeight, int gap, int textWidth, int maxHeight)
    {
        super(width, 0, gap);
        this.textId = textId;
        this.lineHeight = lineHeight;
        this.textWidth = textWidth;
        this.maxHeight = maxHeight;
    }

    private String text()
    {
        String[] lines = TextUtil.texts[textId];
        String text = lines[0];

        for (int i = 1; i < lines.length; ++i)
        {
            text = text + "\n" + lines[i];
        }

        return text;
    }

    public int lineCount()
    {
        return TextUtil.drawWrapped(text(), 0, 0, 0, 0, textWidth, 0, null, 0, gap, 0, -1);
    }

    // more text below the panel, or below maxHeight where the panel is lower
    private boolean moreBelow()
    {
        int lines = lineCount();
        // Example: 10 lines of 12 pixels with gap 2 take 120 + 18 = 138 pixels; at textScroll -28
        // that is 110, above a limit of 100, so one more step is allowed.
        return lines * lineHeight + (lines - 1) * gap + textScroll > Math.max(maxHeight, SkiJumpCanvas.panelHeight);
    }

    public void activate()
    {
        // Reopening starts at the top.
        textScroll = 0;
        super.activate();
    }

    public void handleKey(int key)
    {
        if (key == 301 && moreBelow())
        {
            textScroll -= lineHeight + gap;
        }
        else if (key == 300 && textScroll < 0)
        {
            textScroll += lineHeight + gap;
        }
        else if (key == 299 || key == 304 || key == 305)
        {
            SkiJumpCanvas.currentScreen = parent;
            parent.activate();
        }
    }

    public void handleRepeat(int key)
    {
        if (key == 300 || key == 301)
        {
            handleKey(key);
        }
    }

    public void draw(Graphics g, int x, int y)
    {
        if (!SkiJumpCanvas.animating)
        {
            TextUtil.drawWrapped(text(), x + width / 2, textScroll, 0, y, textWidth, SkiJumpCanvas.panelHeight, g, Graphics.HCENTER, gap, 0, -1);
            SkiJumpCanvas.canScrollUp = moreBelow();
            SkiJumpCanvas.canScrollDown = textScroll < 0;
        }
    }
}
