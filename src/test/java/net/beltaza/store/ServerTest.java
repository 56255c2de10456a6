package net.beltaza.store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin in the stand-in server in a fresh folder and drives it by console lines. */
abstract class ServerTest {

    @TempDir File dir;
    Server server;

    StorePlugin start() {
        server = Server.start(dir);
        return (StorePlugin) server.getPluginManager().getPlugin("SKStore");
    }

    /** Runs the lines and gives what they printed. */
    String run(String... lines) {
        int from = server.printed.size();
        for (String line : lines) server.line(line);
        return String.join("\n", server.printed.subList(from, server.printed.size()));
    }

    Path file(String name) { return dir.toPath().resolve("plugins/SKStore/" + name); }

    void write(String name, String yaml) throws IOException {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), yaml);
    }

    void edit(String name, String from, String to) throws IOException {
        write(name, Files.readString(file(name)).replace(from, to));
    }

    @AfterEach void stop() { if (server != null) server.line("stop"); }
}
