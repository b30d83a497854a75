/*
 * Tests the download support of the web login page. The WechatSupport object registered as the
 * page's JavaScript interface reports a status for a URL. The web view's download listener
 * enqueues the game center file with DownloadManager and toasts its state. The finished file goes
 * to the installer after DownloadManager's completion broadcast. setUp starts the SDK and opens
 * the login page before each test.
 */
package cn.m4399.operate.account;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameBoxDownloadTest {
    private final AccountFixture fixture = new AccountFixture();
    private WebView web;
    private LoginWebFragment.WechatSupport bridge;

    @Before
    public void setUp() throws Exception {
        fixture.start(new JSONObject());
        // The callback is never awaited. authenticate is called only so the game starts the login
        // page.
        AuthService.authenticate(fixture.game, 10, new AwaitResult<UserInfo>());
        Fragment page = fixture.openPage();
        web = AccountFixture.webView(page);
        // The bridge is looked up by the name the page registers it under.
        bridge = (LoginWebFragment.WechatSupport) shadowOf(web).getJavascriptInterface("javaWechatLoginSupport");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePageDownloadsTheGameCenterAndOpensItWhenDone() throws Exception {
        // Before any download, and with no game center installed, the status is -1.
        assertEquals(-1, bridge.getUrlStatus(AccountFixture.GAME_CENTER_APK));

        // The first start enqueues a download, and its pending toast is polled for.
        shadowOf(web).getDownloadListener().onDownloadStart(AccountFixture.GAME_CENTER_APK, "", "",
                "application/vnd.android.package-archive", 0);
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast() != null;
            }
        });
        assertEquals(Res.getString(Res.string("m4399_download_toast_pending")), toast());

        Context app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        cursor.moveToFirst();
        // Reads the id and target file of the only enqueued request from Robolectric's
        // DownloadManager.
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        File apk = new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        cursor.close();
        // While the request runs, getUrlStatus reports the DownloadManager status, and a second
        // start only shows the running toast.
        setStatus(downloads, id, DownloadManager.STATUS_RUNNING);
        assertEquals(DownloadManager.STATUS_RUNNING, bridge.getUrlStatus(AccountFixture.GAME_CENTER_APK));
        shadowOf(web).getDownloadListener().onDownloadStart(AccountFixture.GAME_CENTER_APK, "", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Res.getString(Res.string("m4399_download_toast_running")), toast());

        setStatus(downloads, id, DownloadManager.STATUS_SUCCESSFUL);
        apk.getParentFile().mkdirs();
        // An empty file is created so the completed download has a file to hand to the installer.
        new FileOutputStream(apk).close();
        // The completion broadcast carries the request id, which the page matches to its download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The finished file goes to the installer through the SDK's FileProvider.
        assertEquals(Res.getString(Res.string("m4399_download_toast_success")), toast());
        // The installer is started with an intent whose type is the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    /** The system's download service moves the download on. */
    private static void setStatus(DownloadManager downloads, long id, int status) {
        // Robolectric's DownloadManager shadow keeps requests by id, and the status set here is
        // what later queries return.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
    }

    @Test
    public void anInstalledGameCenterIsStatus0() {
        PackageInfo info = new PackageInfo();
        // Installing a package under this name makes getUrlStatus answer 0 for the game center URL
        // without any download.
        info.packageName = "com.m4399.gamecenter";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        assertEquals(0, bridge.getUrlStatus(AccountFixture.GAME_CENTER_APK));
    }
}
