/*
 * Stores one multiple-choice quiz item as a Realm object. It holds the question text and an image
 * value, four option texts each paired with its own explanation, a general explanation, the
 * correct answer as a string, and an integer post id. Every public getter and setter forwards to a
 * realmGet$ or realmSet$ method. For an unmanaged object that method reads or writes the private
 * field of the same name, and a Realm proxy subclass can override it to reach stored data. Options
 * and explanations are matched only by number, so option2 goes with option2Explanation.
 */
package com.galletix.teachmeanatomy.realms;

import io.realm.QuestionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Question extends RealmObject implements QuestionRealmProxyInterface {

    /**
     * Plain int that reads 0 until set; the class stores it without checking it against any other
     * object.
     */
    private int postId;
    private String question;
    /**
     * The only field named with an underscore; its public accessors are getQuestionImage and
     * setQuestionImage, while the proxy-level pair keeps the underscored names
     * realmGet$question_image and realmSet$question_image.
     */
    private String question_image;
    private String option1;
    /**
     * Text paired with option1; each of the four options has its own explanation field, and none
     * of them has to be set.
     */
    private String option1Explanation;
    private String option2;
    private String option2Explanation;
    private String option3;
    private String option3Explanation;
    private String option4;
    private String option4Explanation;
    /**
     * Separate from the four per-option explanations and set on its own.
     */
    private String generalExplanation;
    /**
     * Held as free text, not as an index; nothing here checks that it matches one of option1 to
     * option4 or any other format.
     */
    private String correctAnswer;

    /**
     * Only a Realm proxy subclass passes the instanceof test and gets its object context injected;
     * new Question() skips it and stays unmanaged.
     */
    public Question() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     *
     * @return
     * The postId
     */
    public int getPostId() {
        return realmGet$postId();
    }

    /**
     *
     * @param postId
     * The postId
     */
    public void setPostId(int postId) {
        realmSet$postId(postId);
    }

    /**
     * Like every getter here, this calls realmGet$ rather than reading the field, so a managed
     * proxy can supply the stored value.
     */
    public String getQuestion() {
        return realmGet$question();
    }

    public void setQuestion(String question) {
            realmSet$question(question);
    }

    /**
     * Maps the camel-case parameter onto the underscored question_image property.
     */
    public void setQuestionImage(String questionImage) {
        realmSet$question_image(questionImage);
    }

    /**
     *
     * @return
     * The option1
     */
    public String getOption1() {
        return realmGet$option1();
    }

    /**
     *
     * @param option1
     * The option1
     */
    public void setOption1(String option1) {
        realmSet$option1(option1);
    }

    /**
     *
     * @return
     * The option1Explanation
     */
    public String getOption1Explanation() {
        return realmGet$option1Explanation();
    }

    /**
     *
     * @param option1Explanation
     * The option1_explanation
     */
    public void setOption1Explanation(String option1Explanation) {
        realmSet$option1Explanation(option1Explanation);
    }

    /**
     *
     * @return
     * The option2
     */
    public String getOption2() {
        return realmGet$option2();
    }

    /**
     *
     * @param option2
     * The option2
     */
    public void setOption2(String option2) {
        realmSet$option2(option2);
    }

    /**
     *
     * @return
     * The option2Explanation
     */
    public String getOption2Explanation() {
        return realmGet$option2Explanation();
    }

    /**
     *
     * @param option2Explanation
     * The option2_explanation
     */
    public void setOption2Explanation(String option2Explanation) {
        realmSet$option2Explanation(option2Explanation);
    }

    /**
     *
     * @return
     * The option3
     */
    public String getOption3() {
        return realmGet$option3();
    }

    /**
     *
     * @param option3
     * The option3
     */
    public void setOption3(String option3) {
        realmSet$option3(option3);
    }

    /**
     *
     * @return
     * The option3Explanation
     */
    public String getOption3Explanation() {
        return realmGet$option3Explanation();
    }

    /**
     *
     * @param option3Explanation
     * The option3_explanation
     */
    public void setOption3Explanation(String option3Explanation) {
        realmSet$option3Explanation(option3Explanation);
    }

    /**
     *
     * @return
     * The option4
     */
    public String getOption4() {
        return realmGet$option4();
    }

    /**
     *
     * @param option4
     * The option4
     */
    public void setOption4(String option4) {
        realmSet$option4(option4);
    }

    /**
     *
     * @return
     * The option4Explanation
     */
    public String getOption4Explanation() {
        return realmGet$option4Explanation();
    }

    /**
     *
     * @param option4Explanation
     * The option4_explanation
     */
    public void setOption4Explanation(String option4Explanation) {
        realmSet$option4Explanation(option4Explanation);
    }

    /**
     *
     * @return
     * The generalExplanation
     */
    public String getGeneralExplanation() {
        return realmGet$generalExplanation();
    }

    /**
     *
     * @param generalExplanation
     * The general_explanation
     */
    public void setGeneralExplanation(String generalExplanation) {
        realmSet$generalExplanation(generalExplanation);
    }

    /**
     *
     * @return
     * The correctAnswer
     */
    public String getCorrectAnswer() {
        // Returns whatever string was stored; comparing a user's choice with it is left to
        // callers.
        return realmGet$correctAnswer();
    }

    /**
     * Reads question_image through its underscored accessor and pairs with setQuestionImage.
     */
    public String getQuestionImage() { return realmGet$question_image(); }

    /**
     *
     * @param correctAnswer
     * The correct_answer
     */
    public void setCorrectAnswer(String correctAnswer) {
        realmSet$correctAnswer(correctAnswer);
    }

    /**
     * Unmanaged-object accessors: each realmGet$ returns the field and each realmSet$ assigns it
     * with no checks, so null and empty strings are kept as given.
     */
    @Override
    public String realmGet$correctAnswer() {
        return correctAnswer;
    }

    @Override
    public String realmGet$generalExplanation() {
        return generalExplanation;
    }

    @Override
    public String realmGet$option1() {
        return option1;
    }

    @Override
    public String realmGet$option1Explanation() {
        return option1Explanation;
    }

    @Override
    public String realmGet$option2() {
        return option2;
    }

    @Override
    public String realmGet$option2Explanation() {
        return option2Explanation;
    }

    @Override
    public String realmGet$option3() {
        return option3;
    }

    @Override
    public String realmGet$option3Explanation() {
        return option3Explanation;
    }

    @Override
    public String realmGet$option4() {
        return option4;
    }

    @Override
    public String realmGet$option4Explanation() {
        return option4Explanation;
    }

    @Override
    public int realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$question() {
        return question;
    }

    /**
     * Accessor names follow the field name exactly, underscore included, which is why the public
     * getQuestionImage differs from it.
     */
    @Override
    public String realmGet$question_image() {
        return question_image;
    }

    @Override
    public void realmSet$correctAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    @Override
    public void realmSet$generalExplanation(String generalExplanation) {
        this.generalExplanation = generalExplanation;
    }

    @Override
    public void realmSet$option1(String option1) {
        this.option1 = option1;
    }

    @Override
    public void realmSet$option1Explanation(String option1Explanation) {
        this.option1Explanation = option1Explanation;
    }

    @Override
    public void realmSet$option2(String option2) {
        this.option2 = option2;
    }

    @Override
    public void realmSet$option2Explanation(String option2Explanation) {
        this.option2Explanation = option2Explanation;
    }

    @Override
    public void realmSet$option3(String option3) {
        this.option3 = option3;
    }

    @Override
    public void realmSet$option3Explanation(String option3Explanation) {
        this.option3Explanation = option3Explanation;
    }

    @Override
    public void realmSet$option4(String option4) {
        this.option4 = option4;
    }

    @Override
    public void realmSet$option4Explanation(String option4Explanation) {
        this.option4Explanation = option4Explanation;
    }

    @Override
    public void realmSet$postId(int postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$question(String question) {
        this.question = question;
    }

    /**
     * Stores the value passed to setQuestionImage.
     */
    @Override
    public void realmSet$question_image(String question_image) {
        this.question_image = question_image;
    }

}
