import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play menu entry 1: the song. Notes fly along 4 lanes; the bell, moved with the keys, catches them. */
public class SongGameTest {
    // The keys that put the bell on lanes 0, 1, 2 and 3.
    static final int[] LANE_KEY = {50, 53, 56, 48};

    @Test
    public void caughtAndMissedNotesGiveTheSatisfactionThatRaisesTheMood() throws Exception {
        GameDriver.newPetInRoom();
        GameDriver.openPlayGame(1);
        BallShotScreen song = Feel.canvas.midlet.scene;
        assertNotNull("a song is picked", song.songNotes);
        int notes = song.songNotes.length;
        assertEquals(notes, song.notesLeft);
        // Catch the first notes, then let the rest fly past: 5 a catch, -2 a miss, plus the best
        // streak, which is then the catches; enough catches for a small positive score.
        int catches = 2 * notes / 8 + 1;
        int satisfaction = 5 * catches - 2 * (notes - catches) + catches;
        GameDriver.holdClock();
        int fullness = GameCanvas.petFullness, health = GameCanvas.petHealth, results = GameCanvas.careCounters[5];

        GameDriver.waitUntil("the notes", new GameDriver.Check() { public boolean ok() { return GameCanvas.screenState == 1; } });
        // The 60 s limit ends the loop if the round never finishes; the assertion below then
        // fails.
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.screenState == 1 && System.currentTimeMillis() < end) {
            if (song.activeCount > 0) {
                // Slot 0 is the front note, and itemY holds its lane. A miss is forced by moving
                // the bell to the next lane, wrapping from 3 to 0.
                int lane = song.itemY[0];
                boolean catching = GameDriver.field(song, "landedCount") < catches;
                if (catching && lane != song.bellLane)
                    GameDriver.tap(LANE_KEY[lane]);
                else if (!catching && lane == song.bellLane)
                    GameDriver.tap(LANE_KEY[(lane + 1) % 4]);
            }
            GameDriver.sleep(2);
        }
        assertEquals("the round is over", 2, GameCanvas.screenState);
        assertEquals(catches, GameDriver.field(song, "landedCount"));
        assertEquals(catches, GameDriver.field(song, "bestStreak"));
        assertTrue(satisfaction > 0);

        // The bell catches a note in the frame the bell lies within the note's step: of two notes
        // on its lane, the one just short of it is caught, the one already past it is not.
        song.activeCount = 2;
        song.itemY[0] = song.itemY[1] = song.bellLane;
        song.itemX[0] = (short) (BallShotScreen.bellX + 1);
        song.itemX[1] = (short) (BallShotScreen.bellX - 1);
        // judgeHits is private, so it is called by reflection on two notes placed by hand.
        java.lang.reflect.Method frame = BallShotScreen.class.getDeclaredMethod("judgeHits");
        frame.setAccessible(true);
        frame.invoke(song);
        assertEquals(catches + 1, GameDriver.field(song, "landedCount"));
        assertEquals(1, song.activeCount);
        assertEquals(BallShotScreen.bellX + 1, song.itemX[0]);

        // The round raises health by the satisfaction, adds one to care counter 5, and adds
        // vitalityCost to fullness.
        GameDriver.scoreAndLeave(health + satisfaction, results + 1, fullness + Catalog.vitalityCost);
    }
}
