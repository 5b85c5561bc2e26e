/*
 * Turns a JSON array of question objects, read whole from the stream and then closed, into
 * Question objects in array order. Each gets id, title, topic_id and a tag list split from a
 * comma-separated tags string.
 */
package es.selnenix.healthencyclopedia.parser;

import es.selnenix.healthencyclopedia.models.Question;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses question lists.
 */
public class QuestionListParser {
    public static ArrayList<Question> parseQuestions(InputStream inputStream) throws IOException, JSONException {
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

        ArrayList<Question> questions = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            Question question = new Question();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            question.setId(jsonObject.getInt("id"));
            question.setTitle(jsonObject.getString("title"));
            // StringUtils.split treats runs of commas as one separator and yields no empty tokens,
            // so "a,,b" gives two tags and an empty tags string gives none.
            String[] tags = StringUtils.split(jsonObject.getString("tags"), ",");
            for (int j = 0; j < tags.length; j++) {
                // Each tag is trimmed, then padded with one space on each side: "fever, cough"
                // becomes " fever " and " cough ".
                tags[j] = " " + tags[j].trim() + " ";
            }
            // Arrays.asList gives a fixed-size list backed by the tags array.
            question.setTags(Arrays.asList(tags));
            question.setTopicId(jsonObject.getInt("topic_id"));
            questions.add(question);
        }

        return questions;
    }
}
