/*
 * Drives TencentGme as the game script does: send raises a script event, and ask waits for the
 * named answer event, read with lastEvent. The GME context behind it keeps completion events
 * queued until Poll hands them to the delegate, so ask advances the main looper in small steps
 * until the reply shows up. Tests chain the calls: initGme first, then StartRecording and
 * StopRecording to make a file, then upload, download, play or speech-to-text on that file.
 */
package com.wm.tencentgme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dratelix.slgxm.AppTestBase;
import com.dratelix.slgxm.SLGGameActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Voice messages (and TencentGme.PlayRecordedFile with a voice type) through the script's events. */
public class VoiceTest extends AppTestBase {

    /**
     * Built fresh before each test; its files dir holds the recordings.
     */
    private SLGGameActivity game;

    @Before
    public void openGame() {
        game = Robolectric.buildActivity(SLGGameActivity.class).setup().get();
    }

    /** Sends the event, polls GME for a while; returns the answer event's argument or null. */
    private String ask(String event, String arg, String answer) {
        synchronized (script) {
            // Clearing the recorded script events first means lastEvent sees only this call's
            // answer, not one left by an earlier ask.
            script.clear();
        }
        send(event, arg);
        // At most 10 steps of 50 ms, 500 ms of looper time in all; a reply that never comes gives
        // null here rather than a failure.
        for (int i = 0; i < 10 && lastEvent(answer) == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return lastEvent(answer);
    }

    private JSONObject init(String key) throws Exception {
        // An empty encryptionKey runs without encryption in these tests, while "k1" turns it on,
        // as the upload test's _encry file shows.
        return new JSONObject(ask("initGme", new JSONObject().put("sdkAppId", "1400").put("openId", "p1")
                .put("sdkKey", "sk").put("encryptionKey", key).toString(), "SendH5initGme"));
    }

    /** Records into files/name; returns StopRecording's reply. */
    private JSONObject record(String name) throws Exception {
        // StartRecording is sent without ask, so any answer it raises is cleared by the ask for
        // StopRecording.
        send("StartRecording", new File(game.getFilesDir(), name).getPath());
        return new JSONObject(ask("StopRecording", "", "SendH5StopRecording"));
    }

    @Test
    public void initGmeAnswersCodeZero() throws Exception {
        JSONObject reply = init("");
        assertEquals(0, reply.getInt("code"));
        // On success, data is an empty object.
        assertEquals(0, reply.getJSONObject("data").length());
    }

    @Test
    public void stopRecordingReportsTheFile() throws Exception {
        init("");
        JSONObject reply = record("a.wav");
        assertEquals(0, reply.getInt("code"));
        String path = reply.getJSONObject("data").getString("file_path");
        assertEquals(new File(game.getFilesDir(), "a.wav").getPath(), path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void encryptedUploadDownloadAndPlay() throws Exception {
        init("k1");
        File plain = new File(record("a.wav").getJSONObject("data").getString("file_path"));
        byte[] original = Files.readAllBytes(plain.toPath());

        JSONObject up = new JSONObject(ask("UploadRecordedFile", plain.getPath(), "SendH5UploadRecordedFile"));
        assertEquals(0, up.getInt("code"));
        // With a key set, upload answers with the path of an encrypted copy, named with _encry
        // before the extension, and the plain recording is removed.
        assertEquals(new File(game.getFilesDir(), "a_encry.wav").getPath(),
                up.getJSONObject("data").getString("file_path"));
        assertFalse(plain.exists());

        File got = new File(game.getFilesDir(), "b.wav");
        String id = up.getJSONObject("data").getString("file_id");
        JSONObject down = new JSONObject(ask("DownloadRecordedFile",
                new JSONObject().put("fileID", id).put("filePath", got.getPath()).toString(),
                "SendH5DownloadRecordedFile"));
        assertEquals(0, down.getInt("code"));
        // The downloaded file is still encrypted, so its bytes differ from the recording.
        assertFalse(java.util.Arrays.equals(original, Files.readAllBytes(got.toPath())));

        JSONObject play = new JSONObject(ask("PlayRecordedFile", got.getPath(), "SendH5PlayRecordedFile"));
        assertEquals(0, play.getInt("code"));
        // Playing decrypts the file in place: afterwards b.wav holds the original recording's
        // bytes.
        assertArrayEquals(original, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void speechToTextOnlyWithoutKey() throws Exception {
        init("k1");
        String path = record("a.wav").getJSONObject("data").getString("file_path");
        String id = new JSONObject(ask("UploadRecordedFile", path, "SendH5UploadRecordedFile"))
                .getJSONObject("data").getString("file_id");
        // While a key is set, speech-to-text gives no answer within ask's 500 ms.
        assertNull(ask("SpeechToText", id, "SendH5SpeechToText"));

        // Initialising again with an empty key is enough for the same file id to be transcribed.
        init("");
        JSONObject reply = new JSONObject(ask("SpeechToText", id, "SendH5SpeechToText"));
        assertEquals(0, reply.getInt("code"));
        assertEquals(id, reply.getJSONObject("data").getString("file_id"));
    }

    @Test
    public void volumeSizeDurationAndVoiceTypePlayback() throws Exception {
        init("");
        String path = record("a.wav").getJSONObject("data").getString("file_path");
        send("SetMicVolume", "55");
        assertEquals("55", ask("GetMicVolume", "", "SendH5GetMicVolume"));
        assertEquals(String.valueOf(new File(path).length()), ask("GetFileSize", path, "SendH5GetFileSize"));
        // The duration comes back as the string "1000", like every other reply a string.
        assertEquals("1000", ask("GetVoiceFileDuration", path, "SendH5GetVoiceFileDuration"));

        // PlayRecordedFile with a voice type has no listener of its own; PLAY_COMPLETE reaches the last one set (StopRecording's).
        synchronized (script) {
            script.clear();
        }
        TencentGme.getInstance().PlayRecordedFile(game, path, 1);
        // A single 100 ms step lets the queued PLAY_COMPLETE be polled and dispatched.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        JSONObject played = new JSONObject(lastEvent("SendH5StopRecording"));
        assertEquals(0, played.getInt("code"));
        assertEquals(path, played.getJSONObject("data").getString("file_path"));
    }
}
