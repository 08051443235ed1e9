/**
 * Holds two point pairs and timing fields; its three helpers each get a back reference to it.
 */
final class Player2 {
	int[] pointA = new int[2];
	int[] pointB = new int[2];

	Loader input;
	ActorState actorState;
	TimerTask anim;

	long begin;
	long end;
	long hold;
	int layer;
	int type;

	public Player2(GameState game) {
		anim = new TimerTask(this);
		input = new Loader(this);
		actorState = new ActorState(this);
	}
}
