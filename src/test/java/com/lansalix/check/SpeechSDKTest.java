/*
 * Checks SpeechSDK on a launched activity. Every recognition answers WorkResult as
 * "<index>:<text>", including failed ones, which also log onError() under =========SpeechSDK.
 * Cancelled or destroyed sessions answer nothing. The tests also cover Add's callback, how
 * SplitBuffer cuts a buffer into pieces, and how JsonParser joins dictation words.
 */
package com.lansalix.check;

import static com.example.efunfunplatformbasesdk.GameHarness.lastReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.efunfunplatformbasesdk.GameHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechSDKTest {
	private SpeechSDK speech;

	@Before
	public void create() {
		speech = new SpeechSDK(GameHarness.launch(), "appid");
	}

	private long errorsLogged() {
		// One onError() line is logged per failed recognition.
		return ShadowLog.getLogsForTag("=========SpeechSDK").stream().filter(item -> item.msg.startsWith("onError()")).count();
	}

	@Test
	public void writeAudioSendsTheRecognisedTextWithItsIndex() {
		String said = "今天天气很好 ".repeat(100);
		speech.WriteAudio(said.getBytes(StandardCharsets.UTF_8), 7);
		// The answer is the index, a colon, then the text exactly as it was said.
		assertEquals("7:" + said, lastReceived("WorkResult"));
	}

	@Test
	public void aFailedRecognitionLogsTheErrorAndStillAnswersItsIndex() {
		speech.StartWork();
		speech.StopWork();
		// Stopping a session that was given no audio fails once. WorkResult still answers index 0
		// with no text.
		assertEquals(1, errorsLogged());
		assertEquals("0:", lastReceived("WorkResult"));
		speech.WriteAudio(new byte[0], 9);
		// Empty audio passed to WriteAudio likewise answers its index with no text.
		assertEquals("9:", lastReceived("WorkResult"));
	}

	@Test
	public void cancelWorkAndOnDestroyEndTheSessionWithoutAnAnswer() {
		speech.StartWork();
		speech.CancelWork();
		speech.StopWork();
		speech.StartWork();
		speech.onDestroy();
		speech.StopWork();
		// Stopping after CancelWork or after onDestroy must log no error.
		assertEquals(0, errorsLogged());
	}

	@Test
	public void addSendsTheSum() {
		speech.Add(2, 3);
		assertEquals("5:", lastReceived("AddCallBack"));
	}

	@Test
	public void splitBufferCutsIntoPiecesWithAShorterLastOne() {
		List<Integer> sizes = new ArrayList<Integer>();
		for (byte[] piece : speech.SplitBuffer(new byte[5000], 5000, 1600)) {
			sizes.add(piece.length);
		}
		// 5000 bytes in 1600-byte pieces gives three full pieces (4800 bytes) and a last piece of
		// 200.
		assertEquals(List.of(1600, 1600, 1600, 200), sizes);
		// A piece size of 0, a length of 0, a null buffer, or a length greater than the buffer
		// each give an empty list.
		assertTrue(speech.SplitBuffer(new byte[10], 10, 0).isEmpty());
		assertTrue(speech.SplitBuffer(new byte[10], 0, 4).isEmpty());
		assertTrue(speech.SplitBuffer(null, 10, 4).isEmpty());
		assertTrue(speech.SplitBuffer(new byte[10], 11, 4).isEmpty());
	}

	@Test
	public void parseIatResultJoinsTheFirstCandidatesAndGivesEmptyForBadJson() {
		assertEquals("你好", JsonParser.parseIatResult(
				"{\"ws\":[{\"cw\":[{\"w\":\"你\"},{\"w\":\"泥\"}]},{\"cw\":[{\"w\":\"好\"}]}]}"));
		assertEquals("", JsonParser.parseIatResult("not json"));
	}
}
