/*
 * Holds fixed lookup tables that turn game keys into Android resource ids, plus a random-number
 * helper. Seven host indexes, 0 to 6, map to a drawable per screen (home, difficulty, question,
 * explanation) and per language; the Spanish tables order the same seven images differently. Bonus
 * keys map to points and to title and description strings. Trophy thresholds, written as decimal
 * strings, and ribbon color names map to title strings. The host getters fall back to the English
 * table for any language other than "en" or "es", and to a fixed default image when the index is
 * absent.
 */
package gov.pelraro.healthiq.util;

import gov.pelraro.healthiq.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class StaticContentUtil {

    /**
     * The getters compare as LANGUAGE_CONSTANT_ENGLISH.equals(language), so a null language does
     * not throw and is treated as English.
     */
    public static String LANGUAGE_CONSTANT_ENGLISH = "en";
    public static String LANGUAGE_CONSTANT_SPANISH = "es";

    /**
     * Each table is a HashMap subclass filled by an instance initializer when the class loads.
     * Keys 0 to 6 are the host indexes used by every host getter and counted by getNumberOfHosts.
     */
    public static Map<Integer, Integer> homePageHostImageEnglish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host4_medium);
            put(1, R.drawable.host6_medium);
            put(2, R.drawable.host5_medium);
            put(3, R.drawable.host3_medium);
            put(4, R.drawable.host1_medium);
            put(5, R.drawable.host7_medium);
            put(6, R.drawable.host2_medium);
        }
    };

    /**
     * Holds the same seven images as the English table in another order: index 0 is host7 here but
     * host4 in English, while indexes 3, 4 and 6 match in both.
     */
    public static Map<Integer, Integer> homePageHostImageSpanish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host7_medium);
            put(1, R.drawable.host4_medium);
            put(2, R.drawable.host6_medium);
            put(3, R.drawable.host3_medium);
            put(4, R.drawable.host1_medium);
            put(5, R.drawable.host5_medium);
            put(6, R.drawable.host2_medium);
        }
    };

    /**
     * Uses the same index-to-host order as the home page tables of its language, so one host index
     * picks the same host on every screen.
     */
    public static Map<Integer, Integer> difficultyPageHostImageEnglish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host4_diff);
            put(1, R.drawable.host6_diff);
            put(2, R.drawable.host5_diff);
            put(3, R.drawable.host3_diff);
            put(4, R.drawable.host1_diff);
            put(5, R.drawable.host7_diff);
            put(6, R.drawable.host2_diff);
        }
    };

    public static Map<Integer, Integer> difficultyPageHostImageSpanish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host7_diff);
            put(1, R.drawable.host4_diff);
            put(2, R.drawable.host6_diff);
            put(3, R.drawable.host3_diff);
            put(4, R.drawable.host1_diff);
            put(5, R.drawable.host5_diff);
            put(6, R.drawable.host2_diff);
        }
    };

    public static Map<Integer, Integer> questionHostImageEnglish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host_4_tb);
            put(1, R.drawable.host_6_tb);
            put(2, R.drawable.host_5_tb);
            put(3, R.drawable.host_3_tb);
            put(4, R.drawable.host_1_tb);
            put(5, R.drawable.host_7_tb);
            put(6, R.drawable.host_2_tb);
        }
    };

    public static Map<Integer, Integer> questionHostImageSpanish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host_7_tb);
            put(1, R.drawable.host_4_tb);
            put(2, R.drawable.host_6_tb);
            put(3, R.drawable.host_3_tb);
            put(4, R.drawable.host_1_tb);
            put(5, R.drawable.host_5_tb);
            put(6, R.drawable.host_2_tb);
        }
    };

    public static Map<Integer, Integer> explanationHostImageEnglish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host4_large);
            put(1, R.drawable.host6_large);
            put(2, R.drawable.host5_large);
            put(3, R.drawable.host3_large);
            put(4, R.drawable.host1_large);
            put(5, R.drawable.host7_large);
            put(6, R.drawable.host2_large);
        }
    };

    public static Map<Integer, Integer> explanationHostImageSpanish = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.host7_large);
            put(1, R.drawable.host4_large);
            put(2, R.drawable.host6_large);
            put(3, R.drawable.host3_large);
            put(4, R.drawable.host1_large);
            put(5, R.drawable.host5_large);
            put(6, R.drawable.host2_large);
        }
    };

    /**
     * FIVE_STARS and GOOD_EFFORT share the value 100. The same six keys appear in
     * bonusDescriptionMap and bonusTitleMap, so one key reaches the points, title and description.
     */
    public static Map<String, Integer> bonusPointsMap = new HashMap<String, Integer>() {
        {
            Integer onehundred = 100;

            put("FIVE_STARS", onehundred);
            put("PERFECT_SCORE", 150);
            put("STREAK", 50);
            put("HOTROD", 25);
            put("SPEED_DEMON", 75);
            put("GOOD_EFFORT", onehundred);
        }
    };

    public static Map<String, Integer> bonusDescriptionMap = new HashMap<String, Integer>() {
        {
            put("FIVE_STARS", R.string.bonus_five_stars_desc);
            put("PERFECT_SCORE", R.string.bonus_perfect_score_desc);
            put("STREAK", R.string.bonus_streak_desc);
            put("HOTROD", R.string.bonus_hotrod_desc);
            put("SPEED_DEMON", R.string.bonus_speed_demon_desc);
            put("GOOD_EFFORT", R.string.bonus_good_effort_desc);
        }
    };

    public static Map<String, Integer> bonusTitleMap = new HashMap<String, Integer>() {
        {
            put("GOOD_EFFORT", R.string.bonus_good_effort_title);
            put("FIVE_STARS", R.string.bonus_five_stars_title);
            put("PERFECT_SCORE", R.string.bonus_perfect_score_title);
            put("STREAK", R.string.bonus_streak_title);
            put("HOTROD", R.string.bonus_hotrod_title);
            put("SPEED_DEMON", R.string.bonus_spped_demon_title);
        }
    };

    /**
     * Keys are thresholds as decimal strings without separators. A lookup by "5000" finds the 5K
     * title, while "5K" or "5,000" returns null.
     */
    public static Map<String, Integer> trophyTitleMap = new HashMap<String, Integer>() {
        {
            put("1000", R.string._1K_trophy);
            put("5000", R.string._5K_trophy);
            put("10000", R.string._10K_trophy);
            put("15000", R.string._15K_trophy);
            put("20000", R.string._20K_trophy);
            put("25000", R.string._25K_trophy);
            put("50000", R.string._50K_trophy);
            put("75000", R.string._75K_trophy);
            put("100000", R.string._100K_trophy);
            put("150000", R.string._150K_trophy);
            put("200000", R.string._200K_trophy);
            put("250000", R.string._250K_trophy);
            put("300000", R.string._300K_trophy);
            put("350000", R.string._350K_trophy);
            put("400000", R.string._400K_trophy);
            put("450000", R.string._450K_trophy);
            put("500000", R.string._500K_trophy);
        }
    };

    /**
     * Keys are upper-case color names with underscores, such as DARK_ORANGE. Lookup is
     * case-sensitive, so "dark_orange" returns null.
     */
    public static Map<String, Integer> ribbonTitleMap = new HashMap<String, Integer>() {
        {
            put("RED", R.string.red_ribbon);
            put("ORANGE", R.string.orange_ribbon);
            put("YELLOW", R.string.yellow_ribbon);
            put("GREEN", R.string.green_ribbon);
            put("BLUE", R.string.blue_ribbon);
            put("PURPLE", R.string.purple_ribbon);
            put("PINK", R.string.pink_ribbon);
            put("LIME", R.string.lime_ribbon);
            put("DARK_ORANGE", R.string.dark_orange_ribbon);
            put("LIGHT_YELLOW", R.string.light_yellow_ribbon);
            put("MINT", R.string.mint_ribbon);
            put("TEAL", R.string.teal_ribbon);
            put("DARK_PINK", R.string.dark_pink_ribbon);
            put("DARK_GREEN", R.string.dark_green_ribbon);
            put("MAROON", R.string.maroon_ribbon);
            put("DARK_BLUE", R.string.dark_blue_ribbon);
            put("DARK_PURPLE", R.string.dark_purple_ribbon);
            put("BRONZE", R.string.bronze_ribbon);
            put("SILVER", R.string.silver_ribbon);
            put("GOLD", R.string.gold_ribbon);
        }
    };


    /**
     * Returns a value in [min, max] with both ends included; for example, randInt(0, 6) computes
     * nextInt(7) + 0, giving one of the seven host indexes. max must be at least min, otherwise
     * the bound is zero or negative and nextInt throws IllegalArgumentException. A range of more
     * than Integer.MAX_VALUE values overflows the bound and throws the same way.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Unboxes the map value to int. A key outside the six in bonusPointsMap, or a null key, makes
     * get return null, and the unboxing then throws NullPointerException.
     */
    public static int getBonusPoints(String bonusKey) {
        return bonusPointsMap.get(bonusKey);
    }

    /**
     * Returns the Integer itself, so an unknown key yields null rather than an exception. The
     * caller must check the result before using it as a resource id.
     */
    public static Integer getBonusTitle(String bonusKey) {
        return bonusTitleMap.get(bonusKey);
    }

    public static Integer getBonusDescription(String bonusKey) {
        return bonusDescriptionMap.get(bonusKey);
    }

    /**
     * Takes a threshold string such as "10000". Anything not in trophyTitleMap, including a score
     * between thresholds like "12000", returns null.
     */
    public static Integer getTrophyTitle(String bonusKey) {
        return trophyTitleMap.get(bonusKey);
    }

    /**
     * Takes a color key such as "GOLD"; an unknown key returns null.
     */
    public static Integer getRibbonTitle(String bonusKey) {
        return ribbonTitleMap.get(bonusKey);
    }

    /**
     * Picks the table by language, then the entry by host index: ("es", 0) gives host7_medium,
     * while ("en", 0) and ("fr", 0) give host4_medium. An index outside 0 to 6 falls through to
     * the final return in every branch. So ("es", 9) also gets host4_medium, the English index 0
     * image rather than the Spanish one.
     */
    public static int getHomePageHostResource(String language, int hostId) {

        if (LANGUAGE_CONSTANT_ENGLISH.equals(language)) {
            // The null check keeps a missing entry from being unboxed by intValue.
            if (homePageHostImageEnglish.get(hostId) != null) {
                return homePageHostImageEnglish.get(hostId).intValue();
            }
        } else if (LANGUAGE_CONSTANT_SPANISH.equals(language)) {
            if (homePageHostImageSpanish.get(hostId) != null) {
                return homePageHostImageSpanish.get(hostId).intValue();
            }
        } else {
            //Default is English
            if (homePageHostImageEnglish.get(hostId) != null) {
                return homePageHostImageEnglish.get(hostId).intValue();
            }
        }

        return R.drawable.host4_medium;
    }

    /**
     * Uses the same selection and fallback as getHomePageHostResource over the difficulty tables;
     * an unknown index returns host4_diff in every language.
     */
    public static int getDifficultyPageHostResource(String language, int hostId) {

        if (LANGUAGE_CONSTANT_ENGLISH.equals(language)) {
            if (difficultyPageHostImageEnglish.get(hostId) != null) {
                return difficultyPageHostImageEnglish.get(hostId).intValue();
            }
        } else if (LANGUAGE_CONSTANT_SPANISH.equals(language)) {
            if (difficultyPageHostImageSpanish.get(hostId) != null) {
                return difficultyPageHostImageSpanish.get(hostId).intValue();
            }
        } else {
            //Default is English
            if (difficultyPageHostImageEnglish.get(hostId) != null) {
                return difficultyPageHostImageEnglish.get(hostId).intValue();
            }
        }

        return R.drawable.host4_diff;
    }

    /**
     * Uses the same selection as the other host getters; an unknown index returns host_4_tb in
     * every language.
     */
    public static int getQuestionHostResource(String language, int hostId) {

        if (LANGUAGE_CONSTANT_ENGLISH.equals(language)) {
            if (questionHostImageEnglish.get(hostId) != null) {
                return questionHostImageEnglish.get(hostId).intValue();
            }
        } else if (LANGUAGE_CONSTANT_SPANISH.equals(language)) {
            if (questionHostImageSpanish.get(hostId) != null) {
                return questionHostImageSpanish.get(hostId).intValue();
            }
        } else {
            //Default is English
            if (questionHostImageEnglish.get(hostId) != null) {
                return questionHostImageEnglish.get(hostId).intValue();
            }
        }

        return R.drawable.host_4_tb;
    }

    /**
     * Uses the same selection as the other host getters; an unknown index returns host4_large in
     * every language.
     */
    public static int getExplanationHostResource(String language, int hostId) {

        if (LANGUAGE_CONSTANT_ENGLISH.equals(language)) {
            if (explanationHostImageEnglish.get(hostId) != null) {
                return explanationHostImageEnglish.get(hostId).intValue();
            }
        } else if (LANGUAGE_CONSTANT_SPANISH.equals(language)) {
            if (explanationHostImageSpanish.get(hostId) != null) {
                return explanationHostImageSpanish.get(hostId).intValue();
            }
        } else {
            //Default is English
            if (explanationHostImageEnglish.get(hostId) != null) {
                return explanationHostImageEnglish.get(hostId).intValue();
            }
        }

        return R.drawable.host4_large;
    }

    /**
     * Counts the home page table for the language; with the tables as built, this is 7 for every
     * language. Valid host indexes therefore run from 0 to the result minus 1, for example 0 to 6.
     * It returns 0 only if the chosen map field has been set to null.
     */
    public static int getNumberOfHosts(String language) {

        if (LANGUAGE_CONSTANT_ENGLISH.equals(language)) {
            if (homePageHostImageEnglish != null) {
                return homePageHostImageEnglish.size();
            }
        } else if (LANGUAGE_CONSTANT_SPANISH.equals(language)) {
            if (homePageHostImageSpanish != null) {
                return homePageHostImageSpanish.size();
            }
        } else {
            //Default is English
            if (homePageHostImageEnglish != null) {
                return homePageHostImageEnglish.size();
            }
        }

        return 0;
    }
}
