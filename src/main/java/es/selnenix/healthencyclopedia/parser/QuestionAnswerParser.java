/*
 * Fills in the answer of an existing Question from a JSON object read whole from the stream; no
 * new Question is created.
 */
package es.selnenix.healthencyclopedia.parser;

import es.selnenix.healthencyclopedia.models.Question;
import es.selnenix.healthencyclopedia.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses question answers.
 */
public class QuestionAnswerParser {
    /**
     * The passed question is changed in place and the same instance is returned. Only the answer
     * key is read, and it passes through AppUtils.nullIfLiteralNull. If parsing fails, setAnswer
     * is never reached, so the question stays unchanged.
     */
    public static Question parseAnswer(InputStream inputStream, Question question) throws IOException, JSONException {
        BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = input.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            input.close();
        }

        JSONObject questionJson = new JSONObject(result.toString());
        question.setAnswer(AppUtils.nullIfLiteralNull(questionJson.getString("answer")));
        return question;
    }
}
