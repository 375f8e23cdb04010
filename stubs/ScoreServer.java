// Stand-in for the game's online hiscore server, which can't be had. It takes the game's requests
// MAXX/R/<name>/<game>_<hill>/<points>, appends "<name> <game> <hill> <points>" to a file, and answers
// INF/Wynik zostal wprowadzony. when it stored the score, or an ERR/ text when the request is malformed.
// Start: java stubs/ScoreServer.java [port, 8765] [file, scores.txt]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class ScoreServer
{
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "scores.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange ->
        {
            byte[] answer = store(exchange.getRequestURI().getPath(), file).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);

            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("ScoreServer on http://localhost:" + port + "/, scores in " + file);
    }

    static synchronized String store(String path, Path file) throws IOException
    {
        String[] parts = path.split("/");

        if (parts.length != 6 || !parts[1].equals("MAXX") || !parts[2].equals("R") || parts[3].isEmpty()
                || !parts[4].matches(".+_\\d+") || !parts[5].matches("\\d+\\.\\d"))
        {
            return "ERR/Malformed request: " + path;
        }

        int cut = parts[4].lastIndexOf('_');
        String line = parts[3] + " " + parts[4].substring(0, cut) + " " + parts[4].substring(cut + 1) + " " + parts[5] + "\n";
        Files.write(file, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.print("stored " + line);
        return "INF/Wynik zostal wprowadzony.";
    }
}
