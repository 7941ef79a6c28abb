/*
 * Edits an ini file at a fixed external-storage path whose device-profile block is stored as a
 * stream of two-character tokens. The activity reads the file, takes the block that starts at the
 * "[UserCustom DeviceProfile]" header, turns it into readable text with decodeConfig, and shows it
 * in editText. Edits go back through dja, which toggles between encoded and readable text, and
 * dje, which puts the new block into the file. After a save, loadConfigAsync reads the file again
 * off the UI thread and refreshes the editor. editText is shared state that helper classes write
 * to directly, so onCreate must assign it before any load starts.
 */
package com.galderex.alone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.debugger.LogcatMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends Activity
{
    /**
     * Shared editor. ConfigTextUpdater, PresetClickListener and the progress runnables all write
     * to it directly. It is null until onCreate assigns it.
     */
    EditText editText;
	//md5摘要，转为十六进制字符串
	public static String md5Hex(String str) {  
	    byte[] digest = null;  
	    try {  
	        MessageDigest md = MessageDigest.getInstance("md5");  
	        digest = md.digest(str.getBytes("utf-8"));  
	    } catch (NoSuchAlgorithmException e) {  
	        throw new RuntimeException("Huh, MD5 should be supported?", e);  
	    } catch (UnsupportedEncodingException e) {  
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);  
	    }  
	    // Each byte becomes exactly two hex digits, so the builder needs twice the digest length.
	    StringBuilder hd = new StringBuilder(digest.length * 2);  
	    for (int i = 0; i < digest.length; i ++) {  
	        int b = digest[i] & 0xFF;  
	        // Integer.toHexString drops leading zeros, so byte 0x0A would give "a". The padding
	        // turns it into "0a" and keeps every byte at two characters.
	        if (b < 0x10) hd.append('0');  
	        hd.append(Integer.toHexString(b));  
	    }  
	    return hd.toString();  
	}

	/**
	 * Finds the first start marker, then the next end marker after it, and returns the start
	 * marker plus the text between them. The end marker is left out. For example, "xHy\n\nz" with
	 * "H" and "\n\n" gives a=1 and b=3, so the result is "Hy". It returns "" when the start marker
	 * is missing or no end marker follows.
	 */
	public static String substringBetween(String string,String start,String end) {
		int a=string.indexOf(start);
		int b=string.indexOf(end,a+start.length());
		if(b<a||a==-1||b==-1) {
			return "";
		}else {
			return new StringBuffer().append(start).append(string.substring(a+start.length(),b)).toString();
		}
	}
	/**
	 * Reads the whole file into one string using the default charset, sizing the buffer from
	 * available(). Returns "" when the file is missing or the read fails, so callers cannot tell
	 * "absent" from "empty". Both ConfigLoadTask and dje use it.
	 */
	public static String readConfigFile() {
		String config="";
		try {
			FileInputStream fileStream = new FileInputStream("/sdcard/Android/data/com.tencent.tmgp.pubgmhd/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini");
			try {
					int len = fileStream.available();
					byte[] buffer = new byte[len];
					fileStream.read(buffer);
					config=new String(buffer);
					fileStream.close();
				}
				catch (IOException e) {}
		}
		catch (FileNotFoundException e) {}
		return config;
	}
	/**
	 * Turns the token stream into readable text. The header is stripped here and added back at the
	 * end, so it never passes through the token table.
	 */
	public static String decodeConfig(String config) {
		String s2;
		StringWriter sw;
		// Blank lines go first. "+CVars=" becomes the two-character unit "#A" so that it lines up
		// with the token pairs. Every "\n" is doubled into a two-character unit that decodeToken
		// passes through unchanged.
		s2=config.replace("[UserCustom DeviceProfile]", "")
			.replaceAll("(?m)^\\s*$(\\n|\\r\\n)","")
			.replaceAll("\\+CVars\\=","#A")
			.replaceAll("\n", "\n\n");
		sw=new StringWriter();
		// 每两个字符为一个编码单元
		for(int i=0;i<s2.length();i+=2) {
			sw.write(decodeToken(s2.substring(i,i+2)));
		}
		// Removes the blank lines left over from the doubled newlines.
		s2=new StringBuffer().append("[UserCustom DeviceProfile]\n").append(sw.toString().replaceAll("(?m)^\\s*$(\\n|\\r\\n)","")).toString();
		return s2;
	}
	/**
	 * Maps one two-character unit to one character through a fixed table. "#A" becomes "+CVars="
	 * again. Any unit not in the table, such as the doubled newline, comes back unchanged.
	 */
	public static String decodeToken(String s) {
		if(s.equals("49")) {s="0";}
		else if(s.equals("#A")) {s="+CVars=";}
		else if(s.equals("38")) {s="A";}else if(s.equals("3B")) {s="B";}
		else if(s.equals("3A")) {s="C";}else if(s.equals("3D")) {s="D";}
		else if(s.equals("3C")) {s="E";}else if(s.equals("3F")) {s="F";}
		else if(s.equals("3E")) {s="G";}else if(s.equals("31")) {s="H";}
		else if(s.equals("30")) {s="I";}else if(s.equals("33")) {s="J";}
		else if(s.equals("32")) {s="K";}else if(s.equals("35")) {s="L";}
		else if(s.equals("34")) {s="M";}else if(s.equals("37")) {s="N";}
		else if(s.equals("36")) {s="O";}else if(s.equals("29")) {s="P";}
		else if(s.equals("28")) {s="Q";}else if(s.equals("2B")) {s="R";}
		else if(s.equals("2A")) {s="S";}else if(s.equals("2D")) {s="T";}
		else if(s.equals("2C")) {s="U";}else if(s.equals("2F")) {s="V";}
		else if(s.equals("2E")) {s="W";}else if(s.equals("21")) {s="X";}
		else if(s.equals("20")) {s="Y";}else if(s.equals("23")) {s="Z";}
		else if(s.equals("18")) {s="a";}else if(s.equals("1B")) {s="b";}
		else if(s.equals("1A")) {s="c";}else if(s.equals("1D")) {s="d";}
		else if(s.equals("1C")) {s="e";}else if(s.equals("1F")) {s="f";}
		else if(s.equals("1E")) {s="g";}else if(s.equals("11")) {s="h";}
		else if(s.equals("10")) {s="i";}else if(s.equals("13")) {s="j";}
		else if(s.equals("12")) {s="k";}else if(s.equals("15")) {s="l";}
		else if(s.equals("14")) {s="m";}else if(s.equals("17")) {s="n";}
		else if(s.equals("16")) {s="o";}else if(s.equals("09")) {s="p";}
		else if(s.equals("08")) {s="q";}else if(s.equals("0B")) {s="r";}
		else if(s.equals("0A")) {s="s";}else if(s.equals("0D")) {s="t";}
		else if(s.equals("0C")) {s="u";}else if(s.equals("0F")) {s="v";}
		else if(s.equals("0E")) {s="w";}else if(s.equals("01")) {s="x";}
		else if(s.equals("00")) {s="y";}else if(s.equals("03")) {s="z";}
		else if(s.equals("44")) {s="=";}
		else if(s.equals("48")) {s="1";}
		else if(s.equals("4B")) {s="2";}else if(s.equals("4A")) {s="3";}
		else if(s.equals("4D")) {s="4";}else if(s.equals("4C")) {s="5";}
		else if(s.equals("4F")) {s="6";}else if(s.equals("4E")) {s="7";}
		else if(s.equals("41")) {s="8";}else if(s.equals("40")) {s="9";}
		else if(s.equals("57")) {s=".";}
		return s;
	}
	/**
	 * Runs ConfigLoadTask on a new thread so the file read stays off the UI thread. The task posts
	 * its result back through runOnUiThread.
	 */
	private void loadConfigAsync() {
		new Thread(new ConfigLoadTask(this)).start();
	}
	/**
	 * Inverse of decodeToken for a single character. "#" expands to the full "+CVars=" so those
	 * markers stay readable in the encoded text. Characters not in the table, such as newlines,
	 * pass through unchanged.
	 */
	public static String encodeToken(String s) {
		if(s.equals("0")) {s="49";}
		else if(s.equals("#")) {s="+CVars=";}
		else if(s.equals("A")) {s="38";}else if(s.equals("B")) {s="3B";}
		else if(s.equals("C")) {s="3A";}else if(s.equals("D")) {s="3D";}
		else if(s.equals("E")) {s="3C";}else if(s.equals("F")) {s="3F";}
		else if(s.equals("G")) {s="3E";}else if(s.equals("H")) {s="31";}
		else if(s.equals("I")) {s="30";}else if(s.equals("J")) {s="33";}
		else if(s.equals("K")) {s="32";}else if(s.equals("L")) {s="35";}
		else if(s.equals("M")) {s="34";}else if(s.equals("N")) {s="37";}
		else if(s.equals("O")) {s="36";}else if(s.equals("P")) {s="29";}
		else if(s.equals("Q")) {s="28";}else if(s.equals("R")) {s="2B";}
		else if(s.equals("S")) {s="2A";}else if(s.equals("T")) {s="2D";}
		else if(s.equals("U")) {s="2C";}else if(s.equals("V")) {s="2F";}
		else if(s.equals("W")) {s="2E";}else if(s.equals("X")) {s="21";}
		else if(s.equals("Y")) {s="20";}else if(s.equals("Z")) {s="23";}
		else if(s.equals("a")) {s="18";}else if(s.equals("b")) {s="1B";}
		else if(s.equals("c")) {s="1A";}else if(s.equals("d")) {s="1D";}
		else if(s.equals("e")) {s="1C";}else if(s.equals("f")) {s="1F";}
		else if(s.equals("g")) {s="1E";}else if(s.equals("h")) {s="11";}
		else if(s.equals("i")) {s="10";}else if(s.equals("j")) {s="13";}
		else if(s.equals("k")) {s="12";}else if(s.equals("l")) {s="15";}
		else if(s.equals("m")) {s="14";}else if(s.equals("n")) {s="17";}
		else if(s.equals("o")) {s="16";}else if(s.equals("p")) {s="09";}
		else if(s.equals("q")) {s="08";}else if(s.equals("r")) {s="0B";}
		else if(s.equals("s")) {s="0A";}else if(s.equals("t")) {s="0D";}
		else if(s.equals("u")) {s="0C";}else if(s.equals("v")) {s="0F";}
		else if(s.equals("w")) {s="0E";}else if(s.equals("x")) {s="01";}
		else if(s.equals("y")) {s="00";}else if(s.equals("z")) {s="03";}
		else if(s.equals("=")) {s="44";}
		else if(s.equals("1")) {s="48";}
		else if(s.equals("2")) {s="4B";}else if(s.equals("3")) {s="4A";}
		else if(s.equals("4")) {s="4D";}else if(s.equals("5")) {s="4C";}
		else if(s.equals("6")) {s="4F";}else if(s.equals("7")) {s="4E";}
		else if(s.equals("8")) {s="41";}else if(s.equals("9")) {s="40";}
		else if(s.equals(".")) {s="57";}
		return s;
	}
	/**
	 * Hashes the character form of the first signing certificate with md5Hex and compares it to a
	 * fixed hex string. Returns false when the package lookup fails, because sign stays null.
	 */
	private boolean checkSignature() {
		//获取当前应用签名
	    PackageInfo packageInfo;
	    String sign = null;
	    Signature[] signs = null;
	    try {
	        packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	        signs = packageInfo.signatures;
	        sign = md5Hex(signs[0].toCharsString());
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
        return sign != null && sign.equals("5bf0f3d1bc2446a799bc994e21a96009");
    }
    private void showWebDialog(String url) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.llq, findViewById(R.id.llqLinearLayout1));
        WebView webView = dialogView.findViewById(R.id.webview);
        TextView progressView = dialogView.findViewById(R.id.llqTextView1);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // This replaces the client set on the line above, so only ProgressBarChromeClient receives
        // progress callbacks.
        webView.setWebChromeClient(new ProgressBarChromeClient(this, progressView));
        // Keeps link clicks inside this WebView instead of handing them to another app.
        webView.setWebViewClient(new HookedWebViewClient(this));
        AlertDialog dialog = new AlertDialog.Builder(this)
					.setView(dialogView)
					.create();
        dialog.show();
    }
	/**
	 * Overwrites the whole file with text in the default charset and shows a toast for success or
	 * failure. If an exception occurs after the stream opened, the stream is closed here.
	 */
	private void saveConfig(String text) {
		File configFile;
		FileOutputStream fos=null;
		try {
			configFile = new File("/sdcard/Android/data/com.tencent.tmgp.pubgmhd/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini");
			fos = new FileOutputStream(configFile);
			fos.write(text.getBytes());
			fos.close();
			Toast.makeText(this, "保存配置成功，请进入游戏查看！", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			Toast.makeText(this, "发生错误!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	/**
	 * Readable-to-token direction. Each "+CVars=" is shrunk to "#" first so it encodes as one
	 * unit. The rest is encoded one character at a time, and the header and a newline are put back
	 * at the front.
	 */
	private CharSequence encodeConfig(String string) {
		String s2;
		StringWriter sw;
		s2=string.replace("[UserCustom DeviceProfile]", "")
			.replaceAll("\\+CVars\\=","#");
		sw=new StringWriter();
		for(int i=0;i<s2.length();i++) {
			sw.write(encodeToken(s2.substring(i,i+1)));
		}
		s2=new StringBuffer().append("[UserCustom DeviceProfile]\n").append(sw.toString().replaceAll("(?m)^\\s*$(\\n|\\r\\n)","")).toString();
		return s2;
	}
	public boolean configExists() {
		boolean bool=false;
		try {
			File file=new File("/sdcard/Android/data/com.tencent.tmgp.pubgmhd/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini");
			if(file.exists())bool=true;
		}
		catch(Exception e) {}
		return bool;
	}
    /**
     * Toggles the editor's text. Text containing "r." is treated as readable and encoded; anything
     * else is decoded. Empty text does nothing.
     */
    public void dja(View view) {
		String text=editText.getText().toString();
		if(text.equals("")) return;
		else if(text.indexOf("r.")!=-1) editText.setText(encodeConfig(text));
		else{
			editText.setText(decodeConfig(text));
		}
	}
    public void djb(View view) {
		ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(editText.getText());
		Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
	}
    /**
     * Replaces the editor content with the text of the first clipboard item. An empty clipboard,
     * or an item without text, leaves the editor unchanged.
     */
    public void djc(View view) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		ClipData clipData = cm.getPrimaryClip();
		if(clipData==null) return;
		ClipData.Item item = clipData.getItemAt(0);
		if(item.getText()==null) return;
		String text=item.getText().toString();
		editText.setText(text);
	}
    /**
     * Offers two presets. PresetClickListener fills the editor according to the index that was
     * picked.
     */
    public void djd(View view) {
        String[] options = {"流畅60帧率","流畅60帧率，高清分辨率"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options,new PresetClickListener(this));
        builder.show();
	}
	public void dje(View view) {
		// Removes blank lines from the edited text.
		String newCode=editText.getText().toString().replaceAll("(?m)^\\s*$(\\n|\\r\\n)", "");
		// Appends "\n\n" so substringBetween still finds an end marker when the block runs to the
		// end of the file.
		String fileText=new StringBuffer().append(MainActivity.readConfigFile()).append("\n\n").toString();
		// oldBlock includes the header. encodeConfig output also starts with the header, so
		// replacing oldBlock does not duplicate it.
		String oldBlock=substringBetween(fileText,"[UserCustom DeviceProfile]","\n\n");
		if(newCode.equals("")) {Toast.makeText(this, "请输入配置代码！", Toast.LENGTH_SHORT).show();}
		// An existing file that gave no block could not be read or lacks the header: writing would
		// lose the rest of the file or change nothing, so nothing is saved.
		else if(oldBlock.equals("")&&configExists()) {Toast.makeText(this, "配置文件读取失败或缺少[UserCustom DeviceProfile]！", Toast.LENGTH_SHORT).show();}
		else if(newCode.indexOf("r.")!=-1){
			// Only the old block is replaced; the rest of the file is kept. The file is then
			// reloaded so the editor shows the decoded result of what was saved.
			saveConfig(readConfigFile().replace(oldBlock,encodeConfig(newCode)));
			loadConfigAsync();
		}else {
			saveConfig(readConfigFile().replace(oldBlock,newCode));
			loadConfigAsync();
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		LogcatMonitor.startMonitoring(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        boolean b=checkSignature();
        // finish() does not return, so the rest of onCreate still runs after a failed check.
        if(!b) {
			finish();
		}
        editText=findViewById(R.id.mainEditText1);
        // Shows a message when the file is absent; otherwise the editor is filled asynchronously.
        if(!configExists()) {editText.setText("配置文件不存在！");}
        else loadConfigAsync();
        }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 101 to 104 must match the cases in onOptionsItemSelected.
		menu.add(1, 101, 1, "重新加载配置");
		menu.add(1, 102, 1, "软件说明");
        menu.add(1, 103, 1, "代码说明");
        menu.add(1, 104, 1, "关于应用");
		MenuItem m1=menu.findItem(101);
		MenuItem m2=menu.findItem(102);
        MenuItem m3=menu.findItem(103);
        MenuItem m4=menu.findItem(104);
        // Each title is wrapped in a span that colours its whole length black.
        SpannableString s1=new SpannableString(m1.getTitle());
        s1.setSpan(new ForegroundColorSpan(Color.BLACK),0,s1.length(),0);
        SpannableString s2=new SpannableString(m2.getTitle());
        s2.setSpan(new ForegroundColorSpan(Color.BLACK),0,s2.length(),0);
        SpannableString s3=new SpannableString(m3.getTitle());
        s3.setSpan(new ForegroundColorSpan(Color.BLACK),0,s3.length(),0);
        SpannableString s4=new SpannableString(m4.getTitle());
        s4.setSpan(new ForegroundColorSpan(Color.BLACK),0,s4.length(),0);
        m1.setTitle(s1);
        m2.setTitle(s2);
        m3.setTitle(s3);
        m4.setTitle(s4);
		return super.onCreateOptionsMenu(menu);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                loadConfigAsync();
				break;
			case 102:
				showWebDialog("https://help.example/entry/474722");
				break;
			case 103:
				showWebDialog("https://help.example/entry/474724");
				break;
            case 104:
                Toast.makeText(this,"作者：示例作者 三楼：示例用户\n使用过程有问题可以回帖反馈！",Toast.LENGTH_LONG).show();
                break;
            }
        return super.onOptionsItemSelected(item);
        }
}
