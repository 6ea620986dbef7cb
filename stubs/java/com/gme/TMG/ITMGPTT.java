// Stand-in for the Tencent GME SDK's PTT (voice message) object, reached through ITMGContext.GetPTT();
// no registry serves it. No microphone, speaker or voice server stands in: recording writes one second
// of silence as a WAV file, "upload" keeps a copy under the app's files dir (gme_uploads/<fileId>),
// "download" copies it back, playback and speech-to-text only answer. Completion events are queued on
// the ITMGContext and reach its delegate from Poll().
package com.gme.TMG;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ITMGPTT {
    private static final String TAG = "ITMGPTT";

    // the stand-in's own error results
    public static final int ERR_FILE_NOT_FOUND = 4101;
    public static final int ERR_NOT_RECORDING = 4102;
    public static final int ERR_UNKNOWN_FILE_ID = 4103;
    public static final int ERR_IO = 4104;

    private static final int SAMPLE_RATE = 16000;
    private static final int BYTE_RATE = SAMPLE_RATE * 2; // mono, 16 bit
    private static final int WAV_HEADER = 44;

    private final ITMGContext owner;
    private byte[] authBuffer;
    private int maxMessageLength;
    private String recordingPath;
    private int micVolume = 100;
    private int speakerVolume = 100;

    ITMGPTT(ITMGContext owner) {
        this.owner = owner;
    }

    public synchronized int ApplyPTTAuthbuffer(byte[] authBuffer) {
        this.authBuffer = authBuffer;
        return 0;
    }

    public synchronized int SetMaxMessageLength(int msTime) {
        maxMessageLength = msTime;
        return 0;
    }

    /** Writes one second of silence (16 kHz mono 16-bit WAV) at filePath. */
    public synchronized int StartRecording(String filePath) {
        try {
            writeSilentWav(new File(filePath), BYTE_RATE);
        } catch (IOException e) {
            Log.e(TAG, "StartRecording: " + e);
            return ERR_IO;
        }
        recordingPath = filePath;
        return 0;
    }

    public synchronized int StopRecording() {
        Intent data = new Intent();
        if (recordingPath == null) {
            data.putExtra("result", ERR_NOT_RECORDING);
        } else {
            data.putExtra("result", 0);
            data.putExtra("file_path", recordingPath);
        }
        recordingPath = null;
        owner.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, data);
        return 0;
    }

    /** Nothing is captured, so pausing and resuming change nothing in the file. */
    public int PauseRecording() {
        return 0;
    }

    public int ResumeRecording() {
        return 0;
    }

    /** Deletes the file being recorded; no event follows. */
    public synchronized int CancelRecording() {
        if (recordingPath != null) {
            new File(recordingPath).delete();
        }
        recordingPath = null;
        return 0;
    }

    public int GetMicLevel() {
        return 0;
    }

    public int GetSpeakerLevel() {
        return 0;
    }

    public synchronized int SetMicVolume(int volume) {
        micVolume = volume;
        return 0;
    }

    public synchronized int GetMicVolume() {
        return micVolume;
    }

    public synchronized int SetSpeakerVolume(int volume) {
        speakerVolume = volume;
        return 0;
    }

    public synchronized int GetSpeakerVolume() {
        return speakerVolume;
    }

    public int PlayRecordedFile(String filePath) {
        Intent data = new Intent();
        data.putExtra("result", new File(filePath).isFile() ? 0 : ERR_FILE_NOT_FOUND);
        data.putExtra("file_path", filePath);
        owner.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, data);
        return 0;
    }

    public int PlayRecordedFile(String filePath, int voiceType) {
        return PlayRecordedFile(filePath);
    }

    public int StopPlayFile() {
        return 0;
    }

    public int GetFileSize(String filePath) {
        return (int) new File(filePath).length();
    }

    /** Milliseconds of audio at the recorded byte rate. */
    public int GetVoiceFileDuration(String filePath) {
        long audioBytes = new File(filePath).length() - WAV_HEADER;
        return audioBytes <= 0 ? 0 : (int) (audioBytes * 1000 / BYTE_RATE);
    }

    /** Copies the file to files/gme_uploads/<new file id>. */
    public int UploadRecordedFile(String filePath) {
        Intent data = new Intent();
        data.putExtra("file_path", filePath);
        File src = new File(filePath);
        if (!src.isFile()) {
            data.putExtra("result", ERR_FILE_NOT_FOUND);
        } else {
            String fileId = UUID.randomUUID().toString();
            try {
                File dir = uploadsDir();
                dir.mkdirs();
                copy(src, new File(dir, fileId));
                data.putExtra("result", 0);
                data.putExtra("file_id", fileId);
            } catch (IOException e) {
                Log.e(TAG, "UploadRecordedFile: " + e);
                data.putExtra("result", ERR_IO);
            }
        }
        owner.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, data);
        return 0;
    }

    public int DownloadRecordedFile(String fileId, String filePath) {
        Intent data = new Intent();
        data.putExtra("file_id", fileId);
        data.putExtra("file_path", filePath);
        File stored = storedFile(fileId);
        if (stored == null) {
            data.putExtra("result", ERR_UNKNOWN_FILE_ID);
        } else {
            try {
                copy(stored, new File(filePath));
                data.putExtra("result", 0);
            } catch (IOException e) {
                Log.e(TAG, "DownloadRecordedFile: " + e);
                data.putExtra("result", ERR_IO);
            }
        }
        owner.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, data);
        return 0;
    }

    /** No recogniser stands in: an uploaded file id answers an empty text. */
    public int SpeechToText(String fileId) {
        Intent data = new Intent();
        data.putExtra("file_id", fileId);
        if (storedFile(fileId) == null) {
            data.putExtra("result", ERR_UNKNOWN_FILE_ID);
        } else {
            data.putExtra("result", 0);
            data.putExtra("text", "");
        }
        owner.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, data);
        return 0;
    }

    private File uploadsDir() {
        return new File(owner.getContext().getFilesDir(), "gme_uploads");
    }

    /** The stored copy of an uploaded file id, or null when there is none. */
    private File storedFile(String fileId) {
        if (fileId == null) {
            return null;
        }
        File dir = uploadsDir();
        File f = new File(dir, fileId);
        return dir.equals(f.getParentFile()) && f.isFile() ? f : null;
    }

    private static void writeSilentWav(File file, int dataLength) throws IOException {
        byte[] header = new byte[WAV_HEADER];
        putAscii(header, 0, "RIFF");
        putLE(header, 4, 36 + dataLength, 4);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putLE(header, 16, 16, 4);            // fmt chunk size
        putLE(header, 20, 1, 2);             // PCM
        putLE(header, 22, 1, 2);             // mono
        putLE(header, 24, SAMPLE_RATE, 4);
        putLE(header, 28, BYTE_RATE, 4);
        putLE(header, 32, 2, 2);             // block align
        putLE(header, 34, 16, 2);            // bits per sample
        putAscii(header, 36, "data");
        putLE(header, 40, dataLength, 4);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(header);
            out.write(new byte[dataLength]);
        } finally {
            out.close();
        }
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putLE(byte[] b, int off, int value, int size) {
        for (int i = 0; i < size; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }

    private static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
