/*
 * Plays the jumps on one hill as a GameScreen. tick advances the inrun and a fixed 40-tick flight,
 * and the keys start the run, take off, correct the balance and time the landing. land turns
 * takeoff quality, balance and wind into a distance, five marks and points. In a competition,
 * slots 8 to 49 get random jumps when each round starts, and then the player slots in the field
 * jump in turn. After round one only the best 30 stay in the field, and after round two the player
 * results go into the hiscore tables and a player win may unlock a hill. Training cycles through
 * the slots that take part and keeps each one's best points.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the jumping game: a jump is READY, INRUN, FLIGHT, then RESULT; a competition shows STANDINGS after
// round 1 and FINAL after round 2. Distances are in tenths of a metre, points and marks in tenths.
public class JumpScreen extends GameScreen
{
    /**
     * K point of each hill, indexed 0 to 13, in metres. Distances are compared with K × 10 because
     * they are kept in tenths.
     */
    public static final int[] K_POINTS = { 90, 95, 98, 100, 105, 110, 115, 118, 120, 125, 185, 190, 195, 200 };
    /**
     * Hill size in metres. A landing beyond HILL_SIZES × 10 tenths becomes landing code 48 unless
     * it is code 27.
     */
    public static final int[] HILL_SIZES = { 100, 106, 109, 111, 117, 122, 128, 131, 134, 140, 213, 219, 225, 230 };
    public static final int READY = 0, INRUN = 1, FLIGHT = 2, RESULT = 3, STANDINGS = 4, FINAL = 5;
    /**
     * Flight length in ticks. It also divides balanceLoss in style(), so style is the average
     * absolute balance subtracted from 100.
     */
    private static final int FLIGHT_TICKS = 40;
    private Image overlay;
    public int state;
    private int hill;
    private int round;
    /**
     * The first orderCount entries are the player slots that jump by hand this round, in slot
     * order.
     */
    private final int[] order = new int[8];
    private int orderCount;
    private int turn;
    private int jumper;
    /**
     * Counts the ticks since takeoff, from 0 to FLIGHT_TICKS, and paint uses it for the flight
     * arc.
     */
    public int ticks;
    private int frames;
    /**
     * Inrun progress: a takeoff at 100 is perfect, and the jumper is forced off past 115.
     */
    public int position;
    private int speed;
    private int takeoff;
    /**
     * Kept within -100 to 100 during flight. balanceLoss adds up its absolute value on each flight
     * tick.
     */
    private int balance;
    private int balanceLoss;
    /**
     * A constant push of -2 or +2 added to the balance on every flight tick.
     */
    private int drift;
    /**
     * Stays -1 until fire is pressed in flight, then holds the number of ticks left at that press,
     * from 1 to 40.
     */
    private int landingPress;
    /**
     * Wind in tenths of a metre per second. It adds 1.5 per mille to the distance for each tenth.
     */
    private int wind;
    public int distance;
    public int landing;
    public final int[] marks = new int[5];
    public int points;
    /**
     * total, longest, inField and ranking are indexed by slot 0 to 49. Slots 0 to 7 are the named
     * jumpers.
     */
    private final int[] total = new int[50];
    private final int[] longest = new int[50];
    private final boolean[] inField = new boolean[50];
    private final int[] ranking = new int[50];
    private int rankCount;
    /**
     * Best points per player slot in training. They are reset only when a training starts without
     * keepResults.
     */
    public final int[] trainingBest = new int[8];
    private int trainingHill;
    private int trainingTurn;
    private boolean unlocked;

    public void loadScenery(int set)
    {
        GameSettings.hillSprite.image = GameController.loadImage(GameController.context, "/img/hill" + set + ".png");
    }

    public void loadFrames(int colour)
    {
        GameSettings.jumperImages[colour] = GameController.loadImage(GameController.context, "/img/jumper" + colour + ".png");
    }

    public void loadExtras(int set)
    {
        GameSettings.crowdSprite.image = GameController.loadImage(GameController.context, "/img/crowd" + set + ".png");
    }

    public void loadOverlay(int set)
    {
        overlay = GameController.loadImage(GameController.context, "/img/overlay" + set + ".png");
    }

    // the scenery drawn once into cachedImage: sky and hill, the crowd at the foot, the snow line above it
    public void finishLoading()
    {
        // The cache is 240 × 320. The crowd is aligned to its bottom edge, and the overlay's
        // bottom sits on the crowd's top.
        GameSettings.cachedImage = Image.createImage(240, 320);
        Graphics g = GameSettings.cachedImage.getGraphics();
        g.drawImage(GameSettings.hillSprite.image, 0, 0, 0);
        g.drawImage(GameSettings.crowdSprite.image, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(overlay, 0, 320 - GameSettings.crowdSprite.image.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    public void drawScene(Graphics g)
    {
        g.drawImage(GameSettings.cachedImage, 0, 0, 0);
    }

    public void setJumperColor(int colour)
    {
        GameSettings.jumperSprite.image = GameSettings.jumperImages[colour];
    }

    public void startCompetition(boolean fromFirst, boolean keepResults)
    {
        GameSettings.competitionMode = true;
        hill = SkiJumpCanvas.selectedHill;
        unlocked = false;

        // The !keepResults test in the loop condition skips the whole reset when results are kept.
        // Slots 8 and above always enter the field, and player slots enter by takesPart.
        for (int j = 0; j < 50 && !keepResults; ++j)
        {
            total[j] = 0;
            longest[j] = 0;
            inField[j] = j >= 8 || SkiJumpCanvas.takesPart[j];
        }

        // With fromFirst false the stored round is kept, so the same round is started again.
        if (fromFirst)
        {
            round = 0;
        }

        startRound();
    }

    public void startTraining(boolean fromFirst, boolean keepResults)
    {
        GameSettings.competitionMode = false;

        if (!keepResults)
        {
            trainingHill = SkiJumpCanvas.selectedHill;

            for (int j = 0; j < 8; ++j)
            {
                trainingBest[j] = 0;
            }
        }

        // The hill comes from trainingHill, so keeping results also keeps the hill they were
        // jumped on.
        hill = trainingHill;
        setOrder();

        // The stored turn is also reset when the number of taking-part slots has dropped to it or
        // below.
        if (fromFirst || trainingTurn >= orderCount)
        {
            trainingTurn = 0;
        }

        ready(order[trainingTurn]);
    }

    // the player slots that jump by hand: those taking part, in a competition those still in the field
    private void setOrder()
    {
        orderCount = 0;

        for (int j = 0; j < 8; ++j)
        {
            // Outside a competition, inField is ignored and every slot that takes part jumps.
            if (SkiJumpCanvas.takesPart[j] && (!GameSettings.competitionMode || inField[j]))
            {
                order[orderCount++] = j;
            }
        }
    }

    private void startRound()
    {
        for (int j = 8; j < 50; ++j)
        {
            if (inField[j])
            {
                // Each of slots 8 to 49 in the field gets takeoff 30 to 90, style 40 to 95 and
                // wind -10 to 20. A roll of 0 to 3 lands with code 48 (4 %), 4 to 79 with 27, and
                // 80 to 99 with 28.
                int style = FoofaMidlet.getRandom(40, 95);
                int roll = FoofaMidlet.getRandom(0, 99);
                // score reads the distance field, so it must be set before score is called. The
                // last random jump is left in distance, marks and points until a player lands.
                distance = jumpDistance(hill, FoofaMidlet.getRandom(30, 90), style, FoofaMidlet.getRandom(-10, 20));
                score(j, roll < 4 ? 48 : roll < 80 ? 27 : 28, style);
            }
        }

        setOrder();
        turn = 0;
        nextJumper();
    }

    private void nextJumper()
    {
        if (turn < orderCount)
        {
            // Turns run through order one by one. When they are used up, the round ends with
            // ranking.
            ready(order[turn++]);
            return;
        }

        rank();
        // Round 0 ends in STANDINGS and any later round ends in FINAL.
        state = round == 0 ? STANDINGS : FINAL;

        if (state == FINAL)
        {
            for (int j = 0; j < 8; ++j)
            {
                // Player slots with no distance in this competition are left out of the hiscores.
                if (longest[j] > 0)
                {
                    enterHiscore(hill, SkiJumpCanvas.jumperNames[j], longest[j], total[j]);
                }
            }

            // Because of the && short-circuit, unlockAfterWin (and the flag it sets) runs only
            // when the winner is a player slot below 8.
            unlocked = ranking[0] < 8 && unlockAfterWin(hill);
            GameController.saveSettings();
        }
    }

    // the field, best total first
    private void rank()
    {
        // An insertion sort with the best total first. The strict < keeps tied slots in slot
        // order; for example, with slots 3 and 20 both on 2500, slot 3 ranks first.
        rankCount = 0;

        for (int j = 0; j < 50; ++j)
        {
            if (inField[j])
            {
                int place = rankCount++;

                for (; place > 0 && total[ranking[place - 1]] < total[j]; --place)
                {
                    ranking[place] = ranking[place - 1];
                }

                ranking[place] = j;
            }
        }
    }

    private void ready(int next)
    {
        jumper = next;
        state = READY;
        position = 0;
        speed = 0;
        balance = 0;
        balanceLoss = 0;
        // A landing press is possible again for the new jump.
        landingPress = -1;
        // getRandom(0, 1) × 4 − 2 is either -2 or +2.
        drift = FoofaMidlet.getRandom(0, 1) * 4 - 2;
        int level = GameSettings.competitionMode ? 1 : SkiJumpCanvas.windToggle.value;
        // A competition always uses level 1, while training uses the wind setting. Level 0 means
        // calm, and level 2 gives -30 to 30 tenths.
        wind = level == 0 ? 0 : FoofaMidlet.getRandom(-15 * level, 15 * level);
        setJumperColor(SkiJumpCanvas.jumperColors[jumper]);
    }

    private void takeOff(int quality)
    {
        takeoff = quality;
        state = FLIGHT;
        ticks = 0;
    }

    private int style()
    {
        // For example, a balanceLoss of 1200 over 40 ticks is an average of 30, giving a style of
        // 70.
        return 100 - balanceLoss / FLIGHT_TICKS;
    }

    private void land()
    {
        distance = jumpDistance(hill, takeoff, style(), wind);

        // landingPress 1 to 8 means fire was pressed in the last 8 ticks, which gives code 27. An
        // earlier press gives 28. With no press (-1), the result is 28 when |balance| is at most
        // 50, otherwise 48.
        if (landingPress >= 1 && landingPress <= 8)
        {
            landing = 27;
        }
        else
        {
            landing = landingPress > 8 || Math.abs(balance) <= 50 ? 28 : 48;
        }

        // For example, on hill 0 any distance over 1000 tenths turns 28 into 48.
        if (distance > HILL_SIZES[hill] * 10 && landing != 27)
        {
            landing = 48;
        }

        // A value of 0 is the setting that switches vibration on, as it does for sound and light.
        if (landing == 48 && SkiJumpCanvas.vibrationToggle.value == 0)
        {
            Display.getDisplay(GameController.context).vibrate(400);
        }

        score(jumper, landing, style());
        state = RESULT;
    }

    // five judges' marks from the landing and the flight's balance, the points, and the jumper's results
    private void score(int who, int landed, int style)
    {
        // Code 27 starts from 185, code 28 from 165 and any other code from 100, less a quarter of
        // the style's shortfall. For example, code 28 with style 80 gives 165 − 5 = 160, so each
        // mark is 155, 160 or 165.
        int base = (landed == 27 ? 185 : landed == 28 ? 165 : 100) - (100 - style) / 4;

        for (int i = 0; i < 5; ++i)
        {
            // Rounded down to a multiple of 5, moved by -5, 0 or +5, and clamped to 0 to 200.
            marks[i] = Math.max(0, Math.min(200, base / 5 * 5 + 5 * FoofaMidlet.getRandom(-1, 1)));
        }

        points = points(hill, distance, marks);

        if (GameSettings.competitionMode)
        {
            total[who] += points;
            longest[who] = Math.max(longest[who], distance);
        }
        else
        {
            // Training keeps only each slot's best single jump, not a sum.
            trainingBest[who] = Math.max(trainingBest[who], points);
        }
    }

    public static int jumpDistance(int hill, int takeoff, int style, int wind)
    {
        // For takeoff 100, style 90 and wind 0, permille is 780 + 130 + 90 = 1000, which is
        // exactly the K point; on hill 0 that is 900 tenths. The result is rounded down to a
        // multiple of 5, which is half a metre.
        int permille = 780 + 13 * takeoff / 10 + style + 3 * wind / 2;
        return K_POINTS[hill] * 10 * permille / 1000 / 5 * 5;
    }

    public static int points(int hill, int distance, int[] marks)
    {
        int k = K_POINTS[hill];
        // The base is 600 tenths of a point (1200 where K is over 170). Each tenth of a metre from
        // K is worth 20, 18 or 12 tenths divided by 10. On hill 0 (K 90), 950 tenths gives 600 +
        // 50 × 20 / 10 = 700.
        int sum = (k > 170 ? 1200 : 600) + (distance - k * 10) * (k < 100 ? 20 : k <= 170 ? 18 : 12) / 10;
        int high = 0;
        int low = 0;

        for (int i = 0; i < 5; ++i)
        {
            sum += marks[i];
            // Ties keep the first index. When all five marks are equal, high and low are both
            // index 0, and subtracting it twice still leaves three marks.
            high = marks[i] > marks[high] ? i : high;
            low = marks[i] < marks[low] ? i : low;
        }

        // A short enough jump can push the sum below zero, which is clamped to 0.
        return Math.max(0, sum - marks[high] - marks[low]);
    }

    public static void enterHiscore(int hill, String name, int distance, int points)
    {
        String[][] table = SkiJumpCanvas.hiscores[hill];

        for (int place = 0; place < 5; ++place)
        {
            // An empty score string marks a free place. A new entry needs strictly more points
            // than the one it passes, so ties go below the existing entry. The points are the
            // second space-separated field.
            if (table[place][1].length() == 0 || points > Integer.parseInt(TextUtil.split(table[place][1], ' ')[1]))
            {
                for (int below = 4; below > place; --below)
                {
                    // Moves row references down one place, dropping the fifth entry, before the
                    // new row is put in.
                    table[below] = table[below - 1];
                }

                table[place] = new String[] { name, distance + " " + points };
                return;
            }
        }
    }

    // a win on hill 9, 10, 11 or 12 unlocks the next hill
    public static boolean unlockAfterWin(int hill)
    {
        if (hill < 9 || hill > 12)
        {
            return false;
        }

        // Flag hill − 9 and item hill + 1 match loadSettings' flag k and item 10 + k. For example,
        // a win on hill 12 sets flag 3 and enables item 13.
        SkiJumpCanvas.unlockFlags[hill - 9] = true;
        SkiJumpCanvas.hillItems[hill + 1].enabled = true;
        return true;
    }

    private void leave()
    {
        if (!GameSettings.competitionMode)
        {
            // Only training switches the menu to its training page. After a competition, the menu
            // returns to its current page.
            SkiJumpCanvas.currentScreen = SkiJumpCanvas.trainingMenu;
        }

        SkiJumpCanvas.controller.setScreen(SkiJumpCanvas.controller.menu);
        SkiJumpCanvas.currentScreen.activate();
        SkiJumpCanvas.startSlideIn();

        // A sound value of 0 switches sound on, so the menu tune 0 restarts.
        if (SkiJumpCanvas.soundToggle.value == 0)
        {
            FoofaMidlet.playSound(0);
        }
    }

    public void handleKey(int key, int keyCode)
    {
        // 305 leaves from any state, even in the middle of a jump.
        if (key == 305)
        {
            leave();
        }
        else if ((key == 300 || key == 301) && state == FLIGHT)
        {
            // Up moves the balance by -12 and down by +12, and this works only in flight.
            balance += key == 300 ? -12 : 12;
        }
        else if (key == 299 || key == 304)
        {
            if (state == READY)
            {
                state = INRUN;
            }
            else if (state == INRUN)
            {
                // A take-off at position 100 gives quality 100, and 90 or 110 gives 80. The
                // quality never drops below 20, but tick forces 10 after 115.
                takeOff(Math.max(20, 100 - 2 * Math.abs(100 - position)));
            }
            else if (state == FLIGHT && landingPress < 0)
            {
                // Only the first press in a flight is recorded.
                landingPress = FLIGHT_TICKS - ticks;
            }
            else if (state == RESULT && GameSettings.competitionMode)
            {
                nextJumper();
            }
            else if (state == RESULT)
            {
                // Training moves to the next slot in order, wrapping back to the first.
                trainingTurn = (trainingTurn + 1) % orderCount;
                ready(order[trainingTurn]);
            }
            else if (state == STANDINGS)
            {
                for (int place = 0; place < rankCount; ++place)
                {
                    // Places 30 and below drop out of the field. Ranked slots are all that were in
                    // the field, so nobody outside it is re-entered.
                    inField[ranking[place]] = place < 30;
                }

                round = 1;
                startRound();
            }
            else if (state == FINAL)
            {
                leave();
            }
        }
    }

    public void tick()
    {
        // With the light setting on, the backlight is flashed for 2 s every 15 ticks, which keeps
        // it lit.
        if (SkiJumpCanvas.lightToggle.value == 0 && ++frames % 15 == 0)
        {
            Display.getDisplay(GameController.context).flashBacklight(2000);
        }

        if (state == INRUN)
        {
            // Speed gains 3 per tick and position gains speed / 10. Position stays 0 for the first
            // four ticks, until speed reaches 12.
            position += speed / 10;
            speed += 3;

            if (position > 115)
            {
                takeOff(10);
            }
        }
        else if (state == FLIGHT)
        {
            // Training gusts reach ±2, ±4 or ±6 for wind levels 0, 1 and 2. A competition uses ±4.
            int gust = GameSettings.competitionMode ? 4 : 2 + 2 * SkiJumpCanvas.windToggle.value;
            balance = Math.max(-100, Math.min(100, balance + drift + FoofaMidlet.getRandom(-gust, gust)));
            balanceLoss += Math.abs(balance);

            if (++ticks >= FLIGHT_TICKS)
            {
                land();
            }
        }
    }

    public void handleRepeat(int key)
    {
        // Only up and down repeat. Every other key becomes 0, which handleKey ignores.
        handleKey(key == 300 || key == 301 ? key : 0, 0);
    }

    private static String tenths(int value)
    {
        // Formats tenths with one decimal: -15 gives "-1.5" and 7 gives "0.7".
        return (value < 0 ? "-" : "") + Math.abs(value) / 10 + "." + Math.abs(value) % 10;
    }

    private int metreX(int metres)
    {
        // Maps tenths of a metre along the slope to an x position. On hill 0 the K line (900)
        // lands at 70 + 14400 / 115 = 195.
        return 70 + metres * 16 / (HILL_SIZES[hill] + 15);
    }

    private static int slopeY(int x)
    {
        // Follows the landing line drawn from (70, 128) to (236, 290), with 162 pixels of drop
        // over 166 pixels across.
        return 128 + (x - 70) * 162 / 166;
    }

    // a white box with one text line each 15 pixels
    private static void box(Graphics g, int top, int lines)
    {
        g.setColor(0xffffff);
        g.fillRect(8, top, 224, lines * 15 + 6);
    }

    public void paint(Graphics g)
    {
        drawScene(g);
        g.setColor(0x303030);
        g.drawLine(10, 84, 70, 120);
        g.drawLine(70, 128, 236, 290);
        int x = metreX(K_POINTS[hill] * 10);
        g.setColor(0xff0000);
        g.drawLine(x, slopeY(x) - 5, x, slopeY(x) + 5);
        int y;
        int frame;

        if (state <= INRUN)
        {
            // The inrun line runs from (10, 84) to (70, 120), and position 100 reaches its end.
            x = 10 + 60 * position / 100;
            y = 84 + 36 * position / 100;
            frame = 0;
        }
        else if (state == FLIGHT)
        {
            int progress = ticks * 100 / FLIGHT_TICKS;
            // The target uses the current style, so the landing point the jumper heads for shifts
            // as the balance changes during the flight.
            x = metreX(jumpDistance(hill, takeoff, style(), wind) * progress / 100);
            // The arc lifts the jumper above the slope by 120 × p × (100 − p) / 10000. It is
            // highest at p = 50, at 30 px.
            y = slopeY(x) - 120 * progress * (100 - progress) / 10000;
            frame = 1;
        }
        else
        {
            x = metreX(distance);
            y = slopeY(x);
            // Frames are 25 px wide: 0 for the inrun, 1 in flight, 2 after a landing, and 3 for
            // landing code 48.
            frame = landing == 48 ? 3 : 2;
        }

        if (state <= RESULT)
        {
            GameSettings.jumperSprite.drawFrame(25, frame, x, y, Graphics.BOTTOM | Graphics.HCENTER, g);
            box(g, 4, 3);
            TextUtil.drawText(34 + hill, 0, 12, 7, g, 0);
            TextUtil.drawString(SkiJumpCanvas.jumperNames[jumper], 12, 22, 0, -1, g, 0);
            TextUtil.drawString(TextUtil.getText(111, 0) + ": " + (wind >= 0 ? "+" : "") + tenths(wind) + " m/s", 12, 37, 0, -1, g, 0);

            if (GameSettings.competitionMode)
            {
                TextUtil.drawString(TextUtil.getText(11, 0) + " " + (round + 1), 228, 22, 0, -1, g, Graphics.RIGHT);
            }
        }

        if (state == READY || state == FLIGHT)
        {
            box(g, 292, 1);
            TextUtil.drawText(state == READY ? 50 : 51, 0, 12, 295, g, 0);
            g.setColor(0xff0000);
            g.fillRect(160 + balance * 30 / 100, 296, 6, 12);
        }
        else if (state == RESULT)
        {
            box(g, 62, 6);
            TextUtil.drawString(TextUtil.getText(16, 0) + ": " + tenths(distance) + " m  " + TextUtil.getText(landing, 0), 12, 65, 0, -1, g, 0);
            String style = TextUtil.getText(18, 0) + ":";

            for (int i = 0; i < 5; ++i)
            {
                style = style + " " + tenths(marks[i]);
            }

            TextUtil.drawString(style, 12, 80, 0, -1, g, 0);
            TextUtil.drawString(TextUtil.getText(17, 0) + ": " + tenths(points), 12, 95, 0, -1, g, 0);
            // The last line shows the competition total, or the best points in training.
            int sum = GameSettings.competitionMode ? total[jumper] : trainingBest[jumper];
            TextUtil.drawString(TextUtil.getText(GameSettings.competitionMode ? 107 : 103, 0) + ": " + tenths(sum), 12, 110, 0, -1, g, 0);
            TextUtil.drawText(24, 0, 12, 140, g, 0);
        }
        else if (state >= STANDINGS)
        {
            box(g, 40, 14);
            TextUtil.drawText(state == STANDINGS ? 19 : 23, 0, 120, 43, g, Graphics.HCENTER);
            int line = 0;

            for (int place = 0; place < rankCount && line < 11; ++place)
            {
                // The first 10 − orderCount places are always listed, and after them only player
                // slots, up to 11 lines. With two player slots, places 1 to 8 are shown, plus any
                // player slot ranked further down.
                if (place < 10 - orderCount || ranking[place] < 8)
                {
                    TextUtil.drawString((place + 1) + ". " + SkiJumpCanvas.jumperNames[ranking[place]], 12, 58 + 15 * line, 0, -1, g, 0);
                    TextUtil.drawString(tenths(total[ranking[place]]), 228, 58 + 15 * line++, 0, -1, g, Graphics.RIGHT);
                }
            }

            // Text 104 replaces the prompt only on the final page when a hill was unlocked.
            TextUtil.drawText(unlocked && state == FINAL ? 104 : 24, 0, 120, 58 + 15 * 11, g, Graphics.HCENTER);
        }
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }
}
