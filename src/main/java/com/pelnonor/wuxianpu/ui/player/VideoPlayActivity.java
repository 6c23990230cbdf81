/*
 * Plays a full-screen ad video, from a remote http URL or from one of four bundled raw videos
 * picked at random, with a seconds countdown, a mute toggle and a pulsing detail entrance.
 * onCreate reads the extras, binds views and calls startPlayback, which builds a fresh MediaPlayer
 * and sets its source. surfaceCreated then attaches the display and calls prepareAsync, and
 * onPrepared seeks to savedPosition, starts playback and begins the once-per-second countDownTask.
 * The playState field follows the player lifecycle and gates player calls through isPlayable and
 * isPlaying. Results go to the Cocos JavaScript side through notifyPlayResult: 1 after completion,
 * 3 after a detail jump, 4 when quitting from the dialog.
 */
package com.pelnonor.wuxianpu.ui.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.wuxianpu.R;
import com.pelnonor.wuxianpu.share.AdManager;
import com.pelnonor.wuxianpu.app.AppContext;
import com.pelnonor.wuxianpu.util.StatusBarHelper;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * 广告视频播放页
 */
public class VideoPlayActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener {
    // 播放器状态
    private static final int STATE_ERROR = -1;
    /**
     * States advance IDLE, INITIALIZED (source set), PREPARED, then STARTED or PAUSED;
     * onCompletion and onError release the player, which returns it to IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private SurfaceView surfaceView;
    private ImageView volumeSwitch;
    private TextView countDownText;
    private ImageView adCloseButton;
    private LinearLayout adDetailEntrance;

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer = null;

    private int localVideoFlag = -1;
    /**
     * Used as the data source only when non-empty and starting with "http"; otherwise a raw
     * resource plays.
     */
    private String videoUrl = "";

    /**
     * Picked once in readIntentExtras, so a restart after returning from the detail page replays
     * the same bundled video.
     */
    private int adRawResId = -1;

    /**
     * Kept outside the player so the mute choice survives player re-creation; onPrepared applies
     * it to each new player.
     */
    private volatile boolean volumeOn = true;

    /**
     * -1 means not yet read; onPrepared sets it, and countDownTask reads it lazily if still -1.
     */
    private int duration = -1;

    private Handler handler = new Handler();

    /**
     * Set only in onCompletion; it selects result code 1 on exit and stops onResume from
     * restarting playback.
     */
    private boolean completed = false;

    private int errorCode = -1;

    /**
     * Milliseconds, written whenever a playing player is paused or released, and used by
     * onPrepared to seek back to that point.
     */
    private int savedPosition = 0;

    private int playState = STATE_IDLE;

    /**
     * Set when the detail page is opened; handleBack then reports code 3 unless the video also
     * completed.
     */
    private boolean jumpedToDetail = false;

    private Random random = new Random();

    /**
     * True after a detail jump with the video unfinished; onResume restarts playback once, and
     * releasePlayer clears it again.
     */
    private boolean resumePending = false;


    /**
     * Reschedules itself every second while the video plays and stops on its own once isPlaying is
     * false, so pausing ends the loop without removing it.
     */
    private Runnable countDownTask = new Runnable() {

        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }

            if (duration == -1) {
                duration = mediaPlayer.getDuration();
            }

            int currentTime = mediaPlayer.getCurrentPosition();
            // Adding 500 before integer division rounds to the nearest second: duration 15000 and
            // position 3400 give (11600 + 500) / 1000 = 12.
            int remainTime = (duration - currentTime + 500) / 1000;

            if (countDownText.getVisibility() != View.VISIBLE) {
                countDownText.setVisibility(View.VISIBLE);
            }
            // Near the end the value can drop to 0 or below, so anything not positive is shown as
            // "0".
            countDownText.setText(remainTime > 0 ? String.valueOf(remainTime) : "0");

            handler.postDelayed(this, 1000);

        }
    };


    /**
     * Posts to the Cocos GL thread and passes the code to the JavaScript callback as a quoted
     * string, for example "1".
     */
    private void notifyPlayResult(final int result) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString("cc.game.JsBridgeManager.onCallbackVideoPlayResult(\"" + result + "\");");

            }
        });

    }

    public static void launch(Activity context, int localVideoFlag, String remoteUrl) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("localVideoFlag", localVideoFlag);
        intent.putExtra("videoUrl", remoteUrl);
        context.startActivity(intent);
    }


    private void logStep(String step) {
        Log.i("player_ad", step);
    }

    /**
     * 处理返回事件
     *
     * @return - 页面是否已关闭
     */
    private boolean handleBack() {
        Log.e("player_ad", "----onBackPress--" + completed);
        // While playing, the position is saved, playback and the countdown stop, and the quit
        // dialog takes over; false means the page stays open.
        if (isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            pausePlayback();
            handler.removeCallbacks(countDownTask);
            showQuitDialog();
            return false;
        } else {
            // Not playing covers paused, errored, released and finished players; completion takes
            // precedence over a detail jump, and with neither the page closes without any
            // callback.
            if (completed) {
                //退出广告页根据播完广告之后退出回调状态标志来进行回传操作
                notifyPlayResult(1);
            } else if (jumpedToDetail) {
                notifyPlayResult(3);
            }
            finish();
            return true;
        }
    }

    /**
     * 接收Intent中的传参
     */
    private void readIntentExtras() {
        localVideoFlag = getIntent().getIntExtra("localVideoFlag", -1);
        videoUrl = getIntent().getStringExtra("videoUrl");

        adRawResId = randomAdResId();
    }

    /**
     * 设置控件引用关系和监听
     */
    private void bindViews() {
        surfaceView = findViewById(R.id.sv_player);
        volumeSwitch = findViewById(R.id.iv_volume_status_switch);
        countDownText = findViewById(R.id.tv_ad_count_down);
        adCloseButton = findViewById(R.id.iv_ad_close);
        adDetailEntrance = findViewById(R.id.ll_ad_detail_entrance);

        // Kept hidden until onPrepared knows the duration.
        countDownText.setVisibility(View.GONE);

        volumeSwitch.setOnClickListener(this);
        adCloseButton.setOnClickListener(this);
        adDetailEntrance.setOnClickListener(this);
    }

    /**
     * 播放器初始化工作
     */
    private void setupPlayer() {


        // A new MediaPlayer and a new set of listeners are created on every start, and every
        // listener refers to the mediaPlayer field, not to a captured instance.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);


        mediaPlayer = new MediaPlayer();

        surfaceHolder.addCallback(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                playState = STATE_PREPARED;
                // Applies the current mute state to this new player before it starts.
                applyVolume();

                duration = mp.getDuration();
                int pos = mp.getCurrentPosition();

                // With a known duration the first number shows at once, without waiting a second:
                // duration 15000 and position 0 give (15000 + 500) / 1000 = 15.
                if (duration > 0) {
                    int remainSec = (duration - (pos <= 0 ? 0 : pos) + 500) / 1000;
                    countDownText.setText(String
                            .valueOf(remainSec));

                    countDownText.setVisibility(View.VISIBLE);
                }
                // Nonzero only when this player replaces one that was paused or released mid-play,
                // such as after a detail jump.
                if (savedPosition > 0) {
                    mediaPlayer.seekTo(savedPosition);
                }

                mediaPlayer.start();
                handler.post(countDownTask);
                adDetailEntrance.setVisibility(View.VISIBLE);

                Log.i("player_ad", "--onPrepared--" + duration);

            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("player_ad", "---play onCompletion--");
                // completed is set here; releasePlayer then returns playState to IDLE and nulls
                // the player, so completion is remembered only by the flag.
                playState = STATE_COMPLETED;
                completed = true;
                resumePending = false;
                handler.removeCallbacks(countDownTask);
                countDownText.setVisibility(View.GONE);
                releasePlayer();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("player_ad", "--onError   w:" + what + " e:" + extra);
                playState = STATE_ERROR;
                // Keeps the player's "what" code; the player is then released like on completion,
                // but completed stays false.
                errorCode = what;
                resumePending = false;
                handler.removeCallbacks(countDownTask);
                countDownText.setVisibility(View.GONE);
                releasePlayer();
                return false;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.i("player_ad", "--onInfo-w:" + what + "  e:" + extra);

                return false;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // 调整SurfaceView
                adjustVideoSize();
            }
        });
    }

    /**
     * 开始播放广告视频（网络地址或内置视频）
     */
    private void startPlayback() {
        // Any earlier player is released first, so at most one player exists at a time.
        logStep("--start play -- start--");
        try {
            releasePlayer();

            setupPlayer();

            // TextUtils.isEmpty also covers a null extra, which falls through to the raw resource.
            if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
                mediaPlayer.setDataSource(videoUrl);
            } else {
                AssetFileDescriptor afd = getResources().openRawResourceFd(adRawResId);

                // On a missing descriptor the state becomes ERROR, so surfaceCreated attaches the
                // display but never prepares.
                if (afd == null) {
                    Toast.makeText(this, getString(R.string.ad_player_load_raw_failed), Toast
                            .LENGTH_SHORT).show();
                    playState = STATE_ERROR;
                    return;
                }

                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd
                        .getLength());
                // The descriptor can be closed once setDataSource returns.
                afd.close();

            }

            // Preparation does not start here; surfaceCreated calls prepareAsync only in this
            // state, after the display is attached.
            playState = STATE_INITIALIZED;
            logStep("--startplay-" + playState);

        } catch (Exception e) {

            // Any failure while setting the source leaves ERROR, and nothing plays until a new
            // startPlayback.
            e.printStackTrace();
            Log.w("player_ad", "-startplay-" + e.getMessage());
            playState = STATE_ERROR;
        }


    }

    private int randomAdResId() {
        // nextInt(4) yields 0 to 3, so each case is reachable and default is only a fallback.
        int index = random.nextInt(4);
        int randomAdResId;
        switch (index) {
            case 0:
                randomAdResId = R.raw.video_ad1;
                break;
            case 1:
                randomAdResId = R.raw.video_ad2;
                break;
            case 2:
                randomAdResId = R.raw.video_ad3;
                break;
            case 3:
            default:
                randomAdResId = R.raw.video_ad4;
                break;
        }
        return randomAdResId;
    }

    /**
     * 响应音量按钮，切换聲音状态
     */
    private void toggleVolume() {
        volumeOn = !volumeOn;
        applyVolume();
    }

    /**
     * 更新音量图标并设置播放器音量
     */
    private void applyVolume() {
        // The icon changes even without a player; the volume itself is set only when one exists.
        volumeSwitch.setBackgroundResource(volumeOn ? R.mipmap.ic_ad_volume_on : R.mipmap
                .ic_ad_volume_off);

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volumeOn ? 1.0f : 0.0f, volumeOn ? 1.0f : 0.0f);
        }
    }

    /**
     * 释放播放资源
     */
    private void releasePlayer() {
        // A player in IDLE is only dropped, not stopped or released; a playing one first saves its
        // position.
        if (mediaPlayer != null && playState != STATE_IDLE) {
            if (isPlaying()) {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // The flags are reset on every call, whether or not a player was released.
        resumePending = false;
        mediaPlayer = null;
        playState = STATE_IDLE;
    }

    private boolean isPlayable() {
        // PREPARED, STARTED, PAUSED and COMPLETED count as playable; COMPLETED does not last,
        // since onCompletion releases the player.
        return mediaPlayer != null && playState != STATE_IDLE
                && playState != STATE_INITIALIZED
                && playState != STATE_ERROR;
    }

    private boolean isPlaying() {
        return isPlayable() && mediaPlayer.isPlaying();
    }

    private void pausePlayback() {
        if (isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        }
    }

    private void resumePlayback() {
        // Also starts a player still in PREPARED; the position is not changed here.
        if (isPlayable()) {
            mediaPlayer.start();
            playState = STATE_STARTED;
        }
    }

    /**
     * 跳转详情页前释放播放器，未播完时回到页面后重新播放
     */
    private void releaseForDetailJump() {
        // The order matters: releasePlayer clears resumePending, so it has to be set afterwards.
        if (mediaPlayer != null && playState != STATE_IDLE) {
            releasePlayer();
        }

        resumePending = !completed;
        mediaPlayer = null;
        playState = STATE_IDLE;
    }

    /**
     * 显示退出提示框
     */
    private void showQuitDialog() {
        final Dialog dialog = new Dialog(this);

        LayoutInflater localInflater = LayoutInflater.from(this);
        final View layout = localInflater.inflate(R.layout.dialog_play_ad_quit_tips, null);

        String msgStr = getString(R.string.ad_player_quit_msg);
        SpannableString ss = new SpannableString(msgStr);
        // Colors the message from the first "无" to its end in the given color.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5d2b")), msgStr.indexOf("无"),
                msgStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView alertTipsView = layout.findViewById(R.id.tv_alert_tips1);
        alertTipsView.setText(ss);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 设置窗口背景透明
        dialog.setContentView(layout);
        // Outside touches are ignored, so only the two buttons or the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The back key cancels the dialog, which continues playback as the continue button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mediaPlayer != null) {
                    resumePlayback();
                    handler.post(countDownTask);
                }
            }
        });

        // 设置退出按钮逻辑
        layout.findViewById(R.id.btn_quit_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                // Reports code 4 and closes the page without releasing the player here; onDestroy
                // does that.
                notifyPlayResult(4);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 设置继续按钮逻辑
        layout.findViewById(R.id.btn_continue_paly_ad).setOnClickListener(new View
                .OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                // The player may have been released while the dialog was open, in which case
                // nothing resumes.
                if (mediaPlayer != null) {
                    resumePlayback();
                    handler.post(countDownTask);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.show();

    }

    /**
     * 根据视频尺寸调整SurfaceView的大小，保持比例居中显示
     */
    private void adjustVideoSize() {
        // 获取视频文件的实际尺寸
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // 获取SurfaceView的最大尺寸
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();

        float max;
        // Example in portrait: a 1280x720 video on a 1080x1920 surface gives max = max(1.185,
        // 0.375) = 1.185, so the view becomes 1080x608 (720 / 1.185 = 607.5, rounded up).
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // 视频宽高分别/最大宽高之后得到一个比较大的缩放比例max，再用视频的宽高除以该比例，就得到了适屏的宽高值
            max = Math.max((float) videoWidth / (float) surfaceWidth, (float) videoHeight / (float)
                    surfaceHeight);
        } else {
            // 横屏时视频宽高与SurfaceView宽高交叉比较
            max = Math.max(((float) videoWidth / (float) surfaceHeight), (float) videoHeight /
                    (float) surfaceWidth);
        }
        // 计算出视频实际的宽高
        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);

        // 设置surfaceView的布局参数,保持比例，宽高居中展示
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        lp.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(lp);
    }

    /**
     * 跳转进详情页
     */
    private void jumpToDetail() {
        // Only when the check passes is playback released and the detail flow started; otherwise
        // the JavaScript callback gets the string "true" and the video keeps playing.
        final boolean ready = AdManager.getInstance().isWxInstalled(VideoPlayActivity.this);
        Log.i("player_ad", "---jump detail--" + ready);

        if (ready) {
            jumpedToDetail = true;
            releaseForDetailJump();
            fetchAdData();
        } else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.game.JsBridgeManager" +
                            ".onCallbackClickAdDetail(\"" + !ready + "\");");
                }
            });
        }
    }

    /**
     * 打开详情页之前获取广告数据
     */
    private void fetchAdData() {

        // The id request runs only when no user name is cached yet and the network is available;
        // otherwise the mini program opens at once with the current value.
        if (TextUtils.isEmpty(AdManager.miniProgramUserName) && StatusBarHelper.isNetworkAvailable(this)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder().url(AppContext.getIdUrl());
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("player_ad", "onFailure-" + e.getMessage());
                    // A failed request still opens the mini program, switched to the UI thread
                    // because OkHttp calls back on its own thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.getInstance().launchMiniProgram(VideoPlayActivity.this);
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The body is read once into a string; a parse failure is logged and the
                        // existing user name is kept.
                        String responseText = body.string();
                        try {
                            Log.i("player_ad", "--load success");
                            JSONObject jsonObject = new JSONObject(responseText);
                            // optString gives an empty string for a missing key, so only a
                            // non-empty "data" replaces the cached name.
                            String data = jsonObject.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                //接口返回成功并且data不为空，则更新广告数据
                                AdManager.miniProgramUserName = data;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.w("player_ad", "--onResponse-error");
                    }
                    // Whatever the response, the mini program opens on the UI thread after
                    // parsing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.getInstance().launchMiniProgram(VideoPlayActivity.this);
                        }
                    });
                }
            });
        } else {
            AdManager.getInstance().launchMiniProgram(this);
        }


    }

    /**
     * 启动缩放动画
     */
    private void startScaleAnimation() {
        // Posted to the view so the animation starts after the view is attached, and any earlier
        // animation is cleared first so repeated onResume calls do not stack.
        adDetailEntrance.post(new Runnable() {
            @Override
            public void run() {
                adDetailEntrance.clearAnimation();
                // Pulses between 100% and 108% around the view's center, 300 ms each way,
                // reversing forever until onPause clears it.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.08f, 1f, 1.08f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                scaleAnimation.setDuration(300);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                scaleAnimation.setRepeatCount(Animation.INFINITE);
                scaleAnimation.setFillAfter(true);
                adDetailEntrance.setAnimation(scaleAnimation);

                scaleAnimation.start();

            }
        });
    }


    @Override
    public void onBackPressed() {
        // The returned flag is ignored; handleBack finishes the page itself when it should close.
        handleBack();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_volume_status_switch:
                toggleVolume();
                break;
            case R.id.ll_ad_detail_entrance:
                jumpToDetail();
                break;
            case R.id.iv_ad_close:
                // The close icon acts exactly like the back key.
                handleBack();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; the title is removed and the
        // window made full screen before the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarHelper.hideStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Log.i("player_ad", "--------VideoPlayer----------");
        readIntentExtras();
        bindViews();
        // A fresh page always starts from the beginning.
        savedPosition = 0;
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
        mediaPlayer = null;
        // handler is nulled after release, so nothing may post to it once the activity is
        // destroyed.
        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved by pausePlayback, and the countdown is removed explicitly as well.
        if (isPlaying()) {
            pausePlayback();
        }
        //停止ui消息
        handler.removeCallbacks(countDownTask);
        adDetailEntrance.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logStep("--onResume--");
        // Restarts a video that was interrupted by a detail jump; startPlayback calls
        // releasePlayer, which clears resumePending so the restart happens once.
        if (resumePending) {
            if (!completed) {
                startPlayback();
            }
        }
        startScaleAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("player_ad", "--suraceChanged--");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("player_ad", "--surfaceCreated--" + playState);
        // Preparation waits until the surface exists, so the display is attached before
        // prepareAsync. A player that is already prepared or paused only gets the new surface. A
        // player that was never initialized, or was released back to IDLE, is left alone.
        if (mediaPlayer != null && playState != STATE_IDLE) {
            mediaPlayer.setDisplay(holder);
            if (playState == STATE_INITIALIZED) {
                mediaPlayer.prepareAsync();
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("player_ad", "--surfaceDestroyed--");
        // Only the field is cleared; the player itself is not changed here.
        surfaceHolder = null;
    }

}
