/*
 * Drives the SDK's request classes against the shared StubServer and checks three things: what
 * reaches the server, what the callbacks receive, and what the app does with the answers (signing
 * and encryption, login responses, pingbacks, the update download, the backup-address fallback and
 * the maintenance screen). Each test first clears the platform's static application field and
 * builds a bare Activity to act as the game. Most tests then call startSdk before anything else.
 * tearDown withdraws the server's version offer and maintenance notice and releases the platform,
 * so no test inherits another's server or SDK state. Waits go through await, which runs the
 * Robolectric main looper between polls because SDK callbacks are posted there.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import app.core.SdkConfig;

import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.network.Response;
import com.garnetix.service.DownloadService;
import com.garnetix.ui.SystemMaintenanceActivity;
import com.garnetix.utils.EncryptUtil;
import com.sevenga.tankstorm.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.TestServer;

/** Requests through the SDK's own classes to the server stand-in, and the jobs that rest on them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    /**
     * Shared server whose received(path) lists keep every request ever made across tests, so each
     * test records a list's size first and reads only entries after it.
     */
    private StubServer server;
    private Activity game;
    /**
     * Last state handed to the init callback. It stays -1 until init reports, which lets a test
     * assert that init never completed.
     */
    private final int[] initState = {-1};

    @Before
    public void setUp() throws Exception {
        // Resets the platform's static application reference by reflection, so init in this test
        // binds to the new Activity rather than the previous test's.
        Field application = GarnetixPlatform.class.getDeclaredField("garnetixApplication");
        application.setAccessible(true);
        application.set(null, null);
        server = TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A zero version with empty strings withdraws the update offer, and null lifts
        // maintenance, so the next test's init meets a server with neither.
        server.setLatestVersion(0, "", "", 0, "");
        server.setMaintenance(null);
        GarnetixPlatform.release();
    }

    private void startSdk() {
        GarnetixPlatform.init(game, state -> initState[0] = state);
    }

    /**
     * Polls the condition for up to 20 s and fails through the assertion when time runs out.
     * Between polls it runs pending main-looper tasks, because callbacks posted there are never
     * delivered otherwise. It also sleeps 20 ms to give network threads time.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes. Masking with 0xff gives a value from 0 to 255, so
     * every byte becomes exactly two digits; for example, byte -1 gives ff.
     */
    private static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void nativeSignAndCipherAreWhatTheServerUndoes() throws Exception {
        // The native signature must equal a plain MD5 hex of the same UTF-8 text, non-ASCII
        // characters included.
        assertEquals(md5Hex("data=1&x=ü"), EncryptUtil.encryptString("data=1&x=ü"));
        // The cipher key must be the first 16 hex characters of the string's MD5. As ASCII that is
        // 16 bytes, the AES-128 key length.
        String key = EncryptUtil.encryptVertify("movgakey12321");
        assertEquals(md5Hex("movgakey12321").substring(0, 16), key);

        String json = "{\"sign\":\"s\",\"data\":\"Grüße 中\"}";
        // Decrypts with the JDK's AES/CBC/PKCS5Padding, using that key and the 16-byte ASCII IV.
        // Getting the exact JSON back, multi-byte text intact, shows nativeAES uses this same
        // scheme.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("garnetix_tag_vec".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(json, new String(cipher.doFinal(EncryptUtil.nativeAES(json)), StandardCharsets.UTF_8));
    }

    @Test
    public void additionalInfoSignsItsParamsOnce() throws Exception {
        startSdk();
        // Count taken before the request, so get(asked) below is the first request made after it,
        // which is this one.
        final int asked = server.received("/api/usercenter/get_additional_userinfos").size();
        // The callbacks are left empty because only what the server records is checked.
        new ApiCallback() {
            @Override
            public void onRequestSuccess(String extraData) {
            }

            @Override
            public void onRequestFailed(int resultCode, String errorMsg) {
            }
        }.requestUserInfo("7");
        await(() -> server.received("/api/usercenter/get_additional_userinfos").size() > asked);
        Map<String, String> params = server.received("/api/usercenter/get_additional_userinfos").get(asked);
        assertEquals("7", params.get("user_id"));
        assertFalse(params.containsKey("a"));
    }

    @Test
    public void loginAnswersLackingTheirFieldsGoToTheFailureCallbacks() throws Exception {
        startSdk();
        final List<Integer> codes = new ArrayList<>();
        // One of each login-type request, each overriding its callbacks so that only the failure
        // path records anything.
        HttpRequest[] requests = {new GuestLoginRequest() {
            @Override
            public void onGuestLoginSuccess(String n, String p, String u, String d, String t, String ty, String e) {
            }

            @Override
            public void onGuestLoginFailed(int code, String message) {
                codes.add(code);
            }
        }, new RegisterRequest("tom12", "secret1", null) {
            @Override
            public void onRegisterSuccess(String n, String p, String u, String d) {
            }

            @Override
            public void onFailure(int code, String message) {
                codes.add(code);
            }
        }, new GuestUpgradeRequest("tom12", "secret1", "tom12@cat.test", "t", "7") {
            @Override
            public void onUpgradeSuccess(String n, String p, String u, String d, String t, String ty, String e) {
            }

            @Override
            public void onUpgradeFailed(int code, String message) {
                codes.add(code);
            }
        }, new LoginWithTokenRequest("7", "t") {
            @Override
            public void onLoginSuccess(String u, String d, String t, String n, String tu, String ty, String e) {
            }

            @Override
            public void onLoginFailed(int code, String message) {
                codes.add(code);
            }
        }, new LoginTask("tom12", "secret1") {
            @Override
            public void onLoginSuccess(String n, String p, String u, String d, String t, String ty, String e) {
            }

            @Override
            public void onLoginFailed(int code, String message) {
                codes.add(code);
            }
        }};
        for (HttpRequest request : requests) { // code 0, as the connector hands it on, with no user fields
            // Calls the response handler directly, with no network: code 0 with an empty JSON
            // object, so every success path finds its user fields missing.
            request.getResponse().onResponse(new Response.Result(0, new JSONObject()));
        }
        // Five entries, all 6, mean each request took its failure callback exactly once with code
        // 6.
        assertEquals(Arrays.asList(6, 6, 6, 6, 6), codes);
    }

    @Test
    public void crashReportAndInstallReferrerReachTheServer() throws Exception {
        startSdk();
        // Count before uploading, so the wait ends on this report and the last entry read is this
        // one.
        int crashes = server.received("/api/pingback/error_report").size();
        Map<String, String> crash = new HashMap<>();
        crash.put("error_msg", "NullPointerException: Grüße 中");
        new CrashUploadRequest(crash).upload();
        await(() -> server.received("/api/pingback/error_report").size() > crashes);
        List<Map<String, String>> reports = server.received("/api/pingback/error_report");
        // The non-ASCII error text must reach the server unchanged.
        assertEquals("NullPointerException: Grüße 中", reports.get(reports.size() - 1).get("error_msg"));

        Map<String, String> referrer = new HashMap<>();
        referrer.put("referrer", "utm_source=launcher");
        new InstallReferrerReport(referrer, game).report();
        // The referrer being stored in the PlayEclubReferrer preferences under Referrer is the
        // sign the report finished; after that, the last install_referrer request must carry the
        // same value.
        await(() -> "utm_source=launcher".equals(game.getSharedPreferences("PlayEclubReferrer", Context.MODE_PRIVATE)
                .getString("Referrer", null)));
        List<Map<String, String>> sent = server.received("/api/pingback/install_referrer");
        assertEquals("utm_source=launcher", sent.get(sent.size() - 1).get("referrer"));
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsTheServersFile() throws Exception {
        // Offers version code 1000 before init, with a download URL on the server's own port, a
        // 300000-byte file and release notes, so init's version check finds the offer.
        server.setLatestVersion(1000, "2.0", "https://api.sdk.test:" + server.getPort() + "/download/tank-2.0.apk",
                300000, "new maps");
        startSdk();
        String offer = game.getString(R.string.garnetix_checkverison_check_message);
        // Waits until the newest alert shows the update-offer text, not just any dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update leaves init with no reported state (-1) and finishes the game
        // activity.
        assertEquals(-1, initState[0]);
        assertTrue(game.isFinishing());

        Application app = game.getApplication();
        Intent download;
        do { // the install referrer service was started at init
            download = shadowOf(app).getNextStartedService();
        } while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
        assertEquals("2.0", download.getStringExtra("version_name"));
        // Robolectric only records the service start, so the service is built from that same
        // intent and onStartCommand is run by hand.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // The file is expected in the external Download directory under the URL's file name.
        File apk = new File(Environment.getExternalStorageDirectory() + "/Download/tank-2.0.apk");
        // Starting an ACTION_VIEW activity marks the end of the download and the hand-off to the
        // installer.
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        // All 300000 bytes set on the server must be on disk. The installer intent must carry the
        // APK MIME type, and notification 777 must be posted.
        assertEquals(300000, apk.length());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(777));
    }

    @Test
    public void downloadCutOffIsNotInstalledAndARestartWithoutIntentStops() throws Exception {
        startSdk();
        // Starting with a null intent, as Android does on a sticky restart, gives the service no
        // URL, and it must stop itself.
        DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
        restarted.onStartCommand(null, 0, 1); // the system's sticky restart after the process was ended
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        // A listener on a free loopback port with a backlog of one. It serves a single connection
        // with a chunk header of 3e8 (1000 bytes) followed by just 4 bytes before closing.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> { // the connection drops after 4 of 1000 bytes
            try (Socket s = socket.accept()) {
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123".getBytes());
            } catch (Exception e) {
            }
        }).start();
        Intent cut = new Intent(game, DownloadService.class)
                .putExtra("download_url", "http://api.sdk.test:" + socket.getLocalPort() + "/tank-cut.apk");
        DownloadService service = Robolectric.buildService(DownloadService.class, cut).create().startCommand(0, 1).get();
        // The service must stop itself after the broken transfer.
        await(() -> shadowOf(service).isStoppedBySelf());
        socket.close();
        // No installer activity may start for the partial file.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downloadWithoutAutoInstallEndsWithTheInstallNotification() throws Exception {
        startSdk();
        // The offer is set only after init has succeeded, so init's own version check does not see
        // it.
        await(() -> initState[0] == GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS);
        String url = "https://api.sdk.test:" + server.getPort() + "/download/tank-2.1.apk";
        server.setLatestVersion(1001, "2.1", url, 3000, "");
        // autoInstall is a static flag visible to other tests; the finally block restores it to
        // true even when the wait fails.
        DownloadService.autoInstall = false;
        try {
            Intent intent = new Intent(game, DownloadService.class).putExtra("download_url", url);
            DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
            // The service leaving the foreground marks the end of the download.
            await(() -> shadowOf(service).isForegroundStopped());
        } finally {
            DownloadService.autoInstall = true;
        }
        // Notification 777 must remain when auto-install is off, and its content intent must be an
        // immutable PendingIntent.
        Notification done = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(777);
        assertNotNull(done);
        assertTrue(shadowOf(done.contentIntent).isImmutable());
    }

    @Test
    public void serverDownRetriesThenTheBackupThenShowsTheFailureDialog() throws Exception {
        startSdk();
        // Init must succeed on the main address first, so the backup flag starts out false.
        await(() -> initState[0] == GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS);
        assertFalse(SdkConfig.useBackupAddress);

        SdkConfig.domain = "sdk.test:1"; // nothing listens there, nor on the backup host
        GarnetixPlatform.getInstance().checkVersion(true);
        String failed = game.getString(R.string.garnetix_checkverison_faile_mesage);
        // The check-failed dialog should come only after the retries and the backup host have
        // failed as well.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The failure leaves the backup flag set, and the base URL for user now uses the apib host
        // with the same port.
        assertTrue(SdkConfig.useBackupAddress);
        assertEquals("https://apib.sdk.test:1", ApiUtil.getApiBaseUrl("user"));
    }

    @Test
    public void maintenanceNoticeOpensItsScreenWhichAsksAgainAndExitsOnBack() throws Exception {
        // Maintenance is set before init, so init opens the maintenance screen.
        server.setMaintenance("Back at ten");
        startSdk();
        Application app = game.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemMaintenanceActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the very intent init started, so the screen shows the notice it carries.
        SystemMaintenanceActivity screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, intent).setup().get();
        TextView text = screen.findViewById(R.id.mainenance_textview);
        Button button = screen.findViewById(R.id.mainenance_btn);
        assertEquals("Back at ten", text.getText().toString());

        // After the notice changes, the button asks the server again. The screen must show the new
        // text, and the last open pingback must carry maintain=1.
        server.setMaintenance("Back at eleven");
        button.performClick();
        await(() -> "Back at eleven".equals(text.getText().toString()));
        assertEquals("1", server.received("/api/pingback/open").get(server.received("/api/pingback/open").size() - 1)
                .get("maintain"));

        // Back on this screen switches the title to the exit-game text.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(screen.getString(R.string.garnetix_exit_game),
                ((TextView) screen.findViewById(R.id.mainenance_tittle)).getText().toString());

        // With maintenance lifted, the button's check on a fresh screen finds none, and the screen
        // finishes itself.
        server.setMaintenance(null);
        screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, intent).setup().get();
        screen.findViewById(R.id.mainenance_btn).performClick();
        SystemMaintenanceActivity lifted = screen;
        await(lifted::isFinishing);
    }

    @Test
    public void noNetworkGivesCodeOne() throws Exception {
        startSdk();
        // A null active network makes the SDK treat the device as offline.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final int[] code = {-1};
        HttpRequest request = new HttpRequest().setRequestAddress(ApiUtil.getApiBaseUrl("") + "/api/pingback/open");
        request.setResponse(result -> code[0] = result.getCode());
        OkHttpConnector connector = new OkHttpConnector();
        // A synchronous connector has already run the response handler when connect returns, so no
        // wait is needed.
        connector.setAsync(false);
        connector.connect(request);
        // Code 1 is the no-network result; its message is the network-unavailable text followed by
        // " (1)".
        assertEquals(1, code[0]);
        assertEquals(game.getString(R.string.network_not_available) + " (1)", ApiUtil.getErrorMessage(1));
    }

    @Test
    public void baseRequestRetriesOnceOnlyOnTheServiceHostAndListedCodes() throws Exception {
        startSdk();
        // Neither host resolves. Only the service host gets one retry, so two connection starts
        // there and one elsewhere.
        assertEquals(2, connectsUntilResult("https://api.service.example/api/server/check_update"));
        assertEquals(1, connectsUntilResult("https://api.other.example/api/server/check_update"));
    }

    /**
     * Each attempt calls onConnectStart once, so the count is the number of tries before the
     * response. The override keeps the base behaviour by calling super.
     */
    private int connectsUntilResult(String address) throws Exception {
        final int[] connects = {0};
        final int[] code = {-1};
        BaseRequest request = new BaseRequest() {
            @Override
            public void onConnectStart() {
                connects[0]++;
                super.onConnectStart();
            }
        };
        request.enableProgressDialog(false);
        request.setRequestAddress(address);
        request.setResponse(result -> code[0] = result.getCode());
        request.connect();
        await(() -> code[0] != -1);
        assertEquals(4, code[0]); // unknown host: no answer at all
        return connects[0];
    }

    @Test
    public void errorMessagesNameTheCodeExceptForTheBoundThirdPartyAccount() throws Exception {
        // Messages end in the code in parentheses; for example, -104 gives the wrong-password text
        // plus " (-104)". Only -28003, the already-bound third-party account, returns the bare
        // text. Code 4 falls back to the unknown-error text.
        startSdk();
        assertEquals(game.getString(R.string.network_login_password_incorrect) + " (-104)",
                ApiUtil.getErrorMessage(-104));
        assertEquals(game.getString(R.string.tp_number_already_bind), ApiUtil.getErrorMessage(-28003));
        assertEquals(game.getString(R.string.network_unknown_error) + " (4)", ApiUtil.getErrorMessage(4));
    }
}
