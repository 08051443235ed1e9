final class SceneHolder {
	Actor actor;

	/**
	 * The unit argument is accepted but not stored. actor starts out null.
	 */
	SceneHolder(Unit unit) {
	}
}
