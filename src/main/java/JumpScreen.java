import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JumpScreen extends GameScreen
{
    private Image overlay;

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

    public void startCompetition(boolean fresh, boolean resumed)
    {
    }

    public void startTraining(boolean fresh, boolean resumed)
    {
    }

    public void handleKey(int key, int keyCode)
    {
    }

    public void tick()
    {
    }

    public void handleRepeat(int key)
    {
    }

    public void paint(Graphics g)
    {
        drawScene(g);
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }
}
