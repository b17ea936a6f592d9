package com.lge.cic.mall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lge.cic.mall.R;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.bridge.VoiceBridge;
import com.wellevel.auth.flow.AuthManager;
import com.wellevel.auth.flow.SpeechRecorder;
import com.wellevel.media.wav.AudioPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class VoiceBridgeTest {
    /**
     * Controller kept so a test can pause the activity and check that recording stops.
     */
    private ActivityController<MainWebActivity> controller;
    private MainWebActivity main;
    private PostRecordingWebView web;
    /**
     * The bridge registered as "chatbot".
     */
    private VoiceBridge chatbot;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        MyApplication app = (MyApplication) Device.app();
        app.preferences.edit().putString("pref_fcm_token", "tok").commit();
        // Starts every test with no text-to-speech token; tests that need one wait for the app to
        // fetch it.
        AudioPlayer.getInstance().token = "";
        controller = Robolectric.buildActivity(MainWebActivity.class,
            new Intent(app, MainWebActivity.class).putExtra("extra_url", "https://m.shop.example/")).setup();
        main = controller.get();
        WebView view = main.findViewById(R.id.webView);
        web = Shadow.extract(view);
        // The bridge acts only on the chatbot page, so it is loaded before any call.
        view.loadUrl("https://m.shop.example/Chatbot/Main");
        chatbot = (VoiceBridge) web.getJavascriptInterface("chatbot");
        // Every media source reports a 500 ms duration, so playback completes once the main looper
        // moves past that time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Device.run(200);
    }

    @After
    public void tearDown() {
        // Stops any speech still playing or recording and clears the fake microphone, so nothing
        // runs into the next test.
        VoiceBridge.stopTTSSTT();
        ShadowAudioRecord.clearSource();
        com.lge.cic.mall.TestHost.settle();
    }

    /** The WAV file the player holds, found by its content. */
    private File playing() {
        // Returns the first regular file longer than 44 bytes, the size of a canonical WAV header,
        // that starts with "RIFF". A read error gives null.
        File[] files = main.getFilesDir().listFiles();
        if (files == null) return null;
        for (File file : files) {
            try {
                if (file.isFile() && file.length() > 44 && new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII").equals("RIFF")) return file;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static String issuedToken() throws Exception {
        Request request = new Request.Builder().url("https://m.market.example/")
            .post(new FormBody.Builder().add("client", "test").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject token = new JSONObject(response.body().string());
            return token.getString("token_type") + " " + token.getString("access_token");
        }
    }

    private static byte[] speech(String text) throws Exception {
        // The text is passed as $0 after the script, so the shell receives it as one argument and
        // never parses it. The output is raw 16 kHz mono 16-bit signed PCM.
        ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c",
            "espeak-ng -v en --stdout \"$0\" | sox -t wav - -r 16000 -c 1 -b 16 -e signed-integer -t raw -", text);
        // A fixed PATH, so espeak-ng and sox are found in the usual system directories.
        builder.environment().put("PATH", "/usr/bin:/bin");
        Process espeak = builder.start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        espeak.getInputStream().transferTo(pcm);
        espeak.waitFor();
        return pcm.toByteArray();
    }

    /** The microphone hears the given sound, then silence; each read takes delayMs. */
    private static void microphone(byte[] sound, long delayMs) {
        // Read position into sound, kept across calls in a one-element array because the anonymous
        // class cannot assign a local.
        int[] position = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The buffer is zeroed first, so once the sound is used up every read is silence.
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                // Clamped at zero once position passes the end, so an empty sound gives silence
                // from the first read.
                int n = Math.max(0, Math.min(size, sound.length - position[0]));
                System.arraycopy(sound, position[0], data, offset, n);
                position[0] += n;
                if (delayMs > 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Always reports the full size read, so the recorder never sees an end of input.
                return size;
            }
        });
    }

    @Test
    public void appNameAndMicOption_reachThePage() {
        chatbot.call_VisitChatbot("쇼핑 몰!");
        assertEquals("javascript:putAppName('쇼핑\\u0020몰\\u0021')", web.getLastLoadedUrl());
        // The mic option reads '0' until putMicOption stores another value.
        chatbot.callMicOption();
        assertEquals("javascript:getMicOpt('0')", web.getLastLoadedUrl());
        chatbot.putMicOption("1");
        chatbot.callMicOption();
        assertEquals("javascript:getMicOpt('1')", web.getLastLoadedUrl());
    }

    @Test
    public void textToSpeech_fetchesToken_synthesises_playsAndDeletesTheFile() throws Exception {
        // Text-to-speech only runs with mic option "1", as the next test confirms.
        chatbot.putMicOption("1");
        // The token is fetched in the background after the option is turned on.
        assertTrue(Device.runUntil(() -> !AudioPlayer.getInstance().token.isEmpty(), 5000));
        chatbot.callTTS("안녕하세요");
        assertTrue(Device.runUntil(() -> playing() != null, 20_000));
        assertTrue(StandInServer.received.stream().anyMatch(r -> "speech synthesis of \"안녕하세요\"".equals(r.kind)));
        byte[] wav = Files.readAllBytes(playing().toPath());
        // WAV header checks: the RIFF size at offset 4 is length minus 8, the data size at offset
        // 40 is length minus 44, and the sample rate at offset 24 is 16000.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(wav.length - 44, header.getInt(40));
        assertEquals(16000, header.getInt(24));

        // Moving the main looper 1 s, past the 500 ms clip, completes playback, after which the
        // file is deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.run(100);
        assertNull(playing());

        chatbot.callTTS("다시");
        assertTrue(Device.runUntil(() -> playing() != null, 20_000));
        // The process dies while the clip plays: its file stays, and no player is left.
        java.lang.reflect.Field player = AudioPlayer.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(AudioPlayer.getInstance(), null);
        long stale = playing().length();
        chatbot.callTTS("세 번째 문장입니다");
        // The next clip must produce a file of a different length than the stale one.
        assertTrue(Device.runUntil(() -> playing() != null && playing().length() != stale, 20_000));
        // No second "RIFF" after the header shows that the new clip replaced the old file rather
        // than being appended to it.
        assertEquals(-1, new String(Files.readAllBytes(playing().toPath()), "ISO-8859-1").indexOf("RIFF", 4));
        // stopTTS deletes the clip file too.
        VoiceBridge.stopTTS();
        assertNull(playing());
    }

    @Test
    public void textToSpeech_doesNothingWhenOffPausedEmptyOrNotChatbot_andReportsErrors() throws Exception {
        assertTrue(Device.runUntil(() -> !AudioPlayer.getInstance().token.isEmpty(), 5000));
        // The request count taken after the token is fetched; none of the four calls below may add
        // to it.
        int requests = StandInServer.received.size();
        // Four calls must send nothing: one with the mic option off, one with empty text, one
        // while status is the paused value, and one on a non-chatbot page.
        chatbot.callTTS("꺼짐");
        chatbot.putMicOption("1");
        chatbot.callTTS("");
        VoiceBridge.status = VoiceBridge.CHECKLIFECYCLE_ONPAUSE;
        chatbot.callTTS("멈춤");
        VoiceBridge.status = VoiceBridge.CHECKLIFECYCLE_ONRESUME;
        ((WebView) main.findViewById(R.id.webView)).loadUrl("https://m.shop.example/Goods");
        chatbot.callTTS("상품");
        Device.run(1000);
        assertEquals(requests, StandInServer.received.size());

        ((WebView) main.findViewById(R.id.webView)).loadUrl("https://m.shop.example/Chatbot/Main");
        // A token the server refuses ends in the toast with code 500.
        AudioPlayer.getInstance().token = "Bearer forged";
        chatbot.callTTS("위조");
        assertTrue(Device.runUntil(() -> "일시적인 오류가 발생하였으니, 다시 시도해 주세요(500)".equals(ShadowToast.getTextOfLatestToast()), 20_000));

        // With no token nothing reaches the user within 500 ms.
        AudioPlayer.getInstance().token = "";
        ShadowToast.reset();
        chatbot.callTTS("토큰 없음");
        Device.run(500);
        assertNull(ShadowToast.getLatestToast());

        // The app fetches a token again after it was cleared.
        assertTrue(Device.runUntil(() -> !AudioPlayer.getInstance().token.isEmpty(), 5000));
        // With no active network the call fails with the code 502 toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chatbot.callTTS("오프라인");
        assertTrue(Device.runUntil(() -> "일시적인 오류가 발생하였으니, 다시 시도해 주세요(502)".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void speechToText_withoutTokenFails401Quietly_withTokenRecognisesSpeech() throws Exception {
        View volume = main.findViewById(R.id.fl_volanim);
        ShadowToast.reset();
        // Without the record permission, starting the microphone here shows no toast and never
        // shows the volume animation.
        chatbot.callMicStart();
        Device.run(500);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.INVISIBLE, volume.getVisibility());

        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AuthManager.getInstance().accessToken = issuedToken();
        // The fake microphone plays the spoken "hello" and then only silence, which lets the
        // recorder detect the end of speech.
        microphone(speech("hello"), 0);
        chatbot.callMicStart();
        Device.run(50);
        // The volume animation is shown while recording.
        assertEquals(View.VISIBLE, volume.getVisibility());
        // The result comes back through androidAct('STT','<text>','0'), and the recognised text
        // must not be empty.
        assertTrue(Device.runUntil(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:androidAct('STT','"), 20_000));
        assertTrue(web.getLastLoadedUrl().endsWith("','0')"));
        assertFalse(web.getLastLoadedUrl().startsWith("javascript:androidAct('STT','',"));
        assertTrue(StandInServer.received.stream().anyMatch(r -> "speech recognition".equals(r.kind)));
        Device.run(200);
        // Afterwards the animation is hidden and the recorder is released.
        assertEquals(View.INVISIBLE, volume.getVisibility());
        assertNull(SpeechRecorder.getInstance().audioRecord);
    }

    @Test
    public void slowOfflineOrRefusingServers_give503_502_500() throws Exception {
        java.nio.file.Path data = com.lge.cic.mall.TestHost.serverData();
        chatbot.putMicOption("1");
        assertTrue(Device.runUntil(() -> !AudioPlayer.getInstance().token.isEmpty(), 5000));
        // A 4000 ms delay on the voice endpoints makes text-to-speech fail with 503 and speech
        // recognition fail with the timeout 503 toast.
        com.lge.cic.mall.TestHost.write(data, "voice-delay-ms", "4000");
        chatbot.callTTS("느림");
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("일시적인 오류가 발생하였으니, 다시 시도해 주세요(503)"), 10_000));

        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AuthManager.getInstance().accessToken = issuedToken();
        microphone(speech("hello"), 0);
        chatbot.callMicStart();
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("통신 타임아웃(503)"), 20_000));

        // Removing the delay file restores normal timing before the next case.
        java.nio.file.Files.delete(data.resolve("voice-delay-ms"));
        // A refused token gives the recognition error with code 500.
        AuthManager.getInstance().accessToken = "Bearer forged";
        microphone(speech("hello"), 0);
        chatbot.callMicStart();
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("음성 인식 처리 오류(500)"), 20_000));

        // With no network, recognition reports offline with code 502.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        microphone(speech("hello"), 0);
        chatbot.callMicStart();
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("네트워크 오프라인(502)"), 20_000));
    }

    @Test
    public void speechToText_silence405_noRecorder406_secondStartIgnored_pauseStops() throws Exception {
        AuthManager.getInstance().accessToken = issuedToken();
        // Without the record permission, the toast reports code 406 and the permission is
        // requested.
        chatbot.callMicStart();
        Device.run(200);
        assertEquals("권한 오류(406)", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AuthManager.getInstance().accessToken = issuedToken();
        // An empty sound gives silence from the first read, which ends in the no-voice timeout
        // with code 405.
        microphone(new byte[0], 0);
        chatbot.callMicStart();
        assertTrue(Device.runUntil(() -> "타임 아웃(음성이 안 들어옴)(405)".equals(ShadowToast.getTextOfLatestToast()), 10_000));

        // A 20 ms delay per read keeps the recorder running long enough for the second start and
        // the pause to be checked.
        microphone(new byte[0], 20);
        chatbot.callMicStart();
        Thread first = SpeechRecorder.getInstance().recordThread;
        assertNotNull(SpeechRecorder.getInstance().audioRecord);
        // A start while already recording is ignored and keeps the same record thread.
        chatbot.callMicStart();
        assertSame(first, SpeechRecorder.getInstance().recordThread);
        // Pausing the activity releases the recorder, ends its thread and hides the volume
        // animation.
        controller.pause();
        assertNull(SpeechRecorder.getInstance().audioRecord);
        assertFalse(first.isAlive());
        Device.run(100);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fl_volanim).getVisibility());
    }
}
