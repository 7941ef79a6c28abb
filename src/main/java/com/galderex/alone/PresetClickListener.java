/*
 * Handles the preset dialog. It reads asset a.txt for item 0 or b.txt for item 1 as UTF-8 and puts
 * the text into the activity's editor; the user then saves it with dje.
 */
package com.galderex.alone;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

class PresetClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    PresetClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            try (InputStream is = activity.getAssets().open("a.txt")) {
                // Sizes the buffer from available() and relies on a single read to fill it. An
                // IOException is swallowed, which leaves the editor unchanged and shows no toast.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String configText = new String(buffer, "utf8");
                activity.editText.setText(configText);
                Toast.makeText(activity, "已写入编辑框，点击保存即可设置!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
            }
        } else if (which == 1) {
            try (InputStream is = activity.getAssets().open("b.txt")) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String configText = new String(buffer, "utf8");
                activity.editText.setText(configText);
                Toast.makeText(activity, "已写入编辑框，点击保存即可设置!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
            }
        }
    }
}
