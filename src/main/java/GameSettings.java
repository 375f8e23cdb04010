/*
 * Holds static state shared by the jump game: the sprites and the cached scenery image that
 * JumpScreen draws, per-colour jumper images, and mode flags.
 */
import javax.microedition.lcdui.Image;

public class GameSettings
{
    public static AnimSprite jumperSprite = new AnimSprite();
    public static AnimSprite hillSprite = new AnimSprite();
    public static AnimSprite crowdSprite = new AnimSprite();
    public static Image[] jumperImages = new Image[6];
    public static Image cachedImage;
    public static int animFrame = 0;
    public static boolean competitionMode = false;
    public static boolean resumeRequested = false;
    public static boolean fixedZone = false;
    public static int zoneHalf = 0;
    public static int textShift = 0;

    // back into the last training, its results kept
    public static void resume()
    {
        // With resumeRequested false this calls startTraining(true, false), which resets the best
        // points and the hill. Only when it is true are the results and the turn kept.
        SkiJumpCanvas.controller.gameScreen.startTraining(!resumeRequested, resumeRequested);
        resumeRequested = false;
    }
}
