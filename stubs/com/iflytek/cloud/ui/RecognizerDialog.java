package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek dictation dialog: there is no microphone or cloud recogniser here, so
 * the dialog takes the words typed into it and hands them to its listener as one dictation result,
 * in the recogniser's JSON form {"ws":[{"cw":[{"w":"..."}]}]}.
 */
public class RecognizerDialog {
	private final Context mContext;
	private RecognizerDialogListener mListener;
	private AlertDialog mDialog;

	public RecognizerDialog(Context context, RecognizerListener initListener) {
		mContext = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		final EditText words = new EditText(mContext);
		mDialog = new AlertDialog.Builder(mContext).setTitle("语音输入").setView(words)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mListener.onResult(new RecognizerResult(toResult(words.getText().toString())), true);
					}
				}).show();
	}

	public void hide() {
		if (mDialog != null) {
			mDialog.hide();
		}
	}

	private static String toResult(String text) {
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject candidates = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("ws", new JSONArray().put(candidates)).toString();
		} catch (Exception e) {
			return "{\"ws\":[]}";
		}
	}
}
