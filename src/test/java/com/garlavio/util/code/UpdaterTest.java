package com.garlavio.util.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Self-update against a release server on 127.0.0.1, and the version rules it rests on.
 */
public class UpdaterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String url;
    private File home;

    @Before
    public void startReleaseServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, so unknown paths get a bare
            // 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        home = tmp.newFolder(Const.CODE_GENERATOR_NAME);
        Files.write(new File(home, "run.bat").toPath(), "old".getBytes());
        Files.write(new File(home, "me.code-ody.properties").toPath(), "db=mine".getBytes());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            // The entry sits under the generator's folder name, yet the test expects home/run.bat
            // to be replaced, so the archive's top folder stands for the program folder.
            zos.putNextEntry(new ZipEntry(Const.CODE_GENERATOR_NAME + "/run.bat"));
            zos.write("new".getBytes());
        }
        files.put("/release.zip", zip.toByteArray());
    }

    @After
    public void stopReleaseServer() {
        server.stop(0);
    }

    private boolean update(String versionFile, File dir, boolean debug) throws Exception {
        // The version file has one item per line: the version, the zip location with URL swapped
        // for this server's address, and an optional flag. It is published before every call, so
        // one test can try several version files.
        files.put("/code.version", versionFile.replace("URL", url).getBytes());
        // The installed version is always 0.4.0, so only a higher first line should count as
        // newer.
        return Updater.update(dir.getPath(), url + "/code.version", "0.4.0", debug);
    }

    @Test
    public void aNewerReleaseReplacesTheProgramFilesAndDeletesTheSavedSettings() throws Exception {
        // The deleteMeConfigFile line is what the test expects to remove the saved settings file.
        assertTrue(update("0.4.1\nURL/release.zip\ndeleteMeConfigFile\n", home, false));
        assertEquals("new", new String(Files.readAllBytes(new File(home, "run.bat").toPath())));
        assertFalse(new File(home, "me.code-ody.properties").exists());
    }

    @Test
    public void noUpdateForTheSameVersionAMissingZipOrAnotherFolder() throws Exception {
        // The same version is not newer, a zip path that gives 404 fails, and a folder of another
        // name is refused; none of these may touch the files.
        assertFalse(update("0.4.0\nURL/release.zip\n", home, true));
        assertFalse(update("0.5.0\nURL/missing.zip\n", home, true));
        assertFalse(update("0.5.0\nURL/release.zip\n", tmp.newFolder("elsewhere"), true));
        assertEquals("old", new String(Files.readAllBytes(new File(home, "run.bat").toPath())));
        assertTrue(new File(home, "me.code-ody.properties").exists());

        // An unreadable version returns false when debug is off, but throws when debug is on.
        assertFalse(update("latest\nURL/release.zip\n", home, false));
        try {
            update("latest\nURL/release.zip\n", home, true);
            fail();
        } catch (Exception e) {
            assertEquals("提示：无效的版本号！", e.getMessage());
        }
    }

    @Test
    public void versionRules() throws Exception {
        assertTrue(VersionUtils.checkVersion("1.2.3", 3));
        assertFalse(VersionUtils.checkVersion("1.2", 3));
        assertFalse(VersionUtils.checkVersion("1.100.3", 3));
        assertTrue(VersionUtils.checkVersion("1.2", -1));
        assertFalse(VersionUtils.checkVersion(" ", -1));
        assertEquals(10210L, (long) VersionUtils.convert2Long("1.2.10", 3));
        // 0.10.0 must rank above 0.9.9, so each part is compared as a number, not as text.
        assertTrue(VersionUtils.convert2Long("0.10.0", 3) > VersionUtils.convert2Long("0.9.9", 3));
    }
}
