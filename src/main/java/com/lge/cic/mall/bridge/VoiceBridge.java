/*
 * Connects the chatbot page to speech recognition and speech synthesis services through shared
 * singletons. The constructor configures the AudioPlayer (synthesis) and AuthManager (recognition)
 * instances with credentials from string resources, an error listener and a callback, then starts
 * their token requests; later bridge calls reuse those instances. Recognition results and option
 * values reach the page as javascript: URLs whose string arguments are escaped by
 * toJsStringContent. The on/off voice option lives in this activity's private preferences under
 * "ttsstt_option", and error toasts appear only while the loaded URL contains "Chatbot".
 */
package com.lge.cic.mall.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lge.cic.mall.R;
import com.lge.cic.mall.util.StringUtils;
import com.wellevel.auth.flow.AuthCallback;
import com.wellevel.auth.flow.AuthConfig;
import com.wellevel.auth.flow.AuthManager;
import com.wellevel.speech.stt.client.RecordStartedRunnable;
import com.wellevel.speech.stt.client.RecorderInitErrorRunnable;
import com.wellevel.auth.flow.SpeechRecorder;
import com.wellevel.net.http.HttpUtil;
import com.wellevel.media.wav.AudioPlayer;
import com.wellevel.media.wav.MessageListener;
import com.wellevel.media.wav.StatusCodes;
import com.wellevel.media.wav.TtsClient;
import com.wellevel.media.wav.ForbiddenErrorRunnable;
import com.wellevel.http.HttpClientUtil;

public final class VoiceBridge {

    Activity activity;
    WebView webView;

    private String sttContractId;
    private String sttContractAuth;
    private String ttsContractId;
    private String ttsContractAuth;

    private FrameLayout volumeAnimLayout;
    private AnimationDrawable volumeAnimation;

    /**
     * Request code used when asking for the RECORD_AUDIO permission after a 406 recognition
     * failure.
     */
    private final int permissionRequestCode = 114;

    public VoiceBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        sttContractId = activity.getResources().getString(R.string.STTcontractId);
        sttContractAuth = activity.getResources().getString(R.string.STTcontractAuth);

        ttsContractId = activity.getResources().getString(R.string.TTScontractId);
        ttsContractAuth = activity.getResources().getString(R.string.TTScontractAuth);

        // The activity's layout must already contain fl_volanim and volanim, and volanim's
        // drawable must be an AnimationDrawable, or these lookups and the cast below fail during
        // construction.
        volumeAnimLayout = (FrameLayout) activity.findViewById(R.id.fl_volanim);

        ImageView volumeAnimImg = (ImageView) activity.findViewById(R.id.volanim);
        volumeAnimation = (AnimationDrawable) volumeAnimImg.getDrawable();

        String baseUrl = "https://m.market.example/";
        // The base address is cut to its first 24 characters before both the player and the auth
        // manager receive it.
        baseUrl = baseUrl.substring(0, 24);

        // TTS 에러 리시버
        MessageListener errorListener = new MessageListener() {
            @Override
            public void onError(String errMsg) {
                String retMsg = "";

                if (!"401".equals(errMsg)) {
                    if ("403".equals(errMsg))
                        retMsg += "인증 오류(잘못된 인증정보)";
                    else if ("500".equals(errMsg))
                        retMsg += "음성 변환 처리 오류";
                    else if ("502".equals(errMsg))
                        retMsg += "네트워크 오프라인";
                    else if ("503".equals(errMsg))
                        retMsg += "통신 타임아웃";
                    else if ("900".equals(errMsg)) {
                        // A 900 synthesis error turns the voice option off ("0") and pushes the
                        // new value to the page via callMicOption, so later callTTS calls return
                        // at once.
                        retMsg += "기타 오류";
                        setTTSoption("0");
                        callMicOption();
                    }
                }

                // The toast shows this generic message with the code in parentheses, e.g. "503"
                // ends in "(503)".
                retMsg = "일시적인 오류가 발생하였으니, 다시 시도해 주세요("+ errMsg +")";

                // Errors are reported only while the chatbot page is shown, and 401 and 403 are
                // never toasted.
                if(webView.getUrl() == null || !webView.getUrl().contains("Chatbot")) return;
                if(!"401".equals(errMsg) && !"403".equals(errMsg)) {
                    Toast.makeText(VoiceBridge.this.activity, retMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onStart() {
                // The volume animation is visible only from onStart until onCancel, onFinish or
                // onFailure.
                volumeAnimLayout.setVisibility(View.VISIBLE);
                volumeAnimation.start();
            }

            @Override
            public void onCancel() {
                volumeAnimLayout.setVisibility(View.INVISIBLE);
                volumeAnimation.stop();
            }

            @Override
            public void onFinish() {
                volumeAnimLayout.setVisibility(View.INVISIBLE);
                volumeAnimation.stop();
            }

            @Override
            public void onSuccess(final String result) {
                // An empty recognition result is ignored.
                if (result.length() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 인식 결과를 자바스크립트 문자열 리터럴로 안전하게 넘김
                            String escaped = toJsStringContent(result);
                            webView.loadUrl(
                                    "javascript:androidAct('"
                                            + String.valueOf("STT")
                                            + "','" + String.valueOf(escaped)
                                            + "','" + String.valueOf("0")
                                            + "')"
                            );
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errMsg) {
                volumeAnimLayout.setVisibility(View.INVISIBLE);
                volumeAnimation.stop();

                String retMsg = "";

                if ("401".equals(errMsg))
                {
                    retMsg = "인증요청 중 오류";
                }
                else if ("403".equals(errMsg))
                {
                    retMsg = "인증 오류(잘못된 인증정보)";
                }
                else if ("405".equals(errMsg))
                {
                    retMsg = "타임 아웃(음성이 안 들어옴)";
                }
                else if ("406".equals(errMsg))
                {
                    // 406 is treated as a permission problem only when RECORD_AUDIO is not granted
                    // on API 23 or later. The permission is then requested with code 114 and the
                    // message becomes 권한 오류; otherwise it is 녹음 오류.
                    boolean isNoPermission = false;

                    if (Build.VERSION.SDK_INT >= 23) {
                        String permission = Manifest.permission.RECORD_AUDIO;
                        int permissionCheck = activity.checkSelfPermission(permission);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (activity.shouldShowRequestPermissionRationale(permission)) {
                                // 사용자의 권한 요청을 거부 시 앱에서 필수권한 요청의 필요성을 설명
                            }

                            activity.requestPermissions(new String[]{permission}, permissionRequestCode);
                            isNoPermission = true;
                        }
                    }

                    if (isNoPermission) retMsg = "권한 오류";
                    else retMsg = "녹음 오류";
                }
                else if ("500".equals(errMsg))
                {
                    retMsg = "음성 인식 처리 오류";
                }
                else if ("502".equals(errMsg))
                {
                    retMsg = "네트워크 오프라인";
                }
                else if ("503".equals(errMsg))
                {
                    retMsg = "통신 타임아웃";
                }
                else if ("900".equals(errMsg))
                {
                    retMsg = "기타 오류";
                }

                // The code is appended in parentheses, e.g. "405" gives "타임 아웃(음성이 안 들어옴)(405)";
                // an unlisted code gives just "(code)".
                retMsg = retMsg + "(" + errMsg + ")";

                // The same rule as the synthesis listener applies: a toast only on a chatbot URL,
                // and never for 401 or 403.
                if(webView.getUrl() == null || !webView.getUrl().contains("Chatbot")) return;
                if(!"401".equals(errMsg) && !"403".equals(errMsg)) {
                    Toast.makeText(VoiceBridge.this.activity, retMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        // The player singleton is configured field by field, so constructing another VoiceBridge
        // overwrites the listener, activity and credentials seen by every user of it.
        audioPlayer.baseUrl = baseUrl;
        audioPlayer.listener = errorListener;
        audioPlayer.activity = activity;
        audioPlayer.clientId = ttsContractId;
        audioPlayer.clientSecret = ttsContractAuth;
        audioPlayer.token = "";
        audioPlayer.fetchToken();

        AuthManager authManager = AuthManager.getInstance();
        authManager.baseUrl = baseUrl;
        authManager.callback = authCallback;
        authManager.activity = activity;
        authManager.clientId = sttContractId;
        authManager.clientSecret = sttContractAuth;
        // Recognition retries are bounded by AuthConfig.retryLimit, and the access token is
        // cleared before startAuth is called.
        authManager.retryCount = AuthConfig.retryLimit;
        authManager.accessToken = "";
        authManager.startAuth();
    }

    /*
     * Chatbot
     */
    @JavascriptInterface
    public final void call_VisitChatbot(String text){
        String app_name = text;
        activity.runOnUiThread(() -> loadAppName(app_name));
    }

    private void loadAppName(String text){
        // The text is escaped so it can sit inside the single-quoted literal passed to putAppName.
        webView.loadUrl("javascript:putAppName('"+toJsStringContent(text)+"')");
    }

    private static String toJsStringContent(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * This field is shared across instances, and callTTS does nothing while it equals statusActive
     * (1). The lifecycle constants use the same values: 1 for pause and 0 for resume.
     */
    public static int status = 0;
    public static final int CHECKLIFECYCLE_ONPAUSE = 1;
    public static final int CHECKLIFECYCLE_ONRESUME = 0;
    private final int statusIdle = 0;
    private final int statusActive = 1;

    /*
     * callTTS
     */
    @JavascriptInterface
    public final void callTTS(String str) {
        // The option defaults to "0" when never saved, so speech output stays off until the page
        // stores another value through putMicOption.
        if(getTTSoption().equals("0")) return;

        if(status==this.statusActive) return;

        // Empty text is dropped before anything is posted.
        if (str.length() == 0) return;

        final String text = str;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String str = StringUtils.toSafeString(text);

                // Recognition is paused first; this happens even when the page check below then
                // ends the task.
                AuthManager.getInstance().pauseAuth();

                if(!webView.getUrl().contains("Chatbot")) return;

                AudioPlayer audioPlayer = AudioPlayer.getInstance();
                int mode = StatusCodes.Mode.FIRST;
                int state = StatusCodes.State.FIRST;
                // A token is requested on every call; if the player then holds no token, the
                // forbidden-error runnable is posted instead of synthesizing.
                audioPlayer.fetchToken();

                if (audioPlayer.token.isEmpty() || audioPlayer.token == null) {
                    audioPlayer.activity.runOnUiThread(new ForbiddenErrorRunnable(audioPlayer));
                    return;
                }

                // The synthesis client singleton copies the player's address, listener, audio
                // callback, token, activity and client id, and gets a fresh HTTP client. A
                // SynthesisTask is then built from the text with the first mode and state, and
                // executed.
                TtsClient ttsClient = TtsClient.getInstance();
                ttsClient.serverUrl = audioPlayer.baseUrl;
                ttsClient.errorListener = audioPlayer.listener;
                ttsClient.audioCallback = audioPlayer.audioCallback;
                ttsClient.appKey = audioPlayer.token;
                ttsClient.activity = audioPlayer.activity;
                ttsClient.appId = audioPlayer.clientId;
                TtsClient.httpClient = HttpClientUtil.newClient();

                TtsClient player = TtsClient.getInstance();
                player.new SynthesisTask(player.buildRequestJson(str, mode, state)).execute();
            }
        });
    } //end  callTTS

    /*
     * putMicOption
     */
    @JavascriptInterface
    public final void putMicOption(String str) {
        // Both recognition and playback are stopped before the new option is saved.
        stopTTSSTT();
        setTTSoption(str);
    }

    /*
     * callMicOption
     */
    @JavascriptInterface
    public final void callMicOption() {
        // The option is read on the bridge thread and handed to the UI thread, where the page's
        // getMicOpt receives it escaped.
        String opt = getTTSoption();
        activity.runOnUiThread(() -> loadMicOption(opt));
    } //end callMicOption

    private void loadMicOption(String text){
        webView.loadUrl("javascript:getMicOpt('"+toJsStringContent(text)+"')");
    }

    public final void setTTSoption(String str) {
        // Activity.getPreferences is private to this activity and separate from the application
        // preferences that BrowserBridge uses.
        SharedPreferences pref_setting = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_setting.edit();
        editor.putString("ttsstt_option", str);
        editor.commit();
    }

    public final String getTTSoption() {
        SharedPreferences pref_setting = activity.getPreferences(Context.MODE_PRIVATE);
        return pref_setting.getString("ttsstt_option", "0");
    }

    public final String emptyIfNull(CharSequence charSequence) {
        return charSequence == null ? "" : charSequence.toString();
    }

    /*
     * stopTTSSTT
     */
    public static void stopTTSSTT() {
        // Recognition is cancelled before playback is stopped. Both act on the shared singletons,
        // so any caller can stop them without an instance.
        cancelSTT();
        stopTTS();
    } //end stopTTSSTT

    /*
     * cancelSTT
     */
    public static void cancelSTT() {
        AuthManager.getInstance().stopAuth();
    } //end cancelSTT

    /*
     * stopTTS
     */
    public static void stopTTS() {
        // Any exception from stopping playback is ignored, so a caller of stopTTS never sees a
        // failure from it.
        try{
            AudioPlayer.getInstance().stop();
        }
        catch (Exception ce) {
        }
    } //end stopTTS

    /**
     * Runs on the bridge thread itself, not the UI thread. It stops playback and asks the auth
     * manager to start. If an access token is present at that moment, it configures the shared
     * recorder from the auth manager's fields and starts recording on its own thread; otherwise
     * the forbidden-error runnable is posted.
     */
    @JavascriptInterface
    public final void callMicStart() {

        // TTS 재생 중지
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        audioPlayer.stop();

        AuthManager authManager = AuthManager.getInstance();

        authManager.startAuth();

        if (!authManager.accessToken.isEmpty() && authManager.accessToken != null) {
            SpeechRecorder speechRecorder = SpeechRecorder.getInstance();
            speechRecorder.serverUrl = authManager.baseUrl;
            speechRecorder.callback = authManager.callback;
            speechRecorder.retryCount = authManager.retryCount;
            speechRecorder.activity = authManager.activity;
            speechRecorder.clientId = authManager.clientId;
            speechRecorder.accessToken = authManager.accessToken;
            SpeechRecorder.httpUtil = HttpUtil.newClient();
            SpeechRecorder.getInstance().options = authManager.attempt;

            SpeechRecorder recorder = SpeechRecorder.getInstance();
            // 이미 녹음 중이면 새로 시작하지 않음
            if (recorder.audioRecord != null) {
                // An existing AudioRecord makes this call set recordStarted to false and start
                // nothing new.
                recorder.recordStarted = false;
                return;
            }
            recorder.audioRecord = recorder.createAudioRecord();
            // createAudioRecord can give null, and the init-error runnable then reports it on the
            // UI thread.
            if (recorder.audioRecord == null) {
                recorder.activity.runOnUiThread(new RecorderInitErrorRunnable(recorder));
                return;
            }
            // recordStarted is set before recording begins, and running is set before the record
            // thread starts.
            recorder.recordStarted = true;
            recorder.audioRecord.startRecording();
            recorder.recordThread = new Thread(recorder.new RecordRunnable());
            recorder.running = true;
            recorder.recordThread.start();
            recorder.activity.runOnUiThread(new RecordStartedRunnable(recorder));
            return;
        }
        // Reached only when no access token is present after startAuth.
        authManager.activity.runOnUiThread(new AuthManager.ForbiddenErrorRunnable(authManager));
    }

} // end Class
