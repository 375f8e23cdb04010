/*
 * Reads the whole HTTP response one byte at a time, taking each byte as one char, and passes the
 * text to the menu's onResponse. Any failure passes "ERR/" followed by the exception's string
 * instead, so onResponse is called once per run.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// requests the hiscore server's address from the JAD plus path, and hands the answer's text to the menu
public class LoadTask implements Runnable
{
    private final GameController controller;
    private final String path;

    public LoadTask(GameController controller, String path)
    {
        this.controller = controller;
        this.path = path;
    }

    public void run()
    {
        String answer;

        try
        {
            // The server address is the Score-Server property with the path appended. If the
            // property is absent, the string "null" comes first.
            HttpConnection connection = (HttpConnection) Connector.open(GameController.context.getAppProperty("Score-Server") + path);
            InputStream in = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            int c;

            while ((c = in.read()) != -1)
            {
                text.append((char) c);
            }

            in.close();
            connection.close();
            answer = text.toString();
        }
        catch (Exception ex)
        {
            answer = "ERR/" + ex;
        }

        controller.menu.onResponse(answer);
    }
}
