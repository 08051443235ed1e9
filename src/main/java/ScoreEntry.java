/**
 * One high score table row of the preferences record: a three-letter name and its score.
 */
final class ScoreEntry {
	/**
	 * Three spaces, so an unset row still has a three-letter name.
	 */
	String name = "   ";
	long score;
}
