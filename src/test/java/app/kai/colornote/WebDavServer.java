package app.kai.colornote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.kai.colornote.Dao.Constant;

/**
 * Test helper: `rclone serve webdav` over a fresh temp folder on 127.0.0.1 and a free port (user u, password p),
 * started and waited for until the port answers; close() stops it. One server per test: rclone caches listings.
 */
final class WebDavServer implements AutoCloseable {
    final File dir;
    final String url;
    private final Process process;

    /** files: paths under the served folder made before the start: "a/" a folder, else a file holding its own path. */
    WebDavServer(String... files) throws Exception {
        dir = Files.createTempDirectory("webdav").toFile();
        for (String f : files) {
            if (f.endsWith("/")) new File(dir, f).mkdirs();
            else write(new File(dir, f), f);
        }
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so rclone can bind
        // that port itself.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        url = "http://127.0.0.1:" + port + "/";
        process = new ProcessBuilder("rclone", "serve", "webdav", dir.getPath(), "--addr", "127.0.0.1:" + port,
                "--user", "u", "--pass", "p").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for at most 20 s until rclone accepts a connection.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // If rclone has exited or time is up, close() stops it and removes the folder
                // before the error is thrown.
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    close();
                    throw new IllegalStateException("rclone serve webdav did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    File file(String path) {
        return new File(dir, path);
    }

    /** The app's WebDAV account as BackupActivity saves it and WelcomeActivity reads it. */
    static void useAccount(String url, String user, String password) {
        // commit() writes synchronously, so the account is stored before the test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_info", Context.MODE_PRIVATE).edit()
                .putString("url", url).putString("username", user).putString("password", password).commit();
        // The static Constant fields are set as well, so code reading either place sees this
        // account.
        Constant.webDavUrl = url;
        Constant.webDavUser = user;
        Constant.webDavWord = password;
    }

    void useAccount() {
        useAccount(url, "u", "p");
    }

    static void write(File file, String text) throws IOException {
        // Creates the parent folders so nested paths such as "a/b.txt" can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper (and its clock) until done holds, for background work such as CloudUpload; 20 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the main looper's clock by 50 ms and runs due tasks; the sleep gives real
            // background threads time to run. A timeout returns quietly, so the caller must check
            // the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean() || System.currentTimeMillis() > end) return;
            Thread.sleep(50);
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Falls back to a forced kill if rclone has not ended 10 s after the normal stop.
        if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        // Reverse order puts children before their parents, so each folder is empty when it is
        // deleted.
        Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
    }
}
