/*
 * Holds one quiz question: its post id, the question text and image name, four options each with
 * its own explanation, the correct answer and a general explanation, all filled through setters
 * after the empty constructor. It is Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel writes the thirteen fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.galletix.teachmeanatomy.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionItem implements Parcelable {

    private int postId;
    private String question;
    private String question_image;
    private String option1;
    private String option1Explanation;
    private String option2;
    private String option2Explanation;
    private String option3;
    private String option3Explanation;
    private String option4;
    private String option4Explanation;
    private String correctAnswer;
    private String generalExplanation;

    /**
     * Leaves postId at 0 and every string null until the setters are called.
     */
    public QuestionItem(){
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionImage() {
        return question_image;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionImage(String questionImage){
        this.question_image = questionImage;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption1Explanation() {
        return option1Explanation;
    }

    public void setOption1Explanation(String option1Explanation) {
        this.option1Explanation = option1Explanation;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption2Explanation() {
        return option2Explanation;
    }

    public void setOption2Explanation(String option2Explanation) {
        this.option2Explanation = option2Explanation;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption3Explanation() {
        return option3Explanation;
    }

    public void setOption3Explanation(String option3Explanation) {
        this.option3Explanation = option3Explanation;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public String getOption4Explanation() {
        return option4Explanation;
    }

    public void setOption4Explanation(String option4Explanation) {
        this.option4Explanation = option4Explanation;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getGeneralExplanation() {
        return generalExplanation;
    }

    public void setGeneralExplanation(String generalExplanation) {
        this.generalExplanation = generalExplanation;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field; a field
        // added to one and not the other, or in a different position, shifts every later value
        // into the wrong field.
        dest.writeInt(this.postId);
        // writeString accepts null and readString gives it back as null, so unset fields survive
        // the round trip.
        dest.writeString(this.question);
        dest.writeString(this.question_image);
        dest.writeString(this.option1);
        dest.writeString(this.option1Explanation);
        dest.writeString(this.option2);
        dest.writeString(this.option2Explanation);
        dest.writeString(this.option3);
        dest.writeString(this.option3Explanation);
        dest.writeString(this.option4);
        dest.writeString(this.option4Explanation);
        dest.writeString(this.correctAnswer);
        dest.writeString(this.generalExplanation);
    }

    /**
     * Protected so that instances are rebuilt through CREATOR rather than by callers.
     */
    protected QuestionItem(Parcel in) {
        this.postId = in.readInt();
        this.question = in.readString();
        this.question_image = in.readString();
        this.option1 = in.readString();
        this.option1Explanation = in.readString();
        this.option2 = in.readString();
        this.option2Explanation = in.readString();
        this.option3 = in.readString();
        this.option3Explanation = in.readString();
        this.option4 = in.readString();
        this.option4Explanation = in.readString();
        this.correctAnswer = in.readString();
        this.generalExplanation = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so its name
     * and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<QuestionItem> CREATOR = new Parcelable.Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel source) {
            return new QuestionItem(source);
        }

        @Override
        public QuestionItem[] newArray(int size) {
            // The array comes back filled with nulls, and Parcel fills in the elements.
            return new QuestionItem[size];
        }
    };
}
