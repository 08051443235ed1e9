/**
 * Takes a Player2 argument but keeps nothing and holds no state.
 */
final class Loader {

    Loader(final Player2 game) {
        
    }

}
