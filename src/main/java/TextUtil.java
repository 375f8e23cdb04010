/*
 * Loads the current language's strings from UTF-8 resources, and measures, anchors and draws text.
 * loadLanguage fills texts, a table of rows split at '|', which getText and the draw methods read,
 * so it must run before them. Every measurement uses the one bold small font, whatever fontId is
 * passed. drawWrapped both counts wrapped lines, when g is null, and draws them into a clipped
 * box.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextUtil
{
    public static String[][] texts;
    public static String[][] languageNames;
    public static int language = 0;
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static int languageCount()
    {
        // Read once, on the first call.
        if (languageNames == null)
        {
            languageNames = readLines(GameController.context, "/lang/names.txt");
        }

        return languageNames.length;
    }

    public static void loadLanguage(Object context, int index)
    {
        texts = readLines(context, "/lang/" + index + ".txt");
        language = index;
    }

    // each line of a UTF-8 file, split at '|' into its parts
    private static String[][] readLines(Object context, String path)
    {
        StringBuffer text = new StringBuffer();

        try
        {
            InputStream in = context.getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;

            while ((c = reader.read()) != -1)
            {
                // Dropping '\r' makes CRLF files split the same as LF files.
                if (c != '\r')
                {
                    text.append((char) c);
                }
            }

            reader.close();
        }
        catch (Exception ex)
        {
        }

        String[] lines = split(text.toString(), '\n');
        // A final '\n' leaves an empty last piece, which is not a row: "a|b\nc\n" splits into
        // "a|b", "c" and "", and gives two rows, {"a","b"} and {"c"}. An empty or unreadable
        // resource leaves text empty and so gives no rows.
        int count = lines.length > 0 && lines[lines.length - 1].length() == 0 ? lines.length - 1 : lines.length;
        String[][] result = new String[count][];

        for (int i = 0; i < count; ++i)
        {
            result[i] = split(lines[i], '|');
        }

        return result;
    }

    public static String getText(int id, int line)
    {
        return texts[id][line];
    }

    public static int fontHeight(int fontId)
    {
        return font.getHeight();
    }

    public static int stringWidth(String s, int fontId, int length)
    {
        return font.substringWidth(s, 0, length < 0 ? s.length() : length);
    }

    public static void drawString(String s, int x, int y, int fontId, int length, Graphics g, int anchor)
    {
        if (length >= 0)
        {
            s = s.substring(0, length);
        }

        g.setColor(0);
        g.setFont(font);
        // The anchor is turned into a left edge here and the string is drawn TOP|LEFT, so only
        // HCENTER and RIGHT change the placement, and y is always the top.
        g.drawString(s, left(x, stringWidth(s, fontId, -1), anchor), y, Graphics.TOP | Graphics.LEFT);
    }

    // the left edge of something width wide placed at x with anchor
    private static int left(int x, int width, int anchor)
    {
        // Example: x 120 and width 50 give 95 with HCENTER, 70 with RIGHT, and 120 otherwise.
        return (anchor & Graphics.HCENTER) != 0 ? x - width / 2 : (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    public static void drawText(int id, int line, int x, int y, Graphics g, int anchor)
    {
        drawString(getText(id, line), x, y, 0, -1, g, anchor);
    }

    public static void drawTextPair(int id1, int line1, String separator, int id2, int line2, int x, int y, int fontId, int length, Graphics g, int anchor)
    {
        drawString(getText(id1, line1) + separator + getText(id2, line2), x, y, fontId, length, g, anchor);
    }

    // the text is placed as if the suffix were suffixWidth wide, so a growing suffix does not move it
    public static void drawTextWithSuffix(int id, int line, String suffix, int x, int y, int fontId, int suffixWidth, Graphics g, int anchor)
    {
        String text = getText(id, line);
        // Example: a text 40 wide with suffixWidth 30, HCENTER at 120, gets a left edge of 85 for
        // any suffix; anchor 0 keeps drawString from anchoring it again.
        drawString(text + suffix, left(x, stringWidth(text, fontId, -1) + suffixWidth, anchor), y, fontId, -1, g, 0);
    }

    // wraps the text at spaces and '\n' into lines of at most width, draws them from line firstLine on,
    // scrolled by scrollY and clipped to the box (nothing is drawn when g is null); returns the line count
    public static int drawWrapped(String text, int x, int scrollY, int firstLine, int top, int width, int height, Graphics g, int anchor, int gap, int fontId, int length)
    {
        if (length >= 0)
        {
            text = text.substring(0, length);
        }

        if (g != null)
        {
            g.setClip(left(x, width, anchor), top, width, height);
        }

        int count = 0;
        String[] paragraphs = split(text, '\n');

        for (int p = 0; p < paragraphs.length; ++p)
        {
            String[] words = split(paragraphs[p], ' ');
            // An empty paragraph still splits into one empty word, so a blank line is counted and
            // takes a line's height.
            String line = words[0];

            // w runs one past the last word so that the final pass writes out the line being
            // built.
            for (int w = 1; w <= words.length; ++w)
            {
                // A word is appended while the joined line fits; a single word wider than width
                // still gets a line of its own.
                if (w < words.length && stringWidth(line + " " + words[w], fontId, -1) <= width)
                {
                    line = line + " " + words[w];
                    continue;
                }

                // Lines before firstLine are counted but not drawn, and line positions are
                // measured from firstLine.
                if (g != null && count >= firstLine)
                {
                    drawString(line, x, top + scrollY + (count - firstLine) * (fontHeight(fontId) + gap), fontId, -1, g, anchor);
                }

                ++count;

                if (w < words.length)
                {
                    line = words[w];
                }
            }
        }

        if (g != null)
        {
            // Leaves the clip at 0, 0, 240 by 320 for later drawing.
            g.setClip(0, 0, 240, 320);
        }

        return count;
    }

    public static String[] split(String s, char separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int end;

        // Empty parts are kept: "a||b" gives "a", "" and "b"; a trailing separator gives a
        // trailing ""; a string without the separator gives one part.
        while ((end = s.indexOf(separator, start)) != -1)
        {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }

        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
