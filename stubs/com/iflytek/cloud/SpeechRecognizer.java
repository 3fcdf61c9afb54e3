// Stand-in for the cloud speech SDK's dictation, which no registry reachable here serves and no
// served package does. There is no microphone and no cloud: a session recognises the audio
// written to it as UTF-8 text and answers it, a word (code point) an element, in the cloud's
// dictation JSON; a session with no audio ends with a "no speech" error.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class SpeechRecognizer {
	private static final int ERROR_NO_SPEECH = 1;
	private static final int ERROR_NOT_LISTENING = 2;

	private RecognizerListener listener;
	private final ByteArrayOutputStream audio = new ByteArrayOutputStream();

	/** initListener: the SDK's init callback, which this stand-in never calls. */
	public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
		return new SpeechRecognizer();
	}

	/** Takes every parameter: the stand-in has one engine, one result format and one source. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener recognizerListener) {
		listener = recognizerListener;
		audio.reset();
		listener.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public int writeAudio(byte[] data, int offset, int length) {
		if (listener == null) {
			return ERROR_NOT_LISTENING;
		}
		audio.write(data, offset, length);
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
		RecognizerListener l = listener;
		if (l == null) {
			return;
		}
		listener = null;
		l.onEndOfSpeech();
		String text = new String(audio.toByteArray(), StandardCharsets.UTF_8);
		if (text.isEmpty()) {
			l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
			return;
		}
		try {
			JSONArray ws = new JSONArray();
			for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
				String w = text.substring(i, text.offsetByCodePoints(i, 1));
				// Each element holds only a cw list with its w; the cloud's dictation JSON also
				// carries fields that this stub leaves out, such as sn, bg, ed and each
				// candidate's sc.
				ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w))));
			}
			l.onResult(new RecognizerResult(new JSONObject().put("ls", true).put("ws", ws).toString()), true);
		} catch (JSONException e) {
			l.onError(new SpeechError(ERROR_NO_SPEECH, e.getMessage()));
		}
	}

	public void cancel() {
		listener = null;
	}

	public boolean isListening() {
		return listener != null;
	}

	public boolean destroy() {
		cancel();
		audio.reset();
		return true;
	}
}
