// Stand-in for the cocos2d-x engine's activity: no engine, no GL thread (runs on the main looper).
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.EditText;

public class Cocos2dxActivity extends Activity {

    public void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
        EditText editText = new EditText(this);
        editText.setText(message);
        new AlertDialog.Builder(this).setTitle(title).setView(editText).show();
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(getMainLooper()).post(runnable);
    }
}
