/*
 * Runs the game's front-end menu canvas: the constructor builds every menu, toggle and message
 * panel once, handleKey routes presses, tick advances timers, and paint draws the current state
 * over the game scene. Nearly all state is static and shared: currentScreen names the active
 * MenuScreen or OptionMenu, and the flags hiscoreTableMode, nameEditMode, jumperListMode, listMode
 * and jumperEditMode override it and are checked in that order. Opening animations use two
 * counters: openTimer, which drawPanel counts down to grow a message panel, and rowOffsets, which
 * startSlideIn resets and paint advances to slide rows in. GameController.promoState, when
 * non-zero, switches input and drawing to promo image and text pages. A score upload runs on a
 * LoadTask thread, and its reply comes back through onResponse for tick to display.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkiJumpCanvas extends GameScreen
{
    /**
     * Asset bundle whose images array supplies every row, panel cap, footer and arrow bitmap. The
     * constructor creates it first, and the static layout helpers read it, so they depend on the
     * constructor having run.
     */
    public static SkiJumping assets;
    /**
     * Width of images[10], the cap drawn above a message panel; drawPanel centres the panel on x
     * 120 using this width.
     */
    public static int panelWidth;
    /**
     * Countdown that opens a message panel: drawPanel computes panelHalf = 150 - openTimer and
     * subtracts openStep each frame, so setting it back to 150 makes the next panel grow from zero
     * height.
     */
    public int openTimer = 0;
    /**
     * Per-frame decrement of openTimer, chosen by drawPanel from the panel height (2 for heights
     * up to 10, up to 8 above 40).
     */
    public static int openStep = 8;
    /**
     * True while a panel opens or rows slide in; handleKey ignores every key while it is set, and
     * paint or drawPanel clears it once the animation settles.
     */
    public static boolean animating = false;
    public static boolean introPlaying = false;
    public static int introFrame = 0;
    /**
     * Height of the current message panel's contents, set by updatePanelHeight, by drawPromo, or
     * by the hiscore-table branch of paint.
     */
    public static int panelHeight = 120;
    /**
     * Vertical scroll of the hiscore table in pixels: 0 at the top, never below -(charHeight * 5 +
     * 8) because handleHiscoreTableKey clamps it there.
     */
    public static int scrollOffset = 0;
    /**
     * Extra offset that updatePanelTop adds to panelTop while the jumper list or jumper editor is
     * shown; opening the list resets it to 0.
     */
    public static int scrollAdjust = 0;
    /**
     * Y of the top of the menu rows or the message panel. It is recomputed by updatePanelTop and
     * drawPromo, and the constructor reads its starting value 160 to size visibleRows.
     */
    public static int panelTop = 160;
    public static int headerHeight;
    public static int footerHeight;
    /**
     * Number of menu rows that fit between panelTop and the footer. It sizes rowOffsets and the
     * scroll windows of the language and jumper lists.
     */
    public static int visibleRows = 4;
    /**
     * One horizontal offset per visible row for the slide-in: startSlideIn sets them negative, and
     * paint adds 25 per frame until each reaches 0.
     */
    public static int[] rowOffsets = null;
    public static int rowHeight = 0;
    public static int rowWidth = 0;
    /**
     * Font height from TextUtil.fontHeight(0). Text lines in panels and the hiscore table are
     * spaced charHeight + 2 apart.
     */
    public static int charHeight;
    public static GameController controller;
    /**
     * Active screen. handleKey and paint branch on its identity, and each switch is followed by
     * activate() so the new screen can reset itself.
     */
    public static MenuScreen currentScreen;
    /**
     * Animated suffix for the sending panel: tick appends one dot per frame and wraps back to
     * empty after the fifth.
     */
    public String sendingDots = "";
    /**
     * These three flags are cleared and recomputed on every paint, then read by paint's arrow
     * drawing and by handleHiscoreTableKey to allow or refuse scrolling.
     */
    public static boolean canScrollUp = false;
    public static boolean canScrollDown = false;
    public static boolean showSideArrows = false;
    /**
     * Tile drawn across the names of jumpers who do not take part. It stays null until loadTile
     * runs, and the jumper list drawing needs it set by then.
     */
    public static Image tileImage = null;
    public static int bounceOffset = 0;
    /**
     * One flag per hill 10 to 13; the constructor clears them together with disabling those four
     * hill items.
     */
    public static boolean[] unlockFlags = new boolean[4];
    /**
     * hiscores[hill][place] holds {name, score text} for 14 hills by 5 places. An empty score text
     * marks an unused slot; otherwise its second space-separated token is parsed as an integer in
     * tenths.
     */
    public static String[][][] hiscores;
    /**
     * Set when the text page was opened from the exit-time promo (state 2), so that leaving the
     * text page returns to state 2 instead of state 1.
     */
    public boolean fromExitPromo;
    /**
     * Background task started by sendBestScore for the score upload; the reply reaches this class
     * through onResponse.
     */
    public LoadTask loader;
    private Thread loaderThread;
    /**
     * pendingText and hasPendingText form a hand-off: onResponse writes them under the object
     * lock, and tick opens the saved or error panel and clears the flag.
     */
    public String pendingText;
    public boolean hasPendingText;
    /**
     * Current half-height of the opening panel, computed in drawPanel and read by panelZone to
     * decide which rows fall inside the visible box.
     */
    public static int panelHalf = 0;
    /**
     * Panel height seen by the previous drawPanel call. A different height sets animating and
     * picks a new openStep, and storing 0 here forces that on the next draw.
     */
    public static int lastPanelHeight = 0;
    /**
     * Multi-tap state: charGroup is the index into keyLetters of the digit being tapped, or -1
     * when no letter is pending; charIndex picks the letter inside that group.
     */
    public int charGroup;
    public int charIndex;
    /**
     * Number of committed letters in nameBuffer, and the index where the pending letter or cursor
     * sits; it stays within 0..8.
     */
    public int charCount;
    /**
     * Frame counter behind the cursor blink in tick.
     */
    public int blinkTick;
    /**
     * Frames left before a pending multi-tap letter is committed; each digit press sets it to 10,
     * and tick counts it down.
     */
    public int charTimer;
    /**
     * Nine-character edit buffer: up to eight letters plus one slot for the cursor. It is copied
     * into jumperNames after every change so the list and editor show it live.
     */
    public char[] nameBuffer;
    /**
     * Letters for digit keys 2 to 9, indexed by keyCode - 50 (MIDP key codes 50 to 57 are the
     * digits 2 to 9); for example key 6 gives index 4, "MNO".
     */
    private String[] keyLetters;
    /**
     * Name saved when editing starts and restored if the edit is cancelled while the buffer is
     * empty.
     */
    private String originalName;
    public static MenuScreen mainMenu;
    public static MenuScreen playMenu;
    public static MenuScreen optionsMenu;
    public static MenuScreen helpMenu;
    public static MenuScreen competitionMenu;
    public static MenuScreen trainingMenu;
    public static MenuScreen hiscoreMenu;
    public static OptionMenu exitScreen;
    public static OptionMenu sendScreen;
    public static OptionMenu sendingScreen;
    public static OptionMenu savedScreen;
    public static OptionMenu errorScreen;
    public static OptionMenu scoringScreen;
    public static OptionMenu controlsScreen;
    public static OptionMenu windScreen;
    public static OptionMenu aboutScreen;
    public static OptionMenu resetScreen;
    public static OptionMenu noJumperScreen;
    public static OptionMenu soundScreen;
    public static OptionMenu resumeScreen;
    public static OptionMenu[] lockedHillScreens;
    /**
     * Set while the hiscore hill menu is open; confirm then opens the table for the selected hill
     * instead of acting on the item, and back goes straight to the main menu.
     */
    public static boolean hiscoreMode = false;
    /**
     * Modes that take over input and drawing. handleKey tests hiscoreTableMode, nameEditMode,
     * jumperListMode, listMode and jumperEditMode in that order, so an earlier flag wins if
     * several are set.
     */
    public static boolean hiscoreTableMode = false;
    public static boolean listMode = false;
    /**
     * listIndex and listTop are the selected language and the first language row shown.
     */
    public static int listIndex = 0;
    public static int listTop = 0;
    /**
     * listIndex recorded at the start of each language-list key press.
     */
    public int savedListIndex;
    public static boolean jumperListMode = false;
    public static boolean jumperEditMode = false;
    public static boolean nameEditMode = false;
    /**
     * First jumper row drawn in the list; paint moves it so that jumperIndex stays inside the
     * visible window.
     */
    public static int jumperTop = 0;
    /**
     * Hill shown by the hill item and by the hiscore table, kept in 0..13.
     */
    public static int selectedHill = 0;
    /**
     * Selected editor row: 0 edits the name, 1 cycles the colour, 2 toggles takesPart, matching
     * the three rows drawn by paint.
     */
    public int jumperField;
    /**
     * Jumper being listed or edited; the list keeps it in 0..7.
     */
    public int jumperIndex;
    /**
     * takesPart, jumperColors and jumperNames are parallel arrays for 50 jumpers, but the list and
     * editor only reach indices 0 to 7.
     */
    public static boolean[] takesPart;
    public static int[] jumperColors;
    public static String[] jumperNames;
    public static MenuItem playItem;
    public static MenuItem optionsItem;
    public static MenuItem helpItem;
    public static MenuItem aboutItem;
    public static MenuItem exitItem;
    /**
     * Set by key 305 on the main menu. tick then keeps scrolling the menu while the selected last
     * item reports position -1.
     */
    public boolean pendingScroll;
    /**
     * Non-zero once a training run has started; choosing training again then shows resumeScreen
     * first.
     */
    public static int trainingCount = 0;
    public static MenuItem competitionItem;
    public static MenuItem trainingItem;
    public static MenuItem hiscoresItem;
    public static MenuItem jumpersItem;
    public static MenuItem[] hillItems;
    public static MenuItem hillItem;
    public static ToggleItem windToggle;
    public static MenuItem startItem;
    public static MenuItem languageItem;
    public static ToggleItem lightToggle;
    public static ToggleItem soundToggle;
    public static ToggleItem vibrationToggle;
    public static MenuItem resetItem;
    public static MenuItem moreGamesItem;
    /**
     * Scroll of the promo text page: 0 or negative, moved in steps of charHeight + 2.
     */
    public int textScroll;
    /**
     * Line count returned by the last TextUtil.drawWrapped call, used to test whether more text
     * lies below the panel.
     */
    public int lastLineCount;
    public static MenuItem scoringItem;
    public static MenuItem controlsItem;
    public static MenuItem windItem;

    /**
     * Builds every screen, item and array once. Layout values are taken from image sizes, so
     * assets must be created before anything else, and MenuItem's shared buffer and text offset
     * must be set before the items are built.
     */
    public SkiJumpCanvas(GameController owner)
    {
        fromExitPromo = false;
        hasPendingText = false;
        this.charGroup = -1;
        this.charIndex = 0;
        this.charCount = 0;
        this.blinkTick = 0;
        keyLetters = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
        savedListIndex = 0;
        jumperField = 0;
        jumperIndex = 0;
        pendingScroll = false;

        try
        {
            controller = owner;
            assets = new SkiJumping(GameController.context, "", 0, null);
            // Fits whole rows (row image height plus a 2-pixel gap) between y 160 and the footer.
            // Example: footer 20 high and rows 30 high give (320 - 160 - 20) / 32 = 140 / 32 = 4
            // rows.
            visibleRows = (320 - panelTop - assets.images[8].getHeight()) / (assets.images[6].getHeight() + 2);
            panelWidth = assets.images[10].getWidth();
            rowOffsets = new int[visibleRows];
            // MenuItem's shared off-screen buffer is sized from the highlighted row image minus 8
            // pixels, so item text is rendered into a fixed-width strip.
            MenuItem.textWidth = assets.images[7].getWidth() - 8;
            MenuItem.buffer = Image.createImage(MenuItem.textWidth - 2, assets.images[7].getHeight());
            MenuItem.bufferGraphics = MenuItem.buffer.getGraphics();
            headerHeight = assets.images[23].getHeight();
            footerHeight = assets.images[8].getHeight();
            charHeight = TextUtil.fontHeight(0);
            // The menus cover the full 240 by 320 screen. Each OptionMenu below differs only in
            // its second argument, and its parent names the screen that handleKey returns to on
            // back.
            mainMenu = new MenuScreen(240, 320, 2);
            playMenu = new MenuScreen(240, 320, 2);
            competitionMenu = new MenuScreen(240, 320, 2);
            trainingMenu = new MenuScreen(240, 320, 2);
            optionsMenu = new MenuScreen(240, 320, 2);
            helpMenu = new MenuScreen(240, 320, 2);
            hiscoreMenu = new MenuScreen(240, 320, 2);
            exitScreen = new OptionMenu(240, 30, charHeight, 2, 192, 110);
            exitScreen.parent = mainMenu;
            sendScreen = new OptionMenu(240, 136, charHeight, 2, 192, 110);
            sendScreen.parent = hiscoreMenu;
            sendingScreen = new OptionMenu(240, 141, charHeight, 2, 192, 110);
            sendingScreen.parent = hiscoreMenu;
            savedScreen = new OptionMenu(240, 138, charHeight, 2, 192, 110);
            savedScreen.parent = hiscoreMenu;
            errorScreen = new OptionMenu(240, 139, charHeight, 2, 192, 110);
            errorScreen.parent = hiscoreMenu;
            scoringScreen = new OptionMenu(240, 32, charHeight, 2, 192, 110);
            scoringScreen.parent = helpMenu;
            controlsScreen = new OptionMenu(240, 31, charHeight, 2, 192, 110);
            controlsScreen.parent = helpMenu;
            windScreen = new OptionMenu(240, 33, charHeight, 2, 192, 110);
            windScreen.parent = helpMenu;
            aboutScreen = new OptionMenu(240, 29, charHeight, 2, 192, 110);
            aboutScreen.parent = mainMenu;
            resetScreen = new OptionMenu(240, 13, charHeight, 2, 192, 110);
            resetScreen.parent = optionsMenu;
            noJumperScreen = new OptionMenu(240, 105, charHeight, 2, 192, 110);
            noJumperScreen.parent = mainMenu;
            soundScreen = new OptionMenu(240, 121, charHeight, 2, 192, 110);
            soundScreen.parent = mainMenu;
            resumeScreen = new OptionMenu(240, 125, charHeight, 2, 192, 110);
            resumeScreen.parent = mainMenu;
            lockedHillScreens = new OptionMenu[4];

            // One locked-hill panel per hill 10 to 13, shown when start is chosen on a disabled
            // hill; back from them returns to the competition menu.
            for (int hill = 0; hill < 4; ++hill)
            {
                lockedHillScreens[hill] = new OptionMenu(240, 127 + hill, charHeight, 2, 192, 110);
                lockedHillScreens[hill].parent = competitionMenu;
            }

            rowHeight = assets.images[6].getHeight();
            rowWidth = assets.images[6].getWidth();
            // Centres text vertically in a row. Because >> binds more loosely than -, this is
            // (rowHeight - charHeight) >> 1; for example rows 30 high and a 12-pixel font give 9.
            MenuItem.textOffsetY = rowHeight - charHeight >> 1;
            playItem = new MenuItem(0, 2, rowHeight);
            optionsItem = new MenuItem(1, 2, rowHeight);
            helpItem = new MenuItem(2, 2, rowHeight);
            aboutItem = new MenuItem(3, 2, rowHeight);
            // preparePromo runs before promoEnabled is read, so the more-games item and its
            // main-menu entry exist only if promo is enabled after that call.
            controller.preparePromo();

            if (controller.promoEnabled)
            {
                moreGamesItem = new MenuItem(142, 2, rowHeight);
            }

            exitItem = new MenuItem(4, 2, rowHeight);
            scoringItem = new MenuItem(21, 2, rowHeight);
            controlsItem = new MenuItem(20, 2, rowHeight);
            windItem = new MenuItem(22, 2, rowHeight);
            competitionItem = new MenuItem(5, 2, rowHeight);
            trainingItem = new MenuItem(6, 2, rowHeight);
            hiscoresItem = new MenuItem(7, 2, rowHeight);
            jumpersItem = new MenuItem(8, 2, rowHeight);

            // The language item is created only when more than one language exists; otherwise
            // languageItem stays null and the handleKey comparison with it simply never matches.
            if (TextUtil.languageCount() > 1)
            {
                languageItem = new MenuItem(116, 2, rowHeight);
            }

            soundToggle = new ToggleItem(9, 14, 2, 2, rowHeight);
            // Sound starts at 1; the answer given on the start-up sound screen then overwrites it.
            soundToggle.value = 1;
            vibrationToggle = new ToggleItem(10, 14, 2, 2, rowHeight);
            lightToggle = new ToggleItem(123, 14, 2, 2, rowHeight);
            resetItem = new MenuItem(12, 2, rowHeight);
            // Fourteen hill items. The same objects make up the hiscore menu, and the selected one
            // is drawn as the title of the hiscore table.
            hillItems = new MenuItem[14];

            for (int hill = 0; hill < 14; ++hill)
            {
                hillItems[hill] = new MenuItem(34 + hill, 2, rowHeight);
            }

            hillItem = new MenuItem(106, 2, rowHeight);
            startItem = new MenuItem(115, 2, rowHeight);
            windToggle = new ToggleItem(111, 112, 3, 2, rowHeight);
            // The main menu's item order decides what select(items.size() - 1) reaches on back:
            // exitItem is added last, after the optional more-games item.
            mainMenu.addItem(playItem);
            mainMenu.addItem(hiscoresItem);
            mainMenu.addItem(optionsItem);
            mainMenu.addItem(helpItem);
            mainMenu.addItem(aboutItem);

            if (controller.promoEnabled)
            {
                mainMenu.addItem(moreGamesItem);
            }

            mainMenu.addItem(exitItem);
            mainMenu.parent = null;
            playMenu.addItem(competitionItem);
            playMenu.addItem(trainingItem);
            playMenu.parent = mainMenu;
            competitionMenu.addItem(jumpersItem);
            competitionMenu.addItem(hillItem);
            competitionMenu.addItem(startItem);
            competitionMenu.parent = playMenu;
            // jumpersItem and startItem are shared by the competition and training menus, so
            // handleKey tells the two apart through currentScreen, not through the item.
            trainingMenu.addItem(jumpersItem);
            trainingMenu.addItem(windToggle);
            trainingMenu.addItem(startItem);
            trainingMenu.parent = playMenu;

            for (int hill = 0; hill < 14; ++hill)
            {
                hiscoreMenu.addItem(hillItems[hill]);
            }

            // Back from the hiscore menu is taken by the hiscoreMode branch of handleKey, which
            // goes to the main menu before this parent is consulted.
            hiscoreMenu.parent = competitionMenu;
            optionsMenu.addItem(soundToggle);
            optionsMenu.addItem(vibrationToggle);
            optionsMenu.addItem(lightToggle);

            if (TextUtil.languageCount() > 1)
            {
                optionsMenu.addItem(languageItem);
            }

            listMode = false;
            listIndex = 0;
            optionsMenu.addItem(resetItem);
            optionsMenu.parent = mainMenu;
            helpMenu.addItem(controlsItem);
            helpMenu.addItem(scoringItem);
            helpMenu.addItem(windItem);
            helpMenu.parent = mainMenu;

            // Start-up opens on the sound screen; either answer moves on to its parent, the main
            // menu.
            currentScreen = soundScreen;
            currentScreen.activate();
            openTimer = 150;
            takesPart = new boolean[50];
            jumperColors = new int[50];
            jumperNames = new String[50];

            // All 50 jumpers start out not taking part, with default names from texts 52 onward;
            // only jumper 0 is then enabled.
            for (int jumper = 0; jumper < 50; ++jumper)
            {
                takesPart[jumper] = false;
                jumperNames[jumper] = TextUtil.texts[52 + jumper][0];
            }

            jumperColors[3] = 0;
            takesPart[0] = true;
            jumperListMode = false;
            jumperEditMode = false;
            nameBuffer = new char[9];
            // Every slot starts with the name from text 102 and an empty score, the same state
            // resetHiscores restores.
            hiscores = new String[14][][];

            for (int hill = 0; hill < 14; ++hill)
            {
                hiscores[hill] = new String[5][];

                for (int place = 0; place < 5; ++place)
                {
                    hiscores[hill][place] = new String[2];
                    hiscores[hill][place][0] = TextUtil.texts[102][0];
                    hiscores[hill][place][1] = "";
                }
            }

            // Hills 10 to 13 start locked: their items are disabled, so choosing start on one of
            // them opens lockedHillScreens[selectedHill - 10].
            for (int hill = 0; hill < 4; ++hill)
            {
                unlockFlags[hill] = false;
                hillItems[hill + 10].enabled = false;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sets panelHeight from the current OptionMenu's line count as lines * charHeight + 2 * (lines
     * - 1). The sending screen gets one text line, the five confirm screens use all their lines,
     * and other OptionMenus stop at 12 lines (12 * charHeight + 22); any other screen type leaves
     * panelHeight unchanged. Example with charHeight 12: 3 lines give 36 + 4 = 40, and 15 lines
     * give 144 + 22 = 166.
     */
    public static void updatePanelHeight()
    {
        int textHeight;
        int gapHeight;
        int lines;

        if (currentScreen == sendingScreen)
        {
            panelHeight = charHeight;
        }
        else if (currentScreen != exitScreen && currentScreen != soundScreen && currentScreen != sendScreen && currentScreen != resetScreen && currentScreen != resumeScreen)
        {
            if (!(currentScreen instanceof OptionMenu))
            {
                return;
            }

            lines = ((OptionMenu) currentScreen).lineCount();

            if (lines < 12)
            {
                textHeight = charHeight * lines;
                gapHeight = 2 * (lines - 1);
            }
            else
            {
                textHeight = charHeight * 12;
                gapHeight = 22;
            }

            panelHeight = textHeight + gapHeight;
        }
        else
        {
            lines = ((OptionMenu) currentScreen).lineCount();
            textHeight = charHeight * lines;
            gapHeight = 2 * (lines - 1);
            panelHeight = textHeight + gapHeight;
        }
    }

    /**
     * Handles one key press. Order matters: first the locks (language list waiting for a choice,
     * animation, sending panel), then promo pages, then the shared step that restarts panel and
     * row animations, then the active mode handler, then the message screens, then menu
     * navigation. Keys 299 and 304 are treated identically throughout, and 305 returns to the
     * previous screen in most states.
     */
    public final void handleKey(int key, int keyCode)
    {
        // While a language must be chosen, 305 cannot leave the language list.
        if (listMode && key == 305 && GameController.languageRequired)
        {
            return;
        }

        if (animating)
        {
            return;
        }

        if (currentScreen == sendingScreen)
        {
            return;
        }

        // Promo state 1: keys 301 and 302 step back through the promo images, wrapping from 0 to
        // promoCount - 1. State 3: they scroll the text up while its bottom still lies beyond 110
        // pixels.
        if (key == 302 || key == 301)
        {
            if (GameController.promoState == 1)
            {
                if (controller.promoIndex > 0)
                {
                    --controller.promoIndex;
                }
                else
                {
                    controller.promoIndex = controller.promoCount - 1;
                }
                return;
            }

            if (GameController.promoState == 3)
            {
                // Worked case: 10 lines at charHeight 12 need 120 + 18 = 138 pixels. Scrolling by
                // 14 from 0 gives 124, then 110, where the test fails, so textScroll stops at -28.
                if (lastLineCount * charHeight + (lastLineCount - 1) * 2 + textScroll > 110)
                {
                    textScroll -= charHeight + 2;
                }
                return;
            }
        }

        // Keys 300 and 303 step forward through the images, wrapping to 0, or scroll the text back
        // toward 0.
        if (key == 303 || key == 300)
        {
            if (GameController.promoState == 1)
            {
                if (controller.promoIndex < controller.promoCount - 1)
                {
                    ++controller.promoIndex;
                }
                else
                {
                    controller.promoIndex = 0;
                }
                return;
            }

            if (GameController.promoState == 3)
            {
                if (textScroll < 0)
                {
                    textScroll += charHeight + 2;
                }

                return;
            }
        }

        // 305 in state 2 quits the application. In state 1 it closes the promo and slides the main
        // menu in. In state 3 it returns to the image page: state 1, or state 2 when the text was
        // opened from the exit promo.
        if (key == 305)
        {
            if (GameController.promoState == 2)
            {
                controller.quit();
            }
            else if (GameController.promoState == 1 || GameController.promoState == 3)
            {
                currentScreen = mainMenu;

                if (GameController.promoState == 3)
                {
                    GameController.promoState = 1;

                    if (fromExitPromo)
                    {
                        GameController.promoState = 2;
                    }
                }
                else
                {
                    GameController.promoState = 0;
                    startSlideIn();
                }

                currentScreen.activate();
                openTimer = 150;
                return;
            }
        }

        // Confirm on an image page either exits toward the image's URL, when one is set, or opens
        // the text page; confirm on the text page returns to the image page.
        if (key == 299 || key == 304)
        {
            if (GameController.promoState == 1 || GameController.promoState == 2)
            {
                if (controller.promoUrls[controller.promoIndex] != null)
                {
                    // The URL is only stored on GameController before quit() is called; the
                    // controller handles it from there.
                    GameController.openUrlOnExit = true;
                    GameController.exitUrl = controller.promoUrls[controller.promoIndex];
                    controller.quit();
                    return;
                }

                if (GameController.promoState == 2)
                {
                    fromExitPromo = true;
                }

                GameController.promoState = 3;
                openTimer = 150;
                return;
            }

            if (GameController.promoState == 3)
            {
                GameController.promoState = 1;

                if (fromExitPromo)
                {
                    GameController.promoState = 2;
                }

                openTimer = 150;
                return;
            }
        }

        // Shared animation restart for confirm and back, run before any handler. It skips confirm
        // in the jumper editor, keys in the name editor, and back on the main menu. On an
        // OptionMenu it restarts the panel and the slide; on a menu it does so unless a toggle is
        // focused or confirm hits the hill item. Items that open a message panel only set
        // animating, leaving the opening to drawPanel.
        if ((key == 304 || key == 299 || key == 305) && (!jumperEditMode || key == 305) && !nameEditMode && (currentScreen != mainMenu || key != 305))
        {
            if (currentScreen instanceof OptionMenu)
            {
                openTimer = 150;
                startSlideIn();
            }
            else
            {
                MenuItem focused = currentScreen.getSelected();

                if ((!(focused instanceof ToggleItem) || key == 305) && (focused != hillItem || key != 304 && key != 299))
                {
                    openTimer = 150;

                    if (focused != moreGamesItem && focused != aboutItem && focused != controlsItem && focused != windItem && focused != scoringItem && focused != exitItem)
                    {
                        startSlideIn();
                    }
                    else
                    {
                        animating = true;
                    }
                }
            }
        }

        // Each mode handler takes the key exclusively, so nothing below runs while a mode is
        // active.
        if (hiscoreTableMode)
        {
            handleHiscoreTableKey(key);
            return;
        }

        if (nameEditMode)
        {
            handleNameEditKey(key, keyCode);
            return;
        }

        if (jumperListMode)
        {
            handleJumperListKey(key);
            return;
        }

        if (listMode)
        {
            handleListKey(key);
            return;
        }

        if (jumperEditMode)
        {
            handleJumperEditKey(key);
            return;
        }

        // Exit confirmation: when promo is enabled, confirm opens the exit-time promo (state 2) at
        // a random index instead of quitting. Key 305 falls through to the back handling below,
        // which returns to the main menu.
        if (currentScreen == exitScreen)
        {
            if (key == 304 || key == 299)
            {
                if (controller.promoEnabled)
                {
                    GameController.promoState = 2;
                    controller.promoIndex = FoofaMidlet.getRandom(0, 2);
                    currentScreen = mainMenu;
                    currentScreen.activate();
                    return;
                }

                controller.quit();
                return;
            }

            if (key != 305)
            {
                return;
            }
        }
        else
        {
            // Send panel: confirm switches to the sending panel before calling sendBestScore, so
            // the sendingScreen check at the top of handleKey locks input until a reply arrives.
            if (currentScreen == sendScreen)
            {
                if (key != 304 && key != 299)
                {
                    if (key == 305)
                    {
                        currentScreen = currentScreen.parent;
                        currentScreen.activate();
                        startSlideIn();
                    }
                }
                else
                {
                    currentScreen = sendingScreen;
                    currentScreen.activate();
                    sendBestScore();
                }

                return;
            }

            // Resume panel: confirm resumes the training run through startGame(true); 305 opens
            // the training menu on item 2 instead.
            if (currentScreen == resumeScreen)
            {
                if (key != 304 && key != 299)
                {
                    if (key == 305)
                    {
                        currentScreen = trainingMenu;
                        currentScreen.select(2);
                        currentScreen.scrollY = 0;
                        currentScreen.activate();
                        startSlideIn();
                    }
                }
                else
                {
                    trainingCount = 1;
                    animating = false;
                    startGame(true);
                    FoofaMidlet.stopSound();
                }

                return;
            }

            // Sound panel: either answer saves settings. Confirm plays sound 0, stores 0 in
            // soundToggle and moves on without a slide-in; 305 stores 1.
            if (currentScreen == soundScreen)
            {
                if (key != 304 && key != 299)
                {
                    if (key == 305)
                    {
                        soundToggle.value = 1;
                        currentScreen = currentScreen.parent;
                        currentScreen.activate();
                        startSlideIn();
                    }
                }
                else
                {
                    FoofaMidlet.playSound(0);
                    soundToggle.value = 0;
                    currentScreen = currentScreen.parent;
                    currentScreen.activate();
                }

                GameController.saveSettings();
                return;
            }

            // Reset panel: confirm clears every hiscore and returns to the options menu without a
            // slide-in.
            if (currentScreen == resetScreen)
            {
                if (key != 304 && key != 299)
                {
                    if (key == 305)
                    {
                        currentScreen = currentScreen.parent;
                        currentScreen.activate();
                        startSlideIn();
                    }
                }
                else
                {
                    resetHiscores();
                    currentScreen = currentScreen.parent;
                    currentScreen.activate();
                }

                return;
            }

            // The remaining message panels handle their own keys.
            if (currentScreen instanceof OptionMenu)
            {
                currentScreen.handleKey(key);
                return;
            }
        }

        // Back: from the hiscore menu it returns to the main menu; from any other menu it returns
        // to the parent, saving settings when leaving options. On the main menu it selects the
        // last item and sets pendingScroll so that tick scrolls that item into view.
        if (key == 305)
        {
            if (hiscoreMode)
            {
                currentScreen = mainMenu;
                hiscoreMode = false;
                currentScreen.activate();
                startSlideIn();
            }
            else if (currentScreen != mainMenu)
            {
                if (currentScreen == optionsMenu)
                {
                    GameController.saveSettings();
                }

                currentScreen = currentScreen.parent;
                hiscoreMode = false;
                currentScreen.activate();
                startSlideIn();
                return;
            }
            else
            {
                currentScreen.select(currentScreen.items.size() - 1);
                pendingScroll = true;
            }
        }

        // The focus is read after the back handling above, so the hill and sound steps below see
        // the item now selected.
        MenuItem selected = currentScreen.getSelected();

        // The hill value clamps at 0 and 13 instead of wrapping; confirm keys also advance it,
        // since the shared step above skipped confirm on this item.
        if (selected == hillItem)
        {
            if (key == 302)
            {
                --selectedHill;
            }
            else if (key == 303 || key == 299 || key == 304)
            {
                ++selectedHill;
            }

            if (selectedHill < 0)
            {
                selectedHill = 0;
            }
            else if (selectedHill >= 14)
            {
                selectedHill = 13;
            }
        }

        // Plays sound 0 when soundToggle.value is 1 and stops sound otherwise. This runs before
        // the toggle at the end or currentScreen.handleKey acts on the key, so it reads the value
        // from before this press.
        if ((key == 304 || key == 299 || key == 302 || key == 303) && selected instanceof ToggleItem && selected == soundToggle)
        {
            if (soundToggle.value == 1)
            {
                FoofaMidlet.playSound(0);
            }
            else
            {
                FoofaMidlet.stopSound();
            }
        }

        // Keys other than 299 and 304 go to the menu itself for navigation; those two pick an
        // action from the focused item.
        if (key != 299 && key != 304)
        {
            currentScreen.handleKey(key);
        }
        else
        {
            // In hiscore mode confirm opens the table for the selected hill. lastPanelHeight = 0
            // makes drawPanel treat the table as a new panel.
            if (currentScreen == hiscoreMenu && hiscoreMode)
            {
                hiscoreTableMode = true;
                lastPanelHeight = 0;
                scrollOffset = 0;
                selectedHill = currentScreen.selectedIndex;
                return;
            }

            if (selected == playItem)
            {
                currentScreen = playMenu;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                startSlideIn();
                return;
            }

            // The competition and training menus open with item 2, startItem, selected.
            if (selected == competitionItem)
            {
                startSlideIn();
                currentScreen = competitionMenu;
                currentScreen.select(2);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            // After a training run has started, choosing training asks whether to resume first.
            if (selected == trainingItem)
            {
                if (trainingCount > 0)
                {
                    currentScreen = resumeScreen;
                    currentScreen.activate();
                    return;
                }

                startSlideIn();
                currentScreen = trainingMenu;
                currentScreen.select(2);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == hiscoresItem)
            {
                currentScreen = hiscoreMenu;
                hiscoreMode = true;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == resetItem)
            {
                currentScreen = resetScreen;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == optionsItem)
            {
                currentScreen = optionsMenu;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == helpItem)
            {
                currentScreen = helpMenu;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == scoringItem)
            {
                currentScreen = scoringScreen;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == controlsItem)
            {
                currentScreen = controlsScreen;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == windItem)
            {
                currentScreen = windScreen;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == aboutItem)
            {
                currentScreen = aboutScreen;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            if (selected == exitItem)
            {
                currentScreen = exitScreen;
                currentScreen.select(0);
                currentScreen.scrollY = 0;
                currentScreen.activate();
                return;
            }

            // Opens the jumper list on jumper 0 with no extra offset.
            if (selected == jumpersItem)
            {
                jumperListMode = true;
                updatePanelHeight();
                scrollAdjust = 0;
                jumperIndex = 0;
                return;
            }

            if (selected == moreGamesItem)
            {
                GameController.promoState = 1;
                textScroll = 0;
                return;
            }

            // languageRequired is cleared here, so a list opened from options can be left with
            // 305.
            if (selected == languageItem)
            {
                listMode = true;
                GameController.languageRequired = false;
                startSlideIn();
                return;
            }

            // Start on a locked hill shows that hill's panel: lockedHillScreens is indexed by
            // selectedHill - 10, matching the hills the constructor disables. Otherwise sound
            // stops, settings are saved, and training or a competition begins.
            if (selected == startItem)
            {
                if (currentScreen == competitionMenu && !hillItems[selectedHill].enabled)
                {
                    currentScreen = lockedHillScreens[selectedHill - 10];
                    currentScreen.scrollY = 0;
                    currentScreen.activate();
                    return;
                }

                animating = false;
                FoofaMidlet.stopSound();
                GameController.saveSettings();

                if (currentScreen == trainingMenu)
                {
                    trainingCount = 1;
                    startGame(false);
                    FoofaMidlet.stopSound();
                    return;
                }

                controller.gameScreen.startCompetition(true, false);
                controller.setScreen(controller.gameScreen);
                return;
            }

            if (selected instanceof ToggleItem)
            {
                ((ToggleItem) selected).toggle();
            }
        }
    }

    /**
     * Switches to the game screen, then either resumes the saved run or starts a fresh training
     * session on hill 0 with competition mode off.
     */
    private static void startGame(boolean resume)
    {
        animating = false;
        controller.setScreen(controller.gameScreen);

        if (resume)
        {
            GameSettings.resumeRequested = true;
            GameSettings.resume();
        }
        else
        {
            GameSettings.competitionMode = false;
            selectedHill = 0;
            controller.gameScreen.startTraining(true, false);
        }
    }

    /**
     * Puts all 70 slots back to the default name from text 102 with an empty score.
     */
    public static void resetHiscores()
    {
        for (int hill = 0; hill < 14; ++hill)
        {
            for (int place = 0; place < 5; ++place)
            {
                hiscores[hill][place][0] = TextUtil.texts[102][0];
                hiscores[hill][place][1] = "";
            }
        }
    }

    /**
     * Resets only slots whose score is empty, rewriting their placeholder name from text 102. It
     * is called after a language change so that placeholders follow the new language while real
     * entries stay.
     */
    public static void clearEmptyHiscores()
    {
        for (int hill = 0; hill < 14; ++hill)
        {
            for (int place = 0; place < 5; ++place)
            {
                // compareTo returns 0 exactly when the score string equals the empty string.
                if (hiscores[hill][place][1].compareTo("") == 0)
                {
                    hiscores[hill][place][0] = TextUtil.texts[102][0];
                    hiscores[hill][place][1] = "";
                }
            }
        }
    }

    /**
     * Uploads the top entry of selectedHill on a new thread. With no score there, the error reply
     * goes straight through onResponse, and tick shows errorScreen. The second token of the score
     * text is in tenths: 1234 is sent as 123.4 through score / 10 and score % 10.
     */
    private void sendBestScore()
    {
        if (hiscores[selectedHill][0][1].length() == 0)
        {
            onResponse("ERR/no score on this hill");
            return;
        }

        String name = hiscores[selectedHill][0][0];
        int score = Integer.parseInt(TextUtil.split(hiscores[selectedHill][0][1], ' ')[1]);
        this.loader = new LoadTask(controller, "MAXX/R/" + name + "/SkiJumping2008_" + selectedHill + "/" + score / 10 + "." + score % 10);
        this.loaderThread = new Thread(this.loader);
        this.loaderThread.start();
    }

    /**
     * Only records the reply; tick turns it into the saved or error panel on its next run. The
     * method holds the object lock while writing both fields.
     */
    public final synchronized void onResponse(String response)
    {
        this.pendingText = response;
        this.hasPendingText = true;
    }

    /**
     * Confirm leaves the table for the send panel, and 305 returns to the hill menu. Keys 302 and
     * 303 change the hill with wrap-around and reset the scroll, and 301 and 300 scroll by one row
     * only when the last paint flagged more rows that way. Example with charHeight 12: a step is
     * 14 and the limit is -(60 + 8) = -68, so from -56 one more step clamps to -68.
     */
    private static void handleHiscoreTableKey(int key)
    {
        if (key == 304 || key == 299)
        {
            hiscoreTableMode = false;
            scrollOffset = 0;
            currentScreen = sendScreen;
            currentScreen.activate();
        }
        else if (key == 305)
        {
            hiscoreTableMode = false;
            currentScreen.activate();
        }
        else if (key == 302)
        {
            --selectedHill;

            if (selectedHill < 0)
            {
                selectedHill = 13;
            }

            scrollOffset = 0;
        }
        else if (key == 303)
        {
            ++selectedHill;

            if (selectedHill >= 14)
            {
                selectedHill = 0;
            }

            scrollOffset = 0;
        }
        else if (key == 301)
        {
            if (canScrollUp)
            {
                scrollOffset -= charHeight + 2;

                if (scrollOffset < -(charHeight * 5 + 8))
                {
                    scrollOffset = -(charHeight * 5 + 8);
                }
            }
        }
        else if (key == 300)
        {
            if (canScrollDown)
            {
                scrollOffset += charHeight + 2;

                if (scrollOffset > 0)
                {
                    scrollOffset = 0;
                }
            }
        }
    }

    /**
     * Multi-tap name entry: digit keys 2 to 9 type letters, 304 accepts the name, and 305 or 306
     * deletes a letter or, once the buffer is empty, cancels.
     */
    private void handleNameEditKey(int key, int keyCode)
    {
        if (key == 304)
        {
            // Accepting needs at least one letter, committed or pending: charCount + charGroup + 1
            // is 0 only when charCount is 0 and no letter is pending.
            if (charCount + (charGroup + 1) > 0)
            {
                jumperEditMode = true;
                nameEditMode = false;
                updatePanelHeight();
                // Length of the name to keep. Examples: 3 committed and none pending gives 3; 3
                // committed plus a pending letter gives 4; 8 committed gives 8 - 1 + 1 = 8; and 8
                // with a pending letter gives 8 + 1 - 1 = 8, because the pending letter had no
                // slot.
                int length = charCount + ((charGroup != -1) ? 1 : 0) - ((charCount == 8) ? 1 : 0);

                if (charGroup == -1 && charCount == 8)
                {
                    ++length;
                }

                jumperNames[jumperIndex] = new String(nameBuffer, 0, length);
            }
        }
        else if (key == 305 || key == 306)
        {
            // Delete: with no pending letter (charTimer 0), the last committed letter is dropped;
            // otherwise only the pending one is discarded. The slot and the one after it, where
            // the cursor sits, are blanked. Example: "AB_" with charCount 2 becomes charCount 1
            // and "A" followed by blanks.
            if (charCount + (charGroup + 1) > 0)
            {
                if (charTimer == 0)
                {
                    --charCount;
                }

                if (charCount + 1 < nameBuffer.length)
                {
                    nameBuffer[charCount + 1] = ' ';
                }

                nameBuffer[charCount] = ' ';
                charTimer = 0;
                charIndex = 0;
                charGroup = -1;
                jumperNames[jumperIndex] = new String(nameBuffer);
            }
            else
            {
                // With nothing typed, delete cancels the edit and restores the name saved when
                // editing began.
                jumperEditMode = true;
                nameEditMode = false;
                updatePanelHeight();
                jumperNames[jumperIndex] = originalName;
            }
        }
        else if (keyCode == 50 || keyCode == 51 || keyCode == 52 || keyCode == 53 || keyCode == 54 || keyCode == 55 || keyCode == 56 || keyCode == 57)
        {
            // A different digit first commits the pending letter, if its timer is still running
            // and fewer than 8 letters exist, then starts a new group. The same digit cycles
            // within its group: tapping key 2 three times shows A, B, then C.
            if (charGroup != keyCode - 50)
            {
                if (charTimer > 0 && charCount < 8)
                {
                    ++charCount;
                }

                charTimer = 10;
                charIndex = 0;
                charGroup = keyCode - 50;
            }
            else
            {
                ++charIndex;

                if (charIndex >= keyLetters[charGroup].length())
                {
                    charIndex = 0;
                }

                charTimer = 10;
            }

            // At eight letters the pending letter has no slot left and is not written into the
            // buffer.
            if (charCount < 8)
            {
                nameBuffer[charCount] = keyLetters[charGroup].charAt(charIndex);
            }

            jumperNames[jumperIndex] = new String(nameBuffer);
        }
    }

    /**
     * Jumper list keys: 300 and 301 move between jumpers 0 to 7, 302 and 303 toggle takesPart,
     * confirm opens the editor, and 305 leaves the list.
     */
    private void handleJumperListKey(int key)
    {
        if (key == 300)
        {
            if (jumperIndex > 0)
            {
                --jumperIndex;
            }
            else
            {
                jumperIndex = 0;
            }
        }
        else if (key == 301)
        {
            if (jumperIndex < 7)
            {
                ++jumperIndex;
            }
            else
            {
                jumperIndex = 7;
            }
        }
        else if (key == 305)
        {
            // Leaving with nobody taking part re-enables jumper 0 and shows noJumperScreen, whose
            // parent is set to the menu the list was opened from.
            boolean anyTakesPart = false;

            for (int jumper = 0; jumper < 50; ++jumper)
            {
                if (takesPart[jumper])
                {
                    anyTakesPart = true;
                }
            }

            if (anyTakesPart)
            {
                jumperListMode = false;
            }
            else
            {
                MenuScreen returnTo;

                if (currentScreen == competitionMenu)
                {
                    returnTo = competitionMenu;
                }
                else
                {
                    returnTo = trainingMenu;
                }

                noJumperScreen.parent = returnTo;
                takesPart[0] = true;
                jumperListMode = false;
                currentScreen = noJumperScreen;
                currentScreen.activate();
            }

            // activate runs on whichever screen is now current, including the noJumperScreen just
            // activated.
            currentScreen.activate();
            GameController.saveSettings();
        }
        else if (key == 304 || key == 299)
        {
            // Opening the editor sends the jumper's colour to the game screen for the preview
            // sprite and starts the row slide-in on field 0.
            canScrollUp = false;
            canScrollDown = false;
            jumperEditMode = true;
            controller.gameScreen.setJumperColor(jumperColors[jumperIndex]);
            startSlideIn();
            jumperField = 0;
            jumperListMode = false;
        }
        else if (key == 302 || key == 303)
        {
            takesPart[jumperIndex] = !takesPart[jumperIndex];
        }
    }

    /**
     * Jumper editor keys: 300 and 301 cycle the three fields with wrap-around, and 305 returns to
     * the list. Keys 302 and 303 change the colour within 0..5 or toggle takesPart. Confirm starts
     * name editing, advances the colour, or toggles takesPart, depending on the field.
     */
    private void handleJumperEditKey(int key)
    {
        if (key == 300)
        {
            if (jumperField > 0)
            {
                --jumperField;
            }
            else
            {
                jumperField = 2;
            }
        }
        else if (key == 301)
        {
            if (jumperField < 2)
            {
                ++jumperField;
            }
            else
            {
                jumperField = 0;
            }
        }
        else if (key == 305)
        {
            jumperEditMode = false;
            jumperListMode = true;
        }
        else if (key != 304 && key != 299)
        {
            if (key == 302 || key == 303)
            {
                if (jumperField == 1)
                {
                    // The colour wraps in both directions: 5 + 1 becomes 0, and 0 - 1 becomes 5.
                    jumperColors[jumperIndex] += key == 302 ? -1 : 1;

                    if (jumperColors[jumperIndex] >= 6)
                    {
                        jumperColors[jumperIndex] = 0;
                    }
                    else if (jumperColors[jumperIndex] < 0)
                    {
                        jumperColors[jumperIndex] = 5;
                    }

                    controller.gameScreen.setJumperColor(jumperColors[jumperIndex]);
                }

                if (jumperField == 2)
                {
                    takesPart[jumperIndex] = !takesPart[jumperIndex];
                }
            }
        }
        else if (jumperField == 0)
        {
            // Name editing copies the current name into the buffer, puts the cursor '_' right
            // after it, and keeps the old name for cancel. The name must be at most 8 characters
            // long so the cursor fits in the 9-slot buffer.
            jumperEditMode = false;
            nameEditMode = true;

            // Clears all nine slots, 0 through 8 inclusive, so leftovers from an earlier, longer
            // name do not show.
            for (int pos = 0; pos <= 8; ++pos)
            {
                nameBuffer[pos] = ' ';
            }

            int length = jumperNames[jumperIndex].length();

            for (int pos = 0; pos < length; ++pos)
            {
                nameBuffer[pos] = jumperNames[jumperIndex].charAt(pos);
            }

            nameBuffer[length] = '_';
            charCount = length;
            charGroup = -1;
            charIndex = 0;
            originalName = jumperNames[jumperIndex];
            jumperNames[jumperIndex] = new String(nameBuffer);
            charTimer = 0;
        }
        else if (jumperField == 1)
        {
            ++jumperColors[jumperIndex];

            if (jumperColors[jumperIndex] >= 6)
            {
                jumperColors[jumperIndex] = 0;
            }

            controller.gameScreen.setJumperColor(jumperColors[jumperIndex]);
        }
        else if (jumperField == 2)
        {
            takesPart[jumperIndex] = !takesPart[jumperIndex];
        }
    }

    /**
     * Language list keys: 300 and 301 move within 0..count-1. Confirm loads the chosen language,
     * refreshes the placeholder hiscore names and the panel height, and saves settings. 305 leaves
     * the list unless a language is still required.
     */
    private void handleListKey(int key)
    {
        savedListIndex = listIndex;
        int count = TextUtil.languageCount();

        if (key == 300)
        {
            if (listIndex > 0)
            {
                --listIndex;
            }
            else
            {
                listIndex = 0;
            }
        }
        else if (key == 301)
        {
            if (listIndex < count - 1)
            {
                ++listIndex;
            }
            else
            {
                listIndex = count - 1;
            }
        }
        else if (key == 305)
        {
            if (GameController.languageRequired)
            {
                return;
            }

            listIndex = savedListIndex;
            listMode = false;
            currentScreen.activate();
        }
        else if (key == 304 || key == 299)
        {
            TextUtil.loadLanguage(GameController.context, listIndex);
            clearEmptyHiscores();
            listMode = false;
            GameController.languageRequired = false;
            updatePanelHeight();
            currentScreen.activate();
            GameController.saveSettings();
        }
    }

    /**
     * Advances one frame: an intro loading step, the menu scroll after back, the multi-tap timer
     * and cursor blink, the sending dots, and the reply hand-off, followed by the current screen's
     * own update.
     */
    public final void tick()
    {
        if (introPlaying)
        {
            // Passes 0, 1, 2 and so on, one step per tick, until step 13 clears introPlaying.
            loadStep(introFrame++);
        }

        // While the last menu item reports position -1, the menu scrolls up by that item's height
        // each tick. Otherwise pendingScroll ends, and bounceOffset drops from -100 back to 0.
        if (pendingScroll && currentScreen.getSelected().position == -1)
        {
            bounceOffset = -100;
            currentScreen.scrollY -= currentScreen.getSelected().height;
            currentScreen.activate();
        }
        else
        {
            pendingScroll = false;
            if (bounceOffset < -50)
                bounceOffset = 0;
        }

        if (nameEditMode)
        {
            // When the timer reaches 0, the pending letter is committed: charCount advances, to at
            // most 8, and the group is cleared so the next tap starts a new letter.
            if (charTimer > 0 && --charTimer == 0)
            {
                if (this.charCount < 8)
                {
                    ++this.charCount;
                }

                charGroup = -1;
                charIndex = 0;
            }

            // blink the cursor every fourth tick
            if (charGroup == -1 && blinkTick++ % 4 == 0 && this.charCount <= 8)
            {
                this.nameBuffer[this.charCount] = this.nameBuffer[this.charCount] == '_' ? ' ' : '_';
            }

            // The name is copied every tick so that the blinking cursor shows in the list and the
            // editor.
            jumperNames[jumperIndex] = new String(nameBuffer);
        }

        if (currentScreen == sendingScreen)
        {
            // The suffix runs ".", "..", "...", "...." and then resets to empty when it would
            // reach five dots.
            sendingDots = sendingDots + ".";

            if (sendingDots.compareTo(".....") == 0)
            {
                sendingDots = "";
            }
        }

        // Only an exact match with the fixed success text selects savedScreen; any other reply,
        // including the local error from sendBestScore, shows errorScreen.
        if (hasPendingText)
        {
            openTimer = 150;
            currentScreen = pendingText.compareTo("INF/Wynik zostal wprowadzony.") == 0 ? savedScreen : errorScreen;
            currentScreen.activate();
            hasPendingText = false;
        }

        currentScreen.update();
    }

    /**
     * Held-key repeats reach message panels only; menus and modes ignore them.
     */
    public final void handleRepeat(int key)
    {
        if (currentScreen instanceof OptionMenu)
        {
            currentScreen.handleRepeat(key);
        }
    }

    /**
     * Puts each row further left the lower it sits, so rows arrive one after another. Example with
     * rowWidth 200: row 0 starts at -200 and row 2 at -250, reaching 0 after 8 and 10 frames of
     * +25.
     */
    public static void startSlideIn()
    {
        for (int row = 0; row < visibleRows; ++row)
        {
            rowOffsets[row] = -rowWidth - row * 25;
        }

        animating = true;
    }

    /**
     * Classifies a row's y against the opening panel: 0 when inside, 1 when at or above the top,
     * -1 when at or below the bottom minus the bottom cap height and 3 pixels. In fixed-zone mode
     * only 0 or 3 is returned, using a band around y 160.
     */
    private static int panelZone(int y)
    {
        if (GameSettings.fixedZone)
        {
            if (160 - GameSettings.zoneHalf + 4 < y && 160 + GameSettings.zoneHalf - 15 > y)
            {
                return 0;
            }
        }
        else
        {
            if (panelTop + (panelHeight >> 1) - panelHalf < y && panelTop + (panelHeight >> 1) + panelHalf - 3 - assets.images[11].getHeight() > y)
            {
                return 0;
            }

            if (panelTop + (panelHeight >> 1) - panelHalf >= y)
            {
                return 1;
            }

            if (panelTop + (panelHeight >> 1) + panelHalf - 3 - assets.images[11].getHeight() <= y)
            {
                return -1;
            }
        }

        return 3;
    }

    /**
     * Draws the growing message box: a filled rectangle with two side lines, plus cap images above
     * and below. Example for height 40: openStep is 7, so panelHalf goes 0, 7, 14, 21, then 28
     * clamps to 3 + 20 = 23, which clears animating.
     */
    private void drawPanel(Graphics g, int height)
    {
        if (currentScreen instanceof OptionMenu || GameController.promoState == 1 || GameController.promoState == 2 || GameController.promoState == 3 || hiscoreTableMode)
        {
            if (height != lastPanelHeight)
            {
                animating = true;

                if (height <= 10)
                {
                    openStep = 2;
                }
                else if (height <= 20)
                {
                    openStep = 4;
                }
                else if (height <= 30)
                {
                    openStep = 5;
                }
                else if (height <= 40)
                {
                    openStep = 7;
                }
                else
                {
                    openStep = 8;
                }

                lastPanelHeight = height;
            }

            // The half-height grows from 0 as openTimer falls from 150, and is capped at 3 +
            // height / 2.
            panelHalf = 150 - openTimer;

            if (panelHalf >= 3 + height / 2)
            {
                panelHalf = 3 + height / 2;
                animating = false;
            }

            int middle = panelTop + (height >> 1);
            int width = panelWidth;
            int left = 120 - width / 2;
            int top = middle - panelHalf;
            // An odd height adds one pixel at the bottom, so the box covers the whole content
            // height.
            int bottom = middle + panelHalf + ((height & 1) == 0 ? 0 : 1);
            // MIDP setColor ignores the high byte, so -1 (0xFFFFFFFF) fills white and -16777216
            // (0xFF000000) draws black.
            g.setColor(-1);
            g.fillRect(left + 1, top, width - 2, bottom - top);
            g.setColor(-16777216);
            g.drawLine(left + 1, top, left + 1, bottom);
            g.drawLine(left + width - 2, top, left + width - 2, bottom);

            g.drawImage(assets.images[10], 120 - width / 2, middle - panelHalf - assets.images[10].getHeight(), 0);
            g.drawImage(assets.images[11], 120 - width / 2, middle + panelHalf + ((height & 1) == 0 ? 0 : 1), 0);

            if (openTimer > 0)
            {
                openTimer -= openStep;
            }
            else
            {
                animating = false;
            }
        }
    }

    /**
     * Message panels and the hiscore table are centred between header and footer; menus and lists
     * start one row height above y 160. Example: header 30, footer 20 and panelHeight 40 give 30 +
     * 270 / 2 - 20 = 145. In the jumper modes scrollAdjust is added afterwards.
     */
    public static void updatePanelTop()
    {
        int center;
        int offset;

        if ((currentScreen instanceof OptionMenu || hiscoreTableMode) && !listMode)
        {
            center = headerHeight + (320 - headerHeight - footerHeight) / 2;
            offset = panelHeight / 2;
        }
        else
        {
            center = 160;
            offset = assets.images[6].getHeight();
        }

        panelTop = center - offset;

        if (jumperListMode || jumperEditMode)
        {
            panelTop += scrollAdjust;
        }
    }

    /**
     * Tiles the top and bottom edges across the 240-pixel width and the left and right edges down
     * the 320-pixel height, then draws the four corner images last so they sit over the tile ends.
     */
    public static void drawBorder(Graphics g)
    {
        int pos;

        for (pos = 0; pos < 240; pos += assets.images[16].getWidth())
        {
            g.drawImage(assets.images[16], pos, 0, 0);
            g.drawImage(assets.images[18], pos, 320, Graphics.LEFT | Graphics.BOTTOM);
        }

        for (pos = 0; pos < 320; pos += assets.images[19].getHeight())
        {
            g.drawImage(assets.images[19], 0, pos, 0);
            g.drawImage(assets.images[17], 240, pos, Graphics.RIGHT | Graphics.TOP);
        }

        g.drawImage(assets.images[15], 0, 0, 0);
        g.drawImage(assets.images[12], 240, 0, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(assets.images[14], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(assets.images[13], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws the intro splash while loading, or the scene, border, header, then exactly one content
     * branch (hiscore table, jumper list, language list, menus or promo, jumper editor), then
     * soft-key images and arrows. Translations are reset after the content so the footer uses
     * screen coordinates.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);

        if (introPlaying)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Centres the splash vertically; the current intro frame is passed along to
            // drawSplash.
            int splashY = 160 - (GameController.splashImage.getHeight() >> 1);
            GameController.drawSplash(g, introFrame, 12, 120, splashY);
        }
        else
        {
            controller.gameScreen.drawScene(g);
            drawBorder(g);
            g.drawImage(assets.images[23], 120, 1, Graphics.HCENTER | Graphics.TOP);

            // The box is drawn here only outside the list, table and promo states, and drawPanel
            // itself draws nothing unless the screen is an OptionMenu, so plain menus get no box.
            if (!listMode && !hiscoreTableMode && GameController.promoState != 1 && GameController.promoState != 2 && GameController.promoState != 3)
            {
                drawPanel(g, panelHeight);
            }

            canScrollUp = false;
            canScrollDown = false;
            showSideArrows = false;

            if (hiscoreTableMode)
            {
                // Seven text lines: the hill title, a blank line, and five places. With charHeight
                // 12 this gives 84 + 6 = 90.
                panelHeight = 7 * charHeight + 6;
                updatePanelTop();
                drawPanel(g, panelHeight);
                // panelZone decides, row by row, whether a row is drawn, and rows falling outside
                // the box turn on the scroll flags.
                g.translate(0, panelTop + scrollOffset - 3);

                if (!animating)
                {
                    showSideArrows = true;
                }

                int halfWidth = panelWidth >> 1;
                int zone = panelZone(g.getTranslateY() + 1);

                if (zone == 0)
                {
                    hillItems[selectedHill].draw(g, true);
                }

                if (zone == -1 && !animating)
                {
                    canScrollUp = true;
                }

                if (zone == 1 && !animating)
                {
                    canScrollDown = true;
                }

                // Translations add up, so the five place rows carry scrollOffset twice relative to
                // panelTop, while the title carries it once.
                g.translate(0, 2 * charHeight + scrollOffset);

                for (int place = 0; place < 5; ++place)
                {
                    int placeZone = panelZone(g.getTranslateY() + 1);

                    if (placeZone == 0)
                    {
                        // The place number is right-aligned and the name left-aligned at the same
                        // x, so the two meet in one column.
                        TextUtil.drawString((place + 1) + ". ", 125 - halfWidth + GameSettings.textShift, 0, 0, -1, g, Graphics.RIGHT);
                        TextUtil.drawString(hiscores[selectedHill][place][0], 125 - halfWidth + GameSettings.textShift, 0, 0, -1, g, Graphics.LEFT);

                        if (hiscores[selectedHill][place][1].length() > 0)
                        {
                            // Scores are shown with a comma: 1234 becomes " 123,4", right-aligned
                            // near the panel's right edge.
                            int score = Integer.parseInt(TextUtil.split(hiscores[selectedHill][place][1], ' ')[1]);
                            String scoreText = " " + score / 10 + "," + score % 10;
                            TextUtil.drawString(scoreText, 115 + halfWidth - TextUtil.stringWidth(scoreText, 0, -1), 0, 0, -1, g, Graphics.LEFT);
                        }
                    }

                    if (placeZone == -1 && !animating)
                    {
                        canScrollUp = true;
                    }

                    if (placeZone == 1 && !animating)
                    {
                        canScrollDown = true;
                    }

                    g.translate(0, charHeight + 2);
                }

                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
            else if (jumperListMode)
            {
                updatePanelTop();
                g.translate(0, panelTop);

                // Keeps the selection visible. Example with 4 visible rows: jumperIndex 5 with
                // jumperTop 0 moves jumperTop to 2, and jumperIndex 1 with jumperTop 2 moves it
                // back to 1.
                if (8 >= visibleRows)
                {
                    if (jumperIndex >= jumperTop + visibleRows)
                    {
                        jumperTop = jumperIndex - visibleRows + 1;
                    }
                    else if (jumperIndex < jumperTop)
                    {
                        jumperTop = jumperIndex;
                    }
                }

                if (animating)
                {
                    int slot = 0;

                    for (int row = jumperTop; row < visibleRows + jumperTop; ++row)
                    {
                        // Subtracting the current x turns the relative translate into an absolute
                        // x equal to the row's offset.
                        g.translate(rowOffsets[slot] - g.getTranslateX(), 0);
                        rowOffsets[slot] += 25;

                        if (rowOffsets[slot] > 0)
                        {
                            rowOffsets[slot] = 0;
                        }

                        g.drawImage(assets.images[6], 0, 0, 0);
                        TextUtil.drawString(jumperNames[row], 2, MenuItem.textOffsetY, 0, -1, g, 0);

                        if (!takesPart[row])
                        {
                            int tileWidth = tileImage.getWidth();
                            int nameWidth = TextUtil.stringWidth(jumperNames[row], 0, -1);
                            int tiles = nameWidth / tileWidth + 1;
                            g.setClip(2, MenuItem.textOffsetY + 1, nameWidth, charHeight);

                            for (int tile = 0; tile < tiles; ++tile)
                            {
                                g.drawImage(tileImage, 2 + tileWidth * tile, MenuItem.textOffsetY + 1, 0);
                            }

                            g.setClip(0, 0, 240, 320);
                        }

                        // The slide ends once the last drawn row, row 8 or the last visible one,
                        // is back at x 0.
                        if ((row + 1 == visibleRows + jumperTop || row + 1 == 8) && g.getTranslateX() == 0)
                        {
                            animating = false;
                        }

                        g.translate(0, playItem.height);
                        ++slot;
                    }
                }
                else
                {
                    showSideArrows = true;

                    for (int row = jumperTop; row < visibleRows + jumperTop; ++row)
                    {
                        if (jumperIndex == row)
                            g.drawImage(assets.images[7], 0, 0, 0);
                        else
                            g.drawImage(assets.images[6], 0, 0, 0);

                        TextUtil.drawString(jumperNames[row], 2, MenuItem.textOffsetY, 0, -1, g, 0);

                        if (!takesPart[row])
                        {
                            int tileWidth = tileImage.getWidth();
                            int nameWidth = TextUtil.stringWidth(jumperNames[row], 0, -1);
                            int tiles = nameWidth / tileWidth + 1;
                            g.setClip(2, MenuItem.textOffsetY + 1, nameWidth, charHeight);

                            for (int tile = 0; tile < tiles; ++tile)
                            {
                                g.drawImage(tileImage, 2 + tileWidth * tile, MenuItem.textOffsetY + 1, 0);
                            }

                            g.setClip(0, 0, 240, 320);
                        }

                        // The flags only mark that more jumpers exist beyond the window: below it
                        // when jumperTop < 8 - visibleRows, above it when jumperTop > 0.
                        if (jumperTop < 8 - visibleRows)
                        {
                            canScrollUp = true;
                        }

                        if (jumperTop > 0)
                        {
                            canScrollDown = true;
                        }

                        g.translate(0, playItem.height);
                    }
                }
            }
            else if (listMode)
            {
                updatePanelTop();
                int count = TextUtil.languageCount();

                // The window only moves when there are at least as many languages as rows; shorter
                // lists start at listTop and stop at count.
                if (count >= visibleRows)
                {
                    if (listIndex >= listTop + visibleRows)
                    {
                        listTop = listIndex - visibleRows + 1;
                    }
                    else if (listIndex < listTop)
                    {
                        listTop = listIndex;
                    }
                }

                g.translate(0, panelTop);
                canScrollUp = false;
                canScrollDown = false;

                if (animating)
                {
                    int slot = 0;

                    for (int row = listTop; row < visibleRows + listTop && row < count; ++row)
                    {
                        g.translate(rowOffsets[slot] - g.getTranslateX(), 0);
                        rowOffsets[slot] += 25;

                        if (rowOffsets[slot] > 0)
                        {
                            rowOffsets[slot] = 0;
                        }

                        g.drawImage(assets.images[6], 0, 0, 0);
                        TextUtil.drawString(TextUtil.languageNames[row][0], 2, MenuItem.textOffsetY, 0, -1, g, 0);

                        if ((row + 1 == visibleRows + listTop || row + 1 == TextUtil.languageCount()) && g.getTranslateX() == 0)
                        {
                            animating = false;
                        }

                        g.translate(0, playItem.height);
                        ++slot;
                    }
                }
                else
                {
                    for (int row = listTop; row < visibleRows + listTop && row < count; ++row)
                    {
                        if (listIndex == row)
                            g.drawImage(assets.images[7], 0, 0, 0);
                        else
                            g.drawImage(assets.images[6], 0, 0, 0);

                        TextUtil.drawString(TextUtil.languageNames[row][0], 2, MenuItem.textOffsetY, 0, -1, g, Graphics.LEFT);

                        if (visibleRows + listTop < count)
                        {
                            canScrollUp = true;
                        }

                        if (listTop > 0)
                        {
                            canScrollDown = true;
                        }

                        g.translate(0, playItem.height);
                    }
                }
            }
            else if (!jumperEditMode && !nameEditMode)
            {
                // Regular menus and panels are drawn only while promoState is 0; states 1 to 3
                // draw the promo instead.
                if (GameController.promoState == 0)
                {
                    currentScreen.draw(g, 0, panelTop);
                }
                else if (GameController.promoState == 1 || GameController.promoState == 2 || GameController.promoState == 3)
                {
                    drawPromo(g);
                }

                if (currentScreen == sendingScreen)
                {
                    TextUtil.drawTextWithSuffix(137, 0, sendingDots, 120, panelTop, 0, 0, g, Graphics.HCENTER);
                }
            }
            else
            {
                updatePanelTop();
                g.translate(0, panelTop);

                // Side arrows are shown for the colour and participation fields once the slide has
                // finished.
                if (jumperField > 0 && !animating)
                {
                    showSideArrows = true;
                }

                // Three editor rows: the name, text 25, and text 26 paired with text 14 or 15
                // depending on takesPart. During the slide each row moves by its own offset.
                for (int row = 0; row < 3; ++row)
                {
                    if (animating)
                    {
                        g.translate(rowOffsets[row] - g.getTranslateX(), 0);
                        rowOffsets[row] += 25;

                        if (rowOffsets[row] > 0)
                        {
                            rowOffsets[row] = 0;
                        }
                    }

                    if (jumperField == row && !animating)
                        g.drawImage(assets.images[7], 0, 0, 0);
                    else
                        g.drawImage(assets.images[6], 0, 0, 0);

                    g.setClip(0, 0, 240, 320);

                    if (row == 0)
                    {
                        TextUtil.drawString(jumperNames[jumperIndex], 2, MenuItem.textOffsetY, 0, -1, g, Graphics.LEFT);
                    }
                    else if (row == 1)
                    {
                        TextUtil.drawText(25, 0, 2, MenuItem.textOffsetY, g, Graphics.LEFT);
                    }
                    else if (row == 2)
                    {
                        TextUtil.drawTextPair(26, 0, "", takesPart[jumperIndex] ? 14 : 15, 0, 2, MenuItem.textOffsetY, 0, -1, g, Graphics.LEFT);
                    }

                    // The slide ends when row 3, or the last visible row, sits back at x 0.
                    if ((row + 1 == visibleRows || row + 1 == 3) && g.getTranslateX() == 0)
                    {
                        animating = false;
                    }

                    g.translate(0, playItem.height);
                }

                // animated jumper preview next to the edited jumper
                g.translate(0, -(playItem.height * 2));
                // After moving back two rows the origin is at the second row's top; the clip
                // starts 20 pixels higher so the sprite may extend above it.
                g.setClip(0, -20, 240, 320);
                // The preview sprite advances one animation frame per paint and is drawn at x 177,
                // to the right of the rows.
                GameSettings.animFrame = GameSettings.jumperSprite.nextFrame(25, ++GameSettings.animFrame, 0);
                GameSettings.jumperSprite.drawFrame(25, GameSettings.animFrame, 177, playItem.height, 0, g);
            }

            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, 240, 320);

            // Soft-key images are chosen by state: the five confirm screens get images 0 and 1,
            // the main menu or a required language list only the left key, the hiscore table 5 and
            // 2, other panels only the right key, and name editing 0 and 3, or only 1 when empty.
            if (currentScreen != sendingScreen && GameController.promoState == 0)
            {
                if (currentScreen != exitScreen && currentScreen != sendScreen && currentScreen != resumeScreen && currentScreen != resetScreen && (currentScreen != soundScreen || listMode))
                {
                    if (currentScreen == mainMenu || listMode && GameController.languageRequired)
                    {
                        g.drawImage(assets.images[8], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    else if (hiscoreTableMode)
                    {
                        g.drawImage(assets.images[8], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawImage(assets.images[5], (assets.images[8].getWidth() >> 1) - 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                        g.drawImage(assets.images[2], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    else if (currentScreen instanceof OptionMenu)
                    {
                        g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                        g.drawImage(assets.images[2], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    else if (!jumperListMode && !jumperEditMode && nameEditMode)
                    {
                        if (charCount + (charGroup + 1) > 0)
                        {
                            g.drawImage(assets.images[8], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                            g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                            g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                            g.drawImage(assets.images[3], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        else
                        {
                            g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                            g.drawImage(assets.images[1], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    }
                    else
                    {
                        g.drawImage(assets.images[8], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                        g.drawImage(assets.images[2], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                else
                {
                    g.drawImage(assets.images[8], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(assets.images[0], (assets.images[8].getWidth() >> 1) - 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                    g.drawImage(assets.images[1], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            // Scroll and side arrows are drawn last, above the footer, from the flags set during
            // this paint.
            if (canScrollUp)
                g.drawImage(assets.images[22], 120, 320 - assets.images[22].getHeight() - 4, Graphics.HCENTER | Graphics.TOP);

            if (canScrollDown)
                g.drawImage(assets.images[21], 120, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.HCENTER | Graphics.BOTTOM);

            if (showSideArrows)
            {
                g.drawImage(assets.images[24], 114, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.RIGHT | Graphics.VCENTER);
                g.drawImage(assets.images[25], 127, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.LEFT | Graphics.VCENTER);
            }
        }
    }

    /**
     * Draws a promo page. Image pages size the panel to the current image, and the text page uses
     * three lines. Resetting lastPanelHeight makes every drawPanel call set animating, and the
     * size cap clears it again once the panel is open, so content appears only on fully open
     * frames.
     */
    private void drawPromo(Graphics g)
    {
        if (GameController.promoState != 3)
        {
            lastPanelHeight = 0;
            panelHeight = GameController.promoImages[controller.promoIndex].getHeight();
            panelTop = headerHeight + (320 - headerHeight - footerHeight) / 2 - panelHeight / 2;
            drawPanel(g, panelHeight);

            if (GameController.promoImages[controller.promoIndex] != null && !animating)
            {
                g.drawImage(GameController.promoImages[controller.promoIndex], 120, panelTop, Graphics.HCENTER | Graphics.TOP);
            }
        }
        else
        {
            panelHeight = 3 * charHeight + 4;
            lastPanelHeight = 0;
            panelTop = headerHeight + (320 - headerHeight - footerHeight) / 2 - panelHeight / 2;
            drawPanel(g, panelHeight);
            String moreGamesUrl;
            try {
                // Reads a MIDlet application property for the text page; a missing value or an
                // exception both give an empty string.
                moreGamesUrl = FoofaMidlet.instance.getAppProperty("MoreGames");
            } catch (Exception ex) {
                moreGamesUrl = "";
            }
            if (moreGamesUrl == null) {
                moreGamesUrl = "";
            }

            // The wrapped text is drawn with textScroll as its offset, and the returned line count
            // feeds the scroll checks in handleKey and below.
            if (!animating)
                lastLineCount = TextUtil.drawWrapped(TextUtil.getText(142, 0) + ":\n" + moreGamesUrl, 120, textScroll, 0, panelTop, 240 - 8, panelHeight, g, Graphics.HCENTER, 2, 0, -1);
        }

        if (GameController.promoState != 3)
        {
            g.drawImage(assets.images[8], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(assets.images[5], (assets.images[8].getWidth() >> 1) - 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
        }

        if (GameController.promoState == 1 || GameController.promoState == 3)
        {
            g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(assets.images[2], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else if (GameController.promoState == 2)
        {
            g.drawImage(assets.images[9], 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(assets.images[1], 240 - (assets.images[9].getWidth() >> 1) + 1, 320, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // With more than one image, both scroll arrows and both side arrows are shown, since keys
        // 300 to 303 cycle the images with wrap-around.
        if (GameController.promoState == 1 && controller.promoCount > 1)
        {
            g.drawImage(assets.images[22], 120, 320 - assets.images[22].getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(assets.images[21], 120, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.HCENTER | Graphics.BOTTOM);

            g.drawImage(assets.images[24], 114, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.RIGHT | Graphics.VCENTER);
            g.drawImage(assets.images[25], 127, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.LEFT | Graphics.VCENTER);
        }
        else if (GameController.promoState == 3)
        {
            // Same test as in handleKey: the upper arrow shows while text still extends beyond 110
            // pixels, and the lower one while textScroll is below 0.
            if (lastLineCount * charHeight + (lastLineCount - 1) * 2 + textScroll > 110)
            {
                g.drawImage(assets.images[22], 120, 320 - assets.images[22].getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
            }

            if (textScroll < 0)
            {
                g.drawImage(assets.images[21], 120, 320 - assets.images[21].getHeight() - 4 - 1, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Loads scene resources in stages, one per intro tick, so the splash keeps animating in
     * between. Step 0 drops the old sprite images and runs the collector, steps 1 to 7 and 10 to
     * 12 load parts through the game screen, 8 and 9 do nothing, and 13 ends the intro.
     */
    private static void loadStep(int step)
    {
        if (step == 0)
        {
            GameSettings.hillSprite.image = null;
            GameSettings.cachedImage = null;
            GameSettings.crowdSprite.image = null;
            GameSettings.jumperSprite.image = null;
            System.gc();
        }
        else if (step == 1)
        {
            controller.gameScreen.loadScenery(1);
        }
        else if (step == 2)
        {
            controller.gameScreen.loadFrames(0);
            // The jumper sprite takes its first image right after frame set 0 loads, before the
            // other sets.
            GameSettings.jumperSprite.image = GameSettings.jumperImages[0];
        }
        else if (step == 3)
        {
            controller.gameScreen.loadFrames(1);
        }
        else if (step == 4)
        {
            controller.gameScreen.loadFrames(2);
        }
        else if (step == 5)
        {
            controller.gameScreen.loadFrames(3);
        }
        else if (step == 6)
        {
            controller.gameScreen.loadFrames(4);
        }
        else if (step == 7)
        {
            controller.gameScreen.loadFrames(5);
        }
        else if (step == 8)
        {
        }
        else if (step == 9)
        {
        }
        else if (step == 10)
        {
            controller.gameScreen.loadExtras(1);
        }
        else if (step == 11)
        {
            controller.gameScreen.loadOverlay(1);
        }
        else if (step == 12)
        {
            controller.gameScreen.finishLoading();
        }
        else if (step == 13)
        {
            introPlaying = false;
        }
    }

    public final void onEnter()
    {
    }

    /**
     * Sets the tile used to cover names of jumpers who do not take part; it must run before the
     * jumper list is drawn.
     */
    public static void loadTile()
    {
        tileImage = assets.images[20];
    }

    public final void onExit()
    {
    }
}
