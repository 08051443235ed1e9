final class ActorState {
	Actor target;
	boolean active;
	int index;
	boolean paused;
	boolean finished;
	boolean looping;

	/**
	 * The owner argument is not used.
	 */
	ActorState(Player2 owner) {
	}
}
