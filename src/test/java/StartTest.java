/*
 * Steps through a first start and the exit path of the one running MIDlet, in name order, since
 * each test starts where the previous one ended. The last test ends the MIDlet and builds a new
 * GameController, which must read back the language, jumpers, hiscores and vibration setting saved
 * on exit.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends HostTest
{
    @Test
    public void a_firstStartAsksLanguageThenSound()
    {
        assertTrue(SkiJumpCanvas.listMode);
        press(-7);
        // The right soft key does not leave the language list.
        assertTrue(SkiJumpCanvas.listMode);
        // DOWN and the left soft key choose the second language, whose first text is "Graj".
        press(-2, -6);
        assertEquals("Graj", TextUtil.getText(0, 0));
        assertSame(SkiJumpCanvas.soundScreen, SkiJumpCanvas.currentScreen);
        press(-6);
        assertEquals(0, SkiJumpCanvas.soundToggle.value);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentScreen);
    }

    @Test
    public void b_rightSoftKeySelectsExitAndNoGoesBack() throws Exception
    {
        press(-7);
        // Sleeping and painting before the checks lets the menu finish updating the selection.
        Thread.sleep(500);
        paint();
        assertSame(SkiJumpCanvas.exitItem, SkiJumpCanvas.mainMenu.getSelected());
        assertTrue(SkiJumpCanvas.exitItem.position >= 0);
        press(-5);
        assertSame(SkiJumpCanvas.exitScreen, SkiJumpCanvas.currentScreen);
        press(-7);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentScreen);
    }

    @Test
    public void c_exitYesShowsAPromoWhoseBackEndsWithSettingsSavedAndTheRestartReadsThem()
    {
        SkiJumpCanvas.jumperNames[2] = "ZED";
        SkiJumpCanvas.jumperColors[2] = 4;
        SkiJumpCanvas.hiscores[3][0][1] = "1005 1201";
        SkiJumpCanvas.vibrationToggle.value = 1;
        // FIRE on exit, then yes, shows promo state 2; back then ends the MIDlet.
        press(-5, -6);
        assertEquals(2, GameController.promoState);
        press(-7);
        assertNotSame(FoofaMidlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
        new GameController(FoofaMidlet.instance);
        assertFalse(SkiJumpCanvas.listMode);
        assertEquals("Graj", TextUtil.getText(0, 0));
        assertEquals("ZED", SkiJumpCanvas.jumperNames[2]);
        assertEquals(4, SkiJumpCanvas.jumperColors[2]);
        assertEquals("1005 1201", SkiJumpCanvas.hiscores[3][0][1]);
        assertEquals(1, SkiJumpCanvas.vibrationToggle.value);
    }
}
