/*
 * A collapsible in-game floating menu built on LinearLayout: a small icon that, when tapped,
 * slides away and is replaced by a panel of buttons for the community app, a ranking view, a
 * more-games view, a screenshot and collapsing the panel. Views and drawables are looked up by
 * resource name in the host package. This object is the click and touch listener for every button,
 * so onClick and onTouch tell buttons apart by identity. Switching between icon and panel is
 * chained through animation end listeners built lazily in initAnimation. A screenshot tap goes
 * through the AsyncScreenshot callback into cbSendBitmap, which saves a JPEG on a worker thread,
 * reports back through handler and may upload the image, depending on a stored setting and the
 * current network.
 */
package cn.egame.terminal.snsforgame.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.AsyncScreenshot;
import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.IResponse;
import cn.egame.terminal.snsforgame.tasks.UpdateIconTask;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.utils.ApnUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 游戏浮标控件，所有帮助菜单入口
 */

public class SnsFloatView extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener, AsyncScreenshot.ShotCallback {

    /** 点击菜单项截屏在游戏窗口上的上一次截图时间 */
    private static long mLastShotTime = 0;

    /** 截图操作最快的时间点击需时(1.5秒) */
    private static final long SHOT_DURATION = 1500;

    /** 浮标消息数最大值 */
    private static final int MAX_MSG_NUMBER = 99;

    /**
     * 浮标控件
     */
    public View egameFloatView;
    /**
     * The expanded button panel. The animation end listeners and onClick's fallback branch always
     * set it to the opposite visibility of egameFloatView.
     */
    private View egameFloatSpreadView;
    private View egameFloatBtnCommunityView;
    private View egameFloatBtnRankingView;
    private View egameFloatBtnMoreGameView;
    /**
     * Starts GONE from initEvent and becomes visible only through setScreenshotCallback.
     */
    private View egameFloatBtnScreenshotGameView;
    private View egameFloatBtnRetractingView;

    /**
     * Message badge; only setMsgNumber writes its text and visibility.
     */
    private TextView egameFloatMsgNumberView;

    /**
     * Icon animations, built once by initAnimation. Each set combines a fade with a horizontal
     * slide of the icon's width, and runs for 100 ms.
     */
    private AnimationSet floatViewInAnimation;
    private TranslateAnimation floatViewInTranAnimation;
    private AlphaAnimation floatViewInAlphaAnimation;
    private AnimationSet floatViewOutAnimation;
    private TranslateAnimation floatViewOutTranAnimation;
    private AlphaAnimation floatViewOutAlphaAnimation;

    /**
     * Panel counterparts of the icon animations, running for 300 ms. The panel's out-animation
     * listener starts floatViewInTranAnimation on its own, not floatViewInAnimation.
     */
    private AnimationSet floatSpreadViewInAnimation;
    private TranslateAnimation floatSpreadViewInTranAnimation;
    private AlphaAnimation floatSpreadViewInAlphaAnimation;
    private AnimationSet floatSpreadViewOutAnimation;
    private TranslateAnimation floatSpreadViewOutTranAnimation;
    private AlphaAnimation floatSpreadViewOutAlphaAnimation;

    /** 截图操作 */
    private AsyncScreenshot screenshot;
    /** 截图同步任务 */
    private UpdateIconTask uploadTask;

    /**
     * Used for toasts, preferences, network checks and the upload task.
     */
    private Context context;
    /**
     * Non-null only when the Activity constructor was used; dispatchKeyEvent is its only reader.
     */
    private Activity activity;

    /**
     * Created on the thread that builds the view, so saveFile can run on a worker thread and still
     * show its toasts here. what 0 means the save succeeded (obj is the saved file's path) and what
     * 1 means it failed. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                EgameSnsViewUtils.showToast(getContext(), "截图成功，已保存至本地相册");
                // The media scanner is asked to scan the new JPEG so the gallery shows it.
                MediaScannerConnection.scanFile(context, new String[] { (String) msg.obj }, null, null);
                break;
            case 1:
                EgameSnsViewUtils.showToast(getContext(), "截图失败");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Delegates with no attributes, so activity stays null and dispatchKeyEvent can only consume
     * back and search keys.
     */
    public SnsFloatView(Context context) {
        this(context, null);
    }

    /**
     * initView must run before initEvent, because initEvent dereferences every view field that
     * initView fills.
     */
    public SnsFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(false);
        initEvent();
    }

    /**
     * Java picks this overload at compile time only when the argument's static type is Activity; a
     * Context-typed argument goes to the other constructor and leaves activity null.
     */
    public SnsFloatView(Activity context) {
        super(context);
        this.context = context;
        this.activity = context;
        initView(false);
        initEvent();
    }

    /**
     * 设置截屏回调函数
     * 
     * @param screenshot
     */
    public void setScreenshotCallback(AsyncScreenshot screenshot) {
        // Read when the screenshot button is clicked. A null argument leaves the button's
        // visibility unchanged, so one shown by an earlier call stays visible and its clicks then
        // show the failure toast.
        this.screenshot = screenshot;
        // 可以异步获得屏幕截图,显示截屏浮标
        if (null != screenshot) {
            egameFloatBtnScreenshotGameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否显示排行榜
     * 
     * @param isShowRank
     */
    public void showRank(boolean isShowRank) {
        // Only ever hides the button; passing true leaves it as it is, so a ranking button hidden
        // earlier stays hidden.
        if (!isShowRank)
            egameFloatBtnRankingView.setVisibility(View.GONE);
    }

    /**
     * 初始化浮标控件
     * 
     * @param userDefined
     *            true将"egame_float_retracting"布局直接填充到本控件中,
     *            false将其填充为独立的view后再添加到本控件
     */
    private void initView(boolean userDefined) {
        // Both constructors pass false, so the else branch builds the view.
        if (userDefined) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Resolving by name means the layout and ids must exist in the host package. A missing
            // name gives id 0, findViewById returns null, and initEvent then fails on that field.
            inflater.inflate(getResources().getIdentifier(
                    "egame_float_retracting", "layout",
                    getContext().getPackageName()), this);

            egameFloatView = findViewById(getResources().getIdentifier(
                    "egame_float", "id", getContext().getPackageName()));
            egameFloatSpreadView = findViewById(getResources().getIdentifier(
                    "egame_float_spread", "id", getContext().getPackageName()));
            egameFloatBtnCommunityView = findViewById(getResources()
                    .getIdentifier("egame_float_btn_community", "id",
                            getContext().getPackageName()));
            egameFloatBtnRankingView = findViewById(getResources()
                    .getIdentifier("egame_float_btn_ranking", "id",
                            getContext().getPackageName()));
            egameFloatBtnMoreGameView = findViewById(getResources()
                    .getIdentifier("egame_float_btn_more_game", "id",
                            getContext().getPackageName()));
            egameFloatBtnScreenshotGameView = findViewById(getResources()
                    .getIdentifier("egame_float_btn_screenshot", "id",
                            getContext().getPackageName()));
            egameFloatBtnRetractingView = findViewById(getResources()
                    .getIdentifier("egame_float_btn_retracting", "id",
                            getContext().getPackageName()));
            egameFloatMsgNumberView = (TextView) findViewById(getResources()
                    .getIdentifier("egame_float_txt_msg_number", "id",
                            getContext().getPackageName()));
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout root's own layout_ attributes; addView
            // below gives the tree this LinearLayout's default parameters instead.
            View view = inflater.inflate(getResources().getIdentifier(
                    "egame_float_retracting", "layout",
                    getContext().getPackageName()), null);

            // The tree has no parent yet, so the lookups search the inflated view directly rather
            // than going through this layout.
            egameFloatView = view.findViewById(getResources().getIdentifier(
                    "egame_float", "id", getContext().getPackageName()));
            egameFloatSpreadView = view.findViewById(getResources()
                    .getIdentifier("egame_float_spread", "id",
                            getContext().getPackageName()));
            egameFloatBtnCommunityView = view.findViewById(getResources()
                    .getIdentifier("egame_float_btn_community", "id",
                            getContext().getPackageName()));
            egameFloatBtnRankingView = view.findViewById(getResources()
                    .getIdentifier("egame_float_btn_ranking", "id",
                            getContext().getPackageName()));
            egameFloatBtnMoreGameView = view.findViewById(getResources()
                    .getIdentifier("egame_float_btn_more_game", "id",
                            getContext().getPackageName()));
            egameFloatBtnScreenshotGameView = view
                    .findViewById(getResources().getIdentifier(
                            "egame_float_btn_screenshot", "id",
                            getContext().getPackageName()));
            egameFloatBtnRetractingView = view.findViewById(getResources()
                    .getIdentifier("egame_float_btn_retracting", "id",
                            getContext().getPackageName()));
            egameFloatMsgNumberView = (TextView) view.findViewById(getResources()
                    .getIdentifier("egame_float_txt_msg_number", "id",
                            getContext().getPackageName()));
            // Attaches the inflated tree as this layout's only child.
            addView(view);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // One shared listener object serves all six views, so each handler branches on which view
        // fired.
        egameFloatView.setOnClickListener(this);
        egameFloatBtnCommunityView.setOnClickListener(this);
        egameFloatBtnRankingView.setOnClickListener(this);
        egameFloatBtnMoreGameView.setOnClickListener(this);
        egameFloatBtnScreenshotGameView.setOnClickListener(this);
        egameFloatBtnRetractingView.setOnClickListener(this);

        // onTouch returns false, so registering a touch listener does not stop the click that
        // follows.
        egameFloatView.setOnTouchListener(this);
        egameFloatBtnCommunityView.setOnTouchListener(this);
        egameFloatBtnRankingView.setOnTouchListener(this);
        egameFloatBtnMoreGameView.setOnTouchListener(this);
        egameFloatBtnScreenshotGameView.setOnTouchListener(this);
        egameFloatBtnRetractingView.setOnTouchListener(this);

        // Hidden by default until setScreenshotCallback receives a non-null AsyncScreenshot.
        egameFloatBtnScreenshotGameView.setVisibility(View.GONE);
    }

    /**
     * Opening runs the icon's out animation, whose end listener shows the panel and slides it in.
     * The ranking, more-games and collapse branches start the panel's out animation. Its end
     * listener restores the icon and starts floatViewInTranAnimation. Each of those branches first
     * installs its own listener on that translation, so its action runs only after the icon has
     * slid back in.
     */
    public void onClick(View v) {
        if (v == egameFloatView) {
            // Builds the animations on the first open, using the widths the views have by then.
            // The panel branches below use the animation fields directly and depend on this call
            // having run.
            initAnimation();

            // The icon slides out and fades over 100 ms. The panel only appears when this set's
            // end listener runs.
            egameFloatView.startAnimation(floatViewOutAnimation);
        } else if (v == egameFloatBtnCommunityView) {
            EgameSnsUtils.startSnsAppNormal(context);
        } else if (v == egameFloatBtnRankingView) {
            // The panel slides out first; the ranking view opens only when the icon's returning
            // translation ends.
            egameFloatSpreadView.startAnimation(floatSpreadViewOutAnimation);
            // setAnimationListener replaces the previous listener, so whichever panel button was
            // tapped last decides what happens when the icon finishes sliding in.
            floatViewInTranAnimation
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // getContext() must be an Activity. The ranking view is attached
                            // through the decor view of that activity's window.
                            EgameSns.showRankView(((Activity) getContext())
                                    .getWindow().getDecorView());
                        }
                    });
        } else if (v == egameFloatBtnMoreGameView) {
            egameFloatSpreadView.startAnimation(floatSpreadViewOutAnimation);
            floatViewInTranAnimation
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Same chain as the ranking branch, but it opens the more-games view
                            // through the window's decor view once the icon is back.
                            EgameSns.showMoreGameView(((Activity) getContext())
                                    .getWindow().getDecorView());

                        }
                    });
        } else if (v == egameFloatBtnScreenshotGameView) {
            try {
                // Without a screenshot source there is nothing to capture, so only the failure
                // toast is shown.
                if (screenshot == null) {
                    EgameSnsViewUtils.showToast(getContext(),
                            "无法获取当前游戏窗口，截图失败");
                } else {
                    // A shot is allowed on the first tap or when more than 1.5 s have passed.
                    // Example: a shot at 1000 ms, a tap at 2000 ms is refused (1000 ≤ 1500), and a
                    // tap at 3600 ms is allowed (1600 > 1500).
                    if (mLastShotTime == 0
                            || System.currentTimeMillis() - mLastShotTime > SHOT_DURATION) {
                        // Capture is asynchronous; the result comes back through cbSendBitmap with
                        // this view as the callback.
                        screenshot.notifyScreenshot(this);
                    } else
                        EgameSnsViewUtils.showToast(getContext(), "操作不要过快哦~");

                    // The time is stored even for a refused tap, so rapid taps keep pushing the
                    // next allowed shot back. The field is static, so every instance shares this
                    // throttle.
                    mLastShotTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
            }
        } else if (v == egameFloatBtnRetractingView) {
            egameFloatSpreadView.startAnimation(floatSpreadViewOutAnimation);
            // An empty listener replaces any pending ranking or more-games action, so collapsing
            // only brings the icon back.
            floatViewInTranAnimation
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
        } else {
            // Any other view resets the display to icon-shown, panel-hidden at once, with no
            // animation.
            initAnimation();

            egameFloatView.setVisibility(View.VISIBLE);
            egameFloatSpreadView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the worker thread from cbSendBitmap, so all feedback goes through handler. Writes
     * the bitmap as a quality-100 JPEG into the screenshot directory and posts its path for the
     * success toast and media scan. It then reads the stored setting to decide whether to upload
     * the same bitmap.
     */
    private void saveFile(Bitmap bm, String fileName) {
        BufferedOutputStream os = null;
        try {
            File dirFile = new File(EgameSnsFinalUtils.SNS_PLATFORM_SCREENTSHOT_PATH);
            // mkdirs also creates missing parents. If the directory still cannot be made, opening
            // the stream below throws, and the catch posts code 1.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // The name is joined by plain concatenation, so the directory constant must end with a
            // separator for the file to land inside that directory.
            File myCaptureFile = new File(EgameSnsFinalUtils.SNS_PLATFORM_SCREENTSHOT_PATH
                    + fileName);
            // On an existing file createNewFile returns false and the stream below truncates it.
            // Names are millisecond timestamps, so a clash needs two saves in the same
            // millisecond.
            myCaptureFile.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Quality 100 is the top of compress's 0–100 range. The stream is flushed before the
            // success message so the file is complete when the media scanner reads it.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            // Success is posted before any upload decision, so the local-save toast does not wait
            // on the network.
            handler.sendMessage(handler.obtainMessage(0, myCaptureFile.getAbsolutePath()));

            // Setting 0 uploads only on Wi-Fi, 1 only on a mobile connection, and 2 on any
            // connection that checkNetWorkStatus reports; any other value never uploads. Each
            // comparison reads the setting again.
            if (PreferenceStorage.readScreenShotSettting(context) == 0) {
                if (ApnUtils.isWifiConnected(context)) {
                    startUpload(bm,
                            EgameSnsFinalUtils.SNS_PLATFORM_SCREENTSHOT_PATH
                            + fileName);
                }
            } else if (PreferenceStorage.readScreenShotSettting(context) == 1) {
                if (ApnUtils.isMobileConnected(context)) {
                    startUpload(bm,
                            EgameSnsFinalUtils.SNS_PLATFORM_SCREENTSHOT_PATH
                            + fileName);
                }
            } else if (PreferenceStorage.readScreenShotSettting(context) == 2) {
                if (ApnUtils.checkNetWorkStatus(context)) {
                    startUpload(bm,
                            EgameSnsFinalUtils.SNS_PLATFORM_SCREENTSHOT_PATH
                            + fileName);
                }
            } else {
                PreferenceStorage.readScreenShotSettting(context);
            }
        } catch (Exception e) {
            // Any exception from writing or from the upload decision posts code 1, and its message
            // is logged through Trace.
            handler.sendEmptyMessage(1);
            Trace.lazy(e.getLocalizedMessage());
        } finally {
            // Closing in finally releases the file on both paths. A failing close posts nothing,
            // because the outcome was already reported.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 扫描接收器
     */
    public class ScanSdReceiver extends BroadcastReceiver {
        /**
         * Holds the audio row counts taken when the media scanner starts and finishes. These are
         * instance fields, so both broadcasts must reach the same receiver; a finish broadcast
         * without a prior start finds ad still null.
         */
        private int startCount;
        private int endCount;
        private int count;
        private AlertDialog.Builder builder = null;
        private AlertDialog ad = null;

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            // Counts rows in the external audio table before the scan and shows a progress dialog
            // until the finish broadcast arrives.
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                ContentResolver cr = context.getContentResolver();
                Cursor c = cr.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DISPLAY_NAME }, null, null, null);
                // The cursor is read only for its row count and closed right away.
                startCount = c.getCount();
                c.close();
                // Prints count, which at this point still holds the previous run's difference (0
                // before any finish).
                System.out.println("count:" + count);
                builder = new AlertDialog.Builder(context);
                builder.setMessage("正在扫描存储卡...");
                ad = builder.create();
                ad.show();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                ContentResolver cr = context.getContentResolver();
                Cursor c = cr.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DISPLAY_NAME }, null, null, null);
                endCount = c.getCount();
                c.close();
                // Example: 40 rows before and 43 after gives 3, shown as "共增加3首歌曲". 43 before and
                // 40 after gives -3, and the toast shows the negated 3 as a decrease. A difference
                // of 0 takes the increase message.
                count = endCount - startCount;

                // Dismisses the dialog created for the same scan.
                ad.cancel();

                if (count >= 0)
                    Toast.makeText(context, "共增加" + count + "首歌曲",
                            Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "共减少" + (-count) + "首歌曲",
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Casts context to Activity, so the view must have been given an Activity as its context. The
     * task receives the bitmap and the upload URL. Its response shows the synced toast for result
     * code 0 and the network-error toast for any other code. uploadTask keeps only the most recent
     * task.
     */
    private void startUpload(Bitmap bitmap, String file) {
        uploadTask = new UpdateIconTask((Activity) context, new IResponse() {
            @Override
            public void response(ArrayList<IData> resultList, int resultCode,
                    Object... objects) {
                if (resultCode == 0) {
                    Toast.makeText(context, "截图同步保存至社区个人主页“截图相册”中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "网络异常,上传截图失败了~", Toast.LENGTH_SHORT).show();
                }
            }
        }, bitmap, UrlConfig.getImageUploadUrl());
        // Passed in order: access token, game id as text, three fixed codes, then the local file
        // path. UpdateIconTask receives them positionally, so the order must match what it
        // expects.
        uploadTask.execute(EgameSns.accessToken,
                String.valueOf(EgameSns.gameId),
                "1", "105",
                "203", file);
    }

    /**
     * 获取当前屏幕的截图
     * 
     * @param activity
     * @return Bitmap
     */
    public Bitmap getScreenshot(Activity activity) {
        // Forces the window's decor view to the full display size and reads its drawing cache.
        // That cache bitmap belongs to the view, so it is copied into a bitmap the caller can
        // keep. Any exception is logged and null is returned.
        Bitmap bmp = null;
        try {
            View view = activity.getWindow().getDecorView();

            // 使 view 按屏幕尺寸重新布局
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Display.getWidth and getHeight give the display size in pixels, so the copy matches
            // the whole screen rather than the view's last layout.
            view.layout(0, 0, display.getWidth(), display.getHeight());

            view.setDrawingCacheEnabled(true);
            bmp = view.getDrawingCache();
            // If the cache is null, for example on a zero-size view, createBitmap throws and the
            // method returns null through the catch.
            return Bitmap.createBitmap(bmp);
        } catch (Exception e) {
            Trace.lazy(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Draws the decor view at its current size into a fresh bitmap instead of using the drawing
     * cache. EXACTLY specs with the present width and height keep measure and layout from changing
     * the size. A view not yet laid out has width 0; createBitmap throws for that, so the result
     * is null.
     */
    public Bitmap getBitmapFromView(Activity activity) {
        Bitmap bmp = null;
        try {
            View view = activity.getWindow().getDecorView();

            int width = view.getWidth();
            int height = view.getHeight();

            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);

            view.measure(widthMeasureSpec, heightMeasureSpec);

            view.layout(0, 0, width, height);

            // ARGB_8888 stores 4 bytes per pixel, so a 1280×720 view needs 3,686,400 bytes.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
        } catch (Exception e) {
            Trace.lazy(e.getLocalizedMessage());
            bmp = null;
        }

        return bmp;
    }

    /**
     * Each group is built only while its field is null, so slide distances come from the widths at
     * the first call and later size changes are not picked up. Icon animations last 100 ms and
     * panel animations 300 ms.
     */
    private void initAnimation() {
        if (floatViewInAnimation == null) {
            floatViewInAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            floatViewInAlphaAnimation.setDuration(100);
            floatViewInAlphaAnimation.setRepeatMode(Animation.REVERSE);

            // Starts one icon width to the left: a 96 px icon slides from x −96 to 0 while fading
            // in. A width of 0 at the first call gives a fade with no slide.
            floatViewInTranAnimation = new TranslateAnimation(-egameFloatView.getWidth(), 0.0f, 0.0f,
                    0.0f);
            floatViewInTranAnimation.setDuration(100);
            floatViewInTranAnimation.setRepeatMode(Animation.REVERSE);

            // true makes both children share the set's interpolator, so the fade and the slide
            // move in step.
            floatViewInAnimation = new AnimationSet(true);
            floatViewInAnimation.setDuration(100);
            floatViewInAnimation.setRepeatMode(Animation.REVERSE);
            floatViewInAnimation.addAnimation(floatViewInAlphaAnimation);
            floatViewInAnimation.addAnimation(floatViewInTranAnimation);
        }

        if (floatViewOutAnimation == null) {
            floatViewOutTranAnimation = new TranslateAnimation(0.0f, -egameFloatView.getWidth(), 0.0f,
                    0.0f);
            floatViewOutTranAnimation.setDuration(100);
            floatViewOutTranAnimation.setRepeatMode(Animation.REVERSE);

            floatViewOutAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            floatViewOutAlphaAnimation.setDuration(100);
            floatViewOutAlphaAnimation.setRepeatMode(Animation.REVERSE);

            floatViewOutAnimation = new AnimationSet(true);
            floatViewOutAnimation.setDuration(100);
            floatViewOutAnimation.setRepeatMode(Animation.REVERSE);
            floatViewOutAnimation.addAnimation(floatViewOutAlphaAnimation);
            floatViewOutAnimation.addAnimation(floatViewOutTranAnimation);

            // Continues the opening sequence: once the icon has left, it is made GONE and the
            // panel is shown and slid in.
            floatViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    egameFloatView.setVisibility(View.GONE);
                    egameFloatSpreadView.setVisibility(View.VISIBLE);
                    egameFloatSpreadView.startAnimation(floatSpreadViewInAnimation);
                }
            });
        }

        if (floatSpreadViewInAnimation == null) {
            floatSpreadViewInAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            floatSpreadViewInAlphaAnimation.setDuration(300);
            floatSpreadViewInAlphaAnimation.setRepeatMode(Animation.REVERSE);

            // Slides the panel in from one panel width to the left, using the width measured at
            // the first initAnimation call.
            floatSpreadViewInTranAnimation = new TranslateAnimation(-egameFloatSpreadView.getWidth(), 0.0f, 0.0f,
                    0.0f);
            floatSpreadViewInTranAnimation.setDuration(300);
            floatSpreadViewInTranAnimation.setRepeatMode(Animation.REVERSE);

            floatSpreadViewInAnimation = new AnimationSet(true);
            floatSpreadViewInAnimation.setDuration(300);
            floatSpreadViewInAnimation.setRepeatMode(Animation.REVERSE);
            floatSpreadViewInAnimation.addAnimation(floatSpreadViewInAlphaAnimation);
            floatSpreadViewInAnimation.addAnimation(floatSpreadViewInTranAnimation);
        }

        if (floatSpreadViewOutAnimation == null) {
            floatSpreadViewOutAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            floatSpreadViewOutAlphaAnimation.setDuration(300);
            floatSpreadViewOutAlphaAnimation.setRepeatMode(Animation.REVERSE);

            floatSpreadViewOutTranAnimation = new TranslateAnimation(0.0f, -egameFloatSpreadView.getWidth(), 0.0f,
                    0.0f);
            floatSpreadViewOutTranAnimation.setDuration(300);
            floatSpreadViewOutTranAnimation.setRepeatMode(Animation.REVERSE);

            floatSpreadViewOutAnimation = new AnimationSet(true);
            floatSpreadViewOutAnimation.setDuration(300);
            floatSpreadViewOutAnimation.setRepeatMode(Animation.REVERSE);
            floatSpreadViewOutAnimation.addAnimation(floatSpreadViewOutAlphaAnimation);
            floatSpreadViewOutAnimation.addAnimation(floatSpreadViewOutTranAnimation);

            // Continues the closing sequence: once the panel is out, the icon is shown again and
            // only its translation runs. That translation's listener comes from whichever onClick
            // branch started this animation.
            floatSpreadViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    egameFloatView.setVisibility(View.VISIBLE);
                    egameFloatSpreadView.setVisibility(View.GONE);

                    // The translation is started directly, not floatViewInAnimation, so the
                    // listener onClick placed on floatViewInTranAnimation is the one that fires.
                    egameFloatView.startAnimation(floatViewInTranAnimation);
                }
            });
        }
    }

    /**
     * Swaps each button's background to its _press drawable on ACTION_DOWN and back to its _normal
     * drawable on ACTION_UP, both looked up by name. Returning false leaves the event to the view,
     * so onClick still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (v == egameFloatView) {
                egameFloatView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_retracting_press",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnCommunityView) {
                egameFloatBtnCommunityView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_community_press",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnRankingView) {
                egameFloatBtnRankingView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_ranking_press",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnMoreGameView) {
                egameFloatBtnMoreGameView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_more_game_press",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnScreenshotGameView) {
                egameFloatBtnScreenshotGameView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_screenshot_press",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnRetractingView) {
                egameFloatBtnRetractingView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_retracting_press",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            }
            break;
        // Moves keep whatever background ACTION_DOWN set. Only ACTION_UP restores the normal
        // drawable.
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            if (v == egameFloatView) {
                egameFloatView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_retracting_normal",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnCommunityView) {
                egameFloatBtnCommunityView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_community_normal",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnRankingView) {
                egameFloatBtnRankingView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_ranking_normal",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnMoreGameView) {
                egameFloatBtnMoreGameView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_more_game_normal",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnScreenshotGameView) {
                egameFloatBtnScreenshotGameView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_screenshot_normal",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            } else if (v == egameFloatBtnRetractingView) {
                egameFloatBtnRetractingView
                        .setBackgroundResource(getResources()
                                .getIdentifier(
                                        "egame_float_btn_retracting_normal",
                                        "drawable",
                                        getContext()
                                        .getPackageName()));
            }
            break;
        }
        return false;
    }

    /**
     * 重写dispatchKeyEvent方法 按下search键或者back键时结束当前Activity并退出进程
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of back or search arrive here. The first one that finds a
        // live activity finishes it, and System.exit(0) ends the whole process. With no activity,
        // or one already finishing, the key is still consumed by returning true and goes no
        // further.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                System.exit(0);
            }
        } else
            return super.dispatchKeyEvent(event);

        return true;
    }

    public void setMsgNumber(int msgNumber) {
        // Clamps into 0–99: 150 shows "99", and −3 becomes 0, which hides the badge.
        if (msgNumber < 0) msgNumber = 0;
        else if (msgNumber > MAX_MSG_NUMBER) msgNumber = MAX_MSG_NUMBER;

        egameFloatMsgNumberView.setText("" + msgNumber);
        // INVISIBLE keeps the badge's layout space, so hiding a zero count does not shift the
        // icon.
        if (msgNumber == 0)
            egameFloatMsgNumberView.setVisibility(View.INVISIBLE);
        else
            egameFloatMsgNumberView.setVisibility(View.VISIBLE);
    }

    @Override
    public void cbSendBitmap(final Bitmap bitmap) {
        // Called by AsyncScreenshot with the captured image. Each non-null bitmap gets its own
        // thread, so the JPEG write stays off the calling thread. For a null bitmap, the error
        // toast is shown directly on the calling thread.
        if (null != bitmap) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The file name is the current time in milliseconds plus ".jpg", which
                    // saveFile appends to the screenshot directory.
                    saveFile(bitmap, String.valueOf(System.currentTimeMillis()) + ".jpg");
                }
            }).start();
        } else {
            EgameSnsViewUtils.showToast(getContext(), "截图出现异常");
        }
    }
}
