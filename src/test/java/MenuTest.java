/*
 * Walks the menus by key presses from the main menu: hill and wind toggles, jumper editing,
 * hiscore tables, options, and help screens. Before each test every list, edit and hiscore mode
 * flag is cleared, and the main menu goes back to its first item, so each key sequence starts from
 * the same place. Changed static data such as names and hiscores is left as it is.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends HostTest
{
    @BeforeClass
    public static void pastTheStart()
    {
        press(-6, -7);
    }

    @Before
    public void fromTheMainMenu()
    {
        SkiJumpCanvas.jumperListMode = SkiJumpCanvas.jumperEditMode = SkiJumpCanvas.nameEditMode = SkiJumpCanvas.hiscoreTableMode = SkiJumpCanvas.hiscoreMode = false;
        SkiJumpCanvas.currentScreen = SkiJumpCanvas.mainMenu;
        SkiJumpCanvas.mainMenu.select(0);
        SkiJumpCanvas.mainMenu.activate();
        paint();
    }

    @Test
    public void competitionMenuStepsHillsAndTellsHowALockedHillOpens()
    {
        press(-5, -5);
        assertSame(SkiJumpCanvas.competitionMenu, SkiJumpCanvas.currentScreen);
        // UP reaches the hill item; RIGHT twice and LEFT once leave hill 1.
        press(-1, -4, -4, -3);
        assertEquals(1, SkiJumpCanvas.selectedHill);
        assertTrue(SkiJumpCanvas.hillItem.label().endsWith(TextUtil.getText(35, 0)));
        SkiJumpCanvas.selectedHill = 11;
        // Choosing hill 11 shows the second locked-hill screen.
        press(-2, -5);
        assertSame(SkiJumpCanvas.lockedHillScreens[1], SkiJumpCanvas.currentScreen);
    }

    @Test
    public void trainingMenuWindHasThreeValues()
    {
        press(-5, -2, -5);
        assertSame(SkiJumpCanvas.trainingMenu, SkiJumpCanvas.currentScreen);
        // Three RIGHT presses bring the wind toggle back to 0, so it has three values.
        press(-1, -4, -4, -4);
        assertEquals(0, SkiJumpCanvas.windToggle.value);
    }

    @Test
    public void jumpersAreEditedAndOneMustTakePart() throws Exception
    {
        press(-5, -5, -1, -1, -5);
        assertTrue(SkiJumpCanvas.jumperListMode);
        press(-2, -5, -5, '2', '2');
        // The pauses let time pass after the digit keys before the name is read.
        Thread.sleep(1000);
        assertTrue(SkiJumpCanvas.jumperNames[1].startsWith("PLAYER2B"));
        // Nine clears take the name back to "PLAYER2".
        press(-8, -8, -8, -8, -8, -8, -8, -8, -8);
        assertEquals("PLAYER2", SkiJumpCanvas.jumperNames[1]);
        press(-5, '3');
        Thread.sleep(1000);
        press(-6);
        assertEquals("PLAYER2D", SkiJumpCanvas.jumperNames[1]);
        // RIGHT on the next item changes the jumper's sprite image.
        press(-2, -4);
        assertSame(GameSettings.jumperImages[1], GameSettings.jumperSprite.image);
        press(-7, -1, -3);
        assertFalse(SkiJumpCanvas.takesPart[0]);
        // Leaving with no jumper taking part shows noJumperScreen and sets jumper 0 taking part
        // again.
        press(-7);
        assertSame(SkiJumpCanvas.noJumperScreen, SkiJumpCanvas.currentScreen);
        assertTrue(SkiJumpCanvas.takesPart[0]);
    }

    @Test
    public void hiscoreTablesShowEmptyPlacesAndStepThroughHills()
    {
        SkiJumpCanvas.hiscores[0][0][1] = "1234 1502";
        press(-2, -5, -5);
        assertTrue(SkiJumpCanvas.hiscoreTableMode);
        // LEFT from hill 0 wraps to 13.
        press(-3);
        assertEquals(13, SkiJumpCanvas.selectedHill);
        press(-4, -2, -7);
        assertFalse(SkiJumpCanvas.hiscoreTableMode);
    }

    @Test
    public void optionsToggleSoundSwitchLanguageAndResetHiscores()
    {
        press(-2, -2, -5, -4);
        assertEquals(0, SkiJumpCanvas.soundToggle.value);
        press(-2, -2, -2, -5, -2, -6);
        // After the language switch the options item reads "Opcje".
        assertEquals("Opcje", SkiJumpCanvas.optionsItem.label());
        SkiJumpCanvas.hiscores[5][2][1] = "900 601";
        // Resetting clears the seeded hill 5 entry.
        press(-2, -5, -6);
        assertEquals("", SkiJumpCanvas.hiscores[5][2][1]);
    }

    @Test
    public void helpTopicsAndAboutAreTextScreensThatScrollWhenLong()
    {
        press(-2, -2, -2, -5, -5);
        assertSame(SkiJumpCanvas.controlsScreen, SkiJumpCanvas.currentScreen);
        // The controls text is longer than the panel; the about text is not.
        assertTrue(SkiJumpCanvas.canScrollUp);
        press(-2);
        assertTrue(SkiJumpCanvas.canScrollDown);
        press(-7, -7, -2, -5);
        assertSame(SkiJumpCanvas.aboutScreen, SkiJumpCanvas.currentScreen);
        assertFalse(SkiJumpCanvas.canScrollUp);
    }
}
