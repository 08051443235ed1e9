final class SceneHolder {
	Actor holder;

	/**
	 * The unit argument is accepted but not stored. holder starts out null.
	 */
	SceneHolder(Unit unit) {
	}
}
