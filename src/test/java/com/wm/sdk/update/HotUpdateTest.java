/*
 * Serves a manifest and resource files from a MockWebServer, points UpdateDialog.checkUpdate at
 * it, and judges each update from three things: the request log, the files left under the
 * activity's files/assets folder, and the listener flags. Each test first seeds local copies with
 * put, builds manifest lines with line and runs check. It then waits with awaitSuccess or await
 * until the listener or a dialog answers. The host's state (files, log, wholeFiles) lives in
 * fields, so a test sets it before calling check.
 */
package com.wm.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dratelix.slgxm.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** UpdateDialog driven as MainActivity.hotUpdateFlow drives it, against a resource host that logs "path Range". */
public class HotUpdateTest extends AppTestBase {

    private final MockWebServer web = new MockWebServer();
    /**
     * Bodies the host serves, keyed by request path without its query string; a path missing here
     * is answered with 404.
     */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /**
     * One "path Range" entry per request in arrival order; synchronized because MockWebServer runs
     * the dispatcher on its own threads while the test thread reads the list.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Written by the listener built in check; awaitSuccess stops waiting as soon as either slot is
     * set.
     */
    private final boolean[] done = new boolean[2]; // onSuccess, onFail
    private boolean wholeFiles; // the host ignores Range and answers 200 with the whole file
    private Activity activity;
    /**
     * Local root passed to checkUpdate; put and read resolve names against it.
     */
    private File preload;

    @Before
    public void startHost() throws Exception {
        // sizes left by an earlier check in this process must not hold up this one
        Constant.updateFileSize = 1024;
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String range = r.getHeader("Range");
                log.add(r.getPath() + " " + range);
                // The query string (such as ?v=7) is dropped before the lookup, so one entry
                // answers a file however its URL is suffixed.
                byte[] body = files.get(r.getPath().split("\\?")[0]);
                if (body == null) {
                    return new MockResponse().setResponseCode(404);
                }
                // The start offset comes from the Range header, so "bytes=5-15" gives 5; with no
                // Range, or when wholeFiles is set, the whole body is sent from 0.
                int from = range == null || wholeFiles ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                // 206 marks a partial answer; a plain 200 with the whole body is what a host that
                // ignores Range returns, which aHostIgnoringRangeStillGivesTheWholeFile relies on.
                return new MockResponse().setResponseCode(range == null || wholeFiles ? 200 : 206)
                        .setBody(new Buffer().write(body, from, body.length - from));
            }
        });
        web.start();
        // A plain Activity is enough to host the dialogs and gives the files dir that holds the
        // preload folder.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preload = new File(activity.getFilesDir(), "assets");
    }

    @After
    public void stopHost() throws Exception {
        web.shutdown();
    }

    private void check(String manifest, boolean autoUpdate) {
        // A null manifest leaves /m.txt as files holds it, so after files.clear() the manifest
        // request itself gets 404.
        if (manifest != null) {
            files.put("/m.txt", manifest.getBytes());
        }
        // Passes the manifest URL, the local manifest copy, the resource base URL and the local
        // root ending in a separator. Then come "7", which the log shows appended as ?v=7 to
        // unversioned file URLs, and the autoUpdate flag.
        new UpdateDialog(activity, "zh_CN").checkUpdate(web.url("/m.txt").toString(),
                preload + "/res/zh_CN/config/m.txt", web.url("/").toString(), preload + File.separator, "7",
                autoUpdate, new UpdateDialog.OnUpdateListener() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onFail() {
                        done[1] = true;
                    }
                });
    }

    private void awaitSuccess() throws Exception {
        // Stops at either callback rather than only at success, so an onFail ends the wait and
        // then fails the assertion below.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return done[0] || done[1];
            }
        });
        assertTrue(done[0]);
    }

    private static Dialog await(final Class<?> type) throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                // Only the newest dialog counts, and it must be of the given class and showing.
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private void put(String name, String text) throws Exception {
        File f = new File(preload, name);
        // Creates missing parent folders so nested names such as res/zh_CN/config/game.json can be
        // seeded.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(preload, name).toPath()));
    }

    private static String line(String name, int kb, String content, int version) {
        // Builds one manifest line "name,kb,md5 hex,version": line("res/b.json", 1, "versioned",
        // 3) gives res/b.json,1,<md5 of "versioned">,3 and a newline.
        return name + "," + kb + "," + ByteString.encodeUtf8(content).md5().hex() + "," + version + "\n";
    }

    @Test
    public void filesMatchingSandboxOrBundledAssetNeedNoDownload() throws Exception {
        // Reads the app's bundled appversion asset, so the manifest hash matches the shipped copy
        // even though the sandbox has none.
        String bundled = new String(Files.readAllBytes(new File("src/main/assets/appversion").toPath()), "UTF-8");
        put("res/zh_CN/config/game.json", "{\"a\":1}");
        // The extra "\n" leaves an empty line between the two entries; the check must still end in
        // success.
        check(line("appversion", 1, bundled, 0) + "\n" + line("res/zh_CN/config/game.json", 1, "{\"a\":1}", 0), true);
        awaitSuccess();
        // Only the manifest request: one file matches by hash in the sandbox and the other among
        // the bundled assets.
        assertEquals("[/m.txt null]", log.toString());
        // entries equal by name and hash are one in a set
        assertEquals(1, new HashSet<ManifestFile>(Arrays.asList(new ManifestFile("a", 1, "h", 0),
                new ManifestFile("a", 2, "h", 3))).size());
    }

    @Test
    public void changedFilesAreFetchedByRangeAndHalfDoneOneResumes() throws Exception {
        put("res/a.json", "old");
        put("res/c.json", "01234");
        put("res/c.json.txt", "5");
        files.put("/res/a.json", "new content of a".getBytes());
        files.put("/res/b_3.json", "versioned".getBytes());
        files.put("/res/c.json", "0123456789abcdef".getBytes());
        // a.json differs from its local copy, b.json carries version 3, and c.json has 5 of its 16
        // bytes on disk plus a .txt side file.
        check(line("res/a.json", 1, "new content of a", 0) + line("res/b.json", 1, "versioned", 3)
                + line("res/c.json", 1, "0123456789abcdef", 0), true);
        awaitSuccess();
        // Each file is requested once without Range and then with one. a runs 0-15 (16 bytes) and
        // b_3 runs 0-8 (9 bytes). The versioned file carries its version in the name instead of
        // ?v=7, and c resumes at byte 5, after the five bytes already written.
        assertEquals("[/m.txt null, /res/a.json?v=7 null, /res/a.json?v=7 bytes=0-15, /res/b_3.json null, "
                + "/res/b_3.json bytes=0-8, /res/c.json?v=7 null, /res/c.json?v=7 bytes=5-15]", log.toString());
        assertEquals("new content of a", read("res/a.json"));
        assertEquals("versioned", read("res/b_3.json"));
        assertEquals("0123456789abcdef", read("res/c.json"));
        // The .txt side files are gone once each download completes.
        assertFalse(new File(preload, "res/a.json.txt").exists());
        assertFalse(new File(preload, "res/c.json.txt").exists());
    }

    @Test
    public void aHostIgnoringRangeStillGivesTheWholeFile() throws Exception {
        // With the host answering 200 with whole files, the resume from byte 5 must not append the
        // full body after the five bytes already on disk.
        wholeFiles = true;
        put("res/c.json", "01234");
        put("res/c.json.txt", "5");
        files.put("/res/c.json", "0123456789abcdef".getBytes());
        check(line("res/c.json", 1, "0123456789abcdef", 0), true);
        awaitSuccess();
        assertEquals("0123456789abcdef", read("res/c.json"));
    }

    @Test
    public void failingHostOrManifestEndsInFailDialog() throws Exception {
        // gone.json is missing from files, so each request for it gets 404.
        check(line("res/gone.json", 1, "x", 0), true);
        Dialog fail = await(UpdateFailDialog.class);
        assertEquals("更新提示", ((TextView) fail.findViewById(R.id.wmhd_update_fail_title_text)).getText().toString());
        assertEquals(5, log.size()); // the manifest, then the file tried once and retried 3 times
        assertFalse(done[0]);
        fail.dismiss();

        // Clearing files also removes the manifest, so the second check fails at the manifest
        // fetch itself.
        files.clear();
        check(null, true);
        await(UpdateFailDialog.class);
        assertTrue(done[1]);
    }

    @Test
    public void withoutAutoUpdateAsksFirstWithTheSize() throws Exception {
        files.put("/res/big.bin", "payload".getBytes());
        // 1536 KB is expected in the tips text as 1.5MB (1536 / 1024 = 1.5).
        check(line("res/big.bin", 1536, "payload", 0), false);
        Dialog tips = await(UpdateTipsDialog.class);
        String text = ((TextView) tips.findViewById(R.id.wmhd_must_update_tips_view_text)).getText().toString();
        assertTrue(text, text.contains("（1.5MB）"));
        // Only the manifest has been fetched, so nothing downloads before the player agrees.
        assertEquals(1, log.size());
        tips.findViewById(R.id.wmhd_update_agree_btn).performClick();
        awaitSuccess();
        assertEquals("payload", read("res/big.bin"));
    }
}
