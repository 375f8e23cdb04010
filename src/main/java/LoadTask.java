public class LoadTask implements Runnable
{
    public LoadTask(GameController controller, String path)
    {
    }

    public void run()
    {
    }
}
