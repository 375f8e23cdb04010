/*
 * Drives the running game with key presses to play jumps and competitions, and calls JumpScreen's
 * static scoring, distance, hiscore and unlock methods directly. The class setup gets past the
 * start screens once. Before each test the main menu is reset and painted, so each key sequence
 * starts from the same place. playUntil polls the jump screen's state and keeps waiting states
 * moving with FIRE.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest extends HostTest
{
    static JumpScreen game;

    @BeforeClass
    public static void pastTheStart()
    {
        press(-6, -7);
        game = controller.gameScreen;
    }

    @Before
    public void fromTheMainMenu()
    {
        controller.setScreen(controller.menu);
        SkiJumpCanvas.currentScreen = SkiJumpCanvas.mainMenu;
        SkiJumpCanvas.mainMenu.select(0);
        SkiJumpCanvas.mainMenu.activate();
        paint();
    }

    // waits until the game reaches state, going on from READY, RESULT and STANDINGS with FIRE (untimed)
    static void playUntil(int state) throws Exception
    {
        // Polls up to 1000 times at 20 ms, about 20 seconds, pressing FIRE whenever the game waits
        // in READY, RESULT or STANDINGS; the assertion reports the state reached if the target was
        // not.
        for (int wait = 0; wait < 1000 && game.state != state; ++wait)
        {
            if (game.state == JumpScreen.READY || game.state == JumpScreen.RESULT || game.state == JumpScreen.STANDINGS)
            {
                controller.keyPressed(-5);
            }

            Thread.sleep(20);
        }

        assertEquals(state, game.state);
    }

    @Test
    public void aJumpWithTimedTakeOffAndTelemarkIsScored() throws Exception
    {
        SkiJumpCanvas.selectedHill = 0;
        press(-5, -5, -5);
        playUntil(JumpScreen.READY);
        controller.keyPressed(-5);

        while (game.position < 90)
        {
            Thread.sleep(2);
        }

        // This FIRE, sent once position reaches 90, is the timed take-off.
        controller.keyPressed(-5);
        playUntil(JumpScreen.FLIGHT);

        while (game.ticks < 34)
        {
            Thread.sleep(2);
        }

        // This FIRE, sent after tick 34, is the telemark named by the test.
        controller.keyPressed(-5);
        playUntil(JumpScreen.RESULT);
        paint();
        assertEquals(27, game.landing);
        // The points must equal points() recomputed from this jump's own distance and marks.
        assertTrue(game.distance > JumpScreen.jumpDistance(0, 80, 0, -15));
        assertEquals(JumpScreen.points(0, game.distance, game.marks), game.points);
        press(-7);
        assertSame(SkiJumpCanvas.competitionMenu, SkiJumpCanvas.currentScreen);
    }

    @Test
    public void aCompetitionEntersThePlayersHiscoreAndReturnsToItsMenu() throws Exception
    {
        SkiJumpCanvas.selectedHill = 2;
        press(-5, -5, -5);
        playUntil(JumpScreen.STANDINGS);
        paint();
        // playUntil keeps pressing FIRE through each result and standings screen until the final.
        playUntil(JumpScreen.FINAL);
        paint();
        assertEquals(SkiJumpCanvas.jumperNames[0], SkiJumpCanvas.hiscores[2][0][0]);
        // The player's name takes first place on hill 2, while second place stays empty.
        assertEquals("", SkiJumpCanvas.hiscores[2][1][1]);
        press(-5);
        assertSame(SkiJumpCanvas.competitionMenu, SkiJumpCanvas.currentScreen);
    }

    @Test
    public void trainingGoesOnJumperByJumperAndCanBeContinued() throws Exception
    {
        // A second jumper takes part in this training and is unset again at the end.
        SkiJumpCanvas.takesPart[1] = true;
        press(-5, -2, -5, -5);
        assertFalse(GameSettings.competitionMode);
        playUntil(JumpScreen.RESULT);
        paint();
        int best = game.trainingBest[0];
        assertTrue(best > 0);
        press(-5);
        assertEquals(JumpScreen.READY, game.state);
        press(-7);
        assertSame(SkiJumpCanvas.trainingMenu, SkiJumpCanvas.currentScreen);
        // From the training menu these keys reach resumeScreen, and the left soft key there keeps
        // the training best.
        press(-7, -5);
        assertSame(SkiJumpCanvas.resumeScreen, SkiJumpCanvas.currentScreen);
        press(-6);
        assertEquals(best, game.trainingBest[0]);
        press(-7, -7, -5);
        assertSame(SkiJumpCanvas.resumeScreen, SkiJumpCanvas.currentScreen);
        // The right soft key on resumeScreen returns to the training menu.
        press(-7);
        assertSame(SkiJumpCanvas.trainingMenu, SkiJumpCanvas.currentScreen);
        SkiJumpCanvas.takesPart[1] = false;
    }

    @Test
    public void anUnlockedHillPlays()
    {
        // A win on hill 9 unlocks hill 10, which then reaches READY.
        assertTrue(JumpScreen.unlockAfterWin(9));
        SkiJumpCanvas.selectedHill = 10;
        press(-5, -5, -5);
        assertEquals(JumpScreen.READY, game.state);
        press(-7);
    }

    @Test
    public void pointsAreBasePlusMetresTimesTheHillsValuePlusTheMiddleThreeMarks()
    {
        // The middle three marks drop the highest, 200, and the lowest, 100: 180 + 175 + 170 =
        // 525. On hill 0, 900 gives 600 and 940 adds 80.
        int[] marks = { 180, 175, 200, 170, 100 };
        assertEquals(600 + 525, JumpScreen.points(0, 900, marks));
        assertEquals(600 + 80 + 525, JumpScreen.points(0, 940, marks));
        assertEquals(600 + 90 + 525, JumpScreen.points(3, 1050, marks));
        assertEquals(1200 - 60 + 525, JumpScreen.points(10, 1800, marks));
    }

    @Test
    public void longerJumpsComeFromBetterTakeOffBalanceAndHeadwind()
    {
        // Each factor is raised from the same baseline in turn, and negative wind shortens the
        // jump.
        int plain = JumpScreen.jumpDistance(5, 50, 50, 0);
        assertTrue(JumpScreen.jumpDistance(5, 90, 50, 0) > plain);
        assertTrue(JumpScreen.jumpDistance(5, 50, 90, 0) > plain);
        assertTrue(JumpScreen.jumpDistance(5, 50, 50, 20) > plain);
        assertTrue(JumpScreen.jumpDistance(5, 50, 50, -20) < plain);
        assertTrue(JumpScreen.jumpDistance(6, 50, 50, 0) > plain);
    }

    @Test
    public void hiscoresKeepFivePlacesBestFirst()
    {
        SkiJumpCanvas.resetHiscores();
        // Entries store the name and "<1000 + i> <score>": 1500, 1300, 1200, 1100 and 1000 fill
        // the five places, and 900, entered third, falls out.
        int[] scores = { 1200, 1500, 900, 1300, 1100, 1000 };

        for (int i = 0; i < scores.length; ++i)
        {
            JumpScreen.enterHiscore(7, "J" + i, 1000 + i, scores[i]);

            if (i == 0)
            {
                assertEquals("", SkiJumpCanvas.hiscores[7][1][1]);
            }
        }

        String[] names = { "J1", "J3", "J0", "J4", "J5" };

        for (int place = 0; place < 5; ++place)
        {
            assertEquals(names[place], SkiJumpCanvas.hiscores[7][place][0]);
        }

        assertEquals("1001 1500", SkiJumpCanvas.hiscores[7][0][1]);
    }

    @Test
    public void onlyAWinOnHillsNineToTwelveUnlocksTheNext()
    {
        // A win on hill 12 enables hillItems[13] and sets unlockFlags[3].
        assertFalse(JumpScreen.unlockAfterWin(8));
        assertFalse(JumpScreen.unlockAfterWin(13));
        assertTrue(JumpScreen.unlockAfterWin(12));
        assertTrue(SkiJumpCanvas.hillItems[13].enabled);
        assertTrue(SkiJumpCanvas.unlockFlags[3]);
    }
}
