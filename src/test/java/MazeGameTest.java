/*
 * Plays the maze mini-game automatically and then checks mood, a care counter and fullness. The
 * test searches the maze grid for the way to the exit and taps the matching key each time the
 * cursor stands still. The four tables share one direction index: 1 north, 2 east, 3 south, 4
 * west. Each cell's int holds one wall bit per direction. wayOut reads a wall bit to block a step,
 * and the test loop turns a direction into a key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

/** Play menu entry 0: the maze. The pet walks to the exit before the solver walks back to the start. */
public class MazeGameTest {
    // Maze directions 1 north, 2 east, 3 south, 4 west: wall bit, step and key.
    static final int[] WALL = {0, 0x8000, 0x4000, 0x2000, 0x1000};
    /**
     * Index 0 is unused so that directions 1 to 4 index the tables directly; y grows southward.
     */
    static final int[] DX = {0, 0, 1, 0, -1};
    static final int[] DY = {0, -1, 0, 1, 0};
    static final int[] KEY = {0, GameDriver.UP, GameDriver.RIGHT, GameDriver.DOWN, GameDriver.LEFT};

    /** The first step of the shortest way from the cursor to the exit. */
    static int wayOut(BallShotScreen maze) {
        int n = maze.maze.length;
        int[][] back = new int[n][n];
        ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
        // back holds, for each reached cell, the direction of one step toward the exit, and 0
        // means not yet reached. The exit is marked -1 so it is not enqueued again. When the
        // cursor is on the exit the method returns -1, which the caller's > 0 test treats as no
        // step.
        back[maze.exitCol][maze.exitRow] = -1;
        queue.add(new int[] {maze.exitCol, maze.exitRow});
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            for (int d = 1; d <= 4; d++) {
                int x = c[0] + DX[d], y = c[1] + DY[d];
                // A wall bit on the current cell for direction d blocks that neighbour, and an
                // already reached cell is skipped. Because the search is breadth-first, the first
                // direction stored for a cell lies on a shortest path.
                if ((maze.maze[c[0]][c[1]] & WALL[d]) != 0 || back[x][y] != 0)
                    continue;
                // (d + 1) % 4 + 1 maps 1 to 3, 2 to 4, 3 to 1 and 4 to 2. That is the step from
                // the new cell back toward the cell it was reached from.
                back[x][y] = (d + 1) % 4 + 1; // the opposite direction
                queue.add(new int[] {x, y});
            }
        }
        return back[maze.curCol][maze.curRow];
    }

    /** The cursor stands still: no half step, no queued turn, and no way on in its direction. */
    static boolean standing(BallShotScreen maze) {
        // moveDir may stay set while the cursor is stopped, so a wall ahead in that direction also
        // counts as standing.
        return maze.pendingDir == 0 && maze.queuedDir == 0
                && (maze.moveDir == 0 || (maze.maze[maze.curCol][maze.curRow] & WALL[maze.moveDir]) != 0);
    }

    @Test
    public void reachingTheExitFirstPleasesThePetAndTheWalkMakesItHungrier() {
        GameDriver.newPetInRoom();
        GameDriver.openPlayGame(0);
        final BallShotScreen maze = Feel.canvas.midlet.scene;
        assertEquals(20, maze.maze.length);
        GameDriver.holdClock();
        int fullness = GameCanvas.petFullness, health = GameCanvas.petHealth, results = GameCanvas.careCounters[5];

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("the walk", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == 1; } });
        // Caps the walk at 60 seconds; if it is reached, the result-screen assertion below fails.
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.screenState == 1 && System.currentTimeMillis() < end) {
            final int col = maze.curCol, row = maze.curRow;
            if (standing(maze) && wayOut(maze) > 0) {
                GameDriver.sleep(20);
                // Checks again after 20 ms, so a key is only tapped when the cursor is still at
                // rest on the same cell.
                if (standing(maze) && col == maze.curCol && row == maze.curRow && wayOut(maze) > 0) {
                    GameDriver.tap(KEY[wayOut(maze)]);
                    // Waits until the tap has taken effect, so the next pass does not send the
                    // same direction twice.
                    GameDriver.waitUntil("a step", new GameDriver.Check() { public boolean ok() {
                        return maze.pendingDir != 0 || col != maze.curCol || row != maze.curRow || GameCanvas.screenState != 1;
                    } });
                }
            }
            GameDriver.sleep(5);
        }
        assertEquals("the result screen", 2, GameCanvas.screenState);
        assertTrue("reached the exit first", maze.reachedExit);
        assertEquals(maze.exitCol, maze.curCol);
        assertEquals(maze.exitRow, maze.curRow);
        assertEquals(health + Catalog.mazeMood, GameCanvas.petHealth);
        assertEquals(results + 1, GameCanvas.careCounters[5]);

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(21);
        // The walk's fullness cost is checked only after the result screen has given way to state
        // 21.
        assertEquals(fullness + Catalog.vitalityCost, GameCanvas.petFullness);
    }
}
