/**
 * A menu item whose value cycles through count choices and wraps to 0; its label is the label
 * text, then ": ", then the text of row firstValueId + value.
 */
public class ToggleItem extends MenuItem
{
    public int value = 0;
    public int firstValueId;
    public int count;

    public ToggleItem(int labelId, int firstValueId, int count, int gap, int height)
    {
        super(labelId, gap, height);
        this.firstValueId = firstValueId;
        this.count = count;
    }

    public String label()
    {
        return TextUtil.getText(textId, 0) + ": " + TextUtil.getText(firstValueId + value, 0);
    }

    public void toggle()
    {
        value = (value + 1) % count;
    }
}
