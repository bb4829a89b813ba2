/*
 * Declares matching get and set accessors for a question record: the question text and image, a
 * post id, four options each paired with an explanation, a general explanation and the correct
 * answer.
 */
package io.realm;

public interface QuestionRealmProxyInterface {
    public String realmGet$correctAnswer();
    public String realmGet$question();
    public String realmGet$question_image();
    /**
     * postId is the only int field, and every other accessor here reads or writes a String.
     */
    public int realmGet$postId();
    public String realmGet$option1();
    public String realmGet$option1Explanation();
    public String realmGet$option2();
    public String realmGet$option2Explanation();
    public String realmGet$option3();
    public String realmGet$option3Explanation();
    public String realmGet$option4();
    public String realmGet$option4Explanation();
    public String realmGet$generalExplanation();
    public void realmSet$correctAnswer(String value);
    public void realmSet$question(String value);
    public void realmSet$question_image(String value);
    public void realmSet$postId(int value);
    /**
     * Each of options one to four has its own separate pair of explanation accessors, kept apart
     * from the general explanation.
     */
    public void realmSet$option1(String value);
    public void realmSet$option1Explanation(String value);
    public void realmSet$option2(String value);
    public void realmSet$option2Explanation(String value);
    public void realmSet$option3(String value);
    public void realmSet$option3Explanation(String value);
    public void realmSet$option4(String value);
    public void realmSet$option4Explanation(String value);
    public void realmSet$generalExplanation(String value);
}
