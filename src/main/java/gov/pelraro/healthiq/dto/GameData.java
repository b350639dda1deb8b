package gov.pelraro.healthiq.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * To store data related to game playing for a specific category.
 * Different fields will be computed and stored every time the user plays the game
 *
 */
public class GameData implements Parcelable {

    /**
     * Store the total number of games played for a given category
     */
    private long totalGamesPlayed;

    /**
     * Stores the total number of questions that had a correct answer
     */
    private long noOfQuestionsCorrect;

    /**
     * Stores the highest score achieved for the game
     */
    private long highestScore;

    /**
     * Stores the fastest time taken to solve a game
     */
    private int fastestTime;

    /**
     * Stores the total score for a given category
     */
    private long totalScore;

    /**
     * Default Constructor
     */
    public GameData(){

    }
    /**
     * Parameterized constructor
     * @param totalGamesPlayed total number of games played
     * @param totalScore total score
     * @param noOfQuestionsCorrect number of questions answered correctly
     * @param highestScore highest score achieved
     * @param fastestTime fastest time taken to complete a game
     */
    public GameData(long totalGamesPlayed, long totalScore, long noOfQuestionsCorrect, long highestScore, int fastestTime){
        // Argument order differs from field and parcel order: totalScore is the second argument
        // here but is written last to the Parcel.
        this.totalScore = totalScore;
        this.totalGamesPlayed = totalGamesPlayed;
        this.noOfQuestionsCorrect = noOfQuestionsCorrect;
        this.highestScore = highestScore;
        this.fastestTime = fastestTime;
    }

    /**
     * Private constructor
     * @param in Parcel
     */
    private GameData(Parcel in){
        // Reads must follow the exact order and types of writeToParcel (four longs and one int,
        // fastestTime fourth); changing one side without the other shifts every later field.
        totalGamesPlayed = in.readLong();
        noOfQuestionsCorrect = in.readLong();
        highestScore = in.readLong();
        fastestTime = in.readInt();
        totalScore = in.readLong();
    }

    /**
     * Returns total games played for the category
     * @return total games played
     */
    public long getTotalGamesPlayed() {
        return totalGamesPlayed;
    }

    /**
     * Updates total games played for the category
     * @param totalGamesPlayed total games played
     */
    public void setTotalGamesPlayed(long totalGamesPlayed) {
        this.totalGamesPlayed = totalGamesPlayed;
    }

    /**
     * Returns total questions answered correctly for the category
     * @return questions answered correctly
     */
    public long getNoOfQuestionsCorrect() {
        return noOfQuestionsCorrect;
    }

    /**
     * Updates total questions answered correctly for the category
     * @param noOfQuestionsCorrect questions answered correctly
     */
    public void setNoOfQuestionsCorrect(long noOfQuestionsCorrect) {
        this.noOfQuestionsCorrect = noOfQuestionsCorrect;
    }

    /**
     * Returns the highest score for the category
     * @return highest score
     */
    public long getHighestScore() {
        return highestScore;
    }

    /**
     * Updates the highest score for the category
     * @param highestScore highest score
     */
    public void setHighestScore(long highestScore) {
        this.highestScore = highestScore;
    }

    /**
     * Returns the fastest time taken by the user for the category
     * @return fastest time
     */
    public int getFastestTime() {
        return fastestTime;
    }

    /**
     * Updates the fastest time taken to solve the game by the user for the category
     * @param fastestTime fastest time
     */
    public void setFastestTime(int fastestTime) {
        this.fastestTime = fastestTime;
    }

    /**
     * Returns the total score for the category
     * @return total score for the category
     */
    public long getTotalScore() {
        return totalScore;
    }

    /**
     * Updates the total score for the category
     * @param totalScore total score for the category
     */
    public void setTotalScore(long totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * checks if data is null for the category.
     * This method returns true if all the member values are set to 0. Else returns false
     * @return <code>true</code> if data is null else <code>false</code>
     */
    public boolean isDataNull(){
        // totalScore is not part of this check, so a record whose other four fields are zero
        // counts as empty whatever its total score. A fastestTime of 0 is treated as no time
        // recorded.
        if(totalGamesPlayed == 0 && noOfQuestionsCorrect == 0
                && highestScore == 0 && fastestTime == 0){
            return true;
        }
        return false;
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel
     * through the private constructor.
     */
    public static final Creator<GameData> CREATOR = new Creator<GameData>() {
        @Override
        public GameData createFromParcel(Parcel in) {
            return new GameData(in);
        }

        @Override
        public GameData[] newArray(int size) {
            return new GameData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order and types must match the Parcel constructor; fastestTime is the only int, so
        // it must stay written with writeInt.
        dest.writeLong(totalGamesPlayed);
        dest.writeLong(noOfQuestionsCorrect);
        dest.writeLong(highestScore);
        dest.writeInt(fastestTime);
        dest.writeLong(totalScore);
    }

    @Override
    public String toString() {
        return "GameData{" +
                "totalGamesPlayed=" + totalGamesPlayed +
                ", noOfQuestionsCorrect=" + noOfQuestionsCorrect +
                ", highestScore=" + highestScore +
                ", fastestTime=" + fastestTime +
                ", totalScore=" + totalScore +
                '}';
    }
}
