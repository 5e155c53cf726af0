package unnamed;

/** The server's answer about a challenge: code "0" ok, id the battle (challenge) id. */
public final class LevelResponse {
	public String code;
	public String id;
	public String message;
}
