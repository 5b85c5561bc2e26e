/*
 * Parses one JSON object holding a name and a list array into a RelatedQuestionData, reading the
 * stream whole and closing it before parsing. Each element of list becomes a RelatedQuestion with
 * id, title and answer, kept in array order. The name is set before the list is read, but a
 * failure anywhere throws JSONException and the partly filled object is never returned.
 */
package es.selnenix.healthencyclopedia.parser;

import es.selnenix.healthencyclopedia.models.RelatedQuestion;
import es.selnenix.healthencyclopedia.models.RelatedQuestionData;
import es.selnenix.healthencyclopedia.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses related questions.
 */
public class RelatedQuestionDataParser {
    public static RelatedQuestionData parseRelatedQuestions(InputStream inputStream) throws IOException, JSONException {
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

        // Both name and list are required keys; an empty list array yields an empty list on the
        // result.
        JSONObject relatedQuestionsJson = new JSONObject(result.toString());
        RelatedQuestionData data = new RelatedQuestionData();
        data.setName(relatedQuestionsJson.getString("name"));

        ArrayList<RelatedQuestion> relatedQuestions = new ArrayList<>();
        // getJSONArray fails if list is missing, is not an array, or is JSON null.
        JSONArray jsonArray = relatedQuestionsJson.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject relatedQuestionJsonObject = jsonArray.getJSONObject(i);
            RelatedQuestion relatedQuestion = new RelatedQuestion();
            relatedQuestion.setId(relatedQuestionJsonObject.getInt("id"));
            relatedQuestion.setTitle(relatedQuestionJsonObject.getString("title"));
            // A JSON null, as for a question not answered yet, is stored as null, not as "null".
            relatedQuestion.setAnswer(AppUtils.nullIfLiteralNull(relatedQuestionJsonObject.getString("answer")));
            relatedQuestions.add(relatedQuestion);
        }
        data.setList(relatedQuestions);

        return data;
    }
}
