/**
 * Builds its three parts with a back reference to itself. The game argument is not used.
 */
final class Player2 {
	int[] pointA = new int[2];
	int[] pointB = new int[2];

	Loader input;
	ActorState sound;
	TimerTask timer;

	long timeA;
	long timeB;
	long timeC;
	int state;
	int index;

	public Player2(GameState game) {
		timer = new TimerTask(this);
		input = new Loader(this);
		sound = new ActorState(this);
	}
}
