package com.lanmetia;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;

/**
 * The server program of stubs/ run for a test on a free local port, serving a station folder the test
 * writes, with the app's database, Last.fm and store settings pointed at it.
 */
public final class StationServer implements Closeable {
    public final String url;
    public final Path data;
    public final Path mails;
    private final Process process;
    private final String lastFm = System.getProperty("hotradio.lastfm.url");
    private final String market = System.getProperty("hotradio.market.url");

    private StationServer(String url, Path data, Path mails, Process process) {
        this.url = url;
        this.data = data;
        this.mails = mails;
        this.process = process;
    }

    /**
     * Starts the server for a station whose children are given; "{url}" in a value becomes the server's
     * address, and suggestion_hash is set to the Base64 of its mail endpoint unless given. Titles are the
     * stream's playlist.
     */
    public static StationServer start(Map<String, String> station, String... titles) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port;
        Path data = Files.createTempDirectory("station");
        Path mails = Files.createTempDirectory("mails");
        JSONObject tree = new JSONObject();
        tree.put("suggestion_hash", Base64.getEncoder().encodeToString((url + "/mail").getBytes(StandardCharsets.UTF_8)));
        for (Map.Entry<String, String> child : station.entrySet()) {
            tree.put(child.getKey(), child.getValue().replace("{url}", url));
        }
        Path db = data.resolve("db/radiolist/2016/stations/YOUR_DATABASE_KEY.json");
        Files.createDirectories(db.getParent());
        Files.write(db, tree.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(data.resolve("playlist.txt"), String.join("\n", titles).getBytes(StandardCharsets.UTF_8));
        Path example = Paths.get("stubs/station");
        Files.copy(example.resolve("albums.tsv"), data.resolve("albums.tsv"));
        Files.copy(example.resolve("cover.png"), data.resolve("cover.png"));

        Process process = new ProcessBuilder("java", "stubs/server/StubServer.java", String.valueOf(port),
                data.toString(), mails.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IOException("server did not start: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server logs one line a request
                }
            } catch (IOException ignored) {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        StationServer server = new StationServer(url, data, mails, process);
        System.setProperty("hotradio.database.url", url);
        System.setProperty("hotradio.lastfm.url", url + "/2.0/");
        System.setProperty("hotradio.market.url", url);
        return server;
    }

    /** The store lists this version of the app. */
    public void storeVersion(String version) throws IOException {
        Files.createDirectories(data.resolve("store"));
        Files.write(data.resolve("store/com.lanmetia.hotradio.txt"), version.getBytes(StandardCharsets.UTF_8));
    }

    /** The mails the endpoint kept, oldest first. */
    public File[] keptMails() {
        File[] kept = mails.toFile().listFiles();
        java.util.Arrays.sort(kept);
        return kept;
    }

    @Override
    public void close() {
        process.destroy();
        System.clearProperty("hotradio.database.url");
        restore("hotradio.lastfm.url", lastFm);
        restore("hotradio.market.url", market);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
