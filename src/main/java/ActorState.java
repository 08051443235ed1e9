/**
 * Bundles an actor with an event id and playback flags; the constructor sets no fields.
 */
final class ActorState {
	Actor actor;
	boolean started;
	int eventId;
	boolean interactive;
	boolean followActor;
	boolean looping;

	ActorState(Player2 owner) {
	}
}
