/*
 * Drives VideoPlayActivity, the ad clip screen, with ShadowMediaPlayer set so that a call in the
 * wrong player state fails. The helpers set up the pieces. launch() starts the screen the way the
 * game does. surfaceCreated() fires the surface callbacks that make the activity prepare and start
 * its player. play() advances the main looper clock, and the remaining helpers read the countdown
 * text, the private mediaPlayer field and the JsBridge log lines the game receives. The id request
 * for the ad's mini-program goes to a local MockWebServer through the wuxianpu.idUrl system
 * property. The tests cover completion, quit, continue and mute, opening the mini-program and
 * returning, the missing-WeChat case, and player errors. They trace the result codes: 1 after
 * completion, 4 on quit, 3 on close after the detail page was opened.
 */
package com.pelnonor.wuxianpu.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelnonor.wuxianpu.R;
import com.pelnonor.wuxianpu.share.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import wechat.WeChatStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private final MockWebServer idServer = new MockWebServer();
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every source reports a 15000 ms duration, so the countdown starts at 15.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // as on a device, a call in the wrong player state fails
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        idServer.start();
        // Points the activity's id request at the local server, and tearDown clears the property
        // again.
        System.setProperty("wuxianpu.idUrl", idServer.url("/getid").toString());
        // The static override is cleared, so launches use the default mini-program id unless a
        // response sets one.
        AdManager.miniProgramUserName = "";
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("wuxianpu.idUrl");
        AdManager.miniProgramUserName = "";
        idServer.shutdown();
    }

    private void launch(String url) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.launch(game, 1, url);
        controller = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /** What a real surface does once it exists; the player then prepares. */
    private void surfaceCreated() {
        SurfaceView surface = activity.findViewById(R.id.sv_player);
        SurfaceHolder holder = surface.getHolder();
        // Calls every callback the activity registered on the holder, then runs the main-thread
        // work they posted.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(Duration time) {
        // Moving the looper clock moves both the fake playback position and the countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private MediaPlayer player() {
        // Null once the activity has released its player.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private String countDown() {
        TextView text = activity.findViewById(R.id.tv_ad_count_down);
        // Null while the countdown view is hidden, so tests tell "hidden" apart from text.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static List<String> toldTheGame() {
        // What the activity logs under the JsBridge tag is the script it sends to the game, in
        // order.
        return ShadowLog.getLogsForTag("JsBridge").stream().map(log -> log.msg)
                .collect(Collectors.toList());
    }

    private static String result(int code) {
        return "cc.game.JsBridgeManager.onCallbackVideoPlayResult(\"" + code + "\");";
    }

    @Test
    public void clipPlaysCountsDownAndReportsCompletion() {
        launch(null);
        // Nothing counts down before a surface exists and the player starts.
        assertNull(countDown());
        surfaceCreated();
        assertTrue(player().isPlaying());
        assertEquals("15", countDown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ad_detail_entrance).getVisibility());

        play(Duration.ofMillis(5500));
        // 15000 − 5500 = 9500 ms left reads as 10.
        assertEquals("10", countDown());
        play(Duration.ofSeconds(11));
        // After 16.5 s in all, the clip has ended and the countdown is hidden.
        assertNull(countDown());

        // After completion, close reports 1 and finishes with no quit dialog.
        click(R.id.iv_ad_close);
        assertEquals(List.of(result(1)), toldTheGame());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyHttpUrlsAreStreamed() {
        launch("https://example.org/ad.mp4");
        assertEquals(DataSource.toDataSource("https://example.org/ad.mp4"),
                shadowOf(player()).getDataSource());
        launch("ftp://example.org/ad.mp4");
        // An ftp URL is not used as the data source, unlike http(s).
        assertFalse(DataSource.toDataSource("ftp://example.org/ad.mp4").equals(
                shadowOf(player()).getDataSource()));
    }

    private Dialog quitDialogShownBy(Runnable action) {
        action.run();
        // Whatever opens the quit dialog must also pause the player.
        assertFalse(player().isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void quitDialogPausesAndQuitReportsFour() {
        launch("");
        surfaceCreated();
        play(Duration.ofSeconds(3));
        Dialog dialog = quitDialogShownBy(() -> click(R.id.iv_ad_close));

        TextView tips = dialog.findViewById(R.id.tv_alert_tips1);
        String message = activity.getString(R.string.ad_player_quit_msg);
        assertEquals(message, tips.getText().toString());
        Spanned text = (Spanned) tips.getText();
        ForegroundColorSpan highlight = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // The highlight runs from the first "无" in the message to its end.
        assertEquals(message.indexOf("无"), text.getSpanStart(highlight));
        assertEquals(message.length(), text.getSpanEnd(highlight));

        dialog.findViewById(R.id.btn_quit_ad).performClick();
        assertFalse(dialog.isShowing());
        // Quit closes the dialog, reports 4 and finishes.
        assertEquals(List.of(result(4)), toldTheGame());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueResumesTheCountdownAndMuteHoldsOnTheNewPlayer() {
        launch(null);
        // Muting before the player exists still changes the icon, and the player made later starts
        // at volume 0.
        click(R.id.iv_volume_status_switch);
        assertEquals(R.mipmap.ic_ad_volume_off,
                shadowOf(activity.findViewById(R.id.iv_volume_status_switch).getBackground()).getCreatedFromResId());
        surfaceCreated();
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player()).getRightVolume(), 0f);
        click(R.id.iv_volume_status_switch);
        // Unmuting sets full volume on the player that now exists.
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);
        assertEquals(R.mipmap.ic_ad_volume_on,
                shadowOf(activity.findViewById(R.id.iv_volume_status_switch).getBackground()).getCreatedFromResId());

        play(Duration.ofMillis(2500));
        // The back key opens the same quit dialog and pauses playback.
        Dialog dialog = quitDialogShownBy(activity::onBackPressed);
        play(Duration.ofSeconds(3));
        // 2500 ms played leaves 12500 ms, shown as 13; three more seconds in the dialog leave it
        // at 13, so the countdown stops with the player.
        assertEquals("13", countDown());
        // the back key closes the dialog and playback goes on
        dialog.onBackPressed();
        play(Duration.ofMillis(1500));
        assertTrue(player().isPlaying());
        // After 1.5 s of playback the count has dropped below 13.
        assertTrue(Integer.parseInt(countDown()) < 13);

        dialog = quitDialogShownBy(() -> click(R.id.iv_ad_close));
        dialog.findViewById(R.id.btn_continue_paly_ad).performClick();
        assertTrue(player().isPlaying());
        play(Duration.ofMillis(2500));
        // Continue resumes both the player and the countdown.
        assertTrue(Integer.parseInt(countDown()) < 11);
        // Pausing, continuing and muting never send a result to the game.
        assertTrue(toldTheGame().isEmpty());
    }

    @Test
    public void adDetailFetchesTheMiniProgramIdOpensItAndResumesOnReturn() throws Exception {
        // The same value AdManagerTest names FILE_URI_API.
        WeChatStandIn weChat = WeChatStandIn.install(RuntimeEnvironment.getApplication(), 654314752);
        // A code 0 response carries the mini-program id in data.
        idServer.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":\"gh_from_server\"}"));
        launch(null);
        surfaceCreated();
        play(Duration.ofMillis(4500));

        click(R.id.ll_ad_detail_entrance);
        // Opening the ad detail releases the player.
        assertNull(player());
        openedMiniProgram(weChat, "gh_from_server");
        // The fetched id becomes AdManager's static override.
        assertEquals("gh_from_server", AdManager.miniProgramUserName);

        // Returning from WeChat runs the full restart lifecycle, and the new surface creates a
        // player that resumes near the 4500 ms reached before.
        controller.pause().stop().restart().start().resume();
        surfaceCreated();
        assertTrue(player().isPlaying());
        assertTrue(player().getCurrentPosition() >= 4000);

        controller.pause();
        click(R.id.iv_ad_close);
        // Once the detail page has been opened, close reports 3 and finishes at once, even while
        // paused.
        assertEquals(List.of(result(3)), toldTheGame());
        assertTrue(activity.isFinishing());
    }

    private void openedMiniProgram(WeChatStandIn weChat, String id) throws Exception {
        // The request is answered off the main thread and the launch is posted back, so this waits
        // up to 10 s for the request and then up to 100 × 50 ms for the launch.
        assertNotNull(idServer.takeRequest(10, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && weChat.miniProgramLaunches.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The launch is removed from the list, so the next call checks only the next one.
        assertEquals(id, weChat.miniProgramLaunches.remove(0)[1]);
    }

    @Test
    public void failedOrEmptyIdRequestsStillOpenTheMiniProgramWithTheIdItHad() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install(RuntimeEnvironment.getApplication(), 654314752);
        idServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // The first request drops the connection and the second returns an empty id. Neither
        // changes the override, so both launches use the default id.
        idServer.enqueue(new MockResponse().setBody("{\"data\":\"\"}"));
        launch(null);
        click(R.id.ll_ad_detail_entrance);
        openedMiniProgram(weChat, "YOUR_MINI_PROGRAM_ID");
        click(R.id.ll_ad_detail_entrance);
        openedMiniProgram(weChat, "YOUR_MINI_PROGRAM_ID");
        assertEquals("", AdManager.miniProgramUserName);
    }

    @Test
    public void withoutWeChatTheGameIsToldAndNothingIsFetched() {
        launch(null);
        surfaceCreated();
        click(R.id.ll_ad_detail_entrance);
        // Without WeChat the game is told through onCallbackClickAdDetail with "true", and no id
        // request is made.
        assertEquals(List.of("cc.game.JsBridgeManager.onCallbackClickAdDetail(\"true\");"), toldTheGame());
        assertEquals(0, idServer.getRequestCount());
        // no page opens, so the clip plays on
        assertTrue(player().isPlaying());
    }

    @Test
    public void homeAndReturnKeepsThePausedPlayerOnTheNewSurface() {
        launch(null);
        surfaceCreated();
        play(Duration.ofSeconds(2));
        MediaPlayer paused = player();
        controller.pause();
        int position = paused.getCurrentPosition();
        controller.stop().restart().start().resume();
        surfaceCreated();
        // Home and return reuse the same paused player at the same position, rather than making a
        // new one.
        assertEquals(paused, player());
        assertEquals(position, player().getCurrentPosition());
    }

    @Test
    public void playerErrorLeavesTheScreenIdle() {
        launch(null);
        surfaceCreated();
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // An error releases the player and hides the countdown.
        assertNull(player());
        assertNull(countDown());
        click(R.id.iv_ad_close);
        // With nothing playing, close finishes at once with no dialog.
        assertTrue(activity.isFinishing());
    }
}
