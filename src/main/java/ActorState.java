final class ActorState {
	Actor actor;
	boolean started;
	int actorIndex;
	boolean stopOnEnd;
	boolean followActor;
	boolean looping;

	/**
	 * The owner argument is not used.
	 */
	ActorState(Player2 owner) {
	}
}
