/*
 * Exercises the SDK's floating button and menu, the in-SDK web page bridge and APK downloads under
 * Robolectric against StandInServer. Tests take game start, init and login from SdkTestSupport.
 * Most log player01 in first, and the listeners set in login collect logout and authentication
 * callbacks in heard. The floating view is found among the window manager's views, and touch
 * events are dispatched to it directly. Web tests build SDKActivity with the extras a menu click
 * sends and call the page's bridge, clients and download listener. Download tests point external
 * storage at one shared temp directory and give ApkDownLoadManager a main-looper handler.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.download.ApkDownLoadManager;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.*;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.widget.WaitingDialog;
import com.daldara.game.sdk.widget.floating.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingWebTest extends SdkTestSupport {

    /**
     * Logout and authentication results as "code message", in arrival order; the page bridge test
     * checks the whole list at its end.
     */
    private final List<String> heard = new ArrayList<>();
    private static final String APK_URL = StandInServer.USER_URL + "/download/game.apk";

    @After
    public void unpay() {
        // Alipay's paid flag is static, so it is reset after each test to keep a paid state out of
        // the next one.
        Alipay.setPaid(false);
    }

    private static int id(String name) {
        return UtilResources.getId(name);
    }

    @Override
    protected void initGame() throws Exception {
        // Overlay permission is granted before init; tests that need it denied switch it off
        // afterwards.
        ShadowSettings.setCanDrawOverlays(true);
        super.initGame();
    }

    /** Init, then log player01 in through the SDK's login form. */
    private void loginGame() throws Exception {
        initGame();
        login();
    }

    private void login() throws Exception {
        // Both listeners are registered before login so every later logout or authentication
        // result lands in heard.
        SdkManager.defaultSDK().setOnLogoutListener((code, msg) -> heard.add(code + " " + msg));
        SdkManager.defaultSDK().setOnAuthenticationListener(game, (code, msg) -> heard.add(code + " " + msg));
        loginPlayer01();
    }

    private FloatingView floatingView() {
        // The button is a window added through the window manager, not a child of the activity's
        // views, so it is looked up in the shadow window manager; null means no such window
        // exists.
        ShadowWindowManagerImpl wm = Shadow.extract(application().getSystemService(Context.WINDOW_SERVICE));
        return (FloatingView) wm.getViews().stream().filter(v -> v instanceof FloatingView).findFirst().orElse(null);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the trailing 0 is the meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the button from (10, 200) to x and lets go; returns its x once the snap ended. */
    private int drag(FloatingView v, float x) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 200);
        touch(v, MotionEvent.ACTION_MOVE, x / 2, 210);
        touch(v, MotionEvent.ACTION_MOVE, x, 220);
        touch(v, MotionEvent.ACTION_UP, x, 220);
        // Half a second of main-looper time lets the snap finish before x is read from the
        // window's layout params.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((WindowManager.LayoutParams) v.getLayoutParams()).x;
    }

    /**
     * A down and an up at the same point; the popup it opens, if any, is the latest one the
     * application recorded.
     */
    private PopupWindow tap(FloatingView v, float x) {
        touch(v, MotionEvent.ACTION_DOWN, x, 220);
        touch(v, MotionEvent.ACTION_UP, x, 220);
        return shadowOf(application()).getLatestPopupWindow();
    }

    @Test
    public void floatButtonShowsAfterLoginOnlyAndFollowsHidePauseResume() throws Exception {
        // Before login, pressing float adds no window. After login it does, pause removes it and
        // resume restores it, but once hideFloatingButton has run a pause and resume leaves it
        // gone.
        initGame();
        click("float");
        assertNull(floatingView());
        login();
        click("float");
        assertNotNull(floatingView());
        controller.pause();
        assertNull(floatingView());
        controller.resume();
        assertNotNull(floatingView());
        SdkManager.defaultSDK().hideFloatingButton();
        assertNull(floatingView());
        controller.pause().resume();
        assertNull(floatingView());
    }

    @Test
    public void dragSnapsToNearestEdgeAndTapOpensMenuOnThatSide() throws Exception {
        loginGame();
        // The first item's icon points at a path the server does not serve, which drives the
        // placeholder check below.
        LoginDataContainer.getInstance().getFloatingItemList().get(0).setIcon(StandInServer.USER_URL + "/img/missing.png");
        click("float");
        FloatingView button = floatingView();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        // The button snaps to the nearer edge: on a 480-pixel screen, letting go at 192 lands at x
        // 0 and letting go at 288 lands at 480.
        assertEquals(0, drag(button, width * 0.4f));
        assertEquals(width, drag(button, width * 0.6f));

        // right edge: the menu opens to the left of the button, the first time already
        PopupWindow menu = tap(button, width - 20);
        assertTrue(menu.isShowing());
        View bar = menu.getContentView();
        // x is counted from the button's window: the bar ends 49 dp past the button's left edge
        int menuX = ((WindowManager.LayoutParams) bar.getRootView().getLayoutParams()).x;
        assertTrue(menuX < 0);
        // With a bar 200 pixels wide, for example, menuX must be -151.
        assertEquals(49, menuX + bar.getMeasuredWidth());

        // icons: the served one as a picture, the one the server lacks as the placeholder
        ViewGroup items = (ViewGroup) ((ViewGroup) bar).getChildAt(0);
        assertEquals(2, items.getChildCount());
        ImageView giftIcon = items.getChildAt(1).findViewById(id("ll_ivIcon"));
        // The served icon loads asynchronously, so the test waits for a BitmapDrawable. The failed
        // one gets a second of looper time before its resource id is compared with the
        // placeholder's.
        waitFor(() -> giftIcon.getDrawable() instanceof BitmapDrawable);
        ImageView badIcon = items.getChildAt(0).findViewById(id("ll_ivIcon"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(UtilResources.getDrawableId("floating_menu_def_icon"), shadowOf(badIcon.getDrawable()).getCreatedFromResId());

        // the gift item has a new-message dot; tapping it opens its page and clears the dot
        View dot = items.getChildAt(1).findViewById(id("ll_viewNewMsgTips"));
        assertEquals(View.VISIBLE, dot.getVisibility());
        items.getChildAt(1).findViewById(id("ll_itemContainer")).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        // The item click sends position 4 and item 1's link URL, the same extras openPage builds
        // below.
        assertEquals(4, page.getIntExtra("KEY_POSITION", 0));
        assertEquals(LoginDataContainer.getInstance().getFloatingItemList().get(1).getLinkUrl(),
                page.getStringExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL));
        // The same click hides the dot and dismisses the menu.
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(menu.isShowing());
    }

    @Test
    public void missingOverlayPermissionShowsDialogWithCancelAndSettings() throws Exception {
        loginGame();
        click("float");
        // After the button shows, UtilSharedPreferences' day float-permission flag must read true.
        assertTrue(UtilSharedPreferences.getInstance(game).getDayFloatPermissionShow());
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays denied, the check shows a FloatingDialog; Cancel closes it and starts no
        // activity.
        FloatWindowPermission.getInstance().checkFloatWindowPermission(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatingDialog && dialog.isShowing());
        dialog.findViewById(id("btn_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());

        FloatWindowPermission.getInstance().checkFloatWindowPermission(game);
        dialog = ShadowDialog.getLatestDialog();
        // Settings closes the dialog and opens the overlay-permission screen for this package,
        // passed as a package: URI.
        dialog.findViewById(id("btn_setting")).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }

    @Test
    public void secondOverlayCheckOnTheSameActivityShowsNoSecondDialog() throws Exception {
        initGame();
        ShadowSettings.setCanDrawOverlays(false);
        FloatWindowPermission.getInstance().checkFloatWindowPermission(game);
        Dialog first = ShadowDialog.getLatestDialog();
        // A second check while the first dialog is up must leave that dialog as the latest, so no
        // new one was shown.
        FloatWindowPermission.getInstance().checkFloatWindowPermission(game);
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    /** A web page opened as the floating menu opens it. */
    private Activity openPage(String url) {
        // Position 4 with a web URL is what a menu item click sends, so the page starts as it
        // would from the menu.
        Intent intent = new Intent(game, SDKActivity.class).putExtra("KEY_POSITION", 4)
                .putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, url);
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    private static CommonWebView webView(Activity page) {
        // The CommonWebView is the first child of the activity's content frame.
        return (CommonWebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pageBridgeLogoutAuthPasswordPayCopyAndBack() throws Exception {
        loginGame();
        String home = LoginDataContainer.getInstance().getFloatingItemList().get(0).getLinkUrl();
        Activity page = openPage(home);
        CommonWebView web = webView(page);
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        // js calls a bridge method by name. Codes 250 and 252 reach the authentication listener as
        // 250 and 251, as the final check on heard shows.
        js(web, "identityAuthenticationCallBack", 250);
        js(web, "identityAuthenticationCallBack", 252);
        js(web, "onPwdChange", "player01", "newpass1");
        String deviceId = Utils.getInstance().getDeviceId(game);
        // The new password must be stored encoded with the device id, both in UserCookies and in
        // this game's login history, and decoding either must give newpass1.
        assertEquals("newpass1", new MD5Decode().authcodeDecode(UserCookies.getInstance(game).getPwd(), deviceId));
        assertEquals("newpass1", new MD5Decode().authcodeDecode(
                new LoginHistoryService(game).findByAccountGame("player01", StandInServer.GAME_NAME).getPassword(), deviceId));

        js(web, "androidAliPay", "60钻石", "6", "order1");
        // Unpaid, the bridge answers by loading payFail with the order id. After Alipay is marked
        // paid, order2 must get paySuccess.
        waitFor(() -> "javascript: payFail(\"order1\")".equals(shadowOf(web).getLastLoadedUrl()));
        Alipay.setPaid(true);
        js(web, "androidAliPay", "60钻石", "6", "order2");
        waitFor(() -> "javascript: paySuccess(\"order2\")".equals(shadowOf(web).getLastLoadedUrl()));
        js(web, "haveWeChat");
        // haveWeChat answers at once by loading a script, so no wait is needed before reading the
        // last URL.
        assertEquals("javascript: haveWeChat(2)", shadowOf(web).getLastLoadedUrl());
        js(web, "copyText", "GIFT-123");
        ClipData clip = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // copyText puts the text on the clipboard and confirms with a toast.
        assertEquals("GIFT-123", clip.getItemAt(0).getText().toString());
        assertEquals("内容复制成功", ShadowToast.getTextOfLatestToast());

        // Back: history first, then the home URL closes the page (the page moves as a click would)
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory(StandInServer.USER_URL + "/page/gift");
        // webGoBack steps back from the gift entry to home.
        js(web, "webGoBack");
        assertEquals(home, web.getUrl());
        shadowOf(web).pushEntryToHistory(StandInServer.USER_URL + "/page/gift");
        // With gift on top, the first Back goes back in history and keeps the page open; the
        // second, at the home URL, finishes it.
        back(web);
        assertFalse(page.isFinishing());
        back(web);
        assertTrue(page.isFinishing());
        // a page opened on its own closes on Back too
        Activity gift = openPage(StandInServer.USER_URL + "/page/gift");
        back(webView(gift));
        assertTrue(gift.isFinishing());
        // Each of these three bridge calls finishes the page. Together they produce the two 215
        // logout entries in heard and leave UserCookies logged out.
        for (String close : new String[] {"exitWebView", "userExit", "changeAccount"}) {
            page = openPage(home);
            js(webView(page), close);
            assertTrue(page.isFinishing());
        }
        assertFalse(UserCookies.getInstance(game).isLogin());
        assertEquals(Arrays.asList("250 身份认证成功", "251 玩家跳过或取消身份认证", "215 注销", "215 注销"), heard);
    }

    @Test
    public void pageLinksOpenOutsideLoadingShowsWaitingAndFileChooserGetsResult() throws Exception {
        loginGame();
        Activity page = openPage(StandInServer.USER_URL + "/page/gift");
        CommonWebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's callbacks are called directly: onPageStarted shows a WaitingDialog, and
        // onPageFinished for the same URL hides it.
        client.onPageStarted(web, StandInServer.USER_URL + "/page/gift", null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof WaitingDialog && waiting.isShowing());
        client.onPageFinished(web, StandInServer.USER_URL + "/page/gift");
        assertFalse(waiting.isShowing());

        // tel: links are taken over and dialled. weixin: links without WeChat installed only show
        // a toast. alipays: links open as a view intent once the Alipay package is installed.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("微信未安装!", ShadowToast.getTextOfLatestToast());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(game.getPackageManager()).installPackage(alipay);
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(page).getNextStartedActivity().getDataString());

        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        // The file chooser starts an activity; sending RESULT_OK with a data URI back to the page
        // hands that URI to the callback as the first element.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }

    /** One external storage path for every test, as on a phone: FileProvider keeps its roots in a static cache. */
    private static final File EXTERNAL_STORAGE = createExternalStorage();

    private static File createExternalStorage() {
        try {
            // One temp directory per class load; an IOException becomes an AssertionError so the
            // failure surfaces in the test run.
            return Files.createTempDirectory("external-storage").toFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static File apkDir() {
        // External storage is mounted at the shared directory, and a StatFs with 100000 blocks is
        // registered there so space queries return those counts. Downloads land in the apk
        // subfolder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE.toPath());
        File sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
        return new File(sd, "apk");
    }

    @Test
    public void pageDownloadLinkDownloadsPackageAndAsksToInstall() throws Exception {
        // The path is fixed before login so the test knows where the finished file must appear.
        File apk = new File(apkDir(), "game.apk");
        loginGame();
        Activity page = openPage(StandInServer.USER_URL + "/page/gift");
        // The listener is called as the WebView would call it, with the package's real size as
        // content length.
        shadowOf(webView(page)).getDownloadListener().onDownloadStart(APK_URL, "Mozilla/5.0", "",
                "application/vnd.android.package-archive", StandInServer.GAME_APK_SIZE);
        // The file must reach the full size first, and then an install intent must follow.
        waitFor(() -> apk.length() == StandInServer.GAME_APK_SIZE);
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI goes through the package's FileProvider under the apk root, and the
        // intent grants read permission on it.
        assertEquals("content://" + game.getPackageName() + ".fileprovider/apk/game.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pausedDownloadReportsProgressAndResumesFromSavedPosition() throws Exception {
        File dir = apkDir();
        startGame();
        List<int[]> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what and arg2 are kept. The assertions treat what 2 as progress and what 1
                // as done, with arg2 the percent.
                messages.add(new int[] {msg.what, msg.arg2});
            }
        };
        ApkDownLoadManager first = new ApkDownLoadManager(game, "", APK_URL, "resume", 2, handler);
        first.start();
        // While running, the download writes to resume.tmp; only a finished download becomes
        // resume.apk.
        File tmp = new File(dir, "resume.tmp");
        waitFor(() -> messages.size() > 0 && tmp.length() > 0);
        first.pause();
        waitFor(() -> !first.isDownloading());
        // The extra 300 ms after isDownloading turns false lets writing stop before the saved
        // length is read.
        Thread.sleep(300);
        long saved = tmp.length();
        assertTrue(saved > 0 && saved < StandInServer.GAME_APK_SIZE);
        assertEquals(2, messages.get(0)[0]);
        assertTrue(messages.get(0)[1] > 0 && messages.get(0)[1] < 100);

        // A new manager with the same name continues from the saved tmp file. The result must
        // match the server's bytes exactly, so no range was skipped or written twice.
        new ApkDownLoadManager(game, "", APK_URL, "resume", 2, handler).start();
        File apk = new File(dir, "resume.apk");
        waitFor(() -> apk.exists());
        assertTrue(Arrays.equals(StandInServer.gameApkBytes(), Files.readAllBytes(apk.toPath())));
        waitFor(() -> messages.get(messages.size() - 1)[0] == 1);
        assertEquals(100, messages.get(messages.size() - 1)[1]);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null); // its last step: ask to install
    }

    @Test
    public void downloadRefusedByServerStartsAgainWhenRestarted() throws Exception {
        File dir = apkDir();
        startGame();
        // Every answer is 503 at first, so the download ends paused. After the override is
        // cleared, start on the same manager must fetch the whole file.
        StandInServer.setEveryAnswer(503, "busy".getBytes());
        ApkDownLoadManager download = new ApkDownLoadManager(game, "", APK_URL + "?again", "again", 2, new Handler(Looper.getMainLooper()));
        download.start();
        waitFor(download::isPause);
        StandInServer.setEveryAnswer(0, null);
        download.start();
        File apk = new File(dir, "again.apk");
        waitFor(apk::exists);
        assertTrue(Arrays.equals(StandInServer.gameApkBytes(), Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void downloadWithoutContentLengthKeepsTheWholePackage() throws Exception {
        File dir = apkDir();
        startGame();
        // Every request is answered with the whole package as the body; the saved file must equal
        // it byte for byte.
        StandInServer.setEveryAnswer(200, StandInServer.gameApkBytes());
        new ApkDownLoadManager(game, "", StandInServer.USER_URL + "/download/chunked.apk", "chunked", 2,
                new Handler(Looper.getMainLooper())).start();
        File apk = new File(dir, "chunked.apk");
        waitFor(apk::exists);
        assertTrue(Arrays.equals(StandInServer.gameApkBytes(), Files.readAllBytes(apk.toPath())));
    }
}
