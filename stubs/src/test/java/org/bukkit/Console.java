package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** For the plug-ins' tests: the stand-in server in this JVM, fed console lines; each call returns what it printed. */
public class Console {
    private interface Action {
        void run() throws Exception;
    }

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final File folder;
    private final List<File> plugins;
    private Server server;

    /** Starts a server whose working folder is the given one, with the plug-ins (jars or class folders). */
    public Console(File folder, File... plugins) throws Exception {
        this.folder = folder;
        this.plugins = List.of(plugins);
        start();
    }

    /** Starts the server (again, after "stop"). */
    public String start() throws Exception {
        return capture(() -> {
            server = new Server(folder);
            server.start(plugins);
        });
    }

    public String run(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) {
                server.line(line);
            }
        });
    }

    /** Replaces text in a file under the working folder (pairs of from and to), as a server owner edits it. */
    public void edit(String file, String... edits) throws Exception {
        Path path = folder.toPath().resolve(file);
        String text = Files.readString(path);
        for (int i = 0; i < edits.length; i += 2) {
            text = text.replace(edits[i], edits[i + 1]);
        }
        Files.writeString(path, text);
    }

    private String capture(Action action) throws Exception {
        PrintStream previous = System.out;
        output.reset();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(previous);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
