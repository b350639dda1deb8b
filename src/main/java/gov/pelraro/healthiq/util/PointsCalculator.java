/*
 * Looks up the points for a difficulty and quadrant pair by joining the two numbers as decimal
 * digits into a key of a fixed table, using the constants below as inputs.
 */
package gov.pelraro.healthiq.util;

import java.util.HashMap;

public class PointsCalculator {
    public static final int QUADRANT_ONE = 1;
    public static final int QUADRANT_TWO = 2;
    public static final int QUADRANT_THREE = 3;
    public static final int QUADRANT_FOUR = 4;

    public static final int DIFFICULTY_EASY = 1;
    public static final int DIFFICULTY_MEDIUM = 2;
    public static final int DIFFICULTY_HARD = 3;

    public static final HashMap<Integer, Integer> pointsMap = buildPointsMap();

    // Keys are the first argument of calculatePoints followed by the second as decimal digits
    private static HashMap<Integer, Integer> buildPointsMap(){
        HashMap<Integer, Integer> pointsMap = new HashMap<Integer, Integer>();
        // Points fall as the quadrant number rises, and the medium and hard rows are the easy row
        // times 2 and 3.
        pointsMap.put(11, 100);
        pointsMap.put(12, 75);
        pointsMap.put(13, 50);
        pointsMap.put(14, 25);
        pointsMap.put(21, 200);
        pointsMap.put(22, 150);
        pointsMap.put(23, 100);
        pointsMap.put(24, 50);
        pointsMap.put(31, 300);
        pointsMap.put(32, 225);
        pointsMap.put(33, 150);
        pointsMap.put(34, 75);

        return pointsMap;
    }

    public static int getPoints(int key){
        // A key not in the table gives null, and unboxing it into int throws NullPointerException.
        return pointsMap.get(key);
    }

    public static int calculatePoints(int difficulty, int quadrant){
        // Example: difficulty 2 and quadrant 3 build "23", which parses to 23 and gives 100
        // points.
        return getPoints(Integer.parseInt(difficulty+""+quadrant));
    }

}
