package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The community server's client and the challenge the player runs. The server is at system
 * property "community.server" (default 127.0.0.1:8091); stubs/server/CommunityServer.java
 * describes the wire format.
 */
public final class GameContext {
	/** The running challenge's id, once one was started; battle scores go to it. */
	public static String battleId;
	public static String levelId;
	/** The player's running challenge (a LevelResponse), null if none is known. */
	public static Object runningChallenge;
	public static boolean levelSelectEnabled;
	/** The player's rank and score in the last ranking fetched. */
	public static int playerRank;
	public static int playerScore;
	static volatile boolean waiting;
	/** Why the last call failed, or null. */
	static String failure;
	private static String code;
	private static String message;

	private static String address() {
		String a = System.getProperty("community.server");
		return a == null ? "127.0.0.1:8091" : a;
	}

	/**
	 * Posts the request to http://address/op and returns the answer after its code and message
	 * fields; null when the server cannot be reached.
	 */
	static ByteReader call(String op, ByteWriter request) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open("http://" + address() + "/" + op);
			connection.setRequestMethod(HttpConnection.POST);
			byte[] body = request.toByteArray();
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			OutputStream out = connection.openOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			for (int n; (n = in.read(buffer)) > 0;)
				answer.write(buffer, 0, n);
			in.close();
			ByteReader r = new ByteReader(answer.toByteArray());
			code = r.readString();
			message = r.readString();
			return r;
		} catch (Exception e) {
			e.printStackTrace();
			failure = "网络连接失败";
			return null;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	/** Like call, but also null (and failure set) when the server answers with a code other than "0". */
	static ByteReader ok(String op, ByteWriter request) {
		ByteReader r = call(op, request);
		if (r != null && !"0".equals(code)) {
			failure = message == null ? "操作失败" : message;
			return null;
		}
		return r;
	}

	static ByteWriter with(String first) {
		ByteWriter w = new ByteWriter();
		w.writeString(first);
		return w;
	}

	static String player() {
		return ChallengeSetupPage.playerName == null ? "" : ChallengeSetupPage.playerName;
	}

	/** The levels a challenge can be set on (BattleInfo id and name); null when unavailable. */
	public static Vector fetchLevels() {
		ByteReader r = ok("levels", new ByteWriter());
		if (r == null)
			return null;
		Vector levels = new Vector();
		for (int n = r.readValue(4); n > 0; n--) {
			BattleInfo level = new BattleInfo();
			level.id = r.readString();
			level.name = r.readString();
			levels.addElement(level);
		}
		return levels;
	}

	/** Asks the server to open a challenge of hours on level; null when the server cannot be reached. */
	public static LevelResponse requestChallenge(int mode, String hours, String name, String level) {
		ByteWriter w = with(name == null ? player() : name);
		w.writeInt(mode);
		w.writeString(hours);
		w.writeString(level);
		ByteReader r = call("challenge", w);
		if (r == null) {
			showError(failure);
			return null;
		}
		LevelResponse answer = new LevelResponse();
		answer.code = code;
		answer.message = message;
		answer.id = r.readString();
		return answer;
	}

	/** Makes the challenge battleId the player's running one: the ranking it starts with is empty. */
	public static void startChallenge() {
		LevelResponse running = new LevelResponse();
		running.code = "0";
		running.id = battleId;
		runningChallenge = running;
		playerRank = 0;
		playerScore = 0;
	}

	/** The challenge's ranking from place first on, at most size places (RankRecords). */
	public static Vector fetchRanking(int first, int size, String battle) {
		return ranking("b:" + battle, first, size);
	}

	/**
	 * A ranking: scope "b:id" a challenge, "l:level" a level's records, "t" total scores. Sets
	 * playerRank (0 when the player is not in it) and playerScore.
	 */
	static Vector ranking(String scope, int first, int size) {
		ByteWriter w = with(scope);
		w.writeInt(first);
		w.writeInt(size);
		w.writeString(player());
		Vector list = new Vector();
		ByteReader r = ok("ranking", w);
		if (r == null)
			return list;
		playerRank = r.readValue(4);
		playerScore = r.readValue(4);
		for (int n = r.readValue(4); n > 0; n--) {
			RankRecord record = new RankRecord();
			record.rank = r.readValue(4);
			record.name = r.readString();
			record.score = r.readValue(4);
			list.addElement(record);
		}
		return list;
	}

	/** Sends a battle's score, to the running challenge if there is one. */
	static void postScore(int score) {
		ByteWriter w = with(player());
		w.writeString(battleId == null ? "" : battleId);
		w.writeString(levelId == null ? "0" : levelId);
		w.writeInt(score);
		ok("score", w);
	}

	public static void showWaiting() {
		waiting = true;
	}

	public static void hideWaiting() {
		waiting = false;
	}

	/** Shows text in a dialog over the page; keys wait while the dialog is built (600 ms). */
	public static void showError(String text) {
		showWaiting();
		ConfirmScreen dialog = new ConfirmScreen();
		dialog.cancelLabel = "返回";
		dialog.showMessage(text == null ? "操作失败" : text);
		AssetStore.screenStack[1] = dialog;
		hideWaiting();
	}
}
