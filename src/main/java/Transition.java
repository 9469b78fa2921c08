/**
 * The help pages (state 44) wait until step is 0 before they act on the selection. Nothing in
 * the game starts a transition, so step stays 0 and the pages open at once.
 */
public final class Transition {
    /**
     * Only 0 here; a nonzero value would hold the help pages.
     */
    int step;

    Transition(GameCanvas canvas) {
    }
}
