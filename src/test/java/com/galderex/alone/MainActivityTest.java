/*
 * Drives MainActivity under Robolectric against a config file at a fixed path. Tests write the
 * file, launch through Start.launch and act through menu item ids or buttons found by label. Then
 * they check the editor text, the file bytes, toasts, dialogs and the clipboard. The file is
 * deleted after each test, so a launch with no file written sees it missing. READABLE and BLOCK
 * are the same section in its readable and encoded forms.
 */
package com.galderex.alone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * write creates the parent directories, and removeIni deletes only the file.
     */
    static final File INI = new File("/sdcard/Android/data/com.tencent.tmgp.pubgmhd/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini");
    /** r.FrameRateLimit=60 and t.MaxFPS=90 in the file's token form. */
    static final String BLOCK = "[UserCustom DeviceProfile]\n+CVars=0B573F0B18141C2B180D1C351014100D444F49\n+CVars=0D573418013F292A444049";
    /**
     * Start and the convert button turn BLOCK into this text and back.
     */
    static final String READABLE = "[UserCustom DeviceProfile]\n+CVars=r.FrameRateLimit=60\n+CVars=t.MaxFPS=90";
    /**
     * Places the block between two other sections, so save can be checked to replace only the
     * block and keep the rest byte for byte.
     */
    static final String FILE = "[Head]\nx=1\n\n" + BLOCK + "\n\n[Tail]\ny=2\n";

    static void write(String text) throws Exception {
        INI.getParentFile().mkdirs();
        Files.write(INI.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read() throws Exception {
        return new String(Files.readAllBytes(INI.toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void removeIni() {
        INI.delete();
    }

    /** Waits for the editor to change from the given text, as the reload posts it. */
    static void awaitChange(MainActivity activity, String before) throws InterruptedException {
        // Gives up silently after 50 × 100 ms, so a reload that never came shows up as the next
        // assertEquals failing.
        for (int i = 0; i < 50 && activity.editText.getText().toString().equals(before); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void click(MainActivity activity, String label) {
        // The buttons row is taken as the second child of the editor's parent. Every button with
        // the label is clicked, and no match clicks nothing.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.editText.getParent()).getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(label)) button.performClick();
        }
    }

    @Test
    public void startShowsTheDecodedBlockOrThatTheFileIsMissing() throws Exception {
        MainActivity missing = Start.launch();
        assertEquals("配置文件不存在！", missing.editText.getText().toString());
        // A missing file shows the message and also finishes the activity.
        assertTrue(missing.isFinishing());

        write(FILE);
        // Only the block's section is shown, decoded; the other sections are left out.
        assertEquals(READABLE, Start.launch().editText.getText().toString());
    }

    @Test
    public void menuReloadReadsTheFileAgain() throws Exception {
        write(FILE);
        MainActivity activity = Start.launch();
        write("[UserCustom DeviceProfile]\n+CVars=0B5731444B\n");
        shadowOf(activity).clickMenuItem(101);
        awaitChange(activity, READABLE);
        // The token 0B5731444B reads back as r.H=2, and the file's trailing newline is gone from
        // the editor.
        assertEquals("[UserCustom DeviceProfile]\n+CVars=r.H=2", activity.editText.getText().toString());
    }

    @Test
    public void helpMenusOpenThePageWithProgressErrorsAndLinks() throws Exception {
        MainActivity activity = Start.launch();
        // Menu items 103 and 102 open the same dialog layout on different help entries.
        shadowOf(activity).clickMenuItem(103);
        WebView other = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
        assertEquals("https://help.example/entry/474724", shadowOf(other).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(102);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webview);
        TextView progress = dialog.findViewById(R.id.llqTextView1);
        assertEquals("https://help.example/entry/474722", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // Below 100 the progress text shows the percentage and stays visible; at 100 it is hidden.
        assertEquals("加载中...(40%)", progress.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Every method of this proxy answers false, so isForMainFrame is false. The error toast is
        // still shown for a failed sub-resource.
        WebResourceRequest subResource = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(web).getWebViewClient().onReceivedError(web, subResource, null);
        assertEquals("加载出错!请检查网络连接!", ShadowToast.getTextOfLatestToast());

        // Returning true with the URL loaded into the same view keeps the link inside the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.example/next"));
        assertEquals("https://help.example/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutMenuShowsTheAuthors() throws Exception {
        shadowOf(Start.launch()).clickMenuItem(104);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("作者："));
    }

    @Test
    public void toggleEncodesReadableTextAndDecodesTokens() throws Exception {
        MainActivity activity = Start.launch();
        activity.editText.setText(READABLE);
        click(activity, "转换");
        assertEquals(BLOCK, activity.editText.getText().toString());
        // Pressing the button again converts back, and empty text stays empty.
        click(activity, "转换");
        assertEquals(READABLE, activity.editText.getText().toString());
        activity.editText.setText("");
        click(activity, "转换");
        assertEquals("", activity.editText.getText().toString());
    }

    @Test
    public void copyAndPasteGoThroughTheClipboard() throws Exception {
        MainActivity activity = Start.launch();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first paste has an empty clipboard, and the URI clip carries no text. Neither
        // changes the editor, which still holds the missing-file message.
        click(activity, "粘贴");
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://x/1")));
        click(activity, "粘贴");
        assertEquals("配置文件不存在！", activity.editText.getText().toString());
        click(activity, "复制");
        assertEquals("配置文件不存在！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        clipboard.setPrimaryClip(ClipData.newPlainText("", READABLE));
        click(activity, "粘贴");
        assertEquals(READABLE, activity.editText.getText().toString());
    }

    @Test
    public void presetsFillTheEditorFromTheAssets() throws Exception {
        MainActivity activity = Start.launch();
        click(activity, "预设");
        // Presets come from the assets. Item 0's text is a prefix of item 1's, so item 1 only adds
        // lines.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String hd = activity.editText.getText().toString();
        assertTrue(hd.startsWith("[UserCustom DeviceProfile]\n+CVars=r."));
        assertEquals("已写入编辑框，点击保存即可设置!", ShadowToast.getTextOfLatestToast());

        click(activity, "预设");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String smooth = activity.editText.getText().toString();
        assertTrue(hd.startsWith(smooth + "\n+CVars="));
        assertFalse(hd.equals(smooth));
    }

    @Test
    public void saveEncodesTheBlockInPlaceAndReloads() throws Exception {
        write(FILE);
        MainActivity activity = Start.launch();
        activity.editText.setText("[UserCustom DeviceProfile]\n\n+CVars=r.H=2");
        click(activity, "保存");
        // The blank line in the editor is dropped. Only the block's section is replaced, and the
        // head and tail sections keep their bytes.
        assertEquals("[Head]\nx=1\n\n[UserCustom DeviceProfile]\n+CVars=0B5731444B\n\n[Tail]\ny=2\n", read());
        assertEquals("保存配置成功，请进入游戏查看！", ShadowToast.getTextOfLatestToast());
        awaitChange(activity, "[UserCustom DeviceProfile]\n\n+CVars=r.H=2");
        // After the save, the editor is reloaded from the file, so it loses the blank line too.
        assertEquals("[UserCustom DeviceProfile]\n+CVars=r.H=2", activity.editText.getText().toString());

        activity.editText.setText(BLOCK);
        click(activity, "保存");
        // Saving text that is already encoded writes it unchanged, which restores FILE exactly.
        assertEquals(FILE, read());
    }

    @Test
    public void saveWritesNothingWithAnEmptyEditorOrAFileWithoutTheBlock() throws Exception {
        write(FILE);
        MainActivity activity = Start.launch();
        activity.editText.setText("");
        click(activity, "保存");
        assertEquals("请输入配置代码！", ShadowToast.getTextOfLatestToast());
        // An empty editor only toasts, and the file is not touched.
        assertEquals(FILE, read());

        String other = "[Head]\nx=1\n\n[Other]\n+CVars=0B5731444B\n";
        write(other);
        activity.editText.setText(READABLE);
        click(activity, "保存");
        // A file without the section is left as it is.
        assertEquals("配置文件读取失败或缺少[UserCustom DeviceProfile]！", ShadowToast.getTextOfLatestToast());
        assertEquals(other, read());

        INI.delete();
        click(activity, "保存");
        // With no file, save creates one holding just the encoded block, with no trailing newline.
        assertEquals(BLOCK, read());
    }
}
