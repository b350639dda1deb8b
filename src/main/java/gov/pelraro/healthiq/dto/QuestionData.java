package gov.pelraro.healthiq.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One quiz question. The field names are the keys of the bundled questions JSON, which Gson reads
 * by field name, so they must not be renamed.
 */
public class QuestionData implements Parcelable {

    private int id;
    private String question;
    private String answerExplanation;
    /**
     * 1 for multiple choice, 3 for word challenge
     */
    private int type;
    /**
     * 1 low, 2 medium, 3 high
     */
    private int difficulty;
    private String topic;
    /**
     * The answer options; a word challenge has its word as the first entry
     */
    private ArrayList<String> answers;
    private int correctAnswerIndex;
    private String learnMoreURL;
    private String sourceURL;
    /**
     * File name of the question's picture in the images folder, empty or null when it has none
     */
    private String imageURL;
    private String imageDescription;
    /**
     * When true the answer options are shown in the given order instead of shuffled
     */
    private boolean isOrdered;

    public QuestionData(int id, String question, String answerExplanation, int type, int difficulty, String topic,
                        ArrayList<String> answers, int correctAnswerIndex, String learnMoreURL, String sourceURL,
                        String imageURL, String imageDescription, boolean isOrdered) {
        this.id = id;
        this.question = question;
        this.answerExplanation = answerExplanation;
        this.type = type;
        this.difficulty = difficulty;
        this.topic = topic;
        this.answers = answers;
        this.correctAnswerIndex = correctAnswerIndex;
        this.learnMoreURL = learnMoreURL;
        this.sourceURL = sourceURL;
        this.imageURL = imageURL;
        this.imageDescription = imageDescription;
        this.isOrdered = isOrdered;
    }

    /**
     * Private constructor
     * @param in Parcel
     */
    private QuestionData(Parcel in) {
        // Reads must follow the exact order and types of writeToParcel.
        id = in.readInt();
        question = in.readString();
        answerExplanation = in.readString();
        type = in.readInt();
        difficulty = in.readInt();
        topic = in.readString();
        answers = in.createStringArrayList();
        correctAnswerIndex = in.readInt();
        learnMoreURL = in.readString();
        sourceURL = in.readString();
        imageURL = in.readString();
        imageDescription = in.readString();
        isOrdered = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswerExplanation() {
        return answerExplanation;
    }

    public int getType() {
        return type;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getTopic() {
        return topic;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public int getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    /**
     * The text of the correct option, the answer at correctAnswerIndex
     */
    public String getCorrectAnswer() {
        return answers.get(correctAnswerIndex);
    }

    public String getLearnMoreURL() {
        return learnMoreURL;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public boolean getIsOrdered() {
        return isOrdered;
    }

    public static final Creator<QuestionData> CREATOR = new Creator<QuestionData>() {
        @Override
        public QuestionData createFromParcel(Parcel in) {
            return new QuestionData(in);
        }

        @Override
        public QuestionData[] newArray(int size) {
            return new QuestionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order and types must match the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(answerExplanation);
        dest.writeInt(type);
        dest.writeInt(difficulty);
        dest.writeString(topic);
        dest.writeStringList(answers);
        dest.writeInt(correctAnswerIndex);
        dest.writeString(learnMoreURL);
        dest.writeString(sourceURL);
        dest.writeString(imageURL);
        dest.writeString(imageDescription);
        dest.writeByte((byte) (isOrdered ? 1 : 0));
    }
}
