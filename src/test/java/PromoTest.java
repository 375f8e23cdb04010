/*
 * Checks the promo pictures reached from main menu item 5; the tests run in name order, each
 * starting where the previous one left off. A MicroEmulator message listener appends every shown
 * message text to message, so the last test can see the address the game opened.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PromoTest extends HostTest
{
    static String message = "";

    @BeforeClass
    public static void toMoreGames()
    {
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable ex)
            {
                message = message + text;
            }
        });
        press(-6, -7);
        SkiJumpCanvas.mainMenu.select(5);
        press(-5);
    }

    @Test
    public void a_picturesCycleAndBackLeaves()
    {
        assertEquals(1, GameController.promoState);
        press(-4);
        assertEquals(1, controller.promoIndex);
        // LEFT twice from index 1 wraps past 0 to 2.
        press(-3, -3);
        assertEquals(2, controller.promoIndex);
        press(-7);
        assertEquals(0, GameController.promoState);
        assertSame(SkiJumpCanvas.mainMenu, SkiJumpCanvas.currentScreen);
    }

    @Test
    public void b_aPromoWithoutAddressShowsTheMoreGamesText()
    {
        // FIRE, LEFT and FIRE again open a promo without an address, state 3; back returns to the
        // pictures.
        press(-5, -3, -5);
        assertEquals(3, GameController.promoState);
        press(-7);
        assertEquals(1, GameController.promoState);
    }

    @Test
    public void c_aPromoWithAddressEndsTheGameAndOpensIt() throws Exception
    {
        press(-3, -5);
        Thread.sleep(500);
        assertTrue(message, message.endsWith("http://localhost:8080/promo1"));
        // The MIDlet is no longer current, so the game has ended.
        assertNotSame(FoofaMidlet.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
