/*
 * Checks calculatePoints for every difficulty from 1 to 3 and every quadrant from 1 to 4 against
 * the table. For example, difficulty 2 in quadrant 3 must give table[1][2], which is 100.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;

import gov.pelraro.healthiq.util.PointsCalculator;

import org.junit.Test;

public class PointsCalculatorTest {

    /** 100 points per difficulty level, scaled to 100, 75, 50 and 25 % by the quarter of the time left. */
    @Test
    public void pointsGoByDifficultyAndQuarter() {
        int[][] table = {{100, 75, 50, 25}, {200, 150, 100, 50}, {300, 225, 150, 75}};
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            for (int quadrant = 1; quadrant <= 4; quadrant++) {
                // The message names the difficulty and quadrant pair, so a failure points at the
                // exact table cell.
                assertEquals("difficulty " + difficulty + ", quadrant " + quadrant,
                        table[difficulty - 1][quadrant - 1], PointsCalculator.calculatePoints(difficulty, quadrant));
            }
        }
    }
}
