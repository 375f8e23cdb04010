/*
 * Holds a list of MenuItems with a selection and a vertical scroll. activate lays the items out
 * from scrollY and gives a position only to those that fit within visibleRows rows, and draw
 * paints only those. Up and down move the selection and scroll until the new item is placed, while
 * left and right flip a selected ToggleItem. update advances the shared label-scroll counter once
 * per frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen
{
    public Vector items = new Vector();
    public MenuScreen parent;
    public int selectedIndex = 0;
    public int scrollY = 0;
    public int width;
    public int gap;

    public MenuScreen(int width, int height, int gap)
    {
        this.width = width;
        this.gap = gap;
    }

    public void addItem(MenuItem item)
    {
        items.addElement(item);
    }

    public void select(int index)
    {
        selectedIndex = index;
        // The counter is reset so the newly selected label starts scrolling from its beginning.
        MenuItem.textScroll = 0;
    }

    public MenuItem getSelected()
    {
        return (MenuItem) items.elementAt(selectedIndex);
    }

    public void activate()
    {
        SkiJumpCanvas.updatePanelHeight();
        SkiJumpCanvas.updatePanelTop();
        int y = scrollY;
        // The visible height is visibleRows × (rowHeight + gap). An item fits only when it starts
        // at 0 or below and ends by this height.
        int bottom = SkiJumpCanvas.visibleRows * (SkiJumpCanvas.rowHeight + gap);

        for (int i = 0; i < items.size(); ++i)
        {
            MenuItem item = (MenuItem) items.elementAt(i);
            // For example, with rowHeight 30, gap 4 and 3 visible rows, the bottom is 102. An item
            // 30 high at y 68 fits, but the next one at 102 does not.
            item.position = y >= 0 && y + item.height <= bottom ? y : -1;
            y += item.height + item.gap;
        }
    }

    public void handleKey(int key)
    {
        int step = key == 300 ? -1 : key == 301 ? 1 : 0;

        if (step != 0 && selectedIndex + step >= 0 && selectedIndex + step < items.size())
        {
            select(selectedIndex + step);

            // Moving down with step 1 lowers scrollY by one item's height and gap. The layout is
            // redone until the selected item gets a position.
            while (getSelected().position == -1)
            {
                scrollY -= step * (getSelected().height + getSelected().gap);
                activate();
            }
        }
        else if ((key == 302 || key == 303) && getSelected() instanceof ToggleItem)
        {
            ((ToggleItem) getSelected()).toggle();
        }
    }

    public void handleRepeat(int key)
    {
        handleKey(key);
    }

    public void update()
    {
        MenuItem.textScroll += 2;
    }

    // the visible rows from y; while the canvas animates they slide in by SkiJumpCanvas.rowOffsets
    public void draw(Graphics g, int x, int y)
    {
        int row = 0;

        for (int i = 0; i < items.size(); ++i)
        {
            MenuItem item = (MenuItem) items.elementAt(i);

            if (item.position == -1)
            {
                continue;
            }

            int offset = 0;

            if (SkiJumpCanvas.animating)
            {
                // Each visible row's offset moves 25 px nearer to 0 on each draw and stays at 0.
                // The stored offset is written back for the next frame.
                offset = SkiJumpCanvas.rowOffsets[row] = Math.min(SkiJumpCanvas.rowOffsets[row] + 25, 0);
            }

            g.translate(x + offset - g.getTranslateX(), y + item.position - g.getTranslateY());
            // No row is shown as selected while the slide is running.
            item.draw(g, i == selectedIndex && !SkiJumpCanvas.animating);
            ++row;
        }

        // The slide ends once the last drawn row has reached offset 0.
        if (row > 0 && SkiJumpCanvas.rowOffsets[row - 1] == 0)
        {
            SkiJumpCanvas.animating = false;
        }

        // Resets the translation to zero so drawing after the menu is not shifted.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }
}
