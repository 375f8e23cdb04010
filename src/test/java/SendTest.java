/*
 * Sends hiscores through the hiscore menu to a ScoreServer run as a child Java process on port
 * 8765, which writes to a temporary file. Checks the screen shown for a success, for a hill
 * without a score and for a stopped server. The tests run in name order because the last one kills
 * the server.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// sends hiscores to the stub server, started by the README's command on the JAD's port
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendTest extends HostTest
{
    static Process server;
    static File scores;

    @BeforeClass
    public static void startServer() throws Exception
    {
        press(-6, -7);
        scores = File.createTempFile("scores", ".txt");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8765", scores.getPath()).inheritIO().start();

        // Polls up to 100 times, 100 ms apart, until the server accepts a connection.
        for (int wait = 0; wait < 100; ++wait)
        {
            try
            {
                new Socket("localhost", 8765).close();
                break;
            }
            catch (Exception ex)
            {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    // Hiscores > hill > FIRE (its table) > FIRE (send?) > yes, then waits for the answer
    static void send(int hill) throws Exception
    {
        SkiJumpCanvas.currentScreen = SkiJumpCanvas.mainMenu;
        SkiJumpCanvas.mainMenu.select(1);
        press(-5);

        for (int i = 0; i < hill; ++i)
        {
            press(-2);
        }

        press(-5, -5, -6);

        // Waits up to 5 seconds while the sending screen is shown.
        for (int wait = 0; wait < 100 && SkiJumpCanvas.currentScreen == SkiJumpCanvas.sendingScreen; ++wait)
        {
            Thread.sleep(50);
        }

        paint();
    }

    @Test
    public void a_aScoreIsSentAndSaved() throws Exception
    {
        SkiJumpCanvas.hiscores[2][0] = new String[] { "ADAM", "1005 1234" };
        send(2);
        assertSame(SkiJumpCanvas.savedScreen, SkiJumpCanvas.currentScreen);
        // The score "1005 1234" arrives as 123.4 for hill 2, after the name.
        assertTrue(new String(Files.readAllBytes(scores.toPath())).matches("ADAM \\S+ 2 123\\.4\\n"));
    }

    @Test
    public void b_aHillWithNoScoreFails() throws Exception
    {
        // Hill 3 holds no score, so sending fails.
        send(3);
        assertSame(SkiJumpCanvas.errorScreen, SkiJumpCanvas.currentScreen);
    }

    @Test
    public void c_aServerThatIsDownFailsAndBackGoesToTheHills() throws Exception
    {
        server.destroy();
        // waitFor makes sure the server process has ended before the send.
        server.waitFor();
        send(2);
        assertSame(SkiJumpCanvas.errorScreen, SkiJumpCanvas.currentScreen);
        press(-7);
        assertSame(SkiJumpCanvas.hiscoreMenu, SkiJumpCanvas.currentScreen);
    }
}
