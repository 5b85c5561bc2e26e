/*
 * Models a question with its answer, score, tags and topic id, plus static helpers for lists of
 * questions: lookup by id, keeping those at or above a score, and ordering by score. Filtering
 * returns a new list, while sorting reorders the list passed in. Filtering first and then sorting
 * therefore leaves the caller's original list untouched.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@Keep
public class Question
{
    private String answer;
    private Integer id;
    private Float score;
    private List<String> tags;
    private String title;
    private Integer topicId;

    /**
     * Returns the first question whose id equals questionId. It returns null when none matches,
     * including when questionId is null. Every question must have a non-null id.
     */
    public static Question findById(List<Question> questions, Integer questionId){
        Iterator<Question> iterator = questions.iterator();
        boolean found = false;
        Question result = null;
        while (iterator.hasNext() && !found) {
            Question question = iterator.next();
            if (question.getId().equals(questionId)) {
                found = true;
                result = question;
            }
        }
        return result;
    }

    /**
     * The bound is inclusive: with minScore 0.5, scores 0.5 and 0.8 stay and 0.49 is dropped. An
     * empty input gives an empty list. A null score, or a null minScore once any question is
     * checked, throws when unboxed.
     */
    public static List<Question> filterByScore(List<Question> questions, Float minScore)
    {
        ArrayList<Question> filtered = new ArrayList<>();
        Iterator<Question> iterator = questions.iterator();
        while (iterator.hasNext())
        {
            Question question = iterator.next();
            if (question.getScore().floatValue() >= minScore.floatValue()) {
                filtered.add(question);
            }
        }
        return filtered;
    }

    // Sorts by score, highest first
    public static List<Question> sortByScore(List<Question> questions)
    {
        // Sorts in place and returns the same list, so scores 0.2, 0.9, 0.5 end as 0.9, 0.5, 0.2.
        // Equal scores keep their relative order because Collections.sort is stable.
        Collections.sort(questions, new Comparator()
        {
            public int compareByScore(Question first, Question second) {
                return second.getScore().compareTo(first.getScore());
            }

            @Override
            public int compare(Object first, Object second) {
                return compareByScore((Question) first, (Question) second);
            }
        });
        return questions;
    }

    public String getAnswer()
    {
        return this.answer;
    }

    public Integer getId()
    {
        return this.id;
    }

    public Float getScore()
    {
        return this.score;
    }

    public List<String> getTags()
    {
        return this.tags;
    }

    public String getTitle()
    {
        return this.title;
    }

    public Integer getTopicId()
    {
        return this.topicId;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setScore(Float score)
    {
        this.score = score;
    }

    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTopicId(Integer topicId)
    {
        this.topicId = topicId;
    }

    public String toString()
    {
        return this.title;
    }
}
